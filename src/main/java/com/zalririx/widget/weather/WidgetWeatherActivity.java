/*
 * loadWeatherJson returns the raw text that WeatherUpdater stored, and parseWeather turns such
 * text into a WeatherInfo.
 */
package com.zalririx.widget.weather;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads the weather report that WeatherUpdater stored. */
public final class WidgetWeatherActivity {
    private WidgetWeatherActivity() {
    }

    /** The last weather answer stored, or null. */
    public static String loadWeatherJson(Context context) {
        return context.getSharedPreferences(WeatherUpdater.PREFS, Context.MODE_PRIVATE).getString(WeatherUpdater.KEY_JSON, null);
    }

    /** The report of a weather answer; null when there is none or it has no temperature. */
    public static WeatherInfo parseWeather(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            JSONObject weather = new JSONObject(json);
            // A missing temperature makes getString throw, so the result is null; a missing city
            // or condition becomes an empty string through optString.
            return new WeatherInfo(weather.optString("city"), weather.getString("temperature"), weather.optString("condition"));
        } catch (JSONException e) {
            // Text that is not a JSON object also ends here.
            return null;
        }
    }
}
