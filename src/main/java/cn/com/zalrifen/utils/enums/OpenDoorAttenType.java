package cn.com.zalrifen.utils.enums;

import android.content.Context;

/**
 * 进出方向: typeNum 为本地保存的值, type2Server 为上传给服务器的值
 */
public enum OpenDoorAttenType {
    in((byte) 1, 1, "签到"),
    out((byte) 2, 2, "签退"),
    unknown((byte) 0, 3, "无");

    private final byte typeNum;
    private final int type2Server;
    private final String str;

    OpenDoorAttenType(byte typeNum, int type2Server, String str) {
        this.typeNum = typeNum;
        this.type2Server = type2Server;
        this.str = str;
    }

    public byte getTypeNum() {
        return typeNum;
    }

    public int getType2Server() {
        return type2Server;
    }

    /**
     * 未知的值返回 unknown
     */
    public static OpenDoorAttenType getOpenDoorAttenType(byte typeNum) {
        for (OpenDoorAttenType type : values()) {
            if (type.typeNum == typeNum) {
                return type;
            }
        }
        return unknown;
    }

    public static int getOpenType2Server(byte typeNum) {
        return getOpenDoorAttenType(typeNum).type2Server;
    }

    public static String getOpenTypeStr(Context context, byte typeNum) {
        return getOpenTypeStr(typeNum);
    }

    public static String getOpenTypeStr(byte typeNum) {
        return getOpenDoorAttenType(typeNum).str;
    }
}
