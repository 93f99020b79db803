// Stand-in for the Umeng share service's factory: one service per descriptor.
package com.umeng.socialize.controller;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one service per descriptor and ignores the request type; each WeChat handler request
 * builds a new one.
 */
public class UMServiceFactory {

    private static final Map<String, UMSocialService> SERVICES = new HashMap<String, UMSocialService>();

    public static synchronized UMSocialService getUMSocialService(String descriptor, RequestType type) {
        UMSocialService service = SERVICES.get(descriptor);
        if (service == null) {
            service = new UMSocialService();
            SERVICES.put(descriptor, service);
        }
        return service;
    }

    public static UMWXHandler getUMWXHandler(Context context) {
        return new UMWXHandler();
    }
}
