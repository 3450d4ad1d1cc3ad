/*
 * LinearLayout that applies holographic state to a child ImageView named by a resource attribute.
 * The child is looked up on the first onDraw, so state changes before the first draw do not reach
 * it. After that, each state change updates the helper and pushes the layout's state into the
 * child's StateListDrawable. The touch and focus listeners refresh the drawable state only when
 * pressed or focused actually changes.
 */
package com.zalririx.launcher;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/*
 * holoLinearLayout
 */
public class HolographicLinearLayout extends LinearLayout {

    private boolean wasPressed;

    private final HolographicViewHelper drawHelper;

    /**
     * Child id from attribute index 0; -1 when the attribute is absent.
     */
    private int iconViewId = -1;
    private ImageView iconView;
    private boolean wasFocused;
    private boolean hotwordEnabled;

    public HolographicLinearLayout(Context context) {
        this(context, null);
    }

    public HolographicLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HolographicLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HolographicLinearLayout,
                defStyle, 0);
        iconViewId = a.getResourceId(0, -1);
        hotwordEnabled = a.getBoolean(1, false);
        a.recycle();

        // LinearLayout skips onDraw by default; this call makes it run so the child lookup and
        // helper update happen.
        setWillNotDraw(false);
        drawHelper = new HolographicViewHelper(context);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                if (isPressed() != wasPressed) {
                    wasPressed = isPressed();
                    refreshDrawableState();
                }
                return false;
            }
        });
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                if (isFocused() != wasFocused) {
                    wasFocused = isFocused();
                    refreshDrawableState();
                }
            }
        });
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // iconView stays null until the first draw finds it, so earlier state changes are skipped.
        if (iconView != null) {
            drawHelper.updateStates(iconView);
            Drawable icon = iconView.getDrawable();
            if (icon instanceof StateListDrawable) {
                StateListDrawable mStateListDrawable = ((StateListDrawable) icon);
                // The child's icon takes the layout's state, so pressing anywhere in the layout
                // shows the icon as pressed.
                mStateListDrawable.setState(getDrawableState());
                mStateListDrawable.invalidateSelf();
            }
        }
    }

    /**
     * Clears the helper's states for the icon and redraws, so onDraw recomputes them.
     */
    final void invalidateHolo() {
        drawHelper.invalidateStates(iconView);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (iconView == null) {
            // The lookup runs only while iconView is null; if the id is -1 or not found, it is
            // retried on every draw.
            iconView = (ImageView) findViewById(iconViewId);
        }
        drawHelper.updateStates(iconView);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Reserves one extra slot for stateHotwordOn, which is merged in only when the hotword
        // flag is set.
        final int[] states = super.onCreateDrawableState(extraSpace + 1);
        if (hotwordEnabled) {
            View.mergeDrawableStates(states,
                    new int[] {R.attr.stateHotwordOn});
        }
        return states;
    }
}
