/*
 * On a Timer thread, reloads the stored weather JSON, parses it into launcher.weatherInfo, records
 * the temperature unit from its text and passes the result to the launcher for display.
 */
package com.zalririx.launcher;

import com.zalririx.widget.weather.WeatherUnit;
import com.zalririx.widget.weather.WidgetWeatherActivity;

import java.util.TimerTask;

final class WeatherLoadTimerTask extends TimerTask
{

    final Launcher launcher;

    WeatherLoadTimerTask(Launcher launcher)
    {
        super();
        this.launcher = launcher;
    }

    public final void run()
    {
        launcher.weatherInfo = WidgetWeatherActivity.parseWeather(WidgetWeatherActivity.loadWeatherJson(launcher.getApplicationContext()));
        if (launcher.weatherInfo != null)
        {
            // A temperature containing the degree Celsius sign selects "c"; anything else,
            // including a value with no unit mark, selects "f".
            if (launcher.weatherInfo.getTemperature().contains("\260C"))
            {
                WeatherUnit.current = "c";
            } else
            {
                WeatherUnit.current = "f";
            }
        }
        // Called even when parsing gave null, so showWeatherInfo receives null in that case.
        launcher.showWeatherInfo(launcher.weatherInfo);
    }
}
