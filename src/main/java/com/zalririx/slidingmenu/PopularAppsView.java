/*
 * Builds the sidebar's row of five quick-launch tiles (phone, flashlight, clock, calculator,
 * camera) and handles their taps and long presses. A tap launches the user's saved shortcut for
 * that tile if one is stored, and otherwise the built-in target; for the flashlight tile the
 * built-in action toggles the camera torch in place. A long press opens a chooser for that tile's
 * preference key. The torch state lives in the camera and flashlightOn fields and is mirrored into
 * LauncherSettings so the constructor can restore it, while refresh() releases the camera.
 * Launches and chooser openings post an update message to the handler passed in.
 */
package com.zalririx.slidingmenu;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zalririx.launcher.R;
import com.zalririx.launcher.hide.ChoseNotificationAppActivity;
import com.zalririx.launcher.setting.data.LauncherSettings;
import com.zalririx.launcher.util.AppUtils;
import com.zalririx.sidebar.SidebarController;

public final class PopularAppsView extends BaseContainer implements
        SurfaceHolder.Callback, View.OnClickListener, View.OnLongClickListener {

    // BEGIN VIEW

    private Context context;
    /**
     * Receives message code 4097 after launches and long presses; it may be null, in which case
     * postUpdateMessage sends nothing.
     */
    private Handler handler;
    private View rootView;
    /**
     * 总布局 的第一层布局
     */
    private View phoneCallLayout;
    private View lightLayout;
    private View clockLayout;
    private View calculatorLayout;
    private View cameraLayout;

    // END VIEW

    // BEGIN Flashlight

    private SurfaceHolder surfaceHolder;

    /**
     * Set to true only after the torch preview has started; the flashlight tap reads it to decide
     * whether this tap switches the torch off or on.
     */
    private boolean flashlightOn;
    /**
     * Non-null while the torch is on and null after each release, so every path checks it before
     * opening a new camera or releasing the old one.
     */
    private Camera camera;

    // END Flashlight

    public PopularAppsView(Context context, Handler handler) {
        super(context);
        this.context = context;
        this.handler = handler;

        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as the root attaches the layout directly to it, which is why
        // rootView is searched for the tiles below.
        this.rootView = inflater.inflate(
                R.layout.sliding_bar_popularapp_viewpager_fragment1, this);

        this.phoneCallLayout = rootView
                .findViewById(R.id.popularapp_layout_phonecall);
        this.lightLayout = rootView
                .findViewById(R.id.popularapp_layout_light);
        this.clockLayout = rootView
                .findViewById(R.id.popularapp_layout_clock);
        this.calculatorLayout = rootView
                .findViewById(R.id.popularapp_layout_calculator);
        this.cameraLayout = rootView
                .findViewById(R.id.popularapp_layout_camera);
        // 1x1 的预览界面，手电筒开启时需要
        final SurfaceView previewSurface = ((SurfaceView) this.rootView
                .findViewById(R.id.sfPreview));
        ViewGroup.LayoutParams layoutParams = previewSurface
                .getLayoutParams();
        layoutParams.width = 1;
        layoutParams.height = 1;
        previewSurface.setLayoutParams(layoutParams);
        previewSurface.setZOrderOnTop(true);
        this.surfaceHolder = previewSurface.getHolder();
        // The callbacks registered here do nothing; the holder is handed straight to the camera
        // whenever the torch is switched on.
        this.surfaceHolder.addCallback(this);
        // Transparent, so the tiny surface draws nothing visible even while
        // ordered on top.
        this.surfaceHolder.setFormat(PixelFormat.TRANSPARENT);

        PackageManager pm = context.getPackageManager();
        // On devices without a flash the camera is never touched, so a saved "on" setting is
        // simply ignored there.
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            try {
                // Restores the torch when the saved setting says it was on, using the same
                // sequence as the tap toggle: open, set torch mode, bind the hidden surface, start
                // the preview.
                if (LauncherSettings.isFlashlightOn(context)) {
                    if (camera == null) {
                        camera = Camera.open();
                    }

                    Camera.Parameters cparams = this.camera.getParameters();
                    cparams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(cparams);
                    camera.setPreviewDisplay(surfaceHolder);
                    camera.startPreview();

                    flashlightOn = true;

                }

            } catch (Exception e) {
                // Any failure, such as Camera.open throwing because the camera is unavailable,
                // releases whatever was acquired and clears the saved setting so the next
                // construction does not try again, then tells the user the feature is unsupported.
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
                LauncherSettings.setFlashlightOn(context, false);
                Toast.makeText(context, R.string.unsupport, Toast.LENGTH_SHORT)
                        .show();
            }
        }

        this.phoneCallLayout.setOnClickListener(this);
        this.lightLayout.setOnClickListener(this);
        this.clockLayout.setOnClickListener(this);
        this.calculatorLayout.setOnClickListener(this);
        this.cameraLayout.setOnClickListener(this);

        // Because onLongClick returns true for every tile, a long press opens the chooser and the
        // tap action does not also run.
        this.phoneCallLayout.setOnLongClickListener(this);
        this.lightLayout.setOnLongClickListener(this);
        this.clockLayout.setOnLongClickListener(this);
        this.calculatorLayout.setOnLongClickListener(this);
        this.cameraLayout.setOnLongClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Every tile follows the same pattern: a non-empty saved shortcut wins, and otherwise the
        // tap is logged, with the event key picked by SidebarController.shown, and the built-in
        // app is opened. The ifs are independent, but the tiles are distinct views, so at most one
        // matches.
        if (view == this.phoneCallLayout) {

            String phoneCallShortcut = LauncherSettings.getPhoneShortcut(context);
            // Null and an empty string both mean no shortcut was chosen, so the default phone app
            // is used.
            if (phoneCallShortcut != null && !phoneCallShortcut.isEmpty()) {

                launchShortcut(phoneCallShortcut);
            } else {
                if (SidebarController.shown) {
                    com.zalririx.launcher.util.EventLogger
                            .logEvent(
                                    getContext(),
                                    android.a.d.E,
                                    "sidebar_phone");
                } else {
                    com.zalririx.launcher.util.EventLogger
                            .logEvent(
                                    getContext(),
                                    android.a.d.w,
                                    "sidebar_phone");
                }
                AppUtils.openPhone(this.context);
                // Only the default path posts from here; launchShortcut posts its own update after
                // it launches.
                postUpdateMessage();
            }

        }

        if (view == this.cameraLayout) {

            String cameraShortcut = LauncherSettings.getCameraShortcut(context);
            if (cameraShortcut != null && !cameraShortcut.isEmpty()) {

                launchShortcut(cameraShortcut);
            } else {
                if (SidebarController.shown) {
                    com.zalririx.launcher.util.EventLogger
                            .logEvent(getContext(),
                                    android.a.d.E,
                                    "sidebar_camera");
                } else {
                    com.zalririx.launcher.util.EventLogger
                            .logEvent(getContext(),
                                    android.a.d.w,
                                    "sidebar_camera");
                }
                AppUtils.openCamera(context);
                postUpdateMessage();
            }
        }

        if (view == this.clockLayout) {

            String clockShortcut = LauncherSettings.getClockShortcut(context);
            if (clockShortcut != null && !clockShortcut.isEmpty()) {

                launchShortcut(clockShortcut);
            } else {
                if (SidebarController.shown) {
                    com.zalririx.launcher.util.EventLogger
                            .logEvent(getContext(),
                                    android.a.d.E,
                                    "sidebar_clock");
                } else {
                    com.zalririx.launcher.util.EventLogger
                            .logEvent(getContext(),
                                    android.a.d.w,
                                    "sidebar_clock");
                }
                AppUtils.openClock(context);
                postUpdateMessage();
            }
        }

        if (view == this.calculatorLayout) {

            String calculatorShortcut = LauncherSettings.getCalculatorShortcut(context);
            if (calculatorShortcut != null && !calculatorShortcut.isEmpty()) {

                launchShortcut(calculatorShortcut);
            } else {
                if (SidebarController.shown) {
                    com.zalririx.launcher.util.EventLogger
                            .logEvent(getContext(),
                                    android.a.d.E,
                                    "sidebar_calculator");
                } else {
                    com.zalririx.launcher.util.EventLogger
                            .logEvent(getContext(),
                                    android.a.d.w,
                                    "sidebar_calculator");
                }
                AppUtils.openCalculator(context);
                postUpdateMessage();
            }

        }

        // Unlike the other tiles, the default action here toggles the torch instead of launching
        // another app.
        if (view == this.lightLayout) {
            String flashlightShortcut = LauncherSettings.getFlashlightShortcut(context);
            if (flashlightShortcut != null && !flashlightShortcut.isEmpty()) {

                launchShortcut(flashlightShortcut);
            } else {
                if (SidebarController.shown) {
                    com.zalririx.launcher.util.EventLogger
                            .logEvent(getContext(),
                                    android.a.d.E,
                                    "sidebar_flashlight");
                } else {
                    com.zalririx.launcher.util.EventLogger
                            .logEvent(getContext(),
                                    android.a.d.w,
                                    "sidebar_flashlight");
                }
                PackageManager pm = context.getPackageManager();
                if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {

                    try {
                        // Switching off releases the camera, clears both the field and the saved
                        // setting, and returns without a toast. Neither toggle direction posts an
                        // update message.
                        if (flashlightOn) {
                            camera.stopPreview();
                            camera.release();
                            camera = null;
                            flashlightOn = false;
                            LauncherSettings.setFlashlightOn(context, false);
                            return;
                        }
                        // Reuses a camera that is already open; otherwise Camera.open() opens the
                        // first back-facing camera.
                        if (camera == null) {
                            camera = Camera.open();
                        }

                        Camera.Parameters cparams = this.camera.getParameters();
                        cparams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        camera.setParameters(cparams);
                        camera.setPreviewDisplay(surfaceHolder);
                        camera.startPreview();

                        flashlightOn = true;

                        // The setting is saved only after every camera call has succeeded, so a
                        // failure never leaves it recorded as on.
                        LauncherSettings.setFlashlightOn(context, true);
                        return;
                    } catch (Exception e) {
                        if (camera != null) {
                            camera.stopPreview();
                            camera.release();
                            camera = null;
                        }
                        LauncherSettings.setFlashlightOn(context, false);

                    }
                }

                // Reached only when the device has no flash or a camera call threw; both
                // successful toggles return before this line.
                Toast.makeText(context, R.string.unsupport, Toast.LENGTH_SHORT)
                        .show();
            }

        }
    }

    /**
     * Shared by every launch and chooser path: sends message code 4097 to the handler given to the
     * constructor, if there is one.
     */
    private void postUpdateMessage() {
        if (this.handler != null) {
            this.handler.obtainMessage(4097).sendToTarget();
        }
    }

    /**
     * Parses a saved shortcut of the form package;activity;label. For example "p;c;Name" logs Name
     * and launches activity c of package p, while the single field "p" is logged as the label but
     * launches nothing, because fewer than two fields remain.
     */
    private void launchShortcut(String shortCutValue) {

        String[] shortcutArrays = shortCutValue.split(";");

        // An empty label ("pkg;cls;") splits into two fields: field 0 is logged instead.
        String label = shortcutArrays[shortcutArrays.length >= 3 ? 2 : 0];
        // The logged event key depends on SidebarController.shown, as in the built-in tap paths.
        if (SidebarController.shown) {
            com.zalririx.launcher.util.EventLogger.logEvent(getContext(),
                    android.a.d.E,
                    label);
        } else {
            com.zalririx.launcher.util.EventLogger.logEvent(getContext(),
                    android.a.d.w, label);
        }
        if (shortcutArrays != null && shortcutArrays.length >= 2) {

            AppUtils.launchActivity(context,
                    shortcutArrays[0],
                    shortcutArrays[1]);
            postUpdateMessage();

        }

    }

    @Override
    public boolean onLongClick(View v) {
        // Each tile passes the current value of its preference together with the preference key,
        // then posts an update; returning true consumes the press.
        if (v == phoneCallLayout) {
            openAppChooser(
                    LauncherSettings.getPrefString(this.context,
                        "pref_sidebar_phone"), "pref_sidebar_phone");
            postUpdateMessage();
            return true;
        }
        if (v == cameraLayout) {
            openAppChooser(
                    LauncherSettings.getPrefString(this.context,
                        "pref_sidebar_camera"), "pref_sidebar_camera");
            postUpdateMessage();
            return true;
        }
        if (v == this.clockLayout) {
            openAppChooser(LauncherSettings.getPrefString(this.context,
                        "pref_sidebar_clock"), "pref_sidebar_clock");
            postUpdateMessage();
            return true;
        }
        if (v == this.calculatorLayout) {
            openAppChooser(
                    LauncherSettings.getPrefString(this.context,
                            "pref_sidebar_calculator"), "pref_sidebar_calculator");
            postUpdateMessage();
            return true;
        }


        if(v==this.lightLayout){
            openAppChooser(
                    LauncherSettings.getPrefString(this.context,
                            "pref_sidebar_flashlight"), "pref_sidebar_flashlight");
            postUpdateMessage();
            return true;
        }

        // Views other than the five tiles are not handled here, and the press is passed on.
        return false;
    }

    private void openAppChooser(String selected, String key) {
        // Hands the current value, the preference key and the fixed argument 68 to the chooser
        // activity's start method.
        ChoseNotificationAppActivity.start(context,selected,key,68);
    }

    /**
     * No surface events are handled; the camera is bound to the holder only at the moment the
     * torch is switched on.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder,
                               int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void refresh() {

        super.refresh();

        // Releases the camera and resets flashlightOn, ignoring any camera exception. The saved
        // flashlight setting is left as it is, so a new instance constructed while that setting is
        // true switches the torch back on.
        try {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
                flashlightOn = false;
            }
        } catch (Exception e) {

        }
    }
}
