/*
 * Holds the process-wide state of one attendance machine behind a lazily created singleton:
 * identity and password, roster lookup maps, open-time groups, door-control devices, face-data
 * queues and pending check records. Several values load on first read and are then cached: ICID
 * and password from the stored setting, base info from the database keyed by that ICID, and user
 * groups and app info through UpDataFromInternet.getObject. Setting base info rebuilds the
 * card-number maps that getRosterInfoByCardNum routes into, and setting the time frame rebuilds
 * the group-to-open-time index. Status setters store the value and broadcast
 * UpdataAppStatusChangeReciver.action so receivers can re-read it.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.com.zalrifen.qushangxue.attendance.enums.AttenStatusHead;
import cn.com.zalrifen.qushangxue.attendance.enums.CheckAppUpdataStatus;
import cn.com.zalrifen.qushangxue.attendance.enums.DataFormType;
import cn.com.zalrifen.qushangxue.attendance.enums.GetDataType;
import cn.com.zalrifen.qushangxue.attendance.enums.MenJinStatusType;
import cn.com.zalrifen.qushangxue.attendance.enums.SystemTimeUpdata;
import cn.com.zalrifen.qushangxue.attendance.greendao.DataBaseTools;
import cn.com.zalrifen.qushangxue.attendance.interfaces.DeBugValuesInterface;
import cn.com.zalrifen.qushangxue.attendance.receiver.UpdataAppStatusChangeReciver;
import cn.com.zalrifen.qushangxue.attendance.service.UpDataFromInternet;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.domains.APPInfo;
import cn.com.zalrifen.utils.interfaces.ConstHost;
import cn.com.zalrifen.utils.interfaces.DebugValuse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * @description 单例考勤机数据
 */
public class Machine {

    private AllTimeFrame allTimeFrame;
    /**
     * Index from time-group ID to that group's open times, rebuilt from allTimeFrame by
     * initAllTimeFrame2Map whenever setAllTimeFrame is called.
     */
    private SparseArray<ArrayList<AllTimeFrame.OpenTime>> openTimeSparseArray;
    private MachineBaseInfo machineBaseInfo;
    private AllUserGroups allUserGroups;
    /**
     * Single shared instance; created by getInstence on first use and replaceable through
     * setMachine.
     */
    private static Machine machine;
    private FileServerAddrWithStatus fileServerAddrWithStatus;


    private AttenStatus attenStatus;
    private String ICID;//机器ID
    private String Password;//机器密码
    private ConcurrentHashMap<String, CheckInfo> map_nearAttendance;//附近列表
    private List<FaceMachine> allFaceAttenMachines;//门禁对象使用
    /**
     * Synchronized list of found door devices; the reset and status helpers below update its
     * entries in place instead of rebuilding the list.
     */
    private List<MenJinDevNeedFindDomain> hadMenJinDevDomains = Collections.synchronizedList(new ArrayList<>());//已经找到的门禁设备  重复利用 不需要重新添加内容
    /**
     * The three roster maps are built lazily by their getRosters*HashMap lookups or eagerly by
     * setMachineBaseInfo; each maps one card identifier to the roster that owns it.
     */
    private HashMap<String, Rosters> allRosterMapFace;//学生卡serialNumber FACE   keyForStuCard  facenumber是由Face+keyForStuCard 构成的
    private HashMap<String, Rosters> allRosterMapIDIC;////学生卡serialNumber
    private HashMap<String, Rosters> allRosterMapRFID;//要结合学生卡  [ICID]+[id] 为学生RFID号  keyForStuCard
    /**
     * Both face queues are LinkedBlockingQueue, so producers and consumers on different threads
     * can share them without extra locking.
     */
    private LinkedBlockingQueue<DownloadFaceInfo> needUpdataFaceID = new LinkedBlockingQueue<>();//需要下载更新的FaceInfo  存储FaceID  不在为String情况下获取不到   serialNumber  facenumber
    private LinkedBlockingQueue<DownloadFaceInfo> getFaceErrorFaceID = new LinkedBlockingQueue<>();//需要下载更新的FaceInfo  存储serialNumber  facenumber  当前获取失败需要在获得的照片
    private int netWorkType = 2;
    private MachineTypeDomain machineType;
    private CanReadClassName canReadClassName;//是否语音播报班级

