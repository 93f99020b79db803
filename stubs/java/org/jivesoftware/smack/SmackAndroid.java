// Stand-in for asmack's SmackAndroid: Smack 3.2.1 on this JVM needs no Android set-up, so init only hands back an instance.
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {

    public static SmackAndroid init(Context context) {
        // A new instance on every call; asmack keeps one.
        return new SmackAndroid();
    }
}
