/*
 * Scans each installed app's package archive on one background thread for font files under
 * assets/. It reports each app and each font found to the caller's Handler, and at the end stores
 * the whole list as newline-joined "pkg|path" lines under FontListPreference.KEY_FONTS. The
 * singleton runs at most one worker at a time. cancel only sets a flag that the loops poll, and a
 * cancelled scan never overwrites the saved list. getTypeface later turns a chosen "pkg|path"
 * value back into a Typeface by opening that app's assets through a package context.
 */
package com.zalririx.launcher.font;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Typeface;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Finds the fonts (.ttf, .otf under assets/) of the installed apps on a worker thread and keeps the
 * list for FontListPreference. Handler messages: arg1 1 = app being scanned, 2 = fonts found so
 * far, 3 = done (changed = the saved list changed); obj is always a ScanProgress.
 */
public class FontHelper {
    /**
     * Created lazily under the class lock by getInstance, so all callers share one worker and one
     * cancel flag.
     */
    private static FontHelper instance;

    /**
     * Written from any thread and polled by the worker between apps and between zip entries, hence
     * volatile; scan resets it before starting each new worker.
     */
    private volatile boolean cancelled;
    /**
     * The current or last scan thread. scan checks isAlive on it, and scan being synchronized
     * keeps two callers from both starting a worker.
     */
    private Thread worker;

    /**
     * Snapshot of the scan state sent with each message: packageName is the app last reported,
     * count is the running total across all apps, and changed is only ever set before the final
     * message.
     */
    public static class ScanProgress {
        public String packageName;
        public int count;
        public boolean changed;
    }

    public static synchronized FontHelper getInstance() {
        if (instance == null) {
            instance = new FontHelper();
        }
        return instance;
    }

    /** Starts a scan unless one is running. */
    public synchronized void scan(Context context, final Handler handler) {
        if (worker != null && worker.isAlive()) {
            return;
        }
        cancelled = false;
        // The application context is handed to the thread so it does not keep the calling Activity
        // alive.
        final Context app = context.getApplicationContext();
        worker = new Thread(() -> run(app, handler), "font-scan");
        worker.start();
    }

    /** Stops the running scan; the saved list stays as it was. */
    public void cancel() {
        cancelled = true;
    }

    private void run(Context context, Handler handler) {
        // One progress object is mutated through the whole scan; send hands the handler a fresh
        // copy each time because messages are read on the handler's thread while this thread keeps
        // changing it.
        ScanProgress progress = new ScanProgress();
        ArrayList<String> fonts = new ArrayList<String>();
        for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
            if (cancelled) {
                break;
            }
            // Apps without a sourceDir are skipped without any progress message.
            if (app.sourceDir == null) {
                continue;
            }
            progress.packageName = app.packageName;
            // Sent before the archive is opened, so the app is reported even when it has no fonts
            // or cannot be read.
            send(handler, 1, progress);
            try (ZipFile zip = new ZipFile(app.sourceDir)) {
                // Checking cancelled for every entry lets a cancel stop inside a large archive,
                // not only between apps.
                for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements() && !cancelled; ) {
                    String name = entries.nextElement().getName();
                    String lower = name.toLowerCase(Locale.ROOT);
                    // The prefix test is case-sensitive but the extension test is not:
                    // "assets/fonts/A.TTF" is kept as "pkg|fonts/A.TTF", while "Assets/a.ttf" is
                    // skipped.
                    if (name.startsWith("assets/") && (lower.endsWith(".ttf") || lower.endsWith(".otf"))) {
                        fonts.add(app.packageName + "|" + name.substring("assets/".length()));
                        progress.count++;
                        send(handler, 2, progress);
                    }
                }
            } catch (IOException e) {
                // not a readable archive: no fonts from this app
            }
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String list = TextUtils.join("\n", fonts);
        // Written only when the scan was not cancelled and the joined text differs from the stored
        // text; finding the same fonts again leaves changed false and writes nothing.
        progress.changed = !cancelled && !list.equals(prefs.getString(FontListPreference.KEY_FONTS, ""));
        if (progress.changed) {
            // commit writes synchronously on this worker thread, so the list is stored before the
            // done message below goes out.
            prefs.edit().putString(FontListPreference.KEY_FONTS, list).commit();
        }
        // Always sent, also after a cancel, with the final count and the changed flag.
        send(handler, 3, progress);
    }

    private static void send(Handler handler, int type, ScanProgress progress) {
        ScanProgress copy = new ScanProgress();
        copy.packageName = progress.packageName;
        copy.count = progress.count;
        copy.changed = progress.changed;
        handler.obtainMessage(0, type, 0, copy).sendToTarget();
    }

    /** The font chosen under pref_font ("pkg|path" of an app's asset); null for the system font. */
    public static Typeface getTypeface(Context context) {
        String font = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_font", "");
        // bar <= 0 covers both a value with no separator and one with an empty package, e.g.
        // "|a.ttf" gives the system font.
        int bar = font == null ? -1 : font.indexOf('|');
        if (bar <= 0) {
            return null;
        }
        try {
            return Typeface.createFromAsset(context.createPackageContext(font.substring(0, bar), 0).getAssets(),
                    font.substring(bar + 1));
        } catch (Exception e) {
            return null;
        }
    }

    /** The style of the chosen font, Typeface.NORMAL for the system font. */
    public static int getTextStyle(Context context) {
        // Builds the Typeface again just to read its style, so a font that cannot be loaded gives
        // NORMAL.
        Typeface typeface = getTypeface(context);
        return typeface != null ? typeface.getStyle() : Typeface.NORMAL;
    }
}
