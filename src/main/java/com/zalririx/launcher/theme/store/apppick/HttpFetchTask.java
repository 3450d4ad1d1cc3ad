/*
 * Runs one HTTP GET on a pool thread and counts the response as a success when the body contains
 * the word "success". On failure it can enqueue itself again through HttpRequestSender, and only
 * one such retry happens, because the new task is built with retryOnFailure set to false. The
 * response body is never handed to the callback or to any other caller.
 */
package com.zalririx.launcher.theme.store.apppick;

import android.content.Context;

import com.zalririx.launcher.util.IoUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * http网络请求任务
 * 
 * 
 */
final class HttpFetchTask implements Runnable {
    final int method;
    final Map<String, String> params;
    final Context context;
    final RequestCallback callback;
    final URL url;
    final boolean useCache;
    final int retryCount;
    final boolean retryOnFailure;

    public HttpFetchTask(int method, Map<String, String> params, Context context, 
            RequestCallback callback, URL url, boolean useCache, int retryCount, boolean retryOnFailure) {
        this.method = method;
        this.params = params;
        this.context = context;
        this.callback = callback;
        this.url = url;
        this.useCache = useCache;
        this.retryCount = retryCount;
        this.retryOnFailure = retryOnFailure;
    }

    @Override
    public void run() {
        // Stays null if any step throws, including a timeout or a non-2xx status raised from
        // getInputStream. That null then counts as a failure below.
        String info = null;
        InputStream is = null;
        BufferedReader reader = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            // Both the connect and read limits are 10 seconds, so one attempt can take up to about
            // 20 seconds before it gives up.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // These headers ask any proxy not to serve a stored copy of the response.
            connection.addRequestProperty("Cache-Control", "no-cache,max-age=0");
            connection.addRequestProperty("Pragma", "no-cache");

            // The request is always a GET, whatever the method field holds.
            connection.setRequestMethod("GET");
            connection.connect();

            is = connection.getInputStream();
            StringBuffer buffer = new StringBuffer();

            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line = null;
            // readLine drops line breaks, so a multi-line body is joined without separators before
            // the success check.
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            info = new String(buffer);

        } catch (Exception e) {
        } finally {
            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(reader);
            if (connection != null)
                connection.disconnect();
        }

        // A plain substring test: any body containing "success" counts as a success. When
        // retrying, every field except retryOnFailure is passed on unchanged.
        if (info != null && info.contains("success")) {
            // 请求成功
        } else {
            // 请求失败
            if (retryOnFailure) {
                // 失败，重试一次
                HttpRequestSender.enqueueRequest(method, params, context, callback, url, useCache, retryCount, false);
            }
        }
    }
}
