package com.zz.batmobi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Stand-in for the BatMobi ad SDK (an ad service, not rebuilt): keeps its settings, serves no offers
 * (a load answers with an empty list) and refuses every click, on the main thread as the SDK does.
 */
public final class BatMobiLib {
    static String token, affSub, affSub2, affSub3;
    static int channel, adsNum, dlType;
    static Context context;

    public static void setToken(String value) { token = value; }
    public static void setChannel(int value) { channel = value; }
    public static void setAds_num(int value) { adsNum = value; }
    public static void setAff_sub(String value) { affSub = value; }
    public static void setAff_sub2(String value) { affSub2 = value; }
    public static void setAff_sub3(String value) { affSub3 = value; }
    public static void setDl_type(int value) { dlType = value; }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void load(final AdListener listener, Context ctx) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onAdLoadSuccess(new ArrayList<Offer>());
            }
        });
    }

    public static void onClickBatMobi(String offerId, final AdClickListener listener, Context ctx) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onClickError("no offer");
            }
        });
    }
}
