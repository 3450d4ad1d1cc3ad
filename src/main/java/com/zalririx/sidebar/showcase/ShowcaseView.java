/*
 * Holds only the hint's callback interface and an options type with its singleShot flag; the class
 * itself cannot be instantiated.
 */
package com.zalririx.sidebar.showcase;

/** The one-time hint for the handle's long press: its callback type and options. Nothing is drawn. */
public final class ShowcaseView {
	private ShowcaseView() {
	}

	/** Implemented by the handle and the overlay; no callback is made. */
	public interface ShowcaseCallback {
	}

	public static class ConfigOptions {
		public boolean singleShot;
	}
}
