/*
 * Tests the hot-words screens against a local file server that stands in for the trends service.
 * The server, its JSON answer and the host system property are set up per test through serve, and
 * stopServer tears them down. Most tests call open, which fills the trends cache first and then
 * waits for the screen to report that it has rendered. The list, text and thumbnail helpers then
 * read what the RecyclerViews show. The other tests cover the search screen, the browser screen,
 * the app search that the launcher answers, cache pre-warming and fetch failures.
 */
package com.zalririx.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.example.hotword.HotWordManager;
import com.example.hotword.HotWordsActivity;
import com.example.hotword.MainActivity;
import com.example.hotword.R;
import com.example.hotword.SearchActivity;
import com.example.hotword.WebViewActivity;
import com.example.hotword.utils.TrendsFetcher;
import com.zalririx.launcher.setting.data.LauncherSettings;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import stubserver.FileServer;

/** The hot-words module, fed by a trends server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class HotWordsTest {
    /**
     * Name of the system property that the app reads to find the trends server; serve sets it and
     * stopServer restores it.
     */
    private static final String HOST = "hotword.trends.host";
    /**
     * Every search the module opens is this prefix followed by the URL-encoded query, for example
     * "a&b #1" becomes "a%26b%20%231".
     */
    private static final String BAIDU = "http://www.baidu.com/s?wd=";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Read once when the test instance is built, so stopServer can put back the value that was in
     * place before this test changed it.
     */
    private final String defaultHost = System.getProperty(HOST);
    /**
     * Created lazily by the first serve call and reused by later calls in the same test; null
     * means no server has been started yet.
     */
    private FileServer server;

    @After
    public void stopServer() {
        // Tests that never call serve leave this null, and only the property is reset.
        if (server != null) {
            server.stop();
        }
        System.setProperty(HOST, defaultHost);
    }

    /** Serves json ({host} = the server) as the trends answer, null = no data file, and points the app at it. */
    private void serve(String json) throws IOException {
        // All later serve calls rewrite or delete this one file, which the server answers for the
        // trends path.
        File data = new File(folder.getRoot(), "hotItems.json");
        // The server and thumbnail are set up only once per test, so a second serve changes the
        // answer without moving the host.
        if (server == null) {
            server = new FileServer("/trends/hottrends/hotItems", data);
            // Placing thumb.png next to the data file lets the served JSON point at the server for
            // images as well as for trends.
            Files.write(new File(folder.getRoot(), "thumb.png").toPath(), resource("thumb.png"));
            System.setProperty(HOST, server.host());
        }
        // With no file the server answers a missing resource, which
        // failedFetchesAnswerFalseAndKeepTheCachedWords treats as a 404.
        if (json == null) {
            data.delete();
        } else {
            // Substituting {host} lets trends.json hold image URLs that resolve to this run's
            // server port.
            Files.write(data.toPath(), json.replace("{host}", server.host()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] resource(String name) throws IOException {
        // Resources are loaded from the test classpath under /hotword/.
        return HotWordsTest.class.getResourceAsStream("/hotword/" + name).readAllBytes();
    }

    private static String trends() throws IOException {
        return new String(resource("trends.json"), StandardCharsets.UTF_8);
    }

    /**
     * Polls done, sleeping 20 ms of real time and advancing the main looper by 100 ms each round,
     * and fails after 500 rounds (about 10 s of sleep). The final idle runs whatever the last
     * round posted. With a condition that is already true, such as () -> true, no round runs and
     * only that idle happens.
     */
    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 500);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Background threads deliver results to the main looper, which Robolectric does not
            // run by itself, so the loop has to push it forward.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the hot-words screen on the served words and waits until it has shown them. */
    private MainActivity open(String json) throws IOException {
        waitFor(() -> noFetchRunning()); // a fetch of an earlier screen would cache its older answer
        serve(json);
        // canFetchTrends fetches synchronously, so the cache already holds this answer before the
        // activity is created.
        assertTrue(MainActivity.canFetchTrends()); // fills the cache that the screen reads first
        // Old entries would let the next wait pass on an earlier screen's log instead of this
        // one's.
        ShadowLog.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The screen is treated as rendered once anything is logged under TrendsTracker.
        waitFor(() -> !ShadowLog.getLogsForTag("TrendsTracker").isEmpty());
        return activity;
    }

    /**
     * Reports a fetch as running while any thread's stack contains a TrendsFetcher frame. A
     * background fetch is detected only by this stack scan, because it exposes no handle.
     */
    private static boolean noFetchRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(TrendsFetcher.class.getName())) {
                    return false;
                }
            }
        }
        return true;
    }

    private static View item(MainActivity activity, int list, int position) {
        RecyclerView view = (RecyclerView) activity.findViewById(list);
        // The check has to run until a view holder exists; reading the holder straight after setup
        // can return null.
        waitFor(() -> view.findViewHolderForAdapterPosition(position) != null); // the list lays out on a later frame
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Bitmap thumbnail(View row) {
        Drawable image = ((ImageView) row.findViewById(R.id.thumbnail)).getDrawable();
        return image == null ? null : ((BitmapDrawable) image).getBitmap();
    }

    /**
     * Assumes the container with the given id holds the EditText as its first child.
     */
    private static EditText box(android.app.Activity activity, int id) {
        return (EditText) ((ViewGroup) activity.findViewById(id)).getChildAt(0);
    }

    @Test
    public void screenShowsTwelveTagsAndEveryWordAsARowWithItsThumbnail() throws IOException {
        MainActivity activity = open(trends());

        RecyclerView tags = (RecyclerView) activity.findViewById(R.id.trends_view);
        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.history_view);
        // Eleven words plus the refresh tag, which always sits at position 11.
        assertEquals(12, tags.getChildCount());
        assertEquals("rock & roll", text(item(activity, R.id.trends_view, 0), R.id.tag_text));
        assertEquals("换一批", text(item(activity, R.id.trends_view, 11), R.id.tag_text));
        assertEquals(14, rows.getChildCount());
        View row = item(activity, R.id.history_view, 0);
        // The row title differs from the tag's keyword, so rows take their text from other fields
        // of the same entry.
        assertEquals("rock & roll hall", text(row, R.id.title));
        assertEquals("music, 20K searches", text(row, R.id.sub_title));
        waitFor(() -> thumbnail(row) != null);
        // Only the first entry in trends.json gets a thumbnail; the second row must stay empty
        // rather than reuse the first one's bitmap.
        assertNull(thumbnail(item(activity, R.id.history_view, 1)));
    }

    @Test
    public void refreshTagStartsTheNextBatchWithTheWordUnderItAndWraps() throws IOException {
        MainActivity activity = open(trends());

        item(activity, R.id.trends_view, 11).performClick();
        // Runs one main-looper idle so the adapter change from the click is laid out.
        waitFor(() -> true);
        // After one refresh the batch starts with the word that was under the refresh tag. The
        // first word then shows up at position 3, so the batch wrapped to the start of the list.
        assertEquals("tornado", text(item(activity, R.id.trends_view, 0), R.id.tag_text));
        assertEquals("rock & roll", text(item(activity, R.id.trends_view, 3), R.id.tag_text));

        item(activity, R.id.trends_view, 11).performClick();
        waitFor(() -> true);
        assertEquals("festival", text(item(activity, R.id.trends_view, 0), R.id.tag_text));
    }

    @Test
    public void tagOpensABaiduSearchForItsWord() throws IOException {
        MainActivity activity = open(trends());

        item(activity, R.id.trends_view, 0).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        // Both the space and the ampersand are percent-encoded: "rock & roll" becomes
        // rock%20%26%20roll.
        assertEquals(BAIDU + "rock%20%26%20roll", started.getDataString());
    }

    @Test
    public void rowOpensItsPageAndClearsTheAppResults() throws IOException {
        // The launcher has to exist so that HotWordManager has an app index to search; the search
        // for "mail" leaves one result to be cleared.
        TestApps.install("org.example.mail", "Mail");
        Robolectric.buildActivity(Launcher.class).setup();
        HotWordManager.getInstance(RuntimeEnvironment.getApplication()).search("mail");
        MainActivity activity = open(trends());
        assertFalse(HotWordManager.getInstance(activity).getHotWords().isEmpty());

        item(activity, R.id.history_view, 0).performClick();

        assertEquals("http://news.example/rock?id=1", shadowOf(activity).getNextStartedActivity().getDataString());
        // Opening a trend row also empties the app results that an earlier search left in
        // HotWordManager.
        assertTrue(HotWordManager.getInstance(activity).getHotWords().isEmpty());
    }

    /**
     * Counts live Volley NetworkDispatcher threads. Each RequestQueue starts its own dispatchers,
     * so the count tells how many queues exist.
     */
    private static long volleyDispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void everyHotWordsScreenLoadsItsImagesThroughOneQueue() {
        Robolectric.buildActivity(MainActivity.class).setup();
        long dispatchers = volleyDispatchers();
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildActivity(HotWordsActivity.class).setup();
        // Two more screens of both kinds add no dispatchers, which means they share the queue that
        // the first screen created.
        assertEquals(dispatchers, volleyDispatchers());
    }

    @Test
    public void searchIconAndBoxOpenSearchWhoseImeSearchOpensTheEncodedQuery() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Tapping the icon and focusing the box both start SearchActivity, and each starts it
        // exactly once, which the null check below confirms.
        activity.findViewById(R.id.ib_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.et_search_word).requestFocus();
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        box(search, R.id.search).setText("a&b #1");
        box(search, R.id.search).onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        Intent started = shadowOf(search).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(BAIDU + "a%26b%20%231", started.getDataString());
    }

    @Test
    public void browserLoadsThePageSearchesAgainInPlaceAndBackStepsThroughItsHistory() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .setData(Uri.parse("http://news.example/rock?id=1"));
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.web_view));
        // The page named by the intent data is loaded as soon as the activity is set up.
        assertEquals("http://news.example/rock?id=1", web.getLastLoadedUrl());

        // Completes the first load so the search box reacts the way it would on a loaded page.
        web.performSuccessfulPageLoadClientCallbacks();
        box(activity, R.id.web_search).setText("x&y");
        box(activity, R.id.web_search).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The new load is posted, so the looper has to run before the last URL changes.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BAIDU + "x%26y", web.getLastLoadedUrl());
        assertEquals(BAIDU + "x%26y", box(activity, R.id.web_search).getText().toString()); // the shadow's title is the URL

        // With two history entries back steps the WebView back and keeps the activity open. A
        // second back press finishes it, because the shadow's goBack does not pop entries.
        web.pushEntryToHistory("http://news.example/rock?id=1");
        web.pushEntryToHistory(BAIDU + "x%26y");
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void typingShowsTheMatchingAppsAndTapStartsOne() {
        ComponentName mail = TestApps.install("org.example.mail", "Mail");
        TestApps.install("org.example.maps", "Maps");
        TestApps.install("org.example.clock", "Clock");
        Robolectric.buildActivity(Launcher.class).setup();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        View area = search.findViewById(R.id.all_area);

        // Matching ignores case: "MA" finds Mail and Maps but not Clock.
        box(search, R.id.search).setText("MA");
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) search.findViewById(R.id.grid_view);
        assertEquals(View.VISIBLE, area.getVisibility());
        assertEquals(2, grid.getChildCount());
        View cell = grid.getChildAt(0);
        assertEquals("Mail", text(cell, R.id.text_view));
        assertNotNull(((ImageView) cell.findViewById(R.id.image_view)).getDrawable());
        cell.performClick();
        // The start goes through the application context, which is why the intent carries
        // FLAG_ACTIVITY_NEW_TASK.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(mail, started.getComponent());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        box(search, R.id.search).setText("zz");
        // No match hides the whole result area straight away, without a looper idle.
        assertEquals(View.GONE, area.getVisibility());
    }

    @Test
    public void launcherAnswersTheModulesAppSearchUntilItIsDestroyed() {
        ComponentName mail = TestApps.install("org.example.mail", "Mail");
        ComponentName maps = TestApps.install("org.example.maps", "Maps");
        // The hidden-apps setting is a list of flattened component names, each ending with ";".
        LauncherSettings.setHiddenApps(RuntimeEnvironment.getApplication(), maps.flattenToString() + ";");
        ActivityController<Launcher> launcher = Robolectric.buildActivity(Launcher.class).setup();
        HotWordManager manager = HotWordManager.getInstance(RuntimeEnvironment.getApplication());

        manager.search("MA"); // Maps is hidden
        assertEquals(1, manager.getHotWords().size());
        assertEquals(mail, manager.getHotWords().get(0).component);
        assertEquals("Mail", manager.getHotWords().get(0).label.toString());
        assertNotNull(manager.getHotWords().get(0).icon);
        // A query of only whitespace clears the results instead of matching every app.
        manager.search(" ");
        assertTrue(manager.getHotWords().isEmpty());
        manager.search("mail");
        manager.clearHotWords();
        assertTrue(manager.getHotWords().isEmpty());

        manager.search("mail");
        // Destroying the launcher clears the manager's results, so a search that ran before stops
        // being answered afterwards.
        launcher.destroy();
        assertTrue(manager.getHotWords().isEmpty());
    }

    @Test
    public void launcherStartPrewarmsTheTrendsCache() throws IOException {
        // A random keyword ensures the cached JSON can only have come from this serve call, not
        // from an earlier test.
        String json = "{\"trendsList\":[{\"keyword\":\"" + UUID.randomUUID() + "\"}]}";
        serve(json);

        Robolectric.buildActivity(Launcher.class).setup();

        // Nothing here calls canFetchTrends, so the cache is filled only by the fetch that the
        // Launcher starts.
        waitFor(() -> json.equals(TrendsFetcher.getCachedJson()));
    }

    @Test
    public void failedFetchesAnswerFalseAndKeepTheCachedWords() throws IOException {
        serve(trends());
        assertTrue(MainActivity.canFetchTrends());
        String cached = TrendsFetcher.getCachedJson();

        // The cache is checked after two failures, a missing file and a refused connection, to
        // show that neither overwrites the last good answer.
        serve(null); // 404
        assertFalse(MainActivity.canFetchTrends());
        server.stop(); // refused
        assertFalse(MainActivity.canFetchTrends());
        assertEquals(cached, TrendsFetcher.getCachedJson());

        // Clearing the field makes serve start a new server, because the old one is stopped; an
        // empty body is then also refused.
        server = null;
        serve("");
        assertFalse(MainActivity.canFetchTrends());
    }

    @Test
    public void unreadableOrSparseWordsShowNothingOrBlanks() throws IOException {
        // Text that cannot be parsed leaves both lists empty and does not crash the screen.
        MainActivity activity = open("not json");
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.trends_view)).getChildCount());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.history_view)).getChildCount());

        // An entry with only a keyword still makes a tag, but its row shows blank title and
        // subtitle, and an empty imageUrl loads no thumbnail.
        activity = open("{\"trendsList\":[{\"keyword\":\"solo\",\"imageUrl\":\"\"}]}");
        assertEquals("solo", text(item(activity, R.id.trends_view, 0), R.id.tag_text));
        View row = item(activity, R.id.history_view, 0);
        assertEquals("", text(row, R.id.title));
        assertEquals("", text(row, R.id.sub_title));
        assertNull(thumbnail(row));
    }
}
