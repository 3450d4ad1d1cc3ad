/*
 * Icon loader for the theme preference: it builds an ImageView whose image depends on the theme
 * package name stored in settings, then installs that view on the owner's theme icon preference.
 * The work runs on every loadIcon call, and a new view is created each time.
 */
package com.zalririx.launcher;

import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zalririx.launcher.setting.data.LauncherSettings;
import com.zalririx.launcher.setting.sub.CustomPreference;

final class ThemeIconLoader implements CustomPreference.IconLoader {
    final LauncherSetting owner;

    ThemeIconLoader(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean loadIcon() {
        final ImageView iv = new ImageView(this.owner);
        // The stored value is either the name of an installed package or one of the values checked
        // below.
        final String themePackage = LauncherSettings.getThemePackageName(this.owner);
        try {
            // These three theme values use the bundled home icon. Any other value is looked up as
            // an installed package, and its app icon is shown.
            if (TextUtils.equals(themePackage, "com.zalririx.launcher.androidL") || TextUtils.equals(themePackage, "native") || TextUtils.equals(themePackage, "com.zalririx.launcher.colortheme")) {
                iv.setImageResource(R.mipmap.ic_launcher_home);
            }
            else {
                // getApplicationIcon throws NameNotFoundException for a package that is not
                // installed, which the catch below absorbs.
                iv.setImageDrawable(this.owner.getPackageManager().getApplicationIcon(themePackage));
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            // If the package is missing, the view is left without an image but is still attached
            // below.
            e.printStackTrace();
        }
        this.owner.themeIconPreference.setIconView(iv);
        // Always reports success, even when the icon lookup failed.
        return true;
    }
}
