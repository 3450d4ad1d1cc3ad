/*
 * Click handler that records the click and starts a feedback email through AppUtils. The subject
 * is a localized string that carries the app's version, and the body is built by
 * DeviceInfo.collect. The whole message is assembled at click time.
 */
package com.zalririx.launcher;

import android.preference.Preference;

import com.zalririx.launcher.util.AppUtils;
import com.zalririx.launcher.theme.store.apppick.DeviceInfo;

final class FeedbackClick implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;

    FeedbackClick(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        LauncherSetting.trackClick(preference);
        // The subject is formatted with this app's version name, and the body carries the
        // collected device details.
        AppUtils.sendEmail(this.owner, "feedback@mail.example", this.owner.getString(R.string.email_feedback_title, new Object[] { AppUtils.getVersionName(this.owner) }), DeviceInfo.collect(this.owner));
        return false;
    }
}
