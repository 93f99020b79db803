/*
 * Posts signed requests to the API URL, optionally showing a progress dialog. httpPost builds the
 * parameters with HttpHelper and parses the JSON reply into ResultModel. A Success status passes
 * the raw reply to callBack.execute, and an Error status shows the server message as a toast and
 * calls callBack.error. A network failure also calls error, while a reply with any other status
 * calls neither method. The parsed status and result sit in fields shared with getSuccessInfo.
 */
package com.mellevia.tsg123.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class HttpUtil {

    private Context c;
    private ProgressDialog progressDialog;
    private ResultModel rm;
    private Gson gson;
    private Object res = "";
    private String resStatus = "";

    FinalHttp finalHttp;

    public HttpUtil(Context c) {
        this.c = c;
        rm = new ResultModel();
        gson = new Gson();
        finalHttp = new FinalHttp();
    }

    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public void setProgressDialog(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    /**
     * Uses one dialog per HttpUtil: the first call creates it indeterminate and not cancelable,
     * and later calls show it again.
     */
    public void showDialog(Context c) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(c, "", "请稍后...", true, false);
        } else {
            progressDialog.show();
        }

    }

    /**
     * Dismisses only when isDismiss is true, which lets the dialog stay open after a successful
     * reply.
     */
    public void dismissDialog(boolean isDismiss) {
        if (progressDialog != null) {
            if (isDismiss) {
                progressDialog.dismiss();
            }
        }
    }

    public void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * hashMap, listFilePath and num go straight to HttpHelper.getAjaxParams. isDismiss matters
     * only on success, while an error or failure always closes a dialog that was shown.
     */
    public void httpPost(HashMap<String, String> hashMap, final String action, final boolean isDismiss,
                         final CallBack callBack, List<String> listFilePath, int num, final boolean isDisplayDialog) {

        if (isDisplayDialog) {
            showDialog(c);
        }

        finalHttp.post(Constants.API_URL, HttpHelper.getAjaxParams(hashMap, action, listFilePath, num),
                new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        gson = new Gson();
                        Log.d("HttpUtil", t.toString());
                        if (isDisplayDialog) {
                            dismissDialog(isDismiss);
                        }
                        try {
                            rm = gson.fromJson(t.toString().trim(), ResultModel.class);
                            resStatus = rm.getResultStatus();
                            res = rm.getResult();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // An unparseable reply is treated as an error; setting res to ERROR
                            // stops the toast below.
                            resStatus = Constants.ERROR;
                            res = Constants.ERROR;
                        }

                        if (resStatus.equals(Constants.SUCCESS)) {
                            callBack.execute(t);
                        } else if (resStatus.equals(Constants.ERROR)) {
                            if (isDisplayDialog) {
                                dismissDialog();
                            }
                            // The server's result text is shown only when it is not the literal
                            // Error string; for example, a Result of "wrong password" appears as a
                            // toast.
                            if (!res.toString().equals(Constants.ERROR)) {
                                Toast.makeText(c, res.toString(), Toast.LENGTH_SHORT).show();
                            }
                            callBack.error();
                        }

                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        if (isDisplayDialog) {
                            dismissDialog();
                        }
                        callBack.error();
                    }
                });
    }

    /**
     * Parses the raw reply passed to execute again and returns its Result as a string. Gson fills
     * an Object field with a map, list, string, number or boolean, so a nested object comes back
     * as its toString and not as JSON text.
     */
    public String getSuccessInfo(Object t) {
        rm = gson.fromJson(t.toString(), ResultModel.class);
        return rm.getResult().toString();
    }


    /**
     * execute receives the raw reply on Success; error covers an Error status, a parse failure and
     * a network failure.
     */
    public interface CallBack {
        void execute(Object result);

        void error();
    }
}
