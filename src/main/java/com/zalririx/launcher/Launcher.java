/*
 * Runs the home screen. onCreate loads the app list and the stored items from the shared model and
 * binds a view for each item. It then sets up dragging, search, receivers and the top bar extras.
 * The static workspace and instance let other classes reach the live activity, and onDestroy
 * clears them. New apps, shortcuts, widgets and folder changes are written to the model's database
 * before their views are bound. Weather, signal and ad updates come in from a timer, a phone
 * listener and broadcasts, and are shown through methods that post to the UI thread.
 */
package com.zalririx.launcher;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Pair;
import android.util.TypedValue;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.example.hotword.HotWordManager;
import com.zalririx.launcher.history.HistoryStore;
import com.zalririx.launcher.setting.data.LauncherSettings;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalririx.ad.tigermachine.TigerMachineController;
import com.zalririx.launcher.util.ScreenUtils;
import com.zalririx.widget.weather.WeatherInfo;
import com.zalririx.widget.weather.WeatherUpdater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

/** The home activity: the Workspace with an icon for each home-screen item. */
public class Launcher extends Activity implements View.OnClickListener, HotWordManager.Callback {
    /**
     * Static so that other classes can reach it. It is set in onCreate and set to null in
     * onDestroy.
     */
    public static Workspace workspace;

