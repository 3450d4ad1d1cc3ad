/*
 * Lists themes in a one-tab TabHost and applies the theme the user taps. onCreate fills the themes
 * list with three bundled entries. When the stored theme package is not one of them, that
 * installed package is added under its app label. ThemeAdapter draws its rows from the same list.
 * A tap stores the theme's package and name in LauncherSettings and broadcasts them within this
 * app. It then redraws the list so the in-use label follows the stored package.
 */
package com.zalririx.launcher.theme.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalririx.launcher.R;
import com.zalririx.launcher.setting.data.LauncherSettings;

import java.util.ArrayList;

/**
 * The theme store: a tab host whose themes tab lists the bundled themes and an installed theme
 * package in use; a tap stores the theme and tells the launcher to apply it.
 */
public class KKStoreTabHostActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Holds a content view id. onCreate compares it with R.id.theme_tab to pick the tab.
     */
    static final String EXTRA_TAB_ID = "extra_tab_id";
    static final String ACTION_APPLY_THEME = "com.zalririx.launcher.ACTION_APPLY_THEME";

    /**
     * Each entry is {id or package, display name}. Positions 0 to 2 are always the bundled themes,
     * and ThemeAdapter.getView depends on that order.
     */
    private final ArrayList<String[]> themes = new ArrayList<String[]>();
    private final ThemeAdapter adapter = new ThemeAdapter();

    /** Opens the store on the tab whose content view has the given id. */
    public static void start(Context context, int tabId) {
        Intent intent = new Intent(context, KKStoreTabHostActivity.class).putExtra(EXTRA_TAB_ID, tabId);
        // Starting an activity from a context that is not an Activity requires a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_store_tab_host);
        TabHost host = (TabHost) findViewById(android.R.id.tabhost);
        host.setup();
        host.addTab(host.newTabSpec("themes").setIndicator(getString(R.string.theme_tab_title)).setContent(R.id.theme_tab));
        // Any other id, or a missing extra, leaves the host on its first tab, which here is also
        // the themes tab.
        if (getIntent().getIntExtra(EXTRA_TAB_ID, 0) == R.id.theme_tab) {
            host.setCurrentTabByTag("themes");
        }
        themes.add(new String[] { "native", getString(R.string.theme_native) });
        themes.add(new String[] { "com.zalririx.launcher.androidL", getString(R.string.theme_android_l) });
        themes.add(new String[] { "com.zalririx.launcher.colortheme", getString(R.string.theme_color) });
        String current = LauncherSettings.getThemePackageName(this);
        // index is a linear search on entry[0]. A stored package that matches no bundled entry
        // gets a fourth row. If it is no longer installed, it is left out.
        if (index(current) < 0) {
            try {
                PackageManager pm = getPackageManager();
                themes.add(new String[] { current, pm.getApplicationLabel(pm.getApplicationInfo(current, 0)).toString() });
            } catch (PackageManager.NameNotFoundException e) {
                // the theme package was removed: not listed
            }
        }
        ListView list = (ListView) findViewById(R.id.theme_tab);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    private int index(String id) {
        for (int i = 0; i < themes.size(); i++) {
            if (themes.get(i)[0].equals(id)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions come straight from the list view over the same list, so they index themes
        // directly. getItemId returns the position as well.
        String[] theme = themes.get(position);
        LauncherSettings.setThemePackageName(this, theme[0]);
        LauncherSettings.setThemeName(this, theme[1]);
        // setPackage limits delivery to receivers in this app's own package. The package and name
        // travel as extras.
        sendBroadcast(new Intent(ACTION_APPLY_THEME).setPackage(getPackageName())
                .putExtra("EXTRA_THEME_PKG", theme[0]).putExtra("EXTRA_THEME_NAME", theme[1]));
        // Only the labels change: getView reads the stored package again to mark the theme in use.
        adapter.notifyDataSetChanged();
    }

    private final class ThemeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return themes.size();
        }

        @Override
        public Object getItem(int position) {
            return themes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row is reused, so the icon and the label are both set again below.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.theme_list_item, parent, false);
            }
            String[] theme = themes.get(position);
            ImageView icon = (ImageView) view.findViewById(R.id.theme_icon);
            // The first three rows are the bundled themes and share the launcher icon. The fourth
            // row uses its package's app icon, or no image if the package was removed since
            // onCreate.
            if (position < 3) {
                icon.setImageResource(R.mipmap.ic_launcher_home);
            } else {
                try {
                    icon.setImageDrawable(getPackageManager().getApplicationIcon(theme[0]));
                } catch (PackageManager.NameNotFoundException e) {
                    icon.setImageDrawable(null);
                }
            }
            // Read for every row, so after a tap on row 1 its package is stored, row 1 shows the
            // theme_in_use text and row 0 goes back to its plain name.
            boolean current = theme[0].equals(LauncherSettings.getThemePackageName(KKStoreTabHostActivity.this));
            ((TextView) view.findViewById(R.id.theme_label)).setText(current ? getString(R.string.theme_in_use, theme[1]) : theme[1]);
            return view;
        }
    }
}
