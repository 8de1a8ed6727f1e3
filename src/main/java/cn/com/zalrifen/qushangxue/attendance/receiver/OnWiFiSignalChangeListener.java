/*
 * Abstract PhoneStateListener that NetSignalChangeReceiver calls back with the Wi-Fi RSSI, for
 * Ethernet, or for the remaining case.
 */
package cn.com.zalrifen.qushangxue.attendance.receiver;

import android.telephony.PhoneStateListener;

/**
 * WiFi信号强度变化监听器
 */
@Deprecated
public abstract class OnWiFiSignalChangeListener extends PhoneStateListener {

    public abstract void wifiChange(int signal);

    public abstract void locaLET();

    public abstract void locaNet();
}
