/*
 * Starts the widgets and shortcuts activity for a result, so its reply comes back to the launcher
 * under request code 0.
 */
package com.zalririx.launcher;

import android.content.Intent;
import android.view.View;

final class OpenWidgetsClickListener
    implements android.view.View.OnClickListener
{

    final Launcher launcher;

    OpenWidgetsClickListener(Launcher launcher)
    {
        this.launcher = launcher;
    }
    
 
    public final void onClick(View view)
    {
        Intent intent = new Intent(launcher, WidgetsAndShortcutActivity.class);
        IntentHelper.startActivityForResult(launcher, intent, 0);
    }
}
