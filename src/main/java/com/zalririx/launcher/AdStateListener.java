/*
 * Keeps the static TigerMachineController.isShowing flag in step with the ad's visibility, setting
 * it on show and clearing it on hide, so AdClickListener will not open a second ad while one is
 * up.
 */
package com.zalririx.launcher;

import com.zalririx.ad.tigermachine.TigerMachineController;
import com.zalririx.ad.tigermachine.TigerMachineListener;

final class AdStateListener
    implements TigerMachineListener
{

    final Launcher launcher;

    AdStateListener(Launcher launcher)
    {
        this.launcher = launcher;
    }

    @Override
    public final void onShow()
    {
        TigerMachineController.isShowing = true;
    }

    @Override
    public final void onHide()
    {
        TigerMachineController.isShowing = false;
    }
}
