/*
 * Lists every activity that answers the launcher main intent as a multiple-choice list, sorted by
 * label with case ignored. The static starters pick a mode and pass the preselected keys as
 * strings, and onCreate checks each row whose key is among them. key() decides identity for each
 * mode. onClick turns the checked rows, in list order, into the result, and in favourites mode
 * also saves them.
 */
package com.zalririx.launcher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalririx.launcher.setting.data.LauncherSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Picks apps from all launchable ones, sorted by label. By package name (result: string list),
 * by component (result: "pkg/cls;" string) or as the sidebar favourites (saved here).
 */
public class ChoseAppsActivity extends Activity implements View.OnClickListener {
    /**
     * The result key. In names mode it holds a string list; in the other modes it holds one string
     * with each key followed by ';'.
     */
    static final String EXTRA_APPS = "intent_key_apps";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_MODE = "mode";
    private static final String EXTRA_SELECTED = "selected";
    private static final int MODE_NAMES = 0;
    private static final int MODE_COMPONENTS = 1;
    private static final int MODE_FAVORITES = 2;
    /** The sidebar's favourite slots. */
    private static final int MAX_FAVORITES = 5;

    /**
     * Filled once in onCreate. Its indexes are the list positions, which is how checked state maps
     * back to apps.
     */
    private final List<ResolveInfo> apps = new ArrayList<ResolveInfo>();
    private ListView list;
    private int mode;

    /** Names mode: preselects the package names of spec ("a;b;"), result request 33. */
    public static void startForAppNames(Activity activity, String spec, String title) {
        ArrayList<String> selected = new ArrayList<String>();
        // A null spec preselects nothing, and empty pieces are skipped: "a;;b;" yields a and b.
        for (String name : (spec == null ? "" : spec).split(";")) {
            if (name.length() > 0) {
                selected.add(name);
            }
        }
        // The request code is always 33, so callers match the result on that number.
        activity.startActivityForResult(intent(activity, MODE_NAMES, selected, title), 33);
    }

    public static void startForComponents(Activity activity, ArrayList<ComponentName> selected,
            ArrayList<ComponentName> unused, String title, int requestCode) {
        // Components are flattened to "pkg/cls" strings so they compare equal to key() in
        // components mode.
        activity.startActivityForResult(intent(activity, MODE_COMPONENTS, flatten(selected), title), requestCode);
    }

    /** The sidebar favourites; the choice is saved here. */
    public static void start(Activity activity, ArrayList<ComponentName> current, String title) {
        // Started without a result request, so the caller learns of the choice only through the
        // saved settings.
        activity.startActivity(intent(activity, MODE_FAVORITES, flatten(current), title));
    }

    private static ArrayList<String> flatten(ArrayList<ComponentName> components) {
        ArrayList<String> names = new ArrayList<String>();
        for (ComponentName component : components) {
            names.add(component.flattenToString());
        }
        return names;
    }

    private static Intent intent(Activity activity, int mode, ArrayList<String> selected, String title) {
        return new Intent(activity, ChoseAppsActivity.class).putExtra(EXTRA_MODE, mode)
                .putStringArrayListExtra(EXTRA_SELECTED, selected).putExtra(EXTRA_TITLE, title);
    }

    /**
     * Names mode keys by package only. Two launcher activities of one package then share a key and
     * start out checked or unchecked together.
     */
    private String key(ResolveInfo app) {
        return mode == MODE_NAMES ? app.activityInfo.packageName
                : new ComponentName(app.activityInfo.packageName, app.activityInfo.name).flattenToString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chose_apps_activity);
        // An intent without a mode falls back to components mode.
        mode = getIntent().getIntExtra(EXTRA_MODE, MODE_COMPONENTS);
        ((TextView) findViewById(R.id.chose_apps_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        final PackageManager pm = getPackageManager();
        apps.addAll(pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0));
        // Labels are loaded inside each comparison, so sorting asks PackageManager for labels many
        // times.
        Collections.sort(apps, new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo a, ResolveInfo b) {
                return a.loadLabel(pm).toString().compareToIgnoreCase(b.loadLabel(pm).toString());
            }
        });
        list = (ListView) findViewById(R.id.chose_apps_list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return apps.size();
            }

            @Override
            public Object getItem(int position) {
                return apps.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused; only new rows are inflated from the platform's
                // checkable one-line layout.
                TextView row = (TextView) (convertView != null ? convertView : getLayoutInflater()
                        .inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
                Drawable icon = apps.get(position).loadIcon(pm);
                int size = getResources().getDimensionPixelSize(R.dimen.app_icon_size);
                // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set
                // to the icon size first.
                icon.setBounds(0, 0, size, size);
                row.setCompoundDrawables(icon, null, null, null);
                row.setText(apps.get(position).loadLabel(pm));
                return row;
            }
        });
        ArrayList<String> selected = getIntent().getStringArrayListExtra(EXTRA_SELECTED);
        for (int i = 0; i < apps.size(); i++) {
            // Keys in the selection that match no launchable activity get no row, so they drop out
            // of the result.
            list.setItemChecked(i, selected != null && selected.contains(key(apps.get(i))));
        }
        findViewById(R.id.chose_apps_ok).setOnClickListener(this);
        findViewById(R.id.chose_apps_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.chose_apps_ok) {
            ArrayList<String> chosen = new ArrayList<String>();
            StringBuilder spec = new StringBuilder();
            for (int i = 0; i < apps.size(); i++) {
                // A key is added once even if several rows share it. In favourites mode only the
                // first five checked rows in label order count; later ones are dropped without
                // notice.
                if (list.isItemChecked(i) && !chosen.contains(key(apps.get(i)))
                        && (mode != MODE_FAVORITES || chosen.size() < MAX_FAVORITES)) {
                    chosen.add(key(apps.get(i)));
                    spec.append(key(apps.get(i))).append(';');
                }
            }
            Intent data = new Intent();
            // Names mode returns a list. The other modes return the joined string, for example
            // "pkg/cls;pkg2/cls2;".
            if (mode == MODE_NAMES) {
                data.putStringArrayListExtra(EXTRA_APPS, chosen);
            } else {
                data.putExtra(EXTRA_APPS, spec.toString());
            }
            if (mode == MODE_FAVORITES) {
                // Favourites are saved here as well as returned, so the choice holds even though
                // start() asks for no result.
                LauncherSettings.setFavoriteApps(this, spec.toString());
            }
            setResult(RESULT_OK, data);
        }
        // Cancel finishes without setResult, so a caller waiting for a result receives
        // RESULT_CANCELED and no data.
        finish();
    }
}
