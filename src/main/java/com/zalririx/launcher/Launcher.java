package com.zalririx.launcher;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.example.hotword.HotWordManager;
import com.zalririx.launcher.history.HistoryStore;
import com.zalririx.launcher.setting.data.LauncherSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/** The home activity: the Workspace with an icon for each home-screen item. */
public class Launcher extends Activity implements View.OnClickListener, HotWordManager.Callback {
    public static Workspace workspace;

    DragLayer dragLayer;
    private LauncherModel model;
    private boolean workspaceLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher);
        dragLayer = (DragLayer) findViewById(R.id.drag_layer);
        workspace = (Workspace) findViewById(R.id.workspace);
        model = ComponentRegistry.getInstance().getModel();
        model.loadAllApps();
        for (ItemInfo item : model.loadWorkspaceItems(CellLayout.COUNT_X, CellLayout.COUNT_Y)) {
            bindItem(item);
        }
        workspaceLoaded = true;
        HotWordManager.getInstance(this).setCallback(this);
        new Thread(new CanFetchTrendsRunnable(this)).start();
        instance = this;
        // A new model load makes the search list stale.
        AppsSearchView.appsDirty = true;
        dragController = new DragController(dragLayer);
        dragController.addDropTarget(workspace);
        dragController.addDragListener(new DragController.DragListener() {
            @Override
            public void onDragStart(DropTarget source, Object info, int dragAction) {
            }

            @Override
            public void onDragEnd() {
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
        setSearchVisible(true);
        HideDropTarget hideTarget = (HideDropTarget) findViewById(R.id.hide_target);
        hideTarget.setLauncher(this);
        dragController.addDropTarget(hideTarget);
        dragController.addDragListener(hideTarget);
        android.content.IntentFilter packageAdded = new android.content.IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageAdded.addDataScheme("package");
        registerReceiver(packageAddedReceiver, packageAdded);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        workspace = null;
        HotWordManager.getInstance(this).setCallback(null);
        if (instance == this) {
            instance = null;
        }
        unregisterReceiver(packageAddedReceiver);
    }

    DragLayer getDragLayer() {
        return dragLayer;
    }

    boolean isWorkspaceLoaded() {
        return workspaceLoaded;
    }

    /** Adds the item's view to its page. */
    void bindItem(ItemInfo item) {
        if (item.container == ItemInfo.CONTAINER_DESKTOP && item instanceof ShortcutInfo) {
            workspace.getPageForScreen(item.screenId).addView(createShortcut((ShortcutInfo) item));
        }
    }

    View createShortcut(ShortcutInfo info) {
        BubbleTextView view = (BubbleTextView) getLayoutInflater().inflate(R.layout.application, workspace, false);
        view.bindShortcut(info);
        view.setOnClickListener(this);
        view.setOnLongClickListener(workspace);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof ShortcutInfo) {
            try {
                startActivity(((ShortcutInfo) v.getTag()).intent);
                HistoryStore.getInstance(this).record(((ShortcutInfo) v.getTag()).intent.getComponent());
            } catch (ActivityNotFoundException | SecurityException e) {
                // The app was removed or may not be started: nothing to open.
            }
        }
    }

    private final ArrayList<AppEntry> hotWordResults = new ArrayList<AppEntry>();

    @Override
    public void onLoad(Context context) {
        // The search reads the live app list: nothing to prepare.
    }

    /** The results are the home screen's apps whose title contains the name, in any case. */
    @Override
    public void onSearch(Context context, String name) {
        hotWordResults.clear();
        String query = name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
        if (query.length() == 0) {
            return;
        }
        for (AppEntry app : model.bgAllAppsList.data) {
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
            entry.component = app.component;
            entry.label = app.title;
            entry.icon = app.iconBitmap;
            entries.add(entry);
        }
        return entries;
    }

    // App search (part 03)
    static Launcher instance;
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
        List<String> hidden = Arrays.asList(LauncherSettings.getHiddenApps(context).split(";"));
        List<String> hiddenNames = Arrays.asList(LauncherSettings.getSelectedApps(context).split(";"));
        for (Iterator<AppEntry> i = apps.iterator(); i.hasNext();) {
            AppEntry app = i.next();
            if (hidden.contains(app.component.flattenToString()) || hiddenNames.contains(app.component.getPackageName())) {
                i.remove();
            } else {
                app.launchTime = history.getLaunchTime(app.component);
            }
        }
    }

    /** Opens the search page over the home screen with the current app list. */
    void showSearch() {
        if (searchView == null) {
            searchView = (AppsSearchView) getLayoutInflater().inflate(R.layout.apps_search_view, dragLayer, false);
            dragLayer.addView(searchView);
        }
        searchView.setApps2(model.bgAllAppsList.data);
        searchView.setVisibility(View.VISIBLE);
        searchView.showKeyboard();
    }

    /** Leaves the search page for the home screen. */
    void clearSearchState() {
        if (searchView != null && searchView.getVisibility() == View.VISIBLE) {
            searchView.setVisibility(View.GONE);
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(dragLayer.getWindowToken(), 0);
        }
        setSearchVisible(true);
    }

    @Override
    public void onBackPressed() {
        if (searchView != null && searchView.getVisibility() == View.VISIBLE) {
            clearSearchState();
        } else {
            super.onBackPressed();
        }
    }

    /** Closes the search and shows the home page that holds an icon of the component. */
    void locateApp(ComponentName component) {
        clearSearchState();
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
        float scale = state == Workspace.TransitionState.SPRING_LOADED ? 0.9f : 1f;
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
        if (!dragController.isDragging()) {
            exitSpringLoaded();
        }
    }

    private void exitSpringLoaded() {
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
        searchBar.setVisibility(visible && LauncherSettings.isSearchEnabled(this) ? View.VISIBLE : View.GONE);
    }

    /** Takes the search bar away now (the caller switched it off). */
    void removeSearchBar() {
        searchBar.setVisibility(View.GONE);
    }

    /** Reports an install that followed an ad click (App Picks) to the install stats. */
    private final android.content.BroadcastReceiver packageAddedReceiver = new android.content.BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                com.zalririx.launcher.theme.store.apppick.InstallStatsStore.getInstance(getApplicationContext())
                        .reportInstalledAd(intent.getData().getSchemeSpecificPart());
            }
        }
    };

    /** Called after an app or market page was started from a launcher screen; nothing reads it. */
    public static void onAppLaunched(Context context) {
    }

    // Hidden apps (part 04)
    /** Hook for a launcher sub-screen that comes back; nothing to redo. */
    static void handleActivityRestart(Activity activity) {
    }

    /** The hidden-apps screen. */
    void openHiddenApps() {
        HideAppsShowActivity.start(this);
    }

    /** Removes the home icons of the newly hidden components and their rows; recovered apps come back in the app list. */
    void removeHiddenWorkspaceItems(ArrayList<ComponentName> remove, ArrayList<ComponentName> recover) {
        for (int page = 0; page < workspace.getChildCount(); page++) {
            ViewGroup cells = (ViewGroup) workspace.getChildAt(page);
            for (int i = cells.getChildCount() - 1; i >= 0; i--) {
                Object tag = cells.getChildAt(i).getTag();
                if (tag instanceof ShortcutInfo && remove.contains(((ShortcutInfo) tag).intent.getComponent())) {
                    cells.removeViewAt(i);
                    LauncherModel.deleteItemFromDatabase(this, (ShortcutInfo) tag);
                }
            }
        }
    }

    /** The app list of the search is rebuilt without the hidden apps. */
    void onHideAppsChanged() {
        AppsSearchView.appsDirty = true;
        if (searchView != null) {
            searchView.setApps2(model.bgAllAppsList.data);
        }
    }

    /** Removes the folder's icon from its page. */
    void removeFolder(FolderInfo folder) {
        for (int page = 0; page < workspace.getChildCount(); page++) {
            ViewGroup cells = (ViewGroup) workspace.getChildAt(page);
            for (int i = cells.getChildCount() - 1; i >= 0; i--) {
                if (cells.getChildAt(i).getTag() == folder) {
                    cells.removeViewAt(i);
                }
            }
        }
    }
}
