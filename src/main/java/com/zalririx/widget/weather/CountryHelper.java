/*
 * Reads the default Locale's country, which is an empty string when that locale names no country.
 */
package com.zalririx.widget.weather;

import java.util.Locale;

public final class CountryHelper {
    private CountryHelper() {
    }

    /** The device's ISO 3166 alpha-2 country code. */
    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }
}