    public CanReadClassName getCanReadClassName() {
        return canReadClassName;
    }

    public void setCanReadClassName(CanReadClassName canReadClassName) {
        this.canReadClassName = canReadClassName;
    }

    /**
     * True as soon as at least one door device is in the found list, whatever its online status.
     */
    public boolean isHadMenJin() {
        return hadMenJinDevDomains.size() != 0;
    }

    /**
     * Without status info the machine is treated as not a kindergarten; otherwise only school type
     * ID 1 counts.
     */
    public boolean isKindGarden() {
        if (attenStatus == null || attenStatus.getICStatusInfo() == null)
            return false;
        else {
            return attenStatus.getICStatusInfo().getSchoolTypeID() == 1;
        }
    }

    public AttenStatus getAttenStatus() {
        return attenStatus;
    }

    public void setAttenStatus(AttenStatus attenStatus) {
        this.attenStatus = attenStatus;
    }

    public AllTimeFrame getAllTimeFrame() {
        return allTimeFrame;
    }

    public void setAllTimeFrame(AllTimeFrame allTimeFrame) {
        this.allTimeFrame = allTimeFrame;
        initAllTimeFrame2Map();
    }

    /**
     * With DeBugValuesInterface.deBug set, the stored HOST_IP is overwritten by
     * ConstHost.HOST_IP_WS on every read, so a value passed to setHOST_IP is replaced the next
     * time it is read.
     */
    public String getHOST_IP() {
        if (DeBugValuesInterface.deBug) {
            HOST_IP = ConstHost.HOST_IP_WS;
        }
        return HOST_IP;
    }

    /**
     * Returns null both when no address is stored and when its status is SystemTimeUpdata.failed,
     * so callers must treat null as no usable file server.
     */
    public String getFileServerAddrIP() {
        if (fileServerAddrWithStatus == null) {
            return null;
        } else if (fileServerAddrWithStatus.getSystemTimeUpdata() == SystemTimeUpdata.failed) {
            return null;
        } else
            return fileServerAddrWithStatus.getFileServerAddr().getIpAddress();
    }

    public void setFileServerAddr(FileServerAddrWithStatus fileServerAddrWithStatus) {
        this.fileServerAddrWithStatus = fileServerAddrWithStatus;
    }

    public void setHOST_IP(String HOST_IP) {
        this.HOST_IP = HOST_IP;
    }

    public int getLongTimeWrite() {
        return longTimeWrite;
    }

    public FileServerAddrWithStatus getFileServerAddrWithStatus() {
        return fileServerAddrWithStatus;
    }

    public void setLongTimeWrite(int longTimeWrite) {
        this.longTimeWrite = longTimeWrite;
    }

    /**
     * Loads on first use; if the fetched object is not an APPInfo (including null) the field stays
     * null and the next call tries again.
     */
    public APPInfo getFaceAppInfo() {
        if (FaceAppInfo == null) {
            Object faceApkObject = new UpDataFromInternet().getObject(UpDataFromInternet.faceApkInfo);
            if (faceApkObject instanceof APPInfo) {
                FaceAppInfo = (APPInfo) faceApkObject;
            }
        }
        return FaceAppInfo;
    }

    public APPInfo getFaceServiceAppInfo() {
        if (FaceServiceAppInfo == null) {
            Object faceServiceApkObject = new UpDataFromInternet().getObject(UpDataFromInternet.faceServiceApkInfo);
            if (faceServiceApkObject instanceof APPInfo) {
                FaceServiceAppInfo = (APPInfo) faceServiceApkObject;
            }
        }
        return FaceServiceAppInfo;
    }

    /**
     * Clearing the cached info makes the next getFaceServiceAppInfo call reload it through
     * UpDataFromInternet.
     */
    public void resetServiceFaceAppInfo() {
        FaceServiceAppInfo = null;
    }

    public void resetFaceAppInfo() {
        FaceAppInfo = null;
    }

    private CheckAppUpdataStatus checkFaceAppUpdataStatus = CheckAppUpdataStatus.FAILED;
    private CheckAppUpdataStatus checkFaceAppSereviceUpdataStatus = CheckAppUpdataStatus.FAILED;


