/*
 * Thin wrapper that creates one SidebarOverlayWindow and forwards show, its shown flag and layout
 * refreshes to it; setListener is never called, so that window's listener stays null.
 */
package com.zalririx.sidebar.ui;

import android.content.Context;

/**
 * The sidebar panel as the overlay shows it, opened from the settings screens to adjust the handle.
 * Without a controller a tap outside or Back closes it directly.
 */
public final class SidebarOverlay {
	private final SidebarOverlayWindow overlay;

	public SidebarOverlay(Context context) {
		overlay = new SidebarOverlayWindow(context);
	}

	public void show() {
		overlay.show();
	}

	public boolean isShowing() {
		return overlay.isShown();
	}

	public void relayout() {
		overlay.refreshLayout();
	}
}
