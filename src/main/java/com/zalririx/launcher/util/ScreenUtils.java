/*
 * Helpers for the home screen: a long press opens a chooser over the apps that handle the
 * set-wallpaper action, and the status bar height is read from the platform dimen resource by
 * name.
 */
package com.zalririx.launcher.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.zalririx.launcher.R;

public final class ScreenUtils {
    private ScreenUtils() {
    }

    /** A long press on the home screen opens the system's wallpaper chooser. */
    public static void handleLongPress(Context context) {
        try {
            // ActivityNotFoundException is dropped, so with no handler the long press does
            // nothing.
            context.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
                    context.getString(R.string.choose_wallpaper)));
        } catch (ActivityNotFoundException e) {
            // no wallpaper picker
        }
    }

    /** The top limit for the sidebar handle in px: the status bar height, 0 if unknown. */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the platform lacks the resource, hence the id > 0 test.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
