/*
 * Lists every activity that handles the home intent, except this chooser and HomeReset, and starts
 * the tapped one as the home screen. homes and the labels are filled in the same order, so one
 * list position indexes both.
 */
package com.zalririx.launcher.wizard;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalririx.launcher.R;
import com.zalririx.launcher.setting.sub.HomeReset;

import java.util.ArrayList;

/** The app's own home chooser: lists the home apps and starts the one tapped. */
public class ResolverActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Parallel to the adapter's labels: homes.get(position) is the entry shown in that row.
     */
    private final ArrayList<ResolveInfo> homes = new ArrayList<ResolveInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resolver_activity);
        PackageManager pm = getPackageManager();
        ArrayList<CharSequence> labels = new ArrayList<CharSequence>();
        for (ResolveInfo info : pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0)) {
            String name = info.activityInfo.name;
            // The test compares class names only, not package names.
            if (!name.equals(ResolverActivity.class.getName()) && !name.equals(HomeReset.class.getName())) {
                homes.add(info);
                labels.add(info.loadLabel(pm));
            }
        }
        ListView list = (ListView) findViewById(R.id.resolver_list);
        list.setAdapter(new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ResolveInfo home = homes.get(position);
        // The explicit component sends the home intent straight to the chosen app instead of
        // through the system chooser, and FLAG_ACTIVITY_NEW_TASK starts it in its own task.
        startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setComponent(new ComponentName(home.activityInfo.packageName, home.activityInfo.name))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // Finishing removes the chooser, so Back from the chosen home does not return to it.
        finish();
    }
}
