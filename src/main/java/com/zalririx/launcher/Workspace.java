/*
 * A horizontal pager of CellLayout pages that is also a drag source and a drop target. Touch
 * handling scrolls directly while the finger moves, then snaps to a page through the Scroller,
 * which computeScroll drives frame by frame; onLayout restores the scroll from currentPage. Pages
 * are created on demand, and a page's index serves as its screen id. acceptDrop stores either a
 * folder target or a drop cell, and onDrop relies on what it stored, so acceptDrop must run first.
 */
package com.zalririx.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/** The home screen: a horizontal pager with one CellLayout per screen. */
public class Workspace extends ViewGroup implements DragTarget, DragSource, View.OnLongClickListener {
    /**
     * Fling speed in pixels per second, matching the tracker's velocity computed over 1000 ms;
     * above it, a release moves one page even if less than half a page was scrolled.
     */
    private static final int SNAP_VELOCITY = 500;

    private final Scroller scroller;
    private final int touchSlop;
    private VelocityTracker velocityTracker;
    /**
     * Target of the last snap, always clamped to an existing page index.
     */
    private int currentPage;
    private float downX;
    /**
     * Finger x at the previous move event; each move scrolls by the difference.
     */
    private float lastX;
    /**
     * Set once the workspace takes the gesture from its pages, and cleared on finger up or cancel.
     */
    private boolean dragging;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** The page of the screen id, adding empty pages up to it. */
    CellLayout getPageForScreen(long screenId) {
        // Screen ids are page indexes, so asking for screen 3 with only one page adds pages 1, 2
        // and 3.
        while (getChildCount() <= screenId) {
            CellLayout page = new CellLayout(getContext());
            // A long press on a page's free area is the workspace's long press.
            page.setOnLongClickListener(v -> performLongClick());
            addView(page);
        }
        return (CellLayout) getChildAt((int) screenId);
    }

