package com.zalririx.launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/** The home activity: the Workspace with an icon for each home-screen item. */
public class Launcher extends Activity implements View.OnClickListener {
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
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        workspace = null;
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
}
