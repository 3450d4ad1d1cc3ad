/*
 * Draws a folder's home-screen icon as a square bitmap as wide as the launcher's icons. The square
 * holds folder_custom.png from the app's files folder when the folder style setting is "5", and a
 * translucent rounded square otherwise. Up to four item icons are drawn on top in a 2 by 2 grid.
 * bindFolder sets the tag and title and rebuilds this preview each time it is called.
 */
package com.zalririx.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.zalririx.launcher.setting.data.LauncherSettings;

import java.io.File;

/** A folder on the home screen: a preview of its first icons above its title. */
public class FolderIcon extends BubbleTextView {
    public FolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void bindFolder(FolderInfo info) {
        setTag(info);
        setText(info.title == null ? "" : info.title);
        bindIcon(preview(info));
    }

    /** The first four icons, two by two, on a light rounded square or on the custom style's image. */
    private Bitmap preview(FolderInfo info) {
        // The size is at least 2 pixels, so the bitmap can be created and each quarter cell is at
        // least 1 pixel.
        int size = Math.max(BitmapUtils.iconWidth, 2);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xAAE0E0E0);
        Bitmap custom = "5".equals(LauncherSettings.getFolderStyle(getContext()))
                ? BitmapFactory.decodeFile(new File(getContext().getFilesDir(), "folder_custom.png").getPath()) : null;
        if (custom != null) {
            canvas.drawBitmap(custom, null, new Rect(0, 0, size, size), null);
        } else {
            canvas.drawRoundRect(new RectF(0, 0, size, size), size / 5f, size / 5f, paint);
        }
        int cell = size / 2;
        int pad = size / 12;
        for (int i = 0; i < Math.min(4, info.contents.size()); i++) {
            Bitmap icon = info.contents.get(i).iconBitmap;
            // An item without a bitmap leaves its quarter empty.
            if (icon != null) {
                // With size 96, cell is 48 and pad is 8, so icon 3 goes to left 48, top 48 and
                // spans 56 to 88 in each direction.
                int left = i % 2 * cell;
                int top = i / 2 * cell;
                canvas.drawBitmap(icon, null, new Rect(left + pad, top + pad, left + cell - pad, top + cell - pad), null);
            }
        }
        return bitmap;
    }
}
