/*
 * Reports a broadcast whose action is this class's canonical name to
 * OnSDCardNotEnoughListener.sdCardNotEnough(), ignoring extras.
 */
package cn.com.zalrifen.qushangxue.attendance.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * sd卡内存不足接收器
 */
public class SDCardNotEnoughReceiver extends BroadcastReceiver {
    private IntentFilter intentFilter;

    /**
     * 放广播的classname主要用于区分相同的msg
     */
    public IntentFilter getIntentFilter() {
        return intentFilter;
    }

    /**
     * 接口监听
     */
    private OnSDCardNotEnoughListener onSDCardNotEnoughListener;

    public SDCardNotEnoughReceiver(OnSDCardNotEnoughListener onSDCardNotEnoughListener) {

        this.onSDCardNotEnoughListener = onSDCardNotEnoughListener;
        // The action comes from the class name, so a rename or package move changes what senders
        // have to broadcast.
        intentFilter = new IntentFilter(SDCardNotEnoughReceiver.class.getCanonicalName());
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        // With no listener the broadcast is dropped silently.
        if (onSDCardNotEnoughListener != null) {

            onSDCardNotEnoughListener.sdCardNotEnough();
        }

    }

    public interface OnSDCardNotEnoughListener {
        void sdCardNotEnough();
    }
}
