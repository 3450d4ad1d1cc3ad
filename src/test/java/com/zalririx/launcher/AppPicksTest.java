/*
 * Robolectric tests of the app picks screen, the config refresh service, install reporting,
 * redirect resolution and device info. Each test starts with a fresh InstallStatsStore singleton,
 * cleared android.a.b_2 entries and a FileServer serving the temporary config file, whose host is
 * published through the apppicks.host property. drainTasks makes background work synchronous by
 * waiting for the serial AsyncTask executor and then idling the main looper. refresh() runs the
 * config service in place and returns the broadcast actions it caused, in order.
 */
package com.zalririx.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalririx.launcher.theme.store.apppick.AdAppRecommendActivity;
import com.zalririx.launcher.theme.store.apppick.AdOfferLoader;
import com.zalririx.launcher.theme.store.apppick.AppPicksConfigService;
import com.zalririx.launcher.theme.store.apppick.BatMobiAdService;
import com.zalririx.launcher.theme.store.apppick.DeviceInfo;
import com.zalririx.launcher.theme.store.apppick.InstallStatsStore;
import com.zalririx.launcher.theme.store.apppick.RedirectResolver;
import com.zz.batmobi.Offer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import stubserver.FileServer;

@RunWith(RobolectricTestRunner.class)
public class AppPicksTest {
    /**
     * Holds the served config, icons and pages; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private FileServer server;
    private File config;

    @Before
    public void setUp() throws Exception {
        // The store keeps the first context it is given: each test's application gets its own.
        java.lang.reflect.Field instance = InstallStatsStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // With the static field set to null, the next getInstance builds the store anew with this
        // test's application.
        instance.set(null, null);
        // Cleared so that getEvents below sees only this test's entries.
        android.a.b_2.clear();
        config = new File(tmp.getRoot(), "app_picks_config.txt");
        // The config is served at this fixed path; the tests also fetch tmp files and /redirect
        // links from the same host.
        server = new FileServer("/kkplay/picks/app_picks_config.txt", config);
        System.setProperty("apppicks.host", server.host());
    }

    @After
    public void tearDown() {
        server.stop();
        // Port 0 replaces the stopped server's host for anything that reads the property after
        // this test.
        System.setProperty("apppicks.host", "127.0.0.1:0");
    }

    /** Runs the AsyncTasks queued so far and what they post to the main thread. */
    private static void drainTasks() throws InterruptedException {
        // SERIAL_EXECUTOR runs one task at a time in queue order, so this count-down runs only
        // after every task queued before it. The 20 s wait fails the test instead of hanging it.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // Then results posted to the main thread, such as onPostExecute, are run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences store() {
        return app.getSharedPreferences("store_pref_file", Context.MODE_MULTI_PROCESS);
    }

