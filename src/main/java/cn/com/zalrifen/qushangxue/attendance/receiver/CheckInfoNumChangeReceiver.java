/*
 * Turns a broadcast carrying the action string below into a call on OnCheckInfoNumChangeListener,
 * ignoring the intent's extras. The owner builds the receiver with a listener, then registers it
 * with getIntentFilter(), which matches only that action.
 */
package cn.com.zalrifen.qushangxue.attendance.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 判断待发送信息条数
 */
public class CheckInfoNumChangeReceiver extends BroadcastReceiver {
    public static final String action = "cn.com.zalrifen.qushangxue.attendance.receiver.CheckInfoNumChangeReceiver";
    private OnCheckInfoNumChangeListener infoNumChangeListener;
    private IntentFilter intentFilter;

    @Override
    public void onReceive(Context context, Intent intent) {

        // A null listener makes each broadcast a no-op instead of a crash.
        if (infoNumChangeListener != null) {

            infoNumChangeListener.checkInfoNumChange();
        }
    }

    public IntentFilter getIntentFilter() {
        return intentFilter;
    }

    public CheckInfoNumChangeReceiver(OnCheckInfoNumChangeListener onCheckInfoNumChangeListener) {
        this.infoNumChangeListener = onCheckInfoNumChangeListener;
        intentFilter = new IntentFilter(action);
    }

    public interface OnCheckInfoNumChangeListener {
        void checkInfoNumChange();
    }
}
