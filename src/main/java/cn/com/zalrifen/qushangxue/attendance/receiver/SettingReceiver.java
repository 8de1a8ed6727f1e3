/*
 * Maps a broadcast carrying SettingReceiver.action to OnSettingListener.needSetting(); intent
 * extras are ignored.
 */
package cn.com.zalrifen.qushangxue.attendance.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 需要用户进行设置的接收器
 */
public class SettingReceiver extends BroadcastReceiver {
    public static final String action = "cn.com.zalrifen.qushangxue.attendance.receiver.SettingReceiver";
    private OnSettingListener onSettingListener;

    public IntentFilter getIntentFilter() {
        return intentFilter;
    }

    /**
     * Set only in the constructor, so getIntentFilter() above always returns the filter for action
     * even though it is declared before this field.
     */
    private IntentFilter intentFilter;

    public SettingReceiver(OnSettingListener onSettingListener) {

        this.onSettingListener = onSettingListener;
        intentFilter = new IntentFilter(SettingReceiver.action);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // A null listener turns each broadcast into a no-op.
        if (onSettingListener != null) {

            onSettingListener.needSetting();
        }
    }

    public interface OnSettingListener {
        void needSetting();
    }
}
