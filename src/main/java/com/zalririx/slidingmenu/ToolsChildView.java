/*
 * Builds the sidebar tools row of five slots, of which only the first two are set up: a cleaner
 * shortcut and a battery tile that shows the current charge percentage. Tapping the cleaner
 * launches the cleaner package when it is installed and otherwise starts its download, and tapping
 * the battery tile opens the battery settings. The battery text is updated by a receiver that the
 * owner must register with registerBatteryReceiver and later remove with
 * unregisterBatteryReceiver. The battery tap always posts an update message to the given handler,
 * and the cleaner tap posts one when it does not throw.
 */
package com.zalririx.slidingmenu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalririx.launcher.ComponentRegistry;
import com.zalririx.launcher.IconCache;
import com.zalririx.launcher.LauncherSetting;
import com.zalririx.launcher.R;
import com.zalririx.launcher.util.AppUtils;
import com.zalririx.sidebar.SidebarController;

public final class ToolsChildView extends LinearLayout implements
		View.OnClickListener {

	IconCache iconProvider;
	// BEGIN VIEW

	private Context context;
	/**
	 * May be null; no update message is sent in that case.
	 */
	private Handler handler;
	private View rootView;
	/**
	 * 总布局 的第一层布局
	 */
	private LinearLayout cleanLayout;
	private LinearLayout batteryLayout;
	private LinearLayout toolLayout3;
	private LinearLayout toolLayout4;
	private LinearLayout toolLayout5;

	private ImageView cleanIcon;

	private ImageView batteryIcon;
    private ImageView toolIcon3;
    private ImageView toolIcon4;
	private ImageView toolIcon5;

	private LinearLayout batteryBackground;

	private TextView batteryLevelText;

	// END VIEW

	public ToolsChildView(Context context, Handler handler) {
		super(context);

		this.context = context;
		this.handler = handler;

		// 初始化视图
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.rootView = inflater.inflate(
				R.layout.siding_bar_kk_tool_childview_first, this);
		// 获取视图
		cleanLayout = (LinearLayout) rootView
				.findViewById(R.id.kk_tool_layout1);
		batteryLayout = (LinearLayout) rootView
				.findViewById(R.id.kk_tool_layout2);
		toolLayout3 = (LinearLayout) rootView
				.findViewById(R.id.kk_tool_layout3);
		toolLayout4 = (LinearLayout) rootView
				.findViewById(R.id.kk_tool_layout4);
		toolLayout5 = (LinearLayout) rootView
				.findViewById(R.id.kk_tool_layout5);

		cleanIcon = (ImageView) rootView.findViewById(R.id.kk_tool_img1);
		batteryIcon = (ImageView) rootView.findViewById(R.id.kk_tool_img2);
		toolIcon3 = (ImageView) rootView.findViewById(R.id.kk_tool_img3);
		toolIcon4 = (ImageView) rootView.findViewById(R.id.kk_tool_img4);
		toolIcon5 = (ImageView) rootView.findViewById(R.id.kk_tool_img5);

		batteryBackground = (LinearLayout) rootView
				.findViewById(R.id.kk_tool_battery_bg);

		batteryLevelText = (TextView) rootView.findViewById(R.id.kk_tool_text2);

		// 点击事件监听
		toolLayout5.setOnClickListener(this);
		toolLayout4.setOnClickListener(this);
		toolLayout3.setOnClickListener(this);
		batteryLayout.setOnClickListener(this);
		cleanLayout.setOnClickListener(this);

		this.iconProvider = ComponentRegistry.getInstance().getIconCache();

		clearBackground(toolIcon5);
		clearBackground(toolIcon4);
		clearBackground(toolIcon3);
		clearBackground(batteryIcon);
		clearBackground(cleanIcon);

		// setOnClickListener made every slot clickable, so all five are turned off here and only
		// the cleaner and battery slots are turned back on, leaving slots three to five inert.
		toolLayout5.setClickable(false);
		toolLayout4.setClickable(false);
		toolLayout3.setClickable(false);
		batteryLayout.setClickable(false);
		cleanLayout.setClickable(false);

		cleanLayout.setClickable(true);
		cleanIcon.setImageResource(R.drawable.kk_cleaner);

		batteryLayout.setClickable(true);
		batteryBackground
				.setBackgroundResource(R.drawable.kk_tool_battery_bg);
		// The icon stays on this fixed image; only the text beside it follows the real battery
		// level.
		batteryIcon.setImageResource(R.drawable.ic_qs_stat_sys_battery_100);

	}

	private static void clearBackground(ImageView icon) {
		if (icon != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				icon.setBackground(null);
			} else {
				icon.setBackgroundDrawable(null);
			}
		}
	}

	@Override
	public void onClick(final View v) {
		// For both tiles the event key is picked by SidebarController.shown.
		if (v == cleanLayout) {

			if (SidebarController.shown) {
				com.zalririx.launcher.util.EventLogger.logEvent(getContext(),
						android.a.d.I, "Clean");
			} else {
				com.zalririx.launcher.util.EventLogger.logEvent(getContext(),
						android.a.d.B, "Clean");
			}
			// Any exception from checking, launching or downloading is ignored, and no update
			// message is posted in that case.
			try {
				if (AppUtils.isAppInstalled(this.context, "com.kk.cleaner")) {
					AppUtils.launchApp(this.context, "com.kk.cleaner");
				} else {
					AppUtils.downloadApp(this.context, "com.kk.cleaner");
				}
				postUpdateMessage();
			} catch (Exception e) {
			}
		}
		if (v == batteryLayout) {

			if (SidebarController.shown) {
				com.zalririx.launcher.util.EventLogger.logEvent(getContext(),
						android.a.d.I, "Battery");
			} else {
				com.zalririx.launcher.util.EventLogger.logEvent(getContext(),
						android.a.d.B, "Battery");
			}
			LauncherSetting.openBatterySettings(this.context);
			postUpdateMessage();
		}
	}

	private void postUpdateMessage() {
		if (this.handler != null) {
			this.handler.obtainMessage(4097).sendToTarget();
		}
	}


	/**
	 * Battery broadcasts carry the charge under the "level" extra; if that extra is missing, the
	 * text shows 0%.
	 */
	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int level = intent.getIntExtra("level", 0);
			batteryLevelText.setText(level + "%");

		}
	};

	/**
	 * 取消注册广播接收者
	 */
	public void unregisterBatteryReceiver() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException, which
		// is caught and ignored here, so repeated calls have no further effect.
		if (batteryReceiver != null) {
			try {
				context.unregisterReceiver(batteryReceiver);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * 注册广播接收者
	 */
	public void registerBatteryReceiver() {
		IntentFilter batteryFilter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);
		// The battery-changed broadcast is sticky, so the receiver gets the current level right
		// after registering instead of waiting for the next change.
		context.registerReceiver(batteryReceiver, batteryFilter);
	}

}
