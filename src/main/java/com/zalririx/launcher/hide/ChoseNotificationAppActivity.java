/*
 * Lists the launchable apps sorted by display name, writes the choice with
 * LauncherSettings.setPrefString under the key from the starting Intent, then finishes. In multi
 * mode, rows toggle packages in a sorted set and the OK button saves them. In any other mode, the
 * OK button and check boxes are hidden, a default row with no app comes first, and one tap saves
 * at once. The preselected string is split on ';' into the checked set in every mode.
 */
package com.zalririx.launcher.hide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalririx.launcher.R;
import com.zalririx.launcher.setting.data.LauncherSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

/**
 * Chooses apps and saves the choice under the given key itself (callers get no result): in mode 0
 * several packages joined by ";", in mode 68 one app as "pkg;cls;label" or "" for the default.
 */
public class ChoseNotificationAppActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    static final String EXTRA_SELECTED = "extra_selected";
    static final String EXTRA_KEY = "extra_key";
    static final String EXTRA_MODE = "extra_mode";
    /**
     * Only this value shows check boxes and the OK button; any other mode value gives single
     * choice.
     */
    static final int MODE_MULTI = 0;

    /**
     * Row order of the list; in single mode, index 0 holds null for the default row, so positions
     * match the adapter.
     */
    private final ArrayList<ResolveInfo> apps = new ArrayList<ResolveInfo>();
    /**
     * Holds package names, not components, so two launcher activities of one app share one check.
     * The TreeSet keeps them unique and sorted: checking "b.app" and then "a.app" saves
     * "a.app;b.app".
     */
    private final TreeSet<String> checked = new TreeSet<String>();
    private final AppAdapter adapter = new AppAdapter();
    /**
     * Preference key the choice is written to, taken only from the Intent.
     */
    private String key;
    private int mode;

    public static void start(Context c, String selected, String key) {
        start(c, selected, key, MODE_MULTI);
    }

    public static void start(Context c, String selected, String key, int mode) {
        Intent intent = new Intent(c, ChoseNotificationAppActivity.class).putExtra(EXTRA_SELECTED, selected)
                .putExtra(EXTRA_KEY, key).putExtra(EXTRA_MODE, mode);
        // Starting an Activity from a context that is not an Activity, such as a service, needs a
        // new task.
        if (!(c instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        c.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chose_notification_app_activity);
        key = getIntent().getStringExtra(EXTRA_KEY);
        mode = getIntent().getIntExtra(EXTRA_MODE, MODE_MULTI);
        String selected = getIntent().getStringExtra(EXTRA_SELECTED);
        // Empty pieces from a leading, trailing or doubled ';' are dropped.
        for (String pkg : TextUtils.isEmpty(selected) ? new String[0] : selected.split(";")) {
            if (!pkg.isEmpty()) {
                checked.add(pkg);
            }
        }
        PackageManager pm = getPackageManager();
        List<ResolveInfo> launchable = pm.queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
        Collections.sort(launchable, new ResolveInfo.DisplayNameComparator(pm));
        if (mode != MODE_MULTI) {
            apps.add(null);
        }
        apps.addAll(launchable);
        ListView list = (ListView) findViewById(R.id.app_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        View ok = findViewById(R.id.app_list_ok);
        ok.setVisibility(mode == MODE_MULTI ? View.VISIBLE : View.GONE);
        ok.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ResolveInfo app = apps.get(position);
        if (mode != MODE_MULTI) {
            // Single mode stores "package;activity;label", or "" when the default row is tapped.
            save(app == null ? "" : app.activityInfo.packageName + ";" + app.activityInfo.name + ";"
                    + app.loadLabel(getPackageManager()));
        } else {
            // remove returns false when the package was not checked, and then the same tap adds
            // it, so each tap toggles.
            if (!checked.remove(app.activityInfo.packageName)) {
                checked.add(app.activityInfo.packageName);
            }
            // Rows take their check state from the checked set, so redrawing them is enough to
            // show the change.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        save(TextUtils.join(";", checked));
    }

    /**
     * Both paths write the value and close the activity; the caller learns of the choice only by
     * reading the key.
     */
    private void save(String value) {
        LauncherSettings.setPrefString(this, key, value);
        finish();
    }

    private final class AppAdapter extends BaseAdapter {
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
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row is fully rebound below, so no state from an earlier row remains.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.chose_notification_app_item, parent, false);
            }
            ResolveInfo app = apps.get(position);
            PackageManager pm = getPackageManager();
            ((ImageView) view.findViewById(R.id.app_icon)).setImageDrawable(app == null ? null : app.loadIcon(pm));
            ((TextView) view.findViewById(R.id.app_label)).setText(app == null ? getString(R.string.set_default) : app.loadLabel(pm));
            CheckBox box = (CheckBox) view.findViewById(R.id.app_check);
            box.setVisibility(mode == MODE_MULTI ? View.VISIBLE : View.GONE);
            // Set on every bind because a recycled view keeps its last check; the null default row
            // is never checked.
            box.setChecked(app != null && checked.contains(app.activityInfo.packageName));
            return view;
        }
    }
}
