package com.zalririx.sidebar;

import android.content.Context;
import android.content.Intent;

import com.zalririx.sidebar.ui.SidebarOverlay2;
import com.zalririx.sidebar.ui.SwipeHandle;

/**
 * Owns the handle overlay and the panel view; both hold a back-reference to this controller.
 */
public final class SidebarController {
	private SidebarSettings settings;
	private Context context;
	private SidebarOverlay2 handleView;

	private SwipeHandle panelView;

	public static boolean shown = false;

	public SidebarController(Context context) {
		this.context = context;
		settings = SidebarSettings.getInstance(this.context);
		handleView = new SidebarOverlay2(this.context);
		handleView.setListener(this);
		
		panelView = new SwipeHandle(this.context);
		panelView.setListener(this);
	}

	/**
	 * The two views are toggled oppositely. The static shown flag is cleared only when the handle
	 * was showing, but show sets it in every case.
	 */
	public final void hide() {
		if (handleView.isShown()) {
			if (settings.handleEnabled) panelView.show();
			handleView.hide();
			shown = false;
		}
	}

	public final void show() {
		if (!handleView.isShown()) {
			handleView.show();
			panelView.hide();
		}
		shown = true;
	}

	public final boolean isHandleVisible() {
		return handleView.isShown();
	}

	public final void refreshPanel() {
		panelView.hide();
	}

	/**
	 * @return the panel view
	 */
	public final SwipeHandle getPanel() {
		return panelView;
	}

	public final void showApp(String name) {
		panelView.onConfigChanged(name);
	}

	/**
	 * Refresh all views and their controls
	 * 
	 */
	public final void refreshViews() {
		if (handleView.isShown()) {
			handleView.refreshLayout();
		}
		if (panelView.isShowing()) {
			panelView.updateWindowParams();
		}
	}

	public final void sendHideOverlayBroadcast() {
		Intent intent = new Intent("com.zalririx.launcher.toucher.ACTION_HIDE_OVERLAY");
		context.sendBroadcast(intent);
	}
}
