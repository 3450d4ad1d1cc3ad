/*
 * Shows the apps picked for hiding, in one of two modes chosen by the launching intent's request
 * code. In mode 1001 it reads a ";"-separated list of app names from the selected-apps setting; in
 * mode 1002 it reads component names from the hidden-apps setting. onCreate fits the layout to
 * small portrait screens, loads the spec for the mode and wires the buttons, then updateHiddenList
 * parses the spec into SimpleHideAppsView. The edit button opens ChoseAppsActivity, and its result
 * returns through onActivityResult, which saves the new spec and calls applyHiddenApps to
 * broadcast what changed before reloading the view. A screen-off receiver, registered in onCreate
 * and unregistered in onDestroy, finishes the activity.
 */
package com.zalririx.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalririx.launcher.setting.data.LauncherSettings;
import com.zalririx.launcher.util.AppUtils;
import com.analytics.agent.AnalyticsSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HideAppsShowActivity extends Activity {

    /**
     * Names parsed from the spec in mode 1001; updateHiddenList clears and refills this same list.
     */
    private ArrayList<String> hiddenAppNames = new ArrayList<String>();
    /**
     * Components parsed from the spec in mode 1002. applyHiddenApps compares a new selection
     * against this list, so it must hold what is currently hidden until that comparison is done.
     */
    private ArrayList<ComponentName> hiddenComponents = new ArrayList<ComponentName>();
    /**
     * Static flag set in onCreate; the screen-off receiver finishes the activity only while it is
     * true.
     */
    public static boolean isActive;
    /**
     * Mode selector: 1001 means app names from the selected-apps setting, 1002 means components
     * from the hidden-apps setting. It defaults to 1001 when the intent has no extra, and
     * onActivityResult sets it again.
     */
    private int requestCode = 1001;
    /**
     * Raw ";"-separated spec last loaded from settings or applied from a chooser result.
     */
    private String hiddenAppsSpec;
    private SimpleHideAppsView appsView;
    private static final String EXTRA_REQUEST_CODE = "extra_request_code";

    /**
     * Finishes the activity when the screen turns off, provided isActive is set; any other action
     * is ignored.
     */
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action) && isActive) {
                finish();
            }
        }

    };

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsSession.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsSession.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hide_apps_show_activity_layout);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered for the activity's lifetime; onDestroy unregisters it.
        registerReceiver(screenOffReceiver, filter);
        requestCode = getIntent().getIntExtra(EXTRA_REQUEST_CODE, 1001);
        HideAppsShowActivity.isActive = true;
        int width = 0;
        int height = 0;
        // The compact sizing below is applied only in portrait; landscape keeps the layout's
        // default dimensions.
        boolean isLandScape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (!isLandScape) {
            Display display = getWindowManager().getDefaultDisplay();
            final DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            int densityDpi = metrics.densityDpi;
            width = display.getWidth();
            height = display.getHeight();
            // screen diagonal in inches; small screens get a compact layout
            float diagonalInches = (float) Math.sqrt(width * width + height * height) / densityDpi;
            if (diagonalInches < 4.1f) {
                // Compact case: a smaller top margin for the header and a smaller fixed height for
                // the app grid. The casts expect a RelativeLayout parent for the header and a
                // LinearLayout parent for the grid.
                final LinearLayout layout = (LinearLayout) findViewById(R.id.hide_apps_linearlayout);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.hide_app_title_height_small);
                layout.setLayoutParams(layoutParams);

                final SimpleHideAppsView appsView = (SimpleHideAppsView) findViewById(R.id.hide_app_viewgroup);
                LinearLayout.LayoutParams layoutParams2 = (android.widget.LinearLayout.LayoutParams) appsView.getLayoutParams();
                layoutParams2.height = getResources().getDimensionPixelSize(R.dimen.hide_app_content_port_height_small);
                appsView.setLayoutParams(layoutParams2);
            }
        }
        appsView = (SimpleHideAppsView) findViewById(R.id.hide_app_viewgroup);
        // The spec source depends on the mode; any other request code leaves the spec null.
        switch (requestCode) {
        case 1001:
            hiddenAppsSpec = LauncherSettings.getSelectedApps(this);
            break;
        case 1002:
            findViewById(R.id.hide_apps_show_title);
            hiddenAppsSpec = LauncherSettings.getHiddenApps(this);
            break;
        }
        ImageView notifyButton = (ImageView) findViewById(R.id.hide_app_notify_button);
        // The tips button appears only in mode 1002. Its dialog's OK button opens
        // SettingCommonActivity in a new task, and Cancel just closes the dialog.
        if (requestCode == 1002) {
            notifyButton.setVisibility(View.VISIBLE);
        }

        notifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AlertDialog.Builder tipsBuilder = new AlertDialog.Builder(
                        HideAppsShowActivity.this, R.style.HoloLightAlertDialog);
                tipsBuilder.setTitle(
                        getResources().getString(R.string.hide_apps_tips_title))
                        .setMessage(
                                getResources()
                                        .getString(R.string.hide_apps_tips_message))
                        .setPositiveButton(getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
									public final void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        intent.setClass(
                                                HideAppsShowActivity.this
                                                        .getApplicationContext(),
                                                SettingCommonActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);

                                    }
                                }).setNegativeButton(getString(R.string.cancel), null);

                AlertDialog tipsDialog = tipsBuilder.create();
                tipsDialog.show();
            }
        });

        ImageView editButton = (ImageView) findViewById(R.id.hide_app_edit_button);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // In mode 1001 the chooser receives the current spec string. In mode 1002 it
                // receives the current component list with request code 69, which onActivityResult
                // handles.
                switch (requestCode) {
                case 1001:
                    ChoseAppsActivity.startForAppNames(HideAppsShowActivity.this, hiddenAppsSpec,
                            getString(R.string.select_app_to_hide));
                    break;
                case 1002:
                    ChoseAppsActivity.startForComponents(HideAppsShowActivity.this, hiddenComponents, null,
                            getString(R.string.pref_common_select_application_title),
                            69);
                    break;
                }
            }
        });
        // Initial load, including a full layout refresh of the view.
        updateHiddenList(false);
    }

    /**
     * Parses hiddenAppsSpec according to the mode and hands the result to appsView. When
     * internalUpdate is true the data is reloaded but refreshLayout is skipped; refreshView uses
     * this path.
     */
    private void updateHiddenList(boolean internalUpdate) {
        switch (requestCode) {
        case 1001:
            if (hiddenAppNames == null) {
                hiddenAppNames = new ArrayList<>();
            } else {
                hiddenAppNames.clear();
            }
            if (hiddenAppsSpec != null) {
                // Empty entries are skipped. For example, "a;;b;" splits to ["a", "", "b"] (split
                // drops trailing empties), which leaves ["a", "b"].
                String[] apps = hiddenAppsSpec.split(";");
                for (int i = 0; i < apps.length; i++) {
                    if (apps[i] != null && !apps[i].isEmpty()) {
                        hiddenAppNames.add(apps[i]);
                    }
                }
            }
            if (appsView != null) {
                appsView.setHiddenAppNames(hiddenAppNames);
            }
            break;
        case 1002:
            // Mode 1002 replaces the list with a freshly parsed instance rather than refilling the
            // old one.
            hiddenComponents = AppUtils.parseComponentNames(hiddenAppsSpec);
            if (appsView != null) {
                appsView.setHiddenComponents(hiddenComponents);
            }
            break;
        }
        if (appsView != null && !internalUpdate) {
            appsView.refreshLayout();
        }
    }

    public final void refreshView() {
        updateHiddenList(true);
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (reqCode == 33) {
                requestCode = 1001;
                StringBuffer sBuffer = new StringBuffer();
                if (data != null) {
                    ArrayList<String> list = data.getStringArrayListExtra(ChoseAppsActivity.EXTRA_APPS);
                    for (String str : list) {
                        sBuffer.append(str).append(";");
                    }
                }
                String finalApp = sBuffer.toString();
                // A failure to save is only logged; the view is still updated with the new spec.
                try {
                    LauncherSettings.setSelectedApps(this, finalApp);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                applyHiddenApps(finalApp);
            } else if (reqCode == 69) {
                requestCode = 1002;
                if (data != null) {
                    String spec = data.getStringExtra(ChoseAppsActivity.EXTRA_APPS);
                    LauncherSettings.setHiddenApps(this, spec);
                    applyHiddenApps(spec);
                }
            }
        }
    }

    /**
     * Compares the new spec with hiddenComponents. New entries are marked 1, and entries also
     * present in the old list are re-marked 2. Old entries missing from the new spec become
     * recoverApps, and entries still marked 1 become removeApps. For example, old {A, B} and new
     * {B, C} give remove [C] and recover [A].
     */
    private void applyHiddenApps(String spec) {
        ArrayList<ComponentName> newHideNames = AppUtils.parseComponentNames(spec);
        ArrayList<ComponentName> recoverApps = new ArrayList<ComponentName>();
        ArrayList<ComponentName> removeApps = new ArrayList<ComponentName>();
        Map<ComponentName, Integer> nameMap = new HashMap<ComponentName, Integer>(newHideNames.size()
                + hiddenComponents.size());
        for (int i = 0; i < newHideNames.size(); i++) {
            nameMap.put(newHideNames.get(i), 1);
        }

        for (int j = 0; j < hiddenComponents.size(); j++) {
            if (nameMap.get(hiddenComponents.get(j)) != null) {
                nameMap.put(hiddenComponents.get(j), 2);
            } else {
                recoverApps.add(hiddenComponents.get(j));
            }
        }

        for (Map.Entry<ComponentName, Integer> set : nameMap.entrySet()) {
            if (set.getValue() == 1) {
                removeApps.add(set.getKey());
            }
        }

        // Broadcasts only when something was newly hidden or restored.
        if (removeApps.size() > 0 || recoverApps.size() > 0) {
            Intent intent = new Intent("com.zalririx.launcher.ACTION_HIDE_APPS_CHANGE");
            intent.putParcelableArrayListExtra("extra_hide_workspace_remove_items",
                    removeApps);
            intent.putParcelableArrayListExtra("extra_hide_workspace_recover_items",
                    recoverApps);
            // Each folder holding a newly hidden app gets the list of its other apps.
            ArrayList<Integer> folderIds = new ArrayList<Integer>();
            ArrayList folderContents = new ArrayList();
            // For each folder in the model, keeps the components that are not newly hidden. If
            // anything was dropped, the folder's id and its remaining list are added at the same
            // index of the two parallel lists. For example, a 3-item folder with one newly hidden
            // app reports its id with 2 components.
            for (FolderInfo folder : ComponentRegistry.getInstance().getModel().folders.values()) {
                ArrayList<ComponentName> kept = new ArrayList<ComponentName>();
                for (ShortcutInfo item : folder.contents) {
                    if (!removeApps.contains(item.intent.getComponent())) {
                        kept.add(item.intent.getComponent());
                    }
                }
                if (kept.size() < folder.contents.size()) {
                    folderIds.add((int) folder.id);
                    folderContents.add(kept);
                }
            }
            intent.putIntegerArrayListExtra("extra_hide_apps_change_folder_ids", folderIds);
            intent.putParcelableArrayListExtra("extra_hide_apps_change_folder_contents", folderContents);
            sendBroadcast(intent);
        }
        // The spec changes only after the comparison, because updateHiddenList then replaces
        // hiddenComponents with the new parse.
        hiddenAppsSpec = spec;
        updateHiddenList(false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        Launcher.handleActivityRestart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (screenOffReceiver != null) {
            try {
                // A failure to unregister is ignored so the rest of the teardown still runs.
                unregisterReceiver(screenOffReceiver);
            } catch (Exception e) {
            }
        }

        // Releases the lists and the view's items; the fields are null from this point on.
        hiddenAppNames.clear();
        hiddenAppNames = null;
        hiddenComponents.clear();
        hiddenComponents = null;
        appsView.appItems.clear();
        appsView.appItems = null;
        appsView.removeAllViewsInLayout();
    }

    /**
     * Opens the screen in mode 1002, the hidden-components list.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, HideAppsShowActivity.class);
        intent.putExtra(HideAppsShowActivity.EXTRA_REQUEST_CODE,
                1002);
        activity.startActivity(intent);
    }
}
