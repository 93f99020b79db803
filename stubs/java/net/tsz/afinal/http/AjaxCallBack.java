// Working replacement for the afinal library's AjaxCallBack: own code written from the app's calls.
package net.tsz.afinal.http;

/**
 * Has no onStart or progress(boolean, int), unlike afinal's.
 */
public abstract class AjaxCallBack<T> {

    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
