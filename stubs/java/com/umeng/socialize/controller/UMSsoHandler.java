// Stand-in for the Umeng share service's sign-in handler: keeps the last result handed to it.
package com.umeng.socialize.controller;

import android.content.Intent;

public class UMSsoHandler {

    private int resultCode;
    private Intent data;

    /**
     * Only stores the result; Umeng's handler finishes the sign-in with it.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }
}
