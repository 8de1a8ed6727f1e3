package cn.com.zalrifen.utils;

import android.util.Log;

/**
 * logcat 日志: i 只在调试时输出, e 总是输出
 */
public class ELog {

    private static boolean deBug = false;

    public static void setDeBug(boolean deBug) {
        ELog.deBug = deBug;
    }

    public static void i(String tag, String msg) {
        if (deBug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void i(Class<?> tag, String msg) {
        i(tag.getSimpleName(), msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
