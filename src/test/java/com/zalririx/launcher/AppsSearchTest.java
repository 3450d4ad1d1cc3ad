/*
 * Robolectric tests drive the launcher's app search page through its real widgets. They cover
 * opening it from the search bar, typing queries, the letter ruler, web search, the grid/list
 * style switch, and starting, long-pressing and dragging apps. They also cover removing the search
 * bar. `start` builds a `Launcher` in touch mode, and `openSearch` clicks the bar and waits for
 * rows. `type` sets the query and polls until `rows` renders exactly the expected strings. `rows`
 * flattens the adapter into "tag|app,app" strings in grid style, or plain titles in list style,
 * with the launcher's own entries dropped. Settings written through `LauncherSettings` outlive a
 * `start()`, so a second start within one test sees earlier changes.
 */
package com.zalririx.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalririx.launcher.setting.data.LauncherSettings;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AppsSearchTest {

    /** Runs the main looper until done (at most about 5 s); a caller asserts what it waited for. */
    static void waitFor(BooleanSupplier done) {
        // `done` is checked before each round, so a true condition returns at once. At most 250
        // rounds of 20 ms bound the wait. Nothing fails here on timeout; the caller's assertion
        // reports it.
        for (int i = 0; !done.getAsBoolean() && i < 250; i++) {
            try {
                // The real sleep gives other threads wall-clock time, while `idleFor` advances the
                // looper's clock and runs what is due.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure rather than being swallowed.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // A last idle runs anything posted by the final round, or posted before the loop when
        // `done` was already true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * An entry counts as the launcher's own when its component's package equals the test
     * application's package. A null component counts as not own.
     */
    private static boolean own(Object app) {
        ComponentName component = ((AppEntry) app).component;
        return component != null && component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** The rows of the search page (the launcher's own entries left out): grid "tag|app,app", list "app". */
    static List<String> rows(AppsSearchView search) {
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = search.listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // In list style each adapter item is one `AppEntry`, and its title is the whole row.
            if (search.listStyle) {
                if (!own(adapter.getItem(i))) {
                    rows.add(String.valueOf(((AppEntry) adapter.getItem(i)).title));
                }
                continue;
            }
            // In grid style the row view is built with a null convertView. Child 0 is skipped, and
            // children from index 1 on are read as app slots.
            ViewGroup row = (ViewGroup) adapter.getView(i, null, search.listView);
            TextView tag = (TextView) row.findViewById(R.id.tag);
            // A hidden tag gives an empty prefix, so the history row reads like "|Maps".
            StringBuilder text = new StringBuilder(tag.getVisibility() == View.VISIBLE ? tag.getText().toString().trim() : "");
            text.append('|');
            for (int slot = 1; slot < row.getChildCount(); slot++) {
                TextView app = (TextView) row.getChildAt(slot);
                if (app.getVisibility() == View.VISIBLE && app.getText().length() > 0 && !own(app.getTag())) {
                    // A comma is added only when something already follows the '|'. For example,
                    // "A|" becomes "A|Alarm" and then "A|Alarm,Apple".
                    text.append(text.charAt(text.length() - 1) == '|' ? "" : ",").append(app.getText());
                }
            }
            // Rows left with no apps after own entries are removed are dropped. Row 0 is always
            // kept, even as a bare "|".
            if (i == 0 || text.charAt(text.length() - 1) != '|') {
                rows.add(text.toString());
            }
        }
        return rows;
    }

    static AppsSearchView openSearch(Launcher launcher) {
        launcher.findViewById(R.id.search_bar_text).performClick();
        AppsSearchView search = launcher.searchView;
        // Waits until the list has laid out at least one child; a timeout surfaces later in the
        // caller's asserts.
        waitFor(() -> search.listView.getChildCount() > 0);
        return search;
    }

    static void type(AppsSearchView search, String text, String... expected) {
        search.searchEdit.setText(text);
        // Polling first and asserting after means a timeout fails with a diff of the expected and
        // actual rows.
        waitFor(() -> rows(search).equals(Arrays.asList(expected)));
        assertEquals(Arrays.asList(expected), rows(search));
    }

    /** The shown view with that text under the root. */
    static View find(View root, String text) {
        // Depth-first search in child order. Only shown `TextView`s whose full text matches count;
        // null when nothing does.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static Launcher start() {
        // Touch mode must be set before the activity is built so its views start in that mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        return Robolectric.buildActivity(Launcher.class).setup().get();
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void searchBarOpensTheGridWithHistoryRowThenLetterRowsAndBackCloses() {
        TestApps.install("org.example.alarm", "Alarm");
        TestApps.install("org.example.apple", "Apple");
        TestApps.install("org.example.maps", "Maps");
        TestApps.install("org.example.chat", "微信");
        Launcher launcher = start();
        // Starting Maps from home is what puts it in the history row checked below.
        LauncherTest.icon(launcher, "Maps").performClick();

        AppsSearchView search = openSearch(launcher);

        // The untagged history row comes first, then letter rows; the Chinese title is filed under
        // W, the initial of its pinyin.
        type(search, "", "|Maps", "A|Alarm,Apple", "M|Maps", "W|微信");
        launcher.onBackPressed();
        assertEquals(View.GONE, search.getVisibility());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.search_bar).getVisibility());
    }

    @Test
    public void typingMatchesTitlesAndPinyinWordsInRowsOfFive() {
        TestApps.install("org.example.maps", "Maps");
        TestApps.install("org.example.chat", "微信");
        for (int i = 0; i < 6; i++) {
            TestApps.install("org.example.game" + i, "Game " + i);
        }
        AppsSearchView search = openSearch(start());

        // Pinyin syllables of the title ("wei", "xin") match as well as its Latin words.
        type(search, "wei", "|微信");
        type(search, "xin", "|微信");
        type(search, "ma", "|Maps");
        type(search, "0", "|Game 0");
        // Six matching games split into a row of five and a row of one.
        type(search, "gam", "|Game 0,Game 1,Game 2,Game 3,Game 4", "|Game 5");
    }

    @Test
    public void rulerLetterMovesTheListAndScrollingShowsTheRange() {
        String[] words = {"Alpha", "Bravo", "Charlie", "Delta", "Echo", "Foxtrot", "Golf", "Hotel", "India",
            "Juliett", "Kilo", "Lima", "Mike", "November", "Oscar", "Papa", "Quebec", "Romeo", "Sierra", "Tango",
            "Uniform", "Victor", "Whiskey", "Xray", "Yankee", "Zulu"};
        for (String word : words) {
            TestApps.install("org.example." + word.toLowerCase(), word);
        }
        LauncherSettings.setListStyle(RuntimeEnvironment.getApplication(), true);
        AppsSearchView search = openSearch(start());
        RulerView ruler = (RulerView) search.findViewById(R.id.apps_search_ruler);
        // The ruler is cut into 27 equal slots. Slot i spans i·h to (i+1)·h, so adding 0.5 touches
        // the centre of F's slot.
        float letterHeight = ruler.getHeight() / 27f;

        touch(ruler, MotionEvent.ACTION_DOWN, 5, letterHeight * (RulerView.LETTERS.indexOf('F') + 0.5f));
        int foxtrot = 0;
        // Scans the adapter for Foxtrot's position, which is where the list should have scrolled.
        while (!"Foxtrot".equals(((AppEntry) search.listView.getAdapter().getItem(foxtrot)).title)) {
            foxtrot++;
        }
        // Idling runs the posted scroll before the first visible position is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(foxtrot, search.listView.getFirstVisiblePosition());

        // A shown view with the text "F" marks the touched letter.
        assertTrue(find(search, "F") != null);
        assertEquals(RulerView.LETTERS.indexOf('F'), ruler.rangeStart);
        // Several rows are on screen, so the shown range spans more than F's slot.
        assertTrue(ruler.rangeEnd > ruler.rangeStart);
    }

    @Test
    public void findButtonAndImeSearchOpenTheWebSearchForTheText() {
        Launcher launcher = start();
        AppsSearchView search = openSearch(launcher);
        // The space is sent as %20 in the query below.
        search.searchEdit.setText("a b");

        search.findViewById(R.id.apps_search_view_find).performClick();
        search.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        // The button and the IME action each start one activity, so two identical intents are
        // queued.
        for (int i = 0; i < 2; i++) {
            Intent web = shadowOf(launcher).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, web.getAction());
            assertEquals("http://m.v9.com/web?from=AFastLauncher&q=a%20b", web.getDataString());
        }
    }

    @Test
    public void styleSwitchToListIsKeptForTheNextStart() {
        TestApps.install("org.example.maps", "Maps");
        AppsSearchView search = openSearch(start());
        search.findViewById(R.id.allapps_style_switch).performClick();
        // Opens the style popup, picks reset, then item 0 of the dialog; the asserts show item 0
        // is list style.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.reset_style).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        // List style shows bare titles, and there is no history row since nothing was started.
        type(search, "", "Maps");
        assertTrue(LauncherSettings.getListStyle(search.getContext()));

        // A fresh launcher reads the stored style, so it opens in list style too.
        AppsSearchView next = openSearch(start());
        type(next, "", "Maps");
    }

    @Test
    public void tappingAnAppStartsItAndPutsItInTheHistoryRow() {
        ComponentName maps = TestApps.install("org.example.maps", "Maps");
        TestApps.install("org.example.mail", "Mail");
        Launcher launcher = start();
        AppsSearchView search = openSearch(launcher);

        find(search.listView, "Maps").performClick();

        assertEquals(maps.getPackageName(), shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
        // After the tap, Maps leads the history row, and both M apps share the M row in title
        // order.
        type(search, "", "|Maps", "M|Mail,Maps");
    }

    @Test
    public void listMarkShowsTheAppsHomePageAndListNameStartsIt() {
        for (int i = 0; i < 25; i++) {
            TestApps.install("org.example.app" + (char) ('a' + i), "App " + (char) ('A' + i));
        }
        LauncherSettings.setListStyle(RuntimeEnvironment.getApplication(), true);
        Launcher launcher = start();
        AppsSearchView search = openSearch(launcher);
        // Among 25 "App X" titles, "app y" narrows the list to one entry.
        type(search, "app y", "App Y");

        ((View) find(search.listView, "App Y").getParent()).findViewById(R.id.mark).performClick();

        assertEquals(View.GONE, search.getVisibility());
        // The mark closes search and moves the workspace to page 1.
        assertEquals(1, Launcher.workspace.getCurrentPage());

        openSearch(launcher);
        type(search, "app b", "App B");
        find(search.listView, "App B").performClick();
        // `ListView` keeps its own item count, refreshed only when the adapter notifies it. Equal
        // counts show the change after the tap reached the list.
        assertEquals(search.listView.getAdapter().getCount(), search.listView.getCount()); // the list was told
        assertEquals("org.example.appb", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(View.GONE, search.getVisibility());
    }

    @Test
    public void longPressOpensTheAppMenuWhileTheSearchBarIsOn() {
        TestApps.install("org.example.maps", "Maps");
        Launcher launcher = start();
        AppsSearchView search = openSearch(launcher);

        // `performLongClick` returns true only when the press was handled. The menu is titled with
        // the app's name, and item 0 starts the app.
        assertTrue(find(search.listView, "Maps").performLongClick());

        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Maps", shadowOf(menu).getTitle().toString());
        shadowOf(menu).clickOnItem(0);
        assertEquals("org.example.maps", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void draggingAnAppOntoTheWorkspaceAddsAStoredHomeIcon() {
        TestApps.install("org.example.alarm", "Alarm");
        TestApps.install("org.example.maps", "Maps");
        // With the bar disabled, search is opened through `showSearch`. The end of the test checks
        // that the bar stays gone after a restart.
        LauncherSettings.disableSearchBar(RuntimeEnvironment.getApplication());
        Launcher launcher = start();
        launcher.showSearch();
        AppsSearchView search = launcher.searchView;
        waitFor(() -> find(search.listView, "Maps") != null);
        Rect alarm = new Rect();
        launcher.getDragLayer().getViewRect(LauncherTest.icon(launcher, "Alarm"), alarm);
        int homeIcons = LauncherTest.icons(Launcher.workspace).size();

        // A DOWN on the drag layer first gives the drag a touch position before the long press
        // starts it.
        touch(launcher.getDragLayer(), MotionEvent.ACTION_DOWN, 100, 100);
        assertTrue(find(search.listView, "Maps").performLongClick());
        assertEquals(View.GONE, search.getVisibility());
        assertTrue(launcher.isSpringLoaded());
        touch(launcher.getDragLayer(), MotionEvent.ACTION_MOVE, alarm.centerX(), alarm.centerY());
        touch(launcher.getDragLayer(), MotionEvent.ACTION_UP, alarm.centerX(), alarm.centerY());
        // The drop is over once the topmost drag layer child is no longer a `DragView`.
        waitFor(() -> !(launcher.getDragLayer().getChildAt(launcher.getDragLayer().getChildCount() - 1) instanceof DragView));

        assertFalse(launcher.isSpringLoaded());
        Launcher next = start();
        List<BubbleTextView> icons = LauncherTest.icons(Launcher.workspace);
        assertEquals(homeIcons + 1, icons.size());
        // Alarm's cell is taken: the icon goes to the first free cell of the page.
        ShortcutInfo added = (ShortcutInfo) icons.get(homeIcons).getTag();
        assertEquals("Maps", added.title);
        assertEquals(homeIcons % 4, added.cellX);
        assertEquals(homeIcons / 4, added.cellY);
        assertEquals(View.GONE, next.findViewById(R.id.search_bar).getVisibility());
    }

    @Test
    public void searchBarCloseAsksThenRemovesTheBarForGood() {
        Launcher launcher = start();
        View close = launcher.findViewById(R.id.search_bar_close);

        // Each long press on close asks first. Cancel keeps the bar, confirm hides it and stores
        // that choice.
        close.performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.search_bar).getVisibility());
        close.performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, launcher.findViewById(R.id.search_bar).getVisibility());
        assertEquals(View.GONE, start().findViewById(R.id.search_bar).getVisibility());
    }
}
