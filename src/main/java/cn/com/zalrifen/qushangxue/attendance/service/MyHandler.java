/*
 * Dispatches MainActivity's messages: each message code picks a case that updates a view, shows or
 * hides a progress dialog or toast, or calls into the activity to begin the next start-up step.
 * Many cases form a chain in which one step's completion code starts the next, for example
 * GET_SERVICE_COMMAND_COMPLETE runs checkAppUpdata, CHECK_APP_UPDATA_COMPLETE runs getAttenStatus
 * and INIT_MEN_JIN_COMPLETE runs initRFIDAtten. Slow work goes to UtilsTheadPool or a Timer, and
 * the voice-init task reports back by posting to f.mHandler. Shared state lives in activity fields
 * such as isHadCheckToday and isInitting, in MyApplication.machine, and in the preference file
 * Const.FILE_NAME_MY_SP.
 */
package cn.com.zalrifen.qushangxue.attendance.service;

import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import cn.com.zalrifen.qushangxue.attendance.MainActivity;
import cn.com.zalrifen.qushangxue.attendance.MyApplication;
import cn.com.zalrifen.qushangxue.attendance.domain.Machine;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDevNeedFindDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDoorDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.Rosters;
import cn.com.zalrifen.qushangxue.attendance.enums.AttenStatusHead;
import cn.com.zalrifen.qushangxue.attendance.enums.CheckAppUpdataStatus;
import cn.com.zalrifen.qushangxue.attendance.enums.GetDataType;
import cn.com.zalrifen.qushangxue.attendance.enums.SystemTimeUpdata;
import cn.com.zalrifen.qushangxue.attendance.interfaces.Const;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.UtilsSPWriteRead;
import cn.com.zalrifen.utils.UtilsTheadPool;
import cn.com.zalrifen.utils.WeakReferenceHandler;

