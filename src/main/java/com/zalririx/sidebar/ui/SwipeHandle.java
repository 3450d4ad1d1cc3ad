/*
 * Keeps a small edge handle in its own overlay window through WindowManager, and lets the user
 * swipe it or drag it to the other side. A touch-down on the handle image saves the touch points
 * and schedules longPressRunnable. A sideways swipe before that runnable fires broadcasts an
 * overlay-show intent, while a long press sets isDragging so that move events carry the window
 * under the finger. Lifting the finger calls snapToEdge, which hands off to animateToPosition;
 * that slides the window to the nearer edge and saves the side and relative height in the default
 * SharedPreferences. The shared flags isAttached, touchEnabled, isCollapsed and isDragging control
 * which of these steps may run, and show/hide, cancelPending/resumeTouch and hideRunnable switch
 * them between gestures.
 */
package com.zalririx.sidebar.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalririx.launcher.R;
import com.zalririx.sidebar.BackKeyInjector;
import com.zalririx.sidebar.SidebarController;
import com.zalririx.sidebar.SidebarSettings;
import com.zalririx.sidebar.showcase.ShowcaseView;

/**
 * Implements ShowcaseView.ShowcaseCallback but has no callback method of its own here; the class
 * is final.
 */
public final class SwipeHandle implements ShowcaseView.ShowcaseCallback {
    /**
     * The current scale animator; animateScale and resetHandle cancel it before starting a new
     * one, so only one scale animation drives handleImage at a time.
     */
    private Animator handleAnimator;
    /**
     * True while gestureView is added to the window manager; show and hide check it so the view is
     * never added twice or removed when absent.
     */
    private boolean isAttached;
    /**
     * True when auto-hide has shrunk the handle to the overlay drawable; a touch-down in this
     * state only reopens the handle instead of starting a gesture.
     */
    private boolean isCollapsed;
    private boolean isDefaultLocation;
    /**
     * Set by longPressRunnable and cleared on the next touch-down; move and up events branch on it
     * between swipe handling and drag handling.
     */
    private boolean isDragging;
    private boolean isPendingShow;
    private boolean showcaseShown;
    /**
     * When false, both touch listeners ignore every event; it is cleared after a swipe broadcast,
     * by hide and by cancelPending, and set again by show and resumeTouch.
     */
    private boolean touchEnabled = true;
    private int touchSlop;
    /**
     * The window parameters last applied while dragging or snapping, rebuilt on every move event
     * and animation frame.
     */
    private WindowManager.LayoutParams windowParams;
    private WindowManager windowManager;
    int containerHeight;
    int containerWidth;
    private Context context;
    private FrameLayout gestureView;
    private float[] downPosition = new float[2];
    private float[] localTouchPosition = new float[2];
    /**
     * Raw screen point of the touch-down, updated on each drag move; before a long press it stays
     * at the down point, so the swipe test measures the total sideways travel since touch-down.
     */
    private float[] lastRawPosition = new float[2];
    private Handler handler;
    // Measured size of the drag handle
    int handleHeight;
    int handleWidth;
    ImageView handleImage;
    private Drawable entryBarDrawable;
    private Drawable overlayDrawable;
    /**
     * The drawable picked by refreshHandle or resetHandle: entry bar when open, overlay when
     * collapsed, mirrored for location 0.
     */
    Drawable currentDrawable;
    // Interpolator for open/close animation
    private LinearInterpolator interpolator;

    // Preferences
    private SidebarSettings config;
    private boolean autoHideEnabled = true;
    private int pointerId = -1;
    /**
     * Touch flags and scratch state; autoHideEnabled is only written by its setter, while the
     * touch code reads SidebarSettings.autoHideHandle.
     */
    private int[] tmpLocation = new int[4];
    private boolean isScrolling = false;

    private SidebarController listener;

