package com.zalririx.launcher;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.content.BroadcastReceiver;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.example.hotword.HotWordManager;

import java.util.ArrayList;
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
        registerReceiver(exitReceiver, new IntentFilter(ACTION_EXIT_LAUNCHER));
        android.content.IntentFilter packageAdded = new android.content.IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageAdded.addDataScheme("package");
        registerReceiver(packageAddedReceiver, packageAdded);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        workspace = null;
        HotWordManager.getInstance(this).setCallback(null);
        unregisterReceiver(exitReceiver);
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
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof ShortcutInfo) {
            try {
                startActivity(((ShortcutInfo) v.getTag()).intent);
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

    static final String ACTION_EXIT_LAUNCHER = "com.zalririx.launcher.broadcast.action_exit_launcher";
    static final int APPWIDGET_HOST_ID = 1024;
    static AppWidgetHost appWidgetHost;

    /** The settings screen's "exit" closes the home screen. */
    private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /** The home menu: opens the settings screen. */
    void handleMenuButtonClick() {
        startActivity(new Intent(this, LauncherSetting.class));
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            handleMenuButtonClick();
            return true;
        }
        return super.onKeyUp(keyCode, event);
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
}