    void snapToPage(int page) {
        // Clamps the request: -1 becomes 0, and a page past the end becomes the last page.
        currentPage = Math.max(0, Math.min(page, getChildCount() - 1));
        int dx = currentPage * getWidth() - getScrollX();
        // The duration in milliseconds equals the distance in pixels, capped at 400, so short
        // snaps end quickly and a distance of 0 ends at once.
        scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx), 400));
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Only x moves; the vertical scroll stays at 0.
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the full size offered, and each page is then measured to exactly that size.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            // Page i sits at x = i * width, so scrolling to currentPage * width shows page
            // currentPage.
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        // Done only when no snap is running, so a layout pass during the animation does not cut it
        // short.
        if (scroller.isFinished()) {
            scrollTo(currentPage * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = lastX = ev.getX();
            // A touch down while a snap is still moving takes the gesture at once, so the user can
            // catch the moving page.
            dragging = !scroller.isFinished();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
            dragging = true;
        }
        // True routes the rest of the gesture to onTouchEvent instead of the pages.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops any running snap so the finger controls the scroll position.
                scroller.forceFinished(true);
                downX = lastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left gives a positive delta, which scrolls toward later pages.
                scrollBy((int) (lastX - ev.getX()), 0);
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                // Nearest page by centre: with width 1000, scroll 1600 gives page 2 and scroll
                // 1400 gives page 1. Math.max avoids dividing by a zero width.
                int page = (getScrollX() + getWidth() / 2) / Math.max(getWidth(), 1);
                // A rightward fling goes back one page unless the position already chose an
                // earlier page; a leftward fling likewise goes forward one page.
                if (velocity > SNAP_VELOCITY && page >= currentPage) {
                    page = currentPage - 1;
                } else if (velocity < -SNAP_VELOCITY && page <= currentPage) {
                    page = currentPage + 1;
                }
                snapToPage(page);
                // The tracker is recycled and nulled so the next gesture obtains a fresh one.
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                break;
        }
        // Always true so the workspace keeps receiving the whole gesture.
        return true;
    }

    /** The CellLayout that holds the view; null if it sits in none. */
    CellLayout getParentCellLayoutForView(View view) {
        // Only a direct parent counts; a view nested deeper gives null.
        return view.getParent() instanceof CellLayout ? (CellLayout) view.getParent() : null;
    }

    enum TransitionState { NORMAL, SPRING_LOADED }

    /**
     * Cell found by the last acceptDrop for an app drop, read by onDrop.
     */
    private int[] dropCell;

    @Override
    public void onDragEnter(DragObject d) {
    }

    @Override
    public void onDragOver(DragObject d) {
    }

    @Override
    public void onDragExit(DragObject d) {
    }

    /**
     * Takes an app of the app list when the current page has a free cell, and a home icon dropped
     * onto another home icon (the two make a folder).
     */
    @Override
    public boolean acceptDrop(DragObject d) {
        CellLayout page = getPageForScreen(currentPage);
        Rect rect = new Rect();
        ((Launcher) getContext()).getDragLayer().getViewRect(page, rect);
        // Converts the drop point into page coordinates: subtract the page's offset in the drag
        // layer, then undo the workspace's scale.
        float x = (d.x - rect.left) / getScaleX();
        float y = (d.y - rect.top) / getScaleY();
        // Kept for onDrop, and reset to null below whenever the drop is not a folder merge.
        folderTarget = page.getChildAtPoint(x, y);
        // A folder needs a shortcut dropped onto the view of a different shortcut.
        if (d.dragInfo instanceof ShortcutInfo && folderTarget != null
                && folderTarget.getTag() instanceof ShortcutInfo && folderTarget.getTag() != d.dragInfo) {
            return true;
        }
        folderTarget = null;
        if (!(d.dragInfo instanceof AppEntry)) {
            return false;
        }
        // Null when no free cell is found, which rejects the drop.
        dropCell = page.findDropCell(x, y);
        return dropCell != null;
    }

    /**
     * View to merge with, set by acceptDrop and cleared once onDrop uses it.
     */
    private View folderTarget;

    /** Makes the folder found by acceptDrop, or adds a home icon for the dropped app at the cell it found, and stores it. */
    @Override
    public void onDrop(DragObject d) {
        // A folder merge comes first and skips creating a new item.
        if (folderTarget != null) {
            ((Launcher) getContext()).createFolder(folderTarget, (ShortcutInfo) d.dragInfo);
            folderTarget = null;
            return;
        }
        // A drop that is not a folder merge reaches this point only as an app entry, since
        // acceptDrop accepts no other kind.
        ShortcutInfo info = new ShortcutInfo((AppEntry) d.dragInfo);
        info.screenId = currentPage;
        info.cellX = dropCell[0];
        info.cellY = dropCell[1];
        // The item is saved through the shared model, then bound by the Launcher so it appears on
        // the current page.
        ComponentRegistry.getInstance().getModel().addItemToDatabase(info);
        ((Launcher) getContext()).bindItem(info);
        // The source animates the drag view away.
        d.deferDragViewCleanup = true;
    }

    /** Screens are numbered by page. */
    long getScreenIdForPage(int page) {
        // Identity mapping, matching getPageForScreen, which indexes pages by screen id.
        return page;
    }

    /**
     * View being dragged out of a page, held from onLongClick until the drag source's drop
     * callback.
     */
    private View dragSourceView;

    /** A long press on a home icon starts dragging it. */
    @Override
    public boolean onLongClick(View v) {
        // No drag starts while dragging is disabled for all cells or the workspace has not
        // finished loading.
        if (!CellLayout.dragEnabled || !((Launcher) getContext()).isWorkspaceLoaded()) {
            return false;
        }
        dragSourceView = v;
        Launcher.getDragController().prepareDrag(v);
        Launcher.getDragController().startDrag(v, this);
        // The original is hidden, not removed, so it can show again if the drop fails.
        v.setVisibility(INVISIBLE);
        return true;
    }

    @Override
    public boolean isDropTarget() {
        return true;
    }

    /** An icon taken by another target leaves its page; otherwise it shows again. */
    @Override
    public void onDrop(View target, DragObject d, boolean success, boolean isFlingToDelete) {
        // Removed only when another target took it and it still has a parent; a drop back on the
        // workspace, or a failed drop, makes it visible again.
        if (success && target != this && dragSourceView.getParent() != null) {
            ((ViewGroup) dragSourceView.getParent()).removeView(dragSourceView);
        } else {
            dragSourceView.setVisibility(VISIBLE);
        }
        // Cleared so the next drag starts with no leftover source.
        dragSourceView = null;
    }
}