    // Runs after a long press on the handle: shows the showcase once and starts dragging
    private Runnable longPressRunnable = new Runnable() {
        // Posted on touch-down with the system long-press timeout and removed on up, cancel or a
        // sideways swipe, so it runs only when the finger stays down long enough without swiping.
        public final void run() {
            if (!SwipeHandle.this.showcaseShown) {
                // The preference check is posted to the view's queue, so showcaseShown becomes
                // true one message later; isDragging below is set right away either way.
                SwipeHandle.this.gestureView.post(new Runnable() {
                    public final void run() {
                        boolean bRet = true;
                        // The "showcase_quick_done" preference makes this first-run branch run
                        // once per install, and showcaseShown stops the check from being posted
                        // again for this instance.
                        if (!SwipeHandle.this.preferences.getBoolean("showcase_quick_done", false)) {
                            SwipeHandle.this.preferences.edit().putBoolean("showcase_quick_done", true).commit();
                            new ShowcaseView.ConfigOptions().singleShot = true;
                            Point showCenter = new Point();
                            SwipeHandle.this.windowManager.getDefaultDisplay().getSize(showCenter);
                            SwipeHandle.this.showcaseShown = true;
                        } else {
                            SwipeHandle.this.showcaseShown = true;
                            bRet = false;
                        }
                    }
                });
            }
            SwipeHandle.this.handleImage.invalidate();
            SwipeHandle.this.isDragging = true;
        }
    };
    /**
     * Posted 3000 ms after a touch-down or cancel when auto-hide is on; it collapses the handle
     * only if it is not collapsed already.
     */
    private Runnable hideRunnable = new Runnable() {
        public final void run() {
            if (!SwipeHandle.this.isCollapsed) {
                SwipeHandle.this.refreshHandle(false);
            }
        }
    };
    private SharedPreferences preferences;
    private HorizontalScrollView[] scrollViews = new HorizontalScrollView[3];

    /**
     * Sideways distance in pixels that turns a touch into a swipe; for example a down at x=1000
     * and a move to x=940 gives 60 > 50, so the overlay broadcast fires.
     */
    private int swipeThreshold = 50;


