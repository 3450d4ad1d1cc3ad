/*
 * Turns touches into a string of dot digits. Every touch event appends each unused dot whose
 * center lies within twice the dot radius, and the finished string goes to the listener on
 * ACTION_UP. A new ACTION_DOWN or a call to clearPattern empties it. Dot positions are computed
 * from the view size on each call, so a layout change needs no stored geometry.
 */
package com.zalririx.launcher.locker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A 3 x 3 grid of dots; a stroke over them gives the pattern, dot indices 0-8 in order ("0125"). */
public class LockPatternView extends View {
    public interface OnPatternListener {
        void onPatternDetected(String pattern);
    }

    /**
     * Each digit is added at most once, so a pattern has 1 to 9 characters.
     */
    private final StringBuilder pattern = new StringBuilder();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
    }

    public void setOnPatternListener(OnPatternListener l) {
        listener = l;
    }

    public void clearPattern() {
        pattern.setLength(0);
        invalidate();
    }

    private float centerX(int dot) {
        // Columns sit at 1/6, 3/6 and 5/6 of the width; dot 5 is in column 5 % 3 = 2, so x = width
        // * 5/6.
        return getWidth() * (dot % 3 * 2 + 1) / 6f;
    }

    private float centerY(int dot) {
        // Rows are found the same way from dot / 3: dot 5 is in row 1, so y = height * 3/6, the
        // middle.
        return getHeight() * (dot / 3 * 2 + 1) / 6f;
    }

    private float radius() {
        // On a 600 x 600 view the radius is 50, and a touch within 100 of a dot's center takes
        // that dot.
        return Math.min(getWidth(), getHeight()) / 12f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            clearPattern();
        }
        for (int dot = 0; dot < 9; dot++) {
            char c = (char) ('0' + dot);
            // Dots are tested in index order, so if one touch point is near two unused dots, the
            // lower index is appended first.
            if (Math.hypot(event.getX() - centerX(dot), event.getY() - centerY(dot)) < radius() * 2 && pattern.indexOf(String.valueOf(c)) < 0) {
                pattern.append(c);
                invalidate();
            }
        }
        // Only a non-empty stroke is reported; a stroke that touched no dot reports nothing.
        if (event.getAction() == MotionEvent.ACTION_UP && pattern.length() > 0 && listener != null) {
            listener.onPatternDetected(pattern.toString());
        }
        // Returning true keeps the move and up events of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        // Lines are drawn before the dots, so the dots cover the line ends.
        for (int i = 1; i < pattern.length(); i++) {
            int from = pattern.charAt(i - 1) - '0';
            int to = pattern.charAt(i) - '0';
            canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), paint);
        }
        for (int dot = 0; dot < 9; dot++) {
            paint.setColor(pattern.indexOf(String.valueOf((char) ('0' + dot))) >= 0 ? Color.rgb(0x21, 0x96, 0xF3) : Color.GRAY);
            canvas.drawCircle(centerX(dot), centerY(dot), radius(), paint);
        }
    }
}
