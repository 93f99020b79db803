// Stand-in for the Baidu location SDK's options: own code written from the app's calls.
package com.baidu.location;

public class LocationClientOption {

    boolean openGps = true;
    int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
