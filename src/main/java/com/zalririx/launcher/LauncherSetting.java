/*
 * Builds the launcher settings activity from R.xml.launcher_settings and gives each preference key
 * its own listener object, which holds this activity and calls back into its static and instance
 * helpers for dialogs, system screens and default-launcher handling. onCreate binds everything
 * once, and onResume refreshes checkboxes and summaries from LauncherSettings each time the screen
 * comes back, so values changed elsewhere show up. Activities started from here report back to
 * onActivityResult by request code: a copied folder image, the default-launcher request, the
 * two-step unread widget pick and the lock pattern flow. All seek-bar dialogs share one builder
 * that turns a stored scale into a bar position and hands the bar to a per-entry OK listener.
 */
package com.zalririx.launcher;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.role.RoleManager;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toolbar;

import com.zalririx.launcher.font.FontListPreference;
import com.zalririx.launcher.hide.ChoseNotificationAppActivity;
import com.zalririx.launcher.locker.ChooseLockPattern;
import com.zalririx.launcher.setting.data.LauncherSettings;
import com.zalririx.launcher.setting.sub.CustomPreference;
import com.zalririx.launcher.theme.store.apppick.DeviceInfo;
import com.zalririx.launcher.util.AccessibilityUtils;
import com.zalririx.launcher.util.AppUtils;
import com.zalririx.launcher.util.EventLogger;
import com.zalririx.launcher.util.Slog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.util.function.Function;

/**
 * The settings screen: nested preference screens of R.xml.launcher_settings, each entry handled by
 * one listener class of this package, named by its entry (HelpClick, IconSizeOk ...).
 */
public class LauncherSetting extends PreferenceActivity {
    /**
     * Parsed with Intent.parseUri both when the dock button is added and when it is removed, so
     * the same intent identifies the item in either direction.
     */
    static final String ALL_APPS_URI = "#Intent;action=com.zalririx.launcher.ACTION_ALL_APPS;i.EXTRA_IS_START_ALL_APPS=0;end";
    /**
     * A counter of remaining settings openings before the rate prompt appears; onCreate counts it
     * down, and rateApp sets it to -1 so the prompt never returns.
     */
    static final String KEY_LATER_COUNTS = "key_later_counts";
    /**
     * A flattened component name; onResume passes it to AccessibilityUtils.isServiceEnabled to set
     * two checkboxes at once.
     */
    static final String ACCESSIBILITY_SERVICE = "com.zalririx.launcher/com.zalririx.accessibility.NotificationAccessibilityService";

    /**
     * These are static, so they can be reached without an instance; onDestroy clears them so they
     * do not keep the destroyed activity's preferences alive.
     */
    static CheckBoxPreference missedCallPreference, unreadSmsPreference, unreadGmailPreference;

    CheckBoxPreference selectedAppsPreference, hiddenAppsPreference, defaultLauncherPreference,
            unreadWidgetPreference, confirmPreference, notificationServicePreference, accessibilityServicePreference;
    SwitchPreference sidebarSwitchPreference;
    CustomPreference themeIconPreference;
    FontListPreference fontPreference;
    Preference iconSizePreference, labelSizePreference, folderIconSizePreference, dockIconSizePreference,
            gridSizePreference, desktopTransparencyPreference, drawerIconSizePreference, drawerTransparencyPreference,
            firstNotifierPreference, secondNotifierPreference, thirdNotifierPreference;
    /**
     * Grid rows and columns loaded in onCreate; showGridDialog seeds its pickers from these
     * values, and onResume shows them truncated to int, for example 5 rows and 4 columns become "5
     * x 4".
     */
    final GridProfile gridProfile = new GridProfile();
    /**
     * The sidebar and notifier slot entries, each saved as a semicolon-separated string under its
     * own key, whose summaries onResume rebuilds.
     */
    private Preference[] appSlots;
    private Preference lockPatternPreference;
    /** Widget id allocated for the unread-count widget pick (request 1110). */
    int pendingWidgetId = -1;

    static final class GridProfile {
        float numRows, numColumns;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every key bound below must exist in this XML; otherwise findPreference returns null and
        // setting the listener throws.
        addPreferencesFromResource(R.xml.launcher_settings);
        // The widget host is a static field shared with Launcher and is created here only if
        // nothing created it first; the application context keeps it from holding this activity.
        if (Launcher.appWidgetHost == null) {
            Launcher.appWidgetHost = new AppWidgetHost(getApplicationContext(), Launcher.APPWIDGET_HOST_ID);
        }
        // This is read before any listener is bound, because the grid dialog and onResume both
        // take their values from gridProfile.
        gridProfile.numRows = LauncherSettings.getGridRows(this);
        gridProfile.numColumns = LauncherSettings.getGridColumns(this);

