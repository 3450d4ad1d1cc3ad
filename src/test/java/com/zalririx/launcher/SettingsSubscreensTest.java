package com.zalririx.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalririx.accessibility.NotificationAccessibilityService;
import com.zalririx.launcher.font.FontListPreference;
import com.zalririx.launcher.hide.ChoseNotificationAppActivity;
import com.zalririx.launcher.locker.ChooseLockPattern;
import com.zalririx.launcher.locker.LockPatternView;
import com.zalririx.launcher.locker.UnlockPatternActivity;
import com.zalririx.launcher.setting.data.LauncherSettings;
import com.zalririx.launcher.theme.store.KKStoreTabHostActivity;
import com.zalririx.launcher.util.HelpActivity;
import com.zalririx.launcher.wizard.ResolverActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingsSubscreensTest {
    private LauncherSetting settings;

    @Before
    public void openSettings() {
        settings = Robolectric.buildActivity(LauncherSetting.class).setup().get();
    }

    private void click(String key) {
        settings.findPreference(key).performClick(settings.getPreferenceScreen());
    }

    private static void pressOk() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setComponent(
                new ComponentName(RuntimeEnvironment.getApplication(), type))).setup().get();
    }

    private static void draw(LockPatternView view, String dots) {
        for (int i = 0; i < dots.length(); i++) {
            int dot = dots.charAt(i) - '0';
            float x = view.getWidth() * (dot % 3 * 2 + 1) / 6f;
            float y = view.getHeight() * (dot / 3 * 2 + 1) / 6f;
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == dots.length() - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    @Test
    public void fontScanFindsAssetFontsOfInstalledAppsAndListsThem() throws Exception {
        File apk = new File(settings.getCacheDir(), "fonts.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String name : new String[] { "assets/fonts/Serif.ttf", "assets/readme.txt", "res/raw/other.otf" }) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(1);
            }
        }
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = "org.example.fonts";
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = pkg.packageName;
        pkg.applicationInfo.sourceDir = apk.getPath();
        pkg.applicationInfo.nonLocalizedLabel = "Font Pack";
        shadowOf(settings.getPackageManager()).installPackage(pkg);

        click("pref_theme_scan_font");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < 250 && dialog.isShowing(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertFalse(dialog.isShowing());
        assertEquals("1 fonts found", ((TextView) dialog.findViewById(R.id.theme_scan_font_count)).getText().toString());
        FontListPreference fonts = (FontListPreference) settings.findPreference("pref_font");
        assertArrayEquals(new CharSequence[] { "", "org.example.fonts|fonts/Serif.ttf" }, fonts.getEntryValues());
        assertEquals("Serif (Font Pack)", fonts.getEntries()[1].toString());
    }

    @Test
    public void currentThemeRowShowsTheThemeIcon() {
        Preference theme = settings.findPreference("pref_theme_current");
        View row = theme.getView(null, settings.getListView());
        ViewGroup frame = (ViewGroup) row.findViewById(android.R.id.widget_frame);
        assertEquals(1, frame.getChildCount());
        assertNotNull(((ImageView) frame.getChildAt(0)).getDrawable());

        LauncherSettings.setThemePackageName(settings, "org.example.gone");
        settings.onResume();
        assertNull("icon follows the theme on return", ((ImageView) frame.getChildAt(0)).getDrawable());
    }

    @Test
    public void themeStoreAppliesTheTappedTheme() {
        click("pref_theme_store");
        Intent intent = shadowOf(settings).getNextStartedActivity();
        KKStoreTabHostActivity store = start(KKStoreTabHostActivity.class, intent);
        ListView list = (ListView) store.findViewById(R.id.theme_tab);
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);

        assertEquals("com.zalririx.launcher.androidL", LauncherSettings.getThemePackageName(store));
        Intent applied = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.zalririx.launcher.ACTION_APPLY_THEME", applied.getAction());
        assertEquals("Android L", applied.getStringExtra("EXTRA_THEME_NAME"));
    }

    @Test
    public void newPatternIsDrawnTwiceAndSaved() {
        click("pref_lock_pattern");
        pressOk();
        ShadowActivity.IntentForResult choose = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(1102, choose.requestCode);

        ChooseLockPattern chooser = start(ChooseLockPattern.class, choose.intent);
        LockPatternView view = (LockPatternView) chooser.findViewById(R.id.lock_pattern_view);
        TextView hint = (TextView) chooser.findViewById(R.id.lock_pattern_hint);
        draw(view, "012");
        assertEquals(chooser.getString(R.string.lock_pattern_too_short), hint.getText().toString());
        draw(view, "0125");
        draw(view, "0124");
        assertEquals(chooser.getString(R.string.lock_pattern_mismatch), hint.getText().toString());
        draw(view, "0125");
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals("0125", LauncherSettings.getLockPattern(chooser));
    }

    @Test
    public void savedPatternMustBeDrawnBeforeANewOne() {
        LauncherSettings.setLockPattern(settings, "0125");
        click("pref_lock_pattern");
        ShadowActivity.IntentForResult verify = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(1101, verify.requestCode);

        UnlockPatternActivity unlock = start(UnlockPatternActivity.class, verify.intent);
        LockPatternView view = (LockPatternView) unlock.findViewById(R.id.lock_pattern_view);
        draw(view, "0124");
        assertFalse(unlock.isFinishing());
        draw(view, "0125");
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());

        shadowOf(settings).receiveResult(verify.intent, Activity.RESULT_OK, null);
        assertEquals(1102, shadowOf(settings).getNextStartedActivityForResult().requestCode);
    }

    private static void tap(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ResolveInfo && label.equals(((ResolveInfo) item).loadLabel(list.getContext().getPackageManager()).toString())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    @Test
    public void multiChooserSavesTheCheckedPackages() {
        TestApps.install("org.example.sms", "Sms");
        TestApps.install("org.example.chat", "Chat");
        LauncherSettings.setPrefString(settings, "pref_more_unread_sms_count_string", "org.example.sms");
        click("pref_more_unread_sms_count");
        ChoseNotificationAppActivity chooser = start(ChoseNotificationAppActivity.class, shadowOf(settings).getNextStartedActivity());
        ListView list = (ListView) chooser.findViewById(R.id.app_list);
        tap(list, "Chat");
        chooser.findViewById(R.id.app_list_ok).performClick();
        assertEquals("org.example.chat;org.example.sms", LauncherSettings.getNotificationApps(chooser, "pref_more_unread_sms_count_string"));
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void singleChooserSavesOneAppOrTheDefault() {
        ComponentName camera = TestApps.install("org.example.camera", "Camera");
        ChoseNotificationAppActivity.start(settings, "", "pref_sidebar_camera", 68);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        ChoseNotificationAppActivity chooser = start(ChoseNotificationAppActivity.class, intent);
        ListView list = (ListView) chooser.findViewById(R.id.app_list);
        assertEquals(View.GONE, chooser.findViewById(R.id.app_list_ok).getVisibility());
        tap(list, "Camera");
        assertEquals(camera.getPackageName() + ";" + camera.getClassName() + ";Camera",
                LauncherSettings.getPrefString(chooser, "pref_sidebar_camera"));

        chooser = start(ChoseNotificationAppActivity.class, intent);
        ((ListView) chooser.findViewById(R.id.app_list)).performItemClick(null, 0, 0);
        assertEquals("", LauncherSettings.getPrefString(chooser, "pref_sidebar_camera"));
    }

    @Test
    public void unreadWidgetIsPickedConfiguredAndKept() {
        shadowOf(Launcher.appWidgetHost).setAppWidgetIdToAllocate(42);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.configure = new ComponentName("org.example.widget", "org.example.widget.Setup");
        shadowOf(AppWidgetManager.getInstance(settings)).putWidgetInfo(42, info);

        click("pref_more_unread_widget");
        CheckBoxPreference box = (CheckBoxPreference) settings.findPreference("pref_more_unread_widget");
        assertFalse(box.isChecked());
        pressOk();
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(1110, pick.requestCode);
        assertEquals(42, pick.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult configure = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(info.configure, configure.intent.getComponent());
        shadowOf(settings).receiveResult(configure.intent, Activity.RESULT_OK, null);
        assertEquals(42, LauncherSettings.getUnreadWidgetId(settings));
        assertTrue(box.isChecked());

        click("pref_more_unread_widget");
        assertEquals(-1, LauncherSettings.getUnreadWidgetId(settings));
    }

    @Test
    public void accessibilityBoxOpensSystemSettingsUntilTheServiceIsOn() {
        click("pref_more_accessibility_service");
        assertFalse(((CheckBoxPreference) settings.findPreference("pref_more_accessibility_service")).isChecked());
        pressOk();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());

        Settings.Secure.putString(settings.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "org.example/.Reader:" + LauncherSetting.ACCESSIBILITY_SERVICE);
        settings.onResume();
        assertTrue(((CheckBoxPreference) settings.findPreference("pref_more_notification_service")).isChecked());
    }

    @Test
    public void serviceCountsNotificationsOfTheChosenApps() {
        LauncherSettings.setPrefString(settings, "pref_more_unread_sms_count_string", "org.example.sms;org.example.chat");
        NotificationAccessibilityService service = Robolectric.setupService(NotificationAccessibilityService.class);
        for (String pkg : new String[] { "org.example.chat", "org.example.mail", "org.example.chat" }) {
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
            event.setPackageName(pkg);
            service.onAccessibilityEvent(event);
        }
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(service).getInt("unread_count_sms", 0));
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(service).getInt("unread_count_gmail", 0));
    }

    @Test
    public void helpShowsTheBundledPageWithoutTitle() throws Exception {
        click("pref_help");
        HelpActivity help = start(HelpActivity.class, shadowOf(settings).getNextStartedActivity());
        assertFalse(help.getWindow().hasFeature(Window.FEATURE_ACTION_BAR));
        assertEquals("file:///android_asset/help.html", shadowOf((WebView) help.findViewById(R.id.help_webview)).getLastLoadedUrl());
        help.getAssets().open("help.html").close();
    }

    @Test
    public void ownHomeChooserStartsTheTappedHomeApp() {
        ComponentName other = new ComponentName("org.example.home", "org.example.home.Home");
        ActivityInfo activity = shadowOf(settings.getPackageManager()).addActivityIfNotPresent(other);
        activity.nonLocalizedLabel = "Other home";
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        shadowOf(settings.getPackageManager()).addIntentFilterForActivity(other, home);

        ResolverActivity chooser = start(ResolverActivity.class, new Intent(Intent.ACTION_MAIN));
        ListView list = (ListView) chooser.findViewById(R.id.resolver_list);
        int row = list.getAdapter().getItem(0).toString().equals("Other home") ? 0 : 1;
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, row, row);
        Intent started = shadowOf(chooser).getNextStartedActivity();
        assertEquals(other, started.getComponent());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(chooser.isFinishing());
    }
}
