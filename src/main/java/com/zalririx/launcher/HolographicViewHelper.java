/*
 * Replaces an image view's bitmap with a state list that shows a blue-tinted copy while the view
 * is pressed or focused, and the plain image otherwise. updateStates builds this once and sets a
 * flag. invalidateStates clears the flag and puts the plain image back. Both must be called
 * whenever the view's image changes, or the old tint stays.
 */
package com.zalririx.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

/** Gives an image view's bitmap a glowing variant for the pressed and focused states. */
final class HolographicViewHelper {
    /**
     * Opaque tint for every glow pixel. SRC_ATOP keeps the source's alpha, so the glow has the
     * image's shape.
     */
    private static final int GLOW_COLOR = 0xFF33B5E5;

    private final Context context;
    private boolean statesUpdated;

    HolographicViewHelper(Context context) {
        this.context = context;
    }

    /** Builds the glow states once per image; a no-op until the view exists and after that. */
    void updateStates(ImageView view) {
        if (view == null || statesUpdated) {
            return;
        }
        Drawable image = view.getDrawable();
        if (!(image instanceof BitmapDrawable)) {
            return;
        }
        // The flag is set only after the bitmap check passes, so a view whose image is not a
        // bitmap yet is tried again on the next call.
        statesUpdated = true;
        Drawable glow = new BitmapDrawable(context.getResources(), createGlow(((BitmapDrawable) image).getBitmap()));
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_pressed}, glow);
        states.addState(new int[] {android.R.attr.state_focused}, glow);
        // The empty state set matches any state and states are matched in the order they were
        // added, so the plain image must come last.
        states.addState(new int[0], image);
        view.setImageDrawable(states);
    }

    /** Drops the glow so that the next updateStates builds it from the view's current image. */
    void invalidateStates(ImageView view) {
        statesUpdated = false;
        if (view != null && view.getDrawable() instanceof StateListDrawable) {
            StateListDrawable states = (StateListDrawable) view.getDrawable();
            // Resetting to the empty state makes getCurrent return the plain image rather than the
            // glow.
            states.setState(new int[0]);
            view.setImageDrawable(states.getCurrent());
        }
    }

    private static Bitmap createGlow(Bitmap source) {
        Bitmap glow = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(GLOW_COLOR, PorterDuff.Mode.SRC_ATOP));
        new Canvas(glow).drawBitmap(source, 0, 0, paint);
        return glow;
    }
}
