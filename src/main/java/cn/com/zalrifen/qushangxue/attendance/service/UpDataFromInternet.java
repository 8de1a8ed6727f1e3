/*
 * Keeps the device's local groups, rosters, face data and head images in step with the server, and
 * stores serialized objects as files under a DCIM subfolder. getUserGroup and getUserData query
 * the server with the machine's ICID, password and local data version, turn the result code into a
 * GetDataType, and store new data on MyApplication.machine and in the database. While doing so,
 * getUserData fills the machine's pending face queue by comparing server rosters with local ones,
 * and startDownFaceData later drains that queue on a pool thread. DownLoadAllHead fetches roster
 * and guardian head images through Utils and reports progress against the shared total field. A
 * shared counter, checkHadGetHeadBack, triggers a free-space check on every tenth download and
 * stops further downloads with a broadcast when space runs low.
 */
package cn.com.zalrifen.qushangxue.attendance.service;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import cn.com.zalrifen.qushangxue.attendance.MyApplication;
import cn.com.zalrifen.qushangxue.attendance.domain.AllUserGroups;
import cn.com.zalrifen.qushangxue.attendance.domain.DownloadFaceInfo;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCardDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceDownloadType;
import cn.com.zalrifen.qushangxue.attendance.domain.GetNetBack;
import cn.com.zalrifen.qushangxue.attendance.domain.HeadDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MachineBaseInfo;
import cn.com.zalrifen.qushangxue.attendance.domain.MachineTypeDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.Rosters;
import cn.com.zalrifen.qushangxue.attendance.enums.AttenStatusHead;
import cn.com.zalrifen.qushangxue.attendance.enums.GetDataType;
import cn.com.zalrifen.qushangxue.attendance.greendao.DataBaseTools;
import cn.com.zalrifen.qushangxue.attendance.greendao.GreenDaoManager;
import cn.com.zalrifen.qushangxue.attendance.interfaces.Const;
import cn.com.zalrifen.qushangxue.attendance.interfaces.ConstFace;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnDownLoadFaceDataListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnUpdataUserInfoListener;
import cn.com.zalrifen.qushangxue.attendance.receiver.SDCardNotEnoughReceiver;
import cn.com.zalrifen.qushangxue.attendance.service.getHead.GetPic;
import cn.com.zalrifen.qushangxue.attendance.service.getHead.OnGetImageCompleteListener;
import cn.com.zalrifen.qushangxue.attendance.service.getHead.Utils;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.GetNetHttpByGet;
import cn.com.zalrifen.utils.MD5;
import cn.com.zalrifen.utils.UtilsAboutSystem;
import cn.com.zalrifen.utils.UtilsCompleteNetUrl;
import cn.com.zalrifen.utils.UtilsTheadPool;
import cn.com.zalrifen.utils.Utils_SDCard;
import cn.com.zalrifen.utils.interfaces.ConstHost;

import com.bririrel.jsx.elogger.ELogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 把本地数据和网络同步
 *
 */
public class UpDataFromInternet {
    @Deprecated
    public static String file_Roster;
    @Deprecated
    public static String file_noSendCheck;
    /**
     * Each of these shared names is also a file name under parent, which delAllUserData removes;
     * in the shown code they get their values only in the constructor.
     */
    public static String setting;
    public static String hasMenJin;
    public static String menJinExtralValue;
    public static String defaultGateWay;
    public static String file_userGroup;
    public static String timeFrame;
    public static String timeGroup;
    public static String attenStatus;
    public static String rfidConfig;
    public static String rfidDevs;
    public static String fileServer;
    public static String faceServiceApkInfo;
    public static String faceApkInfo;
    public static String faceMachinesConfig;
    public static String menJinExtralFaceConn;
    public static String otherModuleArguments;
    private static String[] allUserData ;

    /**
     * Once a failed space check clears this flag, every later downFaceDataByFaceID call on this
     * instance reports NetError without downloading, because nothing in this class sets it back to
     * true.
     */
    private AtomicBoolean isCanDownFaceData  = new AtomicBoolean(true);

    /**
     * Head-image count used as the progress denominator; countBabyNum and countGuardianNum add to
     * its current value rather than replacing it.
     */
    private int total = 0;
    /**
     * Counts face downloads and head-image callbacks so isCanDownLoadHeadContinue can measure free
     * space only on multiples of ten; DownLoadAllHead resets it to 0, and it also serves as the
     * lock for that measurement.
     */
    private final AtomicLong checkHadGetHeadBack = new AtomicLong(0);

    /**
     * Folder that holds every file written by saveObject and removed by delSomeThing.
     */
    private String parent = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/ZalrifenData/";

