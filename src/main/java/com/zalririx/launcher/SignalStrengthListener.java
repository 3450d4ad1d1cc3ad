/*
 * Maps each GSM signal strength update to one of five bar icons, stores the chosen resource in
 * launcher.signalIconRes and sets it on the launcher's signal view.
 */
package com.zalririx.launcher;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

final class SignalStrengthListener extends PhoneStateListener
{

    final Launcher launcher;

    SignalStrengthListener(Launcher launcher)
    {
        super();
        this.launcher = launcher;
    }

    public final void onSignalStrengthsChanged(SignalStrength signalStrength)
    {
        super.onSignalStrengthsChanged(signalStrength);
        // ASU to dBm
        int dbm = (0 - 113) + signalStrength.getGsmSignalStrength() * 2;
        // Each dBm value falls in exactly one range: ASU 15 gives -113 + 30 = -83 dBm, above -84,
        // so four bars; ASU 14 gives -85 dBm, so three bars; ASU 99 first maps to four bars but is
        // then overridden below.
        if (dbm > -84)
        {
            launcher.signalIconRes = R.drawable.stat_sys_signal_4;
        } else
        if (dbm <= -84 && dbm > -95)
        {
            launcher.signalIconRes = R.drawable.stat_sys_signal_3;
        } else
        if (dbm <= -95 && dbm > -102)
        {
            launcher.signalIconRes = R.drawable.stat_sys_signal_2;
        } else
        if (dbm <= -102)
        {
            launcher.signalIconRes = R.drawable.stat_sys_signal_1;
        }
        String operatorName = ((TelephonyManager)launcher.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        // Without an operator name, or with an unknown strength (ASU 99), the empty-signal icon is shown.
        if (operatorName == null || operatorName.length() == 0 || signalStrength.getGsmSignalStrength() == 99)
        {
            launcher.signalIconRes = R.drawable.stat_sys_signal_0;
        }
        // The icon is set on every callback, even when the level has not changed.
        launcher.signalIconView.setImageResource(launcher.signalIconRes);
    }
}
