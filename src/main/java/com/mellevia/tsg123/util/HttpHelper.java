/*
 * Builds signed request parameters for the HTTP client and turns image files into Base64 text.
 * getAjaxParams copies the map into AjaxParams, adds a signature from getSign and the action, and
 * then attaches image files under numbered or shared field names. getSign sorts the keys, joins
 * the non-empty pairs and hashes them together with the API key through MD5. getReadFile decodes
 * an image, downsampling large files through compressBitmap, then re-encodes it as PNG and returns
 * it Base64-encoded.
 */
package com.mellevia.tsg123.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.tsz.afinal.http.AjaxParams;

import org.kobjects.base64.Base64;

public class HttpHelper {

    /**
     * Keys are sorted, so the signature does not depend on map order. For example, {b=2, a=1,
     * c=""} joins to "a=1&b=2", and the MD5 of that plus the API key comes back as 32 lowercase
     * hex digits. Keys whose values are null or empty are left out, and if no key remains the
     * result is empty.
     */
    public static String getSign(HashMap<String, String> hashMap,List<String> keyStr){
        String[] keys = new String[keyStr.size()];
        for (int i = 0; i < keyStr.size(); i++) {
            keys[i]=keyStr.get(i).toString();;
        }
        Arrays.sort(keys);
        String strSign = "";
        for (int i = 0; i < keys.length; i++) {

            String keyTemp = keys[i];
            String valueTemp = "";
            try {
                // A key with no value in the map throws here; the exception is caught and the
                // value stays empty, so the key is skipped.
                valueTemp = hashMap.get(keyTemp).toString();

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!valueTemp.equals("")){
                strSign = strSign + "&" + keyTemp + "=" + valueTemp;
            }
        }
        // strSign starts with "&", which substring(1) drops; a length of 1 or less means that no
        // pair was added.
        if (strSign.length()>1){
            Log.e("", strSign.substring(1));
            strSign = MD5(strSign.substring(1) + Constants.API_KEY);
        }else {
            strSign = "";
        }
        return strSign;
    }


    /**
     * num chooses the file layout. For any value but 100, files go to img1, img2 and so on, and
     * empty strings fill the fields up to imgN; for example, two paths with num 4 give files in
     * img1 and img2 and empty img3 and img4. With 100, every file is put under the single name
     * img.
     */
    public static AjaxParams getAjaxParams(HashMap<String, String> hashMap, String action,
                                           List<String> listFilePath, int num) {

        AjaxParams ajaxParams = new AjaxParams();
        List<String> keyStr = new ArrayList<String>();
        Set<String> set = hashMap.keySet();
        Iterator<String> it = set.iterator();
        while (it.hasNext()) {
            String key = it.next();
            keyStr.add(key);
            try {
                // A null value throws and is left out here; getSign leaves the same key out of the
                // signature.
                ajaxParams.put(key, hashMap.get(key).toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The signature covers only the map entries, not the action or the image fields.
        String strSign = getSign(hashMap, keyStr);
        Log.e("HttpHelper","action="+action+"&sign="+strSign);

        ajaxParams.put("sign", strSign);
        ajaxParams.put("action", action);

        if (listFilePath != null) {
            if (num != 100) {
                for (int i = 0; i < listFilePath.size(); i++) {
                    try {
                        // If attaching a path throws, the error is logged and that numbered field
                        // is skipped.
                        ajaxParams.put("img" + (i + 1), new File(listFilePath.get(i)));
                        Log.e("", "img" + (i + 1));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Pads from the first unused number up to num; there is no padding when the list
                // already holds num or more paths.
                for (int i = listFilePath.size(); i < num; i++) {
                    try {
                        ajaxParams.put("img" + (i + 1), "");
                        Log.e("", "img" + (i + 1));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (listFilePath.size() > 0) {
                    for (int i = 0; i < listFilePath.size(); i++) {
                        try {
                            ajaxParams.put("img", new File(listFilePath.get(i)));
                            Log.e("", "img");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // An empty list still sends an img field, with an empty value.
                    ajaxParams.put("img", "");
                }
            }
        }

        return ajaxParams;
    }

    /**
     * MD5加密
     */
    private static String MD5(String plainText) {

        // Returns the digest as lowercase hex with two digits per byte, or null if MD5 or UTF-8 is
        // unavailable.
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(plainText.getBytes("UTF-8"));
            byte b[] = md.digest();

            int i;

            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                // Java bytes are signed, so adding 256 maps, for example, -1 to 255, which prints
                // as "ff".
                if (i < 0) {
                    i += 256;
                }
                // Values below 16 get a leading zero, so 10 becomes "0a" and the 16-byte digest
                // always gives 32 characters.
                if (i < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(i));
            }
            return buf.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null for a null or nonexistent path. Files over 1 MiB (1,048,576 bytes) are
     * downsampled first. If decoding fails or runs out of memory, the stream stays empty and the
     * Base64 of zero bytes is returned.
     */
    public static String getReadFile(String path) {
        String string = null;
        if (path != null) {
            File f = new File(path);
            if (f.exists()) {

                ByteArrayOutputStream baos = null;
                try {
                    baos = new ByteArrayOutputStream();
                    Bitmap bitmap = null;

                    if (f.length()>1*1024 *1024){
                        bitmap = compressBitmap(f);
                    }else {
                        bitmap = BitmapFactory.decodeFile(path);
                    }
                    if (bitmap != null) {
                        // PNG is lossless, so the quality value of 100 has no effect on the
                        // output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }

                string = Base64.encode(baos.toByteArray());
            }
        }
        return string;
    }

    /**
     * Keeps skipping until n bytes are skipped or the stream ends. When the wrapped stream skips
     * nothing, it reads one byte to make progress, and a read of -1 ends the loop. Both
     * decodeStream calls in compressBitmap use it.
     */
    static class FlushedInputStream extends FilterInputStream {
        public FlushedInputStream(InputStream inputStream) {
            super(inputStream);
        }

        @Override
        public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                if (bytesSkipped == 0L) {
                    int b = read();
                    if (b < 0) {
                        break;
                    } else {
                        bytesSkipped = 1;
                    }
                }
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;
        }
    }

    /**
     * 按比例压缩
     */
    private static Bitmap compressBitmap(File file){
        Bitmap bitmap = null;
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass reads only the image size into opts and allocates no pixels.
            opts.inJustDecodeBounds = true;
            try {
                BitmapFactory.decodeStream(new FlushedInputStream(new FileInputStream(file)), null, opts);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            int maxScale = opts.outHeight;
            if (opts.outWidth > opts.outHeight) {
                maxScale = opts.outWidth;
            }

            newOpts.outHeight = opts.outWidth * 200 / maxScale;
            newOpts.outHeight = opts.outHeight * 200 / maxScale;
            // A sample size of 4 decodes at a quarter of the width and height; for example, a
            // 4000x3000 image becomes 1000x750, about one sixteenth of the pixels.
            newOpts.inSampleSize = 4;
            newOpts.inJustDecodeBounds = false;
            try {
                bitmap = BitmapFactory.decodeStream(new FlushedInputStream(new FileInputStream(file)), null, newOpts);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        return bitmap;
    }

}
