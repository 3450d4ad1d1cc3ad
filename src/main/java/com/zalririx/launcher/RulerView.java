/*
 * Custom view that draws a fixed column of 27 labels, '#' and then A to Z, in cells of equal
 * height. A touch maps its y position to a cell and reports that cell's letter to a listener once
 * each time it enters a new cell. Lifting or cancelling the touch resets the state, so the same
 * letter can fire again. showRange stores two indices, and onDraw lights every label between them
 * inclusively, in either order.
 */
package com.zalririx.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A vertical strip of "#" and A-Z: touching a letter reports it; a range of letters is highlighted. */
public class RulerView extends View {
    public interface OnLetterSelectedListener {
        void onLetterSelected(String letter);
    }

    static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLetterSelectedListener listener;
    /**
     * -1 means no touch is in progress, so the first touch always reports a letter.
     */
    private int touchedIndex = -1;
    /**
     * Both range fields start at -1, so min and max are -1 and no index from 0 up is lit until
     * showRange is called.
     */
    int rangeStart = -1;
    int rangeEnd = -1;

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnLetterSelectedListener(OnLetterSelectedListener listener) {
        this.listener = listener;
    }

    /** Highlights the letters from the first character of start to that of end. */
    public void showRange(String start, String end) {
        rangeStart = indexOf(start);
        rangeEnd = indexOf(end);
        invalidate();
    }

    private static int indexOf(String text) {
        // Null or empty text maps to 0. A first character not in LETTERS gives -1, which is
        // clamped to 0, so both cases highlight '#'. For example, "zebra" becomes 'Z', index 26.
        int index = text == null || text.length() == 0 ? 0 : LETTERS.indexOf(Character.toUpperCase(text.charAt(0)));
        return Math.max(index, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each baseline sits at 0.8 of its cell. With a height of 540 px a cell is 20 px, so 'A'
        // (i=1) is drawn at y=36.
        float cell = getHeight() / (float) LETTERS.length();
        paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < LETTERS.length(); i++) {
            boolean lit = i >= Math.min(rangeStart, rangeEnd) && i <= Math.max(rangeStart, rangeEnd);
            paint.setColor(lit ? Color.YELLOW : Color.LTGRAY);
            canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, cell * (i + 0.8f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchedIndex = -1;
            return true;
        }
        // With a height of 540, y 100 gives 100*27/540 = 5, which is 'E'. A y past the bottom is
        // clamped to 26, 'Z'. max(height, 1) avoids dividing by zero before layout.
        int index = (int) (event.getY() * LETTERS.length() / Math.max(getHeight(), 1));
        index = Math.max(0, Math.min(index, LETTERS.length() - 1));
        if (index != touchedIndex) {
            touchedIndex = index;
            if (listener != null) {
                listener.onLetterSelected(LETTERS.substring(index, index + 1));
            }
        }
        return true;
    }
}
