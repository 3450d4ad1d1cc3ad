/*
 * Blurs a bitmap by running a sliding-window average three times along rows and three times along
 * columns. The two int buffers trade roles on each pass, so the final result lands back in pixels
 * before it is copied into a new bitmap.
 */
package com.zalririx.launcher.util;

import android.graphics.Bitmap;

/** Box blur in plain Java, three passes each way (close to a Gaussian). */
public final class BlurUtils {
	/**
	 * Half-width of the window: each output averages 9 pixels, so the three passes spread a pixel
	 * about 12 pixels each way.
	 */
	private static final int RADIUS = 4;

	private BlurUtils() {
	}

	/** A blurred ARGB_8888 copy of the same size. */
	public static Bitmap blur(Bitmap source) {
		int w = source.getWidth();
		int h = source.getHeight();
		int[] pixels = new int[w * h];
		source.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(pixels, tmp, w, h, 1, w);
			// The column pass swaps the roles: len is the height, lines is the width, step w moves
			// down a column and stride 1 moves to the next column. It writes back into pixels so
			// the next pass reads the blurred result.
			boxBlur(tmp, pixels, h, w, w, 1);
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(pixels, 0, w, 0, 0, w, h);
		return out;
	}

	/** Averages each line of len pixels (step apart) over 2 RADIUS + 1 pixels; lines are stride apart. */
	private static void boxBlur(int[] in, int[] out, int len, int lines, int step, int stride) {
		int size = 2 * RADIUS + 1;
		for (int line = 0; line < lines; line++) {
			int base = line * stride;
			int[] sum = new int[4];
			// Edge pixels are repeated through clamp, so for the first pixel of a line with RADIUS
			// 4 the window holds pixel 0 five times plus pixels 1 to 4.
			for (int i = -RADIUS; i <= RADIUS; i++) {
				add(sum, in[base + clamp(i, len) * step], 1);
			}
			for (int i = 0; i < len; i++) {
				// Channels are packed back as alpha, red, green and blue, and the division
				// truncates, so nine pixels of 255 give exactly 255.
				out[base + i * step] = (sum[0] / size) << 24 | (sum[1] / size) << 16 | (sum[2] / size) << 8 | sum[3] / size;
				add(sum, in[base + clamp(i + RADIUS + 1, len) * step], 1);
				add(sum, in[base + clamp(i - RADIUS, len) * step], -1);
			}
		}
	}

	private static int clamp(int i, int len) {
		return Math.max(0, Math.min(len - 1, i));
	}

	private static void add(int[] sum, int c, int sign) {
		// The unsigned shift keeps alpha in 0..255 even when the top bit of the pixel is set.
		sum[0] += sign * (c >>> 24);
		sum[1] += sign * (c >> 16 & 0xff);
		sum[2] += sign * (c >> 8 & 0xff);
		sum[3] += sign * (c & 0xff);
	}
}
