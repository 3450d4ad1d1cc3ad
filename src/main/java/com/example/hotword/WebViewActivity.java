/*
 * Loads the page given as the intent's data in a WebView and keeps a search bar in step with it:
 * the bar shows the URL while loading and the title once loaded. Submitting a query builds a
 * search URL and loads it in the same WebView, while a progress bar tracks loading and images wait
 * until a page finishes. A layout listener on the root view treats a jump in its bottom edge
 * bigger than a quarter of the screen height as the keyboard closing, and restores the title. Back
 * steps through the WebView history before finishing.
 */
package com.example.hotword;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.hotword.view.WebViewSearchView;

public class WebViewActivity extends Activity {

    private WebViewSearchView searchView;
    private WebView webView;

    /**
     * Title of the last finished page, restored into the bar when the keyboard closes; null until
     * the first page finishes.
     */
    private String title;
    /**
     * Starts as the intent's URL and is overwritten with each search URL built from the bar.
     */
    private String url;
    private ProgressBar progressBar;

    private int height = 0;
    private View rootView;
    /**
     * A quarter of the screen height in pixels, e.g. 1920 gives 480; smaller layout changes are
     * not taken as the keyboard.
     */
    private int threshold = 0;

    private Uri uri;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        // The intent must carry a data Uri; without one the next line throws and the activity
        // cannot start.
        uri = getIntent().getData();
        url = uri.toString();
        rootView = findViewById(R.id.rl);

        // 屏幕高度
        height = getWindowManager().getDefaultDisplay().getHeight();

        // 分界值，以屏幕高度的1/4为标准
        threshold = height / 4;


        searchView = (WebViewSearchView) findViewById(R.id.web_search);

        webView = (WebView) findViewById(R.id.web_view);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        // 页面加载完成后再加载图片
        webView.getSettings().setLoadsImagesAutomatically(false);
        webView.getSettings().setJavaScriptEnabled(true);

        // 支持缓存，加载更快
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                // While loading, the bar shows the URL the WebView reports; onPageFinished later
                // replaces it with the title.
                searchView.setQuery(view.getUrl());
                // 加载时对键盘进行控制
                super.onPageStarted(view, url, favicon);

                // 隐藏输入法
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);

                searchView.setQuery(view.getTitle());
                title = view.getTitle();

                // Images were switched off before the first load and are turned back on once,
                // after the first page finishes; the check skips the call after that.
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // 加载loading的进度条的UI显示
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (View.GONE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }

                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Titles can arrive before the page finishes, so the bar is updated here too.
                searchView.setQuery(view.getTitle());
            }
        });

        webView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 隐藏输入法
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
            }
        });

        searchView.setEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:

                        // 隐藏输入法
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        }

                        // Uri.encode percent-escapes the query (a space becomes %20), and the
                        // result loads in this WebView, not a new activity.
                        url = "http://www.baidu.com/s?wd=" + Uri.encode(searchView.getText());
                        webView.loadUrl(url);
                        handled = true;
                        break;
                }

                return handled;
            }
        });

        searchView.bindWebView(webView);

        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top,
                                       int right, int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {

                // Both bottoms must be non-zero, which skips the first layout. With threshold 480,
                // a bottom falling from 1920 to 1100 (820 > 480) counts as the keyboard opening
                // and does nothing. Rising back counts as closing and puts the saved title in the
                // bar, replacing any typed text.
                if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > threshold)) {
                    // 键盘显示

                } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > threshold)) {
                    // 键盘隐藏
                    searchView.setQuery(title);
                }
            }
        });

        // Loaded last, so the clients and listeners above are in place before the first page's
        // callbacks.
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                // Back walks the WebView's history first; only when there is none does the
                // activity finish.
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }

                finish();
                return super.onKeyDown(keyCode, event);
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_webview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
