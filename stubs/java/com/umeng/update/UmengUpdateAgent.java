// Stand-in for the Umeng update service: no update server here, so every check answers "no update" (1).
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

    private static UmengUpdateListener updateListener;
    private static UmengDialogButtonListener dialogListener;
    private static boolean autoPopup = true;

    public static void update(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (updateListener != null) {
                updateListener.onUpdateReturned(1, null);
            }
        });
    }

    public static void setUpdateAutoPopup(boolean popup) {
        autoPopup = popup;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void setDialogListener(UmengDialogButtonListener listener) {
        dialogListener = listener;
    }

    /**
     * Shows no dialog and always reports 6 to the dialog listener; Umeng's agent shows an update
     * dialog instead.
     */
    public static void showUpdateDialog(Context context, UpdateResponse response) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (dialogListener != null) {
                dialogListener.onClick(6);
            }
        });
    }
}
