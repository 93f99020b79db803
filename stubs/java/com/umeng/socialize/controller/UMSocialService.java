// Stand-in for the Umeng share service: keeps what the app sets and opens no share panel.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.util.Log;

public class UMSocialService {

    private final SocializeConfig config = new SocializeConfig();
    private String shareContent;

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareContent(String content) {
        shareContent = content;
    }

    public void openShare(Activity activity, boolean forceLogin) {
        Log.i("UMSocialService", "share not available: " + shareContent);
    }
}
