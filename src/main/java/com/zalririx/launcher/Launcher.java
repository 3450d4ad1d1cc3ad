package com.zalririx.launcher;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.hotword.HotWordManager;
import com.zalririx.launcher.setting.data.LauncherSettings;

import java.util.ArrayList;
import java.util.Collections;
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
        android.content.IntentFilter packageAdded = new android.content.IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageAdded.addDataScheme("package");
        registerReceiver(packageAddedReceiver, packageAdded);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        workspace = null;
        HotWordManager.getInstance(this).setCallback(null);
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
        } else if (item.container == ItemInfo.CONTAINER_DESKTOP && item instanceof FolderInfo) {
            workspace.getPageForScreen(item.screenId).addView(createFolderIcon((FolderInfo) item));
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
        icon.bindFolder(info);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFolder((FolderIcon) v);
            }
        });
        return icon;
    }

    /** The view of a home-screen item; null if none shows it. */
    View findItemView(ItemInfo info) {
        for (int i = 0; i < workspace.getChildCount(); i++) {
            ViewGroup page = (ViewGroup) workspace.getChildAt(i);
            for (int j = 0; j < page.getChildCount(); j++) {
                if (page.getChildAt(j).getTag() == info) {
                    return page.getChildAt(j);
                }
            }
        }
        return null;
    }

    /** An icon dropped onto another home-screen icon: both go into a new folder at the target's cell. */
    FolderIcon createFolder(View target, ShortcutInfo dropped) {
        CellLayout page = (CellLayout) target.getParent();
        View droppedView = findItemView(dropped);
        if (droppedView != null) {
            ((ViewGroup) droppedView.getParent()).removeView(droppedView);
        }
        FolderInfo folder = model.createFolder((ShortcutInfo) target.getTag(), dropped, getString(R.string.folder_name));
        page.removeView(target);
        FolderIcon icon = createFolderIcon(folder);
        page.addView(icon);
        return icon;
    }

    /** Shows the folder's pages over the home screen; its icon gives way to an outline. */
    void openFolder(FolderIcon icon) {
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
        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFolder();
            }
        });
        openFolder = new Folder(this, info, icon);
        folderPages.clear();
        openFolder.rebuildPages();
        folderPager.setAdapter(openFolder.adapter);
        icon.setVisibility(View.INVISIBLE);
        ((CellLayout) icon.getParent()).setFolderLeaveBehind(info);
        folderAnimationView = panel;
        dragLayer.addView(panel);
        panel.setAlpha(0f);
        panel.animate().alpha(1f).setDuration(200);
    }

    /** Fades the open folder out; at the end its icon shows again. */
    void closeFolder() {
        if (openFolder == null) {
            return;
        }
        dismissFolderMenu();
        folderNameEdit.commit();
        FolderIcon icon = openFolder.icon;
        openFolder = null;
        folderAnimationView.animate().cancel();
        ObjectAnimator fade = ObjectAnimator.ofFloat(folderAnimationView, View.ALPHA, 0f).setDuration(200);
        fade.addListener(new FolderCloseAnimatorListener(this, (ViewGroup) icon.getParent(), icon));
        fade.start();
    }

    void showFolderMenu() {
        View menu = getLayoutInflater().inflate(R.layout.folder_menu, null);
        menu.findViewById(R.id.folder_menu_rename).setOnClickListener(new FolderRenameClickListener(this));
        menu.findViewById(R.id.folder_menu_arrange).setOnClickListener(new ItemHideClickListener(this));
        folderMenu = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        folderMenu.showAsDropDown(folderMenuButton);
    }

    void dismissFolderMenu() {
        if (folderMenu != null) {
            folderMenu.dismiss();
            folderMenu = null;
        }
    }

    @Override
    public void onBackPressed() {
        if (openFolder != null) {
            closeFolder();
        } else {
            super.onBackPressed();
        }
    }

    /** Fades the folder's icon out, then removes it and deletes the folder with its items. */
    void removeFolder(FolderInfo info) {
        if (openFolder != null && openFolder.info == info) {
            closeFolder();
        }
        View icon = findItemView(info);
        if (icon == null) {
            LauncherModel.deleteFolderFromDatabase(this, info);
            return;
        }
        ObjectAnimator fade = ObjectAnimator.ofFloat(icon, View.ALPHA, 0f).setDuration(200);
        fade.addListener(new FolderRemoveAnimatorListener(this, (FolderIcon) icon, info));
        fade.start();
    }

    /**
     * The folder now holds the given apps (ComponentNames): items already in it keep their cells,
     * new ones take the first free cells, and an arranged folder stays packed. The only caller
     * passes false, false: nothing is animated and nothing is written to the database.
     */
    void updateFolderContents(FolderInfo folder, List components, boolean animate, boolean save) {
        if (folder == null) {
            return;
        }
        ArrayList<ShortcutInfo> old = new ArrayList<ShortcutInfo>(folder.contents);
        ArrayList<ShortcutInfo> added = new ArrayList<ShortcutInfo>();
        folder.contents.clear();
        for (Object component : components) {
            ShortcutInfo item = null;
            for (ShortcutInfo kept : old) {
                if (component.equals(kept.intent.getComponent())) {
                    item = kept;
                }
            }
            for (AppEntry app : model.bgAllAppsList.data) {
                if (item == null && app.component.equals(component)) {
                    item = new ShortcutInfo(app);
                    item.container = folder.id;
                    added.add(item);
                }
            }
            if (item != null && !added.contains(item)) {
                folder.contents.add(item);
            }
        }
        int free = 0;
        for (ShortcutInfo item : added) {
            while (isFolderCellTaken(folder, free)) {
                free++;
            }
            FolderCellLayout.place(item, free);
            folder.contents.add(item);
        }
        Collections.sort(folder.contents, FolderCellLayout.POSITION_ORDER);
        if (LauncherSettings.getArrangedFolderIds(this).contains(String.valueOf(folder.id))) {
            for (int k = 0; k < folder.contents.size(); k++) {
                FolderCellLayout.place(folder.contents.get(k), k);
            }
        }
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
}