    private APPInfo FaceServiceAppInfo;
    private APPInfo FaceAppInfo;
    private String HOST_IP;
    private int longTimeWrite;

    public LinkedBlockingQueue<DownloadFaceInfo> getNeedUpdataFaceID() {
        return needUpdataFaceID;
    }

    /**
     * Does nothing while no time frame is set, which leaves any earlier index untouched.
     */
    private void initAllTimeFrame2Map() {
        if (allTimeFrame == null)
            return;

        // The existing array is cleared rather than replaced, so groups missing from the new frame
        // do not linger.
        if (openTimeSparseArray == null) {
            openTimeSparseArray = new SparseArray<>();
        } else {
            openTimeSparseArray.clear();
        }

        List<AllTimeFrame.OpenTimeListBean> openTimeList = allTimeFrame.getOpenTimeList();
        for (AllTimeFrame.OpenTimeListBean openTimeListBean : openTimeList) {
            int groupID = openTimeListBean.getGroupID();
            ArrayList<AllTimeFrame.OpenTime> openTimeLists = openTimeListBean.getOpenTimeLists();
            // SparseArray.put replaces an existing key, so if two entries share a group ID the
            // later one in the list wins.
            openTimeSparseArray.put(groupID, openTimeLists);
        }
    }

    public LinkedBlockingQueue<DownloadFaceInfo> getGetFaceErrorFaceID() {
        return getFaceErrorFaceID;
    }

    public int getNetWorkType() {
        return netWorkType;
    }

    public void setNetWorkType(int netWorkType) {
        this.netWorkType = netWorkType;
    }

    /**
     * Null means either no index has been built yet, it is empty, or the given group ID has no
     * entry.
     */
    public ArrayList<AllTimeFrame.OpenTime> getOPenTimesByTimeGroupID(int id) {
        if (openTimeSparseArray == null || openTimeSparseArray.size() == 0)
            return null;
        return openTimeSparseArray.get(id);
    }

    /**
     * 填充 monitorColletion中FaceID  和serialNumber对应
     */
    private HashMap<String, String> completeFaceID2SerNum() {
        // Loads base info on demand through getMachineBaseInfo, so ICID must be resolvable; a null
        // roster list yields an empty map rather than null.
        ArrayList<Rosters> rosters = getMachineBaseInfo().getRosters();
        if (rosters == null) return new HashMap<>();
        HashMap<String, String> faceID2Sernum = new HashMap<>();
        for (Rosters rosters1 : rosters) {
            ArrayList<FaceInfoNet.FaceCards> faceCards = rosters1.getFaceInfo().getFaceCards();
            ArrayList<FaceInfoNet.FaceDatas> faceDatas = rosters1.getFaceInfo().getFaceDatas();
            // Rosters lacking either face cards or face data contribute nothing to the map.
            if (faceCards == null || faceDatas == null) continue;

            for (FaceInfoNet.FaceCards faceAllIDs : faceCards) {
                for (FaceInfoNet.FaceDatas idsFaceDatas : faceDatas) {
                    if (faceAllIDs.getICCardID() == faceAllIDs.getICCardID()) {
                        faceID2Sernum.put(idsFaceDatas.getFaceID() + "", faceAllIDs.getSerialNumber());
                    }
                }
            }
        }
        return faceID2Sernum;
    }

    public AttenStatusHead getHeadStatus() {
        // The debug flag short-circuits everything and reports the head as unusable.
        if (DebugValuse.debug_NoNeedGetHeadAlways) {
            return AttenStatusHead.unusable;
        }

        // Missing status info defaults to usable, the same result as head type 3.
        if (attenStatus == null || attenStatus.getICStatusInfo() == null)
            return AttenStatusHead.usable;

        // Maps head type to status, for example type 2 gives guardianUsable; any value outside 0
        // to 3 also falls back to usable.
        switch (attenStatus.getICStatusInfo().getHeadType()) {
            case 0:
                return AttenStatusHead.unusable;
            case 1:
                return AttenStatusHead.babyUsable;
            case 2:
                return AttenStatusHead.guardianUsable;
            case 3:
                return AttenStatusHead.usable;
            default:
                return AttenStatusHead.usable;
        }
    }