        onClick("pref_set_default", new SetDefaultClick(this));
        onClick("pref_reset_default", new ResetDefaultClick(this));
        onScreen("pref_screen_desktop", s -> new DesktopScreenClick(this, s));
        onScreen("pref_screen_sidebar", s -> new SidebarScreenClick(this, s));
        onScreen("pref_screen_drawer", s -> new DrawerScreenClick(this, s));
        onScreen("pref_screen_dock", s -> new DockScreenClick(this, s));
        onScreen("pref_screen_folder", s -> new FolderScreenClick(this, s));
        onScreen("pref_screen_icon", s -> new IconScreenClick(this, s));
        onScreen("pref_screen_theme", s -> new ThemeScreenClick(this, s));
        onScreen("pref_screen_toolbar", s -> new ToolbarScreenClick(this, s));
        onScreen("pref_screen_unread", s -> new UnreadScreenClick(this, s));
        onScreen("pref_screen_privacy", s -> new PrivacyScreenClick(this, s));
        onScreen("pref_screen_launcher", s -> new LauncherScreenClick(this, s));
        onScreen("pref_screen_about", s -> new AboutScreenClick(this, s));

        // onClick and onChange return the preference they bound, so the fields that onResume
        // updates are filled while the listeners are attached.
        gridSizePreference = onClick("pref_desktop_grid_size", new GridSizeClick(this));
        // The two margin lists are each given their own ListPreference, so one local variable is
        // reused for both.
        ListPreference margin = find("pref_desktop_margin_horizontal");
        margin.setOnPreferenceChangeListener(new HorizontalMarginChange(this, margin));
        margin = find("pref_desktop_margin_vertical");
        margin.setOnPreferenceChangeListener(new VerticalMarginChange(this, margin));
        desktopTransparencyPreference = onClick("pref_desktop_transparency", new DesktopTransparencyClick(this));
        onChange("pref_threshold_option", new ThresholdChange(this));
        CheckBoxPreference exclusive = find("pref_exclusive_box");
        exclusive.setOnPreferenceClickListener(new ExclusiveBoxClick(this, exclusive));
        onChange("pref_level", new LevelChange(this));

        sidebarSwitchPreference = (SwitchPreference) onClick("pref_desktop_enable_side_bar", new SidebarSwitchClick(this));
        // Collects the eight slot entries for the summary loop in onResume; the three notifier
        // entries are also kept in their own fields as they are bound.
        appSlots = new Preference[] {
                onClick("pref_sidebar_phone", new SidebarPhoneClick(this)),
                onClick("pref_sidebar_flashlight", new SidebarFlashlightClick(this)),
                onClick("pref_sidebar_clock", new SidebarClockClick(this)),
                onClick("pref_sidebar_calculator", new SidebarCalculatorClick(this)),
                onClick("pref_sidebar_camera", new SidebarCameraClick(this)),
                firstNotifierPreference = onClick("pref_more_unread_notifier_first", new FirstNotifierClick(this)),
                secondNotifierPreference = onClick("pref_more_unread_notifier_second", new SecondNotifierClick(this)),
                thirdNotifierPreference = onClick("pref_more_unread_notifier_thired", new ThirdNotifierClick(this)) };

        drawerIconSizePreference = onClick("pref_drawer_icon_size", new DrawerIconSizeClick(this));
        drawerTransparencyPreference = onClick("pref_drawer_transparency", new DrawerTransparencyClick(this));
        dockIconSizePreference = onClick("pref_dock_icon_size", new DockIconSizeClick(this));
        onChange("pref_dock_all_apps_button", new AllAppsButtonChange(this));
        onChange("pref_folder_style", new FolderStyleChange(this));
        folderIconSizePreference = onClick("pref_folder_icon_size", new FolderIconSizeClick(this));
        onChange("pref_icon_size_preset", new IconPresetChange(this));
        iconSizePreference = onClick("pref_icon_size", new IconSizeClick(this));
        labelSizePreference = onClick("pref_label_size", new LabelSizeClick(this));
        themeIconPreference = find("pref_theme_current");
        themeIconPreference.setIconLoader(new ThemeIconLoader(this));
        fontPreference = find("pref_font");
        onClick("pref_theme_store", new ThemeStoreClick(this));
        onClick("pref_theme_scan_font", new ScanFontClick(this));

