/*
 * Describes one access-control board found on the network, identified by its numeric device ID,
 * plus the doors it controls. equals and hashCode use only deviceID, so boards with the same ID
 * are treated as one. The transient fields hold runtime state (last message ID, board time, report
 * server, config match) and are dropped when the object is serialized. addDoorInfo merges door
 * records into the door list, updating a matching door or appending a new one.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @Description: 门禁设备列表的JavaBean
 */
public class MenJinDevDomain extends IPDomain implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Transient: after deserialization this is back to 0, as are the other transient fields (null
     * or false).
     */
    private transient int lastMsgID = 0;
    private int deviceID;
    private String version;
    private String deviceMac;//门禁板的MAC
    private transient String menJinTime;//门禁的时间
    private boolean isChoice;
    private transient MenJinReportServerDomain jinReportServerDomain;
    /**
     * Serialized with the board, unlike the runtime fields around it; read it through
     * getJinDoorDomains, which creates it when null.
     */
    private ArrayList<MenJinDoorDomain> jinDoorDomains;//这个门禁设备下所有的门的信息
    private transient boolean isFindInConFig;//是否在配置表里面找到！

    public MenJinDevDomain(String deviceName, String deviceIP, String userName, int deviceID, String deviceMac) {
        super(deviceName, deviceIP, userName);
        this.deviceID = deviceID;
        this.deviceMac = deviceMac;
    }

    public MenJinDevDomain(String deviceName, String deviceIP, String userName, int deviceID, String deviceMac, String version) {
        super(deviceName, deviceIP, userName);
        this.deviceID = deviceID;
        this.deviceMac = deviceMac;
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "deviceID=" + deviceID + super.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Name, IP, MAC and version are ignored, so two objects with the same deviceID are equal
        // even if their addresses differ.
        if (o instanceof MenJinDevDomain) {
            MenJinDevDomain other = (MenJinDevDomain) o;
            if (deviceID == other.getDeviceID())
                return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses deviceID itself as the hash, which matches the ID-only equals.
        return deviceID;
    }

    public int getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(int deviceID) {
        this.deviceID = deviceID;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public boolean isChoice() {
        return isChoice;
    }

    public void setChoice(boolean isChoice) {
        this.isChoice = isChoice;
    }

    public MenJinReportServerDomain getJinReportServerDomain() {
        return jinReportServerDomain;
    }

    public void setJinReportServerDomain(MenJinReportServerDomain jinReportServerDomain) {
        this.jinReportServerDomain = jinReportServerDomain;
    }

    //设备ID的第一位数字表示门的数量
    public int getDoorNum() {
        // Takes the first decimal digit of the ID, e.g. deviceID 423110050 gives 4 doors. A
        // negative ID yields "-" here, and parseInt then throws NumberFormatException.
        String strDevID = deviceID + "";
        return Integer.parseInt(strDevID.substring(0, 1));
    }

    public ArrayList<MenJinDoorDomain> getJinDoorDomains() {
        if (jinDoorDomains == null) {
            jinDoorDomains = new ArrayList<>();
        }
        return jinDoorDomains;
    }

    //把另外一个门添加到这里
    ///如果这里没有，就添加到这里。否则就进行更新。
    public void addDoorInfo(MenJinDoorDomain menJinDoorDomainTemp) {
        //找到所有已经存在的MenJinDoorDomain;
        ArrayList<MenJinDoorDomain> jinDoorDomains = getJinDoorDomains();
        // The scan stops with no change at the first stored door whose device ID differs from this
        // board's.
        for (int i = 0; i < jinDoorDomains.size(); i++) {
            if (jinDoorDomains.get(i).getDeviceID() != deviceID) {
                return;
            }
            // Doors are matched by door ID only, so at most the first matching entry is updated.
            if (jinDoorDomains.get(i).getDoorID() == menJinDoorDomainTemp.getDoorID()) {
                if (!TextUtils.isEmpty(menJinDoorDomainTemp.getDoorName())) {//门别名不为空，才更新门别名
                    jinDoorDomains.get(i).setDoorName(menJinDoorDomainTemp.getDoorName());
                }
                // Control type, open duration and online state are always copied. Flags such as
                // isCanOpen, isDisable and the door work settings are left as stored.
                jinDoorDomains.get(i).setContrlType(menJinDoorDomainTemp.getContrlType());
                jinDoorDomains.get(i).setDurTime(menJinDoorDomainTemp.getDurTime());
                jinDoorDomains.get(i).setOnline(menJinDoorDomainTemp.isOnline());
                return;
            }
        }
        //如果没有找到，就添加到这里

        jinDoorDomains.add(menJinDoorDomainTemp);
    }


    public void setJinDoorDomains(ArrayList<MenJinDoorDomain> jinDoorDomains) {
        this.jinDoorDomains = jinDoorDomains;
    }

    public String getMenJinTime() {
        return menJinTime;
    }

    public void setMenJinTime(String menJinTime) {
        this.menJinTime = menJinTime;
    }

    public boolean isFindInConFig() {
        return isFindInConFig;
    }

    public void setFindInConFig(boolean isFindInConFig) {
        this.isFindInConFig = isFindInConFig;
    }

    public int getLastMsgID() {
        return lastMsgID;
    }

    public void setLastMsgID(int lastMsgID) {
        this.lastMsgID = lastMsgID;
    }
}
