// Stand-in for the TigerMachine ad-panel SDK's controller: headless and offline. show() draws no
// panel; it reports the panel shown, counts the show, and reports it hidden again on the main thread.
package com.zalririx.ad.tigermachine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TigerMachineController {
    public static boolean isShowing;

    public int showCount;
    private TigerMachineListener listener;

    public TigerMachineController(Context context, TigerMachineCallback callback) {
    }

    public void setListener(TigerMachineListener listener) {
        this.listener = listener;
    }

    public void show(Context context) {
        showCount++;
        if (listener != null) {
            listener.onShow();
        }
        new Handler(Looper.getMainLooper()).post(this::hide);
    }

    public void hide() {
        if (listener != null) {
            listener.onHide();
        }
    }
}
