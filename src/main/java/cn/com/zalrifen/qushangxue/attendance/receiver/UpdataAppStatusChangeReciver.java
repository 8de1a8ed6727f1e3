/*
 * Forwards a broadcast with the action string below to
 * OnUpdataStatusChangeListenner.appStatusChange(), reading no extras.
 */
package cn.com.zalrifen.qushangxue.attendance.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 更新考勤软件
 */
public class UpdataAppStatusChangeReciver extends BroadcastReceiver {
    /**
     * Unlike the other action constants this one is not final; reassigning it affects only
     * receivers constructed afterwards, since existing filters keep the string they were built
     * with.
     */
    public static String action = "cn.com.zalrifen.qushangxue.attendance.receiver.UpdataAppStatusChangeReciver";
    private OnUpdataStatusChangeListenner onUpdataStatusChangeListenner;
    private IntentFilter intentFilter;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null != onUpdataStatusChangeListenner) {
            onUpdataStatusChangeListenner.appStatusChange();
        }
    }

    public IntentFilter getIntentFilter() {
        return intentFilter;
    }


    public UpdataAppStatusChangeReciver(OnUpdataStatusChangeListenner onUpdataStatusChangeListenner) {
        this.onUpdataStatusChangeListenner = onUpdataStatusChangeListenner;
        // The filter is built once here, from the value action holds at construction time.
        intentFilter = new IntentFilter(action);
    }

    public interface OnUpdataStatusChangeListenner {
        void appStatusChange();
    }
}
