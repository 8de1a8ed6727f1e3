/*
 * Forwards the system TIME_TICK broadcast, which Android sends once a minute and only to receivers
 * registered at runtime, to an OnTimeChangeListener.
 */
package cn.com.zalrifen.qushangxue.attendance.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.com.zalrifen.qushangxue.attendance.interfaces.OnTimeChangeListener;

public class MyTimeChangeReceiver extends BroadcastReceiver {
	private OnTimeChangeListener onTimeChangeListener;
	/**
	 * Built at field initialisation, so getIntentFilter() returns the same filter every time; the
	 * intent content is never read.
	 */
	private IntentFilter intentFilter = new IntentFilter("android.intent.action.TIME_TICK");

	@Override
	public void onReceive(Context context, Intent intent) {
		if (onTimeChangeListener != null) {
			onTimeChangeListener.timeChange();
		}
	}

	public synchronized IntentFilter getIntentFilter() {
		return intentFilter;
	}

	public MyTimeChangeReceiver(OnTimeChangeListener tempOnTimeChangeListener) {
		this.onTimeChangeListener = tempOnTimeChangeListener;
	}
}
