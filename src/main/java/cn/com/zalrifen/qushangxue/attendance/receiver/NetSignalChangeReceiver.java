/*
 * Watches network changes and reports which kind of link is active to an
 * OnWiFiSignalChangeListener, which is also a PhoneStateListener. Any of the filter's actions
 * triggers one check of the active network: Wi-Fi reports its RSSI, Ethernet reports locaNet, and
 * everything else reports locaLET and subscribes the same listener to cellular signal strength
 * callbacks. The Wi-Fi and Ethernet paths unsubscribe it again, so the telephony subscription
 * stays live only while neither of them is active.
 */
package cn.com.zalrifen.qushangxue.attendance.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import cn.com.zalrifen.utils.ELog;

/**
 * 网络状态变化接收器（监听wifi与4G之间的切换）
 */
@Deprecated
public class NetSignalChangeReceiver extends BroadcastReceiver {
    /**
     * Also added to the filter, so app code can force a re-check by broadcasting this action.
     */
    public static final String action = "cn.com.zalrifen.qushangxue.attendance.receiver.NetSignalChangeReceiver";
    private OnWiFiSignalChangeListener onWiFiSignalChangeListener;
    private IntentFilter intentFilter = new IntentFilter();

    @Override
    public void onReceive(Context context, Intent intent) {
        ELog.i("WiFiSignalChangeReceiver", "siganl=");
        if (onWiFiSignalChangeListener != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null result (no connection) falls through to the else branch, the same as mobile
            // data.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int rssi = wifiInfo.getRssi();
                //WiFi网络
                onWiFiSignalChangeListener.wifiChange(rssi);
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // LISTEN_NONE replaces the listener's earlier event mask, stopping the strength
                // callbacks started in the else branch.
                tm.listen(onWiFiSignalChangeListener, PhoneStateListener.LISTEN_NONE);
            } else if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                onWiFiSignalChangeListener.locaNet();
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                tm.listen(onWiFiSignalChangeListener, PhoneStateListener.LISTEN_NONE);
            } else {
                onWiFiSignalChangeListener.locaLET();
                //due to signal可能变化 每次回调
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Repeated broadcasts re-register the same listener; listen replaces its event set
                // rather than adding a second subscription.
                tm.listen(onWiFiSignalChangeListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS); //开始监听
            }
        }
    }

    public IntentFilter getIntentFilter() {
        return intentFilter;
    }

    public NetSignalChangeReceiver(OnWiFiSignalChangeListener onWiFiSignalChangeListener) {

        intentFilter.addAction("android.net.wifi.RSSI_CHANGED");
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");

        intentFilter.addAction(NetSignalChangeReceiver.action);
        this.onWiFiSignalChangeListener = onWiFiSignalChangeListener;
    }
}
