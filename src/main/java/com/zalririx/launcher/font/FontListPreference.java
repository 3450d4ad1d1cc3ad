/*
 * Fills a ListPreference from the font list saved by the last scan. The first entry is always the
 * system font with value "", followed by one entry per stored "pkg|path" line, labelled with the
 * font file's name and its app's label.
 */
package com.zalririx.launcher.font;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.zalririx.launcher.R;

import java.util.ArrayList;

/** The font choice: the system font ("") and each font found by the last scan ("pkg|path"). */
public class FontListPreference extends ListPreference {
    /** Default-preferences key of the scanned fonts, one "pkg|path" a line. */
    public static final String KEY_FONTS = "font_scan_result";

    public FontListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        reload();
    }

    public void reload() {
        Context c = getContext();
        PackageManager pm = c.getPackageManager();
        ArrayList<CharSequence> entries = new ArrayList<CharSequence>();
        ArrayList<CharSequence> values = new ArrayList<CharSequence>();
        entries.add(c.getString(R.string.font_default));
        values.add("");
        // An empty stored list splits into one empty line, which has no '|' and is skipped,
        // leaving only the system font.
        for (String font : PreferenceManager.getDefaultSharedPreferences(c).getString(KEY_FONTS, "").split("\n")) {
            int bar = font.indexOf('|');
            if (bar < 0) {
                continue;
            }
            String pkg = font.substring(0, bar);
            // The label starts after the last '/' of the path, or after the '|' if the path has
            // none, and loses its extension: "pkg|fonts/Roboto.ttf" becomes "Roboto".
            String name = font.substring(Math.max(bar, font.lastIndexOf('/')) + 1);
            name = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
            CharSequence app;
            try {
                app = pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0));
            } catch (PackageManager.NameNotFoundException e) {
                // A font whose app is no longer installed is still listed, under its package name.
                app = pkg;
            }
            entries.add(name + " (" + app + ")");
            values.add(font);
        }
        setEntries(entries.toArray(new CharSequence[0]));
        setEntryValues(values.toArray(new CharSequence[0]));
    }
}