    /**
     * Marks every found device offline and clears its door time and report server, so afterwards
     * isNotFindOneDev returns true and, for a non-empty list, isNeedTrySetAgain returns true too.
     */
    public void resetMenJinDevInfo() {
        if (hadMenJinDevDomains != null) {
            for (int i = 0; i < hadMenJinDevDomains.size(); i++) {
                hadMenJinDevDomains.get(i).setJinStatusType(MenJinStatusType.NOT_AT_ONLINE);
                MenJinDevDomain menJinDevDomain = hadMenJinDevDomains.get(i).getMenJinDevDomain();
                hadMenJinDevDomains.get(i).setDoorInfoNeedSet(true);
                menJinDevDomain.setMenJinTime(null);
                menJinDevDomain.setJinReportServerDomain(null);
            }
        }
    }

    /**
     * Same clearing as resetMenJinDevInfo but for one device, and its online status is left as it
     * is.
     */
    public void resetOneMenJinDevInfo(MenJinDevNeedFindDomain menJinDevNeedFindDomain) {
        menJinDevNeedFindDomain.setDoorInfoNeedSet(true);
        menJinDevNeedFindDomain.getMenJinDevDomain().setMenJinTime(null);
        menJinDevNeedFindDomain.getMenJinDevDomain().setJinReportServerDomain(null);
    }


    /**
     * 保证每个 门禁的MenJinTiem getJinReportServerDomain不为null  若有为null的就需要重新设置
     * return 需要重新获取 返回true
     */
    public boolean isNeedTrySetAgain() {
        // Stops at the first device that lacks a time, lacks a report server or is flagged for
        // door setup; an empty list gives false.
        boolean isNeedFindAgin = false;
        for (int i = 0; i < hadMenJinDevDomains.size(); i++) {
            MenJinDevDomain menJinDevDomain = hadMenJinDevDomains.get(i).getMenJinDevDomain();
            if (menJinDevDomain.getMenJinTime() == null || hadMenJinDevDomains.get(i).isDoorInfoNeedSet() || menJinDevDomain.getJinReportServerDomain() == null) {
                isNeedFindAgin = true;
                break;
            }
        }
        return isNeedFindAgin;
    }

    /**
     * 一个在线的门禁设备都没有找到时返回true
     */
    public boolean isNotFindOneDev() {
        // Counts devices in any state other than NOT_AT_ONLINE; an empty list gives zero and
        // therefore true.
        if (hadMenJinDevDomains == null) return true;
        int NumBeFiound = 0;
        for (int i = 0; i < hadMenJinDevDomains.size(); i++) {
            if (hadMenJinDevDomains.get(i).getJinStatusType() != MenJinStatusType.NOT_AT_ONLINE) {
                NumBeFiound++;
            }
        }
        return NumBeFiound == 0;
    }

    /**
     * Returns false at the first offline device; an empty or null list counts as all found, so
     * this and isNotFindOneDev can both be true at once.
     */
    public boolean allMenJinDevHadFind() {
        if (hadMenJinDevDomains != null) {
            for (int i = 0; i < hadMenJinDevDomains.size(); i++) {
                if (hadMenJinDevDomains.get(i).getJinStatusType() == MenJinStatusType.NOT_AT_ONLINE) {
                    return false;
                }
            }
        }
        return true;
    }

    public GetDataType getAllRosterInfoType() {
        return allRosterInfoType;
    }

    public CheckAppUpdataStatus getCheckAttenAppUpdataStatus() {
        return checkAttenAppUpdataStatus;
    }

    public void setCheckAppUpdataStatus(Context context, CheckAppUpdataStatus checkAttenAppUpdataStatus) {
        // The log line runs before the assignment, so it records the previous status rather than
        // the new one.
        ELog.i("CheckAppUpdataStatus", "checkAttenAppUpdataStatus=" + this.checkAttenAppUpdataStatus);
        this.checkAttenAppUpdataStatus = checkAttenAppUpdataStatus;
        // Each status setter broadcasts the same action with no extras, so receivers must read the
        // new values back from this instance; context must be non-null.
        Intent intent = new Intent(UpdataAppStatusChangeReciver.action);
        context.sendBroadcast(intent);
    }

