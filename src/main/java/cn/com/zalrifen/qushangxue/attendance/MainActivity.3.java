package cn.com.zalrifen.qushangxue.attendance;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import cn.com.zalrifen.qushangxue.attendance.domain.AllUserGroups;
import cn.com.zalrifen.qushangxue.attendance.domain.CanReadClassName;
import cn.com.zalrifen.qushangxue.attendance.domain.DownloadFaceInfo;
import cn.com.zalrifen.qushangxue.attendance.domain.LocaTimeDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.Machine;
import cn.com.zalrifen.qushangxue.attendance.domain.MachineBaseInfo;
import cn.com.zalrifen.qushangxue.attendance.domain.MachineTypeDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.NewSetting;
import cn.com.zalrifen.qushangxue.attendance.domain.RFIDAttenDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.RFIDConfig;
import cn.com.zalrifen.qushangxue.attendance.domain.Rosters;
import cn.com.zalrifen.qushangxue.attendance.domain.UserGroup;
import cn.com.zalrifen.qushangxue.attendance.enums.DataFormType;
import cn.com.zalrifen.qushangxue.attendance.enums.GetDataType;
import cn.com.zalrifen.qushangxue.attendance.enums.SettingDialogShowType;
import cn.com.zalrifen.qushangxue.attendance.greendao.DataBaseTools;
import cn.com.zalrifen.qushangxue.attendance.interfaces.Const;
import cn.com.zalrifen.qushangxue.attendance.interfaces.ConstFace;
import cn.com.zalrifen.qushangxue.attendance.interfaces.DeBugValuesInterface;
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
import cn.com.zalrifen.qushangxue.attendance.menjin.RFIDRouter;
import cn.com.zalrifen.qushangxue.attendance.receiver.SettingReceiver;
import cn.com.zalrifen.qushangxue.attendance.receiver.UpdataAppProcessReceiver;
import cn.com.zalrifen.qushangxue.attendance.service.InitMenJinSetting;
import cn.com.zalrifen.qushangxue.attendance.service.MyHandler;
import cn.com.zalrifen.qushangxue.attendance.service.OpenServerFace;
import cn.com.zalrifen.qushangxue.attendance.service.SendBabyData2ShowRunnable;
import cn.com.zalrifen.qushangxue.attendance.service.SettingDialog;
import cn.com.zalrifen.qushangxue.attendance.service.Tools;
import cn.com.zalrifen.qushangxue.attendance.service.UpDataFromInternet;
import cn.com.zalrifen.qushangxue.attendance.service.getHead.Utils;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.UtilsPic;
import cn.com.zalrifen.utils.UtilsSPWriteRead;
import cn.com.zalrifen.utils.UtilsTheadPool;
import cn.com.zalrifen.utils.domains.FileServerAddr;
import cn.com.zalrifen.utils.interfaces.DebugValuse;
import cn.com.zalrifen.utils.receivers.OnGetFileServerSuccessListener;
import com.tencent.bugly.crashreport.CrashReport;
import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Main attendance screen that receives the timer, settings, card, face and download callbacks.
 * Leaving it ends or restarts the whole process (see onPause).
 */
