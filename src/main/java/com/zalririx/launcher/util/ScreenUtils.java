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
            context.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
                    context.getString(R.string.choose_wallpaper)));
        } catch (ActivityNotFoundException e) {
            // no wallpaper picker
        }
    }
}