    private void packageAdded(String pkg, boolean replacing) throws InterruptedException {
        // The package: URI carries the package name, and EXTRA_REPLACING marks an update of an
        // installed app rather than a new install.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg))
                .putExtra(Intent.EXTRA_REPLACING, replacing));
        // Idling delivers the broadcast to receivers; drainTasks then finishes any work they
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
        drainTasks();
    }

    private static View row(AdAppRecommendActivity picks, int position) {
        ListView list = picks.findViewById(R.id.picks_list);
        // A null convertView makes the adapter build a fresh row on each call.
        return list.getAdapter().getView(position, null, list);
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.titleId)).getText().toString();
    }

    @Test
    public void appPicksIconShowsUninstalledPicksAndTapOpensTheMarket() {
        // With org.example.weather installed before the launcher starts, the list is expected to
        // hold two rows.
        TestApps.install("org.example.weather", "Weather");
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // Tapping the App Picks icon must start AdAppRecommendActivity; that same intent is then
        // used to build the activity.
        LauncherTest.icon(launcher, "App Picks").performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(AdAppRecommendActivity.class.getName(), started.getComponent().getClassName());

        AdAppRecommendActivity picks = Robolectric.buildActivity(AdAppRecommendActivity.class, started).setup().get();
        // Idling runs the work the activity posted during setup before the list is read.
        shadowOf(Looper.getMainLooper()).idle();

        ListAdapter adapter = ((ListView) picks.findViewById(R.id.picks_list)).getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("Compass", title(row(picks, 1)));
        assertEquals("Write down ideas and lists",
                ((TextView) row(picks, 0).findViewById(R.id.summaryId)).getText().toString());
        // Opening the screen also starts a config refresh at version 0 with a non-empty user
        // agent.
        Intent service = shadowOf(picks).getNextStartedService();
        assertEquals(AppPicksConfigService.class.getName(), service.getComponent().getClassName());
        assertEquals("com.kk.launcher.ACTION_GET_APP_PICKS_CONFIG", service.getAction());
        assertEquals(0, service.getIntExtra("extra_picks_version", -1));
        assertFalse(service.getStringExtra("EXTRA_USERAGENT").isEmpty());

        // Tapping the first row opens the store page of org.example.notes and records exactly one
        // entry.
        row(picks, 0).performClick();
        Intent market = shadowOf(picks).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=org.example.notes", market.getDataString());
        assertEquals(Collections.singletonList(android.a.c.r), android.a.b_2.getEvents());
    }

    @Test
    public void installAfterAnAdOfferTapIsReported() throws Exception {
        Robolectric.buildActivity(Launcher.class).setup();
        AdAppRecommendActivity picks = Robolectric.buildActivity(AdAppRecommendActivity.class).setup().get();
        // One loaded offer is handed over directly; it appears at row 3, since positions 0 to 2
        // hold other rows.
        picks.onAdLoadSuccess(Arrays.asList(new Offer("c1", "http://127.0.0.1:9/click", "", "org.example.game",
                "", "Game", "A puzzle", 1, "Puzzle")));
        View offer = row(picks, 3);
        assertEquals("Game", title(offer));

        // The tap is recorded, and the new install of the same package is then reported as coming
        // from app picks.
        offer.performClick();
        packageAdded("org.example.game", false);

        assertEquals(Arrays.asList(android.a.c.r, "installed_ad_from_apppick"), android.a.b_2.getEvents());
    }

    @Test
    public void installsAreReportedByTheirSourceWithinTenMinutesOnly() throws Exception {
        Robolectric.buildActivity(Launcher.class).setup();
        // Three stats are saved: two sources for org.example.shuffled and one for org.example.old.
        InstallStatsStore stats = InstallStatsStore.getInstance(app);
        stats.saveStat("org.example.shuffled", 1);
        stats.saveStat("org.example.shuffled", 6);
        stats.saveStat("org.example.old", 2);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("ad_install.db").getPath(), null, 0);
        // Moving org.example.old back by 600001 ms puts it just past ten minutes, outside the
        // reporting window.
        db.execSQL("update adstats set stats_time = stats_time - 600001 where packagename = ?",
                new Object[] {"org.example.old"});
        // Type 1 rows move back 1000 ms, so the type 6 stat is the later one for
        // org.example.shuffled even if both were saved within the same millisecond.
        db.execSQL("update adstats set stats_time = stats_time - 1000 where stats_type = 1");
        db.close();

        // An update (replacing), an untracked package and the stale stat each produce no report.
        packageAdded("org.example.shuffled", true);
        packageAdded("org.example.unknown", false);
        packageAdded("org.example.old", false);
        assertEquals(Collections.emptyList(), android.a.b_2.getEvents());
        // A new install of the tracked package gives a single report, the shuffle one.
        packageAdded("org.example.shuffled", false);
        assertEquals(Collections.singletonList("installed_ad_from_shuffle"), android.a.b_2.getEvents());
    }

    private String tracking(String target) throws Exception {
        // A link through the server's /redirect path, with the target URL-encoded as the to
        // parameter.
        return "http://" + server.host() + "/redirect?to=" + URLEncoder.encode(target, "UTF-8");
    }

    private void icon(String name, int rgb) throws Exception {
        // Setting one pixel on a 4x4 image is enough to make icons of different colours differ in
        // their bytes.
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, rgb);
        ImageIO.write(image, "png", new File(tmp.getRoot(), name));
    }

    private void serve(int version, String pkg, String icon, int changed, String marketUrl) throws Exception {
        // Writes a config with a single pick whose icon is fetched from the server; changed
        // becomes is_icon_changed.
        Files.write(config.toPath(), ("{\"config_version\": " + version + ", \"picks\": [{\"pkg_name\": \"" + pkg
                + "\", \"title\": \"Notes\", \"icon\": \"http://" + server.host() + "/" + icon
                + "\", \"market_url\": \"" + marketUrl + "\", \"is_icon_changed\": " + changed + "}]}\n")
                .getBytes(StandardCharsets.UTF_8));
    }

    private List<String> refresh(int version, boolean onlyIfNew) throws Exception {
        // Cleared first, so only broadcasts from this refresh are returned.
        shadowOf(app).clearBroadcastIntents();
        // handleIntent runs the IntentService work on the test thread with the given version, user
        // agent and only-if-new flag.
        Robolectric.buildIntentService(AppPicksConfigService.class, new Intent(app, AppPicksConfigService.class)
                .setAction("com.kk.launcher.ACTION_GET_APP_PICKS_CONFIG").putExtra("extra_picks_version", version)
                .putExtra("EXTRA_USERAGENT", "TestAgent/1.0").putExtra("extra_picks_only_if_new_version", onlyIfNew))
                .handleIntent();
        drainTasks();
        List<String> actions = new ArrayList<String>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            actions.add(sent.getAction());
        }
        return actions;
    }

    @Test
    public void configRefreshStoresConfigIconsAndResolvedLinks() throws Exception {
        serve(2, "org.example.notes", "red.png", 0, "market://details?id=org.example.notes");
        refresh(0, false); // the icon is not there yet: the next refresh fetches it
        icon("red.png", 0xFF0000);
        // The link wraps a second /redirect link that leads to the store URL.
        String link = tracking("/redirect?to=" + URLEncoder.encode("market://details?id=org.example.notes", "UTF-8"));
        serve(3, "org.example.notes", "red.png", 0, link);

        // Passing version 0 again makes version 3 count as newer, so the config, its icon and its
        // link are taken.
        assertEquals(Arrays.asList("com.kk.launcher.ACTION_KK_PICKS_ICON_CHANGE", "com.kk.launcher.ACTION_UPDATE_APP_PICKS",
                "com.kk.launcher.ACTION_KK_PICKS_ICON_CHANGE"), refresh(0, false));
        File picks = new File(Environment.getExternalStorageDirectory(), ".picks");
        // The stored config must match the served bytes exactly.
        assertArrayEquals(Files.readAllBytes(config.toPath()), Files.readAllBytes(new File(picks, "app_picks_config").toPath()));
        byte[] png = Files.readAllBytes(new File(picks, "icon/org.example.notes").toPath());
        // Bytes 1-3 of a PNG file spell PNG, so the fetched icon was stored unchanged.
        assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(app).getInt("extra_picks_version", 0));
        assertFalse(store().getBoolean("PICKS_NEW", true));
        // Each resolved link is kept as the tracking link, then ';;', then the final URL.
        assertEquals(Collections.singleton(link + ";;market://details?id=org.example.notes"),
                store().getStringSet("parse_url", null));
    }

    @Test
    public void onlyANewerConfigChangesIconsAndAVersionCheckStoresNothing() throws Exception {
        File picks = new File(Environment.getExternalStorageDirectory(), ".picks");
        serve(3, "org.example.notes", "red.png", 0, "market://details?id=org.example.notes");
        // With onlyIfNew set, a newer version is only announced: PICKS_NEW is set, but neither the
        // config nor the version is stored.
        assertEquals(Arrays.asList("com.kk.launcher.ACTION_KK_PICKS_ICON_CHANGE",
                "com.zalririx.launcher.ACTION_APP_PICKS_IS_NEW"), refresh(0, true));
        assertTrue(store().getBoolean("PICKS_NEW", false));
        // length() is 0 both for a missing file and for an empty one.
        assertEquals(0, new File(picks, "app_picks_config").length());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("extra_picks_version", 0));

        icon("red.png", 0xFF0000);
        icon("blue.png", 0x0000FF);
        refresh(0, false);
        File icon = new File(picks, "icon/org.example.notes");
        byte[] red = Files.readAllBytes(icon.toPath());
        serve(4, "org.example.notes", "blue.png", 0, "market://details?id=org.example.notes");
        // Version 4 against a caller version of 4 is not newer, so nothing is broadcast.
        assertEquals(Collections.emptyList(), refresh(4, false));
        // Version 4 over caller version 3 is taken, but is_icon_changed 0 keeps the red icon.
        refresh(3, false);
        assertArrayEquals(red, Files.readAllBytes(icon.toPath()));
        serve(5, "org.example.notes", "blue.png", 1, "market://details?id=org.example.notes");
        // With is_icon_changed 1, the blue icon replaces it.
        refresh(4, false);
        assertFalse(Arrays.equals(red, Files.readAllBytes(icon.toPath())));

        // A package name containing ../ must not create a file outside the icon folder.
        serve(6, "../escaped", "blue.png", 1, "market://details?id=org.example.notes");
        refresh(5, false);
        assertFalse(new File(picks, "escaped").exists());
        // Once the config is gone from the server, a refresh broadcasts nothing.
        assertTrue(config.delete());
        assertEquals(Collections.emptyList(), refresh(0, false));
    }

    @Test
    public void trackingLinksAreFollowedToAStoreOrApkLinkOnly() throws Exception {
        // A landing page whose script sets window.location to a store link.
        Files.write(new File(tmp.getRoot(), "landing.html").toPath(),
                "<script>window.location = 'https://play.google.com/store/apps/details?id=a';</script>"
                        .getBytes(StandardCharsets.UTF_8));
        Files.write(new File(tmp.getRoot(), "plain.html").toPath(), "no link".getBytes(StandardCharsets.UTF_8));
        String host = "http://" + server.host();
        // A page whose script points back at itself.
        Files.write(new File(tmp.getRoot(), "loop.html").toPath(),
                ("<script>location = '" + host + "/loop.html';</script>").getBytes(StandardCharsets.UTF_8));
        // A page that only ever leads back to itself resolves to null.
        assertNull(RedirectResolver.resolveRedirects(host + "/loop.html", ""));
        assertEquals("https://play.google.com/store/apps/details?id=a",
                RedirectResolver.resolveRedirects(tracking(host + "/landing.html"), "TestAgent/1.0"));
        // An .apk target is returned as the result.
        assertEquals(host + "/files/app.apk", RedirectResolver.resolveRedirects(tracking(host + "/files/app.apk"), ""));
        // Pages with no store or apk link, and missing pages, resolve to null.
        assertNull(RedirectResolver.resolveRedirects(tracking(host + "/plain.html"), ""));
        assertNull(RedirectResolver.resolveRedirects(tracking(host + "/missing"), ""));
    }

    @Test
    public void adRefreshStoresTheUserAgentAndTheLoadTime() {
        // needsUserAgent stays true until a user agent has been saved.
        assertTrue(BatMobiAdService.needsUserAgent(app));
        BatMobiAdService.saveUserAgent(app, DeviceInfo.getUserAgent(app));
        assertFalse(BatMobiAdService.needsUserAgent(app));

        long before = System.currentTimeMillis();
        List<Object> ads = new ArrayList<Object>();
        // loadAds leaves the list empty here but still records the load time.
        BatMobiAdService.loadAds(app, ads);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ads.isEmpty());
        assertTrue(store().getLong("load_bat_ads_time", -1) >= before);
    }

    @Test
    public void countryComesFromTheSimElseTheLocale() {
        // Without a SIM country, the locale's country in lower case is used; once a SIM country is
        // set it takes over, including in the activity's simCountry field.
        assertEquals(Locale.getDefault().getCountry().toLowerCase(), DeviceInfo.getSimCountry(app));
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("fr");
        assertEquals("fr", DeviceInfo.getSimCountry(app));
        assertEquals("fr", Robolectric.buildActivity(AdAppRecommendActivity.class).setup().get().simCountry);
    }

    @Test
    public void gameOffersAreKeptByTheirGenre() {
        // Of the two offers, only the one with genre 'Games & Adventure' is kept.
        List<AdAppRecommendActivity.PickItem> kept = AdOfferLoader.filterGameOffers(Arrays.asList(
                new Offer("c1", "", "", "org.example.quest", "", "Quest", "", 0, "Games & Adventure"),
                new Offer("c2", "", "", "org.example.tools", "", "Tools", "", 0, "Tools")));
        assertEquals(1, kept.size());
        assertEquals("org.example.quest", kept.get(0).packageName);
    }
}