        missedCallPreference = (CheckBoxPreference) onClick("pref_more_missed_call_count", new MissedCallClick(this));
        unreadSmsPreference = (CheckBoxPreference) onClick("pref_more_unread_sms_count", new UnreadSmsClick(this));
        unreadGmailPreference = (CheckBoxPreference) onClick("pref_more_unread_gmail_count", new UnreadGmailClick(this));
        unreadWidgetPreference = (CheckBoxPreference) onClick("pref_more_unread_widget", new UnreadWidgetClick(this));
        notificationServicePreference = (CheckBoxPreference) onClick("pref_more_notification_service", new NotificationServiceClick(this));
        accessibilityServicePreference = (CheckBoxPreference) onClick("pref_more_accessibility_service", new AccessibilityServiceClick(this));

        lockPatternPreference = onClick("pref_lock_pattern", new LockPatternClick(this));
        confirmPreference = (CheckBoxPreference) onClick("pref_lock_confirm", new LockConfirmClick(this));
        selectedAppsPreference = (CheckBoxPreference) onClick("pref_hide_selected_apps", new HideSelectedAppsClick(this));
        hiddenAppsPreference = (CheckBoxPreference) onClick("pref_hide_apps", new HideAppsClick(this));

        defaultLauncherPreference = (CheckBoxPreference) onChange("pref_default_launcher", new DefaultLauncherChange(this));
        onClick("pref_restart_launcher", new RestartClick(this));
        onClick("pref_exit_launcher", new ExitClick(this));
        onClick("pref_reset_settings", new ResetSettingsClick(this));
        onClick("pref_item_68", new ExtraOption1Click(this));
        onClick("pref_item_74", new ExtraOption2Click(this));
        onClick("pref_link_home", new HomeLinkClick(this));
        onClick("pref_link_wallpaper", new WallpaperLinkClick(this));
        onClick("pref_link_display", new DisplayLinkClick(this));
        onClick("pref_link_sound", new SoundLinkClick(this));
        onClick("pref_link_apps", new AppsLinkClick(this));
        onClick("pref_link_battery", new BatteryLinkClick(this));
        onClick("pref_link_accessibility", new AccessibilityLinkClick(this));
        onClick("pref_link_date", new DateLinkClick(this));
        onClick("pref_link_language", new LanguageLinkClick(this));
        onClick("pref_link_system", new SystemLinkClick(this));

        onClick("pref_help", new HelpClick(this));
        onClick("pref_rate", new RateClick(this));
        onClick("pref_app_page", new AppPageClick(this));
        onClick("pref_feedback", new FeedbackClick(this));
        onClick("pref_info", new InfoClick(this));
        onClick("pref_about", new AboutClick(this));
        onClick("pref_options", new OptionsClick(this));
        onClick("pref_banner", new BannerClick(this));

        // Inflating against the list with attachToRoot false gives the banner list layout params
        // without adding it twice; addFooterView is what actually places it.
        View banner = getLayoutInflater().inflate(R.layout.settings_banner, getListView(), false);
        getListView().addFooterView(banner);
        banner.setOnClickListener(new BannerViewClick(this));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to 5 on first run, so openings one to five store 4, 3, 2, 1 and 0, and the
        // sixth finds 0 and shows the prompt. A negative value skips both branches for good.
        int later = prefs.getInt(KEY_LATER_COUNTS, 5);
        if (later > 0) {
            prefs.edit().putInt(KEY_LATER_COUNTS, later - 1).apply();
        } else if (later == 0) {
            new AlertDialog.Builder(this).setMessage(R.string.rate_prompt)
                    .setPositiveButton(R.string.pref_rate_title, new RateOk(this))
                    .setNegativeButton(R.string.rate_later, new RateLater(this, this)).show();
        }
        // The sidebar switch and screens, the toolbar switch.
        onChange("drag_handle_enable", new DragHandleChange(this));
        onClick("pref_sidebar_settings", new SidebarSettingsClick(this));
        onClick("adjust_handle", new AdjustHandleClick(this));
        onChange("pref_notification_toolbar", new NotificationToolbarChange(this));
    }

    @SuppressWarnings("unchecked")
    private <T extends Preference> T find(String key) {
        // This is an unchecked cast: a key whose preference has a different type than the caller
        // expects fails with a ClassCastException at the assignment, not here.
        return (T) findPreference(key);
    }

