/*
 * Shows a panel with a blurred-wallpaper background in its own window and routes every close
 * request through hide(). show() builds the view once, attaches the root with layout params from
 * the settings, then either slides the content in or calls onShown directly. hide() clears shown,
 * drops the dim, then slides out or calls onHidden, which removes the window. The settings
 * singleton supplies width, side, dim amount and the animate flag and is read on every call, so
 * refreshLayout picks up changed values. An optional SidebarController gets close requests as a
 * broadcast, and its handle is told cancelPending on show and resumeTouch on hide.
 */
package com.zalririx.sidebar.ui;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zalririx.launcher.Launcher;
import com.zalririx.launcher.R;
import com.zalririx.launcher.util.BlurUtils;
import com.zalririx.sidebar.BackKeyInjector;
import com.zalririx.sidebar.SampleListView;
import com.zalririx.sidebar.SidebarController;
import com.zalririx.sidebar.SidebarSettings;
import com.zalririx.sidebar.showcase.ShowcaseView;

/**
 * Sidebar window added through WindowManager. shown becomes true only in onShown and false at the
 * start of hide(), and show()/hide() return early when already in that state.
 */
public final class SidebarOverlayWindow implements ShowcaseView.ShowcaseCallback {
	
	private Context context;
	private SidebarSettings settings;
	private WindowManager windowManager;
	/**
	 * Null until the first show() calls buildView; it is the window's root, and contentView is its
	 * only child.
	 */
	private FrameLayout overlayRoot;
	private boolean shown;
	/**
	 * May be null; then outside taps and Back call hide() directly instead of sending the hide
	 * broadcast.
	 */
	private SidebarController listener;
	private LayoutInflater inflater;
	/**
	 * Cleared by resetContent on every show and read by onHidden to decide whether to inject Back.
	 */
	private boolean cleanupPending;
	/**
	 * new Handler() binds to the constructing thread's Looper; it is the handler passed to
	 * BackKeyInjector.
	 */
	private Handler handler = new Handler();
	private View contentView;
	/**
	 * Both are replaced on every animateSlide call.
	 */
	private TranslateAnimation slideAnim;
	private AnimationSet slideSet;
	private SampleListView sampleList;
	
	public SidebarOverlayWindow(Context context) {
		this.context = context;
		windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		settings = SidebarSettings.getInstance(this.context);
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
	}

	public void setListener(SidebarController listener) {
		this.listener = listener;
	}

