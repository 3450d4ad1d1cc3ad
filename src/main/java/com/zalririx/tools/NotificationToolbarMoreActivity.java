/*
 * Builds one ListView whose positions match the tokens list: five tool tokens first, then one
 * flattened component name per launcher activity, sorted by display name. The stored ';'-separated
 * setting seeds chosen, and each tap adds or removes a token in chosen while the checks follow it.
 * Done joins chosen back into the setting, sends LauncherService two operation intents when the
 * notification is enabled, and closes the screen.
 */
package com.zalririx.tools;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalririx.launcher.LauncherService;
import com.zalririx.launcher.R;
import com.zalririx.launcher.setting.data.LauncherSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The toolbar editor behind the toolbar's "More" slot: the tools and the launchable apps; the
 * entries ticked, at most five, fill the slots in the order they were ticked.
 */
public class NotificationToolbarMoreActivity extends Activity {
	public static final String ITEM_ALL_APPS = "ITEM_ALL_APPS";
	public static final String ITEM_WIFI = "ITEM_WIFI";
	public static final String ITEM_DATA = "ITEM_DATA";
	public static final String ITEM_TORCH = "ITEM_TORCH";
	public static final String ITEM_BOOST = "ITEM_BOOST";
	private static final int MAX_ITEMS = 5;
	private static final String ACTION = "com.zalririx.launcher.LauncherService.ACTION_NOTIFICATION";

	/**
	 * Position i in the list is tokens.get(i); labels is built in the same order, so the two stay
	 * aligned.
	 */
	private final List<String> tokens = new ArrayList<String>();
	/**
	 * Ticked tokens in tick order, never more than MAX_ITEMS and never repeated.
	 */
	private final List<String> chosen = new ArrayList<String>();
	private ListView list;

	public static void launch(Context context) {
		context.startActivity(new Intent(context, NotificationToolbarMoreActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.toolbar_edit_title);
		List<String> labels = new ArrayList<String>();
		Collections.addAll(tokens, ITEM_ALL_APPS, ITEM_WIFI, ITEM_DATA, ITEM_TORCH, ITEM_BOOST);
		for (int id : new int[] {R.string.lo_switch_all_apps, R.string.switcher_wifi, R.string.lo_switch_apnswitch,
				R.string.lo_switch_torch, R.string.lo_switch_boost}) {
			labels.add(getString(id));
		}
		PackageManager pm = getPackageManager();
		List<ResolveInfo> apps = pm.queryIntentActivities(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
		Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));
		for (ResolveInfo app : apps) {
			// The token has the form package/class, for example
			// org.example.notes/org.example.notes.Main.
			tokens.add(new ComponentName(app.activityInfo.packageName, app.activityInfo.name).flattenToString());
			labels.add(app.loadLabel(pm).toString());
		}
		// Stored tokens not in this list, repeats and any past the fifth are dropped:
		// 'ITEM_WIFI;x;ITEM_WIFI;ITEM_DATA' gives [ITEM_WIFI, ITEM_DATA]. An empty setting splits
		// into one empty token, which matches nothing.
		for (String token : LauncherSettings.getNotificationToolbarItems(this).split(";")) {
			if (tokens.contains(token) && !chosen.contains(token) && chosen.size() < MAX_ITEMS) {
				chosen.add(token);
			}
		}

		list = new ListView(this);
		// In multiple-choice mode the ListView flips the check itself on a tap. The listener then
		// resets the check from chosen, so a sixth tick is undone.
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, labels));
		for (String token : chosen) {
			list.setItemChecked(tokens.indexOf(token), true);
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String token = tokens.get(position);
				if (chosen.contains(token)) {
					chosen.remove(token);
				} else if (chosen.size() < MAX_ITEMS) {
					chosen.add(token);
				}
				list.setItemChecked(position, chosen.contains(token));
			}
		});
		Button done = new Button(this);
		done.setText(R.string.toolbar_edit_done);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// A height of 0 with weight 1 gives the list all the height the button leaves.
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(done);
		setContentView(root);
	}

	/** Stores the ticked entries and rebuilds a running toolbar with them. */
	void save() {
		StringBuilder config = new StringBuilder();
		for (String token : chosen) {
			// No separator goes before the first token: [ITEM_WIFI, ITEM_DATA] becomes
			// 'ITEM_WIFI;ITEM_DATA'.
			config.append(config.length() == 0 ? "" : ";").append(token);
		}
		LauncherSettings.setNotificationToolbarItems(this, config.toString());
		if (LauncherSettings.isNotificationEnabled(this)) {
			// Operation 101 is sent before 100, each as its own start of the service.
			for (int op : Arrays.asList(101, 100)) {
				startService(new Intent(this, LauncherService.class).setAction(ACTION)
						.putExtra("extra_tools_notify_operation", op));
			}
		}
		// Leaving with Back instead of Done leaves the setting unchanged.
		finish();
	}
}
