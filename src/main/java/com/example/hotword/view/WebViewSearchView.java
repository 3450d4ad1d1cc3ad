/*
 * Extends the search box with a way to set its text and to hold a WebView reference.
 */
package com.example.hotword.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The browser's search box: shows the page's URL or title, and searches again. */
public class WebViewSearchView extends MainSearchView {

    private WebView webView;

    public WebViewSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setQuery(String text) {
        // A null text clears the box instead of being passed to setText.
        editText.setText(text == null ? "" : text);
    }

    public void bindWebView(WebView webView) {
        this.webView = webView;
    }
}
