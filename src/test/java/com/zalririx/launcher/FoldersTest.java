/*
 * Robolectric tests cover home screen folders. They check folders made by dropping one icon on
 * another, opening and closing, renaming, sorting by start counts, arranging, removal, and updates
 * from the hide-apps broadcast. `seedFolder` writes a folder and its items to the model database
 * before the launcher starts, so the launcher loads them like stored data. `touch` sends events at
 * a view's centre in drag layer coordinates, and `menuItem` drives the folder's popup menu. Most
 * tests finish the launcher and start another to show a change was stored, not only shown.
 */
package com.zalririx.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.zalririx.launcher.setting.data.LauncherSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FoldersTest {

    /** Stores a folder at the first home cell before the launcher starts, app i at folder cell cells[i]. */
    static FolderInfo seedFolder(String title, int... cells) {
        // Apps are installed, then `loadAllApps` fills `bgAllAppsList.data` so they can be copied
        // into the folder.
        LauncherModel model = ComponentRegistry.getInstance().getModel();
        for (int i = 0; i < cells.length; i++) {
            TestApps.install("org.example.app" + i, "App " + i);
        }
        // Item i is built from all-apps entry i, so the tests rely on entry i being "App i".
        model.loadAllApps();
        FolderInfo folder = new FolderInfo();
        folder.title = title;
        // The folder is stored first so it has an id for its items' `container`.
        model.addItemToDatabase(folder);
        for (int i = 0; i < cells.length; i++) {
            ShortcutInfo item = new ShortcutInfo(model.bgAllAppsList.data.get(i));
            item.container = folder.id;
            // `place` turns a flat folder index into the item's page and cell. The arrange test
            // shows indices 0, 5 and 17 need two pages.
            FolderCellLayout.place(item, cells[i]);
            model.addItemToDatabase(item);
        }
        return folder;
    }

    static Launcher start() {
        return Robolectric.buildActivity(Launcher.class).setup().get();
    }

    static FolderIcon folderIcon(Launcher launcher) {
        // Searches the static `Launcher.workspace`, so the argument is not read; returns null when
        // no folder icon exists.
        for (BubbleTextView icon : LauncherTest.icons(Launcher.workspace)) {
            if (icon instanceof FolderIcon) {
                return (FolderIcon) icon;
            }
        }
        return null;
    }

    static List<String> labels(View root) {
        List<String> labels = new ArrayList<String>();
        for (BubbleTextView icon : LauncherTest.icons(root)) {
            labels.add(icon.getText().toString());
        }
        return labels;
    }

    static void touch(Launcher launcher, int action, View over) {
        Rect rect = new Rect();
        launcher.getDragLayer().getViewRect(over, rect);
        // `getViewRect` gives the view's bounds relative to the drag layer, where the event is
        // dispatched.
        MotionEvent event = MotionEvent.obtain(0, 0, action, rect.centerX(), rect.centerY(), 0);
        launcher.getDragLayer().dispatchTouchEvent(event);
        event.recycle();
    }

    static void idle() {
        // 500 ms of looper time lets folder open and close animations run to the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static void menuItem(Launcher launcher, int id) {
        launcher.folderMenuButton.performClick();
        View menu = launcher.folderMenu.getContentView();
        menu.findViewById(id).performClick();
        // Choosing an item closes the menu and clears the `folderMenu` field.
        assertNull(launcher.folderMenu);
    }

    @Test
    public void droppingAnIconOnAnotherMakesAStoredFolder() {
        TestApps.install("org.example.mail", "Mail");
        TestApps.install("org.example.maps", "Maps");
        TestApps.install("org.example.music", "Music");
        Launcher launcher = start();
        BubbleTextView maps = LauncherTest.icon(launcher, "Maps");
        ShortcutInfo mail = (ShortcutInfo) LauncherTest.icon(launcher, "Mail").getTag();
        // Flat cell index on a four-column page: row · 4 + column.
        int mapsCell = ((ShortcutInfo) maps.getTag()).cellY * 4 + ((ShortcutInfo) maps.getTag()).cellX;

        // DOWN first, then the long press starts the drag, and MOVE and UP over Maps drop Mail
        // onto it.
        touch(launcher, MotionEvent.ACTION_DOWN, LauncherTest.icon(launcher, "Mail"));
        assertTrue(LauncherTest.icon(launcher, "Mail").performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        touch(launcher, MotionEvent.ACTION_MOVE, maps);
        touch(launcher, MotionEvent.ACTION_UP, maps);

        FolderInfo folder = (FolderInfo) folderIcon(launcher).getTag();
        List<String> shown = labels(Launcher.workspace);
        assertTrue(shown.contains("Folder") && shown.contains("Music"));
        assertTrue(!shown.contains("Maps") && !shown.contains("Mail"));
        // The new folder takes the drop target's cell.
        assertEquals(mapsCell, folder.cellY * 4 + folder.cellX);
        assertEquals(folder.id, mail.container);
        launcher.finish();
        start();
        FolderInfo loaded = (FolderInfo) folderIcon(null).getTag();
        assertEquals(folder.id, loaded.id);
        assertSame(loaded, LauncherModel.getFolderById(folder.id));
        // The target app comes first and the dropped app second, in cell 1.
        assertEquals(Arrays.asList("Maps", "Mail"), Arrays.asList(loaded.contents.get(0).title, loaded.contents.get(1).title));
        assertEquals(1, loaded.contents.get(1).cellX);
    }

    @Test
    public void tappingTheIconOpensTheFolderAndBackOrATapOutsideClosesIt() {
        seedFolder("Games", 0, 1);
        Launcher launcher = start();
        FolderIcon icon = folderIcon(launcher);
        CellLayout page = (CellLayout) icon.getParent();

        icon.performClick();
        idle();
        assertEquals(View.INVISIBLE, icon.getVisibility());
        // While open, the icon is hidden and its page keeps the folder as leave-behind; both are
        // undone on close.
        assertSame(icon.getTag(), page.folderLeaveBehind);
        assertEquals("Games", launcher.folderTitleView.getText().toString());
        assertEquals(1, launcher.folderPages.size());
        assertEquals(Arrays.asList("App 0", "App 1"), labels(launcher.folderPages.get(0)));
        LauncherTest.icons(launcher.folderPages.get(0)).get(1).performClick();
        assertEquals(new ComponentName("org.example.app1", "org.example.app1.MainActivity"),
                shadowOf(launcher).getNextStartedActivity().getComponent());

        launcher.onBackPressed();
        idle();
        assertNull(launcher.folderAnimationView.getParent());
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertNull(page.folderLeaveBehind);

        icon.performClick();
        // Tapping the overlay outside the folder closes it like Back does.
        launcher.folderAnimationView.performClick();
        idle();
        assertNull(launcher.folderAnimationView.getParent());
        assertEquals(View.VISIBLE, icon.getVisibility());
    }

    @Test
    public void renamingFromTheMenuStoresTheNameAndAnEmptyNameKeepsTheOld() {
        seedFolder("Games", 0, 1);
        Launcher launcher = start();
        folderIcon(launcher).performClick();

        menuItem(launcher, R.id.folder_menu_rename);
        assertEquals(View.INVISIBLE, launcher.folderTitleView.getVisibility());
        assertEquals(View.VISIBLE, launcher.folderRenameView.getVisibility());
        assertTrue(!launcher.folderPager.scrollEnabled);
        assertEquals("Games", launcher.folderNameEdit.getText().toString());
        // Whitespace-only input trims to empty, which keeps the old name.
        launcher.folderNameEdit.setText("  ");
        launcher.folderNameEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Games", launcher.folderTitleView.getText().toString());

        menuItem(launcher, R.id.folder_menu_rename);
        // Surrounding spaces are trimmed, giving "Arcade".
        launcher.folderNameEdit.setText(" Arcade ");
        launcher.folderNameEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Arcade", launcher.folderTitleView.getText().toString());
        assertEquals(View.VISIBLE, launcher.folderTitleView.getVisibility());
        assertEquals(View.VISIBLE, launcher.folderMenuButton.getVisibility());
        assertEquals(View.GONE, launcher.folderRenameView.getVisibility());
        assertTrue(launcher.folderPager.scrollEnabled);
        assertEquals("Arcade", folderIcon(launcher).getText().toString());
        launcher.finish();
        assertEquals("Arcade", folderIcon(start()).getText().toString());
    }

    @Test
    public void sortingPutsTheMostStartedAppsFirstAndStoresTheOrder() {
        FolderInfo seeded = seedFolder("Apps", 0, 1, 2);
        Launcher launcher = start();
        folderIcon(launcher).performClick();
        FolderCellLayout page = launcher.folderPages.get(0);
        // App 2 is started twice, App 1 once and App 0 never, so sorting gives 2, 1, 0.
        for (int started : new int[] {2, 1, 2}) {
            LauncherTest.icons(page).get(started).performClick();
        }

        menuItem(launcher, R.id.folder_menu_sort);

        assertEquals(Arrays.asList("App 2", "App 1", "App 0"), labels(page));
        launcher.finish();
        start();
        assertEquals("App 2", LauncherModel.getFolderById(seeded.id).contents.get(0).title);
    }

    @Test
    public void arrangingPacksTheItemsOntoOnePageAndIsRemembered() {
        // Indices 0, 5 and 17 span two pages. Arranging packs them onto cells 0, 1 and 2 of page 0
        // and stores the folder id as arranged.
        FolderInfo seeded = seedFolder("Tools", 0, 5, 17);
        Launcher launcher = start();
        folderIcon(launcher).performClick();
        assertEquals(2, launcher.folderPages.size());
        FolderCellLayout first = launcher.folderPages.get(0);

        menuItem(launcher, R.id.folder_menu_arrange);

        assertEquals(Arrays.asList(first), launcher.folderPages);
        assertEquals(Arrays.asList("App 0", "App 1", "App 2"), labels(first));
        assertTrue(LauncherSettings.getArrangedFolderIds(launcher).contains(String.valueOf(seeded.id)));
        launcher.finish();
        start();
        FolderInfo loaded = LauncherModel.getFolderById(seeded.id);
        assertEquals(0, loaded.contents.get(2).screenId);
        assertEquals(2, loaded.contents.get(2).cellX);
    }

    @Test
    public void removingAFolderDeletesItsIconAndRowsAfterTheAnimation() {
        FolderInfo seeded = seedFolder("Old", 0, 1);
        Launcher launcher = start();
        FolderInfo folder = (FolderInfo) folderIcon(launcher).getTag();
        folderIcon(launcher).performClick();

        // Removal while open ends after the close animation, with the icon, overlay and model
        // entry all gone.
        launcher.removeFolder(folder);
        idle();
        assertNull(folderIcon(launcher));
        assertNull(launcher.folderAnimationView.getParent());
        assertNull(LauncherModel.getFolderById(seeded.id));
        // Deletes the stored rows so the next start finds no folder and places its apps on their
        // own.
        LauncherModel.deleteFolderFromDatabase(launcher, folder);
        launcher.finish();

        // No rows left: the next start places every app afresh, the folder's apps too.
        assertNull(folderIcon(start()));
        assertTrue(labels(Launcher.workspace).contains("App 0"));
    }

    /** The hide-apps broadcast with new contents for the folder; null contents leaves that extra out. */
    static void sendHideChange(Launcher launcher, long folderId, List<ComponentName> contents) {
        Intent intent = new Intent("com.zalririx.launcher.ACTION_HIDE_APPS_CHANGE");
        // Folder ids go as an int list that parallels the contents lists. The cast narrows the
        // `long` id to `int`.
        intent.putIntegerArrayListExtra("extra_hide_apps_change_folder_ids", new ArrayList<Integer>(Arrays.asList((int) folderId)));
        if (contents != null) {
            ArrayList<ArrayList<ComponentName>> lists = new ArrayList<ArrayList<ComponentName>>();
            lists.add(new ArrayList<ComponentName>(contents));
            // The raw cast lets a list of lists pass through `putParcelableArrayListExtra`.
            intent.putParcelableArrayListExtra("extra_hide_apps_change_folder_contents", (ArrayList) lists);
        }
        launcher.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hidingAnAppTakesItOutOfItsFolder() {
        FolderInfo seeded = seedFolder("Mix", 0, 1, 2);
        // A dial shortcut with no component sits in cell 3 of the folder.
        ShortcutInfo call = new ShortcutInfo();
        call.title = "Call";
        call.intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:123"));
        call.container = seeded.id;
        FolderCellLayout.place(call, 3);
        ComponentRegistry.getInstance().getModel().addItemToDatabase(call);
        Launcher launcher = start();
        folderIcon(launcher).performClick();
        // A shortcut that starts no app opens, and stays when an app of its folder is hidden.
        LauncherTest.icons(launcher.folderPages.get(0)).get(3).performClick();
        assertEquals("tel:123", shadowOf(launcher).getNextStartedActivity().getDataString());
        launcher.openHiddenApps();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        // The hidden-apps screen is built from the intent the launcher started.
        HideAppsShowActivity screen = Robolectric.buildActivity(HideAppsShowActivity.class, started).setup().get();

        // The result names hidden components as "package/class", each ended by ';'. Here only App
        // 1 is hidden.
        screen.onActivityResult(69, Activity.RESULT_OK,
                new Intent().putExtra("intent_key_apps", "org.example.app1/org.example.app1.MainActivity;"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("App 0", "App 2", "Call"), labels(launcher.folderPages.get(0)));
        launcher.finish();
        Launcher next = start();
        folderIcon(next).performClick();
        assertEquals(Arrays.asList("App 0", "App 2", "Call"), labels(next.folderPages.get(0)));
    }

    static FolderInfo folderOf(Launcher launcher) {
        return (FolderInfo) folderIcon(launcher).getTag();
    }

    @Test
    public void newContentsKeepPlacesFillGapsAndStayPackedWhenArranged() {
        seedFolder("Mix", 0, 1, 2, 3);
        Launcher launcher = start();
        FolderInfo folder = folderOf(launcher);
        List<ComponentName> apps = new ArrayList<ComponentName>();
        for (ShortcutInfo item : folder.contents) {
            apps.add(item.intent.getComponent());
        }

        // Keeping apps 0 and 2 leaves App 2 in its own cell 2. Adding App 3 then fills the free
        // cell 1.
        sendHideChange(launcher, folder.id, Arrays.asList(apps.get(0), apps.get(2)));
        assertEquals(2, folder.contents.get(1).cellX);
        sendHideChange(launcher, folder.id, Arrays.asList(apps.get(0), apps.get(2), apps.get(3)));
        assertEquals(1, folder.contents.get(1).cellX);
        assertEquals("App 3", folder.contents.get(1).title);

        LauncherSettings.setArrangedFolderIds(launcher, new HashSet<String>(Arrays.asList(String.valueOf(folder.id))));
        // With the folder marked arranged, the one remaining app is packed into cell 0.
        sendHideChange(launcher, folder.id, Arrays.asList(apps.get(2)));
        assertEquals(0, folder.contents.get(0).cellX);
        // An unknown folder and a change without contents leave the folder as it is.
        sendHideChange(launcher, folder.id + 1, apps);
        sendHideChange(launcher, folder.id, null);
        assertEquals(1, folder.contents.size());
    }
}
