/*
 * Insets every grid cell by 4 dp on each side, so two neighbouring tags end up 8 dp apart.
 */
package com.example.hotword.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Puts the same small gap around every tag of the grid. */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // At density 3.0 this is 12 px.
        int inset = Math.round(4 * view.getResources().getDisplayMetrics().density);
        outRect.set(inset, inset, inset, inset);
    }
}