    /**
     * Each new instance reassigns the shared static names and rebuilds allUserData, so the list
     * used by delAllUserData exists only after construction.
     */
    public UpDataFromInternet() {
        file_Roster = "Rosters";
        file_noSendCheck = "noSendCheck";
        setting = "setting";
        hasMenJin = "menJin";
        menJinExtralValue = "menJinExtral";
        defaultGateWay = "defaultGateWay";
        file_userGroup = "userGroup";
        timeFrame = "timeFrame";
        timeGroup = "timeGroup";
        attenStatus = "attenStatus";
        rfidConfig = "rfidConfig";
        rfidDevs = "rfidDevs";
        fileServer = "fileServer";
        faceServiceApkInfo = "faceServiceApkInfo";
        faceApkInfo = "faceApkInfo";
        faceMachinesConfig = "faceMachinesConfig";
        menJinExtralFaceConn = "menJinExtralFaceConn";
        otherModuleArguments = "otherModuleArguments";
        // Lists every local file name that delAllUserData removes, including the two deprecated
        // ones, so data written under old names is still wiped.
        allUserData = new String[]{
                rfidDevs,
                file_userGroup,
                faceApkInfo,
                file_Roster,
                file_noSendCheck,
                setting,
                hasMenJin,
                menJinExtralValue,
                defaultGateWay,
                timeGroup,
                timeFrame,
                attenStatus,
                rfidConfig,
                fileServer,
                faceServiceApkInfo,
                faceMachinesConfig,
                menJinExtralFaceConn,
                otherModuleArguments
        };
    }

