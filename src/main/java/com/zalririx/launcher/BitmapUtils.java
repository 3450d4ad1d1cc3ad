/*
 * Draws icons into new ARGB bitmaps at a launcher icon size held in shared static fields.
 */
package com.zalririx.launcher;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public final class BitmapUtils {
    /** Launcher icon size in pixels, set from R.dimen.app_icon_size when the IconCache is built. */
    public static int iconWidth;
    public static int iconHeight;

    private BitmapUtils() {
    }

    /** The drawable drawn at the launcher icon size; null for a null drawable. */
    static Bitmap createIconBitmap(Drawable icon) {
        if (icon == null) {
            return null;
        }
        // Each side is at least 1 px because createBitmap rejects zero sizes, so before the size
        // is set an icon comes out 1 by 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(iconWidth, 1), Math.max(iconHeight, 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // These bounds stretch the drawable to fill the bitmap, whatever its own size.
        icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        icon.draw(canvas);
        return bitmap;
    }

    /** A transparent bitmap, each side at least one pixel. */
    static Bitmap createBlankIcon(Resources res, int width, int height) {
        return Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
    }
}
