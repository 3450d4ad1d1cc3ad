/*
 * A root frame layout that records every touch position. While its DragController reports a drag,
 * it routes touches to the controller instead of the children. It converts descendant bounds into
 * its own coordinates for the controller's target hit tests. It also animates a drag view to its
 * final place and then removes it.
 */
package com.zalririx.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

/** Root view of the launcher layout; hands the touches to the DragController while dragging. */
public class DragLayer extends FrameLayout {
    DragController dragController;
    /**
     * Updated on every dispatched event, so startDrag can read where the touch last was.
     */
    int lastTouchX;
    int lastTouchY;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        lastTouchX = (int) ev.getX();
        lastTouchY = (int) ev.getY();
        // With no controller yet, or no drag running, touches reach the children as usual.
        if (dragController == null || !dragController.isDragging()) {
            return super.dispatchTouchEvent(ev);
        }
        // The children lose the gesture that started the drag.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        // The children get a cancelled copy so they drop pressed or tracking state; the copy is
        // recycled because it was obtained here.
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        // The controller gets the original event, in this layer's coordinates.
        return dragController.onTouchEvent(ev);
    }

    /** The bounds of a descendant, as drawn, in this layer's coordinates. */
    void getViewRect(View v, Rect r) {
        int[] view = new int[2];
        int[] layer = new int[2];
        v.getLocationInWindow(view);
        getLocationInWindow(layer);
        // Window positions are subtracted: a view at (100, 300) in a layer at (0, 50) starts at
        // (100, 250).
        int left = view[0] - layer[0];
        int top = view[1] - layer[1];
        // The size follows the view's scale: 200 pixels wide at scale 0.5 gives 100.
        r.set(left, top, left + (int) (v.getWidth() * v.getScaleX()), top + (int) (v.getHeight() * v.getScaleY()));
    }

    /**
     * Moves the drag view from one rect to another while it fades and scales towards the final
     * values, then removes it and runs onComplete (if any).
     */
    void animateView(final DragView view, final Rect from, final Rect to, final float finalAlpha,
            final float finalScaleX, final float finalScaleY, int duration, final Interpolator motionInterpolator,
            final Interpolator alphaInterpolator, final Runnable onComplete, int animationEndStyle, View anchorView) {
        // The animator runs a 0-to-1 fraction, and a null interpolator leaves that fraction
        // linear.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = animation.getAnimatedFraction();
                float m = motionInterpolator == null ? t : motionInterpolator.getInterpolation(t);
                float a = alphaInterpolator == null ? t : alphaInterpolator.getInterpolation(t);
                // Translation is set to absolute rect positions, so the view is expected to sit at
                // the layer's origin. Only the left and top of each rect are used.
                view.setTranslationX(from.left + (to.left - from.left) * m);
                view.setTranslationY(from.top + (to.top - from.top) * m);
                // Alpha and scale start at 1 and reach the final values. With a linear fraction,
                // halfway to finalAlpha 0 gives alpha 0.5.
                view.setAlpha(1 + (finalAlpha - 1) * a);
                view.setScaleX(1 + (finalScaleX - 1) * m);
                view.setScaleY(1 + (finalScaleY - 1) * m);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is removed before onComplete runs, so the callback sees it already
                // detached.
                removeView(view);
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        });
        animator.start();
    }
}
