package com.zalririx.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalririx.launcher.setting.data.LauncherSettings;
import com.zalririx.sidebar.visibility.KeepHandler;
import com.zalririx.tools.NotificationToolbarMoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The notification toolbar and keep-alive of LauncherService. */
@RunWith(RobolectricTestRunner.class)
public class NotificationToolbarTest {
    static final String NOTIFICATION = "com.zalririx.launcher.LauncherService.ACTION_NOTIFICATION";
    private Application app;
    private LauncherService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(LauncherService.class);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    void op(int op) {
        service.onStartCommand(new Intent(app, LauncherService.class).setAction(NOTIFICATION)
                .putExtra("extra_tools_notify_operation", op), 0, 1);
        ShadowLooper.idleMainLooper();
    }

    /** The toolbar as the status bar shows it. */
    View toolbar() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(110).contentView.apply(app, new FrameLayout(app));
    }

    String text(View toolbar, int id) {
        return ((TextView) toolbar.findViewById(id)).getText().toString();
    }

    static int icon(View toolbar, int id) {
        return shadowOf(((ImageView) toolbar.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps a slot: the service request its PendingIntent carries. */
    Intent tap(View toolbar, int id) {
        toolbar.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, LauncherService.class), sent.getComponent());
        return sent;
    }

    @Test
    public void onShowsTheToolsAndAppsOfTheConfigAndOffRemovesItAndStopsTheService() {
        ComponentName mail = TestApps.install("org.example.mail", "Mail");
        LauncherSettings.setNotificationToolbarItems(app,
                "ITEM_WIFI;org.example.gone/.Main;" + mail.flattenToString() + ";ITEM_BOOST");
        LauncherSetting settings = Robolectric.buildActivity(LauncherSetting.class).setup().get();
        @SuppressWarnings("deprecation")
        Preference toolbarSwitch = settings.findPreference("pref_notification_toolbar");
        toolbarSwitch.getOnPreferenceChangeListener().onPreferenceChange(toolbarSwitch, true);
        Intent on = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, LauncherService.class), on.getComponent());
        service.onStartCommand(on, 0, 1);
        View bar = toolbar();
        assertEquals(app.getString(R.string.switcher_wifi), text(bar, R.id.tools_notify_text1));
        assertEquals("unresolvable: slot left empty", "", text(bar, R.id.tools_notify_text2));
        assertEquals("Mail", text(bar, R.id.tools_notify_text3));
        assertEquals(app.getString(R.string.lo_switch_boost), text(bar, R.id.tools_notify_text4));

        Intent open = tap(bar, R.id.tools_notify_parent3);
        service.onStartCommand(open, 0, 2);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(mail, started.getComponent());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED) != 0);
        assertTrue(android.a.b_2.getEvents().contains("v:{type=Mail}"));

        op(101);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(110));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void wifiDataAndTorchSlotsSwitchAndShowTheirState() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        ShadowCamera.addCameraInfo(0, back);
        LauncherSettings.setNotificationToolbarItems(app, "ITEM_WIFI;ITEM_DATA;ITEM_TORCH");
        op(100);

        service.onStartCommand(tap(toolbar(), R.id.tools_notify_parent1), 0, 2);
        assertTrue(wifi.isWifiEnabled());
        assertEquals(R.drawable.switch_wifi_on, icon(toolbar(), R.id.tools_notify_image1));
        op(3);
        assertEquals(R.drawable.switch_network_on, icon(toolbar(), R.id.tools_notify_image2));
        op(4);
        assertEquals(R.drawable.switch_flash_light_state_on, icon(toolbar(), R.id.tools_notify_image3));

        // The network receiver writes the state reached: Wi-Fi not connected.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.switch_wifi_off, icon(toolbar(), R.id.tools_notify_image1));

        // Off with the torch on: the torch goes off and the toolbar stays gone.
        op(101);
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(110));
    }

    @Test
    public void boostReportsWhatThisCleanFreed() {
        // A stale figure from an earlier clean does not count as released now.
        app.getSharedPreferences("cleanup_widget_pref", 0).edit().putLong("RemainMemorySize", 1L << 40).commit();
        op(100);
        service.onStartCommand(tap(toolbar(), R.id.tools_notify_parent5), 0, 2);
        assertEquals(NotificationToolbarMoreActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        op(0);
        assertEquals(app.getString(R.string.cleaner_widget_toast_have_nothing_to_release), ShadowToast.getTextOfLatestToast());
        assertTrue(app.getSharedPreferences("cleanup_widget_pref", 0).getLong("RemainMemorySize", 0) < 1L << 40);
    }

    @Test
    public void allAppsAndSearchOpenTheLauncherOnTheirPage() {
        op(100);
        op(5);
        Intent allApps = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, Launcher.class), allApps.getComponent());
        ActivityController<Launcher> home = Robolectric.buildActivity(Launcher.class, allApps).setup();
        assertEquals(View.VISIBLE, home.get().searchView.getVisibility());
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertFalse(shadowOf(imm).isSoftInputVisible());

        home.get().clearSearchState();
        service.onStartCommand(tap(toolbar(), R.id.tools_notify_search), 0, 2);
        home.newIntent(shadowOf(app).getNextStartedActivity());
        assertEquals(View.VISIBLE, home.get().searchView.getVisibility());
        assertTrue(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void anotherHomeScreenTakesTheToolbarAwayAndThisAppBringsItBack() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_notification_toolbar", true).commit();
        op(100);
        KeepHandler keep = new KeepHandler(service);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        keep.handleMessage(Message.obtain(keep, 1001));
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        assertNull(shadowOf(nm).getNotification(110));
        keep.handleMessage(Message.obtain(keep, 1000));
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 3);
        assertTrue(shadowOf(nm).getNotification(110) != null);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_notification_toolbar", false).commit();
        keep.refreshSettings(app);
    }

    @Test
    public void keepAliveHoldsTheServiceUntilReleased() {
        Intent keep = new Intent(app, LauncherService.class).setAction("com.zalririx.launcher.LauncherService.ACTION_NOT_BE_KILL");
        service.onStartCommand(keep.setFlags(200), 0, 1);
        assertFalse(shadowOf(service).isStoppedBySelf());
        service.onStartCommand(keep.setFlags(201), 0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void editorStoresTheTickedEntriesInOrderAndRebuildsTheToolbar() {
        ComponentName mail = TestApps.install("org.example.mail", "Mail");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_notification_toolbar", true).commit();
        NotificationToolbarMoreActivity.launch(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        NotificationToolbarMoreActivity editor =
                Robolectric.buildActivity(NotificationToolbarMoreActivity.class, intent).setup().get();
        android.view.ViewGroup root = (android.view.ViewGroup)
                ((android.view.ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) root.getChildAt(0);
        // Untick all apps, wifi, data, torch and boost, then tick Mail and the torch.
        for (int i = 0; i < 5; i++) {
            list.performItemClick(null, i, i);
        }
        int mailRow = list.getCount() - 1;
        for (int i = 0; i < list.getCount(); i++) {
            if ("Mail".equals(list.getItemAtPosition(i))) {
                mailRow = i;
            }
        }
        list.performItemClick(null, mailRow, mailRow);
        list.performItemClick(null, 3, 3);
        root.getChildAt(1).performClick();

        assertEquals(mail.flattenToString() + ";ITEM_TORCH", LauncherSettings.getNotificationToolbarItems(app));
        List<Integer> ops = new ArrayList<Integer>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
            ops.add(i.getIntExtra("extra_tools_notify_operation", -1));
        }
        assertEquals(List.of(101, 100), ops);
        assertTrue(editor.isFinishing());
    }
}