    public CheckAppUpdataStatus getCheckFaceAppSereviceUpdataStatus() {
        return checkFaceAppSereviceUpdataStatus;
    }

    public void setCheckFaceAppSereviceUpdataStatus(Context context, CheckAppUpdataStatus checkFaceAppSereviceUpdataStatus) {
        ELog.i("setCheckFaceAppUpdataStatus", "checkFaceAppUpdataStatus :" + checkFaceAppUpdataStatus);
        this.checkFaceAppSereviceUpdataStatus = checkFaceAppSereviceUpdataStatus;
        Intent intent = new Intent(UpdataAppStatusChangeReciver.action);
        context.sendBroadcast(intent);
    }

    public CheckAppUpdataStatus getCheckFaceAppUpdataStatus() {
        return checkFaceAppUpdataStatus;
    }

    public void setCheckFaceAppUpdataStatus(Context context, CheckAppUpdataStatus checkFaceAppUpdataStatus) {
        // Logs the new value, then stores it and notifies receivers through the shared broadcast.
        ELog.i("setCheckFaceAppUpdataStatus", "checkFaceAppUpdataStatus :" + checkFaceAppUpdataStatus);
        this.checkFaceAppUpdataStatus = checkFaceAppUpdataStatus;
        Intent intent = new Intent(UpdataAppStatusChangeReciver.action);
        context.sendBroadcast(intent);
    }

    private CheckAppUpdataStatus checkAttenAppUpdataStatus = CheckAppUpdataStatus.FAILED;

    private SystemTimeUpdata systemTimeUpdata = SystemTimeUpdata.none;
    private SystemTimeUpdata openTimeListStatus = SystemTimeUpdata.none;

    public SystemTimeUpdata getSystemTimeUpdata() {
        return systemTimeUpdata;
    }

    /**
     * Stores the system time check result and broadcasts so listeners can react; the previous
     * value is not logged.
     */
    public void setSystemTimeUpdata(Context context, SystemTimeUpdata systemTimeUpdata) {
        this.systemTimeUpdata = systemTimeUpdata;
        Intent intent = new Intent(UpdataAppStatusChangeReciver.action);
        context.sendBroadcast(intent);
    }

    public SystemTimeUpdata getOpenTimeListStatus() {
        return openTimeListStatus;
    }

    /**
     * Stores the time-group check result in openTimeListStatus, which getOpenTimeListStatus
     * returns, then broadcasts.
     */
    public void setTimeGroupStatus(Context context, SystemTimeUpdata openTimeListStatus) {
        this.openTimeListStatus = openTimeListStatus;
        Intent intent = new Intent(UpdataAppStatusChangeReciver.action);
        context.sendBroadcast(intent);
    }

    public void setAllRosterInfoType(GetDataType allRosterInfoType) {
        this.allRosterInfoType = allRosterInfoType;
    }

    public GetDataType getAllFaceDataInfoType() {
        return allFaceDataInfoType;
    }

    public void setAllFaceDataInfoType(GetDataType allFaceDataInfoType) {
        this.allFaceDataInfoType = allFaceDataInfoType;
    }

    public GetDataType getAllUserGroupInfoType() {
        return allUserGroupInfoType;
    }

    public void setAllUserGroupInfoType(GetDataType allUserGroupInfoType) {
        this.allUserGroupInfoType = allUserGroupInfoType;
    }

    /**
     * All three data sources start as USE_LOCATION_DATA until a setter changes them.
     */
    private GetDataType allRosterInfoType = GetDataType.USE_LOCATION_DATA;
    private GetDataType allUserGroupInfoType = GetDataType.USE_LOCATION_DATA;
    private GetDataType allFaceDataInfoType = GetDataType.USE_LOCATION_DATA;

    /**
     * Creates a default MachineTypeDomain(1) on first read when none was set, so it never returns
     * null.
     */
    public MachineTypeDomain getMachineType() {
        if (machineType == null)
            machineType = new MachineTypeDomain(1);
        return machineType;
    }

