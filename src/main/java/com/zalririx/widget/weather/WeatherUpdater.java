/*
 * setFallbackLocation stores a place. update() then reads it back along with the system property,
 * GETs the server and keeps the body under KEY_JSON in the same weather preferences, where
 * WidgetWeatherActivity.loadWeatherJson finds it.
 */
package com.zalririx.widget.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.zalririx.launcher.util.HttpUtils;

import java.io.IOException;

/**
 * Fetches the weather of the stored place from the weather server, whose base URL the setting
 * (system property) weather.base gives; without it nothing is fetched.
 */
public class WeatherUpdater {
    static final String PREFS = "weather";
    static final String KEY_JSON = "json";

    private final Context context;

    public WeatherUpdater(Context context) {
        // Only the application context is kept, so an updater that outlives an activity holds no
        // reference to it.
        this.context = context.getApplicationContext();
    }

    /** The place whose weather is fetched: the country's capital, as the country lookup gave it. */
    public static void setFallbackLocation(Context context, String city, double lat, double lon) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("city", city)
                .putString("lat", String.valueOf(lat)).putString("lon", String.valueOf(lon)).apply();
    }

    /** Blocking: stores the weather answer of the stored place where loadWeatherJson reads it. */
    public void update() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String base = System.getProperty("weather.base");
        String city = prefs.getString("city", null);
        // Without a base or a stored city no request is made, and the previously stored answer
        // stays in place.
        if (base == null || city == null) {
            return;
        }
        // Only the city is encoded; lat and lon go in as the stored decimal strings, or empty. For
        // example, the city San José becomes San%20Jos%C3%A9.
        String json = httpGet(base + "/weather?city=" + Uri.encode(city)
                + "&lat=" + prefs.getString("lat", "") + "&lon=" + prefs.getString("lon", ""));
        // A failed fetch also leaves the previous answer in place.
        if (json != null) {
            prefs.edit().putString(KEY_JSON, json).apply();
        }
    }

    /** The body of an HTTP 2xx answer to a GET of the URL; null for any other answer or error. */
    public static String httpGet(String url) {
        try {
            return HttpUtils.get(url, new Bundle());
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
