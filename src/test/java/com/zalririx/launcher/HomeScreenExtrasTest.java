/*
 * Robolectric tests for the rest of the home screen: the paged menu and the wallpaper chooser on
 * long press. They also cover adding widgets, shortcuts and apps into the first free cells of a
 * 4-wide page, the signal icon, and the weather line fed from a local stub server. The remaining
 * tests cover the ad button, the background check and the dialog for an app whose package is gone.
 * The weather test points two system properties at the stub server, and restore() stops the server
 * and puts the properties back after every test. Small helpers open the menu, list a page's views
 * and read which drawable resource an ImageView was built from.
 */
package com.zalririx.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalririx.ad.tigermachine.TigerMachineController;
import com.zalririx.launcher.util.AppUtils;
import com.zalririx.widget.weather.WeatherUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubserver.WeatherServer;

/** The home screen's menu, widgets, app chooser, signal, weather, ad button and check hooks. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenExtrasTest {
    /**
     * System properties that choose the weather service bases; the weather test replaces both.
     */
    private static final String[] SETTINGS = {"weather.base", "weather.country.base"};
    /**
     * JUnit builds a new instance for each test, so these hold the values from before that test
     * changes them.
     */
    private final String[] defaults = {System.getProperty(SETTINGS[0]), System.getProperty(SETTINGS[1])};
    /**
     * Set only by the weather test; it stays null elsewhere, which restore() checks before
     * stopping it.
     */
    private WeatherServer server;

    @After
    public void restore() {
        if (server != null) {
            server.stop();
        }
        for (int i = 0; i < SETTINGS.length; i++) {
            System.setProperty(SETTINGS[i], defaults[i]);
        }
    }

    private static Launcher start() {
        return Robolectric.buildActivity(Launcher.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the menu button, idles so the dialog is shown, and returns the latest dialog.
     */
    private static Dialog openMenu(Launcher launcher) {
        launcher.findViewById(R.id.menu_button).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Every child view of the page for that screen, in child order.
     */
    private static List<View> pageItems(Launcher launcher, long screen) {
        List<View> items = new ArrayList<View>();
        ViewGroup page = Launcher.workspace.getPageForScreen(screen);
        for (int i = 0; i < page.getChildCount(); i++) {
            items.add(page.getChildAt(i));
        }
        return items;
    }

    private static int resId(ImageView view) {
        // The resource id the shadow recorded when the drawable was created, so icons can be
        // compared by id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void menuOffersSettingsOnItsSecondPageAndTheDotsFollowThePage() {
        Launcher launcher = start();
        Dialog menu = openMenu(launcher);
        ImageView dot0 = (ImageView) menu.findViewById(R.id.menu_dot0);
        ImageView dot1 = (ImageView) menu.findViewById(R.id.menu_dot1);

        ((ViewPager) menu.findViewById(R.id.menu_pager)).setCurrentItem(1);
        // Moving the pager to page 1 moves the current-page drawable onto the second dot.
        assertEquals(R.drawable.ic_pageindicator_default, resId(dot0));
        assertEquals(R.drawable.ic_pageindicator_current, resId(dot1));
        ((ViewPager) menu.findViewById(R.id.menu_pager)).setCurrentItem(0);
        assertEquals(R.drawable.ic_pageindicator_current, resId(dot0));

        // Settings closes the menu and starts the launcher's settings activity.
        menu.findViewById(R.id.menu_settings).performClick();
        assertFalse(menu.isShowing());
        assertEquals("com.zalririx.launcher.LauncherSetting",
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void longPressOnTheHomeScreenOpensTheWallpaperChooser() {
        Launcher launcher = start();
        // The first workspace child takes the long press.
        assertTrue(Launcher.workspace.getChildAt(0).performLongClick());
        Intent chooser = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a set-wallpaper intent.
        assertEquals(Intent.ACTION_SET_WALLPAPER, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    /** Opens the widgets-and-shortcuts picker from the menu and picks the entry at position. */
    private static WidgetsAndShortcutActivity pick(Launcher launcher, int position, IntentForResult[] started) {
        // The picker is started for result with request code 0. Its content's first child is a
        // list with two entries: position 0 picks a widget and position 1 a shortcut. started is
        // an out parameter so the caller can route the picker's result back with the same intent.
        openMenu(launcher).findViewById(R.id.menu_widgets).performClick();
        started[0] = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(0, started[0].requestCode);
        WidgetsAndShortcutActivity picker = Robolectric.buildActivity(WidgetsAndShortcutActivity.class, started[0].intent).setup().get();
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, position, position);
        return picker;
    }

    @Test
    public void pickedWidgetAndShortcutTakeTheFirstFreeCellsAndAreKept() {
        TestApps.install("org.example.mail", "Mail");
        // The one installed widget provider, filled in enough for the picker to label it.
        AppWidgetProviderInfo clock = new AppWidgetProviderInfo();
        clock.provider = new ComponentName("org.example.clock", "org.example.clock.ClockWidget");
        clock.providerInfo = new ActivityInfo();
        clock.providerInfo.packageName = "org.example.clock";
        clock.providerInfo.name = clock.provider.getClassName();
        clock.providerInfo.nonLocalizedLabel = "Clock";
        clock.providerInfo.applicationInfo = new ApplicationInfo();
        clock.providerInfo.applicationInfo.packageName = "org.example.clock";
        AppWidgetManager widgets = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        shadowOf(widgets).addInstalledProvider(clock);
        // Binding is allowed, so picking the widget can bind it without asking.
        shadowOf(widgets).setAllowedToBindAppWidgets(true);
        ComponentName maker = TestApps.install("org.example.contacts", "Contact");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(maker, new IntentFilter(Intent.ACTION_CREATE_SHORTCUT));
        Launcher launcher = start();
        // Cells fill row by row, so the number of items already on page 0 is the index of the
        // first free cell.
        int free = pageItems(launcher, 0).size();
        IntentForResult[] started = new IntentForResult[1];

        WidgetsAndShortcutActivity picker = pick(launcher, 0, started);
        // Hands the widget result back to the launcher, which places it.
        shadowOf(launcher).receiveResult(started[0].intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        picker = pick(launcher, 1, started);
        IntentForResult makerStart = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(maker, makerStart.intent.getComponent());
        Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:123"));
        // Plays the shortcut maker, answering with a dial shortcut named Call Bob; the picker then
        // finishes and passes the result on.
        shadowOf(picker).receiveResult(makerStart.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, call).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Call Bob"));
        assertTrue(picker.isFinishing());
        shadowOf(launcher).receiveResult(started[0].intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // A new launcher reads the items back, which shows they were stored.
        Launcher restarted = start();
        LauncherAppWidgetInfo widget = null;
        for (View item : pageItems(restarted, 0)) {
            if (item instanceof AppWidgetHostView) {
                widget = (LauncherAppWidgetInfo) item.getTag();
            }
        }
        // For example, with free at 5 the widget lands at cellX 1, cellY 1 on the 4-wide page, and
        // the shortcut takes the next index, cellX 2.
        assertEquals(free % 4, widget.cellX);
        assertEquals(free / 4, widget.cellY);
        ShortcutInfo bob = (ShortcutInfo) LauncherTest.icon(restarted, "Call Bob").getTag();
        assertEquals((free + 1) % 4, bob.cellX);
        assertEquals("tel:123", bob.intent.getDataString());
    }

    @Test
    public void chosenAppTakesTheFirstFreeCellAndAFullScreenTakesNothing() {
        // With the launcher's own three entries, 19 cells of the 20 are taken.
        for (int i = 0; i < 16; i++) {
            TestApps.install("org.example.app" + (char) ('a' + i), "App " + (char) ('A' + i));
        }
        Launcher launcher = start();
        for (int round = 0; round < 2; round++) {
            openMenu(launcher).findViewById(R.id.menu_add_app).performClick();
            idle();
            ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            // Item 2 of the app chooser must be App C in both rounds.
            assertEquals("App C", chooser.getItems()[2].toString());
            chooser.clickOnItem(2);
        }
        List<View> items = pageItems(launcher, 0);
        // The first pick fills the last cell, index 19, at cellX 3 and cellY 4 (19 % 4 and 19 /
        // 4). The second pick finds no free cell and adds nothing, so the page still holds 20.
        assertEquals(20, items.size());
        ShortcutInfo added = (ShortcutInfo) items.get(19).getTag();
        assertEquals("App C", added.title);
        assertEquals(3, added.cellX);
        assertEquals(4, added.cellY);
        // A positive id shows the shortcut was written to the database.
        assertTrue(added.id > 0);
    }

    /**
     * Stub SignalStrength that reports only a GSM strength in ASU.
     */
    private static SignalStrength gsm(final int asu) {
        return new SignalStrength() {
            @Override
            public int getGsmSignalStrength() {
                return asu;
            }
        };
    }

    @Test
    public void signalIconFollowsTheStrengthAndShowsNoneWhenUnknownOrWithoutOperator() {
        Launcher launcher = start();
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) launcher.getSystemService(Activity.TELEPHONY_SERVICE));
        phone.setNetworkOperatorName("Carrier");
        // Each pair is a GSM ASU value and the expected icon, set at the edges between levels: 15
        // shows four bars, 14 three, 6 two, 5 one, and 99, the GSM value for unknown, none.
        int[][] cases = {{15, R.drawable.stat_sys_signal_4}, {14, R.drawable.stat_sys_signal_3},
                {6, R.drawable.stat_sys_signal_2}, {5, R.drawable.stat_sys_signal_1}, {99, R.drawable.stat_sys_signal_0}};
        for (int[] c : cases) {
            // The assertions follow straight after setting the strength with no idle, so the
            // launcher must update at once.
            phone.setSignalStrength(gsm(c[0]));
            assertEquals("ASU " + c[0], c[1], launcher.signalIconRes);
            assertEquals(c[1], resId(launcher.signalIconView));
        }
        // With an empty operator name, even a strong 31 shows no bars.
        phone.setNetworkOperatorName("");
        phone.setSignalStrength(gsm(31));
        assertEquals(R.drawable.stat_sys_signal_0, launcher.signalIconRes);
    }

    @Test
    public void weatherShowsTheReportNearestTheCapitalOfTheDevicesCountry() throws Exception {
        // Stub server that answers from the places file.
        server = new WeatherServer(new File("src/test/resources/weather/places.json"));
        System.setProperty("weather.base", server.base());
        System.setProperty("weather.country.base", server.base());
        // The default locale fixes the device's country for the lookup.
        Locale.setDefault(Locale.US);
        Launcher launcher = start();
        TextView weather = (TextView) launcher.findViewById(R.id.weather);

        // Loading before any fetch finds nothing: no info, and the weather line is hidden.
        new WeatherLoadTimerTask(launcher).run();
        idle();
        assertNull(launcher.weatherInfo);
        assertEquals(View.GONE, weather.getVisibility());

        new WeatherTimerTask(launcher, launcher.weatherUpdater).run();
        // The fetch finishes off the main thread, so the test polls up to 200 times at 20 ms,
        // about 4 s, for the stored city.
        for (int i = 0; i < 200 && launcher.getSharedPreferences("weather", 0).getString("city", null) == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("Washington, D.C.", launcher.getSharedPreferences("weather", 0).getString("city", null));
        // A second update run, now that the city is known, followed by a load, fills the info that
        // is shown.
        new WeatherTimerTask(launcher, launcher.weatherUpdater).run();
        new WeatherLoadTimerTask(launcher).run();
        idle();
        assertEquals("68\u00b0F", launcher.weatherInfo.getTemperature());
        assertEquals("f", WeatherUnit.current);
        assertEquals(View.VISIBLE, weather.getVisibility());
        // The line joins place, temperature and condition with spaces.
        assertEquals("Kansas City 68\u00b0F Cloudy", weather.getText().toString());
    }

    @Test
    public void adButtonShowsThePanelOnlyWhileItIsNotShowing() {
        Launcher launcher = start();
        View ad = launcher.findViewById(R.id.ad_button);
        ad.performClick();
        assertTrue(TigerMachineController.isShowing);
        // A click while the panel is showing does not show it again, so the count stays 1.
        ad.performClick();
        assertEquals(1, launcher.adController.showCount);
        // Idling lets the panel close; a click after that shows it a second time.
        idle();
        assertFalse(TigerMachineController.isShowing);
        ad.performClick();
        assertEquals(2, launcher.adController.showCount);
    }

    @Test
    public void backgroundCheckRunsOnceTheHomeScreenIsUp() {
        Launcher launcher = start();
        idle();
        // Once the launcher is up and idle, the check has run and is no longer needed.
        assertFalse(AppUtils.isCheckNeeded(launcher));
    }

    @Test
    public void tappingAnAppThatIsGoneOffersItsStorePage() {
        TestApps.install("org.example.mail", "Mail");
        Launcher launcher = start();
        // The icon stays but its package is removed; with activity checks on, launching it fails.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("org.example.mail");
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        LauncherTest.icon(launcher, "Mail").performClick();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // The launcher answers with an alert whose positive button opens the store details page
        // for that package.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=org.example.mail", shadowOf(launcher).getNextStartedActivity().getDataString());
    }
}
