/*
 * Draws one fixed bitmap at its own size and moves itself by translation so that the bitmap's
 * centre sits on a given DragLayer point.
 */
package com.zalririx.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/** The picture of a dragged view, kept under the finger inside the DragLayer. */
public class DragView extends View {
    private final Bitmap bitmap;

    public DragView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
    }

    /** Centres the view on (x, y) of the DragLayer. */
    void move(int x, int y) {
        // The halves use integer division, so a 101-pixel-wide bitmap moved to x 200 gets a
        // translation of 200 - 50 = 150.
        setTranslationX(x - bitmap.getWidth() / 2);
        setTranslationY(y - bitmap.getHeight() / 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, null);
    }
}
