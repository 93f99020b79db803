// Stand-in for the Umeng update service's listener: own code written from the app's calls.
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
