/*
 * Shows a large letter in a dark box centred in the search view and hides it shortly after the
 * last call. Each scrollTo resizes the box, sets the text size to a third of its height, and
 * restarts the hide timer.
 */
package com.zalririx.launcher;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** Shows the letter chosen on the ruler for a moment, centred over the search view. */
public class AlphaScroller {
    private final TextView overlay;
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }
    };

    public AlphaScroller(Context context, AppsSearchView parent) {
        overlay = new TextView(context);
        overlay.setGravity(Gravity.CENTER);
        overlay.setTextColor(Color.WHITE);
        overlay.setBackgroundColor(0xB0000000);
        overlay.setVisibility(View.GONE);
        // The box has zero size until the first scrollTo sets the real one, and it starts hidden
        // anyway.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        parent.addView(overlay, params);
    }

    /** size: {height, width} of the overlay in pixels. */
    public void scrollTo(int[] size, String letter) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) overlay.getLayoutParams();
        params.height = size[0];
        params.width = size[1];
        overlay.setLayoutParams(params);
        overlay.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, size[0] / 3f);
        overlay.setText(letter);
        overlay.setVisibility(View.VISIBLE);
        overlay.bringToFront();
        // The pending hide is cancelled first, so quick successive letters keep the box visible
        // until 800 ms after the last one.
        overlay.removeCallbacks(hide);
        overlay.postDelayed(hide, 800);
    }
}
