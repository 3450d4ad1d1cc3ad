/*
 * Keeps a process-wide copy of the offers from the ad SDK's last successful load and feeds it to
 * callers' lists. Each loadAds call first adds the current cache, then stores the load time,
 * configures and initialises the SDK and starts a new load. A successful load replaces the cache,
 * so its offers appear only on the next call. The same preferences file also holds a user agent
 * string.
 */
package com.zalririx.launcher.theme.store.apppick;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zz.batmobi.AdListener;
import com.zz.batmobi.BatMobiLib;
import com.zz.batmobi.Offer;

import java.util.ArrayList;
import java.util.List;

/** The launcher's ad list: offers cached from the last ad SDK load, refreshed on each load. */
public final class BatMobiAdService {
    private static final String KEY_USER_AGENT = "user_agent";
    /**
     * Empty until the first successful load. It is replaced whole and never appended to.
     */
    private static List<Offer> cachedOffers = new ArrayList<Offer>();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("store_pref_file", Context.MODE_MULTI_PROCESS);
    }

    public static boolean needsUserAgent(Context context) {
        // True both for a missing value and for an empty one.
        return TextUtils.isEmpty(prefs(context).getString(KEY_USER_AGENT, null));
    }

    public static void saveUserAgent(Context context, String userAgent) {
        prefs(context).edit().putString(KEY_USER_AGENT, userAgent).commit();
    }

    /** Adds the cached offers to the list at once, then starts a load that refreshes the cache. */
    @SuppressWarnings("unchecked")
    public static void loadAds(Context context, List list) {
        // Converted before the new load starts, so the first call in a process adds nothing.
        list.addAll(AdOfferLoader.convertOffers(cachedOffers));
        prefs(context).edit().putLong("load_bat_ads_time", System.currentTimeMillis()).commit();
        BatMobiLib.setToken("YOUR_BATMOBI_TOKEN");
        BatMobiLib.setChannel(200010);
        BatMobiLib.setAds_num(50);
        BatMobiLib.setAff_sub("kk_launcher");
        BatMobiLib.setAff_sub2("new_sdk");
        BatMobiLib.setAff_sub3("aff_sub3");
        BatMobiLib.setDl_type(2);
        BatMobiLib.init(context);
        BatMobiLib.load(new AdListener() {
            @Override
            public void onAdLoadSuccess(List<Offer> offers) {
                // Kept as a copy, independent of the SDK's list. An error leaves the previous
                // cache in place.
                cachedOffers = new ArrayList<Offer>(offers);
            }

            @Override
            public void onError(String error) {
            }
        }, context);
    }

    public static long getRefreshInterval() {
        // 10,800,000 ms, that is three hours.
        return 10800000L;
    }
}
