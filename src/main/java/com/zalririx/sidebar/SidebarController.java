package com.zalririx.sidebar;

import android.content.Context;
import android.content.Intent;

import com.zalririx.sidebar.ui.SidebarOverlayWindow;
import com.zalririx.sidebar.ui.SwipeHandle;

/**
 * Owns the overlay window and the edge handle; both hold a back-reference to this controller.
 */
public final class SidebarController {
	private SidebarSettings settings;
	private Context context;
	private SidebarOverlayWindow overlay;

	private SwipeHandle handle;

	public static boolean shown = false;

	public SidebarController(Context context) {
		this.context = context;
		settings = SidebarSettings.getInstance(this.context);
		overlay = new SidebarOverlayWindow(this.context);
		overlay.setListener(this);
		
		handle = new SwipeHandle(this.context);
		handle.setListener(this);
	}

	/**
	 * The two views are toggled oppositely. The static shown flag is cleared only when the overlay
	 * was showing, but show sets it in every case.
	 */
	public final void hide() {
		if (overlay.isShown()) {
			if (settings.handleEnabled) handle.show();
			overlay.hide();
			shown = false;
		}
	}

	public final void show() {
		if (!overlay.isShown()) {
			overlay.show();
			handle.hide();
		}
		shown = true;
	}

	public final boolean isOverlayShown() {
		return overlay.isShown();
	}

	public final void hideHandle() {
		handle.hide();
	}

	/**
	 * @return the edge handle
	 */
	public final SwipeHandle getHandle() {
		return handle;
	}

	public final void onConfigChanged(String key) {
		handle.onConfigChanged(key);
	}

	/**
	 * Refresh all views and their controls
	 * 
	 */
	public final void refreshViews() {
		if (overlay.isShown()) {
			overlay.refreshLayout();
		}
		if (handle.isShowing()) {
			handle.updateWindowParams();
		}
	}

	public final void sendHideOverlayBroadcast() {
		Intent intent = new Intent("com.zalririx.launcher.toucher.ACTION_HIDE_OVERLAY");
		context.sendBroadcast(intent);
	}
}