    private Preference onClick(String key, Preference.OnPreferenceClickListener listener) {
        Preference p = findPreference(key);
        p.setOnPreferenceClickListener(listener);
        return p;
    }

    private Preference onChange(String key, Preference.OnPreferenceChangeListener listener) {
        Preference p = findPreference(key);
        p.setOnPreferenceChangeListener(listener);
        return p;
    }

    private void onScreen(String key, Function<PreferenceScreen, Preference.OnPreferenceClickListener> listener) {
        // The factory receives the screen itself, so each screen listener knows which nested
        // PreferenceScreen it belongs to.
        PreferenceScreen screen = find(key);
        screen.setOnPreferenceClickListener(listener.apply(screen));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume because the default home app can be changed in system settings
        // while this screen is in the background.
        syncDefaultLauncher(this);
        // Each count checkbox is on exactly when its saved app list is non-empty, whatever the box
        // held before.
        missedCallPreference.setChecked(!LauncherSettings.getNotificationApps(this, "pref_more_missed_call_count_string").isEmpty());
        unreadSmsPreference.setChecked(!LauncherSettings.getNotificationApps(this, "pref_more_unread_sms_count_string").isEmpty());
        unreadGmailPreference.setChecked(!LauncherSettings.getNotificationApps(this, "pref_more_unread_gmail_count_string").isEmpty());
        // -1 is the value that means no unread widget is stored; onWidgetPicked is the only place
        // here that stores a real id.
        unreadWidgetPreference.setChecked(LauncherSettings.getUnreadWidgetId(this) != -1);
        selectedAppsPreference.setChecked(!LauncherSettings.getSelectedApps(this).isEmpty());
        hiddenAppsPreference.setChecked(!LauncherSettings.getHiddenApps(this).isEmpty());
        // Both the notification-service and the accessibility-service checkboxes mirror the same
        // single service state.
        boolean service = AccessibilityUtils.isServiceEnabled(this, ACCESSIBILITY_SERVICE);
        notificationServicePreference.setChecked(service);
        accessibilityServicePreference.setChecked(service);
        lockPatternPreference.setSummary(LauncherSettings.getLockPattern(this).isEmpty() ? R.string.lock_pattern_none : R.string.lock_pattern_set);
        // percent turns the stored scale into a whole percentage, for example 0.85 into "85%".
        iconSizePreference.setSummary(percent(LauncherSettings.getIconSizeScale(this)));
        labelSizePreference.setSummary(percent(LauncherSettings.getLabelSizeScale(this)));
        drawerIconSizePreference.setSummary(percent(LauncherSettings.getDrawerIconScale(this)));
        dockIconSizePreference.setSummary(percent(LauncherSettings.getDockIconScale(this)));
        folderIconSizePreference.setSummary(percent(LauncherSettings.getFolderIconScale(this)));
        desktopTransparencyPreference.setSummary(percent(LauncherSettings.getDesktopTransparency(this)));
        drawerTransparencyPreference.setSummary(percent(LauncherSettings.getDrawerTransparency(this)));
        gridSizePreference.setSummary((int) gridProfile.numRows + " x " + (int) gridProfile.numColumns);
        for (Preference slot : appSlots) {
            // The third semicolon-separated field is the summary; for example "a;b;Clock" shows
            // "Clock", while a value with fewer than three fields shows the set-default text.
            String[] app = LauncherSettings.getPrefString(this, slot.getKey()).split(";");
            slot.setSummary(app.length > 2 ? app[2] : getString(R.string.set_default));
        }
        // Reloads the current theme icon, which may have changed while another screen was open.
        new ThemeIconLoader(this).loadIcon();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Chained assignment sets all three static checkboxes to null after the activity is torn
        // down.
        missedCallPreference = unreadSmsPreference = unreadGmailPreference = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 copies the picked image into the app's files directory as folder_custom.png,
        // replacing any earlier copy.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                    OutputStream out = new FileOutputStream(new File(getFilesDir(), "folder_custom.png"))) {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream, which ends the loop; each pass writes only the
                // n bytes actually read from the 8 KB buffer.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException | RuntimeException e) {
                Slog.log("LauncherSetting", "folder image not copied: " + e);
            }
        } else if (requestCode == 1120) {
            syncDefaultLauncher(this);
        } else if (requestCode == 1110 || requestCode == 1111) {
            onWidgetPicked(requestCode, resultCode, data);
        } else if (requestCode == 1101 && resultCode == RESULT_OK) {
            ChooseLockPattern.start(this, 1102);
        }
    }

    /** The unread widget was picked (1110) or configured (1111): keep its id, or give it back. */
    private void onWidgetPicked(int requestCode, int resultCode, Intent data) {
        // A missing intent or extra falls back to pendingWidgetId, so a cancelled pick still knows
        // which allocated id to release.
        int id = data != null ? data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, pendingWidgetId) : pendingWidgetId;
        // The provider info is looked up only on success; on cancel info stays null and the final
        // branch runs.
        AppWidgetProviderInfo info = resultCode == RESULT_OK ? AppWidgetManager.getInstance(this).getAppWidgetInfo(id) : null;
        // Only the first step (1110) can branch to configuration; a configure result (1111) with
        // RESULT_OK always stores the id directly.
        if (requestCode == 1110 && info != null && info.configure != null) {
            pendingWidgetId = id;
            // The id is passed to the provider's configure activity, and its result comes back
            // here as 1111.
            startActivityForResult(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setComponent(info.configure)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id), 1111);
        } else if (resultCode == RESULT_OK) {
            LauncherSettings.setUnreadWidgetId(this, id);
            unreadWidgetPreference.setChecked(true);
        } else {
            // On any non-OK result the id is returned to the shared host, so an abandoned pick
            // does not keep an allocated widget id.
            Launcher.appWidgetHost.deleteAppWidgetId(id);
        }
    }

    static String percent(float value) {
        // Math.round on a float gives an int, so 0.335 shows as "34%" and 1.0 as "100%".
        return Math.round(value * 100) + "%";
    }

    /** Starts a system screen; false when none answers. */
    static boolean startScreen(Context c, Intent intent) {
        // A context that is not an Activity has no task to start into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(c instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            c.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Logs a click under the preference's key; preferences without a key are not logged.
     */
    public static void trackClick(Preference p) {
        if (p.getKey() != null) {
            EventLogger.logEvent(p.getContext(), p.getKey(), "click");
        }
    }

    /**
     * Logs a change with the new value as text; String.valueOf turns a null value into "null"
     * rather than throwing.
     */
    public static void trackChange(Preference p, Object value) {
        if (p.getKey() != null) {
            EventLogger.logEvent(p.getContext(), p.getKey(), String.valueOf(value));
        }
    }

    /** Titles the dialog of an opened nested screen; its action bar's Up closes it. */
    public static void setupScreen(PreferenceScreen screen) {
        // getDialog is null until the nested screen has been shown, and in that case nothing is
        // set up.
        final Dialog dialog = screen == null ? null : screen.getDialog();
        if (dialog == null) {
            return;
        }
        dialog.setTitle(screen.getTitle());
        ActionBar bar = dialog.getActionBar();
        Toolbar toolbar = findToolbar(dialog.getWindow().getDecorView());
        // Up is enabled only when the dialog has both an action bar and a toolbar inside its decor
        // view, since the toolbar's navigation click is what dismisses the dialog.
        if (bar != null && toolbar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(v -> dialog.dismiss());
        }
    }

    /**
     * A depth-first search that returns the first Toolbar in child order, or null when there is
     * none.
     */
    static Toolbar findToolbar(View view) {
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        // For a view that is not a ViewGroup the loop condition is false at once, so leaves end
        // the recursion.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Toolbar toolbar = findToolbar(((ViewGroup) view).getChildAt(i));
            if (toolbar != null) {
                return toolbar;
            }
        }
        return null;
    }

    /**
     * 206 asks to confirm a default reset and runs ResetDefaultOk; any other code is passed on to
     * RunActionOk, with the set-default message for 205 and the reset-settings message otherwise.
     */
    static void startAction(LauncherSetting s, int code) {
        AlertDialog.Builder builder = new AlertDialog.Builder(s).setNegativeButton(android.R.string.cancel, null);
        if (code == 206) {
            builder.setMessage(R.string.confirm_reset_default).setPositiveButton(android.R.string.ok, new ResetDefaultOk(s));
        } else {
            builder.setMessage(code == 205 ? R.string.confirm_set_default : R.string.confirm_reset_settings)
                    .setPositiveButton(android.R.string.ok, new RunActionOk(s, code));
        }
        builder.show();
    }

    /**
     * Only 205 and 201 do anything; any other code falls through with no effect.
     */
    static void runAction(LauncherSetting s, Activity a, int code) {
        if (code == 205) {
            requestDefaultLauncher(s);
        } else if (code == 201) {
            // commit writes synchronously, so the cleared file is on disk before setDefaultValues
            // rereads the XML defaults (readAgain true); recreate then rebuilds the screen from
            // them.
            PreferenceManager.getDefaultSharedPreferences(a).edit().clear().commit();
            PreferenceManager.setDefaultValues(a, R.xml.launcher_settings, true);
            a.recreate();
        }
    }

    static void handleAboutClick(Context c) {
        // The message is formatted with the installed version name from AppUtils.getVersionName.
        new AlertDialog.Builder(c).setTitle(R.string.app_name)
                .setMessage(c.getString(R.string.about_message, AppUtils.getVersionName(c)))
                .setPositiveButton(android.R.string.ok, null).show();
    }

    static boolean isDefaultLauncher(LauncherSetting s) {
        // Resolves the home intent as the system would launch it; the result is true only when the
        // resolved activity belongs to this package.
        ResolveInfo home = s.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), PackageManager.MATCH_DEFAULT_ONLY);
        return home != null && home.activityInfo != null && s.getPackageName().equals(home.activityInfo.packageName);
    }

    static void syncDefaultLauncher(LauncherSetting s) {
        s.defaultLauncherPreference.setChecked(isDefaultLauncher(s));
    }

    static void requestDefaultLauncher(LauncherSetting s) {
        // From API 29 the home role is requested through RoleManager; older versions open the
        // system home settings. Both start with 1120, which onActivityResult uses to resync the
        // checkbox.
        Intent intent = Build.VERSION.SDK_INT >= 29
                ? s.getSystemService(RoleManager.class).createRequestRoleIntent(RoleManager.ROLE_HOME)
                : new Intent(Settings.ACTION_HOME_SETTINGS);
        try {
            s.startActivityForResult(intent, 1120);
        } catch (ActivityNotFoundException e) {
            // If the role or settings intent has no handler, this opens the home settings screen,
            // and if that fails too it does nothing.
            startScreen(s, new Intent(Settings.ACTION_HOME_SETTINGS));
        }
    }

    static void resetDefaultLauncher(LauncherSetting s) {
        // Clears this package's own preferred-activity entries, then lets the user choose a home
        // app in system settings.
        s.getPackageManager().clearPackagePreferredActivities(s.getPackageName());
        startScreen(s, new Intent(Settings.ACTION_HOME_SETTINGS));
    }

    /** Adds the All apps button to the dock at cell dockCount - 1, or removes it. */
    static void updateAllAppsButton(Context c, boolean add, int dockCount) throws URISyntaxException {
        Intent intent = Intent.parseUri(ALL_APPS_URI, 0);
        LauncherModel model = ComponentRegistry.getInstance().getModel();
        if (add) {
            ShortcutInfo item = new ShortcutInfo();
            item.container = ItemInfo.CONTAINER_HOTSEAT;
            // The button takes the last dock cell, for example dockCount 5 gives cellX 4.
            item.cellX = dockCount - 1;
            item.title = c.getString(R.string.pref_dock_all_apps_button_title);
            item.intent = intent;
            model.addItemToDatabase(item);
        } else {
            // Removal deletes the dock items whose intent matches the parsed one, so a button
            // added here is found again by the same URI.
            model.deleteItems(ItemInfo.CONTAINER_HOTSEAT, intent);
        }
    }

    public static void bindProPreference(final PreferenceActivity a, Preference p) {
        // The click shows the upgrade dialog, and returning true consumes it, so the preference's
        // own click handling never runs.
        p.setOnPreferenceClickListener(pref -> {
            new AlertDialog.Builder(a).setMessage(R.string.pro_only)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> startScreen(a,
                            new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zalririx.launcher.prokey"))))
                    .setNegativeButton(android.R.string.cancel, null).show();
            return true;
        });
        // The change listener always returns false, so the preference's value is never saved.
        p.setOnPreferenceChangeListener((pref, value) -> false);
    }

    public static void onPreferenceTreeClicked(Preference p) {
    }

    public static void onColorPickerClicked(String key) {
        Slog.log("LauncherSetting", "color picker " + key);
    }

    public static void openBatterySettings(Context c) {
        // If no activity handles the power usage screen, the general settings screen is tried
        // instead.
        if (!startScreen(c, new Intent(Intent.ACTION_POWER_USAGE_SUMMARY).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))) {
            startScreen(c, new Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    static void onFolderStyleChanged(LauncherSetting s) {
    }

    static void extraOption1(LauncherSetting s) {
    }

    static void extraOption2(LauncherSetting s) {
    }

    static void rateApp(LauncherSetting s) {
        AppUtils.openAppPage(s);
        // -1 is neither above 0 nor equal to 0, so the countdown in onCreate is skipped from now
        // on.
        PreferenceManager.getDefaultSharedPreferences(s).edit().putInt(KEY_LATER_COUNTS, -1).apply();
    }

    static void showGridDialog(LauncherSetting s, Activity a) {
        View view = a.getLayoutInflater().inflate(R.layout.settings_grid_dialog, null);
        // Rows range from 3 to 8 and columns from 3 to 7, and both start at the current profile
        // truncated to int.
        NumberPicker rows = picker(view, R.id.settings_grid_rows, 3, 8, (int) s.gridProfile.numRows);
        NumberPicker columns = picker(view, R.id.settings_grid_columns, 3, 7, (int) s.gridProfile.numColumns);
        new AlertDialog.Builder(a).setTitle(s.gridSizePreference.getTitle()).setView(view)
                .setPositiveButton(android.R.string.ok, new GridSizeOk(s, rows, columns, a))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * Sets the range before the value so that the value is applied within the new bounds.
     */
    private static NumberPicker picker(View view, int id, int min, int max, int value) {
        NumberPicker picker = view.findViewById(id);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        return picker;
    }

    /** A dialog with a seek bar from 0 to max: label listener on the bar, OK listener on the button. */
    private static void showSeekDialog(Activity a, Preference p, int max, float start,
            Function<TextView, SeekBar.OnSeekBarChangeListener> label, Function<SeekBar, DialogInterface.OnClickListener> ok) {
        View view = a.getLayoutInflater().inflate(R.layout.settings_seekbar_dialog, null);
        SeekBar bar = view.findViewById(R.id.settings_seekbar);
        SeekBar.OnSeekBarChangeListener listener = label.apply(view.findViewById(R.id.settings_seekbar_value));
        // The max must be set before the progress: with label size, whose max is 150, a scale of
        // 1.2 gives 120, which the default max of 100 would cut down.
        bar.setMax(max);
        bar.setProgress(Math.round(start));
        bar.setOnSeekBarChangeListener(listener);
        // Setting a listener does not report the current progress, so it is called once by hand to
        // fill the value label before the dialog opens.
        listener.onProgressChanged(bar, bar.getProgress(), false);
        new AlertDialog.Builder(a).setTitle(p.getTitle()).setView(view)
                .setPositiveButton(android.R.string.ok, ok.apply(bar))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    static void showDesktopTransparencyDialog(LauncherSetting s, Activity a) {
        // Transparency is stored as a fraction, so 0.3 opens the bar at 30 of 100.
        showSeekDialog(a, s.desktopTransparencyPreference, 100, LauncherSettings.getDesktopTransparency(a) * 100,
                label -> new DesktopTransparencyLabel(s, label), bar -> new DesktopTransparencyOk(s, a, bar));
    }

    static void showDrawerIconSizeDialog(LauncherSetting s, Activity a) {
        // The bar position is scale times 100 minus 50, so a scale of 1.0 opens at 50, 0.5 at 0
        // and 1.5 at 100.
        showSeekDialog(a, s.drawerIconSizePreference, 100, LauncherSettings.getDrawerIconScale(a) * 100 - 50,
                label -> new DrawerIconSizeLabel(s, label), bar -> new DrawerIconSizeOk(s, a, bar));
    }

    static void showIconSizeDialog(LauncherSetting s, Activity a) {
        showSeekDialog(a, s.iconSizePreference, 100, LauncherSettings.getIconSizeScale(a) * 100 - 50,
                label -> new IconSizeLabel(s, label), bar -> new IconSizeOk(s, a, bar));
    }

    static void showSizeDialog(LauncherSetting s, Activity a, Preference p) {
        // The dock scale is used only when p is the dock entry; any other preference reads the
        // folder scale. The same label and OK classes serve both, with p telling them apart.
        float scale = p == s.dockIconSizePreference ? LauncherSettings.getDockIconScale(a) : LauncherSettings.getFolderIconScale(a);
        showSeekDialog(a, p, 100, scale * 100 - 50,
                label -> new DockFolderSizeLabel(s, label), bar -> new DockFolderSizeOk(s, p, a, bar));
    }

    static void showDrawerTransparencyDialog(LauncherSetting s, Activity a) {
        showSeekDialog(a, s.drawerTransparencyPreference, 100, LauncherSettings.getDrawerTransparency(a) * 100,
                label -> new DrawerTransparencyLabel(s, label), bar -> new DrawerTransparencyOk(s, a, bar));
    }

    static void showLabelSizeDialog(LauncherSetting s, Activity a) {
        // Label size has no offset and a max of 150, so a scale of 1.0 opens at 100.
        showSeekDialog(a, s.labelSizePreference, 150, LauncherSettings.getLabelSizeScale(a) * 100,
                label -> new LabelSizeLabel(s, label), bar -> new LabelSizeOk(s, a, bar));
    }

    /** Opens the app list of the two privacy boxes: 1001 selected apps, 1002 hidden apps. */
    static void startHideAppsScreen(LauncherSetting s, int code) {
        // The target activity is named by class string, and the request code travels as an extra.
        s.startActivity(new Intent().setClassName(s, "com.zalririx.launcher.HideAppsShowActivity").putExtra("extra_request_code", code));
    }

    void showInfoDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.pref_info_title).setMessage(DeviceInfo.collect(this))
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /** Restart or exit, as their own entries do. */
    void showOptionsDialog() {
        // Reuses the restart and exit entries' own click listeners, so choosing an item behaves
        // exactly like clicking that entry; which indexes this array in title order.
        final Preference[] entries = { findPreference("pref_restart_launcher"), findPreference("pref_exit_launcher") };
        new AlertDialog.Builder(this).setTitle(R.string.pref_options_title)
                .setItems(new CharSequence[] { entries[0].getTitle(), entries[1].getTitle() },
                        (dialog, which) -> entries[which].getOnPreferenceClickListener().onPreferenceClick(entries[which]))
                .show();
    }

    void onHideAppsDisabled(LauncherSetting s) {
    }

    void onSwitchEnabled() {
    }

    /** Opens the system screen of one of the link entries. */
    void handlePreferenceClick(Preference p) {
        // String.valueOf turns a null key into "null", which falls to the default branch.
        String key = String.valueOf(p.getKey());
        // Battery is handled separately because openBatterySettings has its own fallback to
        // general settings.
        if (key.equals("pref_link_battery")) {
            openBatterySettings(this);
            return;
        }
        Intent intent = switch (key) {
            case "pref_link_home" -> new Intent(Settings.ACTION_HOME_SETTINGS);
            // The wallpaper intent is wrapped in a chooser titled by the preference, so the user
            // picks among wallpaper apps.
            case "pref_link_wallpaper" -> Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), p.getTitle());
            case "pref_link_display" -> new Intent(Settings.ACTION_DISPLAY_SETTINGS);
            case "pref_link_sound" -> new Intent(Settings.ACTION_SOUND_SETTINGS);
            case "pref_link_apps" -> new Intent(Settings.ACTION_APPLICATION_SETTINGS);
            case "pref_link_accessibility" -> new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            case "pref_link_date" -> new Intent(Settings.ACTION_DATE_SETTINGS);
            case "pref_link_language" -> new Intent(Settings.ACTION_LOCALE_SETTINGS);
            // Any other key, including pref_link_system, opens the main settings screen.
            default -> new Intent(Settings.ACTION_SETTINGS);
        };
        startScreen(this, intent);
    }

    void chooseApp(String saved, String key) {
        // Starts the app chooser with the saved value, the key and request code 68.
        ChoseNotificationAppActivity.start(this, saved, key, 68);
    }

    void chooseApp(Preference p, String key) {
        // Looks up the saved string for key before opening the chooser, so it opens with the
        // current choice.
        chooseApp(LauncherSettings.getPrefString(this, key), key);
    }

    void promptAccessibility(LauncherSetting s) {
        new AlertDialog.Builder(s).setMessage(R.string.accessibility_prompt)
                .setPositiveButton(android.R.string.ok, new AccessibilityPromptOk(s))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    static void showPatternNotice(LauncherSetting s, Activity a) {
        new AlertDialog.Builder(a).setMessage(R.string.pattern_notice)
                .setPositiveButton(android.R.string.ok, new PatternNoticeOk(s))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    void confirmEnable(LauncherSetting s, final CheckBoxPreference p) {
        new AlertDialog.Builder(s).setMessage(R.string.lock_confirm_prompt)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> p.setChecked(true))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /** The sidebar preview opened by "adjust handle" (AdjustHandleClick). */
    com.zalririx.sidebar.ui.SidebarOverlay sidebarOverlay;

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (sidebarOverlay != null && sidebarOverlay.isShowing()) {
            // Relayout happens only while the overlay is showing; a hidden or missing overlay is
            // left alone.
            sidebarOverlay.relayout();
        }
    }
}
