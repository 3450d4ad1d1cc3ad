/*
 * Click listener for the unread widget checkbox. Turning it on shows a notice whose next button
 * hands control to PickWidgetNext. Turning it off releases any stored widget id from the
 * launcher's shared widget host and stores the -1 sentinel.
 */
package com.zalririx.launcher;

import android.app.AlertDialog;
import android.preference.Preference;

import com.zalririx.launcher.setting.data.LauncherSettings;

final class UnreadWidgetClick implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;

    UnreadWidgetClick(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        // This click is not recorded. Checking does not keep the box checked: it is cleared, and
        // the notice's next button starts widget picking.
        if (this.owner.unreadWidgetPreference.isChecked()) {
            this.owner.unreadWidgetPreference.setChecked(false);
            // The button's listener receives this listener object, which gives it access to owner.
            new AlertDialog.Builder(this.owner).setTitle(this.owner.getResources().getString(R.string.notice)).setMessage(this.owner.getResources().getString(R.string.unread_tips_select_widget)).setPositiveButton(this.owner.getResources().getString(R.string.unread_tips_next), new PickWidgetNext(this)).create().show();
        }
        else {
            // Unchecking releases the saved widget id from the host, then stores -1 in its place.
            final int mAppWidgetId = LauncherSettings.getUnreadWidgetId(this.owner.getApplicationContext());
            // -1 means no widget is stored, so there is nothing to release.
            if (mAppWidgetId != -1) {
                Launcher.appWidgetHost.deleteAppWidgetId(mAppWidgetId);
            }
            LauncherSettings.setUnreadWidgetId(this.owner.getApplicationContext(), -1);
        }
        // False keeps default click handling running.
        return false;
    }
}
