package cn.com.zalrifen.qushangxue.attendance;
import android.content.DialogInterface;
import android.view.SurfaceHolder;
import cn.com.zalrifen.qushangxue.attendance.domain.CheckInfoMenJin;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCardDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdTypeWithChannel;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceMachine;
import cn.com.zalrifen.qushangxue.attendance.domain.FileServerAddrWithStatus;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDevNeedFindDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDoorDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.NotiMsgAddData;
import cn.com.zalrifen.qushangxue.attendance.domain.OpenRoster;
import cn.com.zalrifen.qushangxue.attendance.domain.Rosters;
import cn.com.zalrifen.qushangxue.attendance.domain.SendCmdFace2Compare;
import cn.com.zalrifen.qushangxue.attendance.domain.SendCmdFaceNotiMsg;
import cn.com.zalrifen.qushangxue.attendance.enums.CardNumType;
import cn.com.zalrifen.qushangxue.attendance.enums.GetDataType;
import cn.com.zalrifen.qushangxue.attendance.enums.MenJinStatusType;
import cn.com.zalrifen.qushangxue.attendance.enums.SettingDialogShowType;
import cn.com.zalrifen.qushangxue.attendance.enums.SystemTimeUpdata;
import cn.com.zalrifen.qushangxue.attendance.interfaces.DeBugValuesInterface;
import cn.com.zalrifen.qushangxue.attendance.interfaces.FaceMachineInterface;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnDownLoadFaceDataListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnGetCardNumFromWhereListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnGetCommandsListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnGetFaceIDListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnGetRFIDCardNumListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnINotifyUIListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnInitMenJinSettingListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnMyTimerListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnNetLoweListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnPermissionGetErrorListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnUpdataUserInfoListener;
import cn.com.zalrifen.qushangxue.attendance.menjin.FaceSpeackWordTools;
import cn.com.zalrifen.qushangxue.attendance.menjin.MenJinTools;
import cn.com.zalrifen.qushangxue.attendance.receiver.SettingReceiver;
import cn.com.zalrifen.qushangxue.attendance.receiver.UpdataAppProcessReceiver;
import cn.com.zalrifen.qushangxue.attendance.service.InitMenJinSetting;
import cn.com.zalrifen.qushangxue.attendance.service.MyHandler;
import cn.com.zalrifen.qushangxue.attendance.service.OpenServerFace;
import cn.com.zalrifen.qushangxue.attendance.service.SettingDialog;
import cn.com.zalrifen.qushangxue.attendance.service.Tools;
import cn.com.zalrifen.qushangxue.attendance.service.UpDataFromInternet;
import cn.com.zalrifen.qushangxue.attendance.service.UploadSomeThing;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.Utils_net;
import cn.com.zalrifen.utils.domains.FileServerAddr;
import cn.com.zalrifen.utils.enums.MenJinDoorWorkType;
import cn.com.zalrifen.utils.enums.OpenDoorAttenType;
import cn.com.zalrifen.utils.interfaces.ConstHost;
import cn.com.zalrifen.utils.interfaces.DebugValuse;
import cn.com.zalrifen.utils.receivers.OnGetFileServerSuccessListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MainActivity extends SerialPortActivity
    implements OnMyTimerListener, OnUpdataUserInfoListener,
    OnGetCommandsListener, SettingReceiver.OnSettingListener,
    SurfaceHolder.Callback, OnINotifyUIListener, UpdataAppProcessReceiver.OnUpdataAppProcessListener,
    OnGetCardNumFromWhereListener, OnInitMenJinSettingListener, OnPermissionGetErrorListener,
    OnNetLoweListener, OnGetRFIDCardNumListener, OnGetFileServerSuccessListener, OnGetFaceIDListener,
    OnDownLoadFaceDataListener {

    //门禁刷卡信息 共用变量
    SimpleDateFormat format;
    SimpleDateFormat dateFormatTimeHHmm;
    public MyHandler mHandler;
    private boolean isUseFaceAtten;
    private OpenServerFace openFaceAttenServer;
    private OpenServerFace openMenJinFaceServer;
    public InitMenJinSetting initMenJinSetting ;
    ArrayList<MenJinDoorDomain> doorDomains;

    SettingDialog settingDialog;

    //子线程 刷卡信息反馈
    @Override
    public void onGetCarNum(CardNumType cardNumType, String cardNum) {
        // Card events are dropped once the global thread flag is cleared.
        if (!MyApplication.isRunAllThread) {
            return;
        }
        // Card-reader swipes open doors without a CheckInfoMenJin record.
        if (getCardNumToDo(cardNumType, cardNum, OpenDoorAttenType.unknown)) {
            if (initMenJinSetting != null) {
                initMenJinSetting.openDoors(null);
            }
        }
    }


    @Override
    public void menJin_startInit() {
        ELog.i("initMenJinSettingCallBack", "menJin_startInit");
        EMessage.obtain(mHandler, 16, "初始化门禁");
    }


    @Override
    public void getFaceID(String faceID, String ip, int soc) {
        ELog.i("getFaceID", "faceID :" + faceID + ",IP :" + ip);
        if (!MyApplication.isRunAllThread) {
            return;
        }
        FaceMachineInterface faceMachineInterface = getFaceMachineInterface(ip);
        boolean isUseMenJinChannel = false;
        if (faceMachineInterface != null) {
            OpenDoorAttenType openDoorAttenType = OpenDoorAttenType.getOpenDoorAttenType(faceMachineInterface.getOpenDoorType());
            OpenRoster openRoster = getCardNumToDoWithInfo(CardNumType.Face, faceID, openDoorAttenType);
            Rosters roster = openRoster.getRoster();
            String userTitleInFace = "";
            // Any roster type other than 2 gets the title "老师". A missing roster gets an empty
            // title and name.
            if (roster != null && roster.getRosterTypeID() != 2) {
                userTitleInFace = "老师";
            }
            boolean isCanOpen = openRoster.isCanOpen();
            // 2 is the work type used when the face machine is not an enabled door, that is, a
            // face attendance machine or a disabled door.
            int workTypeID = 2;
            if (faceMachineInterface instanceof MenJinDoorDomain) {
                MenJinDoorDomain menJinDoorDomain = (MenJinDoorDomain) faceMachineInterface;
                if (!menJinDoorDomain.isDisable()) {
                    workTypeID = menJinDoorDomain.getMenJinDoorWorkTypeID();
                    if(isCanOpen&&initMenJinSetting!=null){
                        String hhmm = dateFormatTimeHHmm.format(new Date());
                        byte openDoorType= faceMachineInterface.getOpenDoorType();
                        long mills=System.currentTimeMillis();
                        // The same time value fills both time fields, and hhmm and the open type
                        // are each passed twice.
                        CheckInfoMenJin checkInfoMenJin=new CheckInfoMenJin(
                                format.format(new Date()), hhmm, faceID, menJinDoorDomain.getDeviceID(),
                                menJinDoorDomain.getDoorID(), openDoorType, (byte) 0, 0,
                                mills, mills, hhmm, openDoorType
                        );
                        initMenJinSetting.openDoors(checkInfoMenJin);
                    }
                }
                // A disabled door still replies over the door channel, even though it was not
                // opened.
                isUseMenJinChannel = true;
            }

            MenJinDoorWorkType menJinDoorWorkType = MenJinDoorWorkType.getWorkTypeByID(workTypeID);
            String speackWorld = FaceSpeackWordTools.
                getSpeakWord(menJinDoorWorkType, userTitleInFace, roster != null ? roster.getName() : "", isCanOpen);
            String userGroupName=roster != null ? roster.getUserGroupName() : "";
            // 1 marks an allowed pass and 2 a denied one on the terminal.
            byte isSpeastSuccess= (byte) (isCanOpen ? 1 : 2);
            String name=roster != null ? roster.getName() : "";
            SendCmdFaceNotiMsg notiMsg = new SendCmdFaceNotiMsg(
                speackWorld,
                speackWorld,
                soc,
                new NotiMsgAddData(
                    name,
                    userTitleInFace,
                    userGroupName,
                    isSpeastSuccess)
            );
            FaceMachine faceMachine = new FaceMachine(faceMachineInterface);
            FaceCmdTypeWithChannel faceCmdTypeWithChannel = new FaceCmdTypeWithChannel(notiMsg, faceMachine);
            // The reply must go back through the server that owns the terminal. Door terminals use
            // the door channel and attendance terminals use the attendance channel.
            if (isUseMenJinChannel) {
                if (openMenJinFaceServer != null) {
                    openMenJinFaceServer.addSendData(faceCmdTypeWithChannel);
                }
            } else {
                if (openFaceAttenServer != null) {
                    openFaceAttenServer.addSendData(faceCmdTypeWithChannel);
                }
            }
        }
    }

    private FaceMachineInterface getFaceMachineInterface(String ip) {
        // With face attendance on, attendance machines are matched by IP first and doors second.
        // With it off, only doors are searched.
        if (isUseFaceAtten) {
            FaceMachine faceMachine = getFaceMachine(ip);
            if (faceMachine != null) {
                return faceMachine;
            } else {
                return MenJinTools.getJinDoorDomainByFaceIP(MyApplication.machine.getHadMenJinDevDomains(), ip);
            }
        } else {
            return MenJinTools.getJinDoorDomainByFaceIP(MyApplication.machine.getHadMenJinDevDomains(), ip);
        }
    }

    private FaceMachine getFaceMachine(String ip) {
        ArrayList<FaceMachine> faceAttenMachines = MyApplication.machine.getAllFaceAttenMachines();
        for (int i = 0; i < faceAttenMachines.size(); i++) {
            FaceMachine faceMachine = faceAttenMachines.get(i);
            // The first machine whose IP equals the given one is returned. No match gives null,
            // and then nothing is sent.
            if (faceMachine.getIP().equals(ip)) {
                return faceMachine;
            }
        }
        return null;
    }


    //门禁刷卡后按门的工作方式处理
    @Override
    public void menJin_openDoor(CheckInfoMenJin checkInfoMenJin) {
        if (!MyApplication.isRunAllThread) {
            return;
        }
        ELog.i("menJin_openDoor", "checkInfoMenJin:" + checkInfoMenJin);
        // In debug mode the permission check is only evaluated and logged. The door lookup and
        // work-type handling below are skipped, so no door is opened.
        if (DebugValuse.deBug) {
            boolean isCanOpen = getCardNumToDo(CardNumType.MENJIN, checkInfoMenJin.getCardNum(), checkInfoMenJin.getOpenDoorAttenType());
            ELog.i("menJin_openDoor", "cardNumToDo:" + isCanOpen);
            return;
        }

        MenJinDoorDomain menJinDoorDomain = MenJinTools.getJinDoorDomainByID(MyApplication.machine.getHadMenJinDevDomains(),
            checkInfoMenJin.getDeviceID(), checkInfoMenJin.getDoorID());
        if (menJinDoorDomain == null) {
            return;
        }
        if (menJinDoorDomain.isDisable()) {
            return;
        }
        MenJinDoorWorkType workType = MenJinDoorWorkType.getWorkTypeByID(
            menJinDoorDomain.getMenJinDoorWorkTypeID());
        ELog.i("MenJinDoorWorkType", "menJin_openDoor :" + workType);
        // The door's work type decides what a card swipe does. Face doors ignore the card, because
        // they open from getFaceID. CardAndFace doors ask the face terminal to compare. All other
        // types check the card and open directly.
        switch (workType) {
            case Face:
                break;

            case CardAndFace:
                String cardNumIn = checkInfoMenJin.getCardNum();
                Rosters rosterInfoByCardNum = MyApplication.machine.getRosterInfoByCardNum(cardNumIn);
                // An unknown card is reported on screen and on the face terminal, and handling
                // stops without any comparison.
                if (rosterInfoByCardNum == null) {
                    EMessage.obtain(mHandler, 4, "卡号: " + cardNumIn + " 未知");
                    String msgTitle = "卡号未知";
                    String msg = "卡号: " + cardNumIn + " 未知";
                    SendCmdFaceNotiMsg notiMsg = new SendCmdFaceNotiMsg(msgTitle, msg, MyApplication.getFaceCmdSendIndex(), null);
                    FaceMachine faceMachine = new FaceMachine(menJinDoorDomain);
                    FaceCmdTypeWithChannel faceCmdTypeWithChannel = new FaceCmdTypeWithChannel(notiMsg, faceMachine);
                    openMenJinFaceServer.addSendData(faceCmdTypeWithChannel);
                    return;
                }
                ELog.i("MenJinDoorWorkType", "等待验证卡号 :" + workType);
                ArrayList<String> faceIDs = new ArrayList<>();
                // A card-and-face swipe does not open the door here. It sends the roster's face
                // serial numbers to the door's face terminal for comparison.
                for (FaceCardDomain faceCard : rosterInfoByCardNum.getFaceCards()) {
                    faceIDs.add(faceCard.getSerialNumber());
                }
                // A roster with no collected faces cannot be compared, so the terminal is told and
                // handling stops.
                if (faceIDs.size() == 0) {
                    String msgTitle = "无人脸特征";
                    String msg = "卡号: " + cardNumIn + " 没有采集无人脸特征";
                    SendCmdFaceNotiMsg notiMsg = new SendCmdFaceNotiMsg(msgTitle, msg, MyApplication.getFaceCmdSendIndex(), null);
                    FaceMachine faceMachine = new FaceMachine(menJinDoorDomain);
                    FaceCmdTypeWithChannel faceCmdTypeWithChannel = new FaceCmdTypeWithChannel(notiMsg, faceMachine);
                    openMenJinFaceServer.addSendData(faceCmdTypeWithChannel);
                    return;
                }
                ELog.i("menJin_openDoor", "addSendData");
                SendCmdFace2Compare cmdFace2Compare = new SendCmdFace2Compare(faceIDs,
                    MyApplication.getFaceCmdSendIndex(),
                    rosterInfoByCardNum.getName());
                FaceMachine faceMachine = new FaceMachine(menJinDoorDomain);
                FaceCmdTypeWithChannel faceCmdTypeWithChannel = new FaceCmdTypeWithChannel(cmdFace2Compare, faceMachine);
                openMenJinFaceServer.addSendData(faceCmdTypeWithChannel);
                break;

            default:
                // The door's own open type is copied in before the check, so the permission is
                // evaluated against this door's type rather than the one the reader reported.
                checkInfoMenJin.setOpenDoorType(menJinDoorDomain.getOpenDoorType());
                boolean isCanOpen = getCardNumToDo(CardNumType.MENJIN, checkInfoMenJin.getCardNum(), checkInfoMenJin.getOpenDoorAttenType());
                if (isCanOpen) {
                    if (initMenJinSetting != null) {
                        initMenJinSetting.openDoors(checkInfoMenJin);
                    }
                }
                break;
        }
    }


    @Override
    public void menJin_endInit() {
        ELog.i("initMenJinSettingCallBack", "menJin_endInit");
        EMessage.obtain(mHandler, 17);

        // The messages are posted in this order before the door info upload starts.
        EMessage.obtain(mHandler, 14);
        UploadSomeThing.uploadMenJinInfo();
    }


    private boolean changeDoorStatus(MenJinDevNeedFindDomain menJinDevNeedFindDomain) {
        // With no door list, nothing is changed and no refresh is requested.
        if (doorDomains == null) {
            return false;
        }
        int count = 0;
        for (int i = 0; i < doorDomains.size(); i++) {
            MenJinDoorDomain menJinDoorDomain = doorDomains.get(i);
            // Every door sharing the reported device ID is updated, since one device can carry
            // several doors.
            if (menJinDevNeedFindDomain.getMenJinDevDomain().getDeviceID() == menJinDoorDomain.getDeviceID()) {
                // The XOR is true only when the stored online flag differs from the reported
                // status, so only real transitions are counted. For example, a door stored as
                // online with an OFFLINE report gives true ^ false = true, so it is set offline
                // and count becomes 1. A repeated report of the same status changes nothing.
                if (menJinDoorDomain.isOnline() ^ (menJinDevNeedFindDomain.getJinStatusType() == MenJinStatusType.ONLINE)) {
                    menJinDoorDomain.setOnline(menJinDevNeedFindDomain.getJinStatusType() == MenJinStatusType.ONLINE);
                    count++;
                }
            }
        }
        if (count > 0) {
            return true;
        }
        return false;
    }

    @Override
    public void menJin_doorOnlineChange(MenJinDevNeedFindDomain menJinDevNeedFindDomain) {
        ELog.i("initMenJinSettingCallBack", "menJin_doorOnlineChange");
        // The refresh message is posted only when at least one door actually changed state, so
        // repeated identical reports do not redraw.
        if (changeDoorStatus(menJinDevNeedFindDomain)) {
            EMessage.obtain(mHandler, 15);
        }
    }

    @Override
    public void rebootRecoder(int hs) {
    }

    @Override
    public void getPermissionError(String permission, String loca) {
        saveLog("permission=" + permission + " get Error ,loca=" + loca);
        String msg = "相机初始化失败,请检查是否连接完好,请重启,要是重启之后 还是有相同的问题 请联系代理商3";
        Tools.showErrorMsg(MainActivity.this, msg);
    }

    /**
     * Only roster types 1 and 3 count. Every other value returns false.
     */
    public boolean isTeacherOrManager(int rosterType) {
        return rosterType == 3 || rosterType == 1;
    }

    public class CheckDataRunnable implements Runnable {
        GetDataType userData = GetDataType.USE_LOCATION_DATA;
        GetDataType classData = GetDataType.USE_LOCATION_DATA;
        GetDataType faceData = GetDataType.USE_LOCATION_DATA;
        SystemTimeUpdata openTimeListStatus = SystemTimeUpdata.none;
        private boolean isNeedGetFaceData = true;
        private boolean isNeedGetOPenTime = true;
        private boolean isNeedGetUserData = true;
        private boolean isNeedGetClassData = true;
        private boolean isRun = true;

        CheckDataRunnable() {
        }

        public void close() {
            isRun = false;
        }


        private boolean initBooleans() {

            // Face data counts as done only on SUCCESS. NO_NEED_UPDATA is accepted for class and
            // user data but not for face data.
            isNeedGetOPenTime = !(openTimeListStatus == SystemTimeUpdata.success);
            isNeedGetClassData = !(classData == GetDataType.SUCCESS || classData == GetDataType.NO_NEED_UPDATA);
            isNeedGetUserData = !(userData == GetDataType.SUCCESS || userData == GetDataType.NO_NEED_UPDATA);
            isNeedGetFaceData = !(faceData == GetDataType.SUCCESS);
            ELog.i("initBooleans", "isNeedGetOPenTime= " + isNeedGetOPenTime
                + ",isNeedGetClassData= " + isNeedGetClassData
                + ",isNeedGetUserData= " + isNeedGetUserData
                + ",isNeedGetFaceData= " + isNeedGetFaceData
            );
            // The loop keeps running while any one of the four data sets is still pending.
            return isNeedGetOPenTime || isNeedGetClassData || isNeedGetUserData || isNeedGetFaceData;
        }


        @Override
        public void run() {
            // The stored statuses are read before the first pass, so data already complete is
            // never fetched again.
            userData = MyApplication.machine.getAllRosterInfoType();
            classData = MyApplication.machine.getAllUserGroupInfoType();
            faceData = MyApplication.machine.getAllFaceDataInfoType();
            openTimeListStatus = MyApplication.machine.getOpenTimeListStatus();
            boolean isNeedLoop = initBooleans();
            EMessage.obtain(mHandler, 24);
            while (MyApplication.isRunAllThread && isRun && isNeedLoop) {
                if (isNeedGetUserData) {
                    userData = getUserData(true, false);
                }
                if (isNeedGetClassData) {
                    classData = getClassData(true);
                }
                if (isNeedGetOPenTime) {
                    getTimeList(false);
                    openTimeListStatus = MyApplication.machine.getOpenTimeListStatus();
                }
                // The face status is re-read on every pass, and a download starts only when none
                // is already running. This avoids parallel face downloads.
                faceData = MyApplication.machine.getAllFaceDataInfoType();
                GetDataType isFaceDataDoing = faceData;
                if (isNeedGetFaceData) {
                    if (isFaceDataDoing != GetDataType.GET_DATA_DOING) {
                        UpDataFromInternet upDataFromInternet = new UpDataFromInternet();
                        upDataFromInternet.startDownFaceData(MainActivity.this, MainActivity.this,false);
                    }
                }
                // The statuses are re-evaluated after each pass, and the loop exits before waiting
                // once everything is done.
                isNeedLoop = initBooleans();
                if (!isNeedLoop) {
                    break;
                }

                EMessage.obtain(mHandler, 24);
                // Passes run 300 seconds apart, or 10 in debug mode. Sleeping in 1-second steps
                // lets close() stop the wait within about a second.
                int time = 60 * 5;
                if (DeBugValuesInterface.deBug) {
                    time = 10;
                }
                while (time-- > 0) {
                    if (!isRun) {
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
            // The status message is also posted on exit, so the screen shows the final state.
            EMessage.obtain(mHandler, 24);
        }
    }


    public class CheckFileServerAddrRunnable implements Runnable {


        private boolean isRun;

        private OnGetFileServerSuccessListener onGetFileServerSuccessListener;

        CheckFileServerAddrRunnable(OnGetFileServerSuccessListener onGetFileServerSuccessListener) {
            this.onGetFileServerSuccessListener = onGetFileServerSuccessListener;
            // If the file server address is already marked successful, isRun starts false and
            // run() returns at once.
            isRun = MyApplication.machine.getFileServerAddrWithStatus().getSystemTimeUpdata() != SystemTimeUpdata.success;
        }

        public void close() {
            isRun = false;
        }

        @Override
        public void run() {
            EMessage.obtain(mHandler, 24);

            ELog.i("CheckFile", "CheckFileServerAddrRunnable start ");
            while (isRun && MyApplication.isRunAllThread) {
                FileServerAddr fileServerAddr = Utils_net.getFileServer(MainActivity.this, ConstHost.HOST_IP_WS);
                // Only a non-null reply with result code 200 ends the loop. Anything else is
                // retried every second until close() or the global flag stops it.
                if (fileServerAddr != null && fileServerAddr.getResultCode() == 200) {
                    // The address and its success status are always stored, but the listener is
                    // called only when the IP differs from the stored one.
                    boolean ipIsChange = !fileServerAddr.getIpAddress().equals(MyApplication.machine.getFileServerAddrIP());
                    FileServerAddrWithStatus fileServerAddrWithStatus = new FileServerAddrWithStatus(fileServerAddr, SystemTimeUpdata.success);
                    MyApplication.machine.setFileServerAddr(fileServerAddrWithStatus);
                    EMessage.obtain(mHandler, 24);
                    if (ipIsChange) {
                        onGetFileServerSuccessListener.getFileServerSuccess(fileServerAddr);
                    }
                    break;
                } else {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
            ELog.i("CheckFile", "CheckFileServerAddrRunnable end  ");
        }
    }

    private class machineErrorListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog returned for MACHINE_ERROR is kept in settingDialog.
            settingDialog = SettingDialog.getInstance(MainActivity.this, MainActivity.this, SettingDialogShowType.MACHINE_ERROR, mHandler);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
