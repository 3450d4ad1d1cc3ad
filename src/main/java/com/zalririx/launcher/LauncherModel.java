/*
 * Keeps the list of launchable apps and the home-screen items, reading and writing them as rows of
 * one SQLite table. loadAllApps must run before a first-run loadWorkspaceItems, since the default
 * layout is built from bgAllAppsList. Reading rebuilds each item from its row, and collectFolders
 * then links items to folders through their container column. The folders map is shared state: the
 * static helpers reach it through the registry's model, and createFolder, collectFolders and
 * deleteFolderFromDatabase keep it matched with the table.
 */
package com.zalririx.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Pair;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/** The installed apps and the home-screen items, stored in the launcher database. */
public class LauncherModel {
    /**
     * Every item, including folders and widgets, is a row of this one table; itemType tells the
     * kinds apart.
     */
    static final String TABLE = "favorites";
    static final int ITEM_TYPE_APP = 0;
    /**
     * These codes are what the itemType column stores; readItems treats any other value as a
     * shortcut.
     */
    static final int ITEM_TYPE_APPWIDGET = 4;

    /** All launchable activities, sorted by title. */
    public static class AllAppsList {
        public ArrayList<AppEntry> data = new ArrayList<AppEntry>();
    }

    /**
     * loadAllApps assigns a fresh list to data instead of changing the old one.
     */
    public final AllAppsList bgAllAppsList = new AllAppsList();
    final IconCache iconCache;
    private final Context context;
    private final DatabaseHelper database;

    LauncherModel(Context context, IconCache iconCache) {
        this.context = context;
        this.iconCache = iconCache;
        database = new DatabaseHelper(context);
    }

    static Comparator<AppEntry> getAppComparator() {
        return new Comparator<AppEntry>() {
            @Override
            public int compare(AppEntry a, AppEntry b) {
                // String.valueOf turns a null title into "null", so it sorts among the titles
                // rather than throwing.
                int result = String.valueOf(a.title).compareToIgnoreCase(String.valueOf(b.title));
                // Titles that are equal apart from case fall back to the component, so the order
                // is total and repeatable.
                return result != 0 ? result : a.component.compareTo(b.component);
            }
        };
    }

    /** Reloads every MAIN/LAUNCHER activity into bgAllAppsList. */
    void loadAllApps() {
        PackageManager pm = context.getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ArrayList<AppEntry> apps = new ArrayList<AppEntry>();
        // Every activity that answers MAIN with category LAUNCHER becomes one entry, even when a
        // package has several.
        for (ResolveInfo info : pm.queryIntentActivities(main, 0)) {
            apps.add(new AppEntry(pm, info, iconCache, null));
        }
        Collections.sort(apps, getAppComparator());
        bgAllAppsList.data = apps;
    }

    /**
     * The stored home-screen items. On the first run, when nothing is stored yet, every app is
     * placed in title order, cell by cell and page by page, and saved.
     */
    ArrayList<ItemInfo> loadWorkspaceItems(int countX, int countY) {
        ArrayList<ItemInfo> items = readItems();
        if (items.isEmpty()) {
            // Apps fill one page before the next. With countX 4 and countY 5 a page has 20 cells,
            // so app 27 goes to screen 1 with 27 % 20 = 7, giving cellX 7 % 4 = 3 and cellY 7 / 4
            // = 1.
            int cells = countX * countY;
            for (int i = 0; i < bgAllAppsList.data.size(); i++) {
                ShortcutInfo info = new ShortcutInfo(bgAllAppsList.data.get(i));
                info.screenId = i / cells;
                info.cellX = i % cells % countX;
                info.cellY = i % cells / countX;
                // Each placed app is stored at once, so on the next call the table is no longer
                // empty and this layout is not built again.
                addItemToDatabase(info);
                items.add(info);
            }
        }
        return items;
    }

