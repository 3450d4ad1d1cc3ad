/*
 * View form of the banner action, attached to a plain view rather than a preference, so it has no
 * click result to return.
 */
package com.zalririx.launcher;

import android.view.View;

import com.zalririx.launcher.util.AppUtils;

final class BannerViewClick implements View.OnClickListener {
    final LauncherSetting owner;

    BannerViewClick(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View v) {
        // Banner view click. The shared banner action runs without recording a click.
        AppUtils.handleBannerClick(this.owner);
    }
}
