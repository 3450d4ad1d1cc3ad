/*
 * Appends a Bundle's entries to a url as a query string, joining with & when the url already has a
 * ? and with ? otherwise.
 */
package com.zalririx.launcher.util;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public final class UrlBuilder {
    /** The url with each param appended as key=value, values URL-encoded (null as ""). */
    public static URL buildUrl(String url, Bundle params) throws MalformedURLException {
        StringBuilder query = new StringBuilder();
        try {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                // Only values are encoded, through toString, so "a b" becomes "a+b"; keys go in as
                // they stand, in the bundle's key-set order.
                query.append(query.length() == 0 ? "" : "&").append(key).append('=')
                        .append(value == null ? "" : URLEncoder.encode(value.toString(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new AssertionError(e);
        }
        if (query.length() == 0) {
            return new URL(url);
        }
        return new URL(url + (url.contains("?") ? "&" : "?") + query);
    }
}