    private ArrayList<ItemInfo> readItems() {
        ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
        PackageManager pm = context.getPackageManager();
        // Ordering by _id returns rows in the order they were inserted.
        Cursor c = database.getReadableDatabase().query(TABLE, null, null, null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                if (c.getInt(c.getColumnIndexOrThrow("itemType")) == ITEM_TYPE_APPWIDGET) {
                    // A widget row gets only its position and widget id; title and intent are not
                    // read.
                    items.add(readPosition(c, new LauncherAppWidgetInfo(c.getInt(c.getColumnIndexOrThrow("appWidgetId")))));
                    continue;
                }
                if (c.getInt(c.getColumnIndexOrThrow("itemType")) == ITEM_TYPE_FOLDER) {
                    ItemInfo folder = readPosition(c, new FolderInfo());
                    folder.title = c.getString(c.getColumnIndexOrThrow("title"));
                    items.add(folder);
                    continue;
                }
                // Any row that is neither widget nor folder is read as a shortcut.
                ShortcutInfo info = (ShortcutInfo) readPosition(c, new ShortcutInfo());
                info.title = c.getString(c.getColumnIndexOrThrow("title"));
                try {
                    info.intent = Intent.parseUri(c.getString(c.getColumnIndexOrThrow("intent")), 0);
                } catch (URISyntaxException e) {
                    // A row whose intent cannot be parsed is left out of the result but stays in
                    // the table.
                    continue;
                }
                info.iconBitmap = BitmapUtils.createIconBitmap(iconCache.getIcon(pm.resolveActivity(info.intent, 0)));
                items.add(info);
            }
        } finally {
            c.close();
        }
        // This runs only after every row is read, so a folder finds its items whatever the row
        // order.
        collectFolders(items);
        return items;
    }

    /** Stores the item as a new row and sets its id. */
    void addItemToDatabase(ItemInfo item) {
        ContentValues values = new ContentValues();
        values.put("container", item.container);
        values.put("screen", item.screenId);
        values.put("cellX", item.cellX);
        values.put("cellY", item.cellY);
        values.put("spanX", item.spanX);
        values.put("spanY", item.spanY);
        // A title is stored as plain text, and a null title becomes a NULL column.
        values.put("title", item.title == null ? null : item.title.toString());
        Intent intent = item.getIntent();
        values.put("intent", intent == null ? null : intent.toUri(0));
        // The kind is chosen from the object's class: widgets get 4, folders 2, and everything
        // else 0.
        values.put("itemType", item instanceof LauncherAppWidgetInfo ? ITEM_TYPE_APPWIDGET
                : item instanceof FolderInfo ? ITEM_TYPE_FOLDER : ITEM_TYPE_APP);
        if (item instanceof LauncherAppWidgetInfo) {
            values.put("appWidgetId", ((LauncherAppWidgetInfo) item).appWidgetId);
        }
        // insert returns the new row id, or -1 when it fails, and that value becomes the item's
        // id.
        item.id = database.getWritableDatabase().insert(TABLE, null, values);
    }

    static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // onCreate builds the table only when the database file does not yet exist at version
            // 1.
            super(context, "launcher.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, container INTEGER,"
                    + " screen INTEGER, cellX INTEGER, cellY INTEGER, spanX INTEGER, spanY INTEGER,"
                    + " title TEXT, intent TEXT, itemType INTEGER,"
                    + " appWidgetId INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Fills the shared position columns into the given item and returns that same object, so
     * callers can chain it.
     */
    private static ItemInfo readPosition(Cursor c, ItemInfo info) {
        info.id = c.getLong(c.getColumnIndexOrThrow("_id"));
        info.container = c.getLong(c.getColumnIndexOrThrow("container"));
        info.screenId = c.getLong(c.getColumnIndexOrThrow("screen"));
        info.cellX = c.getInt(c.getColumnIndexOrThrow("cellX"));
        info.cellY = c.getInt(c.getColumnIndexOrThrow("cellY"));
        info.spanX = c.getInt(c.getColumnIndexOrThrow("spanX"));
        info.spanY = c.getInt(c.getColumnIndexOrThrow("spanY"));
        return info;
    }

    /** The first free cell {x, y} of the screen's page, row by row; null when the page is full. */
    static Pair<Long, int[]> findEmptyCell(Launcher launcher, long screenId) {
        // The free cells are worked out from the views on the page, not from the table.
        CellLayout page = Launcher.workspace.getPageForScreen(screenId);
        boolean[][] used = new boolean[page.countX][page.countY];
        for (int i = 0; i < page.getChildCount(); i++) {
            ItemInfo item = (ItemInfo) page.getChildAt(i).getTag();
            // Spans are clipped to the page size, so an item reaching past the edge marks only the
            // cells that exist.
            for (int x = item.cellX; x < Math.min(item.cellX + item.spanX, page.countX); x++) {
                for (int y = item.cellY; y < Math.min(item.cellY + item.spanY, page.countY); y++) {
                    used[x][y] = true;
                }
            }
        }
        // The scan goes row by row, left to right. With one item at (0,0) spanning 2 and another
        // at (2,0) on a 4-wide page, the result is (3,0).
        for (int y = 0; y < page.countY; y++) {
            for (int x = 0; x < page.countX; x++) {
                if (!used[x][y]) {
                    return Pair.create(screenId, new int[] {x, y});
                }
            }
        }
        return null;
    }

    /** Deletes the item's row; an item that was never stored (id -1) is left alone. */
    static void deleteItemFromDatabase(Launcher launcher, ItemInfo item) {
        if (item.id != -1) {
            // The row is deleted through the registry's model, not through a model passed in.
            ComponentRegistry.getInstance().getModel().database.getWritableDatabase()
                    .delete(TABLE, "_id=?", new String[] {String.valueOf(item.id)});
        }
    }

    /** Deletes the folder's row and the rows of its items. */
    static void deleteFolderFromDatabase(Launcher launcher, FolderInfo folder) {
        String id = String.valueOf(folder.id);
        // One statement removes the folder's row and every row whose container is the folder, but
        // not rows nested further down.
        ComponentRegistry.getInstance().getModel().database.getWritableDatabase()
                .delete(TABLE, "_id=? OR container=?", new String[] {id, id});
        ComponentRegistry.getInstance().getModel().folders.remove(folder.id);
    }

    /** Deletes the container's items that start the given intent. */
    void deleteItems(long container, Intent intent) {
        // The intent is matched as its toUri(0) text, the same form addItemToDatabase stores, so
        // only an exact text match is deleted.
        database.getWritableDatabase().delete(TABLE, "container=? AND intent=?",
                new String[] { String.valueOf(container), intent.toUri(0) });
    }

    static final int ITEM_TYPE_FOLDER = 2;

    /** The loaded folders by id. */
    final HashMap<Long, FolderInfo> folders = new HashMap<Long, FolderInfo>();

    /** Keeps the folders by id and gives each its items, in position order. */
    private void collectFolders(ArrayList<ItemInfo> items) {
        // The map is rebuilt from scratch on every read, so folders deleted from the table do not
        // linger.
        folders.clear();
        for (ItemInfo item : items) {
            if (item instanceof FolderInfo) {
                folders.put(item.id, (FolderInfo) item);
            }
        }
        for (ItemInfo item : items) {
            FolderInfo folder = folders.get(item.container);
            // Only shortcuts go into a folder. They also stay in the top-level list that readItems
            // returns.
            if (folder != null && item instanceof ShortcutInfo) {
                folder.contents.add((ShortcutInfo) item);
            }
        }
        for (FolderInfo folder : folders.values()) {
            Collections.sort(folder.contents, FolderCellLayout.POSITION_ORDER);
        }
    }

    /**
     * This looks up the registry's model, so it sees only folders that model has loaded or
     * created.
     */
    static FolderInfo getFolderById(long id) {
        return ComponentRegistry.getInstance().getModel().folders.get(id);
    }

    /** Stores the item's place and title. */
    static void updateItemInDatabase(ItemInfo item) {
        // Only container, screen, cell and title are written; span, intent and type keep their
        // stored values.
        ContentValues values = new ContentValues();
        values.put("container", item.container);
        values.put("screen", item.screenId);
        values.put("cellX", item.cellX);
        values.put("cellY", item.cellY);
        values.put("title", item.title == null ? null : item.title.toString());
        ComponentRegistry.getInstance().getModel().database.getWritableDatabase()
                .update(TABLE, values, "_id=?", new String[] {String.valueOf(item.id)});
    }

    /** A new folder at the target's place holding the target, then the dropped item (stored if new). */
    FolderInfo createFolder(ShortcutInfo target, ShortcutInfo dropped, CharSequence title) {
        FolderInfo folder = new FolderInfo();
        folder.title = title;
        folder.container = target.container;
        folder.screenId = target.screenId;
        folder.cellX = target.cellX;
        folder.cellY = target.cellY;
        // The folder is stored first so that it has a row id before its items take that id as
        // their container.
        addItemToDatabase(folder);
        folders.put(folder.id, folder);
        for (ShortcutInfo item : new ShortcutInfo[] {target, dropped}) {
            item.container = folder.id;
            // The index is the count of items already in the folder, so the target is placed at
            // index 0 and the dropped item at index 1.
            FolderCellLayout.place(item, folder.contents.size());
            folder.contents.add(item);
            // A negative id means the item has no row yet, so it is inserted; otherwise its
            // existing row is updated.
            if (item.id < 0) {
                addItemToDatabase(item);
            } else {
                updateItemInDatabase(item);
            }
        }
        return folder;
    }
}
