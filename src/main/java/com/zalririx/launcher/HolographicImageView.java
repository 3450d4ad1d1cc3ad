/*
 * ImageView that keeps its holographic look in step with its state through HolographicViewHelper,
 * updating it whenever the drawable state changes and on every draw. Its touch and focus listeners
 * call refreshDrawableState only when the pressed or focused state differs from the last one seen.
 * A StateListDrawable icon is given the view's own state. An optional hotword attribute adds
 * stateHotwordOn.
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

/*
 * holo 图标显示
 */
public class HolographicImageView extends ImageView {

    private boolean wasPressed;

    private final HolographicViewHelper drawHelper;

    private boolean wasFocused;

    private boolean hotwordEnabled;

    public HolographicImageView(Context context) {
        this(context, null);
    }

    public HolographicImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HolographicImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        drawHelper = new HolographicViewHelper(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HolographicLinearLayout,
                defStyle, 0);
        // Index 1 of the HolographicLinearLayout styleable is read as the hotword flag; the layout
        // class reads the same index.
        hotwordEnabled = a.getBoolean(1, false);
        a.recycle();
        setOnTouchListener(new OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                if (isPressed() != wasPressed) {
                    wasPressed = isPressed();
                    refreshDrawableState();
                }
                // Returning false leaves the event to normal handling, so clicks still work.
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

    /**
     * Asks the helper to drop its states for this view, so they are recomputed.
     */
    final void invalidateHolo() {
        drawHelper.invalidateStates(this);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        drawHelper.updateStates(this);

        // refresh state of our child icon if needed
        final Drawable icon = getDrawable();
        if (icon instanceof StateListDrawable) {
            StateListDrawable mStateListDrawable = ((StateListDrawable) icon);
            // Pushes the view's state into the icon, so the icon's pressed and focused images
            // follow the view.
            mStateListDrawable.setState(getDrawableState());
            mStateListDrawable.invalidateSelf();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawHelper.updateStates(this);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Reserves one extra slot, which mergeDrawableStates fills with stateHotwordOn when the
        // flag is set.
        final int[] states = super.onCreateDrawableState(extraSpace + 1);
        if (hotwordEnabled) {
            View.mergeDrawableStates(states,
                    new int[] {
                        R.attr.stateHotwordOn
                    });
        }
        return states;
    }
}
