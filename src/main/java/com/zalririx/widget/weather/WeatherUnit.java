/*
 * A single mutable static string shared across the process, starting as "c".
 */
package com.zalririx.widget.weather;

/** The unit of the last weather shown: "c" or "f". */
public final class WeatherUnit {
    public static String current = "c";

    private WeatherUnit() {
    }
}
