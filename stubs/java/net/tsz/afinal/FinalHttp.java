// Working replacement for the afinal library's FinalHttp: own code written from the app's calls.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FinalHttp {

    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "FinalHttp");
        t.setDaemon(true);
        return t;
    });
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void post(final String url, final AjaxParams params, final AjaxCallBack<? super String> callBack) {
        POOL.execute(() -> {
            try {
                // Each request is tried only once, whereas afinal's client retries some failed
                // requests.
                HttpURLConnection conn = open(url);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", params.getContentType());
                OutputStream out = conn.getOutputStream();
                params.writeTo(out);
                out.close();
                int code = conn.getResponseCode();
                InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                if (in != null) {
                    copy(in, body, null, 0);
                }
                final String text = body.toString("UTF-8");
                conn.disconnect();
                if (code >= 300) {
                    fail(callBack, new IOException("HTTP " + code), code, text);
                } else {
                    handler.post(() -> callBack.onSuccess(text));
                }
            } catch (IOException e) {
                fail(callBack, e, 0, e.getMessage());
            }
        });
    }

    public void download(final String url, final String target, final AjaxCallBack<? super File> callBack) {
        POOL.execute(() -> {
            final File file = new File(target);
            try {
                HttpURLConnection conn = open(url);
                int code = conn.getResponseCode();
                if (code >= 300) {
                    conn.disconnect();
                    fail(callBack, new IOException("HTTP " + code), code, url);
                    return;
                }
                File dir = file.getParentFile();
                if (dir != null) {
                    dir.mkdirs();
                }
                OutputStream out = new FileOutputStream(file);
                try {
                    copy(conn.getInputStream(), out, callBack, conn.getContentLengthLong());
                } finally {
                    out.close();
                    conn.disconnect();
                }
                handler.post(() -> callBack.onSuccess(file));
            } catch (IOException e) {
                file.delete();
                fail(callBack, e, 0, e.getMessage());
            }
        });
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        return conn;
    }

    private void copy(InputStream in, OutputStream out, final AjaxCallBack<?> callBack, final long count)
            throws IOException {
        try {
            byte[] buf = new byte[8192];
            long done = 0;
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                done += n;
                if (callBack != null) {
                    final long current = done;
                    // This runs after every read of up to 8 KB with no time limit, whereas afinal
                    // skips updates that come sooner than the callback's rate (one second by
                    // default). Post passes no callback here, so only downloads report progress;
                    // afinal reports for both.
                    handler.post(() -> callBack.onLoading(count, current));
                }
            }
        } finally {
            in.close();
        }
    }

    private void fail(final AjaxCallBack<?> callBack, final Throwable t, final int errorNo, final String strMsg) {
        handler.post(() -> callBack.onFailure(t, errorNo, strMsg));
    }
}
