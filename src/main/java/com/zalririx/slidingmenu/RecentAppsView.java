/*
 * Shows up to five recently used apps as icon slots and launches the matching app on tap. The
 * constructor and setRecentApps both run updateIcons, which clears and disables every slot, then
 * re-enables slots one to n for the first n list entries and starts one IconLoadTask per slot to
 * fetch its icon off the main thread. Slot k maps to list index k-1, and onClick relies on a slot
 * being clickable only when the list had at least k entries. A launch that does not throw posts an
 * update message to the given handler.
 */
package com.zalririx.slidingmenu;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalririx.launcher.ComponentRegistry;
import com.zalririx.launcher.IconCache;
import com.zalririx.launcher.R;
import com.zalririx.launcher.util.AppUtils;
import com.zalririx.launcher.util.EventLogger;
import com.zalririx.sidebar.SidebarController;

import java.util.ArrayList;

public class RecentAppsView extends LinearLayout implements
		View.OnClickListener {

	// BEGIN VIEW

	private Context context;
	/**
	 * May be null; postUpdateMessage then sends nothing.
	 */
	private Handler handler;
	private View rootView;
	/**
	 * 总布局 的第一层布局
	 */
	private LinearLayout appLayout1;
	private LinearLayout appLayout2;
	private LinearLayout appLayout3;
	private LinearLayout appLayout4;
	private LinearLayout appLayout5;

	private ImageView appIcon1;

	private ImageView appIcon2;
	private ImageView appIcon3;
	private ImageView appIcon4;
	private ImageView appIcon5;

	// END VIEW

	private ArrayList<ResolveInfo> recentApps = new ArrayList<ResolveInfo>();

	/**
	 * Icon cache from ComponentRegistry, consulted before the package manager when loading slot
	 * icons.
	 */
	IconCache iconProvider;

	public RecentAppsView(Context context,
			ArrayList<ResolveInfo> recentApps, Handler handler) {
		super(context);

		this.context = context;
		// The caller's list is kept by reference, not copied, so later changes to it affect which
		// app a slot launches.
		this.recentApps = recentApps;
		this.handler = handler;

		// 初始化视图
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.rootView = inflater.inflate(
				R.layout.siding_bar_recentapps_childview_first, this);
		// 获取视图
		appLayout1 = (LinearLayout) rootView.findViewById(R.id.recent_app_layout1);
		appLayout2 = (LinearLayout) rootView.findViewById(R.id.recent_app_layout2);
		appLayout3 = (LinearLayout) rootView.findViewById(R.id.recent_app_layout3);
		appLayout4 = (LinearLayout) rootView.findViewById(R.id.recent_app_layout4);
		appLayout5 = (LinearLayout) rootView.findViewById(R.id.recent_app_layout5);

		appIcon1 = (ImageView) rootView.findViewById(R.id.recent_app_img1);
		appIcon2 = (ImageView) rootView.findViewById(R.id.recent_app_img2);
		appIcon3 = (ImageView) rootView.findViewById(R.id.recent_app_img3);
		appIcon4 = (ImageView) rootView.findViewById(R.id.recent_app_img4);
		appIcon5 = (ImageView) rootView.findViewById(R.id.recent_app_img5);

		// 点击事件监听
		appLayout5.setOnClickListener(this);
		appLayout4.setOnClickListener(this);
		appLayout3.setOnClickListener(this);
		appLayout2.setOnClickListener(this);
		appLayout1.setOnClickListener(this);

		this.iconProvider = ComponentRegistry.getInstance().getIconCache();
		updateIcons();

	}

	public void setRecentApps(ArrayList<ResolveInfo> appList) {
		this.recentApps = appList;

		updateIcons();

	}

	private void updateIcons() {
		setIconBackground(appIcon5, null);
		setIconBackground(appIcon4, null);
		setIconBackground(appIcon3, null);
		setIconBackground(appIcon2, null);
		setIconBackground(appIcon1, null);

		appLayout5.setClickable(false);
		appLayout4.setClickable(false);
		appLayout3.setClickable(false);
		appLayout2.setClickable(false);
		appLayout1.setClickable(false);

		// Capped at five, one entry per slot: a list of 7 fills slots one to five, and an empty
		// list hits the default case, leaving every slot blank and disabled.
		int i = recentApps.size();
		if (i >= 5) {
			i = 5;
		}

		// One fallback drawable is shared by every task started below.
		Drawable fallbackDefaultIcon = getResources().getDrawable(R.drawable.ic_launcher_info_normal_holo);

		// Cases fall through with no break until case 1, so a size of 3 enters at case 3 and also
		// runs cases 2 and 1, filling slots three, two and one.
		switch (i) {
		default:
			break;
		case 5:
			appLayout5.setClickable(true);

			new IconLoadTask(appIcon5, fallbackDefaultIcon)
					.execute(recentApps.get(4));
		case 4:
			appLayout4.setClickable(true);

			new IconLoadTask(appIcon4, fallbackDefaultIcon)
					.execute(recentApps.get(3));

		case 3:
			appLayout3.setClickable(true);

			new IconLoadTask(appIcon3, fallbackDefaultIcon)
					.execute(recentApps.get(2));

		case 2:
			appLayout2.setClickable(true);
			new IconLoadTask(appIcon2, fallbackDefaultIcon)
					.execute(recentApps.get(1));

		case 1:
			appLayout1.setClickable(true);
			new IconLoadTask(appIcon1, fallbackDefaultIcon)
					.execute(recentApps.get(0));
			break;

		}

	}

	/**
	 * Loads one app icon in the background and applies it on the UI thread; each instance is bound
	 * to one ImageView and the shared fallback icon.
	 */
	final class IconLoadTask extends AsyncTask<ResolveInfo, Void, Drawable> {
		private ImageView iconView;
		private Drawable fallbackIcon;

		public IconLoadTask(ImageView iconView, Drawable defaultFallbackIcon) {
			this.iconView = iconView;
			this.fallbackIcon = defaultFallbackIcon;
		}

		@Override
		protected Drawable doInBackground(ResolveInfo... params) {

			// Only the first ResolveInfo passed to execute is used.
			return loadIcon(params);
		}

		@Override
		protected void onPostExecute(Drawable result) {
			// onPostExecute runs on the UI thread, so touching the view is allowed here; a null
			// result shows the fallback icon.
			setDrawable(iconView, result, fallbackIcon);

			super.onPostExecute(result);
		}

		private Drawable loadIcon(ResolveInfo... params) {
			ResolveInfo info = params[0];
			if (info == null) {
				return null;
			}
			// The cache is tried first, and the package manager is asked only when it has no icon;
			// any exception there leaves the result null.
			Drawable icon = iconProvider.getIcon(info);

			if (icon == null) {
				PackageManager pm = context.getPackageManager();
				try {
					icon = info.loadIcon(pm);

				} catch (Exception e) {
				}
			}
			return icon;
		}

	}

	/**
	 * Icons are applied as the view's background, not its image; setBackground exists from API 16,
	 * so older versions use setBackgroundDrawable.
	 */
	private static void setIconBackground(ImageView icon, Drawable drawable) {
		if (icon != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				icon.setBackground(drawable);
			} else {
				icon.setBackgroundDrawable(drawable);
			}
		}
	}

	/**
	 * 设置图标，在Drawable为Null时，设置为默认的图标
	 */
	private static void setDrawable(ImageView icon, Drawable drawable,
			Drawable fallbackDefaultIcon) {
		// A BitmapDrawable whose bitmap is already recycled cannot be drawn, so the fallback
		// replaces it; any exception raised while checking, such as from a null bitmap, also ends
		// in the fallback.
		try {
			if (icon != null) {

				if (drawable != null) {

					// 如果是BitmapDrawable，则判断是否已经被回收掉了
					if (drawable instanceof BitmapDrawable) {
						if (((BitmapDrawable) drawable).getBitmap()
								.isRecycled()) {
							setIconBackground(icon, fallbackDefaultIcon);

						} else {
							setIconBackground(icon, drawable);
						}
					} else {
						setIconBackground(icon, drawable);
					}

				} else {
					// 如果是空的直接设置给默认的
					setIconBackground(icon, fallbackDefaultIcon);
				}

			}
		} catch (Exception e) {

			// 设置图标出现异常时使用默认图标
			setIconBackground(icon, fallbackDefaultIcon);
		}

	}

	@Override
	public void onClick(View v) {

		// Each slot reads its entry again at tap time. The label lookup runs outside the try, so
		// only failures from launching are ignored, and the logged event key depends on
		// SidebarController.shown.
		if (v == appLayout1) {

			String appName = recentApps.get(0).activityInfo
					.loadLabel(context.getPackageManager()).toString();
			if (SidebarController.shown) {
				EventLogger.logEvent(getContext(),
						android.a.d.F, appName);
			} else {
				EventLogger.logEvent(getContext(),
						android.a.d.x, appName);
			}
			try {
				AppUtils.launchActivity(
						this.context,
						recentApps.get(0).activityInfo.packageName,
						recentApps.get(0).activityInfo.name);
				// Posted only when the launch did not throw.
				postUpdateMessage();
			} catch (Exception e) {
			}
		}

		if (v == appLayout2) {

			String appName = recentApps.get(1).activityInfo
					.loadLabel(context.getPackageManager()).toString();
			if (SidebarController.shown) {
				EventLogger.logEvent(getContext(),
						android.a.d.F, appName);
			} else {
				EventLogger.logEvent(getContext(),
						android.a.d.x, appName);
			}
			try {
				AppUtils.launchActivity(
						this.context,
						recentApps.get(1).activityInfo.packageName,
						recentApps.get(1).activityInfo.name);
				postUpdateMessage();
			} catch (Exception e) {
			}

		}
		if (v == appLayout3) {

			String appName = recentApps.get(2).activityInfo
					.loadLabel(context.getPackageManager()).toString();
			if (SidebarController.shown) {
				EventLogger.logEvent(getContext(),
						android.a.d.F, appName);
			} else {
				EventLogger.logEvent(getContext(),
						android.a.d.x, appName);
			}
			try {
				AppUtils.launchActivity(
						this.context,
						recentApps.get(2).activityInfo.packageName,
						recentApps.get(2).activityInfo.name);
				postUpdateMessage();
			} catch (Exception e) {
			}

		}

		if (v == appLayout4) {

			String appName = recentApps.get(3).activityInfo
					.loadLabel(context.getPackageManager()).toString();
			if (SidebarController.shown) {
				EventLogger.logEvent(getContext(),
						android.a.d.F, appName);
			} else {
				EventLogger.logEvent(getContext(),
						android.a.d.x, appName);
			}
			try {
				AppUtils.launchActivity(
						this.context,
						recentApps.get(3).activityInfo.packageName,
						recentApps.get(3).activityInfo.name);
				postUpdateMessage();
			} catch (Exception e) {
			}

		}
		if (v == appLayout5) {

			String appName = recentApps.get(4).activityInfo
					.loadLabel(context.getPackageManager()).toString();
			if (SidebarController.shown) {
				EventLogger.logEvent(getContext(),
						android.a.d.F, appName);
			} else {
				EventLogger.logEvent(getContext(),
						android.a.d.x, appName);
			}
			try {
				AppUtils.launchActivity(
						this.context,
						recentApps.get(4).activityInfo.packageName,
						recentApps.get(4).activityInfo.name);
				postUpdateMessage();
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Sends message code 4097 to the handler, if one was given.
	 */
	private void postUpdateMessage() {
		if (this.handler != null) {
			this.handler.obtainMessage(4097).sendToTarget();
		}
	}
}
