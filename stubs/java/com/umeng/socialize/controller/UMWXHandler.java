// Stand-in for the Umeng share service's WeChat handler: keeps what the app sets.
package com.umeng.socialize.controller;

public class UMWXHandler {

    public static String WX_APPID;
    public static String CONTENT_URL;

    private boolean toCircle;

    public UMWXHandler setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
        return this;
    }
}
