// Stand-in for the TigerMachine ad-panel SDK: the callback the host hands to the controller.
package com.zalririx.ad.tigermachine;

public interface TigerMachineCallback {
}
