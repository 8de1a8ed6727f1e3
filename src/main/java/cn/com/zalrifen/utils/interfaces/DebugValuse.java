package cn.com.zalrifen.utils.interfaces;

import cn.com.zalrifen.utils.enums.ServerType;

/**
 * 调试开关, 发布版本由 MyApplication 全部置为 false
 */
public class DebugValuse {
    public static boolean deBug = false;
    public static boolean deBug_videoOnline = false;
    public static boolean deBug_visitorPermission = false;
    public static boolean deBug_alive = false;
    public static boolean deBug_modHeadPwd = false;
    public static boolean deBug_locaCamera = false;
    public static boolean deBug_locaVideoUpload = false;
    public static boolean deBug_Loca = false;
    public static boolean deBug_NoNeedVerify = false;
    public static boolean debug_forbiddenOpenfaceTest = false;
    public static boolean debug_getRosterInfoAlways = false;
    public static boolean debug_NoNeedGetHeadAlways = false;
    public static ServerType serverType = ServerType.onlineServer;
}
