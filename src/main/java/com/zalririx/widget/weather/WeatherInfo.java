/*
 * Immutable value built only inside this package, by parseWeather; the temperature is kept as the
 * text received and read through getTemperature.
 */
package com.zalririx.widget.weather;

/** One weather report: the place, the temperature with its unit ("21°C") and the sky. */
public class WeatherInfo {
    public final String city;
    public final String condition;
    private final String temperature;

    WeatherInfo(String city, String temperature, String condition) {
        this.city = city;
        this.temperature = temperature;
        this.condition = condition;
    }

    public String getTemperature() {
        return temperature;
    }
}
