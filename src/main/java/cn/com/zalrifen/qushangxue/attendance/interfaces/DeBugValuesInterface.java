package cn.com.zalrifen.qushangxue.attendance.interfaces;

/**
 * Debug switches. A class, not an interface, because MyApplication forces them off in release
 * builds.
 */
public class DeBugValuesInterface {
    public static boolean deBug = false;
    public static boolean deBug_voice = false;//声音减半
    public static boolean deBug_longtimeRecorder = false;//一直录像
    public static boolean deBug_shortTime2SendCommand = false;//缩短取命令间隔
    public static boolean debug_isNotUpLoadData = false;//不上传录像数据
    public static boolean debug_withOutNet = false;//无网络调试
    public static boolean debug_with_virtual_Menjin = false;//虚拟门禁
    public static boolean isDeBugForProduct = false;//生产测试
    public static boolean isDeBugOnlineVersion = false;//线上调试版本
}
