/*
 * Reserves a width and height for layout while drawing nothing; alpha and colour filter are
 * ignored because nothing is painted.
 */
package com.zalririx.sidebar.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/** An empty drawable of a fixed size: the place of an app thumbnail. */
public final class ThumbnailDrawable extends Drawable {
	private final int width;
	private final int height;

	/**
	 * Sizes are kept as given; to views, an intrinsic size of -1 means none.
	 */
	public ThumbnailDrawable(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public int getIntrinsicWidth() {
		return width;
	}

	@Override
	public int getIntrinsicHeight() {
		return height;
	}

	@Override
	public void draw(Canvas canvas) {
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
	}

	@Override
	public int getOpacity() {
		// TRANSPARENT tells callers the drawable covers no pixels, which matches the empty draw.
		return PixelFormat.TRANSPARENT;
	}
}
