/*
 * Serializable bundle of a device's basic settings: identifier, wake and shutdown codes, the
 * machine type and access-control objects, and boolean switches for door opening, cameras, RFID,
 * time limits, local time and face attendance. The sixteen-argument constructor assigns every
 * field, and each field also has its own getter and setter. Callers can therefore build the whole
 * object once and then change single options.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import java.io.Serializable;

/**
 * 基本设置及保存
 */
public class NewSetting implements Serializable {

    public boolean isCanOpenDoor() {
        return isCanOpenDoor;
    }

    public void setCanOpenDoor(boolean isCanOpenDoor) {
        this.isCanOpenDoor = isCanOpenDoor;
    }

    public MachineTypeDomain getMachineTypeDomain() {
        return machineTypeDomain;
    }

    public void setMachineTypeDomain(MachineTypeDomain machineTypeDomain) {
        this.machineTypeDomain = machineTypeDomain;
    }

    public boolean isUseHKCamera() {
        return isUseHKCamera;
    }

    public void setUseHKCamera(boolean isUseHKCamera) {
        this.isUseHKCamera = isUseHKCamera;
    }

    /**
     * Covers the three strings, isCheck, both domain objects, isCanOpenDoor and isUsePhone2Car;
     * the camera, RFID, auto-start, time and face-attendance switches are not printed, so two
     * settings with equal text can still differ. machineTypeDomain is null-checked explicitly,
     * while menJinDomain relies on string concatenation, which also prints "null" for a null
     * reference.
     */
    @Override
    public String toString() {
        return "ICID:" + ICID + ",Password:" + Password
                + ",shutDownCard:" + shutDownCard + ",isCheck=" + isCheck
                + ",machineTypeDomain=" + (machineTypeDomain == null ? "null" : machineTypeDomain.toString())
                + ",menJinDomain=" + menJinDomain + ",isCanOpenDoor=" + isCanOpenDoor + ",isUsePhone2Car=" +
                isUsePhone2Car;
    }

    /**
     * Fixed version number: if fields are added later without changing it, older serialized
     * settings still deserialize and the new fields come back at their Java defaults.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 机器识别码
     */
    private String ICID;
    /**
     * 唤醒口令
     */
    private String Password;
    /**
     * 关机口令
     */
    private String shutDownCard;
    private boolean isCheck;
    /**
     * A non-null machineTypeDomain or menJinDomain is written as part of this object, so those
     * classes must be Serializable or writing the settings throws NotSerializableException.
     */
    private MachineTypeDomain machineTypeDomain;
    /**
     * 开门权限
     */
    private boolean isCanOpenDoor;
    private MenJinDomain menJinDomain;
    /**
     * The false default is always replaced, because the only constructor assigns this field from
     * its argument.
     */
    private boolean isUsePhone2Car = false;

    /**
     * 启动时运行
     */
    private boolean isAuto;

    /**
     * 使用后置摄像头
     */
    private boolean isBackCamare;
    /**
     * 预览镜像
     */
    private boolean isPerviewMirroring;

    public boolean isOpenRfid() {
        return isOpenRfid;
    }

    public void setOpenRfid(boolean isOpenRfid) {
        this.isOpenRfid = isOpenRfid;
    }

    private boolean isOpenRfid; // 是否打开RFID
    private boolean isUseHKCamera; // 是否使用海康摄像头

    private boolean isNotUseTimeLimit; // 不使用时间段
    public boolean isNotUseTimeLimit() {
        return isNotUseTimeLimit;
    }

    public void setNotUseTimeLimit(boolean notUseTimeLimit) {
        isNotUseTimeLimit = notUseTimeLimit;
    }

    private boolean isUserLocaTime; // 使用本地时间

    private boolean isUseFaceAtten; // 是否使用人脸识别考勤

    /**
     * Parameters run in a different order from the assignments below, and many neighbouring
     * parameters are booleans, so swapped arguments compile silently; match each call position
     * against this parameter list.
     */
    public NewSetting(String iCID, String password, String shutDownCard,
                      boolean isCheck, MachineTypeDomain machineTypeDomain,
                      boolean isCanOpenDoor, MenJinDomain menJinDomain, boolean isUsePhone2Car,
                      boolean isAuto, boolean isBackCamare, boolean isPerviewMirroring, boolean isOpenRfid, boolean
                              isUseHKCamera,
                      boolean isNotUseTimeLimit,
                      boolean isUserLocaTime,
                      boolean isUseFaceAtten) {
        super();
        ICID = iCID;
        this.isUseFaceAtten = isUseFaceAtten;
        this.isUserLocaTime = isUserLocaTime;
        this.isNotUseTimeLimit = isNotUseTimeLimit;
        this.isUseHKCamera = isUseHKCamera;
        this.isAuto = isAuto;
        this.isUsePhone2Car = isUsePhone2Car;
        Password = password;
        this.isBackCamare = isBackCamare;
        this.shutDownCard = shutDownCard;
        this.isCheck = isCheck;
        this.machineTypeDomain = machineTypeDomain;
        this.isCanOpenDoor = isCanOpenDoor;
        this.menJinDomain = menJinDomain;
        this.isPerviewMirroring = isPerviewMirroring;
        this.isOpenRfid = isOpenRfid;
    }

    public boolean isUseFaceAtten() {
        return isUseFaceAtten;
    }

    public void setUseFaceAtten(boolean useFaceAtten) {
        isUseFaceAtten = useFaceAtten;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public String getICID() {
        return ICID;
    }

    public void setICID(String iCID) {
        ICID = iCID;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getShutDownCard() {
        return shutDownCard;
    }

    public void setShutDownCard(String shutDownCard) {
        this.shutDownCard = shutDownCard;
    }

    public boolean isUserLocaTime() {
        return isUserLocaTime;
    }

    public void setUserLocaTime(boolean isUserLocaTime) {
        this.isUserLocaTime = isUserLocaTime;
    }

    public MenJinDomain getMenJinDomain() {
        return menJinDomain;
    }

    public void setMenJinDomain(MenJinDomain menJinDomain) {
        this.menJinDomain = menJinDomain;
    }

    public boolean isUsePhone2Car() {
        return isUsePhone2Car;
    }

    public void setUsePhone2Car(boolean isUsePhone2Car) {
        this.isUsePhone2Car = isUsePhone2Car;
    }

    public boolean isAuto() {
        return isAuto;
    }

    public void setAuto(boolean isAuto) {
        this.isAuto = isAuto;
    }

    public boolean isBackCamare() {
        return isBackCamare;
    }

    public void setBackCamare(boolean isBackCamare) {
        this.isBackCamare = isBackCamare;
    }

    public boolean isPerviewMirroring() {
        return isPerviewMirroring;
    }

    public void setPerviewMirroring(boolean isPerviewMirroring) {
        this.isPerviewMirroring = isPerviewMirroring;
    }

}
