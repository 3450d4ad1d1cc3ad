/*
 * Reads device identifiers and locale data used by the ad logging and the feedback text. Only the
 * Android ID is cached, in a static field that lives as long as the process. The country and
 * locale lookups prefer the SIM country and fall back to the default Locale.
 */
package com.zalririx.launcher.theme.store.apppick;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zalririx.launcher.util.AppUtils;

import java.util.Locale;

/**
 * 设备信息
 * 
 * 
 */
public final class DeviceInfo {
    /**
     * Null until the first getAndroidId call; after that, every call returns this value.
     */
    private static String androidId;

    public static String getAndroidId(Context context) {
        if (androidId == null) {
            // Reads the secure setting only once; later calls reuse the cached value, even if it
            // came back null.
            androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        }
        return androidId;
    }

    public static String getUserAgent(Context context) {
        // A new WebView is built on each call just to read its default user agent. Android expects
        // WebView to be created and used on the UI thread.
        WebView webview = new WebView(context);
        WebSettings settings = webview.getSettings();
        String ua = settings.getUserAgentString();
        return ua;
    }

    /**
     * 获取国家信息
     */
    public static String getSimCountry(Context context) {

        Locale locale = Locale.getDefault();
        String res = null;
        try {
            TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // The SIM code is returned as given; only the Locale fallback is lowercased.
            res = phone.getSimCountryIso(); // 国家 us
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        if (TextUtils.isEmpty(res)) {

            // Used when there is no SIM country or the lookup threw. For example, a default locale
            // of en_GB gives "gb".
            res = locale.getCountry().toLowerCase();
        }

        if (res == null) {
            res = "error";
        }

        return res;
    }

    /**
     * 获取语言-国家信息
     */
    public static String getLocaleString(Context context) {

        Locale locale = Locale.getDefault();
        String res = null;
        try {
            TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            res = phone.getSimCountryIso(); // 国家 us
            if (!TextUtils.isEmpty(res)) {
                // Language from the default Locale plus the SIM country. For example, language
                // "en" and SIM "US" give "en_us".
                res = String.format("%s_%s", locale.getLanguage().toLowerCase(), res.toLowerCase());
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        if (TextUtils.isEmpty(res)) {
            // With no SIM country, both parts come from the Locale, so fr_FR gives "fr_fr". A
            // locale with no country gives "fr_".
            res = String.format("%s_%s", locale.getLanguage().toLowerCase(), locale.getCountry().toLowerCase());
        }
        if (res == null) {
            res = "error";
        }
        return res;
    }

    /** Device details for a feedback mail: maker, model, release, SDK, app version, locale. */
    public static String collect(Context context) {
        // The locale line reuses getLocaleString, so it shows the SIM country when one is present.
        return "Manufacturer: " + Build.MANUFACTURER + "\nModel: " + Build.MODEL
                + "\nAndroid: " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")"
                + "\nVersion: " + AppUtils.getVersionName(context) + "\nLocale: " + getLocaleString(context);
    }
}
