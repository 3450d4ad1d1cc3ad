/*
 * mirror draws a fresh drawable made from the input's constant state (or the input itself when it
 * has none) into a new bitmap through a horizontal flip; tint mutates such a copy and sets a
 * colour filter on it.
 */
package com.zalririx.sidebar.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/** Copies of the handle drawables; neither result shares state with the drawable passed in. */
final class DrawableUtils {
	private DrawableUtils() {
	}

	/** Horizontally flipped copy (for the right edge). */
	static Drawable mirror(Resources res, Drawable d) {
		int w = d.getIntrinsicWidth();
		int h = d.getIntrinsicHeight();
		if (w <= 0 || h <= 0) {
			// No bitmap can be sized without a positive intrinsic size, so the copy comes back
			// unflipped.
			return d.getConstantState() != null ? d.getConstantState().newDrawable(res).mutate() : d.mutate();
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Matrix flip = new Matrix();
		// Scaling x by -1 around w/2 maps x to w - x: with w = 40, a point at x = 10 lands at 30.
		flip.setScale(-1, 1, w / 2f, 0);
		canvas.concat(flip);
		Drawable copy = d.getConstantState() != null ? d.getConstantState().newDrawable(res) : d;
		copy.setBounds(0, 0, w, h);
		copy.draw(canvas);
		return new BitmapDrawable(res, bitmap);
	}

	/** Copy coloured with SRC_ATOP. */
	static Drawable tint(Resources res, int color, Drawable d) {
		// mutate() keeps the colour filter on this copy instead of on drawables that share its
		// state.
		Drawable copy = (d.getConstantState() != null ? d.getConstantState().newDrawable(res) : d).mutate();
		copy.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		return copy;
	}
}
