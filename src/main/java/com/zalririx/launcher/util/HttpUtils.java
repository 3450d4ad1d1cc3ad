/*
 * Performs a blocking GET on a url built by UrlBuilder, with 10-second connect and read timeouts.
 * It reads the whole body into memory and decodes it as UTF-8, and it releases the stream and the
 * connection in finally whether it returns or throws.
 */
package com.zalririx.launcher.util;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/** Blocking HTTP GET; call it off the main thread. */
public final class HttpUtils {
    /** GETs the url with the params as its query; the body of a 2xx answer as UTF-8, else IOException. */
    public static String get(String url, Bundle params) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) UrlBuilder.buildUrl(url, params).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        InputStream in = null;
        try {
            int status = connection.getResponseCode();
            // Any status outside 200..299, such as 304 or 404, becomes an IOException that carries
            // the status and the url without its query.
            if (status < 200 || status > 299) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1;) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // in is still null when the status check throws, and closeQuietly ignores a null.
            IoUtils.closeQuietly(in);
            connection.disconnect();
        }
    }
}
