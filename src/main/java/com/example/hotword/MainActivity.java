/*
 * Builds the main hot-words screen: a 12-tile trends grid and a full list, both filled from one
 * parsed trends list. onCreate wires the views, the listeners and two background threads. The
 * second thread picks cached JSON or a fresh fetch, parses it and posts the list to TrendsHandler.
 * On the UI thread the handler fills visibleTrends and historyList and sets trendOffset, which the
 * tag listener later uses to rotate the grid. Tag clicks also ask HotWordManager to load hot
 * words, list clicks ask it to clear them, and two static helpers report on cached or fetchable
 * trends.
 */
package com.example.hotword;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.hotword.adapter.HotWordAdapter;
import com.example.hotword.adapter.TagAdapter;
import com.example.hotword.model.HotWord;
import com.example.hotword.utils.GridSpacingDecoration;
import com.example.hotword.utils.ListLayoutManager;
import com.example.hotword.utils.TrendsFetcher;
import com.example.hotword.utils.TrendsParser;
import com.example.hotword.utils.TrendsTracker;
import com.example.hotword.view.ScrollViewExtend;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

    /**
     * Fully qualified name of this class, exposed as a public constant.
     */
    public static final String className = MainActivity.class.getName();

    private RecyclerView trendsView; // 热门列表
    private RecyclerView historyView; // 全部热词列表
    private TagAdapter trendsAdapter; // 热搜列表适配器
    private HotWordAdapter historyAdapter; // 全部热词列表适配器

    private TrendsTracker tracker;

    private ImageView searchButton;
    private EditText searchBox;

    /**
     * Index into trendsList where the next batch starts; it is set to 11 on load and moved to the
     * last shown index on each rotation.
     */
    private int trendOffset; // 上次换一批的起点
    /**
     * Reassigned by the handler to the parsed list; the tag listener only reads it.
     */
    private List<HotWord> trendsList = new ArrayList<>(); // 热门列表数据
    /**
     * Only cleared and appended to, so the object given to TagAdapter stays the one being changed.
     */
    private List<HotWord> visibleTrends = new ArrayList<>(); // 显示的热门列表数据
    private List<HotWord> historyList = new ArrayList<>(); // 全部热词列表数据
    private ScrollViewExtend scrollView;

    /**
     * Created during field initialisation on the main thread, so handleMessage runs on the UI
     * thread.
     */
    final TrendsHandler uiHandler = new TrendsHandler(this);

    private boolean trendsLoaded = false;
    private boolean initialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Started before view lookup; stopped by the handler after the data is applied.
        tracker = new TrendsTracker(this, R.layout.activity_main);
        tracker.start();

        searchButton = (ImageView) findViewById(R.id.ib_search);
        searchBox = (EditText) findViewById(R.id.et_search_word);
        scrollView = (ScrollViewExtend) findViewById(R.id.sv_content);

        /**
         * 热搜列表初始化
         */
        trendsView = (RecyclerView) findViewById(R.id.trends_view);
        trendsView.addItemDecoration(new GridSpacingDecoration());
        // The adapter receives the empty visibleTrends; tiles appear once the handler fills it and
        // notifies.
        trendsAdapter = new TagAdapter(this, visibleTrends);
        trendsView.setAdapter(trendsAdapter);

        /**
         * 全部热词列表初始化
         */
        historyView = (RecyclerView) findViewById(R.id.history_view);
        historyAdapter = new HotWordAdapter(this, historyList);
        historyView.setLayoutManager(new ListLayoutManager());
        historyView.setAdapter(historyAdapter);

        trendsAdapter.setOnTagClickListener(new TagAdapter.OnTagClickListener() {
            @Override
            public void onTagClick(int position) {
                // The twelfth tile, index 11, rotates to the next batch instead of searching its
                // keyword.
                if(position == 11) {
                    visibleTrends.clear();
                    int pos = 0;
                    // Starting from trendOffset 11 with 30 items, the loop takes indexes 11..22
                    // and pos ends at 22. From 22, it takes 22..29 and then wraps to 0..3, so pos
                    // ends at 3.
                    for(int i = 0; i < 12; ++i) {
                        if(trendOffset+i < trendsList.size()) {
                            visibleTrends.add(trendsList.get(trendOffset+i));
                            pos = trendOffset+i;
                        } else {
                            // Wrapping divides by trendsList.size(), so this requires a non-empty
                            // list; lists shorter than 12 repeat items across tiles.
                            visibleTrends.add(trendsList.get((trendOffset+i)%trendsList.size()));
                            pos = (trendOffset+i)%trendsList.size();
                        }
                    }
                    // The new offset is the last tile's index, so each batch begins with the
                    // previous batch's final item.
                    trendOffset = pos;
                    trendsAdapter.notifyDataSetChanged();
                } else {
                    String keywords = visibleTrends.get(position).getKeyword();
                    // Uri.encode escapes spaces and non-ASCII characters in the keyword; "a b"
                    // becomes "a%20b".
                    String url = "http://www.baidu.com/s?wd=" + Uri.encode(keywords);
                    Uri uri = Uri.parse(url);

                    Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                    intent.setData(uri);
                    startActivity(intent);
                }

                // Runs after either branch, on the HotWordManager obtained with the application
                // context.
                HotWordManager.getInstance(getApplicationContext()).loadHotWords();
            }
        });

        historyAdapter.setOnItemClickListener(new HotWordAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                String url = historyList.get(position).getUrl();
                Uri uri = Uri.parse(url);

                Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                intent.setData(uri);
                startActivity(intent);

                // Called after the WebViewActivity intent has been started.
                HotWordManager.getInstance(getApplicationContext()).clearHotWords();
            }
        });

        /**
         * "搜索"按钮的点击事件，跳转到搜索界面
         */
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });

        /**
         * 搜索框获取焦点时隐藏键盘并跳转到搜索界面
         */
        searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    // 隐藏键盘
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }

                    Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                    startActivity(intent);

                    // 清除焦点
                    searchBox.clearFocus();
                }
            }
        });

        /**
         * 开启子线程，预先请求热搜数据
         */
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Its return value is not used; the loading thread below does its own cache check.
                TrendsFetcher.fetch("http://www.google.com/trends/hottrends/hotItems", "ajax=1&pn=p1&htd=&htv=l");
            }
        }).start();

        if(!trendsLoaded) {

            // 开启子线程异步加载热词
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message message = new Message();
                    // 优先使用缓存结果，否则联网获取，解析得到所有热词，并通过Handler传递到UI线程
                    String result = TextUtils.isEmpty(TrendsFetcher.getCachedJson()) ? TrendsFetcher.fetch("http://www.google.com/trends/hottrends/hotItems", "ajax=1&pn=p1&htd=&htv=l") : TrendsFetcher.getCachedJson();
                    Bundle data = new Bundle();
                    // The same "trendsList" key is read back in handleMessage.
                    data.putParcelableArrayList("trendsList", TrendsParser.parse(result));
                    message.setData(data);
                    // Passes the parsed list to the UI thread, where the adapters can be changed.
                    uiHandler.sendMessage(message);
                }
            }).start();

        }
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so this is true only for a non-empty cached
     * string.
     */
    public static boolean hasCachedTrends() {
        return !TextUtils.isEmpty(TrendsFetcher.getCachedJson());
    }

    /**
     * Performs the fetch on the calling thread and returns true only for a non-null, non-empty
     * result.
     */
    public static boolean canFetchTrends() {
        String result = TrendsFetcher.fetch("http://www.google.com/trends/hottrends/hotItems", "ajax=1&pn=p1&htd=&htv=l");
        return result != null && !"".equals(result);
    }

    /**
     * 使用内存泄露比较小的静态句柄类
     */
    final static class TrendsHandler extends Handler {

        private final WeakReference<MainActivity> activityRef;

        public TrendsHandler(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The message is ignored once the activity is no longer reachable.
            MainActivity activity = activityRef.get();
            if(activity != null) {
                Bundle data = msg.getData();
                // 获取解析的热搜列表数据
                activity.trendsList = data.getParcelableArrayList("trendsList");
                // Appends the first 12 items to the grid and every item to the full list; 30 items
                // give 12 tiles and 30 rows.
                for(int index = 0; index < activity.trendsList.size(); ++index) {
                    if(index < 12) {
                        activity.visibleTrends.add(activity.trendsList.get(index));
                    }
                    activity.historyList.add(activity.trendsList.get(index));
                }

                // Points at the last tile just shown, where the first rotation starts.
                activity.trendOffset = 11;
                // 通知数据变化，刷新页面
                activity.trendsAdapter.notifyDataSetChanged();
                activity.historyAdapter.notifyDataSetChanged();

                // 设置已加载标志位
                activity.trendsLoaded = true;
                activity.tracker.stop();
            }
        }
    }
}