    /**
     * Replaces any existing file of that name with a Java serialization of obj and returns false
     * if any IOException occurs while creating or writing it; obj must be Serializable for
     * writeObject to succeed.
     */
    public boolean saveObject(String fileName, Object obj) {
        ObjectOutputStream oos = null;
        boolean isSaved = true;
        try {
            // The folder is created on demand, so the first save on a fresh device still works.
            File filePath = new File(parent);
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
            File file = new File(filePath, fileName);
            if (file.exists())
                file.delete();
            file.createNewFile();
            oos = new ObjectOutputStream(new FileOutputStream(file));
            oos.writeObject(obj);

        } catch (IOException e) {
            e.printStackTrace();
            // A failure to close the stream below is only logged and does not change the returned
            // value.
            isSaved = false;
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return isSaved;
    }

    /**
     * Returns null when the file is missing, unreadable, or names a class that is not available,
     * because those exceptions are logged and swallowed.
     */
    public Object getObject(String fileName) {
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        Object object = null;
        try {
            File file = new File(parent, fileName);
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            object = ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Closing the ObjectInputStream also closes the FileInputStream under it; the else
            // branch closes the raw stream only when the ObjectInputStream could not be built, for
            // example when the file header is not a valid serialization stream.
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return object;
    }

    // 删除客户端的所有用户相关数据
    public void delAllUserData() {

        // A missing file is skipped without error, because delSomeThing ignores the result of
        // File.delete.
        for (String allUserDatum : allUserData) {
            ELog.i("delAllUserData","allUserDatum="+allUserDatum);
            delSomeThing(allUserDatum);
        }

        // The database rows are removed only after the files, so a file error cannot stop the
        // database cleanup.
        DataBaseTools.Companion.delAllUserData();

    }

    public void delSomeThing(String disDel) {
        delSomeThing(parent, disDel);
    }

    /**
     * Removes one file or empty folder directly under the given parent folder.
     */
    private void delSomeThing(String parent, String disDel) {
        new File(parent, disDel).delete();
    }

    // 清除上一次拍照的图片
    public void clearPosFile() {
        // Both temporary picture files are removed only when the folder already exists; the folder
        // itself is kept.
        File fileDir = new File(Const.FILE_NAME_POS_DIR);
        if (fileDir.exists()) {
            File file = new File(fileDir, "pos_tmp");
            if (file.exists()) {
                file.delete();
            }

            File file1 = new File(fileDir, "pos_tmp_back");
            if (file1.exists()) {
                file1.delete();
            }
        }
    }

    /**
     * Asks the server for the school's group data and stores it on the machine only when the
     * server answers 200. A parse that yields null falls back to the local copy: USE_LOCATION_DATA
     * if one exists, ERROR_NO_DATA if not.
     */
    public GetDataType getUserGroup(Context context) {
        String icid = MyApplication.machine.getICID();
        String pw = MyApplication.machine.getPassword();

        // Without both credentials no request is sent.
        if (TextUtils.isEmpty(pw) || TextUtils.isEmpty(icid)) {
            ELogger.debug(getClass(), "userName or password is null");
            return GetDataType.ERROR_MACHINE_INFO;
        }

        AllUserGroups allUserGroups = MyApplication.machine.getAllUserGroups();

        cn.com.zalrifen.qushangxue.attendance.media.Tools tools = new cn.com.zalrifen.qushangxue.attendance.media.Tools();
        // The local data version is sent so the server can reply 304 when nothing changed; with no
        // local groups the version sent is 0, which forces a full reply.
        GetNetBack user = tools.getNetByNameOrIp_Get(new String[]{"ICApi", "IC", "GetICSchoolInfo"}, new String[]{"ICID", "Password", "DataVersion"},
                new String[]{icid, pw,
                        allUserGroups != null ? allUserGroups.getICSchool().getDataVersion() + "" : 0 + ""});

        AllUserGroups allUserGroupsNet = Tools.getObjectFromGson(user.getNet(), AllUserGroups.class);
        if (allUserGroupsNet != null) {
            // Result code 10000 is reported as a machine-information error, the same as missing
            // credentials.
            if (allUserGroupsNet.getResultCode(context) == 10000) {
                ELogger.debug(getClass(), "userName or password is error");
                return GetDataType.ERROR_MACHINE_INFO;
            } else if (allUserGroupsNet.getResultCode(context) == 304) {
                ELogger.debug(getClass(), "get userGroup success 304");
                // On 304 the local groups are kept and only the voice-group flag is refreshed from
                // the reply.
                if (allUserGroups != null) {
                    allUserGroups.getICSchool().setVoiceGroup(allUserGroupsNet.getICSchool().isVoiceGroup());
                }
                return GetDataType.NO_NEED_UPDATA;
            } else if (allUserGroupsNet.getResultCode(context) == 200) {
                ELogger.debug(getClass(), "get userGroup success 200");
                MyApplication.machine.setAllUserGroups(allUserGroupsNet);
                return GetDataType.SUCCESS;
            } else {
                // Any other code leaves the stored groups untouched.
                return GetDataType.UNKNOWN_CODE;
            }
        } else {

            if (allUserGroups == null) {
                ELogger.debug(getClass(), "no userGroup can use");
                return GetDataType.ERROR_NO_DATA;
            } else {
                ELogger.debug(getClass(), "use loca userGroup");
                return GetDataType.USE_LOCATION_DATA;
            }

        }

    }

    /**
     * Downloads the roster list page by page, queues face-data work, and decides whether the
     * merged list may replace local data. Returns SUCCESS only after the final page,
     * GET_DATA_PART_SUCCESS when a later page fails, and falls back to local data the same way
     * getUserGroup does when nothing could be parsed.
     */
    public GetDataType getUserData(Context context) {
        String icid = MyApplication.machine.getICID();
        String pw = MyApplication.machine.getPassword();

        if (TextUtils.isEmpty(pw) || TextUtils.isEmpty(icid)) {
            ELogger.debug(getClass(), "userName or password is null");
            return GetDataType.ERROR_MACHINE_INFO;
        }

        // Current local data; its version is sent with every page request and its rosters are the
        // base for face comparison.
        MachineBaseInfo allHeadDomains = MyApplication.machine.getMachineBaseInfo();
        MachineBaseInfo machineBaseInfo = null;

        MachineBaseInfo machineBaseInfoNet = null;
        // Becomes true only when a page after the first returns fewer than 1000 rosters, which
        // marks the list as complete.
        boolean isDataAllSuccess = false;

        cn.com.zalrifen.qushangxue.attendance.media.Tools tools = new cn.com.zalrifen.qushangxue.attendance.media.Tools();
        int curPageIndex = 1;
        while (true) {
            // Each request asks for 1000 rosters (PullCount) of page CurrentPage and also sends
            // the device MAC address.
            GetNetBack rosterPageBack = tools.getNetByNameOrIp_Get(new String[]{"ICApi", "IC", "GetRosterListByPage"},
                    new String[]{"ICID", "Password", "DataVersion", "mac", "PullCount", "CurrentPage"}
                    , new String[]{icid, pw
                            ,
                            (allHeadDomains != null ? allHeadDomains.getDataVersion() + "" : 0 + "")
                            ,
                            UtilsAboutSystem.getAddressMacByInterface(), 1000 + "", curPageIndex + ""});

            long time = System.currentTimeMillis();
            MachineBaseInfo rosterPage = Tools.getObjectFromGson(rosterPageBack.getNet(), MachineBaseInfo.class);
            // When page 1 itself fails, that reply (possibly null) becomes the result, so its code
            // drives the branches below; when a later page fails, the earlier merged pages keep
            // the 200 code and isDataAllSuccess stays false.
            if (rosterPage == null || rosterPage.getResultCode() != 200) {
                // 非 200 的结果（或空结果）交给下面按结果码处理; pages already read are kept
                if (machineBaseInfo == null) {
                    machineBaseInfo = rosterPage;
                }
                break;
            }

            // The first page seeds the result and is not size-checked, so the loop always asks for
            // at least a second page.
            if (machineBaseInfo == null) {
                machineBaseInfo = rosterPage;
            } else {
                ArrayList<Rosters> rosters = rosterPage.getRosters();
                machineBaseInfo.getRosters().addAll(rosters);
                // For example, with 2300 rosters: page 1 gives 1000, page 2 gives 1000 and the
                // loop goes on, page 3 gives 300 and ends it as complete. With 300 rosters, page 1
                // gives 300 and a second request is still made; an empty 200 page then completes
                // the list.
                if (rosters.size() != 1000) {
                    isDataAllSuccess = true;
                    break;
                }
            }

            curPageIndex++;
        }
        machineBaseInfoNet = machineBaseInfo;

        if (machineBaseInfoNet != null) {
            // The stored code comes from the first page, or from the failed page when page 1
            // failed.
            int resultCode = machineBaseInfoNet.getResultCode(context);
            if (resultCode == 10000) {
                ELogger.debug(getClass(), "userName or password is error");
                return GetDataType.ERROR_MACHINE_INFO;
            } else if (resultCode == 304) {
                ELogger.debug(getClass(), "get userdata sucess 304");
                if (allHeadDomains != null) {
                    allHeadDomains.setServerDateTime(machineBaseInfoNet.getServerDateTime());
                    allHeadDomains.setTypeID(machineBaseInfoNet.getTypeID());
                    allHeadDomains.setGPSServer(machineBaseInfoNet.getGPSServer());
                    allHeadDomains.setFaceMacthValue(machineBaseInfoNet.getFaceMacthValue());

                    DataBaseTools.Companion.saveMachineBaseData(MyApplication.machine.getICID(), allHeadDomains);
                    compareFaceData(allHeadDomains, allHeadDomains);
                }
                return GetDataType.NO_NEED_UPDATA;
            } else if (resultCode == 200) {

                // With local rosters the queue is rebuilt from differences; without them every
                // card with an MD5 is queued and the queue is not cleared first.
                if (allHeadDomains != null) {
                    compareFaceData(machineBaseInfoNet, allHeadDomains);
                } else {
                    compareFaceData(machineBaseInfoNet);
                }

                // Deletion is only judged against a complete server list, because faces on pages
                // that were never read would otherwise look deleted.
                if (allHeadDomains != null && isDataAllSuccess) { // 判断是否有被删除的人脸，有则删除本地的人脸
                    checkHadDelFaceCard(machineBaseInfoNet, allHeadDomains);
                }

                // A partial list replaces local data only when there was none; otherwise the old
                // full list is kept and only the queued face work reflects the new pages.
                if (isDataAllSuccess || allHeadDomains == null) {
                    MyApplication.machine.setMachineBaseInfo(machineBaseInfoNet);
                    DataBaseTools.Companion.saveData2DataBase(MyApplication.machine.getICID(), machineBaseInfoNet);
                }

                if (isDataAllSuccess) {
                    ELogger.debug(getClass(), "get userdata sucess 200");
                    return GetDataType.SUCCESS;
                } else {
                    ELogger.debug(getClass(), "get userdata partsuccess curPageIndex " + curPageIndex);
                    return GetDataType.GET_DATA_PART_SUCCESS;
                }

            } else if (resultCode == 20007 || resultCode == 20008) {
                MyApplication.machine.setMachineBaseInfo(machineBaseInfoNet);
                return GetDataType.FATAL_ERROR;
            } else {
                MyApplication.machine.setMachineBaseInfo(machineBaseInfoNet);
                return GetDataType.UNKNOWN_CODE;
            }

        } else {

            // Reached only when page 1 produced nothing parseable.
            if (allHeadDomains == null) {
                ELogger.debug(getClass(), "no userdata can use");
                return GetDataType.ERROR_NO_DATA;
            } else {
                ELogger.debug(getClass(), "use loca userData");
                return GetDataType.USE_LOCATION_DATA;
            }

        }

    }

    /**
     * Deletes the face data file of every local face card whose face ID no longer appears among
     * the server's cards; database rows are not touched here.
     */
    private void checkHadDelFaceCard(MachineBaseInfo machineBaseInfoNet, MachineBaseInfo oldAllHeadDomains) {
        ArrayList<Rosters> localAllRosters = oldAllHeadDomains.getRosters();
        ArrayList<Rosters> serverAllRosters = machineBaseInfoNet.getRosters();

        ArrayList<FaceCardDomain> needDel = new ArrayList<>();

        // Only cards with face info take part, so a card without face info is never deleted by
        // this pass.
        ArrayList<FaceCardDomain> oldFaceIDs = getFaceIDsByRoster(localAllRosters);
        ArrayList<FaceCardDomain> net2FaceIDs = getFaceIDsByRoster(serverAllRosters);

        for (FaceCardDomain oldFaceEntity : oldFaceIDs) {
            boolean isExist = false;
            for (FaceCardDomain net2FaceEntity : net2FaceIDs) {
                // A linear search per local card, so the cost grows as local cards times server
                // cards.
                if (oldFaceEntity.getFaceInfo().getFaceID() == net2FaceEntity.getFaceInfo().getFaceID()) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                needDel.add(oldFaceEntity);
            }
        }

        for (FaceCardDomain faceID : needDel) {
            File file = new File(faceID.getFaceDataPath());
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Flattens every roster's face cards into one list, skipping cards without face info; the
     * rosters and their card lists must be non-null.
     */
    private ArrayList<FaceCardDomain> getFaceIDsByRoster(ArrayList<Rosters> rosters) {
        ArrayList<FaceCardDomain> oldFaceIDs = new ArrayList<>();
        for (Rosters rosters1 : rosters) {
            ArrayList<FaceCardDomain> faceCards = rosters1.getFaceCards();
            for (FaceCardDomain faceCard : faceCards) {
                if (faceCard.getFaceInfo() != null)
                    oldFaceIDs.add(faceCard);
            }
        }
        return oldFaceIDs;
    }

    /**
     * Used when no local rosters exist: queues a download for every card that has face info with a
     * non-empty MD5, appending to whatever is already queued.
     */
    private void compareFaceData(MachineBaseInfo machineBaseInfoNet) {
        ArrayList<Rosters> net2Rosters = machineBaseInfoNet.getRosters();
        for (Rosters oneEntityNet2 : net2Rosters) {

            ArrayList<FaceCardDomain> allFaceCardsNew = oneEntityNet2.getFaceCards();

            for (FaceCardDomain faceCards : allFaceCardsNew) {
                if (faceCards.getFaceInfo() != null && !TextUtils.isEmpty(faceCards.getFaceInfo().getMD5()))
                    MyApplication.machine.getNeedUpdataFaceID().add(new DownloadFaceInfo(faceCards.getFaceInfo().getFaceID(), faceCards.getFaceInfo().getMD5(),faceCards.getSerialNumber()));
            }
        }
    }

    /**
     * Rebuilds the pending face queue from scratch by matching server rosters to local ones by
     * roster ID and cards within them by serial number.
     */
    private void compareFaceData(MachineBaseInfo net2MachineBaseInfo, MachineBaseInfo oldAllHeadDomains) {
        MyApplication.machine.getNeedUpdataFaceID().clear();
        ArrayList<Rosters> net2Rosters = net2MachineBaseInfo.getRosters();
        ArrayList<Rosters> oldRosters = oldAllHeadDomains.getRosters();

        for (Rosters oneEntityNet2 : net2Rosters) {
            boolean isFaceChanged = false;
            for (Rosters oneEntityOld : oldRosters) {
                // A matched roster is handled card by card; the first local roster with the same
                // ID wins.
                if (oneEntityNet2.getRosterID() == oneEntityOld.getRosterID()) {

                    ArrayList<FaceCardDomain> allFaceCardsOld = oneEntityOld.getFaceCards();
                    ArrayList<FaceCardDomain> allFaceCardsNew = oneEntityNet2.getFaceCards();

                    // 判断卡号是否相同
                    for (FaceCardDomain newSingleCard : allFaceCardsNew) {
                        String CardID = newSingleCard.getSerialNumber();
                        boolean had = false;
                        for (FaceCardDomain oldSingleCard : allFaceCardsOld) {
                            // Cards with the same serial number are passed to
                            // compareFaceData2Updata, which decides between download, deletion and
                            // no action.
                            if (CardID.equals(oldSingleCard.getSerialNumber())) {  // 卡号相同

                                DownloadFaceInfo face = compareFaceData2Updata(newSingleCard, oldSingleCard);
                                if (face != null)
                                    MyApplication.machine.getNeedUpdataFaceID().add(face);

                                had = true;
                                break;
                            }
                        }

                        // 卡号不同（表示该卡是新增到系统中的）
                        if (!had && newSingleCard.getFaceInfo() != null && !TextUtils.isEmpty(newSingleCard.getFaceInfo().getMD5()))
                            MyApplication.machine.getNeedUpdataFaceID().add(new DownloadFaceInfo(newSingleCard.getFaceInfo().getFaceID(), newSingleCard.getFaceInfo().getMD5(),CardID));

                    }

                    // Marks that a local roster with this ID was found, so the block below is
                    // skipped for it.
                    isFaceChanged = true;
                    break;
                }
            }
            // A server roster with no local match is treated as new, so every one of its cards
            // with a non-empty MD5 is queued for download.
            if (!isFaceChanged) {
                // 该花名册下面的所有卡都需要更新
                ArrayList<FaceCardDomain> faceCards = oneEntityNet2.getFaceCards();
                if (faceCards == null || faceCards.size() == 0)
                    continue;
                for (FaceCardDomain faceCard : faceCards) {
                    FaceCardDomain.FaceInfo faceInfo = faceCard.getFaceInfo();
                    if (faceInfo == null || TextUtils.isEmpty(faceInfo.getMD5()))
                        continue;
                    MyApplication.machine.getNeedUpdataFaceID().add(new DownloadFaceInfo(faceInfo.getFaceID(), faceInfo.getMD5(),faceCard.getSerialNumber()));
                }
            }
        }

    }

    /**
     * Runs on a pool thread and reports through the listener: one start event, then one progress
     * event per item handled. The loop polls at most the count taken at the start, so items added
     * during the pass wait for a later call.
     */
    public void startDownFaceData(Context context, final OnDownLoadFaceDataListener listener, final boolean isListenDownLoadFaceData) {
        UtilsTheadPool.runThead(() -> {
            ELog.i("startDownFaceData", "开始下载人脸数据 :" + isListenDownLoadFaceData);
            listener.startDownloadFaceData(isListenDownLoadFaceData);

            LinkedBlockingQueue<DownloadFaceInfo> needUpdataFaceID = MyApplication.machine.getNeedUpdataFaceID();
            // Snapshot of the queue size, used both as the loop limit and as the total passed with
            // every progress event.
            int total = needUpdataFaceID.size();
            ELog.i("startDownFaceData", "一共有 " + total + " 个人脸");

            // With nothing queued or face recognition turned off, the pass ends at once and the
            // queue is left as it is.
            if (total == 0 || !MyApplication.machine.isOpenFace()) {
                listener.endDownloadFaceData(isListenDownLoadFaceData);
                return;
            }

            DownloadFaceInfo item;
            // only this pass's items: the pass's end puts the failed ones back for the next pass
            for (int i = 0; i < total && (item = needUpdataFaceID.poll()) != null; i++) {
                // A face ID of 0 or below takes the deletion path, which covers the negated IDs
                // produced by compareFaceData2Updata for face status 0; for example, ID 57 arrives
                // as -57 and removes the card row keyed by its serial number.
                if (item.getFaceID()>0) {
                    downFaceDataByFaceID(context, item, total, isListenDownLoadFaceData, listener);
                }else {
                    // A deletion always counts as Success in the progress report.
                    GreenDaoManager.getInstance().getFaceCardDomainDao().deleteByKey(item.getSerialNumber());
                    listener.progressDownloadFaceData(total,item, FaceDownloadType.Success,isListenDownLoadFaceData);
                    ELog.i("startDownFaceData", "已删除 :" + item.getSerialNumber());
                }
            }

        });
    }

    /**
     * Downloads one face file, checks its MD5 and reports exactly one progress event: NetError
     * when downloads are blocked or the download fails, MD5Error on a checksum mismatch, otherwise
     * Success.
     */
    private void downFaceDataByFaceID(Context context, DownloadFaceInfo downLoadFace, int total, boolean isListenDownLoadFaceData, OnDownLoadFaceDataListener listener) {

        if (!isCanDownFaceData.get()) {
            listener.progressDownloadFaceData(total, downLoadFace, FaceDownloadType.NetError, isListenDownLoadFaceData);
            return;
        }

        int faceID = downLoadFace.getFaceID();
        String md5 = downLoadFace.getMD5();
        // Counted with head-image downloads, so the space check runs on every tenth download of
        // either kind.
        checkHadGetHeadBack.getAndIncrement();

        // A low-space result clears isCanDownFaceData, which blocks later faces, and sends the
        // broadcast, but the current download still goes ahead.
        if (GetPic.isCanDown.get()) {
            if (!isCanDownLoadHeadContinue()) {
                isCanDownFaceData.set(false);
                context.sendBroadcast(new Intent(SDCardNotEnoughReceiver.class.getCanonicalName()));
            }
        }

        FaceDownloadType faceDownloadType = FaceDownloadType.Success;
        String netUrl = UtilsCompleteNetUrl.completeUrl(ConstHost.HOST_IP_WS,
                new String[]{"ICApi", "IC", "DownloadFaceData"},
                new String[]{"ICID", "Password", "FaceID"},
                new String[]{MyApplication.machine.getICID(), MyApplication.machine.getPassword(), faceID + ""});

        GetNetHttpByGet httpByGet = new GetNetHttpByGet();
        // The file is named after the face ID, so downloading the same face again writes to the
        // same file name.
        String faceDataPath = httpByGet.downLoadFaceData(netUrl, ConstFace.faceDataPath + "JsxFaceData_" + faceID + ".data");

        // A null path means the download did not produce a file.
        if (faceDataPath == null) {
            faceDownloadType = FaceDownloadType.NetError;
            ELogger.debug("downFaceDataByFaceID", "faceID :" + faceID + " 下载失败");
            ELog.i("startDownFaceData", "faceID :" + faceID + " 下载失败");
        } else {
            String fileMd5 = MD5.getMD5(new File(faceDataPath));

            // The comparison ignores case, so an upper-case server hash matches a lower-case
            // computed one.
            if (!md5.equalsIgnoreCase(fileMd5)) {
                faceDownloadType = FaceDownloadType.MD5Error;
                ELogger.debug("downFaceDataByFaceID", "faceID :" + faceID + ",md5 :" + md5 + ",md51" + fileMd5 + " ,MD5 校验失败");
                ELog.i("startDownFaceData", "faceID :" + faceID + ",md5 :" + md5 + ",md51" + fileMd5 + " ,MD5 校验失败");
                // A file that fails the checksum is removed so it cannot be used later.
                new File(faceDataPath).delete();
            }
        }
        listener.progressDownloadFaceData(total, downLoadFace, faceDownloadType, isListenDownLoadFaceData);
    }

    /**
     * Starts head-image downloads on a pool thread, choosing roster heads, guardian heads, both or
     * neither from the machine's head status. Every early exit still reports through the listener
     * when isNeedCallBack is set, with progress 0.
     */
    public void DownLoadAllHead(final Context context, final boolean isNeedCallBack, final MachineBaseInfo allRosters, final OnUpdataUserInfoListener onUpdataUserInfoListener) {

        UtilsTheadPool.runThead(new Runnable() {
            @Override
            public void run() {
                // Without a file server address no image can be fetched.
                if (TextUtils.isEmpty(MyApplication.machine.getFileServerAddrIP())) {
                    if (onUpdataUserInfoListener != null) {
                        if (isNeedCallBack)
                            onUpdataUserInfoListener.updataUserInfo(total, 0);
                    }
                    return;
                }

                // This check runs with whatever count the previous run left behind; when space is
                // low the receiver is notified and nothing is downloaded.
                if (!isCanDownLoadHeadContinue()) {
                    if (onUpdataUserInfoListener != null) {
                        if (isNeedCallBack)
                            onUpdataUserInfoListener.updataUserInfo(total, 0);
                    }
                    Intent intent = new Intent(SDCardNotEnoughReceiver.class.getCanonicalName());
                    context.sendBroadcast(intent);
                    return;
                }

                // Resetting to 0 makes the next space check fall on the tenth image of this run.
                checkHadGetHeadBack.set(0);
                AttenStatusHead attenStatusHead = MyApplication.machine.getHeadStatus();
                ELogger.debug(getClass(), "start DownLoadAllHead    "+attenStatusHead);

                MachineTypeDomain machineType = MyApplication.machine.getMachineType();

                // When the machine type is 4, only the progress report is made and no images are
                // downloaded.
                if (onUpdataUserInfoListener != null && isNeedCallBack && machineType.getMachineType() == 4) {
                    onUpdataUserInfoListener.updataUserInfo(total, 0);

                }else {
                    switch (attenStatusHead) {
                        case usable:
                            // For example, 3 rosters with 2, 0 and 1 guardians add 3 and then 3,
                            // raising total by 6.
                            countBabyNum(allRosters);
                            countGuardianNum(allRosters);

                            // Stops here when there is nothing to download, after reporting.
                            if (checkHeadNum(isNeedCallBack, onUpdataUserInfoListener))
                                return;

                            // Both downloads are started one after the other and report progress
                            // against the same total.
                            startDownBabyHead(context, isNeedCallBack, allRosters, onUpdataUserInfoListener);
                            startDownGuardianHead(context, isNeedCallBack, allRosters, onUpdataUserInfoListener);

                            break;
                        // No images are downloaded; only the listener is told.
                        case unusable:
                            if (onUpdataUserInfoListener != null) {
                                if (isNeedCallBack)
                                    onUpdataUserInfoListener.updataUserInfo(total, 0);
                            }
                            break;

                        // Only roster heads are counted and fetched.
                        case babyUsable:
                            countBabyNum(allRosters);

                            if (checkHeadNum(isNeedCallBack, onUpdataUserInfoListener))
                                return;

                            startDownBabyHead(context, isNeedCallBack, allRosters, onUpdataUserInfoListener);
                            break;
                        // Only guardian heads are counted and fetched; rosters without a guardian
                        // list are skipped.
                        case guardianUsable:
                            countGuardianNum(allRosters);

                            if (checkHeadNum(isNeedCallBack, onUpdataUserInfoListener))
                                return;

                            startDownGuardianHead(context, isNeedCallBack, allRosters, onUpdataUserInfoListener);
                            break;
                    }
                }

            }
        });


    }

    /**
     * Returns true after reporting when total is 0, telling the caller to stop before starting any
     * download.
     */
    private boolean checkHeadNum(boolean isNeedCallBack, OnUpdataUserInfoListener onUpdataUserInfoListener) {
        if (total == 0) {
            if (onUpdataUserInfoListener != null) {
                if (isNeedCallBack)
                    onUpdataUserInfoListener.updataUserInfo(total, 0);
            }
            return true;
        }
        return false;
    }

    /**
     * Adds one per roster, whether or not the roster has a head URL.
     */
    private void countBabyNum(MachineBaseInfo allRosters) {
        ArrayList<Rosters> entityList = allRosters.getRosters();
        total = total + entityList.size();
    }

    /**
     * Adds the size of each non-null guardian list.
     */
    private void countGuardianNum(MachineBaseInfo allRosters) {
        ArrayList<Rosters> entityList = allRosters.getRosters();

        for (int i = 0; i < entityList.size(); i++) {
            Rosters rosters = entityList.get(i);
            if (rosters.getGuardian() != null)
                total += rosters.getGuardian().size();
        }
    }

    /**
     * Starts one guardian download batch per roster that has a guardian list.
     */
    private void startDownGuardianHead(final Context context, final boolean isNeedCallBack, MachineBaseInfo allRosters, final OnUpdataUserInfoListener onUpdataUserInfoListener) {
        ArrayList<Rosters> entityList = allRosters.getRosters();
        for (int i = 0; i < entityList.size(); i++) {
            Rosters oneEntity = entityList.get(i);
            if (oneEntity.getGuardian() != null)
                DownLoadAllGuardianHead(context, isNeedCallBack, oneEntity, onUpdataUserInfoListener);
        }
    }


    /**
     * Downloads every roster's head image and writes the resulting local path back onto the roster
     * at the reported position.
     */
    private void startDownBabyHead(final Context context, final boolean isNeedCallBack, MachineBaseInfo allRosters, final OnUpdataUserInfoListener onUpdataUserInfoListener) {
        Utils<MachineBaseInfo> utils = new Utils<>();
        // Each callback reports progress, counts toward the space check, and may stop later
        // downloads through GetPic.isCanDown when space runs low.
        utils.setOnGetImageComplete(new OnGetImageCompleteListener<MachineBaseInfo>(allRosters) {
            @Override
            public void getImageComplete(Utils.TYPE_PIC TYPE_PIC, Utils.TYPE_GET_PIC TYPE_GETPIC, String errorMsg, String path,
                    int progress, int pos, MachineBaseInfo rosters) {

                if (onUpdataUserInfoListener != null)
                    if (isNeedCallBack)
                        onUpdataUserInfoListener.updataUserInfo(total, progress);

                checkHadGetHeadBack.getAndIncrement();

                if (GetPic.isCanDown.get()) {
                    if (!isCanDownLoadHeadContinue()) {
                        GetPic.isCanDown.set(false);
                        Intent intent = new Intent(SDCardNotEnoughReceiver.class.getCanonicalName());
                        context.sendBroadcast(intent);
                    }
                }

                // pos indexes the roster list of the MachineBaseInfo given to the listener, which
                // matches the order of the list passed to getPicFromNet2Location below.
                Rosters rosters1 = rosters.getRosters().get(pos);

                // A failure is logged only when the roster had a server URL, because rosters
                // without one are expected to yield no path.
                if (!TextUtils.isEmpty(rosters1.getHeadURL_IP()) && path == null) {
                    ELogger.debug(getClass(), "serPath=" + rosters1.getHeadURL_IP() + "TYPE_PIC=" + TYPE_PIC + ",TYPE_GETPIC="
                            + TYPE_GETPIC + ",errorMsg=" + errorMsg + ",path=" + path + ",pos=" + pos);
                }
                // A failed download stores null, which clears any earlier local path.
                rosters1.setHeadURL_Location(path);

            }
        });
        // A new list is passed so it can be typed as HeadDomain while keeping the roster order.
        utils.getPicFromNet2Location(context, new ArrayList<HeadDomain>(allRosters.getRosters()), Utils.TYPE_PIC.IMAGE_HEAD);
    }

    // 分每一个人获取家长照片
    private void DownLoadAllGuardianHead(final Context context, final boolean isNeedCallBack, final Rosters baby, final OnUpdataUserInfoListener userInfoListener) {
        // Each guardian entry is wrapped in a HeadDomain before being handed to Utils.
        ArrayList<HeadDomain> net2Guardian = new ArrayList<>();

        // Earlier local paths are dropped so the list holds only results from this run.
        baby.getGuardian_Location().clear();
        String one = null;
        for (int i = 0; i < baby.getGuardian().size(); i++) {
            one = baby.getGuardian().get(i);
            net2Guardian.add(new HeadDomain(one));
        }

        Utils<Rosters> utils = new Utils<>();
        // The listener receives this roster back, so each callback appends to the right roster.
        utils.setOnGetImageComplete(new OnGetImageCompleteListener<Rosters>(baby) {

            @Override
            public void getImageComplete(Utils.TYPE_PIC TYPE_PIC, Utils.TYPE_GET_PIC TYPE_GETPIC, String errorMsg, String path,
                    int pos, int position, Rosters rosters) {

                // Paths are appended in the order callbacks arrive, and failures add a null entry.
                rosters.getGuardian_Location().add(path);

                // The fourth callback argument, named pos here, is the value passed to the
                // listener as progress.
                if (userInfoListener != null)
                    if (isNeedCallBack)
                        userInfoListener.updataUserInfo(total, pos);

                checkHadGetHeadBack.getAndIncrement();
                if (GetPic.isCanDown.get()) {
                    if (!isCanDownLoadHeadContinue()) {
                        GetPic.isCanDown.set(false);
                        Intent intent = new Intent(SDCardNotEnoughReceiver.class.getCanonicalName());
                        context.sendBroadcast(intent);
                    }
                }

            }
        });
        utils.getPicFromNet2Location(context, net2Guardian, Utils.TYPE_PIC.IMAGE_HEAD);
    }

    /**
     * Measures free space only when the shared counter is a multiple of ten and returns true
     * otherwise; at counts 10, 20 and 30 it measures, at 11 to 19 it passes without measuring. The
     * measurement itself is guarded by the counter's lock.
     */
    private boolean isCanDownLoadHeadContinue() {
        if (checkHadGetHeadBack.get() % 10 == 0) { // 每下载十张判断下可用空间是否大于0.1GB

            synchronized (checkHadGetHeadBack) {
                float availableInternalMemorySize = Utils_SDCard.getAvailableInternalMemorySize();
                // Passes only when the reported free space is strictly above the fixed threshold;
                // anything equal or lower returns false.
                if (availableInternalMemorySize > 1.07374184E8f) {
                    return true;
                }
                return false;
            }

        }

        return true;
    }

    /**
     * Decides what to queue for a server card that matched a local card by serial number: a
     * download entry, a deletion entry with a negated face ID, or null for no action.
     */
    private DownloadFaceInfo compareFaceData2Updata(FaceCardDomain net2FaceCards, FaceCardDomain oldFaceCards) {

        // A server card without face info needs no work.
        if(net2FaceCards == null || net2FaceCards.getFaceInfo() == null) return null;

        String md5 = net2FaceCards.getFaceInfo().getMD5();
        // An empty MD5 or "-" means there is no face file to fetch.
        if(TextUtils.isEmpty(md5) || md5.equals("-")) return null;

        FaceCardDomain.FaceInfo net2FaceInfo = net2FaceCards.getFaceInfo();
        String net2SerialNumber = net2FaceCards.getSerialNumber();

        // With no local card the face is simply downloaded.
        if (oldFaceCards == null)
            return new DownloadFaceInfo(net2FaceInfo.getFaceID(), net2FaceInfo.getMD5(), net2SerialNumber);
        // Cards with different serial numbers are not compared.
        if (!oldFaceCards.getSerialNumber().equals(net2SerialNumber)) return null;


        // Face status 0 queues a deletion; status 1 may queue a download; any other status queues
        // nothing.
        switch (net2FaceInfo.getFaceStatus()) {
            case 0:
                // 负的人脸 ID 表示删除该卡的人脸
                return new DownloadFaceInfo(-net2FaceInfo.getFaceID(), null, net2SerialNumber);
            case 1:
                // A download is needed when the local path is missing, the file is gone, or the
                // face versions differ.
                String oldFaceInfoPath = oldFaceCards.getFaceDataPath();
                if (oldFaceInfoPath == null)
                    return new DownloadFaceInfo(net2FaceInfo.getFaceID(), net2FaceInfo.getMD5(), net2SerialNumber);

                File file = new File(oldFaceInfoPath);
                if (!file.exists())
                    return new DownloadFaceInfo(net2FaceInfo.getFaceID(), net2FaceInfo.getMD5(), net2SerialNumber);

                if (net2FaceInfo.getFaceVersion() != (oldFaceCards.getFaceInfo().getFaceVersion()))
                    return new DownloadFaceInfo(net2FaceInfo.getFaceID(), net2FaceInfo.getMD5(), net2SerialNumber);

                break;
        }
        // Reached for status 1 with an existing file of the same version, and for any other
        // status, so nothing is queued.
        return null;
    }
}