    /**
     * Scans every door of every found device; the first door whose CO_IP equals ip wins, and 0 is
     * returned when nothing matches.
     */
    public byte getDoorWorkTypeByIP(String ip) {
        for (
                MenJinDevNeedFindDomain menJinDevNeedFindDomain : getHadMenJinDevDomains()) {
            for (MenJinDoorDomain menJinDoorDomain : menJinDevNeedFindDomain.getMenJinDevDomain().getJinDoorDomains()) {
                if (!TextUtils.isEmpty(menJinDoorDomain.getCO_IP()) && menJinDoorDomain.getCO_IP().equals(ip)) {
                    // The cast to byte keeps only the low eight bits of the work type ID.
                    return (byte) menJinDoorDomain.getMenJinDoorWorkTypeID();
                }
            }
        }
        return 0;
    }

    /**
     * Reads the field directly rather than through getMachineType, so it returns false until a
     * type has been set or created; types 5 and 1 both count.
     */
    public boolean is215Size() {
        return machineType == null ? false : (machineType.getMachineType() == 5 || machineType.getMachineType() == 1);
    }

    public void setMachineType(MachineTypeDomain machineType) {
        this.machineType = machineType;
    }

    public final static int MAX_CHECKINFO_NEEDSEND = 99;
    private LinkedBlockingQueue<CheckInfo> noSendCheck = new LinkedBlockingQueue<>();
    private final int MAX_NUM_CHECK_INFO_WAIT = 100000;//等待上传的考勤记录最多保留条数


    /**
     * Private so instances come from getInstence; the near-attendance map and face machine list
     * are created thread-safe here.
     */
    private Machine() {
        map_nearAttendance = new ConcurrentHashMap<>();
        openFaceTest = false;
        allFaceAttenMachines = Collections.synchronizedList(new ArrayList<FaceMachine>());
    }

    private boolean openFaceTest;

    /**
     * Creates the instance lazily on the first call; getMachine, by contrast, returns the field as
     * is and may return null.
     */
    public static Machine getInstence() {
        if (machine == null)
            machine = new Machine();
        return machine;
    }

    public LinkedBlockingQueue<CheckInfo> getNoSendCheck() {
        return noSendCheck;
    }

    public void addCheckInfo2Wait(CheckInfo checkInfo) {
        // Oldest records are dropped first, but only while the size exceeds 100000, so after the
        // add the queue holds at most 100001 entries.
        while (noSendCheck.size() > MAX_NUM_CHECK_INFO_WAIT) {
            noSendCheck.poll();
        }
        noSendCheck.add(checkInfo);
    }

    public void addAllCheckInfo2Wait(LinkedBlockingQueue<CheckInfo> linkedBlockingQueue) {
        noSendCheck.addAll(linkedBlockingQueue);
    }

    public ConcurrentHashMap<String, CheckInfo> getNearAttendance() {
        return map_nearAttendance;
    }

    public MachineBaseInfo getMachineBaseInfo() {
        if (machineBaseInfo == null) {
            // Loads from the database keyed by getICID, which may itself load the ICID from the
            // stored setting first; a null result is retried on the next call.
            machineBaseInfo = DataBaseTools.Companion.getMachineBaseInfoByDataBase(getICID());
        }
        return machineBaseInfo;
    }

    public AllUserGroups getAllUserGroups() {
        if (allUserGroups == null) {
            Object userGroupObject = new UpDataFromInternet().getObject(UpDataFromInternet.file_userGroup);
            allUserGroups = (AllUserGroups) userGroupObject;
            // The voice-read flag is set only when groups are first loaded here and is false if
            // loading gave null; setAllUserGroups does not update it.
            setCanReadClassName(new CanReadClassName(allUserGroups != null && allUserGroups.getICSchool().isVoiceGroup(), DataFormType.loca));
        }
        return allUserGroups;
    }

    public void setAllUserGroups(AllUserGroups allUserGroups) {
        this.allUserGroups = allUserGroups;
    }