import java.io.DataOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MyHandler extends WeakReferenceHandler<MainActivity> {
    /**
     * Message codes for this handler; each value selects exactly one case in
     * WeakReferenceHandleMessage, so two codes with the same value would not compile as case
     * labels.
     */
    public static final int CHECK_APP_UPDATA_COMPLETE = 0;//APP升级检测完成，开始检测考勤机状态
    public static final int INIT_BABY_DATA = 1;//初始化人员数据信息

    public static final int SHOW_MESSAGE = 4;//显示错误


    public static final int TIME_CHANGE = 3; //时间变化
    public static final int SHUTDOWN = 6;
    //服务器指令获取完成，开始检测APP升级
    public static final int GET_SERVICE_COMMAND_COMPLETE = 9;
    public static final int INIT_USER_INFO_COMPLETE = 8;  //用户信息初始化完成

    public static final int LOCATION_STATUS_CHANGED = 12;//gps状态改变

    public static final int INIT_EDITTEXT = 13;  //初始化EditText控件
    public static final int INIT_MEN_JIN_COMPLETE = 14;
    //显示进度条
    public static final int SHOW_PROGRESS_RING = 16;
    //隐藏进度条
    public static final int HIDDEN_PROGRESS_RING = 17;
    //隐藏水平进度条
    public static final int HIDDEN_PROGRESS_HORIZONTAL = 18;
    //显示水平进度条
    public static final int SHOW_PROGRESS_HORIZONTAL = 19;
    //设置水平进度条
    public static final int SET_PROGRESS_HORIZONTAL = 20;
    //设置水平进度条标题
    public static final int SET_TITLE_HORIZONTAL = 21;
    //显示日志
    public static final int SHOW_LOG = 22;
    //人脸APP检测完成，开始检测人脸服务APP
    public static final int CHECK_FACE_APP_UPDATA_COMPLETE = 42;
    //发送keeplive
    public static final int SEND_KEEP_LIVE_HEART = 43;
    //人脸服务APP检测完成，开始初始化必要文件
    public static final int CHECK_FACE_APP_SERVICE_UPDATA_COMPLETE = 44;

    /**
     * Private, so this class posts it itself, from CHECK_NET_AWAIT_TIME_CHANGE once the countdown
     * reaches zero.
     */
    private static final int CHECK_WIFI_HIDDEN = 28;


    public static final int MACHINE_FATAL_ERROR = 30;//机器发生中断性错误
    public static final int CHECK_NET_CONN = 26;//检测网络
    public static final int CHECK_NET_AWAIT_TIME_CHANGE = 27;//网络等待时间
    public static final int INIT_TIME_LIST_COMPLETE = 34;//时间列表检测
    public static final int SHOW_NET_ERROR = 35;//网络问题
    public static final int CHANGE_WIFI_ICON = 36;//更改wifi图标
    public static final int GET_NET_WORK_TYPE = 38;//获取网络类型
    public static final int INIT_FILE_SERVER = 40;//获取文件服务器地址
    public static final int GET_ATTEN_STATUS_COMPLETE = 32;//考勤机状态获取完成

    public static final int UPDATA_SHOW_DATA_VERSION = 24;
    public static final int GET_SERVICE_COMMAND = 29;
    public static final int INIT_VIDEO_FILES_COMPLETE = 31;
    public static final int UPDATE_DOORSTATU = 15;
    public static final int GET_NET_WORK_TYPE_COMPLETE = 37;
    public static final int INIT_RFID_ATTEN = 39;//rfid考勤初始化
    public static final int INIT_CLASS_INFO_COMPLETE = 23;  //初始化班级信息
    public static final int INIT_USER_FACE_DATA_COMPLETE = 41;

    public MyHandler(MainActivity f) {
        super(f);
    }


    /**
     * Called with the activity f for each message; msg.what chooses the case, and a code with no
     * case is only logged.
     */
    @Override
    public void WeakReferenceHandleMessage(MainActivity f, Message msg) {
        ELog.i("WeakReferenceHandleMessage", "msg.what :" + msg.what);
        switch (msg.what) {
            case TIME_CHANGE:
                // 当前时间
                f.tv_time_main.setText(f.dateFormat_showTime.format(new Date()));
                // The clock text is set on the handler thread, while the restart check with its
                // preference reads and writes runs on a pool thread.
                UtilsTheadPool.runThead(() -> {
                    String toDayWhichTime = f.dateFormat_reboot.format(new Date());
                    // The key ends in today's yyyy-MM-dd date, so the restart flags start unset on
                    // each new day; the time label passed with it keeps the 00:00 and 06:00 flags
                    // apart, and the write in each branch uses toDayWhichTime, which equals that
                    // branch's label.
                    final String spKey = "sp_toDay_needRestart_" + (new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                    // A restart happens only when dateFormat_reboot's text is exactly 00:00 or
                    // 06:00; the flag, read with default false, is set true before reBootRecorder,
                    // so a later tick at the same time on the same day finds it and skips.
                    if ("00:00".equals(toDayWhichTime)) {
                        boolean hadRebooted = (boolean) UtilsSPWriteRead.readInfoFromSpWithPath(f, Const.FILE_NAME_MY_SP, spKey, "00:00", false);
                        if (!hadRebooted) {
                            UtilsSPWriteRead.writeInfoToSpWithPath(f, Const.FILE_NAME_MY_SP, spKey, toDayWhichTime, true);
                            f.reBootRecorder();
                        }
                    } else if ("06:00".equals(toDayWhichTime)) {
                        boolean hadRebooted = (boolean) UtilsSPWriteRead.readInfoFromSpWithPath(f, Const.FILE_NAME_MY_SP, spKey, "06:00", false);
                        if (!hadRebooted) {
                            UtilsSPWriteRead.writeInfoToSpWithPath(f, Const.FILE_NAME_MY_SP, spKey, toDayWhichTime, true);
                            f.reBootRecorder();
                        }
                    }

                });


                break;


            case SHUTDOWN:
                // After a 3000 ms delay on a Timer thread, opens a root shell with su and writes
                // reboot -p, which powers the device off; an IOException, e.g. when su cannot be
                // started, is only printed.
                new Timer().schedule(new TimerTask() {

                    @Override
                    public void run() {


                        try {
                            Process proc = Runtime.getRuntime().exec("su");
                            DataOutputStream os = new DataOutputStream(proc.getOutputStream());
                            os.writeBytes("reboot -p\n");
                            os.writeBytes("exit\n");
                            os.flush();
                        } catch (
                                IOException e) {
                            e.printStackTrace();
                        }

                    }
                }, 3000);


                break;
            case SHOW_PROGRESS_HORIZONTAL:
                ELog.i("startDownFaceData", "SHOW_PROGRESS_HORIZONTAL:" + msg.arg1);
                // msg.obj is the title, with 正在处理 when it is null, and arg1 is passed along with
                // it.
                f.showProgress_Horizontal(
                        (String) (msg.obj != null ? msg.obj : "正在处理"), msg.arg1);
                break;

            case SET_PROGRESS_HORIZONTAL:
                ELog.i("setProgress_Horizontal", "SET_PROGRESS_HORIZONTAL " + msg.arg1);
                f.setProgress_Horizontal(msg.arg1);
                break;
            case HIDDEN_PROGRESS_HORIZONTAL:
                f.hiddenProgress_Horizontal();
                break;
            case SET_TITLE_HORIZONTAL:
                f.setHorizontalTitle((String) msg.obj);
                break;


            case LOCATION_STATUS_CHANGED:// 0-位置服务关闭， 1-位置服务开启
                f.iv_gps_main.setImageLevel(msg.arg1);
                break;

            case INIT_USER_INFO_COMPLETE: // 更新人脸提示判断
                f.updataFaceInfo();
                break;
            //GET_NET_WORK_TYPE_COMPLETE获取网络类型完成，开始初始化语音
            case GET_NET_WORK_TYPE_COMPLETE:

                // The speaker is built on a pool thread; the ring is shown and hidden by posting
                // messages back, and INIT_FILE_SERVER is posted only after the constructor
                // returns, so the file-server lookup waits for voice init.
                UtilsTheadPool.runThead(() -> {
                    f.saveLog("开始初始化话语音...");
                    EMessage.obtain(f.mHandler, MyHandler.SHOW_PROGRESS_RING, "正在初始化语音系统...");
                    f.ttsChoiceSpeaker = new AttendanceTTSChoiceSpeaker(f);
                    EMessage.obtain(f.mHandler, MyHandler.HIDDEN_PROGRESS_RING);
                    EMessage.obtain(f.mHandler, MyHandler.INIT_FILE_SERVER);
                });

                break;
            case GET_NET_WORK_TYPE:
                f.saveLog("开始检测网络类型...");
                f.getNetWorkType();
                break;
            case INIT_FILE_SERVER:
                f.saveLog("开始获取文件服务器地址...");
                f.getFileServerAddr();
                break;
            case INIT_EDITTEXT:
                f.et_cardnum_main.setText("");
                f.et_cardnum_main.setHint("请刷卡...");
                break;
            case INIT_MEN_JIN_COMPLETE:
                //门禁已经启动完成
                if (!f.isCompleteInitMenJin.get()) {
                    f.isCompleteInitMenJin.set(true);
                    f.initRFIDAtten();
                }
                break;
            //班级信息初始化完成，获取开放时间段列表
            case INIT_CLASS_INFO_COMPLETE:
                f.saveLog("开始获取开放时间段列表信息...");
                f.getTimeListsThread(true);
                break;
            //用户人脸数据初始化完成，获取班级信息
            case INIT_USER_FACE_DATA_COMPLETE:
                f.saveLog("开始获取班级信息...");
                f.upDataClassData();
                break;
            case SHOW_LOG:
                f.showRecorderLog((String) msg.obj, msg.arg1, msg.arg2 == 1);
                break;
            case INIT_BABY_DATA:
                ELog.i("INIT_BABY_DATA", "............2");
                // arg1 == 1 turns the int into the boolean argument; any other value, 0 included,
                // gives false.
                f.initBabyData((Rosters) msg.obj, msg.arg1 == 1);
                break;
            case INIT_TIME_LIST_COMPLETE:
                try {
                    // Reads the stored time-sync status for today's simpleDateFormat key, with an
                    // empty string when nothing is stored.
                    String timeUpdataStatus = (String) UtilsSPWriteRead.readInfoFromSpWithPath(f, Const.FILE_NAME_MY_SP,
                            "sp_system_updata_status", f.simpleDateFormat.format(new Date()), "");
                    // 无记录或上次同步失败时需要重新同步时间
                    boolean needSyncTime = TextUtils.isEmpty(timeUpdataStatus)
                            || SystemTimeUpdata.valueOf(timeUpdataStatus) == SystemTimeUpdata.failed;
                    // A sync is skipped only when CHECK_NET_CONN found today's first-check flag
                    // and the status is present and not failed; e.g. success with isHadCheckToday
                    // true copies success into the machine, while failed, no status, or
                    // isHadCheckToday false calls setSystemTime.
                    if (f.isHadCheckToday && !needSyncTime) {
                        MyApplication.machine.setSystemTimeUpdata(f,
                                TextUtils.isEmpty(timeUpdataStatus) ? SystemTimeUpdata.none : SystemTimeUpdata.valueOf(timeUpdataStatus));
                    } else {
                        f.saveLog("开始同步本地时间...");
                        f.setSystemTime();
                    }
                } catch (InterruptedException | IOException | ParseException e) {
                    e.printStackTrace();
                }
                // Runs after either branch and also after one of the caught exceptions, which are
                // only printed.
                f.initMenJinInfo();
                break;

            // Both codes redraw the same data-status text.
            case UPDATE_DOORSTATU:
            case UPDATA_SHOW_DATA_VERSION:
                //获取最后的更新状态
                showDataStatus(f);
                break;

            case INIT_RFID_ATTEN:
                // Once: the RFID server reports every start of its loop.
                if (!f.isInitting)
                    break;
                // isInitting is cleared at the end of this case whether initWork succeeds or not,
                // so repeated INIT_RFID_ATTEN messages return at the check above.
                f.startCheckUserDataRunnable();
                Machine machine = MyApplication.machine;
                // The head-status view is set up only for a 215-size machine whose head reports
                // unusable.
                if (machine.is215Size() && machine.getHeadStatus() == AttenStatusHead.unusable) {
                    f.initViewByHeadStatus();
                }
                f.saveLog("开始初始化视频录制相关参数以及工作线程...");
                // On initWork failure the error is shown, spoken and logged, but changeView still
                // runs and initialisation is still marked finished.
                if (!f.initWork()) {
                    EMessage.obtain(f.mHandler, MyHandler.SHOW_MESSAGE, "云终端初始化失败");
                    f.onNeedSpeakWithOutQuick("初始化失败", 3);
                    f.saveLog("初始化失败");
                }
                f.changeView();
                f.isInitting = false;
                f.saveLog("初始化完成");
                break;
            case CHECK_NET_CONN:
                f.saveLog("开始检测网络连接状态...");
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd");
                // Loads the todayfristcheck flag for today's yyyy-MM-dd into isHadCheckToday,
                // false when absent; INIT_TIME_LIST_COMPLETE later uses it to decide on a time
                // sync.
                f.isHadCheckToday = (boolean) UtilsSPWriteRead.readInfoFromSpWithPath(f, Const.FILE_NAME_MY_SP,
                        "todayfristcheck", sdf.format(new Date()), false);
                f.showWaitBox();
                f.isWait30S();
                break;


            case CHECK_NET_AWAIT_TIME_CHANGE:
                f.showWaitSec(MainActivity.sec);
                // When MainActivity.sec is zero or below, CHECK_WIFI_HIDDEN is queued to hide the
                // progress dialog on a later pass.
                if (MainActivity.sec <= 0) {
                    EMessage.obtain(f.mHandler, CHECK_WIFI_HIDDEN);
                }
                break;
            case CHECK_WIFI_HIDDEN:

                f.hiddenProgress();
                break;

            //网络问题显示
            case SHOW_NET_ERROR:
                // Returns while the error view is absent; otherwise builds one line per raised
                // flag in the order [04], [03], [02], [01], and with no flag set the empty string
                // clears the text. E.g. low speed plus out of service gives the [04] line followed
                // by the [01] line.
                if (f.tv_error_net_msg == null) return;
                StringBuilder builder = new StringBuilder();
                if (f.status_net_lowSpeed) {
                    builder.append("网速缓慢！请处理！[04]" + '\n');
                }
                if (f.status_net_cannotSendVideoData) {
                    builder.append("网络故障！无法传输视频，请处理！[03]" + '\n');
                }
                if (f.status_net_cannotConnJSXPlatform) {
                    builder.append("网络故障！无法连接记上学平台，请处理！[02]" + '\n');
                }
                if (f.status_net_outOfService) {
                    builder.append("网络故障！网络连接丢失，请处理！[01]" + '\n');
                }
                f.tv_error_net_msg.setText(builder.toString());

                break;


            //显示提示信息
            case SHOW_MESSAGE:
                // A null msg.obj falls back to the default text; the toast is centred on screen.
                Toast toast_body = Toast.makeText(f,
                        (msg.obj == null ? "网络连接失败" : (String) msg.obj), Toast.LENGTH_SHORT);

                toast_body.setGravity(Gravity.CENTER, 0, 0);
                toast_body.show();
                break;
            //显示进度条
            case SHOW_PROGRESS_RING:
                f.showProgress(
                        (String) (msg.obj != null ? msg.obj : "正在处理"));
                break;
            case HIDDEN_PROGRESS_RING:
                f.hiddenProgress();
                break;


            case GET_ATTEN_STATUS_COMPLETE:
                f.saveLog("开始检测人脸APP版本...");
                f.checkFaceAppUpdata(false);
                break;


            case CHECK_APP_UPDATA_COMPLETE: // APP升级检测完成，开始检测考勤机状态
                f.saveLog("开始检测考勤机状态...");
                f.getAttenStatus();
                break;
            case CHECK_FACE_APP_SERVICE_UPDATA_COMPLETE://人脸服务APP检测完成
                f.saveLog("开始初始化必要文件...");
                f.initVideoFiles();
                break;
            //人脸APP完成,开始执行人脸服务软件更新
            case CHECK_FACE_APP_UPDATA_COMPLETE:
                f.saveLog("开始检测人脸APP版本...");
                f.checkFaceServiceAppUpdata(false);
                break;
            case GET_SERVICE_COMMAND://服务器指令获取
                f.saveLog("开始获取首次服务器指令...");
                f.getServiceCommand();
                break;
            case GET_SERVICE_COMMAND_COMPLETE:
                f.saveLog("开始检测APP升级...");
                f.checkAppUpdata(true);
                break;
            case MACHINE_FATAL_ERROR:
                f.machineFatalError();
                break;
            case INIT_VIDEO_FILES_COMPLETE://VIDEO相关配置信息初始化完成
                f.saveLog("开始初始化考勤机配置参数...");
                boolean initViewSuccess = f.initAttendanceData();
                if (initViewSuccess) {
                    //表示初始化view成功
                    f.saveLog("开始检测用户数据...");
                    f.upDataUserData();
                } else {
                    f.saveLog("initView()==false");
                }
                break;
            case SEND_KEEP_LIVE_HEART: // 发送KeepLive，每5秒一次
                f.addKeepHeart((byte) 1);
                // Each pass queues the next, so one message starts an endless cycle; a second
                // message sent from elsewhere would start a second cycle running alongside it.
                f.mHandler.sendEmptyMessageDelayed(SEND_KEEP_LIVE_HEART, 5 * 1000);
                break;
            case CHANGE_WIFI_ICON:
                ELog.i("handleMessage", "msg.arg1=" + msg.arg1 + ",mainActivity.iv_wifi_main=" + f.iv_wifi_main);
                // msg.arg1: 200-服务器未连接，其他非0值-服务器已连接
                if (msg.arg1 == 0 || f.iv_wifi_main == null)
                    return;
                if (msg.arg1 == 200) {
                    f.setNetStatus("服务器未连接", false);
                } else {
                    f.setNetStatus("服务器已连接", true);
                }
                //设置wifi图标
                f.iv_wifi_main.setImageLevel(msg.arg1);
                break;
        }
    }

    /**
     * Builds the data-status text for tv_dataverdion from MyApplication.machine: data lines read
     * 已更新 for SUCCESS or NO_NEED_UPDATA and 未更新 otherwise. Face lines appear only with face
     * enabled, and the face service line also needs isCanDownLoadFaceService. An enum value with
     * no case adds only the label, e.g. open time in state normal shows 开放时间 alone. Enabled doors
     * of every known access device are listed last.
     */
    private void showDataStatus(MainActivity f) {
        GetDataType status1 = MyApplication.machine.getAllRosterInfoType();
        StringBuilder builder=new StringBuilder();
        builder.append("数据状态：").append('\n');
        builder.append("用户数据");
        if (status1 == GetDataType.SUCCESS || status1 == GetDataType.NO_NEED_UPDATA) {
            builder.append("已更新");
        } else {
            builder.append("未更新");
        }
        if (MyApplication.machine.isOpenFace()) {
            builder.append("\n");
            builder.append("人脸特征");
            GetDataType faceStatus = MyApplication.machine.getAllFaceDataInfoType();
            if (faceStatus == GetDataType.SUCCESS || faceStatus == GetDataType.NO_NEED_UPDATA) {
                builder.append("已更新");
            } else {
                builder.append("未更新");
            }
            if (MyApplication.machine.isOpenFace()) {
                builder.append("\n");
                builder.append("人脸软件");
                CheckAppUpdataStatus status2 = MyApplication.machine.getCheckFaceAppUpdataStatus();
                switch (status2) {
                    case FAILED:
                        builder.append("未更新");
                        break;
                    case SUCCESS:
                        builder.append("已更新");
                        break;
                    case DOING:
                        builder.append("更新中");
                        break;
                    case HADDOWNLOAD:
                        builder.append("已下载");
                        break;
                    case SDCARD_NOT_ENOUGH:
                        builder.append("更新失败,存储空间不足");
                        break;
                }
            }
            if (MyApplication.machine.isOpenFace() && MyApplication.machine.isCanDownLoadFaceService()) {
                builder.append("\n");
                builder.append("人脸服务软件");
                CheckAppUpdataStatus status2 = MyApplication.machine.getCheckFaceAppSereviceUpdataStatus();
                switch (status2) {
                    case FAILED:
                        builder.append("未更新");
                        break;
                    case SUCCESS:
                        builder.append("已更新");
                        break;
                    case DOING:
                        builder.append("更新中");
                        break;
                    case HADDOWNLOAD:
                        builder.append("已下载");
                        break;
                    case SDCARD_NOT_ENOUGH:
                        builder.append("更新失败,存储空间不足");
                        break;
                }
            }
        }
        builder.append("\n");
        GetDataType status3 = MyApplication.machine.getAllUserGroupInfoType();
        builder.append("班级数据");
        if (status3== GetDataType.SUCCESS || status3 == GetDataType.NO_NEED_UPDATA) {
            builder.append("已更新");
        } else {
            builder.append("未更新");
        }
        builder.append("\n");
        // The application version uses the same five-way mapping as the face app lines.
        CheckAppUpdataStatus status4 = MyApplication.machine.getCheckAttenAppUpdataStatus();
        builder.append("软件版本");
        switch (status4) {
            case FAILED:
                builder.append("未更新");
                break;
            case SUCCESS:
                builder.append("已更新");
                break;
            case DOING:
                builder.append("更新中");
                break;
            case HADDOWNLOAD:
                builder.append("已下载");
                break;
            case SDCARD_NOT_ENOUGH:
                builder.append("更新失败,存储空间不足");
                break;
        }
        builder.append("\n");
        SystemTimeUpdata updata = MyApplication.machine.getSystemTimeUpdata();
        builder.append("系统时间");
        switch (updata) {
            case normal:
                builder.append("正常");
                break;
            case failed:
                builder.append("更新失败");
                break;
            case success:
                builder.append("更新成功");
                break;
            case none:
                builder.append("未更新");
                break;
        }
        updata = MyApplication.machine.getOpenTimeListStatus();
        builder.append("\n");
        builder.append("开放时间");
        switch (updata) {
            case failed:
                builder.append("更新失败");
                break;
            case success:
                builder.append("更新成功");
                break;
            case none:
                builder.append("未更新");
                break;
        }
        // File-server status comes from the address holder's own status field; here normal counts
        // as not updated, unlike the system-time line.
        updata=MyApplication.machine.getFileServerAddrWithStatus().getSystemTimeUpdata();
        builder.append("\n");
        builder.append("文件服务器");
        switch (updata) {
            case failed:
                builder.append("更新失败");
                break;
            case success:
                builder.append("更新成功");
                break;
            case normal:
            case none:
                builder.append("未更新");
                break;
        }
        // Disabled doors are skipped; each other door adds its name with 在线 or 离线.
        for (MenJinDevNeedFindDomain dev : MyApplication.machine.getHadMenJinDevDomains()) {
            for (MenJinDoorDomain door : dev.getMenJinDevDomain().getJinDoorDomains()) {
                if (!door.isDisable()) {
                    builder.append("\n").append(door.getDoorName()).append(door.isOnline() ? " 在线" : " 离线");
                }
            }
        }
        f.tv_dataverdion.setText(builder.toString());
    }
}
