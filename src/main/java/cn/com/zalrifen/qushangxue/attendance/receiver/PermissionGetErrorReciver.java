package cn.com.zalrifen.qushangxue.attendance.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 权限获取失败
 */
public class PermissionGetErrorReciver extends BroadcastReceiver {
    /**
     * No IntentFilter is built here, so a registration must supply this action itself.
     */
    public static final String action = "cn.com.zalrifen.qushangxue.attendance.receiver.PermissionGetErrorReciver";

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
