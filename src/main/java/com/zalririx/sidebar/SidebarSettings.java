/*
 * Derives sidebar geometry, colours and behaviour flags from display metrics, resources and the
 * default shared preferences, and keeps them in one shared instance. getInstance creates that
 * instance on its first call. The constructor converts fixed dp sizes to pixels and then calls
 * loadPreferences, which reads the stored options and can be called again to reload them. The
 * position helpers turn percentages of the current screen height into pixels. They query the
 * display on each call, so their results follow rotation.
 */
package com.zalririx.sidebar;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.zalririx.launcher.R;
import com.zalririx.launcher.util.ScreenUtils;
import com.zalririx.sidebar.ui.ThumbnailDrawable;

/**
 * Singleton holding the sidebar settings.
 * 
 */
public final class SidebarSettings {
	/**
	 * Created by the first getInstance call; the context passed to any later call is ignored.
	 */
	public static SidebarSettings instance = null;

	private WindowManager windowManager;
	public float density = 0.0f;
	public float scale = 1.0f;
	public int handleLocation = 1;
	public boolean animate = true;
	/**
	 * Held in dp. loadPreferences uses it as the base for minTrigger and maxTrigger.
	 */
	public int baseOffset = Integer.valueOf("60");
	public int sideMargin = 100;
	public int handleSpacing = 60;
	public int handleHeightDp = 60;
	public int handleHeightScaled = 60;
	public Drawable thumbnail;
	public int startRelative = 0;
	public boolean showRambar = false;
	/**
	 * A dp step: minTrigger adds it once to baseOffset and maxTrigger adds it three times.
	 */
	public int relOffset = 8;
	private int handleInset;
	private int handleHeight;
	public int handleHeightPx;
	private int handleWidth;
	public int handleWidthPx;
	public int minTrigger;
	public int maxTrigger;
	public int dragColor;
	public static boolean autoHideHandle = false;
	public static float handleOpacity;
	private int marginOffset;
	public int defaultColor;
	public boolean ready = false;
	public boolean sidebarShown = false;
	public boolean handleEnabled = true; //default: enabled
	
	public int thumbnailHeight;
	public int thumbnailWidth;
	public int launcherId;
	public int positionOffset;
	
	public int maxOffset;
	public int minOffset;
	public int lastState = 0;

	/**
	 * Get the sidebar settings
	 * 
	 * @param c
	 *            Context for setting retrieval
	 * 
	 * @return instance
	 */
	public static SidebarSettings getInstance(Context c) {
		if (instance == null) {
			instance = new SidebarSettings(c);
		}
		return instance;
	}

	/**
	 * Constructor creates all initial settings
	 * 
	 * @param c
	 *            Context for generation
	 */
	private SidebarSettings(Context c) {
		density = c.getResources().getDisplayMetrics().density;
		windowManager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		WindowManager wm = windowManager;
		wm.getDefaultDisplay().getSize(size);
		defaultColor = c.getResources().getColor(R.color.holo_blue_light);
		// The base handle height is 70 dp in pixels, for example 140 px at density 2.
		// getHandleCenterY and getHandleBottom use it.
		handleHeight = Math.round(70 * density);
		handleWidth = Math.round(20 * density);
		handleInset = Math.round(5 * density);
		marginOffset = c.getResources().getDimensionPixelSize(R.dimen.toucher_margin_width_offset);
		ready = true;
		maxOffset = Math.round(80 * density);
		minOffset = Math.round(40 * density);

		// These fields start in dp and are scaled to pixels only here, once per instance. For
		// example, 100 dp at density 3 becomes 300 px.
		sideMargin = Math.round(sideMargin * density);
		handleSpacing = Math.round(handleSpacing * density);
		handleHeightScaled = Math.round(handleHeightDp * density);
		positionOffset = Math.round(60 * density);
		// If either dimension lookup throws, the size stays 0 and the thumbnail drawable is built
		// with that size.
		try {
			thumbnailWidth = c.getResources().getDimensionPixelSize(R.dimen.thumbnail_width);
			thumbnailHeight = c.getResources().getDimensionPixelSize(R.dimen.thumbnail_height);
		} catch (Exception e) {
			
		}
		thumbnail = new ThumbnailDrawable(thumbnailWidth, thumbnailHeight);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
		// This must run after handleHeight is set, because the default for startRelative comes
		// from getHandleCenterY.
		loadPreferences(sp);
		
		// launcherId holds whatever ScreenUtils.getStatusBarHeight returns for this context.
		launcherId = ScreenUtils.getStatusBarHeight(c);
	}

