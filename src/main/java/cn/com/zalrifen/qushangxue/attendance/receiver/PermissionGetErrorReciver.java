/*
 * Passes the permission and location strings from a broadcast to
 * OnPermissionGetErrorListener.getPermissionError. Unlike the other receivers here it exposes no
 * IntentFilter, so whoever registers it must build one, for instance from action.
 */
package cn.com.zalrifen.qushangxue.attendance.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.zalrifen.qushangxue.attendance.interfaces.OnPermissionGetErrorListener;

/**
 * 权限获取失败
 */
public class PermissionGetErrorReciver extends BroadcastReceiver {
    /**
     * The action string a registration filter needs to match.
     */
    public static final String action = "cn.com.zalrifen.qushangxue.attendance.receiver.PermissionGetErrorReciver";
    private OnPermissionGetErrorListener onPermissionGetErrorListener;

    public PermissionGetErrorReciver(OnPermissionGetErrorListener onPermissionGetErrorListener) {
        this.onPermissionGetErrorListener = onPermissionGetErrorListener;
    }

    /**
     * Hands the extras that Tools.sendStringBrodCast_ErrorPermission puts ("permission", "loca")
     * to the listener.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing extras arrive as null, and a null listener makes the broadcast a no-op.
        if (onPermissionGetErrorListener != null) {
            onPermissionGetErrorListener.getPermissionError(intent.getStringExtra(OnPermissionGetErrorListener.TAG_PERMISSION),
                    intent.getStringExtra(OnPermissionGetErrorListener.TAG_LOCA));
        }
    }
}
