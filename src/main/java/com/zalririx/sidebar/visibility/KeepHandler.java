/*
 * Receives ForegroundWatcher messages and switches the sidebar and the tool notification by
 * sending action intents to LauncherService. The constructor reads both enable flags and the
 * stored visibility mode, then starts the watcher if either feature is on. When this app is in
 * front, the notification is shown, and so is the sidebar in hide mode. When another home screen
 * is in front, the notification is hidden. The sidebar is then hidden in mode 2, or the user is
 * asked through a dialog in mode 0; the dialog's choice is saved through VisibilityPrefs. The
 * set-visible methods compare against the last state sent, so repeated polls send nothing.
 */
package com.zalririx.sidebar.visibility;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zalririx.launcher.LauncherService;
import com.zalririx.launcher.R;
import com.zalririx.launcher.setting.data.LauncherSettings;

public final class KeepHandler extends Handler {
	/** Sent while this app is the foreground app. */
	static final int MSG_OWN_APP_FOREGROUND = 1000;
	/** Sent while another home screen is the foreground app. */
	static final int MSG_OTHER_HOME_FOREGROUND = 1001;
	
	/**
	 * Kept so that a dialog that is still open blocks a new one on the next poll, and so the
	 * listeners can dismiss it.
	 */
	private Dialog dialog;
	
	private ForegroundWatcher watcher;
	
	private Context context;
	
	private boolean watching;
	private boolean sidebarEnabled;
	private boolean notificationEnabled;
	/**
	 * The last visibility sent to LauncherService. startWatcher sets it to true for enabled
	 * features, so the first "own app" message sends nothing until a hide has been sent.
	 */
	private boolean sidebarVisibleNotified;
	private boolean notificationVisibleNotified;
	
	// 0: ask the user, 1: keep shown on other launchers, 2: hide on other launchers
	private int visibilityMode = -1;
	
	public KeepHandler(Service service) {
		context = service.getApplicationContext();
		sidebarEnabled = LauncherSettings.isSidebarEnabled(context);
		notificationEnabled = LauncherSettings.isNotificationEnabled(context);
		// A missing preference gives mode 0, which asks the user.
		visibilityMode = PreferenceManager.getDefaultSharedPreferences(context).getInt("sp_key_visibility_on_launchers", 0);
		startWatcher();
	}
	
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			case MSG_OWN_APP_FOREGROUND: {
				// Only mode 2 ever hides the sidebar, so only mode 2 needs to show it again.
				if (visibilityMode == 2) {
					setSidebarVisible(true);
				}
				setNotificationVisible(true);
				
				break;
			}
			case MSG_OTHER_HOME_FOREGROUND: {
				setNotificationVisible(false);
				
				if (visibilityMode == 2) {
					setSidebarVisible(false);
				} else if (visibilityMode == 0) {
					// A watcher message arrives every 2 seconds, so a new dialog is built only
					// when none is open.
					if (dialog == null || !dialog.isShowing()) {
						View.OnClickListener hideListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Choosing to hide saves mode 2 and applies it at once. Later
								// messages then hide without asking.
								VisibilityPrefs.setVisibilityMode(context, 2);
								visibilityMode = 2;
								setSidebarVisible(false);
								dialog.dismiss();
							}
						};
						View.OnClickListener keepListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								VisibilityPrefs.setVisibilityMode(context, 1);
								visibilityMode = 1;
								dialog.dismiss();
							}
						};
						Dialog keepDialog = new Dialog(context, R.style.dialog);
						keepDialog.setContentView(R.layout.keep_fs_shortcut_dialog);
						Window window = keepDialog.getWindow();
						window.setGravity(Gravity.BOTTOM);
						window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						// From API 26, overlay windows must use TYPE_APPLICATION_OVERLAY; earlier
						// releases use TYPE_SYSTEM_ALERT.
						window.setType(android.os.Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
						keepDialog.setCancelable(true);
						// Back cancels the dialog, but touches outside it do not.
						keepDialog.setCanceledOnTouchOutside(false);
						keepDialog.findViewById(R.id.btn_left).setOnClickListener(hideListener);
						keepDialog.findViewById(R.id.btn_right).setOnClickListener(keepListener);
						dialog = keepDialog;
						
						// Cancelling with Back has the same effect as the hide button.
						dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								visibilityMode = 2;
								VisibilityPrefs.setVisibilityMode(context, 2);
								setSidebarVisible(false);
							}
						});
						try {
							dialog.show();
						} catch (Exception e) {
							// Retries once with TYPE_SYSTEM_ALERT. If that also fails, the first
							// error is logged, and because the dialog is not showing, the next
							// message builds a new one.
							try {
								dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
								dialog.show();
							} catch (Exception e2) {
								Log.e("KeepHandler", e.getMessage());
							}
						}
					}
				}
				break;
			}
			default:
				break;
		}
	}
	
	public final void setSidebarVisible(boolean visible) {
		// Example: the last state sent is true and a hide arrives, so the flag becomes false and
		// one intent goes out; further hides every 2 seconds send nothing. The flag is updated
		// even when the sidebar is disabled, in which case no intent is sent.
		if (sidebarVisibleNotified != visible) {
			sidebarVisibleNotified = visible;
			sidebarEnabled = LauncherSettings.isSidebarEnabled(context);
			if (sidebarEnabled) {
				Context context = this.context;
				Intent intent = new Intent(context, LauncherService.class).setAction("com.zalririx.launcher.LauncherService.ACTION_SIDEBAR");
				if (visible) {
					// 300 is sent for show and 301 for hide, as intent flags on the same action.
					intent.setFlags(300);
				} else {
					intent.setFlags(301);
				}
				context.startService(intent);
			}
		}
	}

	private void setNotificationVisible(boolean visible) {
		if (notificationVisibleNotified != visible) {
			notificationVisibleNotified = visible;
			notificationEnabled = LauncherSettings.isNotificationEnabled(context);
			if (notificationEnabled) {
				Context context = this.context;
				Intent intent = new Intent(context, LauncherService.class).setAction("com.zalririx.launcher.LauncherService.ACTION_NOTIFICATION");
				if (visible) {
					// Show and hide differ only by this extra: 100 for show, 101 for hide.
					intent.putExtra("extra_tools_notify_operation", 100);
				} else {
					intent.putExtra("extra_tools_notify_operation", 101);
				}
				context.startService(intent);
			}
		}
	}

	private void startWatcher() {
		// No watcher thread is started while both features are disabled.
		if (sidebarEnabled || notificationEnabled) {
			if (sidebarEnabled) {
				sidebarVisibleNotified = true;
			}
			if (notificationEnabled) {
				notificationVisibleNotified = true;
			}
			watching = true;
			watcher = new ForegroundWatcher(context, this);
			watcher.start();
		}
	}
	
	/**
	 * Starts a watcher when a feature has become enabled and none is running, and stops it when
	 * both are disabled. Starting again resets the last-sent flags to true.
	 */
	public final void refreshSettings(Context context) {
		sidebarEnabled = LauncherSettings.isSidebarEnabled(context);
		notificationEnabled = LauncherSettings.isNotificationEnabled(context);
		
		if (sidebarEnabled || notificationEnabled) {
			if (watcher == null) {
				startWatcher();
			}
		} else {
			if (watcher != null) {
				watcher.stopWatching();
				watcher = null;
			}
		}
	}

	/**
	 * Reports whether a watcher object is held, which refreshSettings and startWatcher keep in
	 * step.
	 */
	public final boolean isWatching() {
		return watcher != null;
	}
}
