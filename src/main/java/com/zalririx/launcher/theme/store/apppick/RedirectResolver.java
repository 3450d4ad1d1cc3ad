/*
 * Follows ad click links step by step until it reaches a Play Store or market link or an .apk
 * file. Each hop issues a GET with automatic redirects turned off, reads a Location header from a
 * 3xx reply, or scans a 200 page for a location pointing at an http link. Any other outcome, or
 * more than MAX_HOPS steps, gives null.
 */
package com.zalririx.launcher.theme.store.apppick;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 链接重定向 Url重定向解析，直到得到Google Play、market或apk链接
 *
 */
public final class RedirectResolver {

    /** Links followed at most for one resolution; a longer chain or a loop resolves to null. */
    private static final int MAX_HOPS = 10;

    /**
     * Rebuilds the query through URIBuilder, URL-decoding each value first. Pairs without "="
     * or with an empty key are dropped. A url with no "?", or starting with "?", comes back
     * unchanged.
     */
    private static String appendEncodedParams(String url) throws URISyntaxException,
            UnsupportedEncodingException {
        // split > 0 leaves a url that starts with "?" unchanged, as well as one with no query.
        int split = url.indexOf("?");
        if (split > 0) {
            URIBuilder builder = new URIBuilder(url.substring(0, split));
            String[] params = url.substring(split + 1).split("&");
            if (params == null || params.length == 0) {
                return url;
            }
            for (String p : params) {
                int i = p.indexOf("=");
                if (i > 0) {
                    String key = p.substring(0, i);
                    String value = URLDecoder.decode(p.substring(i + 1), "UTF-8");
                    builder.addParameter(key, value);
                }
            }
            return builder.toString();
        }
        return url;
    }

    private static HttpGet buildGetRequest(String url) throws UnsupportedEncodingException,
            URISyntaxException {
        // HttpGet throws IllegalArgumentException on a URI it can't parse. The fallback retries
        // with a re-encoded query, and a URISyntaxException from that retry goes to the caller.
        try {
            HttpGet httpGet = new HttpGet(url);
            httpGet.toString();
            return httpGet;
        } catch (Exception e) {
            // 链接不合法时，重新编码参数后再构造
            e.printStackTrace();
            return new HttpGet(appendEncodedParams(url));
        }

    }

    public static String resolveRedirects(String url, String userAgent) throws ClientProtocolException,
            IOException, URISyntaxException, Exception {
        outer: for (int hop = 0; hop < MAX_HOPS; hop++) {
            // Checked before new URL(url), which would throw for the market scheme.
            if (url.startsWith("market://"))
                return url;
            DefaultHttpClient httpClient = new DefaultHttpClient();
            // Turns off the client's own redirect handling so each hop's Location can be checked
            // before it is followed.
            httpClient.getParams().setParameter("http.protocol.handle-redirects", false);
            URL urlInfo = new URL(url);
            // A contains test, so any host with play.google.com in its name also ends the chain.
            if (urlInfo.getHost().contains("play.google.com")) {
                return url;
            }
            HttpGet request = buildGetRequest(url);
            if (userAgent != null && userAgent.length() > 0) {
                request.setHeader("User-Agent", userAgent);
            }
            HttpResponse response = httpClient.execute(request);
            // The bounds are exclusive, so codes 301 to 399 are handled here and 300 goes to the
            // final else.
            if (300 < response.getStatusLine().getStatusCode()
                    && response.getStatusLine().getStatusCode() < 400) {
                for (Header header : response.getAllHeaders()) {
                    if (header.getName().equalsIgnoreCase("Location")) {
                        url = header.getValue();
                        if (url.startsWith("market://")) {
                            return url;
                        }
                        if (!url.startsWith("http")) {
                            int port = -1;
                            if (urlInfo.getPort() > 0) {
                                port = urlInfo.getPort();
                            }

                            if (port > 0) {
                                url = urlInfo.getProtocol() + "://" + urlInfo.getHost()
                                        + ":" + port + url;
                            } else {
                                url = urlInfo.getProtocol() + "://" + urlInfo.getHost()
                                        + url;
                            }
                        }
                        // new URL checks the built link; a malformed one throws
                        // MalformedURLException out of this method.
                        URL location = new URL(url);
                        if (location.getHost().contains("play.google.com")) {
                            return url;
                        } else if (location.getPath().endsWith(".apk")) {
                            return url;
                        }
                        // 继续解析新的链接
                        continue outer;
                    }
                }
                // Reached only when a 3xx reply has no Location header, which ends resolution with
                // null.
                break;
            } else if (response.getStatusLine().getStatusCode() == 200) {
                // Reads the whole body into memory and decodes it with the platform default
                // charset.
                InputStream inputStream = response.getEntity().getContent();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] buf = new byte[512];
                copyStream(inputStream, outputStream, buf);
                byte[] result = outputStream.toByteArray();
                String html = new String(result);
                // Finds a script-style redirect. On the first line where "location" is followed by
                // such a link, the greedy .+ makes group 1 the last http link on that line.
                Pattern pattern = Pattern.compile("location.+[^'\"]?(http[^'\"\\s]+)", Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(html);
                // 找到
                if (matcher.find()) {
                    url = matcher.group(1);
                } else {
                    break;
                }
            } else {
                // Any other status, such as 404 or 500, ends the chain with null.
                break;
            }
        }
        // Reached on any break, or after MAX_HOPS hops that never reached a final link.
        return null;
    }

    /**
     * Copies in chunks the size of buf until end of stream and returns the number of bytes
     * written. Neither stream is closed here.
     */
    private static long copyStream(InputStream in, OutputStream out, byte[] buf) throws IOException {
        long bytesCopied = 0L;
        while (true) {
            int bytes = in.read(buf);
            if (-1 == bytes) {
                break;
            }
            out.write(buf, 0, bytes);
            bytesCopied = bytesCopied + bytes;
        }
        return bytesCopied;
    }
}
