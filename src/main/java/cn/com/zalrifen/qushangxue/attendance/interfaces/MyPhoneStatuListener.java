/*
 * Passes each signal strength change to the base PhoneStateListener, then reads the GSM signal
 * strength from it.
 */
package cn.com.zalrifen.qushangxue.attendance.interfaces;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

public class MyPhoneStatuListener extends PhoneStateListener {
    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        signalStrength.getGsmSignalStrength();
    }
}
