/*
 * Keeps a small SQLite table of which ad source last showed each package, so a later install can
 * be credited to that source. saveStat upserts a row per package and source type. getStatType
 * first deletes rows older than ten minutes and then reads the oldest remaining row.
 * reportInstalledAd runs that lookup in the background and picks an event name from the type.
 */
package com.zalririx.launcher.theme.store.apppick;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

/**
 * 应用安装数据库，记录是否安装过广告
 *
 */
public final class InstallStatsStore {
    /**
     * Created lazily by getInstance and kept for the process, together with the context of the
     * first caller.
     */
    private static InstallStatsStore instance;
    private Context context;

    private InstallStatsStore(Context context) {
        this.context = context;
        dbHelper = new StatsDbHelper(this.context);
    }

    public static InstallStatsStore getInstance(Context context) {
        if (instance == null) {
            instance = new InstallStatsStore(context);
        }

        return instance;
    }

    private StatsDbHelper dbHelper;

    /**
     * Version 1 with an empty onUpgrade, so a schema change also needs an upgrade step here.
     */
    final class StatsDbHelper extends SQLiteOpenHelper {
        public StatsDbHelper(Context context) {
            super(context, "ad_install.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // "if not exists" lets onCreate run on an existing file without failing. stats_time
            // holds epoch milliseconds.
            String sql = "create table if not exists adstats (id integer not null primary key autoincrement, "
                    + "packagename text not null, stats_type integer not null, stats_time integer not null);";

            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
    }

    /**
     * 保存记录
     *
     * @param packagename 应用包名
     * @param type 广告来源类型
     */
    public final void saveStat(String packagename, int type) {
        // Upserts by the pair (packagename, type). The same package under two types gives two
        // rows, while saving the same pair again only refreshes its time.
        SQLiteDatabase dbw = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("packagename", packagename);
        cv.put("stats_type", type);

        // The type is passed as a string because whereArgs only takes strings.
        Cursor cursor = dbw.query("adstats", null, "packagename = ? and stats_type = ?", 
                new String[] {packagename, type + ""}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            // 更新
            cursor.moveToFirst();
            int id = cursor.getInt(cursor.getColumnIndex("id"));

            // Only the first matching row is updated, and the update also rewrites its package and
            // type to the same values.
            cv.put("stats_time", System.currentTimeMillis());

            // 第一个参数是表名；第二个参数是ContentValues，重要；第三个参数是whereClause
            // ；第四个参数是whereArgs，如果whereClause含有?的语句，这里就是？的具体值。
            dbw.update("adstats", cv, "id = ?", new String[] {id + ""});

        } else {
            // 插入
            cv.put("stats_time", System.currentTimeMillis());
            dbw.insert("adstats", null, cv);
        }
        if (cursor != null) {
            cursor.close();
        }
        // The database is closed after every save, so each call reopens it through the helper.
        dbw.close();
    }

    /**
     * 清除十分钟前的记录，并查询广告安装来源
     *
     * @param packagename 应用包名
     * @return 广告来源，无记录或出错时为-1
     */
    public final int getStatType(String packagename) {
        // Returns the source type of the oldest record younger than ten minutes, -1 when none
        // remain or anything throws.
        int result = 0;
        // Any exception inside, including a missing column, turns the result into -1.
        try {
            synchronized (this) {
                // 注意您得保证在同一个对象中才能进行同步，例如您得用this还是类名.class 要保持一致！
                SQLiteDatabase dbw = dbHelper.getWritableDatabase();
                // The cutoff is now minus 600000 ms. A row saved 9 minutes ago survives; one saved
                // exactly 10 minutes ago is deleted.
                long time = System.currentTimeMillis() - 1000 * 60 * 10;

                // Deleting expired rows on every lookup keeps the table small and applies to all
                // packages, not just the one asked for.
                dbw.delete("adstats", "stats_time <= ?", new String[] {time + ""});

                // Ascending time puts the oldest surviving row first, and moveToFirst reads that
                // row.
                Cursor cursor = dbw.query("adstats", null, "packagename = ?", 
                        new String[] {packagename}, null, null, "stats_time ASC");

                if (cursor != null && cursor.getCount() > 0) {
                    // 有
                    cursor.moveToFirst();
                    result = cursor.getInt(cursor.getColumnIndex("stats_type"));

                } else {
                    result = -1;
                }
                if (cursor != null) {
                    cursor.close();
                }

                if (dbw != null && dbw.isOpen()) {
                    dbw.close();
                }
            }
        } catch (Exception e) {
            result = -1;
        }

        return result;
    }

    /**
     * 上报安装过广告
     *
     * @param packagename 应用包名
     */
    public void reportInstalledAd(String packagename) {
        // Runs off the calling thread because getStatType does disk work. The package name reaches
        // it as params[0].
        new AsyncTask<String, Void, Void>() {
            protected Void doInBackground(String... params) {
                final int type = getStatType(params[0]);

                // Types 0 to 6 each pick one event name, which is passed with the stored context
                // to android.a.b_2.a. -1 and any other type send nothing.
                if (type != -1) {
                    if (type == 0) {
                        android.a.b_2.a(context, "installed_ad_from_apppick");

                    } else if (type == 2) {
                        android.a.b_2.a(context, "installed_ad_from_desktop");

                    } else if (type == 3) {
                        android.a.b_2.a(context, "installed_ad_from_gamefolder");

                    } else if (type == 1) {
                        android.a.b_2.a(context, "installed_ad_from_shuffle");

                    } else if (type == 4) {
                        android.a.b_2.a(context, "installed_ad_from_apppick_widget");

                    } else if (type == 5) {
                        android.a.b_2.a(context, "installed_ad_du_cleanner");
                    } else if (type == 6) {
                        android.a.b_2.a(context, "installed_ad_from_lucky_slots");
                    }
                }
                return null;
            }
        }.execute(packagename);
    }

}
