/*
 * Describes one door on an access-control board, keyed by door ID and the ID of its board. It also
 * carries the face-capture settings that FaceMachineInterface exposes: work type, in/out type,
 * capture IP, face capacity and whether the capture device is a network camera. Control type, open
 * duration and online state are transient live values, so a deserialized door has 0/false for them
 * until a board refresh sets them again. toString(Context) builds the localized multi-line text
 * shown for the door.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import android.content.Context;
import android.text.TextUtils;

import cn.com.zalrifen.qushangxue.attendance.interfaces.FaceMachineInterface;
import cn.com.zalrifen.utils.enums.MenJinDoorWorkType;
import cn.com.zalrifen.utils.enums.OpenDoorAttenType;

import java.io.Serializable;

//门禁中某一扇门的信息   一扇门的JavaBean
public class MenJinDoorDomain implements Serializable, FaceMachineInterface {
    private static final long serialVersionUID = 1L;
    private int doorID;
    private int deviceID;//这一扇门在哪个门禁设备上面
    private String doorName;//门别名
    /**
     * Transient: 0 after deserialization, which toString(Context) prints as "--".
     */
    private transient byte contrlType;
    private transient byte durTime;
    private boolean isCanOpen;
    private boolean isDisable;
    private transient boolean isOnline;
    /*当前通道的进出门类型*/
    private byte openDoorType = OpenDoorAttenType.unknown.getTypeNum();
    /**
     * Doors default to card mode; getDoorWorkTypeID and getMenJinDoorWorkTypeID read this same
     * field.
     */
    private int menJinDoorWorkTypeID = MenJinDoorWorkType.Card.getId();
    private String CO_IP;//人脸采集IP 地址
    /**
     * Defaults to one face until configured.
     */
    private int MaxSupportFaceNum = 1;//最多支持人脸数量Number
    private boolean isIpc;

    public void setIpc(boolean ipc) {
        isIpc = ipc;
    }

    @Override
    public byte getOpenDoorType() {
        return openDoorType;
    }

    @Override
    public int getDoorWorkTypeID() {
        return menJinDoorWorkTypeID;
    }

    @Override
    public boolean isIpc() {
        return isIpc;
    }


    public void setOpenDoorType(byte openDoorType) {
        this.openDoorType = openDoorType;
    }

    /**
     * Form used for live board data; the name stays null and isCanOpen/isDisable stay false.
     */
    public MenJinDoorDomain(int doorID, int deviceID, byte contrlType, byte durTime) {
        this.doorID = doorID;
        this.deviceID = deviceID;
        this.contrlType = contrlType;
        this.durTime = durTime;
    }

    /**
     * Form used for configured doors; control type and duration stay 0 until a refresh sets them.
     */
    public MenJinDoorDomain(int doorID, int deviceID, String doorName, boolean isCanOpen, boolean isDisable) {
        this.doorID = doorID;
        this.deviceID = deviceID;
        this.doorName = doorName;
        this.isCanOpen = isCanOpen;
        this.isDisable = isDisable;
    }

    public int getMenJinDoorWorkTypeID() {
        return menJinDoorWorkTypeID;
    }

    public void setMenJinDoorWorkTypeID(int menJinDoorWorkTypeID) {
        this.menJinDoorWorkTypeID = menJinDoorWorkTypeID;
    }

    public String getCO_IP() {
        // Never returns null: an unset IP reads as "", which getIP passes on to
        // FaceMachineInterface callers.
        return CO_IP == null ? "" : CO_IP;
    }

    public void setCO_IP(String CO_IP) {
        this.CO_IP = CO_IP;
    }

    @Override
    public int getMaxSupportFaceNum() {
        return MaxSupportFaceNum;
    }

    @Override
    public String getIP() {
        return getCO_IP();
    }

    public void setMaxSupportFaceNum(int maxSupportFaceNum) {
        MaxSupportFaceNum = maxSupportFaceNum;
    }

    /**
     * Takes a Context only to resolve localized names for the in/out and work types. It is an
     * overload, not an override of Object.toString.
     */
    public String toString(Context context) {
        StringBuilder sb = new StringBuilder();
        // A null door name prints as "null"; zero control type or duration prints "--".
        sb.append("\n\t\t门编号:" + doorID + ",门别名:" + doorName + "," + "控制方式:" + (contrlType == 0 ? "--" : contrlType) + "," + "开门时长:" + (durTime == 0 ? "--" : durTime));
        sb.append(",进出门类型:" + OpenDoorAttenType.getOpenTypeStr(context, openDoorType));//签到，签退，无
        sb.append("\n\t\t\t\t\t\t\t工作类型:"+MenJinDoorWorkType.getStrByID(context,menJinDoorWorkTypeID));
        // The face-device section is added only when a capture IP is set, since the count and
        // device type mean nothing without one.
        if (!TextUtils.isEmpty(CO_IP)) {
            sb.append("\n\t\t\t\t\t\t\t");
            sb.append("人脸采集设备的IP:");
            sb.append(CO_IP);
            sb.append("\n\t\t\t\t\t\t\t");
            sb.append("最大支持的人脸数量:");
            sb.append(MaxSupportFaceNum);
            sb.append("\n\t\t\t\t\t\t\t");
            sb.append("设备类型:");
            String devType = isIpc ? "网络摄像机" : "人脸识别设备";
            sb.append(devType);
        }
        return sb.toString();
    }


    public int getDoorID() {
        return doorID;
    }

    public void setDoorID(int doorID) {
        this.doorID = doorID;
    }

    public int getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(int deviceID) {
        this.deviceID = deviceID;
    }

    public byte getContrlType() {
        return contrlType;
    }

    public void setContrlType(byte contrlType) {
        this.contrlType = contrlType;
    }

    public byte getDurTime() {
        return durTime;
    }

    public void setDurTime(byte durTime) {
        this.durTime = durTime;
    }

    public String getDoorName() {
        return doorName;
    }

    public void setDoorName(String doorName) {
        this.doorName = doorName;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public boolean isCanOpen() {
        return isCanOpen;
    }

    public void setCanOpen(boolean isCanOpen) {
        this.isCanOpen = isCanOpen;
    }

    public boolean isDisable() {
        return isDisable;
    }

    public void setDisable(boolean isDisable) {
        this.isDisable = isDisable;
    }

}
