package cn.com.zalrifen.utils;

import android.os.Handler;
import android.os.Message;

/**
 * 取一个 Message 并发送到 handler, 返回 sendMessage 的结果
 */
public class EMessage {

    public static boolean obtain(Handler handler, int what) {
        return handler.sendMessage(Message.obtain(handler, what));
    }

    public static boolean obtain(Handler handler, int what, int arg1) {
        return handler.sendMessage(Message.obtain(handler, what, arg1, 0));
    }

    public static boolean obtain(Handler handler, int what, Object obj) {
        return handler.sendMessage(Message.obtain(handler, what, obj));
    }

    public static boolean obtain(Handler handler, int what, int arg1, Object obj) {
        return handler.sendMessage(Message.obtain(handler, what, arg1, 0, obj));
    }

    public static boolean obtain(Handler handler, int what, int arg1, int arg2, Object obj) {
        return handler.sendMessage(Message.obtain(handler, what, arg1, arg2, obj));
    }

    public static boolean obtainDelayed(Handler handler, int what, long delayMillis) {
        return handler.sendMessageDelayed(Message.obtain(handler, what), delayMillis);
    }
}