    public Rosters getRosterInfoByCardNum(String cardNum) { //用户卡或者face
        // Face lookup takes priority when face is enabled and the number carries the JSX_Face
        // prefix; cardNum must not be null.
        if (isOpenFace() && cardNum.startsWith("JSX_Face")) {
            return getRostersFaceHashMap(cardNum);
        } else {
            // Otherwise the length picks the map: 10 characters use the IC map, 14 use the RFID
            // map when RFID is on, and every other length gives null.
            switch (cardNum.length()) {
                case 10:
                    return getRostersIDICHashMap(cardNum);
                default:
                    return null;
                case 14:
                    if (isOpenRFID())
                        return getRostersRFIDHashMap(cardNum);
                    else
                        return null;
            }
        }
    }

    private Rosters getRostersFaceHashMap(String keyForStuCard) {
        // Builds the map on first use from the current base info; later lookups reuse it until
        // setMachineBaseInfo rebuilds it.
        if (allRosterMapFace == null)
            allRoster2MapFace(getMachineBaseInfo());

        if (allRosterMapFace.containsKey(keyForStuCard))
            return allRosterMapFace.get(keyForStuCard);
        else
            return null;
    }

    private Rosters getRostersRFIDHashMap(String keyForStuCard) {
        if (allRosterMapRFID == null)
            allRoster2MapRFID(getMachineBaseInfo());

        if (allRosterMapRFID.containsKey(keyForStuCard))
            return allRosterMapRFID.get(keyForStuCard);
        else
            return null;
    }

    /**
     * The IC map is always rebuilt, while the RFID and face maps are rebuilt only while those
     * features are on and otherwise keep their previous content until built again.
     */
    public void setMachineBaseInfo(MachineBaseInfo machineBaseInfo) {
        this.machineBaseInfo = machineBaseInfo;
        allRoster2MapIDIC(machineBaseInfo);
        if (isOpenRFID())
            allRoster2MapRFID(machineBaseInfo);
        if (isOpenFace())
            allRoster2MapFace(machineBaseInfo);
    }

    private Rosters getRostersIDICHashMap(String idcardNum) {
        if (allRosterMapIDIC == null)
            allRoster2MapIDIC(getMachineBaseInfo());

        if (allRosterMapIDIC.containsKey(idcardNum))
            return allRosterMapIDIC.get(idcardNum);
        else
            return null;
    }

    /**
     * True only when status info exists and reports RFID as open.
     */
    public boolean isOpenRFID() {
        AttenStatus attenStatus1 = getAttenStatus();
        return !(attenStatus1 == null || attenStatus1.getICStatusInfo() == null || !attenStatus1.getICStatusInfo().isOpenRFID());
    }

    /**
     * Reads a local flag set by setOpenFaceAtten, independent of the server-driven isOpenFace.
     */
    public boolean isOpenFaceAtten() {
        return openFaceTest;
    }

    public void setOpenFaceAtten(boolean openFaceAtten) {
        this.openFaceTest = openFaceAtten;
    }

    /**
     * Fetches the door-extra face connection list on every call; anything other than a non-empty
     * ArrayList counts as no service available.
     */
    public boolean isCanDownLoadFaceService() {
        Object object = new UpDataFromInternet().getObject(UpDataFromInternet.menJinExtralFaceConn);
        ArrayList<String> doorUrls = new ArrayList<>();
        if (object instanceof ArrayList) {
            doorUrls = (ArrayList<String>) object;
        }
        return doorUrls.size() > 0;
    }


    public boolean isOpenFace() {
        if (DebugValuse.debug_forbiddenOpenfaceTest) {
            return true;
        }
        AttenStatus attenStatus1 = getAttenStatus();
        return !(attenStatus1 == null || attenStatus1.getICStatusInfo() == null
                || !attenStatus1.getICStatusInfo().isOpenFace());
    }

    /**
     * Needs face enabled, at least one found device, and some door with a non-empty CO_IP whose
     * work type is not 1.
     */
    public boolean isOpenFaceServer() {
        if (!isOpenFace())
            return false;
        List<MenJinDevNeedFindDomain> allDoor = getHadMenJinDevDomains();
        if (allDoor == null || allDoor.size() == 0)
            return false;
        for (MenJinDevNeedFindDomain menJinDevNeedFindDomain : allDoor) {
            for (MenJinDoorDomain menJinDoorDomain : menJinDevNeedFindDomain.getMenJinDevDomain().getJinDoorDomains()) {
                if (!TextUtils.isEmpty(menJinDoorDomain.getCO_IP()) && menJinDoorDomain.getMenJinDoorWorkTypeID() != 1) {
                    return true;
                }
            }
        }
        return false;
    }

