// Working replacement for the afinal library's AjaxParams: own code written from the app's calls.
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {

    private final LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
    private final String boundary = "----AjaxParams" + System.nanoTime();

    public void put(String key, String value) {
        // A null value is kept and later sent as the text null, whereas afinal's put ignores a
        // null key or value.
        params.put(key, value);
    }

    public void put(String key, File file) throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        params.put(key, file);
    }

    private boolean hasFile() {
        for (Object v : params.values()) {
            if (v instanceof File) {
                return true;
            }
        }
        return false;
    }

    public String getContentType() {
        return hasFile() ? "multipart/form-data; boundary=" + boundary
                : "application/x-www-form-urlencoded; charset=UTF-8";
    }

    public void writeTo(OutputStream out) throws IOException {
        if (!hasFile()) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
            out.write(sb.toString().getBytes("UTF-8"));
            return;
        }
        for (Map.Entry<String, Object> e : params.entrySet()) {
            StringBuilder head = new StringBuilder("--").append(boundary)
                    .append("\r\nContent-Disposition: form-data; name=\"").append(e.getKey()).append('"');
            if (e.getValue() instanceof File) {
                File f = (File) e.getValue();
                String type = URLConnection.guessContentTypeFromName(f.getName());
                head.append("; filename=\"").append(f.getName()).append("\"\r\nContent-Type: ")
                        .append(type == null ? "application/octet-stream" : type);
                out.write(head.append("\r\n\r\n").toString().getBytes("UTF-8"));
                InputStream in = new FileInputStream(f);
                try {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
            } else {
                out.write(head.append("\r\n\r\n").append(e.getValue()).toString().getBytes("UTF-8"));
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
    }
}