    /**
     * Slides the window from the finger's x toward snapToX over 800 ms, then settles it against
     * the edge and saves its place. The slide's end point lies a quarter of the view width past
     * the edge, so the window overshoots before onAnimationEnd places it at the final x.
     */
    private void animateToPosition(float xRawStart, final float snapToX, final float snapToY) {
        int displayWidth = this.windowManager.getDefaultDisplay().getWidth();
        ValueAnimator valueAnimator;

        // The side is chosen from the start x, not from snapToX; snapToEdge makes the two agree
        // because it picks snapToX from the same half-screen test.
        if (xRawStart < displayWidth / 2) {
            valueAnimator = ValueAnimator.ofFloat(new float[]{xRawStart, snapToX - (float) (this.gestureView.getWidth() / 4)});
        } else {
            valueAnimator = ValueAnimator.ofFloat(new float[]{xRawStart, snapToX + (float) (this.gestureView.getWidth() / 4)});
        }
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public final void onAnimationUpdate(ValueAnimator finishPosition) {
                float xRaw = ((Float) finishPosition.getAnimatedValue()).floatValue();
                // The animated value is treated as the window's center, so half the view width is
                // subtracted to get its left x; y stays fixed at snapToY during the slide.
                SwipeHandle.this.windowParams = SwipeHandle.this.buildDragParams(xRaw - ((float) (SwipeHandle.this.gestureView.getWidth() / 2)), snapToY);
                SwipeHandle.this.windowParams.width = (int) SwipeHandle.this.context.getResources().getDimension(R.dimen.switcher_drag_swipe_width);
                SwipeHandle.this.windowParams.height = (int) SwipeHandle.this.context.getResources().getDimension(R.dimen.switcher_drag_swipe_height);
                SwipeHandle.this.windowManager.updateViewLayout(SwipeHandle.this.gestureView, SwipeHandle.this.windowParams);
            }
        });
        // Copied into a final local so the end listener can repeat the left/right test.
        final float f = xRawStart;
        valueAnimator.addListener(new Animator.AnimatorListener() {
            public final void onAnimationStart(Animator arg0) {
            }

            public final void onAnimationRepeat(Animator arg0) {
            }

            public final void onAnimationCancel(Animator arg0) {
            }

            // Runs after the slide and brings the handle back to its configured size, then pins
            // the window to the edge with that size.
            public final void onAnimationEnd(Animator arg0) {
                SwipeHandle.this.handleImage.setScaleType(ImageView.ScaleType.FIT_XY);
                FrameLayout.LayoutParams lpHandle = (FrameLayout.LayoutParams) SwipeHandle.this.handleImage.getLayoutParams();
                lpHandle.width = SwipeHandle.this.config.handleWidthPx;
                lpHandle.height = SwipeHandle.this.config.handleHeightPx;
                SwipeHandle.this.handleImage.setLayoutParams(lpHandle);
                // On the left, the window ends at x = snapToX, which is 0 from snapToEdge; on the
                // right, it ends at displayWidth minus the handle width, so its right side touches
                // the screen edge, and the drawable is mirrored to face inward.
                if (f < (float) (displayWidth / 2)) {
                    SwipeHandle.this.windowParams = SwipeHandle.this.buildDragParams(snapToX, snapToY);
                    SwipeHandle.this.handleImage.setImageDrawable(SwipeHandle.this.context.getResources().getDrawable(R.drawable.free_swipe__entry_bar));
                } else {
                    SwipeHandle.this.windowParams = SwipeHandle.this.buildDragParams((float) (displayWidth - SwipeHandle.this.config.handleWidthPx), snapToY);
                    Drawable tmp = SwipeHandle.this.context.getResources().getDrawable(R.drawable.free_swipe__entry_bar);
                    Drawable tmpOut = DrawableUtils.mirror(SwipeHandle.this.context.getResources(), tmp);
                    SwipeHandle.this.handleImage.setImageDrawable(tmpOut);
                }
                // Fades the handle in from transparent over 2 seconds after it lands.
                ObjectAnimator.ofFloat(SwipeHandle.this.handleImage, View.ALPHA, new float[]{0.0f, 1.0f}).setDuration(2000).start();
                SwipeHandle.this.windowParams.width = SwipeHandle.this.config.handleWidthPx;
                SwipeHandle.this.windowParams.height = SwipeHandle.this.config.handleHeightPx;
                SwipeHandle.this.windowManager.updateViewLayout(SwipeHandle.this.gestureView, SwipeHandle.this.windowParams);
                SharedPreferences.Editor editor = SwipeHandle.this.preferences.edit();
                // config.handleLocation is read here, after the slide ends, so it holds the side
                // that the up handler set just after calling snapToEdge.
                editor.putInt("drag_handle_location_new", SwipeHandle.this.config.handleLocation);
                // Stores the top of the view as a percentage of screen height. For example, with a
                // screen height of 2000 the divisor is 20; snapToY=900 and a view height of 200
                // give (900-100)/20 = 40.
                editor.putInt("handle_pos_start_relative", (int) (snapToY - ((float) (SwipeHandle.this.gestureView.getHeight() / 2))) / (SwipeHandle.this.config.getScreenHeight() / 100));
                editor.commit();
            }
        });
        valueAnimator.setDuration(800).start();
        // isAttached is set when the slide starts, not when it ends.
        this.isAttached = true;
    }

    /**
     * Runs a 200 ms linear horizontal scale on the handle image: 0→1 when opening, 1→0 when
     * closing. When closing, the end listener then shows currentDrawable at full width, so a
     * collapsed handle appears as the overlay drawable and not as an empty view.
     */
    private void animateScale(final boolean open) {
        if (this.handleAnimator != null) {
            this.handleAnimator.cancel();
        }
        // Location 0 puts the handle on the right, so the pivot sits at the right side and the
        // handle grows and shrinks against the screen edge; any other location pivots on the left
        // side.
        if (this.config.handleLocation == 0) {
            this.handleImage.setPivotX((float) this.config.handleWidthPx);
        } else {
            this.handleImage.setPivotX(0.0f);
        }
        if (open) {
            this.handleImage.setScaleX(1.0f);
            this.handleImage.setImageDrawable(this.currentDrawable);
            LinearInterpolator linear = this.interpolator;
            ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(this.handleImage, View.SCALE_X, new float[]{0.0f, 1.0f});
            scaleAnimator.setInterpolator(linear);
            Animator timedAnimator = scaleAnimator.setDuration(200);
            timedAnimator.start();
            this.handleAnimator = timedAnimator;
        } else {
            this.handleImage.setScaleX(1.0f);
            LinearInterpolator linear = this.interpolator;
            ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(this.handleImage, View.SCALE_X, new float[]{1.0f, 0.0f});
            scaleAnimator.setInterpolator(linear);
            Animator timedAnimator = scaleAnimator.setDuration(200);
            timedAnimator.start();
            this.handleAnimator = timedAnimator;
        }
        // The listener is attached after start(), which is still before the 200 ms animation can
        // end, so onAnimationEnd still fires.
        this.handleAnimator.addListener(new Animator.AnimatorListener() {
            public final void onAnimationStart(Animator arg0) {
            }

            public final void onAnimationRepeat(Animator arg0) {
            }

            public final void onAnimationCancel(Animator arg0) {
            }

            public final void onAnimationEnd(Animator arg0) {
                // When opening, currentDrawable is already set before the scale starts, so only
                // the closing case swaps the image at the end.
                if (!open) {
                    SwipeHandle.this.handleImage.setImageDrawable(SwipeHandle.this.currentDrawable);
                    SwipeHandle.this.handleImage.setScaleX(1.0f);
                }
            }
        });
    }

    /**
     * Builds the views and the initial look but does not attach the window; show() must be called
     * to add it. Three horizontal scroll views, each wrapping a horizontal LinearLayout
     * (orientation 0), are created and stored.
     */
    public SwipeHandle(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        this.config = SidebarSettings.getInstance(this.context);
        this.handler = new Handler();
        HorizontalScrollView view = new HorizontalScrollView(this.context);
        view.setHorizontalScrollBarEnabled(false);
        LinearLayout container = new LinearLayout(this.context);
        container.setOrientation(0);
        view.addView(container);
        this.scrollViews[0] = view;
        view = new HorizontalScrollView(this.context);
        view.setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(this.context);
        container.setOrientation(0);
        view.addView(container);
        this.scrollViews[1] = view;
        view = new HorizontalScrollView(this.context);
        view.setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(this.context);
        container.setOrientation(0);
        view.addView(container);
        this.scrollViews[2] = view;
        // The handle counts as being at its default location until the settings report that they
        // are ready.
        this.isDefaultLocation = !this.config.ready;
        this.entryBarDrawable = this.context.getResources().getDrawable(R.drawable.free_swipe__entry_bar);
        this.overlayDrawable = this.context.getResources().getDrawable(R.drawable.drag_handle_overlay);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.interpolator = new LinearInterpolator();
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final float swipe_w = this.context.getResources().getDimension(R.dimen.switcher_drag_swipe_width);
        final float swipe_h = this.context.getResources().getDimension(R.dimen.switcher_drag_swipe_height);
        this.gestureView = (FrameLayout) inflater.inflate(R.layout.gesture_view, null, false);
        // Receives the rest of a gesture after the handle image declines the touch-down, because
        // the image listener returns false in that case. It returns true for every event while
        // touch is enabled.
        this.gestureView.setOnTouchListener(new View.OnTouchListener() {
            public final boolean onTouch(View view, MotionEvent event) {
                boolean handled = false;
                if (SwipeHandle.this.touchEnabled) {
                    FrameLayout.LayoutParams lpHandle;
                    int action = event.getAction();
                    float rawX = event.getRawX();
                    float rawY = event.getRawY();
                    switch (action) {
                        // ACTION_UP
                        case 1:
                            // Finger lifted: the pending long press is dropped. After a drag, the
                            // window snaps to the edge and the side is recorded, with 0 (right)
                            // when rawX is in the right half or on the midline and 1 (left)
                            // otherwise.
                            SwipeHandle.this.handler.removeCallbacks(SwipeHandle.this.longPressRunnable);
                            if (SwipeHandle.this.isDragging) {
                                SwipeHandle.this.snapToEdge(rawX, rawY);
                                if (rawX >= (float) (SwipeHandle.this.windowManager.getDefaultDisplay().getWidth() / 2)) {
                                    SwipeHandle.this.config.handleLocation = 0;
                                } else {
                                    SwipeHandle.this.config.handleLocation = 1;
                                }
                            }
                            break;
                        // ACTION_MOVE
                        case 2:
                            // Without a long press yet, moves only test for a sideways swipe; a
                            // swipe broadcasts the show-overlay intent and then disables touch
                            // until show or resumeTouch turns it back on.
                            if (!SwipeHandle.this.isDragging) {
                                // A horizontal swipe before the long press opens the overlay
                                if (Math.abs(SwipeHandle.this.lastRawPosition[0] - rawX) > ((float) SwipeHandle.this.swipeThreshold)) {
                                    Intent i = new Intent("com.zalririx.launcher.toucher.ACTION_SHOW_OVERLAY");
                                    SwipeHandle.this.context.sendBroadcast(i);
                                    SwipeHandle.this.touchEnabled = false;
                                    SwipeHandle.this.handler.removeCallbacks(SwipeHandle.this.longPressRunnable);
                                }
                                break;
                            }
                            // Takes the current sizes of the container and the handle before they
                            // are resized for dragging below.
                            SwipeHandle.this.containerWidth = SwipeHandle.this.gestureView.getWidth();
                            SwipeHandle.this.containerHeight = SwipeHandle.this.gestureView.getHeight();
                            SwipeHandle.this.handleWidth = SwipeHandle.this.handleImage.getWidth();
                            SwipeHandle.this.handleHeight = SwipeHandle.this.handleImage.getHeight();
                            // During a drag the handle shows a different drawable, centered inside
                            // the larger swipe-sized view.
                            SwipeHandle.this.handleImage.setImageDrawable(SwipeHandle.this.context.getResources().getDrawable(R.drawable.free_swipe__fcell));
                            SwipeHandle.this.lastRawPosition[0] = event.getRawX();
                            SwipeHandle.this.lastRawPosition[1] = event.getRawY();
                            SwipeHandle.this.windowParams = SwipeHandle.this.buildTouchParams(SwipeHandle.this.lastRawPosition[0], SwipeHandle.this.lastRawPosition[1]);
                            // x and y from buildTouchParams are overridden: x centers the view on
                            // the finger and y puts it above the finger by height/1.4. For
                            // example, with a height of 140 and rawY=800, y = 800 - 100 = 700.
                            SwipeHandle.this.windowParams.x = (int) (SwipeHandle.this.lastRawPosition[0] - ((float) (SwipeHandle.this.gestureView.getWidth() / 2)));
                            SwipeHandle.this.windowParams.y = (int) (SwipeHandle.this.lastRawPosition[1] - SwipeHandle.this.gestureView.getHeight() / 1.4d);
                            lpHandle = (FrameLayout.LayoutParams) SwipeHandle.this.handleImage.getLayoutParams();
                            lpHandle.width = (int) swipe_w;
                            lpHandle.height = (int) swipe_h;
                            // Top-left gravity makes x and y absolute screen coordinates while
                            // dragging, unlike the edge-relative resting window.
                            SwipeHandle.this.windowParams.gravity = Gravity.TOP | Gravity.LEFT;
                            SwipeHandle.this.windowParams.width = (int) (swipe_w);
                            SwipeHandle.this.windowParams.height = (int) (swipe_h);
                            SwipeHandle.this.handleImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            SwipeHandle.this.handleImage.setLayoutParams(lpHandle);
                            SwipeHandle.this.windowManager.updateViewLayout(SwipeHandle.this.gestureView, SwipeHandle.this.windowParams);
                            break;
                        // ACTION_CANCEL
                        case 3:
                            // On cancel the whole window is rebuilt: it is detached, the handle is
                            // re-added with its default size, the window is re-added with resting
                            // parameters, the handle scales open, and it hides again after 3 s
                            // when auto-hide is on.
                            SwipeHandle.this.handler.removeCallbacks(SwipeHandle.this.longPressRunnable);
                            SwipeHandle.this.windowManager.removeView(SwipeHandle.this.gestureView);
                            SwipeHandle.this.gestureView.removeAllViews();
                            SwipeHandle.this.handleImage.setScaleX(1.0f);
                            SwipeHandle.this.gestureView.addView(SwipeHandle.this.handleImage, SwipeHandle.this.buildHandleLayoutParams());
                            SwipeHandle.this.windowManager.addView(SwipeHandle.this.gestureView, SwipeHandle.this.buildWindowParams());
                            SwipeHandle.this.animateScale(true);
                            if (SidebarSettings.autoHideHandle) {
                                SwipeHandle.this.handler.postDelayed(SwipeHandle.this.hideRunnable, 3000);
                            }
                            // If a show was pending while the settings are not ready, a back key
                            // is injected through the handler.
                            if (SwipeHandle.this.isPendingShow && !SwipeHandle.this.config.ready) {
                                BackKeyInjector.injectBackKey(SwipeHandle.this.handler);
                            }
                            break;
                        default:
                            break;
                    }
                    handled = true;
                }
                return handled;
            }
        });
        this.handleImage = new ImageView(this.context);
        this.handleImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // Handles only touch-down on the image and declines it in the normal case, so the parent
        // gestureView receives the move, up and cancel events that follow.
        this.handleImage.setOnTouchListener(new View.OnTouchListener() {
            public final boolean onTouch(View v, MotionEvent event) {
                boolean consumed = false;
                int action = event.getAction();
                if (SwipeHandle.this.touchEnabled) {
                    switch (action) {
                        // ACTION_DOWN
                        case 0:
                            // A touch on a collapsed handle only reopens it and schedules it to
                            // collapse again; returning true keeps the rest of that gesture away
                            // from the drag and swipe logic.
                            if (SwipeHandle.this.isCollapsed && SidebarSettings.autoHideHandle) {
                                SwipeHandle.this.refreshHandle(true);
                                SwipeHandle.this.handler.postDelayed(SwipeHandle.this.hideRunnable, 3000);
                                consumed = true;
                                break;
                            }
                            // Starts a possible gesture: records the local and raw down points and
                            // arms the long-press timer.
                            SwipeHandle.this.isDragging = false;
                            SwipeHandle.this.localTouchPosition[0] = event.getX();
                            SwipeHandle.this.localTouchPosition[1] = event.getY();
                            SwipeHandle.this.downPosition[0] = event.getRawX();
                            SwipeHandle.this.downPosition[1] = event.getRawY();
                            SwipeHandle.this.lastRawPosition[0] = event.getRawX();
                            SwipeHandle.this.lastRawPosition[1] = event.getRawY();
                            SwipeHandle.this.handler.postDelayed(SwipeHandle.this.longPressRunnable, (long) ViewConfiguration.getLongPressTimeout());
                            break;
                        default:
                            break;
                    }
                }
                return consumed;
            }
        });
        this.gestureView.addView(this.handleImage, buildHandleLayoutParams());
        // Sets the first look: collapsed when auto-hide is on, otherwise open with isCollapsed
        // cleared.
        if (SidebarSettings.autoHideHandle) {
            resetHandle(false);
            return;
        }
        resetHandle(true);
        this.isCollapsed = false;
    }

    /**
     * Resting window at the saved start height and side, with x left at 0.
     */
    private WindowManager.LayoutParams buildWindowParams() {
        // updateWindowParams and the cancel handler use these parameters to put the window back at
        // rest; TYPE_PHONE makes it an overlay, and the flags let touches outside it reach other
        // windows.
        WindowManager.LayoutParams lp;
        lp = new WindowManager.LayoutParams(this.config.handleWidthPx, this.config.handleHeightPx,
                WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
        lp.gravity = (this.config.handleLocation == 1) ? Gravity.TOP | Gravity.LEFT : Gravity.TOP | Gravity.RIGHT;
        lp.y = this.config.getHandleStartPx();
        return lp;
    }

    /**
     * Absolute top-left positioned parameters used during the snap animation.
     * FLAG_LAYOUT_NO_LIMITS lets the window move past the screen edge during the overshoot. y is
     * lifted by height/1.5; for example, y=900 with a height of 150 gives 800.
     */
    public final WindowManager.LayoutParams buildDragParams(float x, float y) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(this.config.handleWidthPx, this.config.handleHeightPx,
                WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        lp.x = (int) x;
        lp.y = (int) (y - this.gestureView.getHeight() / 1.5d);
        return lp;
    }

    /**
     * Keeps the handle image centered in the gesture view at its configured size.
     */
    private FrameLayout.LayoutParams buildHandleLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.config.handleWidthPx, this.config.handleHeightPx);
        params.gravity = Gravity.CENTER;
        return params;
    }

    // Window params that center the gesture view under the finger while dragging
    private WindowManager.LayoutParams buildTouchParams(float x, float y) {
        // Sized to the handle here, but the move handler then overwrites x, y, width and height.
        WindowManager.LayoutParams configTouch = new WindowManager.LayoutParams(this.config.handleWidthPx, this.config.handleHeightPx,
                WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
        configTouch.gravity = Gravity.TOP | Gravity.LEFT;
        configTouch.x = (int) (x - ((float) (this.gestureView.getWidth() / 2)));
        // Offset upward by height/1.3; for example, y=800 with a height of 130 gives 700.
        configTouch.y = (int) (y - this.gestureView.getHeight() / 1.3d);
        return configTouch;
    }

    /**
     * Picks the drawable for the open or closed state like refreshHandle, but without applying
     * handleOpacity and without a visible scale change. The 1→1 animation keeps the handle at full
     * width while still storing an animator in handleAnimator that later calls can cancel.
     */
    private void resetHandle(final boolean open) {
        this.currentDrawable = this.entryBarDrawable;

        // With auto-hide, the state is recorded in isCollapsed; without it, only the drawable
        // follows the open flag, and isCollapsed is left unchanged.
        if (SidebarSettings.autoHideHandle) {
            this.isCollapsed = !open;
            if (this.isCollapsed) {
                this.currentDrawable = this.overlayDrawable;
            }
        } else if (!open) {
            this.currentDrawable = this.overlayDrawable;
        }
        if (this.config.handleLocation == 0) {
            this.currentDrawable = DrawableUtils.mirror(this.context.getResources(), this.currentDrawable);
        }
        this.currentDrawable = DrawableUtils.tint(this.context.getResources(), -1, this.currentDrawable);
        if (this.handleAnimator != null) {
            this.handleAnimator.cancel();
        }
        if (this.config.handleLocation == 0) {
            this.handleImage.setPivotX((float) this.config.handleWidthPx);
        } else {
            this.handleImage.setPivotX(0.0f);
        }
        this.handleImage.setScaleX(1.0f);
        this.handleImage.setImageDrawable(this.currentDrawable);
        LinearInterpolator linear = this.interpolator;
        ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(this.handleImage, View.SCALE_X, new float[]{1.0f, 1.0f});
        scaleAnimator.setInterpolator(linear);
        Animator timedAnimator = scaleAnimator.setDuration(200);
        timedAnimator.start();
        this.handleAnimator = timedAnimator;
        this.handleAnimator.addListener(new Animator.AnimatorListener() {
            public final void onAnimationStart(Animator arg0) {
            }

            public final void onAnimationRepeat(Animator arg0) {
            }

            public final void onAnimationCancel(Animator arg0) {
            }

            public final void onAnimationEnd(Animator arg0) {
                if (!open) {
                    SwipeHandle.this.handleImage.setImageDrawable(SwipeHandle.this.currentDrawable);
                    SwipeHandle.this.handleImage.setScaleX(1.0f);
                }
            }
        });
    }

    /**
     * Chooses the open or collapsed drawable, mirrors it for the right side, applies the opacity
     * setting and runs the scale animation. For example, handleOpacity 0.5 gives alpha (int) 127.5
     * = 127.
     */
    private void refreshHandle(final boolean open) {
        this.currentDrawable = this.entryBarDrawable;
        if (SidebarSettings.autoHideHandle) {
            this.isCollapsed = !open;
            if (this.isCollapsed) {
                this.currentDrawable = this.overlayDrawable;
            }
        } else if (!open) {
            this.currentDrawable = this.overlayDrawable;
        }
        if (this.config.handleLocation == 0) {
            this.currentDrawable = DrawableUtils.mirror(this.context.getResources(), this.currentDrawable);
        }
        this.currentDrawable = DrawableUtils.tint(this.context.getResources(), -1, this.currentDrawable);
        this.currentDrawable.setAlpha((int) (255.0f * SidebarSettings.handleOpacity));
        animateScale(open);
    }

    /**
     * Reapplies the look after a settings change: collapsed when auto-hide is on, open otherwise.
     * Only a null argument also attaches or detaches the window according to handleEnabled.
     */
    public final void onConfigChanged(String where) {
        if (SidebarSettings.autoHideHandle) {
            refreshHandle(false);
        } else {
            refreshHandle(true);
            this.isCollapsed = false;
        }
        if (where == null) {
            if (this.config.handleEnabled) {
                show();
            } else {
                hide();
            }
        }
    }

    /**
     * Synchronized with hide, so both change isAttached and the window under the same lock. The
     * resting window is placed by gravity against the chosen edge with y from the saved start, and
     * touch is enabled again.
     */
    public final synchronized void show() {
        if (!this.isAttached) {
            this.handleImage.setLayoutParams(buildHandleLayoutParams());
            WindowManager windowManager = this.windowManager;
            FrameLayout gestureView = this.gestureView;
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(this.config.handleWidthPx, this.config.handleHeightPx,
                    WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
            // Left only for location 1, right for any other value.
            int gravity = (this.config.handleLocation == 0 || this.config.handleLocation != 1) ? Gravity.TOP | Gravity.RIGHT : Gravity.TOP | Gravity.LEFT;
            lp.gravity = gravity;
            lp.y = this.config.getHandleStartPx();
            windowManager.addView(gestureView, lp);
            this.isAttached = true;
            this.touchEnabled = true;
        }
    }

    /**
     * Detaches the window and disables touch; a second call does nothing because isAttached is
     * false.
     */
    public final synchronized void hide() {
        if (this.isAttached) {
            this.windowManager.removeView(this.gestureView);
            this.isAttached = false;
            this.touchEnabled = false;
        }
    }

    /**
     * Drops any pending long press or auto-hide, collapses the handle and ignores touches until
     * resumeTouch is called.
     */
    public final void cancelPending() {
        this.handler.removeCallbacks(this.longPressRunnable);
        this.handler.removeCallbacks(this.hideRunnable);
        refreshHandle(false);
        this.touchEnabled = false;
    }

    /**
     * Undoes cancelPending: it collapses or opens the handle according to the auto-hide setting
     * and accepts touches again.
     */
    public final void resumeTouch() {
        if (SidebarSettings.autoHideHandle) {
            refreshHandle(false);
        } else {
            refreshHandle(true);
        }
        this.touchEnabled = true;
    }

    public final boolean isShowing() {
        return this.isAttached;
    }

    /**
     * Moves an attached window back to its resting edge and height; when the window is detached,
     * nothing changes.
     */
    public final void updateWindowParams() {
        if (this.isAttached) {
            this.windowManager.updateViewLayout(this.gestureView, buildWindowParams());
        }
    }

    // Moves the handle to the nearest screen edge after a drag
    public final void snapToEdge(final float xRaw, final float yRaw) {
        // Picks the side by which half of the screen x is in (left snaps to 0, right to
        // displayWidth) and then limits y. At or below the bottom of the display, y becomes
        // displayHeight minus the view height; at or above config.launcherId, y becomes that value
        // plus yRaw plus 70, for example 60 + 40 + 70 = 170; otherwise yRaw is kept.
        this.handleImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        Drawable d = this.context.getResources().getDrawable(R.drawable.free_swipe__entry_bar);
        DrawableUtils.tint(this.context.getResources(), -1, d);
        int displayWidth = this.windowManager.getDefaultDisplay().getWidth();
        int displayHeight = this.windowManager.getDefaultDisplay().getHeight();
        int topLimit = this.config.launcherId;
        if (xRaw < ((float) (displayWidth / 2))) {
            if (yRaw >= ((float) this.windowManager.getDefaultDisplay().getHeight())) {
                animateToPosition(xRaw, 0.0f, (float) (displayHeight - this.gestureView.getHeight()));
            } else if (yRaw <= ((float) topLimit)) {
                animateToPosition(xRaw, 0.0f, ((float) (topLimit)) + yRaw + 70);
            } else {
                animateToPosition(xRaw, 0.0f, yRaw);
            }
        } else if (yRaw >= ((float) this.windowManager.getDefaultDisplay().getHeight())) {
            animateToPosition(xRaw, (float) displayWidth, (float) (displayHeight - this.gestureView.getHeight()));
        } else if (yRaw <= ((float) topLimit)) {
            animateToPosition(xRaw, (float) displayWidth, ((float) (topLimit)) + yRaw + 70);
        } else {
            animateToPosition(xRaw, (float) displayWidth, yRaw);
        }
    }

    /**
     * Stores the controller reference.
     */
    public final void setListener(SidebarController listener) {
        this.listener = listener;
    }

    public final void setAutoHideEnabled(final boolean enabled) {
        this.autoHideEnabled = enabled;
    }
}
