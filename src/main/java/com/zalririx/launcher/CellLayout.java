package com.zalririx.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** One page of the home screen: a grid that lays each child out at its item's cell and span. */
public class CellLayout extends ViewGroup {
    public static boolean dragEnabled = true;

    static final int COUNT_X = 4;
    static final int COUNT_Y = 5;

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    int getCellWidth() {
        return getMeasuredWidth() / COUNT_X;
    }

    int getCellHeight() {
        return getMeasuredHeight() / COUNT_Y;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo item = (ItemInfo) child.getTag();
            child.measure(MeasureSpec.makeMeasureSpec(getCellWidth() * item.spanX, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getCellHeight() * item.spanY, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo item = (ItemInfo) child.getTag();
            int left = item.cellX * getCellWidth();
            int top = item.cellY * getCellHeight();
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    /** The cell at (x, y) of this page if free, else the first free cell; null when the page is full. */
    int[] findDropCell(float x, float y) {
        boolean[][] taken = new boolean[COUNT_X][COUNT_Y];
        for (int i = 0; i < getChildCount(); i++) {
            ItemInfo item = (ItemInfo) getChildAt(i).getTag();
            for (int cx = item.cellX; cx < Math.min(item.cellX + item.spanX, COUNT_X); cx++) {
                for (int cy = item.cellY; cy < Math.min(item.cellY + item.spanY, COUNT_Y); cy++) {
                    taken[cx][cy] = true;
                }
            }
        }
        int cellX = Math.max(0, Math.min((int) x / Math.max(getCellWidth(), 1), COUNT_X - 1));
        int cellY = Math.max(0, Math.min((int) y / Math.max(getCellHeight(), 1), COUNT_Y - 1));
        if (!taken[cellX][cellY]) {
            return new int[] {cellX, cellY};
        }
        for (cellY = 0; cellY < COUNT_Y; cellY++) {
            for (cellX = 0; cellX < COUNT_X; cellX++) {
                if (!taken[cellX][cellY]) {
                    return new int[] {cellX, cellY};
                }
            }
        }
        return null;
    }
}
