/*
 * Drives the sidebar end to end under Robolectric. Requests are built by the code under test or by
 * hand, then delivered straight to one LauncherService through onStartCommand. The main looper is
 * then idled so that posted work runs. Results are read back from the shadowed WindowManager,
 * where the handle and the overlay appear as root views, and also from default preferences, static
 * flags and the analytics log. setUp must run first, because these statics survive between tests
 * and the service is only created by the first request.
 */
package com.zalririx.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Message;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.analytics.agent.AnalyticsSession;
import com.zalririx.launcher.setting.pref.SidebarInlauncherAndEverywherePrefActivity;
import com.zalririx.sidebar.SidebarController;
import com.zalririx.sidebar.SidebarSettings;
import com.zalririx.sidebar.ui.SeekBarPreference;
import com.zalririx.sidebar.visibility.KeepHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The sidebar: its handle, the overlay it opens, its settings screen and when it shows. */
@RunWith(RobolectricTestRunner.class)
public class SidebarOverlayTest {
    /**
     * Action of a sidebar request. The op to perform travels in the intent's flags: in the tests
     * below, 300 starts the sidebar and 301 hides it.
     */
    static final String SIDEBAR = "com.zalririx.launcher.LauncherService.ACTION_SIDEBAR";
    private Application app;
    private SharedPreferences prefs;
    private LauncherService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // This preference is written before any sidebar code reads it, so every window in these
        // tests is built with animate off.
        prefs.edit().putBoolean("animate", false).commit();
        // Static state outlives a single test. The settings singleton, the shown flag and the
        // update counters are therefore put back to known values here, so one test's leftovers
        // cannot change the next test's results.
        SidebarSettings.instance = null;
        SidebarSettings.autoHideHandle = false;
        SidebarController.shown = false;
        LauncherService.skipUpdates = 49;
        LauncherService.needUpdate = true;
        LauncherService.forceUpdate = false;
        AnalyticsSession.clear();
    }

    LauncherService service() {
        // Only the first call creates the service. Tests that read the field directly, such as the
        // stop and rotation checks, depend on an earlier request having come through here.
        if (service == null) {
            service = Robolectric.setupService(LauncherService.class);
        }
        return service;
    }

    void run(Intent intent) {
        // Checks that the request was addressed to LauncherService before handing it over, because
        // delivery here bypasses the system's routing.
        assertEquals(LauncherService.class.getName(), intent.getComponent().getClassName());
        // startId is fixed at 1. Idling afterwards lets anything the service posted to the main
        // thread finish before the caller inspects windows.
        service().onStartCommand(intent, 0, 1);
        idle(0);
    }

    void sidebar(int op) {
        run(new Intent(app, LauncherService.class).setAction(SIDEBAR).setFlags(op));
    }

    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    List<View> windows() {
        // Lists every root view currently added through the window manager, which is where the
        // service places its floating windows.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The handle's window (the gesture view of R.layout.gesture_view), or null. */
    FrameLayout handle() {
        // The first root that is a FrameLayout with an ImageView as its first child counts as the
        // handle. Null means the handle is not attached, for example while the overlay covers it.
        for (View v : windows()) {
            if (v instanceof FrameLayout && ((FrameLayout) v).getChildAt(0) instanceof ImageView) {
                return (FrameLayout) v;
            }
        }
        return null;
    }

    View overlay() {
        // The overlay is recognised by the panel list view inside it. This returns null once the
        // overlay has been removed.
        for (View v : windows()) {
            if (v.findViewById(R.id.new_samplelistfragment) != null) {
                return v;
            }
        }
        return null;
    }

    static void touch(View v, int action, float x, float y) {
        // Down time and event time are the same instant and meta state is 0. Each call builds a
        // fresh event, so a MOVE does not share the down time of its DOWN.
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    SidebarInlauncherAndEverywherePrefActivity settings() {
        // Creates, starts and resumes a fresh settings activity on each call.
        return Robolectric.buildActivity(SidebarInlauncherAndEverywherePrefActivity.class).setup().get();
    }

    @SuppressWarnings("deprecation")
    static Preference pref(SidebarInlauncherAndEverywherePrefActivity a, String key) {
        return a.findPreference(key);
    }

    @Test
    public void launcherStartBringsBackTheSwitchedOnToolbarAndSidebar() {
        // With both switches off, starting the launcher asks for no service at all.
        Robolectric.buildActivity(Launcher.class).setup();
        assertNull("both off: no request", shadowOf(app).getNextStartedService());

        prefs.edit().putBoolean("pref_notification_toolbar", true).putBoolean("drag_handle_enable", true).commit();
        Robolectric.buildActivity(Launcher.class).setup();
        // Drains every queued start request and delivers each one, as the system would, so both
        // the toolbar request and the sidebar request take effect.
        for (Intent request; (request = shadowOf(app).getNextStartedService()) != null;) {
            run(request);
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(110));
        assertNotNull(handle());
    }

    @Test
    public void switchStartsTheHandleAtItsSavedPlaceAndStopsIt() {
        prefs.edit().putInt("handle_pos_start_relative", 30).commit();
        SidebarInlauncherAndEverywherePrefActivity screen = settings();
        SwitchPreference on = (SwitchPreference) pref(screen, "drag_handle_enable");
        assertFalse("off until switched on", on.isChecked());

        // Calling the change listener by hand does not flip the switch, so setChecked follows it.
        // This is the same order the framework uses: listener first, then state.
        on.getOnPreferenceChangeListener().onPreferenceChange(on, true);
        on.setChecked(true);
        // The switch only queues a start request rather than starting anything itself; the
        // request's flags carry op 300.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(300, start.getFlags());
        run(start);
        FrameLayout handle = handle();
        assertNotNull(handle);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) handle.getLayoutParams();
        assertEquals(Gravity.TOP | Gravity.LEFT, lp.gravity);
        // The position is a percentage of screen height, with integer division done first. A
        // height of 1000 px and a saved 30 give 1000 / 100 * 30 = 300, while 1920 gives 19 * 30 =
        // 570, not 576.
        assertEquals(SidebarSettings.getInstance(app).getScreenHeight() / 100 * 30, lp.y);
        assertTrue(LauncherService.isSidebarRunning());

        on.getOnPreferenceChangeListener().onPreferenceChange(on, false);
        on.setChecked(false);
        // Switching off queues a second request. Running it removes the handle, and the service
        // stops itself.
        run(shadowOf(app).getNextStartedService());
        assertNull(handle());
        assertFalse(LauncherService.isSidebarRunning());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void swipeOnTheHandleOpensTheOverlayAndBackClosesIt() {
        sidebar(300);
        FrameLayout handle = handle();
        // A press followed by a move 75 px to the right at the same height opens the overlay.
        // Idling 600 ms lets the opening complete.
        touch(handle, MotionEvent.ACTION_DOWN, 5, 5);
        touch(handle, MotionEvent.ACTION_MOVE, 80, 5);
        idle(600);

        View overlay = overlay();
        assertNotNull(overlay);
        assertTrue(SidebarController.shown);
        assertNull("handle hidden under the overlay", handle());
        assertTrue(AnalyticsSession.getEvents().contains("onEvent:R"));
        int portrait = overlay.getLayoutParams().width;
        // Changing qualifiers alone does not reach the service, so onConfigurationChanged is
        // called by hand. The overlay must then take the landscape panel width.
        RuntimeEnvironment.setQualifiers("land");
        service.onConfigurationChanged(app.getResources().getConfiguration());
        assertTrue(overlay.getLayoutParams().width > portrait);
        assertEquals(SidebarSettings.getInstance(app).getPanelWidth(), overlay.getLayoutParams().width);

        // Back is sent to the overlay's own view. Once the overlay closes, the handle is attached
        // again.
        overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(0);
        assertNull(overlay());
        assertFalse(SidebarController.shown);
        assertNotNull(handle());
    }

    @Test
    public void draggedHandleSnapsToTheNearerEdgeAndStaysThereOnRotation() {
        sidebar(300);
        FrameLayout handle = handle();
        int width = app.getResources().getDisplayMetrics().widthPixels;
        touch(handle, MotionEvent.ACTION_DOWN, 5, 5);
        // Holding past the long-press timeout puts the handle into drag mode, so the move that
        // follows drags it instead of opening the overlay.
        idle(ViewConfiguration.getLongPressTimeout() + 50);
        touch(handle, MotionEvent.ACTION_MOVE, width - 20, 200);
        touch(handle, MotionEvent.ACTION_UP, width - 20, 200);
        idle(1000);
        // Released 20 px from the right edge, the handle snaps right and the stored location reads
        // 0. The check uses a default of 1 so that an absent value fails. The first drag also
        // marks the showcase as done.
        assertEquals(0, prefs.getInt("drag_handle_location_new", 1));
        assertTrue(prefs.getBoolean("showcase_quick_done", false));

        // An empty Configuration is enough to make the running sidebar lay out the handle again,
        // and the handle keeps its right-edge gravity.
        service.onConfigurationChanged(new Configuration());
        assertEquals(Gravity.TOP | Gravity.RIGHT, ((WindowManager.LayoutParams) handle().getLayoutParams()).gravity);
        // A later service instance that never ran the sidebar ignores rotation.
        Robolectric.setupService(LauncherService.class).onConfigurationChanged(new Configuration());
    }

    static android.graphics.Bitmap bitmap(android.graphics.drawable.Drawable d) {
        // Throws ClassCastException for any drawable that is not a BitmapDrawable. The assertions
        // compare the returned bitmaps by identity.
        return ((android.graphics.drawable.BitmapDrawable) d).getBitmap();
    }

    @Test
    public void autoHideCollapsesTheHandleAndATapOpensItForThreeSeconds() {
        sidebar(300);
        // Auto-hide is switched on after the sidebar is already running. 300 ms of idling lets the
        // running handle apply it without a new request.
        prefs.edit().putBoolean("auto_hide_handle", true).commit();
        idle(300);
        ImageView image = (ImageView) handle().getChildAt(0);
        android.graphics.Bitmap collapsed = bitmap(app.getDrawable(R.drawable.drag_handle_overlay));
        assertSame(collapsed, bitmap(image.getDrawable()));

        // A touch swaps in the full bar. It is showing 300 ms after the touch and has collapsed
        // again by 3300 ms.
        touch(handle(), MotionEvent.ACTION_DOWN, 5, 5);
        idle(300);
        assertSame(bitmap(app.getDrawable(R.drawable.free_swipe__entry_bar)), bitmap(image.getDrawable()));
        idle(3000);
        assertSame(collapsed, bitmap(image.getDrawable()));
    }

    @Test
    public void opacityAndTransparencyReachTheRunningHandle() {
        sidebar(300);
        SidebarInlauncherAndEverywherePrefActivity screen = settings();
        SeekBarPreference opacity = (SeekBarPreference) pref(screen, "drag_handle_opacity");
        // getView with no recycled view builds a fresh row each time. That is why the second read
        // below sees the seek bar set from the stored value.
        View row = opacity.getView(null, new FrameLayout(screen));
        SeekBar bar = row.findViewById(R.id.seekbar);
        assertEquals(100, bar.getProgress());

        // Progress 40 is stored as is and reaches the handle as 40 / 100 = 0.4.
        opacity.onProgressChanged(bar, 40, true);
        idle(0);
        assertEquals(40, prefs.getInt("drag_handle_opacity", -1));
        assertEquals(0.4f, SidebarSettings.handleOpacity, 0.001f);

        // The box is checked and then its click listener is invoked by hand. With transparency on,
        // opacity drops to 0 and a freshly built row shows progress 0.
        Preference transparent = pref(screen, "pref_drag_handle_transparent");
        ((android.preference.CheckBoxPreference) transparent).setChecked(true);
        transparent.getOnPreferenceClickListener().onPreferenceClick(transparent);
        idle(0);
        assertEquals(0f, SidebarSettings.handleOpacity, 0);
        assertEquals(0, ((SeekBar) opacity.getView(null, new FrameLayout(screen)).findViewById(R.id.seekbar)).getProgress());
    }

    @Test
    public void settingsRowsShowSlotAppsDesktopSwitchLogsAndColoursNeedTheProKey() {
        // Slot values have the form package;class;label. The summary shows the part after the
        // second semicolon, here Cam, and an unset slot shows the set_default string.
        prefs.edit().putString("pref_sidebar_camera", "org.example.cam;org.example.cam.Main;Cam").commit();
        SidebarInlauncherAndEverywherePrefActivity screen = settings();
        assertEquals("Cam", pref(screen, "pref_sidebar_camera").getSummary());
        assertEquals(app.getString(R.string.set_default), pref(screen, "pref_sidebar_phone").getSummary());

        Preference phone = pref(screen, "pref_sidebar_phone");
        // Clicking a slot opens the app chooser activity instead of editing the slot in place.
        phone.getOnPreferenceClickListener().onPreferenceClick(phone);
        assertEquals(com.zalririx.launcher.hide.ChoseNotificationAppActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        SwitchPreference desktop = (SwitchPreference) pref(screen, "pref_desktop_enable_side_bar");
        desktop.getOnPreferenceChangeListener().onPreferenceChange(desktop, true);
        assertTrue(AnalyticsSession.getEvents().contains("onEvent:X:on"));

        Preference colour = pref(screen, "pref_side_bar_background_color");
        // The colour row uses the pro layout. Without the key, its change listener returns false,
        // so the preference keeps its old value.
        assertEquals(R.layout.preference_layout_pro, colour.getLayoutResource());
        assertFalse("no key, no colour", colour.getOnPreferenceChangeListener().onPreferenceChange(colour, 0xFF1E88E5));

        // The home arrow is handled and finishes the screen.
        assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void adjustHandleShowsThePanelOverTheSettingsAndBackClosesIt() {
        SidebarInlauncherAndEverywherePrefActivity screen = settings();
        Preference adjust = pref(screen, "adjust_handle");
        // The panel opens from the settings screen alone, with no earlier sidebar request. The 600
        // ms idle covers the opening.
        adjust.getOnPreferenceClickListener().onPreferenceClick(adjust);
        idle(600);
        View overlay = overlay();
        assertNotNull(overlay);
        assertEquals(SidebarSettings.getInstance(app).getPanelWidth(), overlay.getLayoutParams().width);

        overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(0);
        assertNull(overlay());
    }

    @Test
    public void otherHomeScreensHideOrAskAndThisAppBringsTheSidebarBack() {
        // Visibility setting 2 hides the sidebar on other home screens without asking.
        // refreshSettings makes the handler read the setting.
        prefs.edit().putBoolean("drag_handle_enable", true).putInt("sp_key_visibility_on_launchers", 2).commit();
        KeepHandler keep = new KeepHandler(service());
        keep.refreshSettings(app);
        sidebar(300);
        // Message 1001 makes the handler queue a hide request (op 301). Message 1000 makes it
        // queue a start request (op 300).
        keep.handleMessage(Message.obtain(keep, 1001));
        Intent hide = shadowOf(app).getNextStartedService();
        assertEquals(301, hide.getFlags());
        run(hide);
        assertFalse("still watching for this app", shadowOf(service).isStoppedBySelf());
        keep.handleMessage(Message.obtain(keep, 1000));
        assertEquals(300, shadowOf(app).getNextStartedService().getFlags());

        // With the setting at 0, the handler asks the user instead. It shows a dialog of overlay
        // window type, because the dialog comes from the service. The dialog's left button stores
        // 2 and queues a hide.
        prefs.edit().putInt("sp_key_visibility_on_launchers", 0).commit();
        keep = new KeepHandler(service());
        keep.handleMessage(Message.obtain(keep, 1000));
        keep.handleMessage(Message.obtain(keep, 1001));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ask.getWindow().getAttributes().type);
        ask.findViewById(R.id.btn_left).performClick();
        assertEquals(2, prefs.getInt("sp_key_visibility_on_launchers", -1));
        // Other requests may be queued alongside the hide, so all the flags are collected and then
        // searched.
        List<Integer> ops = new ArrayList<Integer>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
            ops.add(i.getFlags());
        }
        assertTrue(ops.contains(301));

        // Once the sidebar is switched off, the refreshed handler stops watching, and a hide
        // request then ends the service.
        prefs.edit().putBoolean("drag_handle_enable", false).commit();
        keep.refreshSettings(app);
        assertFalse(keep.isWatching());
        sidebar(301);
        assertTrue("sidebar switched off: service ends", shadowOf(service).isStoppedBySelf());
    }
}
