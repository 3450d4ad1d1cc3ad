/*
 * Shows a grid of apps built from either package names or activity components. Each setter fills
 * appItems with labels and icons looked up in the package manager, but neither touches child
 * views, so refreshLayout must be called afterwards to turn the items into TextViews. onMeasure
 * gives every cell a quarter of the width and computes one shared row height, which onLayout reads
 * back to place children row by row.
 */
package com.zalririx.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The hidden apps as a grid of icons with labels, four to a row. */
public class SimpleHideAppsView extends ViewGroup {
    /**
     * Column count used by both measure and layout; changing it reflows the whole grid.
     */
    private static final int COLUMNS = 4;

    /** One shown app. */
    static final class Item {
        final CharSequence label;
        final Drawable icon;

        Item(CharSequence label, Drawable icon) {
            this.label = label;
            this.icon = icon;
        }
    }

    /**
     * Filled by the setters and read by refreshLayout; each setter clears it first, so items never
     * pile up across calls.
     */
    public List<Item> appItems = new ArrayList<Item>();
    /**
     * Tallest child height from the last onMeasure; onLayout uses it as the pitch of every row, so
     * layout depends on a measure pass having run.
     */
    private int rowHeight;

    public SimpleHideAppsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** One item per package name; a name that is not installed shows as itself. */
    public void setHiddenAppNames(ArrayList<String> names) {
        PackageManager pm = getContext().getPackageManager();
        appItems.clear();
        for (String name : names) {
            try {
                ApplicationInfo info = pm.getApplicationInfo(name, 0);
                appItems.add(new Item(info.loadLabel(pm), info.loadIcon(pm)));
            } catch (PackageManager.NameNotFoundException e) {
                // A package that is missing still gets a cell, labelled with the raw name and
                // without an icon.
                appItems.add(new Item(name, null));
            }
        }
    }

    /** One item per activity; one that is not installed shows its package name. */
    public void setHiddenComponents(ArrayList<ComponentName> components) {
        PackageManager pm = getContext().getPackageManager();
        appItems.clear();
        for (ComponentName component : components) {
            try {
                ActivityInfo info = pm.getActivityInfo(component, 0);
                appItems.add(new Item(info.loadLabel(pm), info.loadIcon(pm)));
            } catch (PackageManager.NameNotFoundException e) {
                appItems.add(new Item(component.getPackageName(), null));
            }
        }
    }

    /** Rebuilds the item views from appItems. */
    public void refreshLayout() {
        removeAllViews();
        // Every icon is set to the same square size so cells line up.
        int iconSize = getResources().getDimensionPixelSize(R.dimen.app_icon_size);
        for (Item item : appItems) {
            TextView view = new TextView(getContext());
            view.setGravity(Gravity.CENTER_HORIZONTAL);
            view.setTextColor(Color.WHITE);
            view.setMaxLines(2);
            view.setText(item.label);
            if (item.icon != null) {
                // setCompoundDrawables draws using the drawable's bounds, so the bounds must be
                // set first or the icon would not show at this size.
                item.icon.setBounds(0, 0, iconSize, iconSize);
                view.setCompoundDrawables(null, item.icon, null, null);
            }
            addView(view);
        }
        // The children were replaced, so a new measure and layout pass is requested.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: a width of 1080 gives every child an exact 270-pixel width, while its height
        // stays unconstrained so two-line labels can grow.
        int cell = MeasureSpec.makeMeasureSpec(width / COLUMNS, MeasureSpec.EXACTLY);
        rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cell, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            rowHeight = Math.max(rowHeight, getChildAt(i).getMeasuredHeight());
        }
        // Ceiling division: 5 items need 2 rows, and 0 items give 0 rows and a zero height.
        int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
        setMeasuredDimension(width, resolveSize(rows * rowHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellWidth = (r - l) / COLUMNS;
        for (int i = 0; i < getChildCount(); i++) {
            // Index 5 lands in column 1 of row 1, so left is one cell width and top is one row
            // height.
            int left = i % COLUMNS * cellWidth;
            int top = i / COLUMNS * rowHeight;
            getChildAt(i).layout(left, top, left + cellWidth, top + getChildAt(i).getMeasuredHeight());
        }
    }
}
