// Stand-in for the Umeng share service's settings: keeps what the app sets.
package com.umeng.socialize.controller;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SocializeConfig {

    private UMSsoHandler sinaSsoHandler;
    private final List<UMWXHandler> wxHandlers = new ArrayList<UMWXHandler>();
    private boolean shareMail = true;

    public void setSinaSsoHandler(UMSsoHandler handler) {
        sinaSsoHandler = handler;
    }

    public UMSsoHandler getSinaSsoHandler() {
        return sinaSsoHandler;
    }

    public void supportWXPlatform(Context context) {
        supportWXPlatform(context, new UMWXHandler());
    }

    /**
     * Only records the handler, while Umeng's config adds WeChat to its share panel.
     */
    public void supportWXPlatform(Context context, UMWXHandler handler) {
        wxHandlers.add(handler);
    }

    public void setShareMail(boolean shareMail) {
        this.shareMail = shareMail;
    }
}
