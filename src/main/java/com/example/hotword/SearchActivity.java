/*
 * Shows a search box whose text, on every change, goes to the shared HotWordManager, and shows the
 * returned app entries in a grid whose area is hidden when none come back. The keyboard's search
 * action hides the soft keyboard and opens WebViewActivity on a search URL built from the box's
 * text. The grid adapter is created once in onCreate and refilled with each new result list.
 */
package com.example.hotword;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.hotword.adapter.GridAdapter;
import com.example.hotword.model.AppEntry;
import com.example.hotword.view.MainSearchView;

import java.util.ArrayList;

public class SearchActivity extends Activity {

    public static final String TAG = SearchActivity.class.getName();

    private MainSearchView searchView;

    private LinearLayout historyLayout;
    private GridView gridView;
    private GridAdapter gridAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        searchView = (MainSearchView) findViewById(R.id.search);
        historyLayout = (LinearLayout) findViewById(R.id.all_area);
        gridView = (GridView) findViewById(R.id.grid_view);

        // Gets the application context, which is why GridAdapter starts entries with a new-task
        // flag.
        gridAdapter = new GridAdapter(getApplicationContext());
        gridView.setAdapter(gridAdapter);

        searchView.setEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only IME_ACTION_SEARCH is consumed; other actions return false so the view's
                // default handling still runs.
                boolean handled = false;

                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:

                        // 隐藏输入法
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                        // Hides the keyboard only when the input method is active, before leaving
                        // for the result page.
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        }

                        // The query is percent-encoded and sent as the intent data;
                        // WebViewActivity reads it with getData() and cannot start without it.
                        String url = "http://www.baidu.com/s?wd=" + Uri.encode(searchView.getText());
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(SearchActivity.this, WebViewActivity.class);
                        intent.setData(uri);
                        startActivity(intent);
                        handled = true;
                        break;
                }

                return handled;
            }
        });

        searchView.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                HotWordManager wordManager = HotWordManager.getInstance(getApplicationContext());

                // The text goes to the callback first and the results are read straight after;
                // with no callback set both calls do nothing and the empty list hides the area.
                wordManager.search(s.toString());
                ArrayList<AppEntry> items = wordManager.getHotWords();

                // For example, three entries make the area visible and replace the grid's items.
                // Zero entries only hide it, and the adapter keeps its previous items behind the
                // gone layout.
                if (items.size() > 0) {
                    historyLayout.setVisibility(View.VISIBLE);

                    gridAdapter.setItems(items);
                    gridAdapter.notifyDataSetChanged();
                } else {
                    historyLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
