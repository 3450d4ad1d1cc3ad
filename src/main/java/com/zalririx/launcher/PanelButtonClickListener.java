/*
 * Passes a click on the panel button to the launcher's handlePanelButtonClick, whichever view was
 * clicked.
 */
package com.zalririx.launcher;

import android.view.View;

final class PanelButtonClickListener
    implements android.view.View.OnClickListener
{

    final Launcher launcher;

    PanelButtonClickListener(Launcher launcher)
    {
        this.launcher = launcher;
    }

    public final void onClick(View view)
    {
        launcher.handlePanelButtonClick();
    }
}
