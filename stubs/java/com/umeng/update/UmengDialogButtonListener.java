// Stand-in for the Umeng update service's dialog listener: own code written from the app's calls.
package com.umeng.update;

public interface UmengDialogButtonListener {
    void onClick(int status);
}
