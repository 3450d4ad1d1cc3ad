/*
 * On each timer tick runs the weather updater and, while the launcher has no weather yet, also
 * requests country data for the device's country code.
 */
package com.zalririx.launcher;

import com.zalririx.widget.weather.CountryHelper;
import com.zalririx.widget.weather.WeatherUpdater;

import java.util.TimerTask;

final class WeatherTimerTask extends TimerTask
{

    final Launcher launcher;
    private final WeatherUpdater updater;

    WeatherTimerTask(Launcher launcher, WeatherUpdater updater)
    {
        super();
        this.launcher = launcher;
        this.updater = updater;
    }

    public final void run()
    {
        updater.update();
        if (launcher.weatherInfo == null)
        {
            // The base address can be changed through the weather.country.base system property;
            // the request goes out with code 103.
            String url = (new StringBuilder(System.getProperty("weather.country.base", "https://restcountries.eu"))).append("/rest/v1/alpha?codes=").append(CountryHelper.getCountryCode()).toString();
            Launcher.requestUrl(launcher, 103, url);
        }
    }
}
