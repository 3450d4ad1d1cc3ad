/*
 * Opens the ad when its view is clicked, unless the shared static isShowing flag, which
 * AdStateListener keeps, says an ad is already up.
 */
package com.zalririx.launcher;

import android.view.View;

import com.zalririx.ad.tigermachine.TigerMachineController;

final class AdClickListener
    implements android.view.View.OnClickListener
{

    final Launcher launcher;
    private final TigerMachineController adController;

    AdClickListener(Launcher launcher, TigerMachineController controller)
    {
        this.launcher = launcher;
        adController = controller;
    }

    public final void onClick(View view)
    {
        if (!TigerMachineController.isShowing)
        {
            // The ad is shown with the application context, not the launcher activity itself.
            adController.show(launcher.getApplicationContext());
        }
    }
}
