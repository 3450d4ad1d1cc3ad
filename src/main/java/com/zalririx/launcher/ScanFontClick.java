/*
 * Click listener for the scan font preference that shows a progress dialog and starts a font scan
 * on the shared FontHelper. The dialog's package and count views are handed to ScanFontHandler,
 * which updates them as messages arrive and reloads the owner's font list when the scan ends. The
 * cancel button and the back key both stop the scan through the same helper.
 */
package com.zalririx.launcher;

import android.app.AlertDialog;
import android.preference.Preference;
import android.view.View;
import android.widget.TextView;

import com.zalririx.launcher.font.FontHelper;

final class ScanFontClick implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;

    ScanFontClick(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        LauncherSetting.trackClick(preference);
        // Any failure while building the dialog or starting the scan is swallowed, and the click
        // is reported unconsumed.
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this.owner);
            // The layout is inflated with a null parent, so its root layout parameters are not
            // applied. The view is placed by setView.
            final View view = this.owner.getLayoutInflater().inflate(R.layout.theme_scan_font_dialog, null);
            final TextView packageView = view.findViewById(R.id.theme_scan_font_pakge);
            final TextView countView = view.findViewById(R.id.theme_scan_font_count);
            // The count reads 0 until the first progress message arrives.
            countView.setText(this.owner.getString(R.string.pref_theme_scan_font_count, new Object[] { 0 }));
            // This one helper instance goes to both listeners and to scan, so cancelling from
            // either listener stops this scan.
            final FontHelper helper = FontHelper.getInstance();
            builder.setTitle(R.string.pref_theme_scan_font_title).setView(view).setNegativeButton(R.string.cancel, new ScanFontCancel(this, helper)).create();
            final AlertDialog dialog = builder.create();
            // Outside touches cannot close the dialog. Only the cancel button or back can, and
            // both cancel the scan.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(new ScanFontBackKey(this, helper));
            try {
                dialog.show();
            }
            catch (Exception ex) {}
            // The scan starts even if show failed. Its handler updates both text views and
            // dismisses this dialog at the end.
            helper.scan(this.owner, new ScanFontHandler(this, packageView, countView, dialog));
        }
        catch (Exception ex2) {}
        return false;
    }
}
