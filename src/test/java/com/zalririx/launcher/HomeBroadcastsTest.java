/*
 * Robolectric tests that start the launcher, send it broadcasts and check what each one changes.
 * These cover the favourites chooser it opens, window and system brightness, the stored wallpaper
 * flag and theme, the stored gesture widget list, and the ad list it refreshes on start and on a
 * game check. start() and send() both idle the main looper, so posted work and receivers finish
 * before the assertions run.
 */
package com.zalririx.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.zalririx.launcher.setting.data.LauncherSettings;
import com.zalririx.launcher.theme.store.apppick.BatMobiAdService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Arrays;

/** The broadcasts the home screen answers: overlay favourites and brightness, wallpaper, gesture widgets, theme, ads. */
@RunWith(RobolectricTestRunner.class)
public class HomeBroadcastsTest {
    /**
     * Action prefix shared by the launcher's own broadcasts.
     */
    private static final String PREFIX = "com.zalririx.launcher.";

    private static Launcher start() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // Lets work the launcher posts during setup, such as the ad refresh, finish before tests
        // read its results.
        shadowOf(Looper.getMainLooper()).idle();
        return launcher;
    }

    private static void send(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void overlayFavouritesOpenTheChooserWithTheStoredFavourites() {
        // The second entry uses the short form with a leading dot; the chooser must receive it
        // expanded to the full class name, in stored order.
        LauncherSettings.setFavoriteApps(RuntimeEnvironment.getApplication(), "org.example.mail/org.example.mail.Main;org.example.maps/.Main;");
        Launcher launcher = start();
        send(new Intent(PREFIX + "ACTION_TOUCHER_ADD_FAVORITE_APPS"));
        Intent chooser = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ChoseAppsActivity.class.getName(), chooser.getComponent().getClassName());
        assertEquals(Arrays.asList("org.example.mail/org.example.mail.Main", "org.example.maps/org.example.maps.Main"), chooser.getStringArrayListExtra("selected"));
        assertEquals(launcher.getString(R.string.sidebar_favorite_app_title), chooser.getStringExtra("title"));
    }

    @Test
    public void overlayBrightnessSetsWindowAndSystemOrAutomaticAndThePreviewOnlyTheWindow() throws Exception {
        Launcher launcher = start();
        String progress = "extra_change_brightness_progress";
        // A progress of 128 out of 255 sets the window brightness to about 0.502 and writes 128 to
        // the system setting.
        send(new Intent(PREFIX + "ACTION_TOUCHER_CHANGE_BRIGHTNESS").putExtra(progress, 128));
        assertEquals(128 / 255f, launcher.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(128, Settings.System.getInt(launcher.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));

        // The preview action moves only the window, to 192/255 or about 0.753; the system value
        // stays 128.
        send(new Intent(PREFIX + "ACTION_TOUCHER_BY_UPDATA_BRIGHTNESS").putExtra(progress, 192));
        assertEquals(192 / 255f, launcher.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(128, Settings.System.getInt(launcher.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));

        // With no progress extra, the launcher switches the system to automatic brightness.
        send(new Intent(PREFIX + "ACTION_TOUCHER_CHANGE_BRIGHTNESS"));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(launcher.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
    }

    @Test
    public void wallpaperChangeAndAppliedThemeAreStored() {
        Launcher launcher = start();
        send(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // A wallpaper change is recorded as a flag in the default preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(launcher).getBoolean("wallpaper_changed", false));
        send(new Intent(PREFIX + "ACTION_APPLY_THEME").putExtra("EXTRA_THEME_PKG", "org.example.theme").putExtra("EXTRA_THEME_NAME", "Night"));
        assertEquals("org.example.theme", LauncherSettings.getThemePackageName(launcher));
    }

    @Test
    public void removedGestureWidgetComponentDropsItsWidgetsAndMalformedEntries() {
        Launcher launcher = start();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(launcher);
        // Entries are component:widgetId, separated by semicolons. "bad" has no id and is dropped
        // along with both a/a.W entries, leaving only b/b.X:15.
        prefs.edit().putString("KEY_GESTURE_WIDGET_CN_ID", "a/a.W:12;b/b.X:15;bad;a/a.W:13;").commit();
        // The in-memory id list must lose 12 and 13 in the same way.
        launcher.gestureWidgetIds.addAll(Arrays.asList(12, 15, 13));
        send(new Intent(PREFIX + "ACTION_GESTURE_COVER_WIDGET_EVENT")
                .putExtra("extra_widget_componentname", new ComponentName("a", "a.W")));
        assertEquals("b/b.X:15;", prefs.getString("KEY_GESTURE_WIDGET_CN_ID", null));
        assertEquals(Arrays.asList(15), launcher.gestureWidgetIds);
    }

    @Test
    public void startRefreshesTheAdListAndSetsTheNextRefreshThreeHoursOnAndTheGameCheckReusesTheList() {
        Launcher launcher = start();
        // Start records when the ad list was loaded, in milliseconds.
        long loaded = launcher.getSharedPreferences("store_pref_file", Context.MODE_MULTI_PROCESS).getLong("load_bat_ads_time", -1);
        assertTrue(loaded > 0);
        assertNotNull(launcher.userAgent);
        assertFalse(BatMobiAdService.needsUserAgent(launcher));
        ScheduledAlarm next = shadowOf((AlarmManager) launcher.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, next.type);
        // The next refresh is an RTC alarm at load time plus 10,800,000 ms, which is three hours.
        assertEquals(loaded + 3 * 60 * 60 * 1000L, next.triggerAtTime);
        assertEquals("action_updata_batmobiad", shadowOf(next.operation).getSavedIntent().getAction());

        // The raw list is kept so the test can check that the same object is refilled rather than
        // replaced.
        ArrayList ads = launcher.batMobiAds;
        ads.add("stale");
        // A game check reloads into that list: the stale entry goes and the count matches the new
        // size.
        send(new Intent(PREFIX + "CHECK_GAME_UPDATE_ACTION"));
        assertSame(ads, launcher.batMobiAds);
        assertEquals(ads.size(), launcher.batMobiAdCount);
        assertFalse(ads.contains("stale"));
    }
}
