/*
 * The constructor links the controller to its DragLayer, which then forwards touches whenever
 * isDragging is true. prepareDrag takes an optional snapshot, and startDrag uses it, or takes one
 * itself, to place a DragView at the layer's last touch. Each forwarded event moves the view and
 * works out which registered target is under it, sending enter, over and exit. Release or cancel
 * ends the drag: the target may accept it, the source hears the outcome, and the listeners hear
 * onDragEnd.
 */
package com.zalririx.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Runs a drag: a DragView follows the finger over the DragLayer, the registered targets under it
 * are told, and on release the target and the source learn how the drop went.
 */
public class DragController {
    public interface DragListener {
        void onDragStart(DragSource source, Object info, int dragAction);

        void onDragEnd();
    }

    private final DragLayer dragLayer;
    private final ArrayList<DragTarget> dropTargets = new ArrayList<DragTarget>();
    private final ArrayList<DragListener> listeners = new ArrayList<DragListener>();
    private final Rect rect = new Rect();
    private Bitmap bitmap;
    private DragSource source;
    private DragTarget.DragObject dragObject;
    private DragTarget lastTarget;

    DragController(DragLayer dragLayer) {
        this.dragLayer = dragLayer;
        // The layer keeps this back reference to route touches; a later controller for the same
        // layer replaces it.
        dragLayer.dragController = this;
    }

    /** Targets registered later are asked first. */
    public void addDropTarget(DragTarget target) {
        dropTargets.add(target);
    }

    public void addDragListener(DragListener listener) {
        listeners.add(listener);
    }

    boolean isDragging() {
        // A drag is running exactly while dragObject is set; release or cancel clears it.
        return dragObject != null;
    }

    /** Takes the picture of the view; a view that is not laid out yet is laid out first. */
    public void prepareDrag(View v) {
        // A view not yet laid out is measured at its preferred size and laid out at the origin so
        // that it can draw.
        if (v.getWidth() == 0 || v.getHeight() == 0) {
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            v.measure(unspecified, unspecified);
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        }
        // Bitmap.createBitmap rejects a zero size, so each side is at least 1 pixel.
        bitmap = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
    }

    /** Starts dragging the view's tag from the last touch point. */
    public void startDrag(View v, DragSource source) {
        // A picture from an earlier prepareDrag is used as it is, so that call must be made for
        // this same view.
        if (bitmap == null) {
            prepareDrag(v);
        }
        this.source = source;
        DragTarget.DragObject d = new DragTarget.DragObject();
        d.dragInfo = v.getTag();
        d.dragView = new DragView(dragLayer.getContext(), bitmap);
        dragLayer.addView(d.dragView, new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
        // Cleared so the next drag takes a fresh picture.
        bitmap = null;
        // The drag starts at the layer's last recorded touch, so startDrag belongs inside touch
        // handling the layer has already seen.
        d.x = dragLayer.lastTouchX;
        d.y = dragLayer.lastTouchY;
        d.dragView.move(d.x, d.y);
        dragObject = d;
        // Listeners are called on a copy, so a listener may add or remove listeners during the
        // callback without breaking the loop.
        for (DragListener listener : new ArrayList<DragListener>(listeners)) {
            listener.onDragStart(source, d.dragInfo, 0);
        }
    }

    /** The touch events the DragLayer hands on while dragging. */
    boolean onTouchEvent(MotionEvent ev) {
        // Only called while dragging, so d is never null here.
        DragTarget.DragObject d = dragObject;
        int action = ev.getAction();
        // Event coordinates are in the layer's space, the same space getViewRect reports target
        // bounds in.
        d.x = (int) ev.getX();
        d.y = (int) ev.getY();
        d.dragView.move(d.x, d.y);
        // A cancel finds no target, so the previous target only gets an exit and the drop fails.
        DragTarget target = action == MotionEvent.ACTION_CANCEL ? null : findTarget(d.x, d.y);
        // Enter and exit fire only when the target changes: moving from A to B calls A.onDragExit
        // and then B.onDragEnter.
        if (target != lastTarget) {
            if (lastTarget != null) {
                lastTarget.onDragExit(d);
            }
            if (target != null) {
                target.onDragEnter(d);
            }
            lastTarget = target;
        }
        // Move events keep the drag going and are always consumed.
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            if (target != null) {
                target.onDragOver(d);
            }
            return true;
        }
        // The state is cleared before the callbacks, so isDragging is already false in onDrop and
        // onDragEnd.
        dragObject = null;
        lastTarget = null;
        d.dragComplete = true;
        boolean success = false;
        if (target != null) {
            // The target gets onDragExit before acceptDrop, whether or not it accepts.
            target.onDragExit(d);
            if (target.acceptDrop(d)) {
                target.onDrop(d);
                success = true;
            }
        }
        // The source gets the target view, or null when there is none. success is false when there
        // is no target or the target refused. The last argument is always false.
        source.onDrop(target instanceof View ? (View) target : null, d, success, false);
        // A target may set deferDragViewCleanup to keep the view, for example for
        // DragLayer.animateView, which removes it when its animation ends.
        if (!d.deferDragViewCleanup) {
            dragLayer.removeView(d.dragView);
        }
        for (DragListener listener : new ArrayList<DragListener>(listeners)) {
            // Listeners hear onDragEnd only after the source has heard the drop result.
            listener.onDragEnd();
        }
        return true;
    }

    private DragTarget findTarget(int x, int y) {
        // Scans from the last registered target back, skipping hidden views; the first whose
        // bounds contain the point wins. Every target must be a View for this cast.
        for (int i = dropTargets.size() - 1; i >= 0; i--) {
            View view = (View) dropTargets.get(i);
            if (view.isShown()) {
                dragLayer.getViewRect(view, rect);
                if (rect.contains(x, y)) {
                    return dropTargets.get(i);
                }
            }
        }
        return null;
    }
}
