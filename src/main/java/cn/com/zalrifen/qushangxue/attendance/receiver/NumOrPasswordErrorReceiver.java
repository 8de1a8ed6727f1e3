/*
 * Turns a broadcast with the action string below into
 * OnNumOrPasswordErrorListener.numPasswordError(), reading no extras. Callers create it with a
 * listener and register it with getIntentFilter().
 */
package cn.com.zalrifen.qushangxue.attendance.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 登录过程中帐号或密码错误消息接收器
 */
public class NumOrPasswordErrorReceiver extends BroadcastReceiver {
    /**
     * Senders must broadcast this exact string; it is not derived from the class name, unlike the
     * filters built from getCanonicalName elsewhere in this package.
     */
    public static final String action = "cn.com.zalrifen.qushangxue.attendance.receiver.NumOrPasswordErrorReciver";
    private OnNumOrPasswordErrorListener onNumOrPasswordErrorListener;
    private IntentFilter intentFilter;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (onNumOrPasswordErrorListener != null) {

            onNumOrPasswordErrorListener.numPasswordError();
        }
    }

    public IntentFilter getIntentFilter() {
        return intentFilter;
    }

    public NumOrPasswordErrorReceiver(OnNumOrPasswordErrorListener onNumOrPasswordErrorListener) {
        this.onNumOrPasswordErrorListener = onNumOrPasswordErrorListener;
        intentFilter = new IntentFilter(action);
    }

    public interface OnNumOrPasswordErrorListener {
        void numPasswordError();
    }
}
