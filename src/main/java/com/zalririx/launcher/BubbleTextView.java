package com.zalririx.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/** An app icon with its label below. */
public class BubbleTextView extends TextView {
    public BubbleTextView(Context context) {
        super(context);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the icon above the label; no icon for a null bitmap. */
    void bindIcon(Bitmap icon) {
        setCompoundDrawablesWithIntrinsicBounds(null,
                icon == null ? null : new BitmapDrawable(getResources(), icon), null, null);
    }

    void bindShortcut(ShortcutInfo info) {
        setTag(info);
        setText(info.title == null ? "" : info.title);
        bindIcon(info.iconBitmap);
    }

    /** Shows the app (title and icon) and tags the view with it. */
    void bindApp(AppEntry app) {
        setTag(app);
        setText(app.title == null ? "" : app.title);
        bindIcon(app.iconBitmap);
    }
}