    private void allRoster2MapFace(MachineBaseInfo machineBaseInfo) {
        // The map is cleared or created before the null checks, so null base info or rosters still
        // leave an empty, non-null map for the lookups.
        if (allRosterMapFace == null) {
            allRosterMapFace = new HashMap<>();
        } else {
            allRosterMapFace.clear();
        }
        if (machineBaseInfo == null) {
            return;
        }

        ArrayList<Rosters> rostersArrayList = machineBaseInfo.getRosters();
        if (rostersArrayList == null) {
            return;
        }

        // Each roster's face card list is iterated directly and must be non-null; when two rosters
        // share a serial number, the later roster wins.
        for (Rosters rosters : rostersArrayList) {
            List<FaceCardDomain> faceCardDomains = rosters.getFaceCards();
            for (FaceCardDomain faceCardDomain : faceCardDomains) {
                allRosterMapFace.put(faceCardDomain.getSerialNumber(), rosters);
            }
        }
    }

    private void allRoster2MapRFID(MachineBaseInfo machineBaseInfo) {
        if (allRosterMapRFID == null) {
            allRosterMapRFID = new HashMap<>();
        } else {
            allRosterMapRFID.clear();
        }
        if (machineBaseInfo == null) {
            return;
        }

        ArrayList<Rosters> rostersArrayList = machineBaseInfo.getRosters();
        if (rostersArrayList == null) {
            return;
        }

        for (Rosters rosters : rostersArrayList) {
            List<String> rfiDs = rosters.getRFIDs();
            for (String rfID : rfiDs) {
                allRosterMapRFID.put(rfID, rosters);
            }
        }
    }

    /**
     * Same rebuild pattern as the face and RFID maps, keyed by each roster's IC card numbers.
     */
    private void allRoster2MapIDIC(MachineBaseInfo machineBaseInfo) {
        if (allRosterMapIDIC == null) {
            allRosterMapIDIC = new HashMap<>();
        } else {
            allRosterMapIDIC.clear();
        }

        if (machineBaseInfo == null) {
            return;
        }

        ArrayList<Rosters> rostersArrayList = machineBaseInfo.getRosters();
        if (rostersArrayList == null) {
            return;
        }

        for (Rosters rosters : rostersArrayList) {
            List<String> iCCards = rosters.getICCards();
            for (String s : iCCards) {

                allRosterMapIDIC.put(s, rosters);
            }
        }
    }


    /**
     * Returns the field without creating it, so callers before getInstence get null.
     */
    public static Machine getMachine() {
        return machine;
    }

    public static void setMachine(Machine machine) {
        Machine.machine = machine;
    }

    /**
     * Loads from the stored setting only while the cached value is empty; if the setting is not a
     * NewSetting the value stays empty and is retried next time.
     */
    public String getICID() {
        if (TextUtils.isEmpty(ICID)) {
            Object setting = getSetting();
            if (setting instanceof NewSetting) {
                NewSetting setting1 = (NewSetting) setting;
                ICID = setting1.getICID();
            }
        }
        return ICID;
    }

    /**
     * Creates a new UpDataFromInternet and fetches the setting on every call; nothing is cached
     * here.
     */
    private Object getSetting() {
        Object settingObject = new UpDataFromInternet().getObject(UpDataFromInternet.setting);
        return settingObject;
    }

    public void setICID(String ICID) {
        this.ICID = ICID;
    }

    /**
     * Same lazy pattern as getICID, reading the password from the stored setting while the cached
     * value is empty.
     */
    public String getPassword() {
        if (TextUtils.isEmpty(Password)) {
            Object setting = getSetting();
            if (setting != null && setting instanceof NewSetting) {
                NewSetting setting1 = (NewSetting) setting;
                Password = setting1.getPassword();
            }
        }
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public List<FaceMachine> getAllFaceAttenMachines() {
        return allFaceAttenMachines;
    }


    public List<MenJinDevNeedFindDomain> getHadMenJinDevDomains() {
        return hadMenJinDevDomains;
    }

}