public class MainActivity extends SerialPortActivity implements OnMyTimerListener, OnUpdataUserInfoListener, OnGetCommandsListener,
        SettingReceiver.OnSettingListener, SurfaceHolder.Callback,
        OnINotifyUIListener, UpdataAppProcessReceiver.OnUpdataAppProcessListener, OnGetCardNumFromWhereListener,
        OnInitMenJinSettingListener, OnPermissionGetErrorListener, OnNetLoweListener, OnGetRFIDCardNumListener, OnGetFileServerSuccessListener, OnGetFaceIDListener ,OnDownLoadFaceDataListener{


    public ImageView iv_wifi_main;
    public static boolean isCanOut = true;
    public static int MAX_LOG_LINES = 10;//最大显示行数


    public boolean isInitting;//是否在初始化中
    public MyHandler mHandler;

    public EditText et_cardnum_main;
    SettingDialog settingDialog;
    public TextView tv_time_main;
    private TextView tv_cardnum_main;
    public SimpleDateFormat dateFormat_reboot;
    public SimpleDateFormat dateFormat_showTime;
    private TextView tv_name_main;
    public InitMenJinSetting initMenJinSetting;        //门禁io设置类及其他
    private OpenServerFace openMenJinFaceServer;//启动门禁验证人脸数据的线程
    private OpenServerFace openFaceAttenServer;//启动考勤人脸数据的线程
    private RFIDRouter rfidRouter;            //RFID读取卡号类

    private LocaTimeDomain locaTimeDomain;//本地的时间限制
    private boolean isCanOpenDoor = false;//是否控制门禁
    private boolean isUseRFIDAtten = false;//是否使用RFID方式验证身份
    private boolean isAutoRestart = false;//是否是自动重启app
    private boolean isUseBackCamera = false;//是否使用后置摄像头
    private boolean isUsePhoneLayout ;//是否使用手机样式
    private boolean isNotUseTimeLimit;    //true : 不进行时间限制    false : 进行了时间限制,使用网络还是本地另说
    private boolean isUseLocaTimeLimit; //true : 使用本地时间进行限制 ,false 使用网络时间进行限制
    private boolean isUseFaceAtten; //true : 使用 人脸识别的方式进行考勤 ,false 不使用考勤
    private RFIDConfig rfidConfig; //RFID的配置
    private String shutDownCardNum;//关闭系统的卡号

    private SendBabyData2ShowRunnable sendBabyData2ShowRunnable;
    private ByteBuffer cardNumBuffer;
    private AtomicInteger atomicInteger;

    private AtomicInteger curNumFaceComplete; // 当前完成的人脸数据下载数量

    @Override
    protected void onPause() {
        super.onPause();
        // Only initMenJinSetting is set to null here. The face servers, the runnable and the RFID
        // router are closed or stopped but kept.
        if (initMenJinSetting != null) {
            initMenJinSetting.stop();
            initMenJinSetting = null;
        }
        if (openMenJinFaceServer != null) {
            openMenJinFaceServer.close();
        }
        if (openFaceAttenServer != null) {
            openFaceAttenServer.close();
        }
        if (sendBabyData2ShowRunnable != null) {
            sendBabyData2ShowRunnable.close();
        }

        if (rfidRouter != null) {
            rfidRouter.stopListener();
        }
        saveLog("[onPause]  isCanOut :" + isCanOut);
        // Leaving this activity ends the process. With auto restart on, the app is restarted;
        // otherwise addKeepHeart is called with 2 and the process exits. Another activity can
        // cover this one without killing it only while isCanOut is false, as in the face test
        // branch of onCreate.
        if (isCanOut) {
            if (isAutoRestart) {
                saveLog("[onPause]  restartApp ");
                restartApp();
            } else {
                addKeepHeart((byte) 2);
                saveLog("[onPause]  System.exit ");
                System.exit(0);
            }
        }
    }

    public void restartApp() {
        Tools.restartApp(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        atomicInteger.set(0);
    }

    private class machineErrorListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog button opens the settings dialog in MACHINE_ERROR mode.
            settingDialog = SettingDialog.getInstance(MainActivity.this, MainActivity.this, SettingDialogShowType.MACHINE_ERROR, mHandler);
        }
    }

    public void throwError(View view) {
        int result = 1/0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        mHandler = new MyHandler(this);
        openKeepLiveWatch();
        //初始化时间打印类
        dateFormat_showTime = new SimpleDateFormat("EEE  MM/dd/yyyy HH:mm");
        dateFormat_reboot = new SimpleDateFormat("HH:mm");
        isInitting = true;
        cardNumBuffer = ByteBuffer.allocate(1024);
        //初始化机器信息
        MyApplication.machine.getICID();
        MyApplication.machine.getPassword();

        saveLog("开始初始化");
        saveLog("isDebugVersion : " + DeBugValuesInterface.isDeBugOnlineVersion
                + (DeBugValuesInterface.isDeBugOnlineVersion ? ",DebugVersion :0927" : ""));

        if (DebugValuse.debug_forbiddenOpenfaceTest) {//如果开启了debug人脸测试
            // This must be cleared before startActivity. Covering this activity triggers onPause,
            // which would otherwise restart or exit the process.
            isCanOut = false;
            Intent intent = new Intent(this, MenJinConfig_WeiGeng.class);
            startActivity(intent);
        } else {

            initPath();
            findID();//初始化ID
            InitSurfaceView();//初始化视频监听类
            setOnclick();//设置点击事件
            Tools.OpenMaxVoice(this);//打开最大声音
            initReceiver();//初始化广播接收器
            resetApp();//检测是否需要重置
        }
    }
    private void initPath() {
        File faceDataPaht=new File(ConstFace.faceDataPath);
        // mkdirs also creates any missing parent folders; its result is not checked.
        if(!faceDataPaht.exists()){faceDataPaht.mkdirs();}
    }

    /**
     * 把数据直接转移进数据库
     */
    private void convertData2DataBase() {
        UtilsTheadPool.runThead(() -> {

            EMessage.obtain(mHandler, 16, "正在进行数据存储...");

            UpDataFromInternet upDataFromInternet = new UpDataFromInternet();
            MachineBaseInfo machineBaseInfo = (MachineBaseInfo) upDataFromInternet.getObject(UpDataFromInternet.file_Roster);
            if (machineBaseInfo != null && DataBaseTools.Companion.saveData2DataBase(MyApplication.machine.getICID(), machineBaseInfo)) {
                // The roster file is deleted only after the database save succeeds, so a failed
                // save leaves it in place for the next start. Messages 17 and 26 are sent whether
                // or not anything was saved.
                upDataFromInternet.delSomeThing(UpDataFromInternet.file_Roster);
            }
            //完成数据保存
            EMessage.obtain(mHandler, 17);
            EMessage.obtain(mHandler, 26);
        });
    }

    /**
     * 恢复本设备出厂设置
     */
    private void resetApp() {
        UtilsTheadPool.runThead(() -> {
            if ((boolean) UtilsSPWriteRead.readInfoFromSpWithPath(this, Const.FILE_NAME_MY_SP, "resetAll", "resetAll", false)) {
                saveLog("开始恢复出厂设置...");
                EMessage.obtain(mHandler, 16, "开始恢复出厂设置");
                UpDataFromInternet upDataFromInternet = new UpDataFromInternet();

                //删除所以用户文件
                upDataFromInternet.delAllUserData();
                //删除所有的打卡信息
                upDataFromInternet.clearPosFile();
                //删除所以的头像文件
                String path_pic_head = Utils.getPathByType(Utils.TYPE_PIC.IMAGE_HEAD);
                File dirHead = new File(path_pic_head);
                SettingDialog.deleteAllFiles(dirHead);

                //清理机器信息
                MyApplication.machine.setMachineBaseInfo(null);
                //清理机器ID
                MyApplication.machine.setICID(null);
                //清理机器密码
                MyApplication.machine.setPassword(null);

                // Clearing the flag makes the reset run only once. If the process dies before this
                // write, the next start repeats the whole reset.
                UtilsSPWriteRead.writeInfoToSpWithPath(this, Const.FILE_NAME_MY_SP, "resetAll", "resetAll", false);
                //完成数据保存
                EMessage.obtain(mHandler, 17);

                saveLog("已完成出厂设置恢复");
            }

            // This runs after any reset, on the same worker thread. A pending local upgrade skips
            // the roster-to-database conversion for this start.
            if (!checkAppUpdataLoca())
                convertData2DataBase();
            else EMessage.obtain(mHandler, 16, "正在进行本地升级");



        });

    }

    private void removeViewForSmallScreen() {
        //隐藏用户显示view
        tv_cardnum_main.setVisibility(View.GONE);
        ViewGroup.LayoutParams layoutParams = et_cardnum_main.getLayoutParams();
        // A 1x1 size hides the input while keeping it in the layout, unlike the label, which is
        // set to GONE.
        layoutParams.height = 1;
        layoutParams.width = 1;
        et_cardnum_main.setLayoutParams(layoutParams);
    }

    private void addViewForSmallScreen() {
        tv_cardnum_main.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = et_cardnum_main.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Restores a 200 dp width; the height wraps its content.
        layoutParams.width = UtilsPic.Dp2Px(this, 200);
        et_cardnum_main.setLayoutParams(layoutParams);
    }

    private boolean isTooSmall() {

        int[] screenWAH = UtilsPic.getScreenWAH(this);
        int screenWidth = screenWAH[0];
        // getWidth returns 0 before the first layout pass, so this returns false until the views
        // have been measured. Example: on a 720 px screen with widths 200 + 150 + 150 + 200 + 40 =
        // 740, the row counts as too small.
        int allWidth = et_cardnum_main.getWidth() + tv_cardnum_main.getWidth() + tv_name_main.getWidth() + tv_time_main.getWidth() + iv_wifi_main.getWidth();
        return allWidth > screenWidth;
    }

    /**
     * 根据屏幕宽度调整卡号输入框的显示
     */
    public void changeView() {

        if (isTooSmall()) {
            MAX_LOG_LINES = 5;
            removeViewForSmallScreen();
        } else {
            MAX_LOG_LINES = 5;
            addViewForSmallScreen();
        }
        findViewById(R.id.ll_main_item).postInvalidate();
    }


    /**
     * 加载考勤机必要信息
     *
     * @return 加载是否完成
     */
    public boolean initAttendanceData() {
        UpDataFromInternet upDataFromInternet = new UpDataFromInternet();

        Object object = upDataFromInternet.getObject(UpDataFromInternet.setting);
        if (object != null && object instanceof NewSetting) {
            NewSetting userData = ((NewSetting) object);
            // A missing setting, a wrong type, or an empty ICID or password all end in the
            // PASS_WORD_ERROR dialog and a false return, before any machine field is changed.
            if (TextUtils.isEmpty(userData.getICID()) || TextUtils.isEmpty(userData.getPassword())) {//配置信息有问题
                settingDialog = SettingDialog.getInstance(this, this, SettingDialogShowType.PASS_WORD_ERROR, mHandler);
                return false;
            }
            if (userData.getMachineTypeDomain() == null) {
                // A missing machine type is replaced with MachineTypeDomain(1) before it is copied
                // to the machine.
                userData.setMachineTypeDomain(new MachineTypeDomain(1));
            }
            MyApplication.machine.setICID(userData.getICID());
            MyApplication.machine.setPassword(userData.getPassword());
            shutDownCardNum = userData.getShutDownCard();
            MyApplication.machine.setMachineType(userData.getMachineTypeDomain());
            this.isCanOpenDoor = userData.isCanOpenDoor();
            this.isUseRFIDAtten = userData.isOpenRfid();

            object = new UpDataFromInternet().getObject(UpDataFromInternet.rfidConfig);
            // A missing or wrongly typed rfid config file leaves the previous rfidConfig in place.
            if (object != null && object instanceof RFIDConfig) {
                this.rfidConfig = ((RFIDConfig) object);
            }

            this.isUsePhoneLayout = userData.isUsePhone2Car();
            isAutoRestart = userData.isAuto();
            isNotUseTimeLimit = userData.isNotUseTimeLimit();
            this.isUseLocaTimeLimit = userData.isUserLocaTime();
            this.isUseFaceAtten = userData.isUseFaceAtten();
            //是否支持人脸识别
            MyApplication.machine.setOpenFaceAtten(isUseFaceAtten);
            if (isUseLocaTimeLimit) {
                List<LocaTimeDomain> allLocaTime = DataBaseTools.Companion.getAllLocaTime(MyApplication.machine.getICID());
                // Local time limits need exactly seven entries, one per weekday. Any other count
                // silently turns local limits off.
                if (allLocaTime.size() != 7) this.isUseLocaTimeLimit = false;
                else {
                    int weekDayNum = Tools.getWeekDayNum();
                    // If no entry matches today's weekday number, locaTimeDomain keeps its
                    // previous value, which may be null. When entries are duplicated, the last
                    // match wins.
                    for (LocaTimeDomain localTime : allLocaTime) {//获取当前是星期几 并取出当前星期几的限制时间
                        if (localTime.getWeekDayType().getWeekDatID() == weekDayNum) {
                            this.locaTimeDomain = localTime;
                        }
                    }
                }
            }

            isUseBackCamera = userData.isBackCamare();
            if (isUsePhoneLayout) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏显示
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏显示
            }

            saveLog("UserData=" + userData.toString());

        } else {
            settingDialog = SettingDialog.getInstance(this, this, SettingDialogShowType.PASS_WORD_ERROR, mHandler);
            return false;
        }
        return true;
    }

    /**
     * 更新用户数据
     */
    public void upDataUserData() {
        UtilsTheadPool.runThead(() -> getUserData(false, true));
    }

    /**
     * 更新人脸数据
     */
    public void updataFaceInfo() {
        saveLog("开始下载人脸数据...");
        if (!isCanGetNet()) {
            EMessage.obtain(mHandler, 41);
            return;
        }


        UpDataFromInternet upDataFromInternet = new UpDataFromInternet();
        upDataFromInternet.startDownFaceData(this,this,true);
    }

    /**
     * 更新班级数据
     */
    public void upDataClassData() {
        if (!isCanGetNet()) {
            EMessage.obtain(mHandler, 23);
            return;
        }
        UtilsTheadPool.runThead(() -> getClassData(false));
    }

    /**
     * 提取 班级数据 从网络
     *
     * @param isAsy true-不显示进度框 false-显示进度框并在出错时语音提示
     */
    private GetDataType getClassData(boolean isAsy) {
        // When isAsy is true, progress messages 16, 17 and 23 and the spoken errors are all
        // suppressed.
        if (!isAsy) EMessage.obtain(mHandler, 16, "正在尝试获取班级信息");
        UpDataFromInternet upDataFromInternet = new UpDataFromInternet();

        GetDataType getAllUserGroupsTypeReturn = upDataFromInternet.getUserGroup(this);
        if (!isAsy) EMessage.obtain(mHandler, 17);
        Machine machine = MyApplication.machine;
        machine.setAllUserGroupInfoType(getAllUserGroupsTypeReturn);


        switch (getAllUserGroupsTypeReturn) {
            case SUCCESS:
            case NO_NEED_UPDATA://不需要更新
                // SUCCESS and NO_NEED_UPDATA save the groups and then fall through with no break.
                // All three cases therefore set the class-name flag and fill in roster group
                // names; USE_LOCATION_DATA only skips the save.
                upDataFromInternet.saveObject(UpDataFromInternet.file_userGroup, machine.getAllUserGroups());
            case USE_LOCATION_DATA:
                //能读取班级名字
                machine.setCanReadClassName(
                        new CanReadClassName(
                                machine.getAllUserGroups().getICSchool().isVoiceGroup(),
                                getAllUserGroupsTypeReturn == GetDataType.USE_LOCATION_DATA ? DataFormType.loca : DataFormType.net
                        )
                );
                completeRosterInfoByUserGroups();

                break;
            case ERROR_NO_DATA://网路加载出错
                if (!isAsy) onNeedSpeakWithOutQuick("无法获取班级信息,请检查网络", 3);//语音读出无数据
                break;
            case ERROR_MACHINE_INFO://考勤机ID或密码有误
                // This broadcast goes out even when isAsy is true, so a wrong machine ID or
                // password is reported on background refreshes as well.
                sendBroadcast(new Intent("cn.com.zalrifen.qushangxue.attendance.receiver.SettingReceiver"));
                break;
            case UNKNOWN_CODE://未知数据格式
                if (!isAsy) onNeedSpeakWithOutQuick("未知的错误码,请联系开发人员", 3);//语音读出无数据
                break;
            default:
                break;
        }

        if (!isAsy) EMessage.obtain(mHandler, 23);
        return getAllUserGroupsTypeReturn;
    }

    /**
     * 设置完善一些信息
     */
    private void completeRosterInfoByUserGroups() {

        Machine machine = MyApplication.machine;
        MachineBaseInfo machineBaseInfo = machine.getMachineBaseInfo();
        AllUserGroups allUserGroups = machine.getAllUserGroups();
        if (allUserGroups == null || machineBaseInfo == null) return;
        //匹配班级名字
        ArrayList<Rosters> rosters = machineBaseInfo.getRosters();
        ArrayList<UserGroup> usergroups = allUserGroups.getICSchool().getUserGroups();
        if (rosters == null || usergroups == null) return;
        ArrayList<Integer> usergroupIDs;
        for (int i = 0; i < rosters.size(); i++) {//取出人员
            usergroupIDs = rosters.get(i).getUserGroupIDs();//取出班级列表
            boolean isGetUserGroup = false;
            // Only the first of a roster's group IDs that matches a known group sets the name. A
            // roster with no match keeps whatever name it had. The cost grows with rosters × IDs ×
            // groups.
            for (int k = 0; k < usergroupIDs.size() && !isGetUserGroup; k++) {//取出人员的一个班级ID
                for (int i1 = 0; i1 < usergroups.size(); i1++) {//获取所有班级
                    if (usergroupIDs.get(k) == usergroups.get(i1).getUserGroupID()) {//如果找到了 为人员设置上名字
                        rosters.get(i).setUserGroupName(usergroups.get(i1).getName());
                        isGetUserGroup = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * 机器错误
     */
    public void machineFatalError() {
        Machine machine = MyApplication.machine;
        MachineBaseInfo machineBaseInfo = machine.getMachineBaseInfo();
        // Does nothing when there is no base info. Otherwise it shows the error dialog and clears
        // MyApplication.isRunAllThread.
        if (machineBaseInfo == null) return;
        String dialogMessage = machineBaseInfo.getMessage();
        GetDataType allRosterInfoType = machine.getAllRosterInfoType();
        machineErrorListener machineErrorListener = new machineErrorListener();
        // Unknown codes show the code and message but are not spoken aloud; known errors are both
        // shown and spoken.
        if (allRosterInfoType == GetDataType.UNKNOWN_CODE) {
            Tools.machineError2Do(this, "未知的错误码 :" + machineBaseInfo.getResultCode() + "\n错误信息 :" + dialogMessage, machineErrorListener);
        } else {
            Tools.machineError2Do(this, dialogMessage, machineErrorListener);
            onNeedSpeakWithOutQuick(dialogMessage, 3);
        }
        MyApplication.isRunAllThread = false;
    }

    /**
     * RFID提取后接收到的卡号
     *
     * @param rfidAttenDomain RFID提取后封装类
     */
    @Override
    public void getNewRFIDCardNum(RFIDAttenDomain rfidAttenDomain) {
        getRFIDCardNumToDo(rfidAttenDomain);
    }

    /**
     * @param fileServerAddr 文件服务器地址，获取成功后下载所有头像
     */
    @Override
    public void getFileServerSuccess(FileServerAddr fileServerAddr) {
        // 获取到文件服务器路径
        ELog.i("CheckFile", " start down all head");
        UpDataFromInternet upDataFromInternet = new UpDataFromInternet();
        MachineBaseInfo machineBaseInfo = MyApplication.machine.getMachineBaseInfo();
        // Head images are downloaded only once base info has been loaded; otherwise this callback
        // does nothing.
        if (machineBaseInfo != null)
            upDataFromInternet.DownLoadAllHead(this, false, machineBaseInfo, this);
    }

    @Override
    public void startDownloadFaceData(boolean isFromUser) {
        curNumFaceComplete.set(0);
        MyApplication.machine.setAllFaceDataInfoType(GetDataType.GET_DATA_DOING);
        // Clearing old errors here keeps failures from an earlier run from marking this run as
        // only partly successful.
        MyApplication.machine.getGetFaceErrorFaceID().clear();
    }
    @Override
    public void endDownloadFaceData(boolean isFromUser) {
        Machine machine = MyApplication.machine;
        LinkedBlockingQueue needUpdataFaceID = machine.getNeedUpdataFaceID();
        // The failed IDs replace the pending queue, so the next download pass retries only those.
        // An empty error queue means the download fully succeeded.
        needUpdataFaceID.clear();
        LinkedBlockingQueue<DownloadFaceInfo> getFaceErrorFaceID = machine.getGetFaceErrorFaceID();
        if(getFaceErrorFaceID.size()==0){
            machine.setAllFaceDataInfoType(GetDataType.SUCCESS);
        }else{
            machine.setAllFaceDataInfoType(GetDataType.GET_DATA_PART_SUCCESS);
            needUpdataFaceID.addAll(getFaceErrorFaceID);
        }
        EMessage.obtain(mHandler,24);
        // This is the same message updataFaceInfo sends when there is no network.
        if(isFromUser)EMessage.obtain(mHandler,41);
    }
}
