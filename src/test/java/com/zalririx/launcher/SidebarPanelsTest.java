/*
 * Exercises each panel of the sidebar overlay the way a user reaches it. open() starts the sidebar
 * once, broadcasts the show action and finds the panel list among the service's windows; each tap
 * is then followed by idling the main looper. Results are read from started activities, sent
 * broadcasts, toasts, system settings and shadowed system services. Every panel that launches
 * something is expected to broadcast the hide action and leave the overlay closed, so tests call
 * open() again before the next tap. AsyncTasks run inline, and the screen is fixed at 360 by 1000
 * dp.
 */
package com.zalririx.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.analytics.agent.AnalyticsSession;
import com.zalririx.cleanupwidget.MemoryFormatter;
import com.zalririx.cleanupwidget.MemoryInfo;
import com.zalririx.launcher.hide.ChoseNotificationAppActivity;
import com.zalririx.launcher.setting.data.LauncherSettings;
import com.zalririx.launcher.setting.pref.SidebarInlauncherAndEverywherePrefActivity;
import com.zalririx.sidebar.SampleListView;
import com.zalririx.sidebar.SidebarController;
import com.zalririx.slidingmenu.FavoriteAppContainerView2;
import com.zalririx.slidingmenu.RecentAppsView;
import com.zalririx.slidingmenu.ViewListPagerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The sidebar's panels (slidingmenu), used as the user gets them: in the overlay of LauncherService. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class SidebarPanelsTest {
    /**
     * Broadcast that a panel sends to ask the overlay to close; assertOverlayClosed looks for it.
     */
    static final String HIDE_OVERLAY = "com.zalririx.launcher.toucher.ACTION_HIDE_OVERLAY";
    private Application app;
    private LauncherService service;
    private SharedPreferences prefs;
    /**
     * The panel list from the latest open(). It is null before the first open and also serves as
     * the marker that the sidebar request has already been sent.
     */
    private SampleListView list;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean("animate", false).commit();
        service = Robolectric.setupService(LauncherService.class);
        // shown is static and would otherwise carry over from the previous test, even though each
        // test gets a fresh service.
        SidebarController.shown = false;
        AnalyticsSession.clear();
        // Background work (icons, memory clean) runs at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Starts the sidebar (op 300) and swipes the overlay open; returns its list of panels, refreshed. */
    SampleListView open() {
        // The start request is sent only the first time. Later calls only rebroadcast the show
        // action, which reopens the overlay after a panel has closed it.
        if (list == null) {
            service.onStartCommand(new Intent(app, LauncherService.class)
                    .setAction("com.zalririx.launcher.LauncherService.ACTION_SIDEBAR").setFlags(300), 0, 1);
        }
        app.sendBroadcast(new Intent("com.zalririx.launcher.toucher.ACTION_SHOW_OVERLAY"));
        idle(600);
        // Reset before the search so that a list from an overlay that is no longer attached is
        // never returned. The result is null if no window holds the list.
        list = null;
        for (View root : windows()) {
            if (root.findViewById(R.id.new_samplelistfragment) != null) {
                list = (SampleListView) root.findViewById(R.id.new_samplelistfragment);
            }
        }
        return list;
    }

    List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    View view(int id) {
        // Searches the whole list, so when two panels reuse an id, the first match in view order
        // wins. Rows of a specific panel must be looked up from that panel's own view.
        return list.findViewById(id);
    }

    void tap(int id) {
        // Clicks run synchronously, and idling afterwards runs whatever they posted.
        view(id).performClick();
        idle(0);
    }

    Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The panel asked the overlay to close (message 4097) and it did. */
    void assertOverlayClosed() {
        boolean sent = false;
        // The shadow keeps every broadcast sent during the test. This therefore proves a hide was
        // sent at some point, not that the latest tap sent it.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            sent |= HIDE_OVERLAY.equals(i.getAction());
        }
        assertTrue(sent);
        assertFalse(SidebarController.shown);
        for (View root : windows()) {
            assertNull(root.findViewById(R.id.new_samplelistfragment));
        }
    }

    static int resId(ImageView v) {
        // Identifies an image by the resource id its drawable was created from, as recorded by the
        // shadow.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** Starts the app as a user does, by tapping its icon on the home screen. */
    void startFromHome(Launcher home, String label) {
        LauncherTest.icon(home, label).performClick();
        // Forgetting the home screen's own launch keeps started() pointed at whatever the panel
        // launches next.
        shadowOf(app).clearNextStartedActivities();
    }

    @Test
    public void wifiTileTogglesTheRadioStaysInStepAndLongPressOpensSettings() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off, so the tile's first tap has to turn it on.
        wifi.setWifiEnabled(false);
        open();
        View tile = view(R.id.shortcut_layout_wifi);
        assertFalse(tile.isSelected());

        tap(R.id.shortcut_layout_wifi);
        assertTrue(wifi.isWifiEnabled());
        assertTrue(tile.isSelected());
        assertEquals(1.0f, view(R.id.shortcut_text_wifi).getAlpha(), 0);
        // On but not connected: a connectivity change keeps the tile on.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
        assertTrue(tile.isSelected());

        // A long press opens Wi-Fi settings and closes the overlay, but leaves the radio as it
        // was.
        assertTrue(tile.performLongClick());
        idle(0);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started().getAction());
        assertTrue(wifi.isWifiEnabled());
        assertOverlayClosed();
    }

    @Test
    public void dataRingerAndAirplaneTiles() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        shadowOf(telephony).setNetworkOperatorName("");
        open();

        tap(R.id.shortcut_layout_data);
        assertFalse("no operator, no toggle", view(R.id.shortcut_layout_data).isSelected());
        shadowOf(telephony).setNetworkOperatorName("Operator");
        tap(R.id.shortcut_layout_data);
        assertTrue(view(R.id.shortcut_layout_data).isSelected());

        // The ringer tile cycles from normal to vibrate to silent, updating its icon and label at
        // each step. The first step records an event carrying the vibrate label.
        tap(R.id.shortcut_layout_ringer);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals(R.drawable.switch_ringer_off_vibrate_on, resId((ImageView) view(R.id.shortcut_img_ringer)));
        tap(R.id.shortcut_layout_ringer);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(app.getString(R.string.ringer_mute), ((TextView) view(R.id.shortcut_text_ringer)).getText());
        assertTrue(AnalyticsSession.getEvents().contains("onEvent:D:" + app.getString(R.string.ringer_vibrate)));

        tap(R.id.shortcut_layout_airplane);
        // Airplane mode is not toggled here. The tile opens the airplane mode settings screen and
        // closes the overlay.
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, started().getAction());
        assertOverlayClosed();
    }

    @Test
    public void brightnessTileCyclesLevelsAndFollowsTheSystemSetting() {
        // Manual mode with brightness 200 makes the tile start on the high icon.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
        open();
        ImageView icon = (ImageView) view(R.id.shortcut_img_moon);
        assertEquals(R.drawable.switch_brightness_high, resId(icon));

        // Taps go from high to auto to low. Each tap sends one brightness-change broadcast, so two
        // are counted, and the last one, for low, carries progress 64.
        tap(R.id.shortcut_layout_moon);
        assertEquals(R.drawable.switch_brightness_auto, resId(icon));
        tap(R.id.shortcut_layout_moon);
        assertEquals(R.drawable.switch_brightness_low, resId(icon));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = null;
        int changes = 0;
        for (Intent i : sent) {
            if ("com.zalririx.launcher.ACTION_TOUCHER_CHANGE_BRIGHTNESS".equals(i.getAction())) {
                changes++;
                last = i;
            }
        }
        assertEquals(2, changes);
        assertEquals(64, last.getIntExtra("extra_change_brightness_progress", 0));
        // The tile also follows the system value: writing 130 switches it to the middle icon after
        // idling.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 130);
        idle(0);
        assertEquals(R.drawable.switch_brightness_middle, resId(icon));
    }

    @Test
    public void secondPageTogglesBluetoothAndRotationBehindTheArrow() {
        // Auto-rotate is set on and Bluetooth off before the overlay is built, because the tiles
        // read their state when they are built.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        open();
        ViewPager pager = (ViewPager) view(R.id.shortcut_viewpager);
        // The arrow moves the pager to page 1 and turns into the back indicator.
        tap(R.id.shortcut_right_arrow);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.sidebar_second_page_indicator_back, resId((ImageView) view(R.id.shortcut_right_arrow)));

        assertTrue("read at build", view(R.id.shortcut_layout_autorotate).isSelected());
        tap(R.id.shortcut_layout_autorotate);
        // Turning rotation off writes 0 to the system setting. The -1 default would expose a
        // setting that was never written.
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
        assertFalse(view(R.id.shortcut_layout_autorotate).isSelected());

        tap(R.id.shortcut_layout_bluetooth);
        assertTrue(adapter.isEnabled());
        assertTrue(view(R.id.shortcut_layout_bluetooth).isSelected());
    }

    @Test
    public void pagerDropsThePageItLeavesAfterItsListShrinks() {
        // A plain activity hosts the pager, so ViewListPagerAdapter is tested on its own.
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);
        ArrayList<View> pages = new ArrayList<View>();
        for (int i = 0; i < 4; i++) {
            pages.add(new View(activity));
        }
        View first = pages.get(0);
        View second = pages.get(1);
        // After the first layout, the first page is removed from the list the adapter was built
        // with, and the change is announced. Moving to item 2 must then detach the removed page
        // while the former second page stays in the pager.
        pager.setAdapter(new ViewListPagerAdapter(pages));
        idle(100);
        pages.remove(0);
        pager.getAdapter().notifyDataSetChanged();
        pager.setCurrentItem(2, false);
        assertNull(first.getParent());
        assertEquals(pager, second.getParent());
    }

    @Test
    public void popularSlotsRunTheStoredAppOrTheBuiltInActionAndLongPressOpensTheChooser() {
        ComponentName mail = TestApps.install("org.example.mail", "Mail");
        // The clock slot stores package;class;label. The calculator slot stores the same with an
        // empty label, and it must still launch.
        prefs.edit().putString("pref_sidebar_clock", mail.getPackageName() + ";" + mail.getClassName() + ";Mail")
                .putString("pref_sidebar_calculator", mail.getPackageName() + ";" + mail.getClassName() + ";").commit();
        open();

        tap(R.id.popularapp_layout_clock);
        Intent intent = started();
        assertEquals(mail, intent.getComponent());
        // Launches from the overlay carry FLAG_ACTIVITY_NEW_TASK, because they are started from
        // outside any activity.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertOverlayClosed();

        open();
        tap(R.id.popularapp_layout_calculator);
        assertEquals("no label stored", mail, started().getComponent());

        open();
        // An empty phone slot falls back to the built-in dial action.
        tap(R.id.popularapp_layout_phonecall);
        assertEquals(Intent.ACTION_DIAL, started().getAction());

        open();
        // A long press opens the chooser activity for that slot instead of launching the app.
        assertTrue(view(R.id.popularapp_layout_camera).performLongClick());
        intent = started();
        assertEquals(new ComponentName(app, ChoseNotificationAppActivity.class), intent.getComponent());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void flashlightTurnsTheTorchOnAndOffOrSaysUnsupported() {
        open();
        // Without the flash feature, the tile only shows the unsupported toast.
        tap(R.id.popularapp_layout_light);
        assertEquals(app.getString(R.string.unsupport), ShadowToast.getTextOfLatestToast());

        // Flash support needs both the system feature and a back-facing camera.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        tap(R.id.popularapp_layout_light);
        assertTrue(LauncherSettings.isFlashlightOn(app));
        tap(R.id.popularapp_layout_light);
        assertFalse(LauncherSettings.isFlashlightOn(app));
        // A refresh releases the lit torch; the next tap lights it again.
        tap(R.id.popularapp_layout_light);
        ((com.zalririx.slidingmenu.BaseContainer) list.getAdapter().getItem(1)).refresh();
        tap(R.id.popularapp_layout_light);
        assertTrue(LauncherSettings.isFlashlightOn(app));
    }

    @Test
    public void recentAppsAreTheLastLaunchedAndReloadOnEveryShow() {
        ComponentName maps = TestApps.install("org.example.maps", "Maps");
        ComponentName mail = TestApps.install("org.example.mail", "Mail");
        // Apps are started from the home screen's icons, and the recent panel is expected to list
        // them newest first.
        Launcher home = Robolectric.buildActivity(Launcher.class).setup().get();
        startFromHome(home, "Maps");
        open();
        tap(R.id.recent_app_layout1);
        assertEquals(maps, started().getComponent());
        assertTrue(AnalyticsSession.getEvents().contains("onEvent:F:Maps"));
        assertOverlayClosed();

        startFromHome(home, "Mail");
        open();
        // Reopening reloads the list, so Mail, which was started last, now takes slot 1.
        tap(R.id.recent_app_layout1);
        assertEquals(mail, started().getComponent());
        assertFalse("two apps, slot 3 empty", view(R.id.recent_app_layout3).isClickable());
    }

    @Test
    public void recentAndFavouriteSlotsStartAnAppWhoseLabelIsStyledText() {
        ComponentName maps = TestApps.install("org.example.maps", "Maps");
        ResolveInfo info = app.getPackageManager().resolveActivity(new Intent().setComponent(maps), 0);
        info.activityInfo.nonLocalizedLabel = new android.text.SpannableString("Maps");
        ArrayList<ResolveInfo> apps = new ArrayList<ResolveInfo>(Collections.singletonList(info));
        // The panels are built directly with a one-app list. The label is a SpannableString rather
        // than a String, and a slot tap must still launch the app.
        new RecentAppsView(app, apps, null).findViewById(R.id.recent_app_layout1).performClick();
        assertEquals(maps, started().getComponent());
        new FavoriteAppContainerView2(app, apps, null).findViewById(R.id.favorite_app_layout1).performClick();
        assertEquals(maps, started().getComponent());
    }

    @Test
    public void favouritesLaunchAndThePlusSlotAsksTheLauncherToEditThem() {
        StringBuilder favourites = new StringBuilder();
        // Six apps are stored as flattened component names, each followed by a semicolon.
        for (int i = 0; i < 6; i++) {
            favourites.append(TestApps.install("org.example.f" + i, "F" + i).flattenToString()).append(';');
        }
        prefs.edit().putString("sidebar_favorite_apps", favourites.toString()).commit();
        open();
        assertEquals("six apps: four shown, + in slot 5", R.drawable.favorite_app_add,
                shadowOf(view(R.id.favorite_app_img5).getBackground()).getCreatedFromResId());

        // Slot 2 holds the second stored app, f1, because numbering starts at f0.
        tap(R.id.favorite_app_layout2);
        assertEquals(new ComponentName("org.example.f1", "org.example.f1.MainActivity"), started().getComponent());
        assertOverlayClosed();

        open();
        // The plus slot does not open a chooser. It broadcasts a request for the launcher to edit
        // favourites and then closes the overlay.
        tap(R.id.favorite_app_layout5);
        boolean asked = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            asked |= "com.zalririx.launcher.ACTION_TOUCHER_ADD_FAVORITE_APPS".equals(i.getAction());
        }
        assertTrue(asked);
        assertOverlayClosed();
    }

    @Test
    public void smartAppsAreThoseUsedMostAtThisHourAndTheTitleExplainsThem() {
        ComponentName music = TestApps.install("org.example.music", "Music");
        ComponentName radio = TestApps.install("org.example.radio", "Radio");
        Launcher home = Robolectric.buildActivity(Launcher.class).setup().get();
        // Music three times, Radio once from home and once from the recent row below.
        for (String label : new String[] {"Music", "Music", "Music", "Radio"}) {
            startFromHome(home, label);
        }
        open();
        // Item 4 of the list is the smart panel, which reuses the recent panel's ids. view() would
        // find the recent row first, so the smart row is reached through its own item.
        View smart = (View) list.getAdapter().getItem(4);
        // Radio was the last app started, so the recent row launches it, and that launch counts as
        // Radio's second use.
        tap(R.id.recent_app_layout1);
        assertEquals("recent: the last started", radio, started().getComponent());
        open();
        smart = (View) list.getAdapter().getItem(4);
        // The counts are now Music 3 and Radio 2, so Music heads the smart row.
        smart.findViewById(R.id.recent_app_layout1).performClick();
        idle(0);
        assertEquals(music, started().getComponent());

        open();
        smart = (View) list.getAdapter().getItem(4);
        // Tapping the title explains the panel in a dialog. Because the dialog is shown from the
        // service, it needs a window type that can sit above other apps, here TYPE_PHONE.
        smart.findViewById(R.id.text_title).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(WindowManager.LayoutParams.TYPE_PHONE, dialog.getWindow().getAttributes().type);
        assertEquals(app.getString(R.string.smart_app_message), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void cleanerShowsMemoryUseAndReportsWhatACleanFreed() {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Available memory is set to a quarter of the total, so used memory is three quarters. The
        // label shows total - total / 4, and the bar reads 75.
        long total = MemoryInfo.getTotalMemory();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = total / 4;
        info.totalMem = total;
        shadowOf(am).setMemoryInfo(info);
        open();
        assertEquals(app.getString(R.string.cleaner_widget_memory_used, MemoryFormatter.format(total - total / 4)),
                ((TextView) view(R.id.used_mem)).getText().toString());
        assertEquals(75, ((ProgressBar) view(R.id.memory_progress)).getProgress());

        // A clean is simulated by raising available memory by 300L << 20 = 314572800 bytes, which
        // the toast reports as 300. The stored remainder is the total minus the new available
        // memory.
        info.availMem = total / 4 + (300L << 20);
        shadowOf(am).setMemoryInfo(info);
        tap(R.id.btn_fastclean);
        // 5000 ms of idling lets the clean and its toast finish.
        idle(5000);
        assertEquals(app.getString(R.string.cleaner_widget_toast_have_release, 300), ShadowToast.getTextOfLatestToast());
        assertEquals(total - info.availMem, app.getSharedPreferences("cleanup_widget_pref", 0).getLong("RemainMemorySize", 0));

        // A second clean with memory unchanged frees nothing, and the toast says so.
        tap(R.id.btn_fastclean);
        idle(5000);
        assertEquals(app.getString(R.string.cleaner_widget_toast_have_nothing_to_release), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toolsOpenTheCleanerOrItsStorePageAndBatterySettings() {
        // A sticky battery broadcast with level 57 is in place before the overlay opens, so the
        // tool row reads 57%.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57);
        app.sendStickyBroadcast(battery);
        open();
        assertEquals("57%", ((TextView) view(R.id.kk_tool_text2)).getText().toString());

        tap(R.id.kk_tool_layout1);
        // Without the cleaner installed, the first tool opens the cleaner's store page; once it is
        // installed, the tool launches the app.
        assertEquals("market://details?id=com.kk.cleaner", started().getDataString());
        assertOverlayClosed();

        TestApps.install("com.kk.cleaner", "Cleaner");
        open();
        tap(R.id.kk_tool_layout1);
        assertEquals("com.kk.cleaner", started().getComponent().getPackageName());

        open();
        tap(R.id.kk_tool_layout2);
        // The second tool opens the battery usage screen.
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, started().getAction());
        assertOverlayClosed();
    }

    @Test
    public void gearOpensTheSidebarSettingsAndClosesTheOverlay() {
        open();
        // The gear opens the sidebar settings as a new task and closes the overlay.
        tap(R.id.sidebar_setting_img);
        Intent intent = started();
        assertEquals(new ComponentName(app, SidebarInlauncherAndEverywherePrefActivity.class), intent.getComponent());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertOverlayClosed();
        assertTrue(android.a.b_2.getEvents().contains("K"));
    }
}
