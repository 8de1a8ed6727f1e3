/*
 * Records the last heartbeat seen for one access-control board: its message ID, the board's device
 * ID and the time string. toString shows only the device and time, not the message ID.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

//门禁每一路最后一次心跳里面包的JavaBean
public class MenJinHeartDomain {
    /**
     * The 0 initializer is always replaced, since the only constructor assigns this field.
     */
    private int lastMenJinMsgID = 0;
    private int deviceID;//这一扇门在哪个门禁设备上面
    private String lastTime;

    public MenJinHeartDomain(int lastMenJinMsgID, int deviceID, String lastTime) {
        this.lastMenJinMsgID = lastMenJinMsgID;
        this.deviceID = deviceID;
        this.lastTime = lastTime;
    }


    @Override
    public String toString() {
        return "deviceID=" + deviceID + ",lastTime=" + lastTime;
    }

    public int getLastMenJinMsgID() {
        return lastMenJinMsgID;
    }

    public void setLastMenJinMsgID(int lastMenJinMsgID) {
        this.lastMenJinMsgID = lastMenJinMsgID;
    }

    public int getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(int deviceID) {
        this.deviceID = deviceID;
    }

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

}
