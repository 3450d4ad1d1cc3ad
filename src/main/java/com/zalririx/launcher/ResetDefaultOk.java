/*
 * Dialog button listener that makes the system ask again which home app to use. Releases above API
 * 19 go through LauncherSetting.resetDefaultLauncher. Older ones enable the HomeReset component,
 * launch the package's ResolverActivity with a HOME intent, and then leave HomeReset disabled.
 */
package com.zalririx.launcher;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zalririx.launcher.setting.sub.HomeReset;
import com.zalririx.launcher.util.Slog;

final class ResetDefaultOk implements DialogInterface.OnClickListener {
    final LauncherSetting owner;

    ResetDefaultOk(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // This is logged on every confirm, before the release check.
        Slog.log("default_launcher", "default_launcher1");
        // Above API 19 the owner's reset routine is used, and older releases take the branch
        // below.
        if (Build.VERSION.SDK_INT > 19) {
            LauncherSetting.resetDefaultLauncher(this.owner);
        }
        else {
            // Briefly enable the dummy home activity so the system shows the home chooser again
            final ComponentName cn = new ComponentName(this.owner.getApplicationContext(), HomeReset.class);
            final PackageManager pm = this.owner.getApplicationContext().getPackageManager();
            // DONT_KILL_APP keeps the launcher process running while the component state changes.
            pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            final Intent selector = new Intent("android.intent.action.MAIN");
            selector.addCategory("android.intent.category.HOME");
            // The explicit component sends this HOME intent to the package's own ResolverActivity,
            // instead of letting the system resolve it.
            selector.setComponent(new ComponentName(this.owner.getPackageName(), "com.zalririx.launcher.wizard.ResolverActivity"));
            // FLAG_ACTIVITY_NEW_TASK is needed because the start goes through
            // the application context.
            selector.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.owner.getApplicationContext().startActivity(selector);
            // Disables the component again. The order must stay enable, launch, then
            // disable.
            pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }
}