	/**
	 * Runs once, on the first show(). It inflates the content, sets a blurred crop of the
	 * wallpaper as its background, and wraps it in a FrameLayout root that holds the close
	 * listeners.
	 */
	private synchronized void buildView() {
		contentView = inflater.inflate(R.layout.new_view, null, false);	
		DisplayMetrics outMetrics = new DisplayMetrics ();
		// A second WindowManager lookup, used only for the display metrics that size the crop.
		WindowManager  winManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		winManager.getDefaultDisplay().getMetrics(outMetrics);
		// No readable static wallpaper (a live one, no access, no wallpaper service): a plain dark
		// background instead.
		Bitmap wallpaper = null;
		try {
			WallpaperManager wallPaperManager = WallpaperManager.getInstance(context);
			// A wallpaper drawable that is not a BitmapDrawable fails this cast, and the catch
			// leaves wallpaper null.
			wallpaper = ((BitmapDrawable) wallPaperManager.getDrawable()).getBitmap();
		} catch (Throwable e) {
		}
		if (wallpaper == null) {
			contentView.setBackgroundColor(0xCC202020);
		} else {
		
		// Crop the visible part of the wallpaper, downscale it and blur it as the background
		int xOffsetStep = 1;
		// The step is the workspace page count minus one, with a minimum of 1, so the division
		// below never divides by zero and the last page shows the wallpaper's right end.
		if (Launcher.workspace != null){
			xOffsetStep = Launcher.workspace.getChildCount() > 1 ? Launcher.workspace.getChildCount() - 1 : 1;
		}                    
		// For example, a 2160 px wallpaper on a 1080 px screen with 3 pages gives a 540 px step,
		// so page 2 starts at x = 1080.
		float wallpaperOffset = Math.max(0,(wallpaper.getWidth() - outMetrics.widthPixels)/xOffsetStep);
		int offsetX = 0;
		if (Launcher.workspace != null){
			// Page 0 starts at x = 0; page n starts at n steps, truncated to an int.
			offsetX = (int) (Launcher.workspace.getCurrentPage() != 0 ? wallpaperOffset*Launcher.workspace.getCurrentPage() : 0);
		}
		int y = 0;
		int displayWidth = outMetrics.widthPixels;
		int displayHeight = outMetrics.heightPixels;
		int wallpaperWidth = wallpaper.getWidth();
		int wallpaperHeight = wallpaper.getHeight();
		// createBitmap needs the crop to stay inside the wallpaper. For example, an offset of 720
		// with a 1080 px screen on a 1600 px wallpaper shrinks the width to 880.
		if (offsetX + displayWidth > wallpaperWidth) displayWidth = wallpaperWidth-offsetX;
		// The crop always starts at y = 0, and its height is capped at the wallpaper's height.
		if (displayHeight > wallpaperHeight) displayHeight = wallpaperHeight;
		Bitmap cropWallpaper =  Bitmap.createBitmap(wallpaper, offsetX, y, displayWidth, displayHeight);
		// At 8x a 1080x1920 crop becomes 135x240, so the blur runs on 1/64 of the pixels.
		float scaleFactor = 8.0f;
		View v = contentView;
		// The target bitmap is the crop divided by scaleFactor in each dimension, with truncation.
		Bitmap cropThenBlur = Bitmap.createBitmap((int) (cropWallpaper.getWidth() / scaleFactor),
                (int) (cropWallpaper.getHeight() / scaleFactor), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(cropThenBlur);
        // Scaling the canvas by 1/8 makes the full-size crop, drawn at 0,0, fill the small bitmap.
        // The translate first shifts the crop by the content view's own left and top, divided by
        // 8.
        c.translate(-v.getLeft()/scaleFactor, -v.getTop()/scaleFactor);
        c.scale(1 / scaleFactor, 1 / scaleFactor);
        Paint p = new Paint();
        // Bitmap filtering smooths the downscale instead of sampling single pixels.
        p.setFlags(Paint.FILTER_BITMAP_FLAG);
        c.drawBitmap(cropWallpaper, 0, 0, p);
        cropThenBlur = BlurUtils.blur(cropThenBlur);
		// The small blurred bitmap is stretched over the panel as its background.
		contentView.setBackgroundDrawable(new BitmapDrawable(context.getResources(),cropThenBlur));
		}
		sampleList = (SampleListView) contentView.findViewById(R.id.new_samplelistfragment);
		// The panel consumes every touch, so the root listener that closes the overlay only
		// receives touches outside the panel.
		contentView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = true;
				return handled;
			}
		});
		overlayRoot = new FrameLayout(context);
		overlayRoot.addView(contentView);
		

		// Only ACTION_DOWN counts, and only while shown is true, so taps during the slide-in or
		// slide-out fall through unhandled.
		overlayRoot.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean handled = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (shown) {
						// if the window is closed on first touch then use 'handled = true'
						if (listener != null) listener.sendHideOverlayBroadcast(); else hide();
						handled = true;
					}
				}
				return handled;
			}
		});
		// Only the first Back down event, with repeat count 0, asks to hide, so holding Back sends
		// one request.
		overlayRoot.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_DOWN)
						if (event.getRepeatCount() == 0) {
							if (shown) {
								if (listener != null) listener.sendHideOverlayBroadcast(); else hide();
								handled = true;
							}
						}
				}
				return handled;
			}
		});
	}
	
	/**
	 * Restores the list and content to full scale and visible, and clears cleanupPending before
	 * each show.
	 */
	private synchronized void resetContent() {
		sampleList.setLayoutParams(new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		sampleList.setScaleX(1);
		sampleList.setVisibility(View.VISIBLE);
		contentView.setScaleX(1.0f);
		cleanupPending = false;
	}
	
	public synchronized void show() {
		if (shown) return;
		// The view tree is built once and reused by every later show.
		if(overlayRoot == null) {
			buildView();
		}
		resetContent();
		// If addView throws, the root is removed and added once more. A second failure propagates.
		try {
			// settings.scale becomes the dim amount of the window.
			windowManager.addView(overlayRoot, createLayoutParams(settings.scale));
		} catch (Exception e) {
			// For example, calling show() again during the slide-in finds shown still false while
			// the root is attached, so addView fails; removing the root first lets the second
			// addView succeed.
			windowManager.removeView(overlayRoot);
			windowManager.addView(overlayRoot, createLayoutParams(settings.scale));
		}
		// With animation, onShown runs when the 200 ms slide-in ends. Until then shown stays
		// false.
		if (settings.animate) 
			animateSlide(true);
		else 
			onShown();		
	}
	
	/**
	 * Focus in touch mode lets the root's key listener receive Back. The list refresh is delayed
	 * by 500 ms.
	 */
	private synchronized void onShown() {
		overlayRoot.setFocusableInTouchMode(true);
		overlayRoot.requestFocus();
		overlayRoot.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The check guards the delayed run; sampleList is assigned only in buildView.
				if(sampleList!=null)
				sampleList.refresh();
			}
		}, 500);
		// shown is set only after focus is requested, so from here on Back and outside taps close
		// the panel.
		shown = true;
		if (listener != null) listener.getHandle().cancelPending();
	}
	
	/**
	 * Failures to remove the window are ignored, and handle touch is resumed in every case. A Back
	 * key is injected only when cleanupPending is set and settings.ready is false.
	 */
	private synchronized void onHidden() {
		try {
			// Removal fails, for example, when the root is no longer attached; the steps below
			// still run.
			windowManager.removeView(overlayRoot);
		} catch(Exception e) {}
		if (listener != null) listener.getHandle().resumeTouch();
		if (cleanupPending) {
			if (!settings.ready) {
				BackKeyInjector.injectBackKey(handler);
			}
		}
	}

	public synchronized void hide() {
		if (!shown) return;
		// shown is cleared before the slide-out, so repeated hide() calls return at once.
		shown = false;
		try {
			// While the sidebar is shown, the dim is set to 0 before the panel slides away.
			if (settings.sidebarShown)
				windowManager.updateViewLayout(overlayRoot, createLayoutParams(0.0f));
		} catch (Exception e) {}
		// With animation, the window stays attached until onHidden runs after the 200 ms
		// slide-out, but shown is already false.
		if (settings.animate) 
			animateSlide(false);
		else 
			onHidden();
	}
	
	/**
	 * The width comes from settings and the height is full. Dimming behind applies only while
	 * sidebarShown, with scale as the amount. handleLocation 0 anchors the panel right; any other
	 * value anchors it left.
	 */
	private WindowManager.LayoutParams createLayoutParams(float scale) {
		// TYPE_PHONE makes this a system overlay window, which the app may add only with the
		// overlay permission.
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				settings.getPanelWidth(), 
				WindowManager.LayoutParams.MATCH_PARENT, 
				WindowManager.LayoutParams.TYPE_PHONE, 
				settings.sidebarShown ? WindowManager.LayoutParams.FLAG_DIM_BEHIND : 0, 
				PixelFormat.TRANSLUCENT
		);
		// dimAmount runs from 0 (no dim) to 1 (black): a scale of 0.6 darkens what lies behind the
		// panel by 60%.
		if (settings.sidebarShown) params.dimAmount = scale;
		params.gravity = Gravity.TOP;
		// handleLocation 0 gives TOP|RIGHT; for example, 1 gives TOP|LEFT.
		params.gravity |= (settings.handleLocation == 0) ? Gravity.RIGHT : Gravity.LEFT; 
		return params;
	}

	public boolean isShown() {
		return shown;
	}

	public void refreshLayout() {	
		try {
			// Only a shown window is updated, so a change made during a slide has no effect until
			// the next refresh or show; failures are swallowed.
			if (shown) windowManager.updateViewLayout(overlayRoot, createLayoutParams(settings.scale));
		} catch (Exception e) {}
		
	}
	/**
	 * Slides by the panel width toward or away from the handle side over 200 ms. Fill-after keeps
	 * the end position. onHidden is posted to the root's queue instead of running inside the
	 * animation callback.
	 */
	private void animateSlide(final boolean show){
		// The slide distance equals the panel width, so the content starts or ends just outside
		// its window.
		int overlayWidth = settings.getPanelWidth();
		slideSet = new AnimationSet(true);		
		if (show)
		{
			if (settings.handleLocation == 0) {			
				// Right-anchored panel: with a width of 300 px, the content enters from x = 300
				// and ends at 0.
				slideAnim = new TranslateAnimation(overlayWidth, 0, 0, 0);
			}
			else {
				slideAnim = new TranslateAnimation(-overlayWidth, 0, 0, 0);
			}
			slideAnim.setDuration(200);			 
		}
		else {
			if (settings.handleLocation == 0) {			
				// Slide-out mirrors slide-in: from 0 to plus the width on the right side, or to
				// minus the width on the left.
				slideAnim = new TranslateAnimation(0, overlayWidth, 0, 0);
			}
			else {
				slideAnim = new TranslateAnimation(0, -overlayWidth, 0, 0);
			}
			slideAnim.setDuration(200);			 
		}	
		// Fill-after is set on the set, so after a slide-out the content stays off-screen until
		// the window is removed.
		slideSet.setFillAfter(true);
		slideAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if(!show){	
					overlayRoot.post(
					 new Runnable() {
						 @Override
					     public void run() {
							 onHidden();
					    }});
				} 
				else{
					onShown();	
				}
			    
			}
		});
		slideSet.addAnimation(slideAnim);
		// Only the content is animated; the root window keeps its place and size throughout.
		contentView.startAnimation(slideSet);
	}
	
}
