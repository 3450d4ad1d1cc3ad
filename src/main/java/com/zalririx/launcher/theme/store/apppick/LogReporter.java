/*
 * Sends analytics events as GET requests through HttpRequestSender, tagged with fixed partner and
 * product values and with device identifiers read once in the constructor. The single instance is
 * created lazily. The advertising ID is fetched on a separate thread, so events sent before that
 * thread finishes carry an empty adv_id.
 */
package com.zalririx.launcher.theme.store.apppick;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

/**
 * 日志记录
 * 
 * 
 */
public final class LogReporter {
    /**
     * Built on the first getInstance call. The context passed then is kept for all later requests.
     */
    private static LogReporter instance;
    private Context context;
    private int partnerId = 1001600;
    private String productName = "so_launcher";
    private String androidId = "";
    /**
     * Starts as "" and is replaced only if the background lookup succeeds.
     */
    private String advertisingId = "";
    private String localeCode;

    private LogReporter(Context context) {
        this.context = context;

        // The Android ID and SIM country are read on the caller's thread and fixed for this
        // instance's lifetime.
        androidId = DeviceInfo.getAndroidId(context);
        localeCode = DeviceInfo.getSimCountry(context);

        // Advertising ID lookup blocks, so it runs on its own thread. Any failure leaves the empty
        // value in place.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    AdvertisingIdHelper.AdvertisingInfo adsInfo = AdvertisingIdHelper.getAdvertisingIdInfo(context);
                    advertisingId = adsInfo.getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    public static LogReporter getInstance(Context context) {
        if (instance == null) {
            instance = new LogReporter(context);
        }

        return instance;
    }

    /**
     * Builds the shared parameter set plus C1 and queues the request. Network errors never reach
     * the caller; only URL building can throw here, and that exception is only printed.
     */
    public void logEvent(String f_name, String c1) {
        Bundle params = new Bundle();
        params.putString("partner_id", partnerId + "");
        params.putString("p_name", productName);
        params.putString("f_name", f_name);
        params.putString("aid", androidId);
        params.putString("adv_id", advertisingId);
        params.putString("local", localeCode);
        params.putString("C1", c1);
        try {
            // Returns as soon as the task is queued, so no result or failure of the upload is seen
            // here.
            HttpRequestSender.sendGet(context, "https://sts.batmobi.net/log", params);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same parameters as logEvent, plus C2.
     */
    public void logEventDetailed(String f_name, String c1, String c2) {
        Bundle params = new Bundle();
        params.putString("partner_id", partnerId + "");
        params.putString("p_name", productName);
        params.putString("f_name", f_name);
        params.putString("aid", androidId);
        params.putString("adv_id", advertisingId);
        params.putString("local", localeCode);
        params.putString("C1", c1);
        params.putString("C2", c2);
        try {
            HttpRequestSender.sendGet(context, "https://sts.batmobi.net/log", params);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
