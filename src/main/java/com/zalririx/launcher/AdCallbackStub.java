/*
 * Holds the launcher for an ad callback implementation that adds no methods of its own.
 */
package com.zalririx.launcher;

import com.zalririx.ad.tigermachine.TigerMachineCallback;

final class AdCallbackStub
    implements TigerMachineCallback
{

    final Launcher launcher;

    AdCallbackStub(Launcher launcher)
    {
        this.launcher = launcher;
    }
}
