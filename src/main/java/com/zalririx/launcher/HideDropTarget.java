/*
 * Drop target that hides apps. Dropping an app entry, shortcut or component item appends its
 * flattened component name plus ";" to the hidden-apps setting, marks the app search list dirty
 * and deletes the dropped item from the launcher database. Dropping a folder does this for each
 * hideable item inside it, then removes the folder and deletes it from the database. Hover
 * feedback uses a cross-fading TransitionDrawable, which onDragEnter starts and which onDragStart
 * and an incomplete onDragExit reset.
 */
package com.zalririx.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zalririx.launcher.setting.data.LauncherSettings;

public class HideDropTarget extends ButtonDropTarget {

    /**
     * Icon drawn left of the text; its transition runs forward while a drag hovers over the
     * target.
     */
    private TransitionDrawable hoverDrawable;
    /**
     * Text colors captured after inflation, so they can be restored after hover.
     */
    private ColorStateList textColors;

    public HideDropTarget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HideDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Get the hover color
        textColors = getTextColors();
        Resources r = getResources();
        hoverColor = r.getColor(R.color.hide_target_hover_tint);
        hoverDrawable = (TransitionDrawable) r.getDrawable(
                R.drawable.hide_target_selector);
        hoverDrawable.setCrossFadeEnabled(true);
        setCompoundDrawablesWithIntrinsicBounds(hoverDrawable, null, null, null);
        // On landscape screens that are not large, the text is cleared and only the icon shows.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!ComponentRegistry.getInstance().isLargeScreen()) {
                setText("");
            }
        }
    }

    @Override
    public final void onDragStart(DragSource source, Object info, int x) {
        super.onDragStart(source, info, x);

        if ((info instanceof ItemInfo) && (((ItemInfo) info).container == -100L
                || ((ItemInfo) info).container == -101L
                || (!isHideable(info)))) {
            if (info instanceof AppEntry) {
                ComponentName component = ((AppEntry) info).component;
            } else if (info instanceof ShortcutInfo) {
                ((ShortcutInfo) info).intent
                        .getComponent();
            } else if (info instanceof ComponentItemInfo) {
                ComponentName component = ((ComponentItemInfo) info).componentName;
            }
        }

        // Every drag starts inactive, with the hover transition reset, the original text colors
        // restored and the parent bar shown.
        active = false;
        if (hoverDrawable != null) {
            hoverDrawable.resetTransition();
        }
        setTextColor(textColors);
        if (getParent() != null) {
            ((ViewGroup) getParent()).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onDragEnter(DragTarget.DragObject dragObject) {
        super.onDragEnter(dragObject);
        if (hoverDrawable != null) {
            hoverDrawable.startTransition(transitionDuration);
        }
    }

    @Override
    public final void onDragExit(DragTarget.DragObject d) {
        super.onDragExit(d);
        // A completed drop keeps the hover look; only an abandoned hover is reset.
        if (!d.dragComplete) {
            if (hoverDrawable != null) {
                hoverDrawable.resetTransition();
            }
            setTextColor(textColors);
        }
    }
    
    @Override
    public final void onDragEnd() {
        super.onDragEnd();
        active = false;
    }

    @Override
    public final boolean acceptDrop(DragTarget.DragObject dragObject) {
        ComponentName component = null;
        if (dragObject.dragInfo instanceof AppEntry) {
            component = ((AppEntry) dragObject.dragInfo).component;
        } else if (dragObject.dragInfo instanceof ShortcutInfo) {
            component = ((ShortcutInfo) dragObject.dragInfo).intent
                    .getComponent();
        } else if (dragObject.dragInfo instanceof ComponentItemInfo) {
            component = ((ComponentItemInfo) dragObject.dragInfo).componentName;
        }

        if (dragObject.dragInfo instanceof FolderInfo) {
            int size = ((FolderInfo) dragObject.dragInfo).contents.size();
            for (int i = 0; i < size; ++i) {
                ItemInfo e = ((FolderInfo) dragObject.dragInfo).contents.get(i);
                // Only items that pass isHideable are added to the hidden list and deleted. The
                // folder itself is removed and deleted below regardless.
                if (isHideable(((FolderInfo) dragObject.dragInfo).contents.get(i))) {
                    ComponentName cmp = e.getIntent().getComponent();
                    if (cmp != null && cmp.getPackageName() != null) {
                        // Re-reads the setting on each item so the appends accumulate. For
                        // example, "a/.A;" plus b/.B becomes "a/.A;b/.B;".
                        String hiddenList = LauncherSettings
                                .getHiddenApps(getContext()).concat(cmp.flattenToString())
                                .concat(";");
                        LauncherSettings.setHiddenApps(getContext(), hiddenList);
                        AppsSearchView.appsDirty = true;
                        if (e != null) {
                            LauncherModel.deleteItemFromDatabase(launcher, e);
                        }
                    }
                }
            }
            FolderInfo f = (FolderInfo) dragObject.dragInfo;
            launcher.removeFolder(f);
            LauncherModel.deleteFolderFromDatabase(launcher, f);
        } else if (component != null) {
            // This single-item branch does not consult isHideable, so any item with a non-null
            // component is hidden.
            ItemInfo e = ((ItemInfo) dragObject.dragInfo);
            if (component.getPackageName() != null) {
                String hiddenList = LauncherSettings.getHiddenApps(getContext()).concat(
                        component.flattenToString()).concat(";");
                LauncherSettings.setHiddenApps(getContext(), hiddenList);
                AppsSearchView.appsDirty = true;
                if (e != null) {
                    LauncherModel.deleteItemFromDatabase(launcher, e);
                }
            }
        }
        dragObject.deferDragViewCleanup = false;
        return true;
    }

    /**
     * A shortcut is hideable when its status is not -1 and its intent names a component. App
     * entries are always hideable, and every other type is not.
     */
    private static boolean isHideable(Object info) {
        if (info instanceof ShortcutInfo) {
            if (((ShortcutInfo) info).status == -1) {
                return false;
            }
            ComponentName cn = ((ShortcutInfo) info).intent.getComponent();
            return cn != null;
        } else if (info instanceof AppEntry) {
            return true;
        }

        return false;
    }
}
