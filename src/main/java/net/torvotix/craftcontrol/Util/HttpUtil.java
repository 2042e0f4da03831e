package net.torvotix.craftcontrol.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtil {

    /**
     * When set (for instance -Dcraftcontrol.api=http://127.0.0.1:25580), this base replaces the
     * scheme and host of every URL, so the calls reach another host serving the same paths.
     */
    public static final String API_PROPERTY = "craftcontrol.api";

    /**
     * The body of a GET as a String; IOException when the request fails or the status is not 2xx.
     */
    public static String get(String url) throws IOException {
        URL target = new URL(url);
        String base = System.getProperty(API_PROPERTY);
        if (base != null && !base.isEmpty()) target = new URL(new URL(base), target.getFile());

        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) throw new IOException("HTTP " + status + " for " + target);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
                return new String(body.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
