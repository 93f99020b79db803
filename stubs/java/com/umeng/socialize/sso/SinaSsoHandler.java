// Stand-in for the Umeng share service's Sina sign-in handler: own code written from the app's calls.
package com.umeng.socialize.sso;

import com.umeng.socialize.controller.UMSsoHandler;

public class SinaSsoHandler extends UMSsoHandler {
}