    DragLayer dragLayer;
    private LauncherModel model;
    /**
     * Becomes true only after every stored item has been bound in onCreate.
     */
    private boolean workspaceLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher);
        dragLayer = (DragLayer) findViewById(R.id.drag_layer);
        workspace = (Workspace) findViewById(R.id.workspace);
        // The model comes from the shared registry. The app list is loaded before the stored
        // items, which are requested with the current grid size from settings.
        model = ComponentRegistry.getInstance().getModel();
        model.loadAllApps();
        // Items are bound in the order the model returns them. An item that matches no branch of
        // bindItem gets no view.
        for (ItemInfo item : model.loadWorkspaceItems(LauncherSettings.getGridColumns(this), LauncherSettings.getGridRows(this))) {
            bindItem(item);
        }
        workspaceLoaded = true;
        HotWordManager.getInstance(this).setCallback(this);
        // Runs on a thread of its own, so onCreate does not wait for it.
        new Thread(new CanFetchTrendsRunnable(this)).start();
        instance = this;
        // A new model load makes the search list stale.
        AppsSearchView.appsDirty = true;
        // The workspace is the first drop target. The hide target is added later, once the search
        // bar is set up.
        dragController = new DragController(dragLayer);
        dragController.addDropTarget(workspace);
        dragController.addDragListener(new DragController.DragListener() {
            @Override
            public void onDragStart(DragSource source, Object info, int dragAction) {
            }

            @Override
            public void onDragEnd() {
                // Every drag end leaves drop mode. onSpringLoadedEnd covers a drag that ends
                // before the shrink animation does.
                exitSpringLoaded();
            }
        });
        searchBar = findViewById(R.id.search_bar);
        findViewById(R.id.search_bar_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearch();
            }
        });
        findViewById(R.id.search_bar_close).setOnLongClickListener(new SearchBarCloseLongClickListener(this));
        // The bar shows only if the search setting is also on; see setSearchVisible.
        setSearchVisible(true);
        HideDropTarget hideTarget = (HideDropTarget) findViewById(R.id.hide_target);
        hideTarget.setLauncher(this);
        dragController.addDropTarget(hideTarget);
        dragController.addDragListener(hideTarget);
        // This receiver and the package-added receiver are unregistered in onDestroy, so every
        // register here needs its pair there.
        registerReceiver(exitReceiver, new IntentFilter(ACTION_EXIT_LAUNCHER));
        IntentFilter packageAdded = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: URI, so without this scheme the filter would match
        // none of them.
        packageAdded.addDataScheme("package");
        registerReceiver(packageAddedReceiver, packageAdded);
        // Runs after the workspace exists, because it sets the top margin of the workspace's
        // parent to the height of the bar.
        setUpHomeExtras();
        // The starting intent can ask for the app list, just as a later intent can through
        // onNewIntent.
        openToolbarPage(getIntent());
        startSwitchedOnServices();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set to null so static users get null rather than the views of a destroyed activity.
        workspace = null;
        HotWordManager.getInstance(this).setCallback(null);
        // Cleared only while it still points to this activity, so a newer launcher created before
        // this one is destroyed keeps its reference.
        if (instance == this) {
            instance = null;
        }
        unregisterReceiver(exitReceiver);
        unregisterReceiver(packageAddedReceiver);
        // The timer and the launcher receiver come from setUpHomeExtras. Cancelling the timer ends
        // the weather refreshes and loads.
        weatherTimer.cancel();
        unregisterReceiver(launcherReceiver);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(signalListener, PhoneStateListener.LISTEN_NONE);
    }

    DragLayer getDragLayer() {
        return dragLayer;
    }

    boolean isWorkspaceLoaded() {
        return workspaceLoaded;
    }

    /** Adds the item's view to its page. */
    void bindItem(ItemInfo item) {
        // Shortcuts and folders go on a page only when their container is the desktop. A widget
        // goes on its page whatever its container. Items inside a folder match no branch and get
        // no view here.
        if (item.container == ItemInfo.CONTAINER_DESKTOP && item instanceof ShortcutInfo) {
            workspace.getPageForScreen(item.screenId).addView(createShortcut((ShortcutInfo) item));
        } else if (item.container == ItemInfo.CONTAINER_DESKTOP && item instanceof FolderInfo) {
            workspace.getPageForScreen(item.screenId).addView(createFolderIcon((FolderInfo) item));
        } else if (item instanceof LauncherAppWidgetInfo) {
            workspace.getPageForScreen(item.screenId).addView(createWidget((LauncherAppWidgetInfo) item));
        } else if (item.container == ItemInfo.CONTAINER_HOTSEAT) {
            // The dock: one row of its cells below the pages; its icons are not dragged.
            CellLayout dock = (CellLayout) findViewById(R.id.hotseat);
            // The dock's column count is read from settings again for every dock item, so a
            // changed setting takes effect the next time items are bound.
            dock.countX = LauncherSettings.getDockIconCount(this);
            dock.countY = 1;
            View view = createShortcut((ShortcutInfo) item);
            // createShortcut makes the workspace every icon's long-click listener. Clearing it
            // here is what stops dock icons from starting a drag.
            view.setOnLongClickListener(null);
            dock.addView(view);
        }
    }

    View createShortcut(ShortcutInfo info) {
        BubbleTextView view = (BubbleTextView) getLayoutInflater().inflate(R.layout.application, workspace, false);
        // Dock icons and desktop icons use separate scale settings. The label scale applies to
        // both and is multiplied onto the text size from the layout.
        view.iconScale = info.container == ItemInfo.CONTAINER_HOTSEAT ? LauncherSettings.getDockIconScale(this) : LauncherSettings.getIconSizeScale(this);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getTextSize() * LauncherSettings.getLabelSizeScale(this));
        view.bindShortcut(info);
        view.setOnClickListener(this);
        view.setOnLongClickListener(workspace);
        return view;
    }

    @Override
    public void onClick(View v) {
        // A click on any view tagged with a ShortcutInfo starts that item's intent. The launch
        // goes into history only after startActivity returns, and only for intents that name a
        // component.
        if (v.getTag() instanceof ShortcutInfo) {
            try {
                startActivity(((ShortcutInfo) v.getTag()).intent);
                if (((ShortcutInfo) v.getTag()).intent.getComponent() != null) {
                    HistoryStore.getInstance(this).record(((ShortcutInfo) v.getTag()).intent.getComponent());
                }
            } catch (ActivityNotFoundException e) {
                // A missing target offers the store page instead. A SecurityException is swallowed
                // and nothing is recorded.
                confirmStorePage((ShortcutInfo) v.getTag());
            } catch (SecurityException e) {
                // The app may not be started: nothing to open.
            }
        }
    }

    /**
     * Results of the last hot word search. onSearch replaces them, onClear empties them, and
     * onGetHotWords converts them.
     */
    private final ArrayList<AppEntry> hotWordResults = new ArrayList<AppEntry>();

    @Override
    public void onLoad(Context context) {
        // The search reads the live app list: nothing to prepare.
    }

    /** The results are the home screen's apps (hidden ones left out) whose title contains the name, in any case. */
    @Override
    public void onSearch(Context context, String name) {
        hotWordResults.clear();
        // The query is trimmed and lower-cased in the root locale, so matching does not depend on
        // the device language. An empty query leaves the results empty.
        String query = name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
        if (query.length() == 0) {
            return;
        }
        // A copy is made because prepareApps removes entries from the list it is given, and the
        // model's own list must stay whole.
        ArrayList<AppEntry> apps = new ArrayList<AppEntry>(model.bgAllAppsList.data);
        prepareApps(this, apps);
        for (AppEntry app : apps) {
            // Substring match in either case: "cam" finds both "Camera" and "Webcam".
            if (String.valueOf(app.title).toLowerCase(Locale.ROOT).contains(query)) {
                hotWordResults.add(app);
            }
        }
    }

    @Override
    public void onClear(Context context) {
        hotWordResults.clear();
    }

    @Override
    public ArrayList<com.example.hotword.model.AppEntry> onGetHotWords(Context context) {
        ArrayList<com.example.hotword.model.AppEntry> entries = new ArrayList<com.example.hotword.model.AppEntry>();
        for (AppEntry app : hotWordResults) {
            com.example.hotword.model.AppEntry entry = new com.example.hotword.model.AppEntry();
            // Each hot word entry gets the app's component, title and icon bitmap. The two
            // AppEntry classes are different types, so the full name is needed.
            entry.component = app.component;
            entry.label = app.title;
            entry.icon = app.iconBitmap;
            entries.add(entry);
        }
        return entries;
    }

    // App search
    static Launcher instance;
    /**
     * Static, so getDragController can serve callers that hold no launcher reference. It is set in
     * onCreate.
     */
    private static DragController dragController;
    /** The item the app menu acts on. */
    public Object pendingItem;
    AppsSearchView searchView;
    private View searchBar;
    private boolean springLoaded;

    static DragController getDragController() {
        return dragController;
    }

    /** Drops the hidden apps and sets the time of each app's last start from the launcher (0 if none). */
    static void prepareApps(Context context, ArrayList<AppEntry> apps) {
        HistoryStore history = HistoryStore.getInstance(context);
        // Both settings are lists split on semicolons. The hidden list holds flattened component
        // names and is matched per activity. The selected list holds package names, so one entry
        // there hides every activity of that package.
        List<String> hidden = Arrays.asList(LauncherSettings.getHiddenApps(context).split(";"));
        List<String> hiddenNames = Arrays.asList(LauncherSettings.getSelectedApps(context).split(";"));
        for (Iterator<AppEntry> i = apps.iterator(); i.hasNext();) {
            AppEntry app = i.next();
            if (hidden.contains(app.component.flattenToString()) || hiddenNames.contains(app.component.getPackageName())) {
                // Removing through the iterator keeps the loop valid while the list shrinks.
                i.remove();
            } else {
                app.launchTime = history.getLaunchTime(app.component);
            }
        }
    }

    /** Opens the search page over the home screen with the current app list. */
    void showSearch() {
        // The search view is inflated into the drag layer only once and then reused; later calls
        // just refresh its app list.
        if (searchView == null) {
            searchView = (AppsSearchView) getLayoutInflater().inflate(R.layout.apps_search_view, dragLayer, false);
            dragLayer.addView(searchView);
        }
        searchView.setApps(model.bgAllAppsList.data);
        searchView.setVisibility(View.VISIBLE);
        searchView.showKeyboard();
    }

    /** Leaves the search page for the home screen. */
    void clearSearchState() {
        // The keyboard is hidden only if the search was showing, but the search bar is asked back
        // in either case.
        if (searchView != null && searchView.getVisibility() == View.VISIBLE) {
            searchView.setVisibility(View.GONE);
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(dragLayer.getWindowToken(), 0);
        }
        setSearchVisible(true);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open folder, then the search, and only after that runs the default
        // action.
        if (openFolder != null) {
            closeFolder();
        } else if (searchView != null && searchView.getVisibility() == View.VISIBLE) {
            clearSearchState();
        } else {
            super.onBackPressed();
        }
    }

    /** Closes the search and shows the home page that holds an icon of the component. */
    void locateApp(ComponentName component) {
        clearSearchState();
        // Pages are scanned in order and the first icon of the component wins. If the component is
        // found on no page, the current page stays as it is.
        for (int page = 0; page < workspace.getChildCount(); page++) {
            ViewGroup cells = (ViewGroup) workspace.getChildAt(page);
            for (int i = 0; i < cells.getChildCount(); i++) {
                Object tag = cells.getChildAt(i).getTag();
                if (tag instanceof ShortcutInfo && component.equals(((ShortcutInfo) tag).intent.getComponent())) {
                    workspace.snapToPage(page);
                    return;
                }
            }
        }
    }

    boolean isSpringLoaded() {
        return springLoaded;
    }

    /** The workspace shrinks a little while it takes drops; null when it already has that look. */
    Animator getTransitionAnimator(Workspace.TransitionState state) {
        // Spring-loaded shrinks the workspace to 0.9; every other state returns it to 1.
        float scale = state == Workspace.TransitionState.SPRING_LOADED ? 0.9f : 1f;
        // Null lets callers such as exitSpringLoaded skip the animation when the workspace already
        // has the target scale.
        if (workspace.getScaleX() == scale) {
            return null;
        }
        return ObjectAnimator.ofPropertyValuesHolder(workspace, PropertyValuesHolder.ofFloat(View.SCALE_X, scale),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, scale)).setDuration(200);
    }

    void onSpringLoadedStart() {
        springLoaded = true;
    }

    /** End of the change into drop mode: back to normal if the drag is already over. */
    void onSpringLoadedEnd() {
        // If the drag ended while the workspace was shrinking, onDragEnd has already run, and
        // without this check the workspace would stay shrunk.
        if (!dragController.isDragging()) {
            exitSpringLoaded();
        }
    }

    private void exitSpringLoaded() {
        // The flag makes the restore run only once, although both onDragEnd and onSpringLoadedEnd
        // can call this.
        if (springLoaded) {
            springLoaded = false;
            Animator animator = getTransitionAnimator(Workspace.TransitionState.NORMAL);
            if (animator != null) {
                animator.start();
            }
        }
    }

    /** Shows or hides the home search bar; it stays hidden while the search bar is switched off. */
    void setSearchVisible(boolean visible) {
        // The caller must ask for the bar and the setting must allow it. clearSearchState always
        // asks for it, so there the setting decides.
        searchBar.setVisibility(visible && LauncherSettings.isSearchEnabled(this) ? View.VISIBLE : View.GONE);
    }

    /** Takes the search bar away now (the caller switched it off). */
    void removeSearchBar() {
        searchBar.setVisibility(View.GONE);
    }

    static final String ACTION_EXIT_LAUNCHER = "com.zalririx.launcher.broadcast.action_exit_launcher";

    /** The settings screen's "exit" closes the home screen. */
    private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishing leads to onDestroy, which unregisters this receiver.
            finish();
        }
    };

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key is handled on key up and consumed, so the default menu never opens.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            handleMenuButtonClick();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /** Reports an install that followed an ad click (App Picks) to the install stats. */
    private final BroadcastReceiver packageAddedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Updates of an app already installed carry EXTRA_REPLACING and are not reported. The
            // package name is taken from the package: URI of the broadcast.
            if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                com.zalririx.launcher.theme.store.apppick.InstallStatsStore.getInstance(getApplicationContext())
                        .reportInstalledAd(intent.getData().getSchemeSpecificPart());
            }
        }
    };

    /** Called after an app or market page was started from a launcher screen; nothing reads it. */
    public static void onAppLaunched(Context context) {
    }

    // ---- Home-screen extras: menu, widgets, weather, signal, ads ----

    static final int APPWIDGET_HOST_ID = 1024;
    /**
     * Request codes for the widget bind and configure screens. onActivityResult handles request 0
     * separately, as the widgets-and-shortcuts picker.
     */
    private static final int REQUEST_BIND_APPWIDGET = 1;
    private static final int REQUEST_CONFIGURE_APPWIDGET = 2;
    /**
     * Both values are in milliseconds: the first refresh comes 10 seconds after setup, and then
     * one every 30 minutes.
     */
    private static final long WEATHER_DELAY = 10 * 1000L;
    private static final long WEATHER_PERIOD = 30 * 60 * 1000L;

    /**
     * Static and created lazily by getAppWidgetHost, so all launcher instances share one host with
     * the same host id.
     */
    public static AppWidgetHost appWidgetHost;
    int signalIconRes;
    ImageView signalIconView;
    volatile WeatherInfo weatherInfo;
    WeatherUpdater weatherUpdater;
    ArrayList batMobiAds;
    int batMobiAdCount;
    String userAgent;
    /** Widgets placed by the gesture cover. */
    final ArrayList<Integer> gestureWidgetIds = new ArrayList<Integer>();
    TigerMachineController adController;
    private TextView weatherView;
    private Timer weatherTimer;
    private SignalStrengthListener signalListener;
    /**
     * The widget id waiting for the bind or configure screen to return. onActivityResult deletes
     * it when the result is not OK.
     */
    private int pendingWidgetId;
    private final LauncherReceiver launcherReceiver = new LauncherReceiver(this);
    /**
     * These actions are added to the launcher receiver's filter together with the hide-apps change
     * action.
     */
    private static final String[] RECEIVER_ACTIONS = {"com.zalririx.launcher.ACTION_TOUCHER_ADD_FAVORITE_APPS",
            "com.zalririx.launcher.ACTION_TOUCHER_CHANGE_BRIGHTNESS", "com.zalririx.launcher.ACTION_TOUCHER_BY_UPDATA_BRIGHTNESS",
            Intent.ACTION_WALLPAPER_CHANGED, "com.zalririx.launcher.ACTION_GESTURE_COVER_WIDGET_EVENT",
            "com.zalririx.launcher.ACTION_APPLY_THEME", "action_updata_batmobiad", "com.zalririx.launcher.CHECK_GAME_UPDATE_ACTION"};

    private void setUpHomeExtras() {
        View bar = getLayoutInflater().inflate(R.layout.home_bar, dragLayer, false);
        // After the bar is added, the workspace's parent is pushed down by the bar's layout
        // height, which is used as a pixel value.
        dragLayer.addView(bar);
        ((ViewGroup.MarginLayoutParams) ((View) workspace.getParent()).getLayoutParams()).topMargin = bar.getLayoutParams().height;
        findViewById(R.id.menu_button).setOnClickListener(new MenuButtonClickListener(this));
        findViewById(R.id.panel_button).setOnClickListener(new PanelButtonClickListener(this));
        workspace.setOnLongClickListener(new LauncherLongClickListener(this));
        signalIconView = (ImageView) findViewById(R.id.signal_icon);
        weatherView = (TextView) findViewById(R.id.weather);
        // The listener gets signal strength updates from here on; onDestroy stops them by
        // listening again with LISTEN_NONE.
        signalListener = new SignalStrengthListener(this);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        adController = new TigerMachineController(this, new AdCallbackStub(this));
        adController.setListener(new AdStateListener(this));
        findViewById(R.id.ad_button).setOnClickListener(new AdClickListener(this, adController));
        weatherUpdater = new WeatherUpdater(this);
        weatherTimer = new Timer(true);
        // A load right away shows the stored weather before the first refresh at WEATHER_DELAY.
        weatherTimer.schedule(new WeatherLoadTimerTask(this), 0);
        // One timer thread: each weather refresh is followed by a load of what it stored.
        weatherTimer.scheduleAtFixedRate(new WeatherTimerTask(this, weatherUpdater), WEATHER_DELAY, WEATHER_PERIOD);
        // With the 10-second delay, the first refresh runs at 10000 ms and its load at 10001 ms;
        // after that both repeat every 30 minutes.
        weatherTimer.scheduleAtFixedRate(new WeatherLoadTimerTask(this), WEATHER_DELAY + 1, WEATHER_PERIOD);
        // Posted, so it runs on the UI thread after onCreate returns.
        workspace.post(new AppUtilsCheckRunnable(this));
        IntentFilter filter = new IntentFilter("com.zalririx.launcher.ACTION_HIDE_APPS_CHANGE");
        for (String action : RECEIVER_ACTIONS) {
            filter.addAction(action);
        }
        // Registered with the combined filter; onDestroy unregisters it.
        registerReceiver(launcherReceiver, filter);
        // The ad list is refreshed once now; each refresh sets the alarm for the next.
        sendBroadcast(new Intent("action_updata_batmobiad").setPackage(getPackageName()));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Widget views get updates only between startListening and stopListening, that is, while
        // the launcher is visible.
        getAppWidgetHost().startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getAppWidgetHost().stopListening();
    }

    AppWidgetHost getAppWidgetHost() {
        // The first caller creates it with the application context, so it outlives any single
        // activity.
        if (appWidgetHost == null) {
            appWidgetHost = new AppWidgetHost(getApplicationContext(), APPWIDGET_HOST_ID);
        }
        return appWidgetHost;
    }

    /** The home menu: a two-page pager of entries with its page dots. */
    void handleMenuButtonClick() {
        // The dialog holds a pager with two pages. Every child of both pages gets the same
        // listener, which dismisses the dialog first and then acts on the child's id.
        View menu = getLayoutInflater().inflate(R.layout.home_menu, null);
        final Dialog dialog = new AlertDialog.Builder(this).setView(menu).show();
        final View.OnClickListener widgets = new OpenWidgetsClickListener(this);
        // Any id not listed here falls through to opening the settings activity.
        View.OnClickListener entries = v -> {
            dialog.dismiss();
            if (v.getId() == R.id.menu_add_app) {
                showAppChooser();
            } else if (v.getId() == R.id.menu_widgets) {
                widgets.onClick(v);
            } else if (v.getId() == R.id.menu_wallpaper) {
                ScreenUtils.handleLongPress(this);
            } else if (v.getId() == R.id.menu_hidden_apps) {
                openHiddenApps();
            } else {
                // The settings activity is named by class. Request code -1 asks for no result.
                IntentHelper.startActivityForResult(this, new Intent().setClassName(this, "com.zalririx.launcher.LauncherSetting"), -1);
            }
        };
        // Both pages are inflated up front and kept in this array, so the adapter hands back the
        // same views each time.
        final ViewGroup[] pages = {(ViewGroup) getLayoutInflater().inflate(R.layout.home_menu_add, null),
                (ViewGroup) getLayoutInflater().inflate(R.layout.home_menu_custom, null)};
        for (ViewGroup page : pages) {
            for (int i = 0; i < page.getChildCount(); i++) {
                page.getChildAt(i).setOnClickListener(entries);
            }
        }
        ViewPager pager = (ViewPager) menu.findViewById(R.id.menu_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page is its own key, as returned by instantiateItem.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // The listener gets both dot views so it can mark the current page.
        pager.addOnPageChangeListener(new PageIndicatorListener(this,
                (ImageView) menu.findViewById(R.id.menu_dot0), (ImageView) menu.findViewById(R.id.menu_dot1)));
    }

    /** The side panel (the sliding menu) is not hosted in the Launcher yet. */
    void handlePanelButtonClick() {
    }

    /** Lists the launchable apps by label; the one picked goes to the current screen. */
    void showAppChooser() {
        PackageManager pm = getPackageManager();
        // Only activities with a launcher entry are listed, sorted by display name. The labels
        // follow the same order, so the chosen index points back into apps.
        List<ResolveInfo> apps = pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));
        CharSequence[] labels = new CharSequence[apps.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = apps.get(i).loadLabel(pm);
        }
        new AlertDialog.Builder(this).setTitle(R.string.menu_add_app).setItems(labels, new AppChoiceClickListener(this, apps)).show();
    }

    void addAppToWorkspace(ComponentName component, long container, long screenId, int[] cell) {
        PackageManager pm = getPackageManager();
        // With the component set, the resolve returns null for a component that is gone or has no
        // launcher entry, and then nothing is added.
        ResolveInfo info = pm.resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(component), 0);
        if (info != null) {
            addItem(new ShortcutInfo(new AppEntry(pm, info, model.iconCache, null)), container, screenId, cell);
        }
    }

    /**
     * The item gets its container, screen and cell, is written to the database, and is then bound
     * on the UI thread. cell must hold at least the x and y values.
     */
    private void addItem(ItemInfo item, long container, long screenId, int[] cell) {
        item.container = container;
        item.screenId = screenId;
        item.cellX = cell[0];
        item.cellY = cell[1];
        model.addItemToDatabase(item);
        runOnUiThread(new ItemLoadRunnable(this, item));
    }

    /** Stores and shows the item at the first free cell of the current screen; false when it is full. */
    private boolean addToCurrentScreen(ItemInfo item) {
        // Only the current page is tried. findEmptyCell returns null when that page has no free
        // cell.
        long screenId = workspace.getScreenIdForPage(workspace.getCurrentPage());
        Pair<Long, int[]> cell = LauncherModel.findEmptyCell(this, screenId);
        if (cell == null) {
            return false;
        }
        addItem(item, ItemInfo.CONTAINER_DESKTOP, screenId, cell.second);
        return true;
    }

    View createWidget(LauncherAppWidgetInfo info) {
        AppWidgetProviderInfo provider = AppWidgetManager.getInstance(this).getAppWidgetInfo(info.appWidgetId);
        // The widget view is tagged with its info, so code that scans page children by tag finds
        // widgets as well.
        View view = getAppWidgetHost().createView(this, info.appWidgetId, provider);
        view.setTag(info);
        return view;
    }

    /** Results of the widgets-and-shortcuts picker (request 0) and of a widget's bind and configure screens. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 comes from the widgets-and-shortcuts picker. Its result is either a widget
        // provider component or a shortcut maker's intent.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            if (data.getBooleanExtra(WidgetsAndShortcutActivity.EXTRA_IS_WIDGET, false)) {
                bindWidget(data.getComponent());
            } else {
                addShortcut(data);
            }
        } else if (requestCode == REQUEST_BIND_APPWIDGET || requestCode == REQUEST_CONFIGURE_APPWIDGET) {
            // A cancelled bind or configure frees the allocated id so it is not left bound with no
            // view.
            if (resultCode != RESULT_OK) {
                getAppWidgetHost().deleteAppWidgetId(pendingWidgetId);
            } else if (requestCode == REQUEST_BIND_APPWIDGET) {
                // After a granted bind the widget goes to configuration, and configureWidget adds
                // it directly when there is nothing to configure.
                configureWidget(pendingWidgetId);
            } else {
                addWidget(pendingWidgetId);
            }
        }
    }

    private void bindWidget(ComponentName provider) {
        // A new id is allocated for each pick. If binding without asking is not allowed, the
        // system bind screen asks the user, and its answer comes back as REQUEST_BIND_APPWIDGET.
        pendingWidgetId = getAppWidgetHost().allocateAppWidgetId();
        if (AppWidgetManager.getInstance(this).bindAppWidgetIdIfAllowed(pendingWidgetId, provider)) {
            configureWidget(pendingWidgetId);
        } else {
            IntentHelper.startActivityForResult(this, new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, pendingWidgetId)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, provider), REQUEST_BIND_APPWIDGET);
        }
    }

    private void configureWidget(int appWidgetId) {
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(this).getAppWidgetInfo(appWidgetId);
        // A provider with a configure activity gets it first, and addWidget runs when its result
        // comes back.
        if (info != null && info.configure != null) {
            IntentHelper.startActivityForResult(this, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                    .setComponent(info.configure).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId),
                    REQUEST_CONFIGURE_APPWIDGET);
        } else {
            addWidget(appWidgetId);
        }
    }

    private void addWidget(int appWidgetId) {
        // When the current screen is full the widget is not added, and its id is deleted so the
        // host does not keep it.
        if (!addToCurrentScreen(new LauncherAppWidgetInfo(appWidgetId))) {
            getAppWidgetHost().deleteAppWidgetId(appWidgetId);
        }
    }

    /** A shortcut maker's result: its intent, name and icon (bitmap or resource; else the target's icon). */
    private void addShortcut(Intent data) {
        ShortcutInfo info = new ShortcutInfo();
        info.intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // Without a target intent there is nothing to start, so the result is dropped.
        if (info.intent == null) {
            return;
        }
        info.title = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        Bitmap bitmap = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        Parcelable resource = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        Drawable icon = bitmap == null ? null : new BitmapDrawable(getResources(), bitmap);
        // Icon sources in order: the bitmap extra, then the named resource in its package, then
        // the target activity's icon from the cache.
        if (icon == null && resource instanceof Intent.ShortcutIconResource) {
            try {
                Resources res = getPackageManager().getResourcesForApplication(((Intent.ShortcutIconResource) resource).packageName);
                // With a null type and package, getIdentifier needs a full name of the form
                // "package:type/name". An unknown name gives 0, and getDrawable then throws
                // NotFoundException, which is caught below.
                icon = res.getDrawable(res.getIdentifier(((Intent.ShortcutIconResource) resource).resourceName, null, null), null);
            } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
                icon = null;
            }
        }
        if (icon == null) {
            // getIcon returns null when the intent does not resolve.
            icon = model.iconCache.getIcon(getPackageManager().resolveActivity(info.intent, 0));
        }
        info.iconBitmap = BitmapUtils.createIconBitmap(icon);
        // On a full screen the shortcut is dropped; the boolean result is not used.
        addToCurrentScreen(info);
    }

    /** A home-screen app that is gone: offers its store page. */
    private void confirmStorePage(ShortcutInfo info) {
        ComponentName component = info.intent.getComponent();
        // Only an intent that names a component has a package to look up; for any other intent no
        // dialog is shown.
        if (component != null) {
            new AlertDialog.Builder(this).setMessage(getString(R.string.app_missing, info.title))
                    .setPositiveButton(android.R.string.ok, new ConfirmClickListener(this, 1, component.getPackageName()))
                    .setNegativeButton(android.R.string.cancel, null).show();
        }
    }

    /** Nothing beyond the stored flag needs a wallpaper change. */
    static void onWallpaperChanged() {
    }

    /** GETs the URL off the main thread and hands the body (null on failure) to the UI thread with the id. */
    static void requestUrl(final Launcher launcher, final int requestId, final String url) {
        // Each request gets a new thread. The id and the body are passed back through
        // runOnUiThread, so onUrlLoaded always runs on the UI thread.
        new Thread(() -> {
            final String body = WeatherUpdater.httpGet(url);
            launcher.runOnUiThread(() -> launcher.onUrlLoaded(requestId, body));
        }).start();
    }

    /** Request 103, the country lookup: its capital becomes the place of the weather. */
    void onUrlLoaded(int requestId, String body) {
        // Only request 103 is handled; other ids and failed fetches are ignored.
        if (requestId != 103 || body == null) {
            return;
        }
        try {
            // The body must be a JSON array whose first object has a "capital" string and a
            // "latlng" array, whose items 0 and 1 are passed in that order. So
            // [{"capital":"X","latlng":[10,20]}] passes X, 10 and 20. An empty array or a missing
            // key throws JSONException, and the place stays as it was.
            JSONObject country = new JSONArray(body).getJSONObject(0);
            JSONArray latlng = country.getJSONArray("latlng");
            WeatherUpdater.setFallbackLocation(this, country.getString("capital"), latlng.getDouble(0), latlng.getDouble(1));
        } catch (JSONException e) {
            // unknown country: no place
        }
    }

    /** May be called from any thread; null hides the weather. */
    void showWeatherInfo(final WeatherInfo info) {
        // Posted to the UI thread, so the timer thread can call it.
        runOnUiThread(() -> {
            weatherView.setVisibility(info == null ? View.GONE : View.VISIBLE);
            if (info != null) {
                // The parts are joined with spaces and then trimmed. City "", temperature "21" and
                // condition "Sunny" give "21 Sunny", with no leading space.
                weatherView.setText((info.city + " " + info.getTemperature() + " " + info.condition).trim());
            }
        });
    }

    // Hidden apps
    /** Hook for a launcher sub-screen that comes back; nothing to redo. */
    static void handleActivityRestart(Activity activity) {
    }

    /** The hidden-apps screen. */
    void openHiddenApps() {
        HideAppsShowActivity.start(this);
    }

    /** Removes the home icons of the newly hidden components and their rows; recovered apps come back in the app list. */
    void removeHiddenWorkspaceItems(ArrayList<ComponentName> remove, ArrayList<ComponentName> recover) {
        ArrayList<ComponentName> shown = new ArrayList<ComponentName>();
        for (int page = 0; page < workspace.getChildCount(); page++) {
            ViewGroup cells = (ViewGroup) workspace.getChildAt(page);
            // Children are visited from the end, so removing one does not shift those still to be
            // visited.
            for (int i = cells.getChildCount() - 1; i >= 0; i--) {
                Object tag = cells.getChildAt(i).getTag();
                if (tag instanceof ShortcutInfo && remove.contains(((ShortcutInfo) tag).intent.getComponent())) {
                    cells.removeViewAt(i);
                    // The view and its database row are removed together, so the icon does not
                    // come back on the next load.
                    LauncherModel.deleteItemFromDatabase(this, (ShortcutInfo) tag);
                } else if (tag instanceof ShortcutInfo) {
                    // Every shortcut that stays is noted, so a recovered app that is already on a
                    // page is not added a second time.
                    shown.add(((ShortcutInfo) tag).intent.getComponent());
                }
            }
        }
        // The apps no longer hidden come back at the first free cell of the home screen.
        if (recover != null) {
            for (ComponentName component : recover) {
                if (!shown.contains(component)) {
                    Pair<Long, int[]> cell = null;
                    // Pages are tried from the first, and the first page with a free cell takes
                    // the app.
                    for (int page = 0; cell == null; page++) {
                        cell = LauncherModel.findEmptyCell(this, workspace.getScreenIdForPage(page));
                    }
                    // cell.first is the screen id that findEmptyCell returned; it becomes the
                    // item's screen.
                    addAppToWorkspace(component, ItemInfo.CONTAINER_DESKTOP, cell.first, cell.second);
                }
            }
        }
    }

    /** The app list of the search is rebuilt without the hidden apps. */
    void onHideAppsChanged() {
        // Marked dirty so the search rebuilds its list, and an existing search view gets the
        // current list right away.
        AppsSearchView.appsDirty = true;
        if (searchView != null) {
            searchView.setApps(model.bgAllAppsList.data);
        }
    }

    // Folders
    View folderAnimationView;
    TextView folderTitleView;
    View folderMenuButton;
    View folderRenameView;
    FolderPager folderPager;
    final ArrayList<FolderCellLayout> folderPages = new ArrayList<FolderCellLayout>();
    FolderNameEdit folderNameEdit;
    /** The open folder; null when none is open. */
    Folder openFolder;
    PopupWindow folderMenu;

    FolderIcon createFolderIcon(FolderInfo info) {
        FolderIcon icon = (FolderIcon) getLayoutInflater().inflate(R.layout.folder_icon, workspace, false);
        // Folder icons have their own scale setting but use the same label scale as app icons.
        icon.iconScale = LauncherSettings.getFolderIconScale(this);
        icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, icon.getTextSize() * LauncherSettings.getLabelSizeScale(this));
        icon.bindFolder(info);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFolder((FolderIcon) v);
            }
        });
        // A long press drags the folder like any other workspace icon.
        icon.setOnLongClickListener(workspace);
        return icon;
    }

    /** The view of a home-screen item; null if none shows it. */
    View findItemView(ItemInfo info) {
        for (int i = 0; i < workspace.getChildCount(); i++) {
            ViewGroup page = (ViewGroup) workspace.getChildAt(i);
            for (int j = 0; j < page.getChildCount(); j++) {
                // The tag is compared by identity, so only the exact info object bound to a view
                // matches, never an equal copy.
                if (page.getChildAt(j).getTag() == info) {
                    return page.getChildAt(j);
                }
            }
        }
        return null;
    }

    /** An icon dropped onto another home-screen icon: both go into a new folder at the target's cell. */
    FolderIcon createFolder(View target, ShortcutInfo dropped) {
        // The target must sit directly in a CellLayout page; the folder icon replaces it there.
        CellLayout page = (CellLayout) target.getParent();
        View droppedView = findItemView(dropped);
        // The dropped icon may already be detached while it is dragged; then findItemView returns
        // null and nothing is removed.
        if (droppedView != null) {
            ((ViewGroup) droppedView.getParent()).removeView(droppedView);
        }
        // The model builds the folder from the target's item and the dropped item, named with the
        // default folder name.
        FolderInfo folder = model.createFolder((ShortcutInfo) target.getTag(), dropped, getString(R.string.folder_name));
        page.removeView(target);
        FolderIcon icon = createFolderIcon(folder);
        page.addView(icon);
        return icon;
    }

    /** Shows the folder's pages over the home screen; its icon gives way to an outline. */
    void openFolder(FolderIcon icon) {
        // Only one folder can be open at a time; further open requests are ignored until
        // closeFolder runs.
        if (openFolder != null) {
            return;
        }
        FolderInfo info = (FolderInfo) icon.getTag();
        View panel = getLayoutInflater().inflate(R.layout.folder, dragLayer, false);
        folderTitleView = (TextView) panel.findViewById(R.id.folder_title);
        folderMenuButton = panel.findViewById(R.id.folder_menu_button);
        folderRenameView = panel.findViewById(R.id.folder_rename);
        folderNameEdit = (FolderNameEdit) panel.findViewById(R.id.folder_name_edit);
        folderPager = (FolderPager) panel.findViewById(R.id.folder_pager);
        folderTitleView.setText(info.title);
        folderMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFolderMenu();
            }
        });
        // Taps that reach the panel itself close the folder.
        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFolder();
            }
        });
        openFolder = new Folder(this, info, icon);
        // folderPages is emptied before the new Folder rebuilds its pages, so pages of a folder
        // opened earlier are not kept.
        folderPages.clear();
        openFolder.rebuildPages();
        folderPager.setAdapter(openFolder.adapter);
        // INVISIBLE keeps the icon's cell taken while the panel is open.
        icon.setVisibility(View.INVISIBLE);
        ((CellLayout) icon.getParent()).setFolderLeaveBehind(info);
        folderAnimationView = panel;
        dragLayer.addView(panel);
        // The panel starts fully transparent and fades in over 200 ms.
        panel.setAlpha(0f);
        panel.animate().alpha(1f).setDuration(200);
    }

    /** Fades the open folder out; at the end its icon shows again. */
    void closeFolder() {
        if (openFolder == null) {
            return;
        }
        // The menu is closed and any name edit is committed while the folder is still set.
        dismissFolderMenu();
        folderNameEdit.commit();
        FolderIcon icon = openFolder.icon;
        // openFolder becomes null at once, so a back press or an open request during the fade
        // treats the folder as closed.
        openFolder = null;
        // Cancels a fade-in that is still running, so the two animations do not both set the
        // alpha.
        folderAnimationView.animate().cancel();
        ObjectAnimator fade = ObjectAnimator.ofFloat(folderAnimationView, View.ALPHA, 0f).setDuration(200);
        fade.addListener(new FolderCloseAnimatorListener(this, (ViewGroup) icon.getParent(), icon));
        fade.start();
    }

    void showFolderMenu() {
        View menu = getLayoutInflater().inflate(R.layout.folder_menu, null);
        menu.findViewById(R.id.folder_menu_rename).setOnClickListener(new FolderRenameClickListener(this));
        menu.findViewById(R.id.folder_menu_sort).setOnClickListener(new FolderSortClickListener(this));
        menu.findViewById(R.id.folder_menu_arrange).setOnClickListener(new FolderArrangeClickListener(this));
        // Kept in folderMenu so dismissFolderMenu can close it; each call creates a new popup.
        folderMenu = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        folderMenu.showAsDropDown(folderMenuButton);
    }

    void dismissFolderMenu() {
        if (folderMenu != null) {
            // Set to null after dismissing, so a second call does nothing.
            folderMenu.dismiss();
            folderMenu = null;
        }
    }

    /**
     * Fades the folder's icon out, then removes it and deletes the folder with its items; an icon
     * that is not shown (dragged away) goes at once.
     */
    void removeFolder(FolderInfo info) {
        // An open folder is closed first, so its panel does not keep showing items that are being
        // deleted.
        if (openFolder != null && openFolder.info == info) {
            closeFolder();
        }
        View icon = findItemView(info);
        // When no page shows the icon, only the database rows are deleted.
        if (icon == null) {
            LauncherModel.deleteFolderFromDatabase(this, info);
            return;
        }
        FolderRemoveAnimatorListener end = new FolderRemoveAnimatorListener(this, (FolderIcon) icon, info);
        if (!icon.isShown()) {
            // onAnimationEnd is called directly with null, so the listener must not rely on its
            // animator argument.
            end.onAnimationEnd(null);
            return;
        }
        ObjectAnimator fade = ObjectAnimator.ofFloat(icon, View.ALPHA, 0f).setDuration(200);
        fade.addListener(end);
        fade.start();
    }

    /**
     * The folder now holds the given apps (ComponentNames) and its shortcuts that start no app:
     * items already in it keep their cells, new ones take the first free cells, and an arranged
     * folder stays packed. The only caller passes false, false: nothing is animated and only the
     * rows of the items that left the folder are deleted.
     */
    void updateFolderContents(FolderInfo folder, List components, boolean animate, boolean save) {
        if (folder == null) {
            return;
        }
        // old keeps the previous contents. contents is rebuilt from the items whose intent has no
        // component, then the old items matched in the order of components, then new items at free
        // cells.
        ArrayList<ShortcutInfo> old = new ArrayList<ShortcutInfo>(folder.contents);
        ArrayList<ShortcutInfo> added = new ArrayList<ShortcutInfo>();
        folder.contents.clear();
        for (ShortcutInfo kept : old) {
            if (kept.intent.getComponent() == null) {
                folder.contents.add(kept);
            }
        }
        for (Object component : components) {
            ShortcutInfo item = null;
            for (ShortcutInfo kept : old) {
                // An old item matches by component; if several old items have the same component,
                // the last one wins.
                if (component != null && component.equals(kept.intent.getComponent())) {
                    item = kept;
                }
            }
            for (AppEntry app : model.bgAllAppsList.data) {
                // A new item is made only for a component still in the model's app list; a
                // component found in neither list is dropped.
                if (item == null && app.component.equals(component)) {
                    item = new ShortcutInfo(app);
                    item.container = folder.id;
                    added.add(item);
                }
            }
            // New items are held back here and placed after all kept items, so free cells are
            // counted around the kept ones.
            if (item != null && !added.contains(item)) {
                folder.contents.add(item);
            }
        }
        int free = 0;
        for (ShortcutInfo item : added) {
            // free only grows, so new items take rising cells. With cells 0 and 2 taken, two new
            // items get cells 1 and 3, because the first one placed then blocks 1.
            while (isFolderCellTaken(folder, free)) {
                free++;
            }
            FolderCellLayout.place(item, free);
            folder.contents.add(item);
        }
        for (ShortcutInfo item : old) {
            if (!folder.contents.contains(item)) {
                // Old items that were not taken back lose their database rows. The new items are
                // not written here.
                LauncherModel.deleteItemFromDatabase(this, item);
            }
        }
        // Sorted by cell position. An arranged folder is then renumbered 0, 1, 2 in that order, so
        // positions 1, 4 and 7 become 0, 1 and 2.
        Collections.sort(folder.contents, FolderCellLayout.POSITION_ORDER);
        if (LauncherSettings.getArrangedFolderIds(this).contains(String.valueOf(folder.id))) {
            for (int k = 0; k < folder.contents.size(); k++) {
                FolderCellLayout.place(folder.contents.get(k), k);
            }
        }
        // The folder's icon and, below, an open panel are refreshed from the new contents.
        View icon = findItemView(folder);
        if (icon instanceof FolderIcon) {
            ((FolderIcon) icon).bindFolder(folder);
        }
        if (openFolder != null && openFolder.info == folder) {
            openFolder.rebuildPages();
        }
    }

    private static boolean isFolderCellTaken(FolderInfo folder, int index) {
        for (ShortcutInfo item : folder.contents) {
            if (FolderCellLayout.position(item) == index) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openToolbarPage(intent);
    }

    /** Brings back the toolbar and the sidebar that are switched on, with the requests their switches send. */
    private void startSwitchedOnServices() {
        if (LauncherSettings.isNotificationEnabled(this)) {
            startService(new Intent(this, LauncherService.class).setAction("com.zalririx.launcher.LauncherService.ACTION_NOTIFICATION")
                    .putExtra("extra_tools_notify_operation", 100));
        }
        // Each setting starts only its own service request, independently of the other.
        if (LauncherSettings.isSidebarEnabled(this)) {
            startService(new Intent(this, LauncherService.class).setAction("com.zalririx.launcher.LauncherService.ACTION_SIDEBAR").setFlags(300));
        }
    }

    /** The notification toolbar's buttons: 0 opens the app list, 1 the same with the search field typing. */
    void openToolbarPage(Intent intent) {
        // A null intent or a missing extra gives -1, which opens nothing; only 0 and 1 act.
        int page = intent != null ? intent.getIntExtra("EXTRA_IS_START_ALL_APPS", -1) : -1;
        if (page == 0 || page == 1) {
            showSearch();
            // For 0, the keyboard that showSearch brought up is hidden again.
            if (page == 0) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(dragLayer.getWindowToken(), 0);
            }
        }
    }
}
