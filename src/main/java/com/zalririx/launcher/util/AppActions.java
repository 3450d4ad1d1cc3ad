/*
 * Shows a two-item dialog for an app in the search results. The first item starts the package's
 * launcher activity and records the listed component in the launch history. The second item opens
 * the system app details page for the package.
 */
package com.zalririx.launcher.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.zalririx.launcher.AppEntry;
import com.zalririx.launcher.Launcher;
import com.zalririx.launcher.R;
import com.zalririx.launcher.history.HistoryStore;

/** The action menu of an app of the app search. */
public final class AppActions {
    private AppActions() {
    }

    /** Offers to open the app or its system details page; other items have no menu. */
    public static void showMenu(final Launcher launcher, Object item) {
        // Only AppEntry results get a dialog. Anything else returns without showing one.
        if (!(item instanceof AppEntry)) {
            return;
        }
        final AppEntry app = (AppEntry) item;
        final String packageName = app.component.getPackageName();
        String[] actions = {launcher.getString(R.string.app_menu_open), launcher.getString(R.string.app_menu_info)};
        new AlertDialog.Builder(launcher, R.style.HoloLightAlertDialog).setTitle(app.title)
                .setItems(actions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is app_menu_open. Any other index is treated as the info item.
                        if (which == 0) {
                            AppUtils.openPackage(launcher, packageName);
                            HistoryStore.getInstance(launcher).record(app.component);
                            return;
                        }
                        try {
                            // The details page takes a package: URI built from the package name.
                            // NEW_TASK is added for the start.
                            launcher.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", packageName, null)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        } catch (ActivityNotFoundException e) {
                            // No settings app: nothing to show.
                        }
                    }
                }).show();
    }
}
