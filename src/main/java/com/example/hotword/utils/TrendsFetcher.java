/*
 * Sends one form-encoded POST and returns the response body as a UTF-8 string. It also remembers
 * the last successful body, so later callers can reuse it without a request. A bad URL, a network
 * error or a non-200 status all come back as null and leave the remembered body untouched.
 */
package com.example.hotword.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the trends request and keeps the last body that came back. The system property
 * hotword.trends.host (host[:port]) replaces the host of the URL.
 */
public final class TrendsFetcher {

    /**
     * Volatile, so a body stored by a worker thread is seen by getCachedJson on any other thread.
     */
    private static volatile String cachedJson;

    private TrendsFetcher() {
    }

    /** The body of an HTTP 200 answer, also cached; null on any other answer or error. */
    public static String fetch(String url, String params) {
        try {
            URL target = new URL(url);
            String host = System.getProperty("hotword.trends.host");
            if (host != null && host.length() > 0) {
                // getFile keeps the path and query, so only the host and port change while the
                // protocol stays.
                target = new URL(target.getProtocol() + "://" + host + target.getFile());
            }
            HttpURLConnection connection = (HttpURLConnection) target.openConnection();
            try {
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(params.getBytes("UTF-8"));
                out.close();
                // The status is checked before the body is read, so an error answer is never
                // cached.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
                String json = body.toString("UTF-8");
                cachedJson = json;
                return json;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** The last body fetch returned, or null; makes no request. */
    public static String getCachedJson() {
        return cachedJson;
    }
}
