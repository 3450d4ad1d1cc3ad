/*
 * Lays out one grid page from each child's ItemInfo tag. onMeasure sizes a child to its span times
 * the cell size, and onLayout places it at its cell times the cell size. The same cell arithmetic
 * serves the hit test and the search for a free drop cell, so all of them depend on countX, countY
 * and the measured size. A folder's outline can be drawn under the children at its cell.
 */
package com.zalririx.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zalririx.launcher.setting.data.LauncherSettings;

/** One page of the home screen: a grid that lays each child out at its item's cell and span. */
public class CellLayout extends ViewGroup {
    public static boolean dragEnabled = true;

    /** Columns and rows: the grid size of the settings; the dock sets its own. */
    int countX = LauncherSettings.getGridColumns(getContext());
    /**
     * Both counts are read once, while the view is constructed, so a later settings change reaches
     * only pages built after it.
     */
    int countY = LauncherSettings.getGridRows(getContext());

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Integer division drops leftover pixels: 1080 pixels over 5 columns gives 216 per cell.
     * Before measuring the result is 0, which is why the hit tests divide by at least 1.
     */
    int getCellWidth() {
        return getMeasuredWidth() / countX;
    }

    int getCellHeight() {
        return getMeasuredHeight() / countY;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The page takes the full size offered, whatever the spec mode, and the cell sizes are
        // derived from it below.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every child must carry an ItemInfo tag; any other tag makes this cast throw.
            ItemInfo item = (ItemInfo) child.getTag();
            // Children get exact sizes: with 216-pixel cells, a spanX of 2 gives a 432-pixel
            // child.
            child.measure(MeasureSpec.makeMeasureSpec(getCellWidth() * item.spanX, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getCellHeight() * item.spanY, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo item = (ItemInfo) child.getTag();
            // Positions are in this view's own coordinates, so l and t are not needed: cellX 3
            // with 216-pixel cells starts at 648.
            int left = item.cellX * getCellWidth();
            int top = item.cellY * getCellHeight();
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    /** The open folder whose outline is drawn at its icon's cell; null when none. */
    ItemInfo folderLeaveBehind;
    /**
     * Created on first use in dispatchDraw and kept for later frames.
     */
    private Paint leaveBehindPaint;

    void setFolderLeaveBehind(ItemInfo folder) {
        folderLeaveBehind = folder;
        invalidate();
    }

    void clearFolderLeaveBehind() {
        folderLeaveBehind = null;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The outline is drawn before super.dispatchDraw, so the children paint over it. It covers
        // one cell, inset by 4 pixels, whatever the folder's span.
        if (folderLeaveBehind != null) {
            if (leaveBehindPaint == null) {
                leaveBehindPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                leaveBehindPaint.setStyle(Paint.Style.STROKE);
                leaveBehindPaint.setStrokeWidth(3);
                leaveBehindPaint.setColor(0xCCFFFFFF);
            }
            float left = folderLeaveBehind.cellX * getCellWidth();
            float top = folderLeaveBehind.cellY * getCellHeight();
            canvas.drawRoundRect(left + 4, top + 4, left + getCellWidth() - 4, top + getCellHeight() - 4, 12, 12, leaveBehindPaint);
        }
        super.dispatchDraw(canvas);
    }

    /** The child whose cells hold the point (x, y); null if none. */
    View getChildAtPoint(float x, float y) {
        // The cast truncates toward zero, so points just left of or above the page also land in
        // cell 0. For example, x 500 with 216-pixel cells is column 2.
        int cellX = (int) x / Math.max(getCellWidth(), 1);
        int cellY = (int) y / Math.max(getCellHeight(), 1);
        for (int i = 0; i < getChildCount(); i++) {
            ItemInfo item = (ItemInfo) getChildAt(i).getTag();
            // The first child in child order whose span covers the cell wins.
            if (cellX >= item.cellX && cellX < item.cellX + item.spanX && cellY >= item.cellY && cellY < item.cellY + item.spanY) {
                return getChildAt(i);
            }
        }
        return null;
    }

    /** The cell at (x, y) of this page if free, else the first free cell; null when the page is full. */
    int[] findDropCell(float x, float y) {
        // Marks each cell a child covers; spans running past the grid edge are clipped at countX
        // and countY.
        boolean[][] taken = new boolean[countX][countY];
        for (int i = 0; i < getChildCount(); i++) {
            ItemInfo item = (ItemInfo) getChildAt(i).getTag();
            for (int cx = item.cellX; cx < Math.min(item.cellX + item.spanX, countX); cx++) {
                for (int cy = item.cellY; cy < Math.min(item.cellY + item.spanY, countY); cy++) {
                    taken[cx][cy] = true;
                }
            }
        }
        // The point is clamped into the grid, so x 2000 on a 5-column page picks column 4.
        int cellX = Math.max(0, Math.min((int) x / Math.max(getCellWidth(), 1), countX - 1));
        int cellY = Math.max(0, Math.min((int) y / Math.max(getCellHeight(), 1), countY - 1));
        if (!taken[cellX][cellY]) {
            return new int[] {cellX, cellY};
        }
        // The fallback scans row by row, left to right. It checks a single free cell only, not
        // room for the dragged item's span.
        for (cellY = 0; cellY < countY; cellY++) {
            for (cellX = 0; cellX < countX; cellX++) {
                if (!taken[cellX][cellY]) {
                    return new int[] {cellX, cellY};
                }
            }
        }
        return null;
    }
}
