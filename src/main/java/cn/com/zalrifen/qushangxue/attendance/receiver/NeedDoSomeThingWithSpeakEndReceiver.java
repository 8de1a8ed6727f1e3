/*
 * Relays a broadcast whose action is this class's canonical name to a listener, passing along the
 * string extra stored under the key "tag". The tag value lets one listener tell apart what should
 * happen after each broadcast.
 */
package cn.com.zalrifen.qushangxue.attendance.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 需要在播放完成后做某事
 */

public class NeedDoSomeThingWithSpeakEndReceiver extends BroadcastReceiver {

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
    private OnNeedDoSomeThingWithSpeakEndListener onNeedDoSomeThingWithSpeakEndListener;

    public NeedDoSomeThingWithSpeakEndReceiver(OnNeedDoSomeThingWithSpeakEndListener listener) {
        onNeedDoSomeThingWithSpeakEndListener = listener;
        // Using the canonical class name as the action means senders need no separate constant,
        // but renaming or moving the class changes the action and senders must follow.
        intentFilter = new IntentFilter(NeedDoSomeThingWithSpeakEndReceiver.class.getCanonicalName());
    }


    public interface OnNeedDoSomeThingWithSpeakEndListener {
        String TAG = "tag";

        void doSomeThingWithSpeakEnd(String tag);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // If the sender set no "tag" extra, getStringExtra yields null and the listener receives
        // null.
        if (onNeedDoSomeThingWithSpeakEndListener != null)
            onNeedDoSomeThingWithSpeakEndListener.doSomeThingWithSpeakEnd(intent.getStringExtra(OnNeedDoSomeThingWithSpeakEndListener.TAG));

    }
}
