/*
 * Entry point for fire-and-forget GET requests. sendGet builds the URL and wraps it in an
 * HttpFetchTask, and RequestExecutor runs that task on its thread pool, so sendGet returns before
 * any network work starts.
 */
package com.zalririx.launcher.theme.store.apppick;

import android.content.Context;
import android.os.Bundle;

import com.zalririx.launcher.util.UrlBuilder;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

public final class HttpRequestSender {
    static String TAG = "AsynHttpRequest";

    /**
     * 发送http Get请求
     *
     * @param context 上下文
     * @param url 请求地址
     * @param params 请求参数
     * @throws IOException
     */
    public static void sendGet(Context context, String url, Bundle params) throws IOException {
        URL httpUrl;
        // With a Bundle, UrlBuilder builds the query string from it. Without one, the URL string
        // is used as it is, and a malformed string throws MalformedURLException, which is an
        // IOException.
        if (params != null) {
            httpUrl = UrlBuilder.buildUrl(url, params);
        } else {
            httpUrl = new URL(url);
        }

        // Sends method 2 with no params and no callback, no cache flag, a retry count of 0 and one
        // retry allowed on failure.
        enqueueRequest(2, null, context, null, httpUrl, false, 0, true);
    }

    /**
     * Only wraps the arguments in a task and queues it. The useGoogleIp argument becomes the
     * task's useCache field.
     */
    public static void enqueueRequest(int method, Map<String, String> params, Context context,
            RequestCallback callback, URL url, boolean useGoogleIp, int retryCount, boolean needRetry) {
        RequestExecutor.execute(new HttpFetchTask(method, params, context, callback, url, 
                useGoogleIp, retryCount, needRetry));
    }

}
