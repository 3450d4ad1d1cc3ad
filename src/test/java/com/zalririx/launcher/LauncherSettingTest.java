/*
 * Drives the LauncherSetting preference screen the way a user would: clicking entries, calling
 * their change listeners and pressing dialog buttons. Each check then reads the outcome from
 * LauncherSettings, the default SharedPreferences, the launcher database, started activities and
 * services, toasts, or the events recorded by AnalyticsSession. openSettings builds a fresh
 * settings activity before every test, after clearing the recorded analytics events. A few tests
 * then build a Launcher to show that the saved values change the home screen.
 */
package com.zalririx.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Process;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toolbar;

import com.analytics.agent.AnalyticsSession;
import com.zalririx.launcher.hide.ChoseNotificationAppActivity;
import com.zalririx.launcher.setting.data.LauncherSettings;
import com.zalririx.launcher.setting.pref.SidebarInlauncherAndEverywherePrefActivity;
import com.zalririx.sidebar.SidebarSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LauncherSettingTest {
    private LauncherSetting settings;
    private SharedPreferences prefs;

    @Before
    public void openSettings() {
        // Events are recorded process-wide, so clearing them first keeps events from earlier tests
        // out of the contains checks.
        AnalyticsSession.clear();
        settings = Robolectric.buildActivity(LauncherSetting.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(settings);
    }

    private Preference pref(String key) {
        return settings.findPreference(key);
    }

    private void click(String key) {
        pref(key).performClick(settings.getPreferenceScreen());
    }

    /**
     * Calls the listener directly, so the framework never stores the value; the result says
     * whether the listener accepted the change.
     */
    private boolean change(String key, Object value) {
        Preference p = pref(key);
        return p.getOnPreferenceChangeListener().onPreferenceChange(p, value);
    }

    private static void pressOnLatestDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Button handlers can post work, such as summary updates or starts, that runs only when
        // the looper is idled.
        shadowOf(dialog.getContext().getMainLooper()).idle();
    }

    private static void okLatestDialog() {
        pressOnLatestDialog(DialogInterface.BUTTON_POSITIVE);
    }

    private Intent nextStarted() {
        return shadowOf(settings).getNextStartedActivity();
    }

    private void resume() {
        // Idling first lets queued writes finish, so the summaries rebuilt in onResume see the
        // values just saved.
        shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();
        settings.onResume();
    }

    @Test
    public void homeMenuOpensSettingsWithSummariesAndExitClosesTheHomeScreen() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // The menu key opens the launcher's menu dialog, whose settings item starts this screen.
        launcher.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        shadowOf(launcher.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_settings).performClick();
        assertEquals(LauncherSetting.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        // Defaults shown before any change: a 5 x 4 grid, icons at 100% and a fully opaque drawer.
        assertEquals("5 x 4", pref("pref_desktop_grid_size").getSummary());
        assertEquals("100%", pref("pref_icon_size").getSummary());
        assertEquals("0%", pref("pref_drawer_transparency").getSummary());
        assertEquals(settings.getString(R.string.set_default), pref("pref_sidebar_camera").getSummary());
        assertTrue(((CheckBoxPreference) pref("pref_default_launcher")).isChecked());

        // Exit finishes both the launcher and the settings screen, then opens the system home
        // chooser.
        click("pref_exit_launcher");
        shadowOf(launcher.getMainLooper()).idle();
        assertTrue(launcher.isFinishing());
        assertTrue(settings.isFinishing());
        assertEquals(Settings.ACTION_HOME_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void nestedScreenOpensAsTitledDialogThatUpCloses() {
        // A nested screen opens as a dialog titled with the screen's title, and opening it logs a
        // click event.
        click("pref_screen_desktop");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(settings.getString(R.string.pref_screen_desktop_title),
                String.valueOf(shadowOf(dialog).getTitle()));
        assertTrue(AnalyticsSession.getEvents().contains("onEvent:pref_screen_desktop:click"));

        Toolbar bar = LauncherSetting.findToolbar(dialog.getWindow().getDecorView());
        // The toolbar's up arrow is its ImageButton child; clicking it has to dismiss the dialog.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        assertFalse(dialog.isShowing());
    }

    @Test
    public void defaultLauncherBoxResetsWhenDefaultAndAsksWhenNot() {
        // The box starts checked; clicking it opens the home chooser and leaves it unchecked until
        // the app is default again.
        click("pref_default_launcher");
        assertEquals(Settings.ACTION_HOME_SETTINGS, nextStarted().getAction());
        assertFalse(((CheckBoxPreference) pref("pref_default_launcher")).isChecked());

        click("pref_set_default");
        okLatestDialog();
        assertEquals(1120, shadowOf(settings).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void resetEntriesAskFirstThenAct() {
        click("pref_reset_default");
        okLatestDialog();
        assertEquals(Settings.ACTION_HOME_SETTINGS, nextStarted().getAction());

        LauncherSettings.setGridRows(settings, 7);
        // Nothing is reset until the dialog is confirmed: rows stay 7, then return to the default
        // of 5, and the horizontal margin becomes "1".
        click("pref_reset_settings");
        assertEquals(7, LauncherSettings.getGridRows(settings));
        okLatestDialog();
        assertEquals(5, LauncherSettings.getGridRows(settings));
        assertEquals("1", prefs.getString("pref_desktop_margin_horizontal", null));
    }

    @Test
    public void restartSavesTheTimeAndEndsTheProcess() {
        click("pref_restart_launcher");
        // The restart time is written before the process kill, so it survives the restart.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(prefs.getLong("restart_time", 0) > 0);
    }

    @Test
    public void gridDialogStoresRowsAndColumns() {
        click("pref_desktop_grid_size");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) dialog.findViewById(R.id.settings_grid_rows)).setValue(6);
        ((NumberPicker) dialog.findViewById(R.id.settings_grid_columns)).setValue(5);
        okLatestDialog();
        // The summary reads rows x columns: 6 rows and 5 columns show as "6 x 5".
        assertEquals("6 x 5", pref("pref_desktop_grid_size").getSummary());
        assertEquals(6, LauncherSettings.getGridRows(settings));
        assertEquals(5, LauncherSettings.getGridColumns(settings));
    }

    @Test
    public void marginListShowsTheChosenEntry() {
        assertTrue(change("pref_desktop_margin_vertical", "2"));
        // The summary shows the entry label of the chosen value, for example "2" gives "Medium".
        assertEquals("Medium", pref("pref_desktop_margin_vertical").getSummary());
    }

    @Test
    public void seekDialogsStoreScalesAndTransparencies() {
        click("pref_icon_size");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        SeekBar bar = (SeekBar) dialog.findViewById(R.id.settings_seekbar);
        TextView label = (TextView) dialog.findViewById(R.id.settings_seekbar_value);
        // The bar maps progress to percent by adding 50: progress 50 is 100%, 30 is 80% and 70 is
        // 120% for the dock.
        assertEquals(50, bar.getProgress());
        assertEquals("100%", label.getText().toString());
        bar.setProgress(30);
        assertEquals("80%", label.getText().toString());
        okLatestDialog();
        assertEquals(0.8f, LauncherSettings.getIconSizeScale(settings), 0.001f);
        assertEquals("80%", pref("pref_icon_size").getSummary());

        click("pref_dock_icon_size");
        ((SeekBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.settings_seekbar)).setProgress(70);
        okLatestDialog();
        assertEquals(1.2f, LauncherSettings.getDockIconScale(settings), 0.001f);
        // Changing the dock scale leaves the folder icon scale at its default of 1.
        assertEquals(1f, LauncherSettings.getFolderIconScale(settings), 0.001f);

        click("pref_drawer_transparency");
        ((SeekBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.settings_seekbar)).setProgress(35);
        okLatestDialog();
        // Transparency uses the progress directly, so 35 becomes 0.35 and "35%".
        assertEquals(0.35f, LauncherSettings.getDrawerTransparency(settings), 0.001f);
        assertEquals("35%", pref("pref_drawer_transparency").getSummary());
    }

    @Test
    public void iconPresetSetsIconAndLabelScales() {
        ((ListPreference) pref("pref_icon_size_preset")).setValue("3");
        assertTrue(change("pref_icon_size_preset", "3"));
        assertEquals(1.4f, LauncherSettings.getIconSizeScale(settings), 0.001f);
        assertEquals(1.4f, LauncherSettings.getLabelSizeScale(settings), 0.001f);
        assertEquals("140%", pref("pref_label_size").getSummary());
        assertEquals("3", prefs.getString("pref_icon_size_preset", null));
    }

    @Test
    public void allAppsButtonTakesADockSlotOnlyWhenOneIsFree() {
        // With nine dock icons there is no free slot, so the switch refuses and a toast asks for
        // an icon to be removed.
        LauncherSettings.setDockIconCount(settings, 9);
        assertFalse(change("pref_dock_all_apps_button", true));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Remove an icon"));

        LauncherSettings.setDockIconCount(settings, 5);
        // With five icons the button takes the sixth slot, at cellX 5, and turning it off removes
        // that row and restores the count of five.
        assertTrue(change("pref_dock_all_apps_button", true));
        assertEquals(6, LauncherSettings.getDockIconCount(settings));
        assertEquals(1, dockAllAppsRows(5));
        assertTrue(change("pref_dock_all_apps_button", false));
        assertEquals(5, LauncherSettings.getDockIconCount(settings));
        assertEquals(0, dockAllAppsRows(-1));
    }

    /**
     * Opens the seek dialog for key, moves its bar to progress and confirms it.
     */
    private void seek(String key, int progress) {
        click(key);
        ((SeekBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.settings_seekbar)).setProgress(progress);
        okLatestDialog();
    }

    @Test
    public void homeScreenStartsWithTheSavedGridSizesDrawerAndDock() {
        TestApps.install("org.example.mail", "Mail");
        // The label size of a launcher built before any change is the base for the 1.2 scale
        // checked below.
        float label = LauncherTest.icon(Robolectric.buildActivity(Launcher.class).setup().get(), "Mail").getTextSize();
        click("pref_desktop_grid_size");
        ((NumberPicker) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.settings_grid_rows)).setValue(6);
        ((NumberPicker) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.settings_grid_columns)).setValue(5);
        okLatestDialog();
        seek("pref_icon_size", 90);
        seek("pref_label_size", 120);
        seek("pref_drawer_icon_size", 30);
        seek("pref_drawer_transparency", 40);
        click("pref_dock_all_apps_button");

        // A new Launcher is built so it reads the saved settings when it is created.
        ActivityController<Launcher> home = Robolectric.buildActivity(Launcher.class).setup();
        assertEquals(5, Launcher.workspace.getPageForScreen(0).countX);
        assertEquals(6, Launcher.workspace.getPageForScreen(0).countY);
        BubbleTextView mail = LauncherTest.icon(home.get(), "Mail");
        // Icon progress 90 gives 140%, so the drawable is 1.4 times the base icon width.
        assertEquals(Math.round(BitmapUtils.iconWidth * 1.4f), mail.getCompoundDrawables()[1].getBounds().width());
        assertEquals(label * 1.2f, mail.getTextSize(), 0.01f);

        BubbleTextView allApps = LauncherTest.icon(home.get(), settings.getString(R.string.pref_dock_all_apps_button_title));
        assertEquals(home.get().findViewById(R.id.hotseat), allApps.getParent());
        allApps.performClick();
        Intent tap = shadowOf(home.get()).getNextStartedActivity();
        // The all-apps button targets the Launcher itself, so delivering the intent through
        // newIntent is what opens the app search.
        assertEquals(Launcher.class.getName(), settings.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        home.newIntent(tap);
        AppsSearchView search = home.get().searchView;
        assertEquals(View.VISIBLE, search.getVisibility());
        AppsSearchTest.waitFor(() -> AppsSearchTest.find(search.listView, "Mail") != null);
        TextView drawerMail = (TextView) AppsSearchTest.find(search.listView, "Mail");
        // Drawer icon progress 30 gives 80% of the base width.
        assertEquals(Math.round(BitmapUtils.iconWidth * 0.8f), drawerMail.getCompoundDrawables()[1].getBounds().width());
        // Transparency 40 leaves 0.6 of the base alpha: 0xF0 is 240, and 240 x 0.6 = 144, allowing
        // an error of 1.
        assertEquals(Math.round(0xF0 * 0.6f), search.getBackground().getAlpha(), 1);
    }

    /**
     * Returns the number of all-apps rows in the dock container of launcher.db, and checks the
     * first row's cellX only when such a row exists.
     */
    private int dockAllAppsRows(int cellX) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(settings.getDatabasePath("launcher.db").getPath(), null, 0);
        try (Cursor c = db.rawQuery("SELECT cellX FROM favorites WHERE container = -101 AND intent LIKE ?",
                new String[] { "%ACTION_ALL_APPS%" })) {
            if (c.moveToFirst()) {
                assertEquals(cellX, c.getInt(0));
            }
            return c.getCount();
        } finally {
            db.close();
        }
    }

    @Test
    public void customFolderStyleCopiesThePickedImage() throws Exception {
        // Choosing custom style "3" stores "5" as the style value and starts an image picker with
        // request code 1.
        assertTrue(change("pref_folder_style", "3"));
        assertEquals("5", prefs.getString("folder_style_value", null));
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(1, picker.requestCode);

        Uri image = Uri.parse("content://media/image/7");
        shadowOf(settings.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
        // The result hands the picked content Uri back, and its three bytes are copied into
        // folder_custom.png in the app's files.
        shadowOf(settings).receiveResult(picker.intent, android.app.Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(3, Files.readAllBytes(new File(settings.getFilesDir(), "folder_custom.png").toPath()).length);
    }

    @Test
    public void desktopOptionsFollowTheirRules() {
        prefs.edit().putString("pref_dependent_option", "2").putBoolean("pref_exclusive_option", true).commit();
        // A threshold of 6 leaves the dependent option at "2"; 7 sets it back to "0".
        change("pref_threshold_option", "6");
        assertEquals("2", prefs.getString("pref_dependent_option", null));
        change("pref_threshold_option", "7");
        assertEquals("0", prefs.getString("pref_dependent_option", null));

        // Clicking the exclusive box turns the exclusive option off.
        click("pref_exclusive_box");
        assertFalse(prefs.getBoolean("pref_exclusive_option", true));
        // The level is stored as an int under another key: "4" becomes level_value 4.
        change("pref_level", "4");
        assertEquals(4, prefs.getInt("level_value", 0));
    }

    @Test
    public void inLauncherSidebarSwitchLogsItsState() {
        // Two clicks turn the switch on and then off, and each state is logged.
        click("pref_desktop_enable_side_bar");
        click("pref_desktop_enable_side_bar");
        assertTrue(AnalyticsSession.getEvents().contains("onEvent:X:on"));
        assertTrue(AnalyticsSession.getEvents().contains("onEvent:X:off"));
    }

    @Test
    public void sidebarEntriesSwitchItOpenItsScreenAndAdjustTheHandle() {
        assertTrue(change("drag_handle_enable", true));
        Intent on = shadowOf(settings).getNextStartedService();
        // Switching the handle starts LauncherService with a different flags value for each state.
        assertEquals(new ComponentName(settings, LauncherService.class), on.getComponent());
        assertEquals(300, on.getFlags());
        change("drag_handle_enable", false);
        assertEquals(301, shadowOf(settings).getNextStartedService().getFlags());
        assertTrue(AnalyticsSession.getEvents().contains("onEvent:W:on"));

        click("pref_sidebar_settings");
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SidebarInlauncherAndEverywherePrefActivity.class.getName(), screen.getComponent().getClassName());
        assertTrue((screen.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Clearing the cached instance makes getInstance build a new one from the current
        // preferences.
        SidebarSettings.instance = null;
        prefs.edit().putBoolean("animate", false).commit();
        click("adjust_handle");
        assertTrue(settings.sidebarOverlay.isShowing());
        // After rotation the overlay window's width has to follow the sidebar panel width for the
        // new orientation.
        RuntimeEnvironment.setQualifiers("+land");
        settings.onConfigurationChanged(settings.getResources().getConfiguration());
        assertEquals(SidebarSettings.getInstance(settings).getPanelWidth(), overlayWindow().getLayoutParams().width);
    }

    /**
     * Finds the overlay among the window manager's views by the layout it contains; returns null
     * if none is showing.
     */
    private static View overlayWindow() {
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v.findViewById(R.id.new_samplelistfragment) != null) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void slotOpensTheSingleAppChooserAndShowsTheChoice() {
        click("pref_sidebar_clock");
        Intent chooser = nextStarted();
        assertEquals(ChoseNotificationAppActivity.class.getName(), chooser.getComponent().getClassName());
        assertEquals("pref_sidebar_clock", chooser.getStringExtra("extra_key"));
        // The slot key and the chooser mode are passed as extras.
        assertEquals(68, chooser.getIntExtra("extra_mode", 0));

        // The saved value holds package;class;label, and the summary shows the third field,
        // "Clock".
        LauncherSettings.setPrefString(settings, "pref_sidebar_clock", "org.example.clock;org.example.clock.Main;Clock");
        resume();
        assertEquals("Clock", pref("pref_sidebar_clock").getSummary());
    }

    @Test
    public void unreadBoxOpensTheMultiChooserAndIsCheckedOnceAppsAreSaved() {
        click("pref_more_unread_sms_count");
        // The click only opens the multi-app chooser; the box becomes checked once a list of apps
        // is saved and the screen resumes.
        assertFalse(((CheckBoxPreference) pref("pref_more_unread_sms_count")).isChecked());
        assertEquals(0, nextStarted().getIntExtra("extra_mode", -1));

        LauncherSettings.setPrefString(settings, "pref_more_unread_sms_count_string", "org.example.sms");
        resume();
        assertTrue(((CheckBoxPreference) pref("pref_more_unread_sms_count")).isChecked());
    }

    @Test
    public void hiddenAppsBoxOpensTheListInItsMode() {
        click("pref_hide_apps");
        Intent list = nextStarted();
        assertEquals("com.zalririx.launcher.HideAppsShowActivity", list.getComponent().getClassName());
        assertEquals(1002, list.getIntExtra("extra_request_code", 0));
        // Clicking opens the hidden-apps list and leaves the box unchecked.
        assertFalse(((CheckBoxPreference) pref("pref_hide_apps")).isChecked());
    }

    @Test
    public void lockConfirmBoxIsSetOnlyByTheDialog() {
        // The click alone does not check the box; only confirming the dialog does.
        click("pref_lock_confirm");
        CheckBoxPreference box = (CheckBoxPreference) pref("pref_lock_confirm");
        assertFalse(box.isChecked());
        okLatestDialog();
        assertTrue(box.isChecked());
    }

    @Test
    public void aboutEntriesOpenStoreMailAndDialogs() {
        click("pref_app_page");
        assertEquals("market://details?id=com.zalririx.launcher", nextStarted().getDataString());
        click("pref_feedback");
        Intent mail = nextStarted();
        assertEquals("feedback@mail.example", mail.getData().getSchemeSpecificPart());
        // The feedback mail carries the version in its subject and device details in its body.
        assertEquals("Launcher feedback (version 1.0)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Model: "));

        click("pref_about");
        assertEquals("Version 1.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click("pref_options");
        // Item 1 of the options dialog finishes the settings screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(settings.isFinishing());

        // The banner in the list opens the same store page as the app-page entry.
        settings.getListView().findViewById(R.id.settings_banner).performClick();
        assertEquals("market://details?id=com.zalririx.launcher", nextStarted().getDataString());
    }

    @Test
    public void ratePromptComesWhenTheCountRunsOut() {
        // A fresh settings screen keeps the later count at 4. When it reaches 0, the next screen
        // shows the rate prompt: "later" resets it to 5, and confirming sets -1 and opens the
        // store page.
        assertEquals(4, prefs.getInt("key_later_counts", -9));
        prefs.edit().putInt("key_later_counts", 0).commit();
        // Forgets earlier dialogs, so the latest one is the prompt shown by the new screen.
        ShadowAlertDialog.reset();
        LauncherSetting again = Robolectric.buildActivity(LauncherSetting.class).setup().get();
        pressOnLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(5, prefs.getInt("key_later_counts", -9));

        prefs.edit().putInt("key_later_counts", 0).commit();
        again = Robolectric.buildActivity(LauncherSetting.class).setup().get();
        okLatestDialog();
        assertEquals(-1, prefs.getInt("key_later_counts", -9));
        assertEquals("market://details?id=com.zalririx.launcher", shadowOf(again).getNextStartedActivity().getDataString());
    }

    @Test
    public void linkEntriesOpenTheirSystemScreens() {
        click("pref_link_sound");
        assertEquals(Settings.ACTION_SOUND_SETTINGS, nextStarted().getAction());
        click("pref_link_wallpaper");
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());

        ComponentName system = new ComponentName("com.android.settings", "com.android.settings.Settings");
        shadowOf(settings.getPackageManager()).addActivityIfNotPresent(system);
        shadowOf(settings.getPackageManager()).addIntentFilterForActivity(system, filter(Settings.ACTION_SETTINGS));
        // With activity checks on, a start fails unless it resolves. Only ACTION_SETTINGS is
        // registered here, so that is the intent openBatterySettings ends up starting.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        LauncherSetting.openBatterySettings(RuntimeEnvironment.getApplication());
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    private static IntentFilter filter(String action) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }

    @Test
    public void proOnlyPreferenceRefusesChangesAndOffersTheKey() {
        Preference colour = pref("pref_level");
        // After binding, the preference refuses every change, and clicking it offers the pro key's
        // store page through a dialog.
        LauncherSetting.bindProPreference(settings, colour);
        assertFalse(colour.getOnPreferenceChangeListener().onPreferenceChange(colour, "2"));
        colour.performClick(settings.getPreferenceScreen());
        okLatestDialog();
        assertEquals("market://details?id=com.zalririx.launcher.prokey", nextStarted().getDataString());
    }
}
