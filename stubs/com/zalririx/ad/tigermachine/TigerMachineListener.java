// Stand-in for the TigerMachine ad-panel SDK: told when the panel shows and hides.
package com.zalririx.ad.tigermachine;

public interface TigerMachineListener {
    void onShow();

    void onHide();
}
