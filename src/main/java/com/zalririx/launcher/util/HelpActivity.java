/*
 * Shows the bundled help page in a WebView and drops the title bar only when the starting intent
 * carries the int extra show_or_hide_title equal to 101; any other value, or no extra, keeps the
 * title.
 */
package com.zalririx.launcher.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.zalririx.launcher.R;

/** The bundled help page in a WebView; extra show_or_hide_title 101 hides the title bar. */
public class HelpActivity extends Activity {
    static final String HELP_URL = "file:///android_asset/help.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getIntExtra("show_or_hide_title", 0) == 101) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        setTitle(R.string.help_title);
        setContentView(R.layout.help_activity);
        ((WebView) findViewById(R.id.help_webview)).loadUrl(HELP_URL);
    }
}
