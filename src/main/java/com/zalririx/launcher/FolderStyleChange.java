/*
 * Reacts to a new folder style choice. It records the change, lets the owner react and stores the
 * chosen value. For index 3 it stores "5" instead, the value FolderIcon checks before drawing
 * folder_custom.png, and then asks the user to pick an image.
 */
package com.zalririx.launcher;

import android.content.Intent;
import android.os.Build;
import android.preference.Preference;

import com.zalririx.launcher.setting.data.LauncherSettings;

final class FolderStyleChange implements Preference.OnPreferenceChangeListener {
    final LauncherSetting owner;

    FolderStyleChange(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
        LauncherSetting.trackChange(preference, newValue);
        // The value must be a numeric string. Anything else makes parseInt throw before the owner
        // is told or the style is stored.
        final int selectIndex = Integer.parseInt((String)newValue);
        LauncherSetting.onFolderStyleChanged(this.owner);
        LauncherSettings.setFolderStyle(this.owner, (String) newValue);
        // Index 3 opens an image picker with request code 1, using GET_CONTENT below API 19 and
        // PICK from API 19.
        if (selectIndex == 3) {
            // This overwrites the value that was just stored.
            LauncherSettings.setFolderStyle(this.owner, "5");
            try {
                Intent intent = new Intent().setType("image/*");
                if (Build.VERSION.SDK_INT < 19) {
                    intent.setAction("android.intent.action.GET_CONTENT");
                }
                else {
                    intent.setAction("android.intent.action.PICK");
                }
                // The chosen image comes back to the owner's onActivityResult with request code 1.
                this.owner.startActivityForResult(Intent.createChooser(intent, this.owner.getString(R.string.folder_custom_select_title)), 1);
            }
            catch (Exception ex) {}
        }
        // Every value is accepted. A picker that cannot start is silently ignored.
        return true;
    }
}
