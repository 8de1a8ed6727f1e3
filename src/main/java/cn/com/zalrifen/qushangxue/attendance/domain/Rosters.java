/*
 * Holds one member record: identity, type, names, card lists, group and guardian lists, raw face
 * info, and a per-event door and attendance marker. Face cards are derived lazily. The first
 * getFaceCards call builds them from FaceInfo by pairing each face card with its face data, then
 * caches the result. Several list getters substitute empty lists for null, but getICCards and
 * getGuardian can still return null. toString goes through the getters, so calling it can build
 * the face-card list and rewrite the RFIDs field.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import android.text.TextUtils;

import cn.com.zalrifen.qushangxue.attendance.MyApplication;
import cn.com.zalrifen.qushangxue.attendance.interfaces.ConstFace;
import cn.com.zalrifen.utils.Utils;
import cn.com.zalrifen.utils.enums.OpenDoorAttenType;

import java.io.Serializable;
import java.util.ArrayList;

public class Rosters extends HeadDomain implements Serializable {
    private static final long serialVersionUID = 1L;
    private long RosterID;//用户ID
    private int RosterTypeID;//成员类型
    private String Name;//成员名称
    private String SpeakName;//成员语音名称
    private String ICID;//设备ID，这个用户属于那个设备
    private int TimeGroup;//用户分组
    private String BirthDate;//生日
    private ArrayList<String> ICCards;//物理卡，也就是刷卡的卡
    /**
     * Null means the list has not been built yet; getFaceCards fills it once and then reuses it,
     * even when the built list is empty.
     */
    private ArrayList<FaceCardDomain> FaceCards;//刷脸卡，也就是刷脸的卡
    private ArrayList<String> RFIDs;//卡
    private ArrayList<Integer> UserGroupIDs;//用户组信息，里面存着班级ID
    private ArrayList<String> Guardian;//家长ID
    private ArrayList<String> Guardian_Location;
    private String UserGroupName;//用户组名，班级名称
    private FaceInfoNet FaceInfo;//人脸信息
    //这是一个标记，判断这条数据本次是否需要打开门禁
    private OpenDoorAttenType isThisTimeDoorAttenType = OpenDoorAttenType.unknown;//默认为不操作门禁

    /**
     * Leaves every field at its default, so the lists are null and the door marker is unknown
     * until setters or deserialization fill them.
     */
    public Rosters() {
    }

    /**
     * Stores the given list references directly, so later changes made by the caller show through
     * this roster. FaceInfo, FaceCards and UserGroupName are left unset.
     */
    public Rosters(long rosterID, String name, String speakName, int rosterTypeID, ArrayList<String> ICCards, ArrayList<String> RFIDs, ArrayList<String> guardian, ArrayList<String> guardian_Location, ArrayList<Integer> userGroupIDs, String birthDate, String ICID, int timeGroup) {
        RosterID = rosterID;
        Name = name;
        SpeakName = speakName;
        RosterTypeID = rosterTypeID;
        this.ICCards = ICCards;
        this.RFIDs = RFIDs;
        this.Guardian = guardian;
        this.Guardian_Location = guardian_Location;
        this.UserGroupIDs = userGroupIDs;
        this.BirthDate = birthDate;
        this.ICID = ICID;
        this.TimeGroup = timeGroup;
    }

    //得到人脸信息，并不一定总是有人脸信息
    public FaceInfoNet getFaceInfo() {
        return FaceInfo;
    }

    public void setFaceInfo(FaceInfoNet faceInfo) {
        FaceInfo = faceInfo;
    }

    public String getICID() {
        return ICID;
    }

    public void setICID(String ICID) {
        this.ICID = ICID;
    }

    //得到考勤状态
    public OpenDoorAttenType getIsThisTimeDoorAttenType() {
        return isThisTimeDoorAttenType;
    }

    //设置考勤状态
    public void setIsThisTimeDoorAttenType(OpenDoorAttenType isThisTimeDoorAttenType) {
        this.isThisTimeDoorAttenType = isThisTimeDoorAttenType;
    }

    public void setRFIDs(ArrayList<String> RFIDs) {
        this.RFIDs = RFIDs;
    }

    /**
     * Builds only while the field is null. Because an empty result is cached too, a later
     * setFaceInfo does not rebuild the list unless setFaceCards(null) is called first. The ICID
     * stamped on each entry comes from the running machine, not from this roster's ICID field.
     */
    public ArrayList<FaceCardDomain> getFaceCards() {
        if (FaceCards == null) {
            FaceCards = completeFaceInfo(getFaceInfo(), MyApplication.machine.getICID());
        }
        return FaceCards;
    }

    /**
     * Returns an empty list when faceInfo or either of its two lists is null. For each face card
     * it scans the face data for the first entry with the same ICCardID, adds one FaceCardDomain
     * and stops scanning. Cards with no match are dropped, and later data entries with the same ID
     * are ignored. Example: cards with IDs 5 and 7, and data with IDs 7 and 9, yield one entry,
     * for card 7.
     */
    private ArrayList<FaceCardDomain> completeFaceInfo(FaceInfoNet faceInfo, String icid) {
        ArrayList<FaceCardDomain> beginDomains = new ArrayList<>();
        if (faceInfo == null) {
            return beginDomains;
        }
        ArrayList<FaceInfoNet.FaceCards> faceCardss = faceInfo.getFaceCards();
        ArrayList<FaceInfoNet.FaceDatas> faceDatass = faceInfo.getFaceDatas();
        if (faceCardss == null || faceDatass == null) {
            return beginDomains;
        }
        for (FaceInfoNet.FaceCards tmp : faceCardss) {
            for (FaceInfoNet.FaceDatas tmpFaceData : faceDatass) {
                if (tmp.getICCardID() == tmpFaceData.getICCardID()) {
                    // The data file path is the face-data directory plus "JsxFaceData_", the face
                    // ID and ".data". For face ID 42 that gives faceDataPath +
                    // "JsxFaceData_42.data".
                    beginDomains.add(new FaceCardDomain(RosterID, tmp.getICCardID(), tmp.getSerialNumber(), ConstFace.faceDataPath + "JsxFaceData_" + tmpFaceData.getFaceID() + ".data",
                            new FaceCardDomain.FaceInfo(tmpFaceData.getFaceID(), tmpFaceData.getFaceVersion(), tmpFaceData.getFaceType(), tmpFaceData.getFaceStatus(), tmpFaceData.getMD5()),
                            icid));
                    break;
                }
            }
        }
        return beginDomains;
    }

    public void setFaceCards(ArrayList<FaceCardDomain> faceCards) {
        FaceCards = faceCards;
    }

    public ArrayList<String> getRFIDs() {
        // Overwrites the field with the helper's result, so afterwards the stored reference and
        // the returned one are the same object.
        return RFIDs = Utils.createArrayNull(RFIDs);
    }

    public int getTimeGroup() {
        return TimeGroup;
    }

    public void setTimeGroup(int timeGroup) {
        TimeGroup = timeGroup;
    }

    public String getBirthDate() {
        return BirthDate;
    }

    public void setBirthDate(String birthDate) {
        BirthDate = birthDate;
    }

    public ArrayList<Integer> getUserGroupIDs() {
        // Replaces null with an empty list stored in the field, so callers never see null and can
        // add to the returned list directly.
        if (UserGroupIDs == null) {
            UserGroupIDs = new ArrayList<>();
        }
        return UserGroupIDs;
    }

    public void setUserGroupIDs(ArrayList<Integer> userGroupIDs) {
        UserGroupIDs = userGroupIDs;
    }

    public String getSpeakName() {
        return SpeakName;
    }

    public void setSpeakName(String speakName) {
        SpeakName = speakName;
    }

    /**
     * 获得班级名称，不以“班”结尾时补上“班”
     *
     * @return 班级名称，没有时返回空字符串
     */
    public String getUserGroupName() {
        // Null and empty both give "". Otherwise 班 is appended only when missing, so "X" becomes
        // "X班" and "X班" stays as it is. The stored field is never changed.
        if (TextUtils.isEmpty(UserGroupName)) {
            return "";
        } else if (!TextUtils.isEmpty(UserGroupName) && !UserGroupName.endsWith("班")) {
            return UserGroupName + "班";
        } else {
            return UserGroupName;
        }
    }

    /**
     * 设置班级名称
     *
     * @param userGroupName 班级名称
     */
    public void setUserGroupName(String userGroupName) {
        UserGroupName = userGroupName;
    }

    public int getRosterTypeID() {
        return RosterTypeID;
    }

    public void setRosterTypeID(int rosterTypeID) {
        RosterTypeID = rosterTypeID;
    }

    @Override
    public String toString() {
        // Builds the text through getters, so printing a roster may build and cache FaceCards and
        // reassign RFIDs. Null lists print as the word null, and the trailing newline puts each
        // roster on its own line when several are printed.
        return "RosterID=" + RosterID + ",Name=" + Name + ",HeadURL=" + HeadURL + ",HeadURL_Location=" + HeadURL_Location + ",Guardian=" + (Guardian == null ? "Guardian=null" : Guardian.toString()) + ",Guardian_Location=" + (Guardian_Location == null ? "Guardian_Location=null" : Guardian_Location.toString()) + ",SpeakName=" + (getSpeakName() == null ? "null" : getSpeakName()) + ",ICCards=" + (getICCards() == null ? "null" : getICCards().toString()) + ",RFIDs=" + (getRFIDs() == null ? "null" : getRFIDs().toString()) + ",FaceCardDomain=" + (getFaceCards() == null ? "null" : getFaceCards().toString()) + "\n";
    }

    public ArrayList<String> getGuardian_Location() {
        if (Guardian_Location == null) {
            // Same lazy empty-list substitution as getUserGroupIDs, so this getter never returns
            // null.
            Guardian_Location = new ArrayList<>();
        }
        return Guardian_Location;
    }

    public long getRosterID() {
        return RosterID;
    }

    public void setRosterID(long rosterID) {
        RosterID = rosterID;
    }

    public String getName() {
        return Name;
    }

    public String getName2Speak() {
        // Falls back to Name when SpeakName is null or empty, so the result is still null if Name
        // is null too.
        return TextUtils.isEmpty(SpeakName) ? Name : SpeakName;
    }

    public void setName(String name) {
        Name = name;
    }

    @Override
    public String getHeadURL_Location() {
        // HeadURL_Location and HeadURL are fields inherited from HeadDomain; these overrides read
        // and write them directly.
        return HeadURL_Location;
    }

    @Override
    public void setHeadURL_Location(String headURL_Location) {
        HeadURL_Location = headURL_Location;
    }

    @Override
    public void setHeadURL(String headURL) {
        this.HeadURL = headURL;
    }

    public ArrayList<String> getICCards() {
        // Unlike the group and guardian-location getters, this returns the field as it is, so it
        // can be null.
        return ICCards;
    }

    public void setICCards(ArrayList<String> ICCards) {
        this.ICCards = ICCards;
    }

    public ArrayList<String> getGuardian() {
        return Guardian;
    }

    public void setGuardian(ArrayList<String> guardian) {
        Guardian = guardian;
    }

    public void setGuardian_Location(ArrayList<String> guardian_Location) {
        Guardian_Location = guardian_Location;
    }
}
