/*
 * Shows a caller-supplied image in the widget frame of this preference's row. The frame exists
 * only after onBindView, so setIconView either attaches the view at once or only stores it until a
 * frame is known. Each bind makes the frame visible, then calls the IconLoader if one is set, or
 * else attaches the stored view again.
 */
package com.zalririx.launcher.setting.sub;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalririx.launcher.R;

/** A preference showing an image, given by its IconLoader, in the widget area of its row. */
public class CustomPreference extends Preference {
    /**
     * Called on every bind. Its return value is ignored here.
     */
    public interface IconLoader {
        boolean loadIcon();
    }

    private IconLoader iconLoader;
    /**
     * Frame of the most recently bound row. It is null before the first bind and is replaced at
     * each bind.
     */
    private ViewGroup widgetFrame;
    private ImageView iconView;

    public CustomPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconLoader(IconLoader loader) {
        iconLoader = loader;
    }

    /** Makes the view the only child of the row's widget frame, now or at the next bind. */
    public void setIconView(ImageView view) {
        iconView = view;
        if (widgetFrame != null) {
            // A view still attached to an earlier frame must be detached first, because addView
            // throws for a child that already has a parent.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            widgetFrame.removeAllViews();
            // The icon is square, app_icon_size pixels on each side.
            int size = getContext().getResources().getDimensionPixelSize(R.dimen.app_icon_size);
            widgetFrame.addView(view, new ViewGroup.LayoutParams(size, size));
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        widgetFrame = (ViewGroup) view.findViewById(android.R.id.widget_frame);
        if (widgetFrame != null) {
            widgetFrame.setVisibility(View.VISIBLE);
        }
        // A loader takes precedence: when one is set, this method never attaches the stored icon
        // view itself.
        if (iconLoader != null) {
            iconLoader.loadIcon();
        } else if (iconView != null) {
            setIconView(iconView);
        }
    }
}
