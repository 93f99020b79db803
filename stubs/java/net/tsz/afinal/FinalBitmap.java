// Working replacement for the afinal library's FinalBitmap: own code written from the app's calls.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalBitmap {

    private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "FinalBitmap");
        t.setDaemon(true);
        return t;
    });
    /**
     * Images are cached in memory only, and the cache is shared by all instances, whereas afinal's
     * FinalBitmap also keeps a disk cache.
     */
    private static final LruCache<String, Bitmap> CACHE =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
    private static final Map<View, String> PENDING = new WeakHashMap<View, String>();

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int maxWidth;
    private int maxHeight;

    private FinalBitmap(Context context) {
        this.context = context.getApplicationContext();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        maxWidth = dm.widthPixels;
        maxHeight = dm.heightPixels;
    }

    public static FinalBitmap create(Context context) {
        return new FinalBitmap(context);
    }

    public FinalBitmap configBitmapMaxWidth(int width) {
        maxWidth = width;
        return this;
    }

    public FinalBitmap configBitmapMaxHeight(int height) {
        maxHeight = height;
        return this;
    }

    public void display(View view, String uri) {
        display(view, uri, null, null);
    }

    public void display(final View view, final String uri, Bitmap loadingBitmap, final Bitmap loadFailBitmap) {
        synchronized (PENDING) {
            PENDING.put(view, uri);
        }
        if (uri == null || uri.length() == 0) {
            return;
        }
        File file = new File(uri);
        final boolean remote = uri.startsWith("http://") || uri.startsWith("https://");
        final String key = uri + (remote ? "" : "@" + file.lastModified() + "/" + file.length())
                + "#" + maxWidth + "x" + maxHeight;
        Bitmap cached = CACHE.get(key);
        if (cached != null) {
            show(view, cached);
            return;
        }
        if (loadingBitmap != null) {
            show(view, loadingBitmap);
        }
        final int w = maxWidth, h = maxHeight;
        POOL.execute(() -> {
            Bitmap bitmap = null;
            try {
                bitmap = decode(remote ? fetch(uri) : read(file), w, h);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                CACHE.put(key, bitmap);
            }
            final Bitmap result = bitmap != null ? bitmap : loadFailBitmap;
            handler.post(() -> {
                synchronized (PENDING) {
                    if (!uri.equals(PENDING.get(view))) {
                        return;
                    }
                    PENDING.remove(view);
                }
                if (result != null) {
                    show(view, result);
                }
            });
        });
    }

    private void show(View view, Bitmap bitmap) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        }
    }

    private static byte[] fetch(String uri) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        try {
            if (conn.getResponseCode() >= 300) {
                throw new IOException("HTTP " + conn.getResponseCode() + " " + uri);
            }
            return readAll(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] read(File file) throws IOException {
        return readAll(new FileInputStream(file));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static Bitmap decode(byte[] data, int maxWidth, int maxHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        int sample = 1;
        while (maxWidth > 0 && maxHeight > 0
                && (opts.outWidth / sample > maxWidth || opts.outHeight / sample > maxHeight)) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }
}
