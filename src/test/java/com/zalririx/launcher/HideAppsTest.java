/*
 * Robolectric tests for hiding apps from the home screen and from search. Apps are hidden by
 * dragging an icon, a search result or a folder onto the hide target, or by editing the list on
 * the hidden apps screen through the app chooser. A running launcher is told by broadcast which
 * icons to remove or put back. Helpers from AppsSearchTest start the launcher and drive the
 * search, touch() steers events through the drag layer, and next() turns the last intent an
 * activity started into a live activity. Each test checks both the stored LauncherSettings value
 * and what the screen shows afterwards.
 */
package com.zalririx.launcher;

import static com.zalririx.launcher.AppsSearchTest.find;
import static com.zalririx.launcher.AppsSearchTest.openSearch;
import static com.zalririx.launcher.AppsSearchTest.start;
import static com.zalririx.launcher.AppsSearchTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalririx.launcher.setting.data.LauncherSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HideAppsTest {
    /**
     * The Robolectric application, used for setting reads and broadcasts so they reach the same
     * context the activities use.
     */
    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Sends one event of the given action at the centre of the rectangle the drag layer reports
     * for over, so a drag can be steered from view to view. The event is recycled afterwards
     * because MotionEvent.obtain takes it from a shared pool.
     */
    private static void touch(Launcher launcher, int action, View over) {
        Rect rect = new Rect();
        launcher.getDragLayer().getViewRect(over, rect);
        MotionEvent event = MotionEvent.obtain(0, 0, action, rect.centerX(), rect.centerY(), 0);
        launcher.getDragLayer().dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Collects the text of every child in order; any child that is not a TextView makes the cast
     * throw, and an empty group gives "[]" when printed.
     */
    private static List<String> labels(ViewGroup view) {
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < view.getChildCount(); i++) {
            labels.add(((TextView) view.getChildAt(i)).getText().toString());
        }
        return labels;
    }

    /**
     * Turns a visible row into its adapter position. A ListView only holds views for visible rows,
     * so the child index is offset by the first visible position; for example, first visible 3 and
     * child index 1 give position 4.
     */
    private static int row(ListView list, String label) {
        return list.getFirstVisiblePosition() + list.indexOfChild(find(list, label));
    }

    /** Starts the activity of the intent the caller started last, with that intent. */
    private static <T extends Activity> T next(Activity caller, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call moves on
        // to the next started activity.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // Fails before building anything when the caller started some other activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void draggingAHomeIconOntoHideHidesTheApp() {
        ComponentName maps = TestApps.install("org.example.maps", "Maps");
        TestApps.install("org.example.mail", "Mail");
        Launcher launcher = start();
        HideDropTarget hide = (HideDropTarget) launcher.findViewById(R.id.hide_target);
        View bar = launcher.findViewById(R.id.drop_target_bar);
        View icon = LauncherTest.icon(launcher, "Maps");
        // Taken before the drag so the tint check below has the idle colour to compare against.
        int normalColor = hide.getCurrentTextColor();

        // The drag layer sees a down over the icon before the long click, as it would in a real
        // press.
        touch(launcher, MotionEvent.ACTION_DOWN, icon);
        assertTrue(icon.performLongClick());
        // Runs posted work so the drop target bar is shown before its visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        touch(launcher, MotionEvent.ACTION_MOVE, hide);
        // Hovering over hide switches its text to the hover tint, and moving back over the
        // workspace must restore the idle colour.
        assertEquals(context().getResources().getColor(R.color.hide_target_hover_tint), hide.getCurrentTextColor());
        touch(launcher, MotionEvent.ACTION_MOVE, Launcher.workspace);
        assertEquals(normalColor, hide.getCurrentTextColor());
        // Moves back over hide so the up event lands there and counts as a drop on it.
        touch(launcher, MotionEvent.ACTION_MOVE, hide);
        touch(launcher, MotionEvent.ACTION_UP, hide);

        // Hidden apps are stored as flattened component names, each followed by a semicolon.
        assertEquals(maps.flattenToString() + ";", LauncherSettings.getHiddenApps(context()));
        assertEquals(View.GONE, bar.getVisibility());
        // The dropped icon is detached from its page at once, not only on the next start.
        assertEquals(null, icon.getParent());
        // A fresh launcher must not rebuild the icon, and searching "ma" must find only Mail.
        Launcher next = start();
        assertNull(find(Launcher.workspace, "Maps"));
        type(openSearch(next), "ma", "|Mail");
    }

    @Test
    public void draggingASearchResultOntoHideTakesItOutOfTheSearch() {
        TestApps.install("org.example.maps", "Maps");
        TestApps.install("org.example.mail", "Mail");
        LauncherSettings.disableSearchBar(context());
        Launcher launcher = start();
        launcher.showSearch();
        AppsSearchView search = launcher.searchView;
        // Results are not listed straight after showSearch, so the test waits until Maps appears
        // before pressing it.
        AppsSearchTest.waitFor(() -> find(search.listView, "Maps") != null);

        // Unlike the home icon case, no down event is sent: the long click alone starts the drag,
        // and a move and an up over hide drop it.
        assertTrue(find(search.listView, "Maps").performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        View hide = launcher.findViewById(R.id.hide_target);
        touch(launcher, MotionEvent.ACTION_MOVE, hide);
        touch(launcher, MotionEvent.ACTION_UP, hide);

        // Same package/activity-plus-semicolon format as a hidden home icon.
        assertEquals("org.example.maps/org.example.maps.MainActivity;", LauncherSettings.getHiddenApps(context()));
        launcher.showSearch();
        type(search, "ma", "|Mail");
    }

    @Test
    public void droppingAFolderHidesItsAppsAndRemovesItOnce() {
        // No apps are installed: the folder and its two shortcuts exist only in the model's
        // database.
        Launcher launcher = start();
        LauncherModel model = ComponentRegistry.getInstance().getModel();
        // This folder holds the two shortcuts but has no icon view, so only its contents matter
        // when it is dropped.
        FolderInfo folder = new FolderInfo();
        model.addItemToDatabase(folder);
        for (String name : new String[] {"a", "b"}) {
            AppEntry app = new AppEntry();
            app.component = new ComponentName("org.example." + name, "org.example." + name + ".Main");
            ShortcutInfo item = new ShortcutInfo(app);
            // container ties each shortcut to the folder by its id.
            item.container = folder.id;
            model.addItemToDatabase(item);
            folder.contents.add(item);
        }
        // A second folder with no apps but with an icon on page 0, to check that the icon goes
        // even when nothing is hidden.
        FolderInfo empty = new FolderInfo();
        View folderIcon = launcher.createFolderIcon(empty);
        // Hidden as while it is dragged.
        folderIcon.setVisibility(View.INVISIBLE);
        Launcher.workspace.getPageForScreen(0).addView(folderIcon);
        HideDropTarget hide = (HideDropTarget) launcher.findViewById(R.id.hide_target);

        DragTarget.DragObject d = new DragTarget.DragObject();
        d.dragInfo = folder;
        // Both drops are accepted; the hide list then names the first folder's two apps in their
        // order and gains nothing from the empty folder.
        assertTrue(hide.acceptDrop(d));
        d.dragInfo = empty;
        assertTrue(hide.acceptDrop(d));

        assertEquals("org.example.a/org.example.a.Main;org.example.b/org.example.b.Main;",
                LauncherSettings.getHiddenApps(context()));
        // After the drops, no row loaded for a 4 by 5 grid may still sit in a folder; every
        // remaining item is on the desktop.
        for (ItemInfo row : model.loadWorkspaceItems(4, 5)) {
            assertTrue(row.container == ItemInfo.CONTAINER_DESKTOP);
        }
        assertNull(folderIcon.getParent());
    }

    @Test
    public void editingTheHiddenAppsUpdatesTheSettingAndTellsTheLauncher() {
        ComponentName maps = TestApps.install("org.example.maps", "Maps");
        ComponentName mail = TestApps.install("org.example.mail", "Mail");
        // Maps starts hidden, so the chooser should open with its row checked.
        LauncherSettings.setHiddenApps(context(), maps.flattenToString() + ";");
        Launcher launcher = start();
        launcher.findViewById(R.id.menu_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu is a dialog; its hidden apps entry starts HideAppsShowActivity from the
        // launcher.
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_hidden_apps).performClick();
        HideAppsShowActivity screen = next(launcher, HideAppsShowActivity.class);
        ViewGroup shown = (ViewGroup) screen.findViewById(R.id.hide_app_viewgroup);
        assertEquals("[Maps]", labels(shown).toString());

        screen.findViewById(R.id.hide_app_edit_button).performClick();
        // peek leaves the for-result record in place; its intent is kept so the chooser's result
        // can be routed back with receiveResult.
        Intent request = shadowOf(screen).peekNextStartedActivityForResult().intent;
        ChoseAppsActivity chooser = next(screen, ChoseAppsActivity.class);
        ListView list = (ListView) chooser.findViewById(R.id.chose_apps_list);
        // Rows are looked up through row(), so the checks hold whatever order the list uses.
        int mapsRow = row(list, "Maps");
        int mailRow = row(list, "Mail");
        assertTrue(list.isItemChecked(mapsRow));
        assertFalse(list.isItemChecked(mailRow));
        // Swaps the choice: Maps is unhidden and Mail hidden.
        list.setItemChecked(mapsRow, false);
        list.setItemChecked(mailRow, true);
        chooser.findViewById(R.id.chose_apps_ok).performClick();
        // Delivers the chooser's own result code and intent to the screen, as Android would on
        // return.
        shadowOf(screen).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        assertEquals(mail.flattenToString() + ";", LauncherSettings.getHiddenApps(context()));
        assertEquals("[Mail]", labels(shown).toString());
        // Keeps the last hide-change broadcast sent; if none was sent, change stays null and the
        // assertions below throw.
        Intent change = null;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            change = "com.zalririx.launcher.ACTION_HIDE_APPS_CHANGE".equals(sent.getAction()) ? sent : change;
        }
        // Newly hidden apps are sent under the remove key and no longer hidden ones under the
        // recover key, one component each here.
        assertEquals("[" + mail + "]", change.getParcelableArrayListExtra("extra_hide_workspace_remove_items").toString());
        assertEquals("[" + maps + "]", change.getParcelableArrayListExtra("extra_hide_workspace_recover_items").toString());
    }

    /**
     * Labels of every home icon LauncherTest finds; duplicates are kept so they can be counted.
     */
    private static List<String> homeLabels() {
        List<String> labels = new ArrayList<String>();
        for (BubbleTextView icon : LauncherTest.icons(Launcher.workspace)) {
            labels.add(icon.getText().toString());
        }
        return labels;
    }

    /**
     * Sends the broadcast the hidden apps screen sends, with one component to remove and at most
     * one to recover. A null recover still sends an empty list instead of leaving the extra out.
     * Idling the main looper lets the launcher's receiver run before this returns.
     */
    private static void sendHideChange(ComponentName remove, ComponentName recover) {
        ArrayList<ComponentName> removed = new ArrayList<ComponentName>();
        removed.add(remove);
        ArrayList<ComponentName> recovered = new ArrayList<ComponentName>();
        if (recover != null) {
            recovered.add(recover);
        }
        context().sendBroadcast(new Intent("com.zalririx.launcher.ACTION_HIDE_APPS_CHANGE")
                .putParcelableArrayListExtra("extra_hide_workspace_remove_items", removed)
                .putParcelableArrayListExtra("extra_hide_workspace_recover_items", recovered));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherRemovesNewlyHiddenIconsAndPutsBackTheOnesNoLongerHidden() {
        ComponentName maps = TestApps.install("org.example.maps", "Maps");
        ComponentName mail = TestApps.install("org.example.mail", "Mail");
        start();
        sendHideChange(maps, null);
        assertFalse(homeLabels().contains("Maps"));

        // One broadcast hides Mail and recovers Maps, which must put back exactly one Maps icon.
        sendHideChange(mail, maps);
        assertFalse(homeLabels().contains("Mail"));
        assertEquals(1, java.util.Collections.frequency(homeLabels(), "Maps"));
        sendHideChange(mail, maps); // already back: no second icon
        assertEquals(1, java.util.Collections.frequency(homeLabels(), "Maps"));
    }

    @Test
    public void tipsLeadToTheCommonSettingsAndScreenOffClosesTheScreen() {
        Launcher launcher = start();
        // openHiddenApps starts the hidden apps screen directly, without the menu.
        launcher.openHiddenApps();
        HideAppsShowActivity screen = next(launcher, HideAppsShowActivity.class);

        screen.findViewById(R.id.hide_app_notify_button).performClick();
        // The notify button shows an alert whose positive button leads to the common settings.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(SettingCommonActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Building the settings activity with that intent checks that it starts.
        Robolectric.buildActivity(SettingCommonActivity.class, settings).setup();

        // A screen-off broadcast sent through the screen's own context finishes it.
        screen.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void namesModeHidesChosenPackagesFromTheSearch() {
        TestApps.install("org.example.maps", "Maps");
        TestApps.install("org.example.mail", "Mail");
        // Built with no intent, unlike the path through next(). Here the notify button is hidden
        // and choices are stored as package names.
        HideAppsShowActivity screen = Robolectric.buildActivity(HideAppsShowActivity.class).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.hide_app_notify_button).getVisibility());

        screen.findViewById(R.id.hide_app_edit_button).performClick();
        Intent request = shadowOf(screen).peekNextStartedActivityForResult().intent;
        // The chooser is started for result with request code 33.
        assertEquals(33, shadowOf(screen).peekNextStartedActivityForResult().requestCode);
        ChoseAppsActivity chooser = next(screen, ChoseAppsActivity.class);
        ListView list = (ListView) chooser.findViewById(R.id.chose_apps_list);
        list.setItemChecked(row(list, "Maps"), true);
        chooser.findViewById(R.id.chose_apps_ok).performClick();
        // RESULT_OK is passed directly instead of the chooser's own result code.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());

        // Selected apps are stored as bare package names, each followed by a semicolon, in a
        // setting apart from the hidden components.
        assertEquals("org.example.maps;", LauncherSettings.getSelectedApps(context()));
        assertEquals("[Maps]", labels((ViewGroup) screen.findViewById(R.id.hide_app_viewgroup)).toString());
        // A new launcher's search must also leave out the selected package.
        type(openSearch(start()), "ma", "|Mail");
    }
}
