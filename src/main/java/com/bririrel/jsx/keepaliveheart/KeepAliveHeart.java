package com.bririrel.jsx.keepaliveheart;

/**
 * 发给保活服务的一条心跳命令: heartType 1 正常心跳, 2 主动退出;
 * reStartLaunchActivityPath 为心跳停止后服务要重新启动的 Activity 类名
 */
public class KeepAliveHeart {

    private final byte heartType;
    private final String reStartLaunchActivityPath;

    public KeepAliveHeart(byte heartType, String reStartLaunchActivityPath) {
        this.heartType = heartType;
        this.reStartLaunchActivityPath = reStartLaunchActivityPath;
    }

    public byte getHeartType() {
        return heartType;
    }

    public String getReStartLaunchActivityPath() {
        return reStartLaunchActivityPath;
    }
}
