/*
 * A TextView that shows an app or shortcut as its title with an icon drawable above it, and keeps
 * the bound item as its tag. Both bind methods set the tag, text and icon. bindApp first reads the
 * drawer icon scale from the settings, while bindShortcut uses whatever scale was set before.
 */
package com.zalririx.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalririx.launcher.setting.data.LauncherSettings;

/** An app icon with its label below. */
public class BubbleTextView extends TextView {
    public BubbleTextView(Context context) {
        super(context);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Scale of the icon image; the view's owner sets it from the settings before binding. */
    float iconScale = 1f;

    /** Shows the icon above the label at iconScale; no icon for a null bitmap. */
    void bindIcon(Bitmap icon) {
        BitmapDrawable drawable = icon == null ? null : new BitmapDrawable(getResources(), icon);
        if (drawable != null) {
            // The bounds scale the intrinsic size: a 96 px icon at scale 0.75 is drawn 72 px
            // square.
            drawable.setBounds(0, 0, Math.round(drawable.getIntrinsicWidth() * iconScale), Math.round(drawable.getIntrinsicHeight() * iconScale));
        }
        // Only the top slot is filled, and any left, right or bottom drawable is cleared.
        setCompoundDrawables(null, drawable, null, null);
    }

    void bindShortcut(ShortcutInfo info) {
        setTag(info);
        // A null title shows as empty text.
        setText(info.title == null ? "" : info.title);
        bindIcon(info.iconBitmap);
    }

    /** Shows the app (title and icon, at the app drawer's icon size) and tags the view with it. */
    void bindApp(AppEntry app) {
        iconScale = LauncherSettings.getDrawerIconScale(getContext());
        setTag(app);
        setText(app.title == null ? "" : app.title);
        bindIcon(app.iconBitmap);
    }
}
