/*
 * Holds the fixed target of one door-open command, device serial, IP and door id, which
 * OpenDoorOperation passes to OpenDoor.
 */
package cn.com.zalrifen.qushangxue.attendance.service;

/**
 * 开门的信息类
 */
class OpenDoorInfo {
    private final int devSn;//门禁
    private final String ip;
    private final int doorid;//门

    public OpenDoorInfo(int devSn, String ip, int doorid) {
        this.devSn = devSn;
        this.ip = ip;
        this.doorid = doorid;
    }

    public int getDevSn() {
        return devSn;
    }

    public String getIp() {
        return ip;
    }

    public int getDoorid() {
        return doorid;
    }
}