	/**
	 * Load all settings for the sidebar
	 * 
	 * @param prefs
	 *            Instance of shared preferences
	 */
	public void loadPreferences(SharedPreferences prefs) {
		handleLocation = prefs.getInt("drag_handle_location_new", 1);
		animate = prefs.getBoolean("animate", true);
		baseOffset = Integer.valueOf("60");
		// The default is the centred handle top as a percentage of screen height. For a 1920 px
		// screen and a 140 px handle: (960 - 70) / (1920 / 100) = 890 / 19 = 46. A screen shorter
		// than 100 px makes the divisor 0 and throws ArithmeticException.
		startRelative = prefs.getInt("handle_pos_start_relative", (getHandleCenterY() / (getScreenHeight() / 100)));
		showRambar = prefs.getBoolean("show_rambar", false);
		handleHeightPx = prefs.getInt("handle_height", handleHeight);
		handleWidthPx = prefs.getInt("handle_width", handleWidth);
		// With baseOffset 60 and relOffset 8 at density 2: minTrigger = (60 + 8) * 2 = 136 px, and
		// maxTrigger = (60 + 24) * 2 = 168 px.
		minTrigger = Math.round(((Integer.valueOf(baseOffset) + relOffset)) * density);
		maxTrigger = Math.round(((Integer.valueOf(baseOffset) + (relOffset * 3))) * density);
		dragColor = prefs.getInt("drag_handle_color", defaultColor);
		// The opacity is stored as a 0–100 percentage and converted to a 0.0–1.0 fraction, so 100
		// becomes 1.0. It is static, so it is shared across the class.
		handleOpacity = prefs.getInt("drag_handle_opacity", 100) / 100.0f;
		autoHideHandle = prefs.getBoolean("auto_hide_handle", false);
		handleEnabled = prefs.getBoolean("drag_handle_enable", true);
		sidebarShown = false;
		lastState = Integer.valueOf("0");
		
		// the stored handle size is overridden by fixed defaults
		handleWidthPx = Math.round(20 * density);
		handleHeightPx = Math.round(70 * density);
	}

	public int getScreenHeight() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displaymetrics);
		return displaymetrics.heightPixels;
	}

	private int getScreenWidth() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displaymetrics);
		return displaymetrics.widthPixels;
	}

	public int getPanelWidth() {
		// Only a width strictly greater than the height counts as landscape; a square display
		// takes the portrait branch.
		boolean isLandscape = getScreenWidth() > getScreenHeight() ? true : false;
		if (isLandscape)  {
			// For 1920 x 1080 this gives max(1267, 1080) = 1267 px.
			return Math.max((int) (0.66F * getScreenWidth()), getScreenHeight());
		} else {
			// In portrait the panel spans the screen width minus the margin resource.
			return getScreenWidth() - marginOffset; 
		}
	}
	
	public int getHandleStartPx() {
		// The division runs first, so the percentage is applied to a truncated hundredth. For
		// example, 1920 / 100 = 19, and 19 * 46 = 874 rather than 883.
		return getScreenHeight() / 100 * startRelative;
	}
	
	public int percentOf(int percent) {
		return (getScreenHeight() / 100 * percent);
	}
	
	public int getHandleCenterY() {
		// This is the top edge that centres a handle of the base height vertically, not the centre
		// point itself.
		return (getScreenHeight() / 2) - (handleHeight / 2);
	}
	
	public int getHandleEnd() {
		// The end is measured from the stored percentage start using handleHeightPx, not the base
		// handleHeight used by the centre helpers.
		return getHandleStartPx()+handleHeightPx;
	}
	
	public int getOffsetPosition (int relative, int offset) {
		// Same truncated-percentage scheme as getHandleStartPx, plus a fixed pixel offset.
		return (getScreenHeight() / 100 * relative) + offset;
	}

	public int getHandleBottom() {
		// The bottom is measured from the centred top, so it ignores the stored start position.
		return (getHandleCenterY() + (handleHeight));
	}
}
