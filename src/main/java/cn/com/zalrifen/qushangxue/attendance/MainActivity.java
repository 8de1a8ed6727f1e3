/*
 * Runs the main screen of an attendance terminal that takes card numbers from USB input, a serial
 * port, RFID readers, face devices and MenJin door controllers. Each one becomes a CheckInfo
 * waiting in the queue of MyApplication.machine. Start-up is a chain of steps that each post a
 * numbered message to mHandler when done, so the steps run in order without blocking the UI
 * thread. Those steps are settings, network wait, network type, server commands, data fetches,
 * video files, door and RFID setup and finally initWork. Worker threads, MediaSender, the
 * recorders, the face servers and the door controller all call back into this single instance,
 * which passes UI work on through mHandler. The onMyTime_6s callback uploads queued records in
 * batches and mirrors the queue to the database, while two polling runnables keep fetching data
 * and the file server until they succeed.
 */
package cn.com.zalrifen.qushangxue.attendance;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalrifen.qushangxue.attendance.domain.AllTimeFrame;
import cn.com.zalrifen.qushangxue.attendance.domain.AllUserGroups;
import cn.com.zalrifen.qushangxue.attendance.domain.AttenStatus;
import cn.com.zalrifen.qushangxue.attendance.domain.CanReadClassName;
import cn.com.zalrifen.qushangxue.attendance.domain.CheckInfo;
import cn.com.zalrifen.qushangxue.attendance.domain.CheckInfoMenJin;
import cn.com.zalrifen.qushangxue.attendance.domain.DownloadFaceInfo;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceAttenConfig;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCardDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdTypeWithChannel;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceDownloadType;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceMachine;
import cn.com.zalrifen.qushangxue.attendance.domain.FileServerAddrWithStatus;
import cn.com.zalrifen.qushangxue.attendance.domain.GetNetBack;
import cn.com.zalrifen.qushangxue.attendance.domain.JustForResultCode;
import cn.com.zalrifen.qushangxue.attendance.domain.LocaTimeDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.LogNumDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.Machine;
import cn.com.zalrifen.qushangxue.attendance.domain.MachineBaseInfo;
import cn.com.zalrifen.qushangxue.attendance.domain.MachineCommands;
import cn.com.zalrifen.qushangxue.attendance.domain.MachineTypeDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDevNeedFindDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDoorDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinExtraValue;
import cn.com.zalrifen.qushangxue.attendance.domain.NetWorkType;
import cn.com.zalrifen.qushangxue.attendance.domain.NewSetting;
import cn.com.zalrifen.qushangxue.attendance.domain.NotiMsgAddData;
import cn.com.zalrifen.qushangxue.attendance.domain.OneVersions;
import cn.com.zalrifen.qushangxue.attendance.domain.OpenRoster;
import cn.com.zalrifen.qushangxue.attendance.domain.RFIDAttenDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.RFIDConfig;
import cn.com.zalrifen.qushangxue.attendance.domain.RosterWithCheckIn;
import cn.com.zalrifen.qushangxue.attendance.domain.Rosters;
import cn.com.zalrifen.qushangxue.attendance.domain.SendCmdFace2Compare;
import cn.com.zalrifen.qushangxue.attendance.domain.SendCmdFaceNotiMsg;
import cn.com.zalrifen.qushangxue.attendance.domain.SendCmdFaceUploadLogs;
import cn.com.zalrifen.qushangxue.attendance.domain.SendCmdFaceUploadRosterInfos;
import cn.com.zalrifen.qushangxue.attendance.domain.SpeakWord;
import cn.com.zalrifen.qushangxue.attendance.domain.UserGroup;
import cn.com.zalrifen.qushangxue.attendance.enums.AttenStatusHead;
import cn.com.zalrifen.qushangxue.attendance.enums.CardNumType;
import cn.com.zalrifen.qushangxue.attendance.enums.CheckAppUpdataStatus;
import cn.com.zalrifen.qushangxue.attendance.enums.DataFormType;
import cn.com.zalrifen.qushangxue.attendance.enums.GetDataType;
import cn.com.zalrifen.qushangxue.attendance.enums.MenJinStatusType;
import cn.com.zalrifen.qushangxue.attendance.enums.OpenFaceServerMode;
import cn.com.zalrifen.qushangxue.attendance.enums.ReStartAppType;
import cn.com.zalrifen.qushangxue.attendance.enums.SettingDialogShowType;
import cn.com.zalrifen.qushangxue.attendance.enums.SystemTimeUpdata;
import cn.com.zalrifen.qushangxue.attendance.greendao.DataBaseTools;
import cn.com.zalrifen.qushangxue.attendance.interfaces.Const;
import cn.com.zalrifen.qushangxue.attendance.interfaces.ConstFace;
import cn.com.zalrifen.qushangxue.attendance.interfaces.DeBugValuesInterface;
import cn.com.zalrifen.qushangxue.attendance.interfaces.FaceMachineInterface;
import cn.com.zalrifen.qushangxue.attendance.interfaces.IRecorder;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnDownLoadFaceDataListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnGPSInfoUploadListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnGetCardNumFromWhereListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnGetCommandsListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnGetFaceIDListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnGetRFIDCardNumListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnGetRFIDJustCardNumAndIdentificationListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnINotifyUIListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnInitMenJinSettingListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnMyTimerListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnNetLoweListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnPermissionGetErrorListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnStartServerListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnUpdataUserInfoListener;
import cn.com.zalrifen.qushangxue.attendance.media.DataManager;
import cn.com.zalrifen.qushangxue.attendance.media.HWVideoRecorder;
import cn.com.zalrifen.qushangxue.attendance.media.MediaSender;
import cn.com.zalrifen.qushangxue.attendance.media.SPSPPSUtils;
import cn.com.zalrifen.qushangxue.attendance.media.SWVideoRecorder;
import cn.com.zalrifen.qushangxue.attendance.media.ShakeRecorder;
import cn.com.zalrifen.qushangxue.attendance.media.SmoothRecorder;
import cn.com.zalrifen.qushangxue.attendance.media.SmoothRecorderWithAudio;
import cn.com.zalrifen.qushangxue.attendance.media.VideoRecorder;
import cn.com.zalrifen.qushangxue.attendance.menjin.FaceSpeackWordTools;
import cn.com.zalrifen.qushangxue.attendance.menjin.MenJinTools;
import cn.com.zalrifen.qushangxue.attendance.menjin.RFIDRouter;
import cn.com.zalrifen.qushangxue.attendance.receiver.MyTimeChangeReceiver;
import cn.com.zalrifen.qushangxue.attendance.receiver.NeedDoSomeThingWithSpeakEndReceiver;
import cn.com.zalrifen.qushangxue.attendance.receiver.NumOrPasswordErrorReceiver;
import cn.com.zalrifen.qushangxue.attendance.receiver.PermissionGetErrorReciver;
import cn.com.zalrifen.qushangxue.attendance.receiver.SDCardNotEnoughReceiver;
import cn.com.zalrifen.qushangxue.attendance.receiver.SettingReceiver;
import cn.com.zalrifen.qushangxue.attendance.receiver.UpdataAppProcessReceiver;
import cn.com.zalrifen.qushangxue.attendance.receiver.UpdataAppStatusChangeReciver;
import cn.com.zalrifen.qushangxue.attendance.server.DownLoadService;
import cn.com.zalrifen.qushangxue.attendance.service.AttendanceTTSChoiceSpeaker;
import cn.com.zalrifen.qushangxue.attendance.service.BDGPSLocaSend;
import cn.com.zalrifen.qushangxue.attendance.service.CheckThreadAliveRunnable;
import cn.com.zalrifen.qushangxue.attendance.service.CommandsOperation;
import cn.com.zalrifen.qushangxue.attendance.service.DoSomeThingOnTime;
import cn.com.zalrifen.qushangxue.attendance.service.GetServerOrder;
import cn.com.zalrifen.qushangxue.attendance.service.InitMenJinSetting;
import cn.com.zalrifen.qushangxue.attendance.service.MenJinDoorComparator;
import cn.com.zalrifen.qushangxue.attendance.service.MyHandler;
import cn.com.zalrifen.qushangxue.attendance.service.OpenServerFace;
import cn.com.zalrifen.qushangxue.attendance.service.RecorderVoiceN441_PackageMp4;
import cn.com.zalrifen.qushangxue.attendance.service.SendBabyData2ShowRunnable;
import cn.com.zalrifen.qushangxue.attendance.service.SettingDialog;
import cn.com.zalrifen.qushangxue.attendance.service.Tools;
import cn.com.zalrifen.qushangxue.attendance.service.UpDataFromInternet;
import cn.com.zalrifen.qushangxue.attendance.service.UploadSomeThing;
import cn.com.zalrifen.qushangxue.attendance.service.getHead.Utils;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.MD5;
import cn.com.zalrifen.utils.PhoneNetType;
import cn.com.zalrifen.utils.UtilsAboutSystem;
import cn.com.zalrifen.utils.UtilsPic;
import cn.com.zalrifen.utils.UtilsSPWriteRead;
import cn.com.zalrifen.utils.UtilsTheadPool;
import cn.com.zalrifen.utils.Utils_net;
import cn.com.zalrifen.utils.domains.APPInfo;
import cn.com.zalrifen.utils.domains.FileServerAddr;
import cn.com.zalrifen.utils.enums.MenJinDoorWorkType;
import cn.com.zalrifen.utils.enums.OpenDoorAttenType;
import cn.com.zalrifen.utils.enums.ServerType;
import cn.com.zalrifen.utils.interfaces.ConstHost;
import cn.com.zalrifen.utils.interfaces.DebugValuse;
import cn.com.zalrifen.utils.receivers.OnGetFileServerSuccessListener;
import com.bririrel.jsx.elogger.ELogger;
import com.bririrel.jsx.keepaliveheart.KeepAliveHeart;
import com.bririrel.jsx.keepaliveheart.service.KeepLiveHeartClient;
import com.tencent.bugly.crashreport.CrashReport;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Main attendance screen that receives the timer, settings, card, face and download callbacks.
 * Leaving it ends or restarts the whole process (see onPause).
 * <p>
 * Main attendance screen. It extends SerialPortActivity and registers itself as the listener for
 * the timer, settings, update, card-number, face and network callbacks, so each of those
 * interfaces is implemented on this one instance.
 * <p>
 * Most UI work is requested by posting numbered messages to mHandler from worker threads rather
 * than touching views directly.
 */
public class MainActivity extends SerialPortActivity implements OnMyTimerListener, OnUpdataUserInfoListener, OnGetCommandsListener, SettingReceiver.OnSettingListener, SurfaceHolder.Callback, OnINotifyUIListener,
        UpdataAppProcessReceiver.OnUpdataAppProcessListener, OnGetCardNumFromWhereListener, OnInitMenJinSettingListener,
        OnPermissionGetErrorListener, OnNetLoweListener, OnGetRFIDCardNumListener, OnGetFileServerSuccessListener, OnGetFaceIDListener, OnDownLoadFaceDataListener {
    public static final int SCHOOL_PARENT = 2;
    /**
     * changeView sets this to 5 in both of its branches, so the starting value of 10 lasts only
     * until changeView first runs.
     */
    public static int MAX_LOG_LINES = 10;//最大显示行数
    /**
     * onPause reads this flag: while it is true, leaving the screen restarts or exits the process.
     * onCreate clears it before opening MenJinConfig_WeiGeng, so that switch does not end the app.
     */
    public static boolean isCanOut = true;
    /**
     * Public static countdown for the network wait. isWait30S lowers it by one after each failed
     * second and forces it to 0 when the wait ends, posting CHECK_NET_AWAIT_TIME_CHANGE after each
     * change.
     */
    public static int sec = 30;
    /**
     * Started on its own thread near the end of initWork and closed in stopWork.
     */
    CheckThreadAliveRunnable aliveRunnable;
    /**
     * Built on first use by setBabyOrGuardianPic, holding head views 2, 3 and 4 in that order,
     * which is the order guardian pictures are assigned.
     */
    ArrayList<ImageView> imageViews;
    /**
     * MM-dd text computed once by theBirthdayIsToDay and kept for the life of the activity;
     * birthday matching compares against this cached value.
     */
    String birthdayToDay;
    /**
     * Runs on a plain thread started in initWork with this activity as context and listener;
     * stopWork closes it.
     */
    GetServerOrder getServerOrder;
    private SurfaceView mSurfaceView;
    /**
     * Its callback plays the birthday music; registered in initReceiver.
     */
    NeedDoSomeThingWithSpeakEndReceiver needDoSomeThingWithSpeakEndReceiver;
    SDCardNotEnoughReceiver sdCardNotEnoughReceiver;
    UpdataAppStatusChangeReciver updataAppStatusChangeReciver;// 版本
    /**
     * Created on the first birthday and kept; later birthdays call start() on the same player
     * instead of preparing a new one.
     */
    MediaPlayer mediaPlayer;
    SurfaceHolder surfaceHolder;
    /**
     * onNeedSpeak_TTS and onNeedSpeakWithOutQuick check it for null and then speak nothing, so
     * prompts raised before it is set are dropped.
     */
    public AttendanceTTSChoiceSpeaker ttsChoiceSpeaker;
    private RelativeLayout rl_camera_main;
    /**
     * Both servers are closed in onPause and deliver face IDs to getFaceID. A reply goes back
     * through the MenJin server when the device IP matched a door, and through this one otherwise.
     */
    private OpenServerFace openFaceAttenServer;//启动考勤人脸数据的线程
    private OpenServerFace openMenJinFaceServer;//启动门禁验证人脸数据的线程
    /**
     * Started together with checkFileServerAddrRunnable by startCheckUserDataRunnable, each on its
     * own thread rather than the pool.
     */
    private CheckDataRunnable checkUserDataRunnable;
    /**
     * Receives a RosterWithCheckIn for every accepted swipe. Its callback posts INIT_BABY_DATA
     * with arg1 1 when the pass was allowed and 0 when it was refused. onPause closes it.
     */
    private SendBabyData2ShowRunnable sendBabyData2ShowRunnable;
    private CheckFileServerAddrRunnable checkFileServerAddrRunnable;
    /**
     * Registered in initReceiver with this activity as its listener and unregistered in stopWork.
     */
    SettingReceiver settingReceiver;
    /**
     * Holds the latest dialog from SettingDialog.getInstance. While it reports isShow,
     * isSetShotDownNum hands swiped card numbers to it instead of treating them as attendance.
     */
    SettingDialog settingDialog;
    MyTimeChangeReceiver timeChangeReceiver;
    /**
     * Enabled doors of every known MenJin device, built and sorted by initMenJinStatus. It stays
     * null until then, and changeDoorStatus returns false while it is null.
     */
    ArrayList<MenJinDoorDomain> doorDomains;
    //是否是车
    private boolean isCar = false;
    //是否可以开门
    private boolean isCanOpenDoor = false;//是否控制门禁
    private boolean isUseRFIDAtten = false;//是否使用RFID方式验证身份
    /**
     * When true, onPause calls restartApp instead of System.exit.
     */
    private boolean isAutoRestart = false;//是否是自动重启app
    /**
     * Copied from settings by initAttendanceData and passed to whichever video recorder initWork
     * builds.
     */
    private boolean isUseBackCamera = false;//是否使用后置摄像头
    private final boolean isUploadVideo4G = true;
    /**
     * initAttendanceData overwrites the default from isUsePhone2Car and then requests landscape
     * when true, portrait when false.
     */
    private boolean isUsePhoneLayout = true;//是否使用手机样式
    /**
     * Set true in onCreate. While it is true, getCardNumToDoWithInfo refuses every card and face
     * event, speaking a wait prompt except for RFID, and getRFIDCardNumToDo drops RFID reads.
     */
    public boolean isInitting = false;//是否在初始化中
    /**
     * When true, getTimeList marks the time group as successful without sending any request, and
     * getCardNumToDoWithInfo lets every known card pass.
     */
    private boolean isNotUseTimeLimit = false;    //true : 不进行时间限制    false : 进行了时间限制,使用网络还是本地另说
    /**
     * initAttendanceData keeps this only when it finds exactly seven local time rows; otherwise it
     * sets it back to false and the server time frames decide.
     */
    private boolean isUseLocaTimeLimit = false; //true : 使用本地时间进行限制 ,false 使用网络时间进行限制
    /**
     * Also copied to the machine through setOpenFaceAtten; checkOpenFaceAttenServer and
     * getFaceMachineInterface read this field.
     */
    private boolean isUseFaceAtten = false; //true : 使用 人脸识别的方式进行考勤 ,false 不使用考勤
    /**
     * Each of these four flags is written by one network callback below, which then posts
     * SHOW_NET_ERROR so the handler can redraw.
     */
    public boolean status_net_lowSpeed = false;
    public boolean status_net_cannotSendVideoData = false;
    public boolean status_net_cannotConnJSXPlatform = false;
    public boolean status_net_outOfService = false;
    /**
     * Counter that spaces out the spoken alarm in netNotConnJSXPlatform; 0 means there has been no
     * failure since the last success.
     */
    int numCannotConnJSX = 0;
    final int NUM_MAX_CANNOT_CONN_JSX = 18;
    /**
     * Same counter for netOutService, which compares with > instead of >=, so the gap between
     * repeats is one call longer (see the traces there).
     */
    int numOutService = 0;
    public AtomicBoolean isCompleteInitMenJin = new AtomicBoolean(false);
    private RFIDRouter rfidRouter;            //RFID读取卡号类
    private RFIDConfig rfidConfig; //RFID的配置
    /**
     * Maps each card number to the set of reader identifications that reported it.
     * startServerSuccess creates it, so it is null until the RFID server has started.
     * checkRfidTotalInfo empties it on every onMyTime_6s tick.
     */
    private ConcurrentHashMap<String, HashSet<String>> rfidStatisticsMap;
    /**
     * Tallies how many distinct readers saw each card. A reader reporting the same card twice adds
     * nothing because the value is a HashSet.
     */
    private OnGetRFIDJustCardNumAndIdentificationListener onGetRFIDJustCardNumAndIdentificationListener = new OnGetRFIDJustCardNumAndIdentificationListener() {

        @Override
        public void getCardNumAndIdentification(String num, String identification) {
            // The first sighting of a card creates its set; later sightings only add the
            // identification.
            if (rfidStatisticsMap.containsKey(num)) {
                HashSet<String> strings = rfidStatisticsMap.get(num);
                strings.add(identification);
            } else {
                HashSet<String> strings = new HashSet<>();
                strings.add(identification);
                rfidStatisticsMap.put(num, strings);
            }
            // The text is rebuilt from the whole map on the UI thread, one line per card written
            // as card:readerCount; a card seen by two readers shows count 2.
            runOnUiThread(() -> {
                StringBuilder stringBuffer = new StringBuilder();
                for (Map.Entry<String, HashSet<String>> stringHashSetEntry : rfidStatisticsMap.entrySet()) {
                    HashSet<String> value = stringHashSetEntry.getValue();
                    String key = stringHashSetEntry.getKey();
                    stringBuffer.append("\n").append(key).append(":").append(value.size());
                }

                // The 6s in the label matches the map being emptied on every onMyTime_6s tick.
                tv_rfid_num.setText(String.format("RFID 数量统计(6s)[阅读器标识:RFID 数量]: %s", stringBuffer.toString()));
            });
        }
    };
    /**
     * Passed to RFIDRouter by initRFIDAtten. A start error only shows the machine error dialog and
     * posts no INIT_RFID_ATTEN.
     */
    private OnStartServerListener onStartServerListener = new OnStartServerListener() {
        @Override
        public void startServerError() {
            Tools.machineError2Do(MainActivity.this, "开启RFID考勤服务失败,请重启设备", null);
        }

        @Override
        public void startServerSuccess() {
            // A fresh map on every start, so counts from an earlier run are not carried over.
            rfidStatisticsMap = new ConcurrentHashMap<>();
            runOnUiThread(() -> tv_rfid_num.setVisibility(View.VISIBLE));
            // INIT_RFID_ATTEN is also posted on every skip path of initRFIDAtten, so the next step
            // follows on each path except a start error.
            EMessage.obtain(mHandler, MyHandler.INIT_RFID_ATTEN);
        }
    };
    private final int maxWaitforNetNum = 30;
    private final int noNetInterval = 1000;
    /**
     * Shared by the progressDownloadFaceData calls of one pass. startDownloadFaceData resets it to
     * 0, and the pass ends when it equals the total.
     */
    private AtomicInteger curNumFaceComplete = new AtomicInteger(0); // 当前完成的人脸数据下载数量
    /**
     * Media pipeline that initWork builds in the order dm, mediaSender, dataReader, videoRecorder,
     * and that stopWork stops and nulls. When an earlier step fails, the later fields stay null.
     */
    private VideoRecorder videoRecorder = null;
    private MediaSender mediaSender = null;
    private IRecorder dataReader = null;
    private DataManager dm = null;
    /**
     * Set whenever the waiting queue changes: a new record, a successful upload or records
     * restored at start. sendCheckInfo clears it once it has saved the queue to the database.
     */
    private AtomicBoolean isModeCheckData = new AtomicBoolean(false);// 是否到了写入上下班考勤时间
    /**
     * Queue size at the last database save. sendCheckInfo skips a save only when both this value
     * and the current size are 0.
     */
    private int locaCheckInfoNum = 0;
    /**
     * Created by initMenJinInfo only when isCanOpenDoor is true. onPause stops it and sets it to
     * null, and each door-open call in this class checks it for null first.
     */
    public InitMenJinSetting initMenJinSetting;        //门禁io设置类及其他
    /**
     * Rosters whose greeting arrives while birthday music plays; pollAllNumAndRoster speaks them
     * when the music completes.
     */
    private LinkedBlockingQueue<Rosters> cardWaitRoster = new LinkedBlockingQueue<Rosters>();
    private int color_green = Color.parseColor("#02bd00");
    final String full = "填充";
    /**
     * Used for birthday matching and as the per-day key under which setSystemTime stores its
     * status.
     */
    public SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd");
    private LogNumDomain logNumDomain;
    public SimpleDateFormat dateFormat_showTime;
    public SimpleDateFormat dateFormat_reboot;
    /**
     * Started once by startCheckNearCheckInfo; the null check there keeps a second initWork call
     * from starting a second thread.
     */
    DoSomeThingOnTime removeNearCheckInfo;
    /**
     * Guards initViewByHeadStatus so that its view moves run only once.
     */
    private boolean isHadSetView = false;
    /**
     * Card number of the swipe being handled. While it is non-null, further USB swipes are
     * refused. It is cleared after a repeat, after an unknown card, and by initBabyData once the
     * roster is shown.
     */
    private String preCardNum;
    /**
     * Time of the last swipe that got past the debounce, duplicate and initialisation gates; used
     * for the 500 ms USB debounce.
     */
    private long startInNum = 0;
    /**
     * findID fills these view fields. tv_className and tv_net are created later by
     * initViewByHeadStatus and stay null until it runs, which setNameAndCardNum2 and setNetStatus
     * check.
     */
    public EditText et_cardnum_main;
    public ImageView iv_gps_main;
    public ImageView iv_wifi_main;
    public TextView tv_time_main;
    public TextView tv_error_net_msg;
    public TextView tv_dataverdion;
    private TextView conn_statu;
    private TextView recoder_statu;
    private TextView write_statu;
    private TextView send_statu;
    private TextView tv_name_main;
    private TextView tv_verdion;
    private TextView tv_cardnum_main;
    private TextView tv_className;
    private ImageView iv_head_main_1, iv_head_main_2, iv_head_main_3, iv_head_main_4;
    private LinearLayout ll_dataversion_main;
    private LinearLayout ll_pic_main;
    private LinearLayout ll_log_main;
    private LinearLayout ll_main_item;
    private LinearLayout ll_main_main;
    private TextView tv_rec;
    private TextView tv_net;
    long cardtime = 0;
    /**
     * Created by initWork only when the model has video; stopWork closes it.
     */
    RecorderVoiceN441_PackageMp4 recoderVoiceN441_PackagMp4;
    /**
     * initBabyData sets this on the first roster shown, and that first time it also stores a flag
     * in preferences under the current date.
     */
    public boolean isHadCheckToday = false;//是否今天有签到
    /**
     * 定位并上传
     */
    BDGPSLocaSend locaSend;
    /**
     * True from the start of a birthday announcement until the music finishes. While it is set,
     * initBabyData queues greetings in cardWaitRoster instead of speaking them.
     */
    private AtomicBoolean aBooleanPlayMusic = new AtomicBoolean(false);
    /**
     * Format of CheckInfo dates; sendPreCheckInfo sends these strings unchanged in each batch.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * HH:mm time stored with every CheckInfo and door record.
     */
    SimpleDateFormat dateFormatTimeHHmm = new SimpleDateFormat("HH:mm");
    /**
     * Passed to SWVideoRecorder; initBabyData and getRFIDCardNumToDo each add a name for every
     * roster they accept.
     */
    private LinkedBlockingQueue<String> showNames = new LinkedBlockingQueue<>();
    /**
     * Recomputed by initCamreWH from the preview height and the door_height dimension.
     */
    private int cloumNum = 6;
    /**
     * Two independent dialogs: dialog_Progress is the horizontal bar and dialogProgress the
     * spinner. Each show method dismisses its own previous instance first.
     */
    private ProgressDialog dialog_Progress;
    private ProgressDialog dialogProgress;
    /**
     * Hidden until the RFID server reports a successful start.
     */
    private TextView tv_rfid_num;
    /**
     * Null until openKeepLiveWatch runs; addKeepHeart does nothing before that.
     */
    private KeepLiveHeartClient keepLiveHeartClient;
    final int checkAppUpdataTime_interval = 50;
    /**
     * Each counter counts onMyTime_6s calls spent in FAILED state for one update check. Reaching
     * 50 retries that check and restarts the count, and any other state resets it to 0.
     */
    int curCheckAttenUpdataNum = 0;
    int curCheckFaceUpdataNum = 0;
    int curCheckFaceUpdataServiceNum = 0;
    final int MAX_CHECK_NUM = 2;
    /**
     * Post-increment compare: the old value must exceed 2, so the values 0, 1 and 2 pass by and
     * the check runs on every fourth call before resetting to 0.
     */
    int check_num = 0;
    /**
     * Today's row from the seven local time rows. initAttendanceData picks it once, so it keeps
     * the start-up weekday for the rest of the run.
     */
    private LocaTimeDomain locaTimeDomain;//本地的时间限制
    /**
     * Counts updataUserInfo calls in the current pass; onResume sets it back to 0.
     */
    private AtomicInteger atomicInteger = new AtomicInteger(0);// 用户信息更新数量
    /**
     * Total of the sdCardSize values reported in the current pass; only logged.
     */
    private AtomicLong hadUserSDCardSize = new AtomicLong(0);// 下载数据的大小
    UpdataAppProcessReceiver updataAppProcessReceiver;// 下载进度更新接收器
    /**
     * Card number that shuts the app down when swiped. It is loaded in initAttendanceData,
     * reloaded by getCardNumToDoWithInfo when still null, and replaced by getNewShutDownNum.
     */
    private String shutDownCardNum;//关闭系统的卡号
    /**
     * Collects the bytes of one serial frame between STX and ETX. onCreate allocates 1024 bytes,
     * and a longer frame makes put throw BufferOverflowException.
     */
    private ByteBuffer cardNumBuffer;// 接收卡序列号
    /**
     * Created first in onCreate, before any method that posts to it runs.
     */
    public MyHandler mHandler;
    //门禁刷卡信息 共用变量
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    NumOrPasswordErrorReceiver numOrPasswordErrorReceiver;// 账号密码错误接收者
    PermissionGetErrorReciver permissionGetErrorReciver;// 权限获取失败

    @Override
    public void netLoweSpeed(boolean isLoseSpeed) {
        status_net_lowSpeed = isLoseSpeed;
        EMessage.obtain(mHandler, MyHandler.SHOW_NET_ERROR);
        if (isLoseSpeed) {
            EMessage.obtain(mHandler, MyHandler.CHANGE_WIFI_ICON, 110);
            onNeedSpeakWithOutQuick("网速缓慢！请处理 ！", 3);
        }
    }

    @Override
    public void netNotSendVideoData(boolean is) {
        status_net_cannotSendVideoData = is;
        EMessage.obtain(mHandler, MyHandler.SHOW_NET_ERROR);
        if (is) {
            EMessage.obtain(mHandler, MyHandler.CHANGE_WIFI_ICON, 200);
            onNeedSpeakWithOutQuick( "网络故障！无法传输视频，请处理", 3);
        }
    }

    @Override
    public void netNotConnJSXPlatform(boolean isCant) {
        status_net_cannotConnJSXPlatform = isCant;
        EMessage.obtain(mHandler, MyHandler.SHOW_NET_ERROR);
        if (isCant) {
            EMessage.obtain(mHandler, MyHandler.CHANGE_WIFI_ICON, 200);
            // The old value is compared before it is incremented. Call 1 (value 0) speaks and sets
            // 1; calls 2 to 18 stay silent while the value climbs; call 19 sees 18, speaks and
            // resets to 1. So alarms repeat every 18 failed calls.
            if (numCannotConnJSX == 0 || numCannotConnJSX++ >= NUM_MAX_CANNOT_CONN_JSX) {
                onNeedSpeakWithOutQuick( "网络故障！无法连接记上学平台，请处理！", 3);
                numCannotConnJSX = 1;
            }
        } else {
            numCannotConnJSX = 0;
            ELog.i("SEND_DATA_WIFI_SIGNAL_FAST", "netNotConnJSXPlatform");
            EMessage.obtain(mHandler, MyHandler.CHANGE_WIFI_ICON, 25);
        }

    }

    @Override
    public void netOutService(boolean isOut) {
        status_net_outOfService = isOut;
        EMessage.obtain(mHandler, MyHandler.SHOW_NET_ERROR);
        if (isOut) {
            EMessage.obtain(mHandler, MyHandler.CHANGE_WIFI_ICON, 200);
            // With > the old value must reach 19. After the first alarm, calls 2 to 19 stay silent
            // and call 20 speaks, so alarms repeat every 19 failed calls.
            if (numOutService == 0 || numOutService++ > NUM_MAX_CANNOT_CONN_JSX) {
                onNeedSpeakWithOutQuick( "网络故障，网络连接丢失，请处理" , 3);
                numOutService = 1;
            }
        } else {
            numOutService = 0;
            ELog.i("SEND_DATA_WIFI_SIGNAL_FAST", "netOutService");
            EMessage.obtain(mHandler, MyHandler.CHANGE_WIFI_ICON, 25);
        }

    }

    @Override
    public void changeWifiIcon(int signal) {
        EMessage.obtain(mHandler, MyHandler.CHANGE_WIFI_ICON, signal);
    }

    /**
     * Without a usable network it posts GET_NET_WORK_TYPE_COMPLETE at once and skips the request.
     * Otherwise a pool thread asks the server for the network type while the progress ring shows.
     */
    public void getNetWorkType() {
        if (!isCanGetNet()) {
            EMessage.obtain(mHandler, MyHandler.GET_NET_WORK_TYPE_COMPLETE);
            return;
        }
        UtilsTheadPool.runThead(() -> {
            EMessage.obtain(mHandler, MyHandler.SHOW_PROGRESS_RING, "正在检测网络类型");
            cn.com.zalrifen.qushangxue.attendance.media.Tools tools = new cn.com.zalrifen.qushangxue.attendance.media.Tools();
            String net;
            // ICID is read on the worker thread; an empty ID sends the request without parameters.
            String icid = MyApplication.machine.getICID();
            //获取网络类型
            if (!TextUtils.isEmpty(icid)) {
                net = tools.getNetByNameOrIp_Get(new String[]{"ICApi", "IC", "GetNetType"}, new String[]{"ICID"}, new String[]{icid}).getNet();
            } else {
                net = tools.getNetByNameOrIp_Get(new String[]{"ICApi", "IC", "GetNetType"}, null, null).getNet();
            }
            NetWorkType netWorkType = Tools.getObjectFromGson(net, NetWorkType.class);
            // A null parse or any code other than 200 leaves the stored network type as it was;
            // completion is still posted, so start-up goes on either way.
            if (netWorkType != null && netWorkType.getResultCode() == 200) {
                MyApplication.machine.setNetWorkType(netWorkType.getNetType());
            }
            EMessage.obtain(mHandler, MyHandler.HIDDEN_PROGRESS_RING);
            EMessage.obtain(mHandler, MyHandler.GET_NET_WORK_TYPE_COMPLETE);
        });
    }

    /**
     * 开启线程获取时间段
     */
    public void getTimeListsThread(boolean isFromUserOpt) {
        if (!isCanGetNet()) {
            EMessage.obtain(mHandler, MyHandler.INIT_TIME_LIST_COMPLETE);
            return;
        }
        UtilsTheadPool.runThead(() -> {
            getTimeList(isFromUserOpt);
        });
    }

    /**
     * Called at start-up with isFromUserOpt true, which shows progress and posts completion, and
     * by CheckDataRunnable with false, which stays silent. When time limits are off it marks
     * success and posts completion at once in both cases.
     */
    private void getTimeList(boolean isFromUserOpt) {
        if (isNotUseTimeLimit) {
            MyApplication.machine.setTimeGroupStatus(MainActivity.this, SystemTimeUpdata.success);
            EMessage.obtain(mHandler, MyHandler.INIT_TIME_LIST_COMPLETE);
            return;
        }
        if (isFromUserOpt) {
            //通知handler显示信息
            EMessage.obtain(mHandler, MyHandler.SHOW_PROGRESS_RING, "正在获取开放时间段列表");
        }
        AttenStatus attenStatus = MyApplication.machine.getAttenStatus();
        // The request needs the school ID from the attendance status. Without one no request is
        // made, and only the cached copy below can fill the time frames.
        if (attenStatus != null && attenStatus.getICStatusInfo() != null) {
            cn.com.zalrifen.qushangxue.attendance.media.Tools tools = new cn.com.zalrifen.qushangxue.attendance.media.Tools();
            String net = null;
            //获取开放时间段列表
            net = tools.getNetByNameOrIp_Get(new String[]{"ICApi", "IC", "GetSchoolOpenTime"}, new String[]{"SchoolID"}, new String[]{"" + attenStatus.getICStatusInfo().getSchoolID()}).getNet();
            AllTimeFrame allTimeFrame = Tools.getObjectFromGson(net, AllTimeFrame.class);
            if (allTimeFrame != null) {
                MyApplication.machine.setAllTimeFrame(allTimeFrame);
                // A good response is also saved, so a later offline start can use it.
                new UpDataFromInternet().saveObject(UpDataFromInternet.timeFrame, allTimeFrame);
                MyApplication.machine.setTimeGroupStatus(this, SystemTimeUpdata.success);
            } else {
                MyApplication.machine.setTimeGroupStatus(this, SystemTimeUpdata.failed);
            }
        }
        // The cache is read only when nothing is in memory, and it sets the status to none rather
        // than success.
        if (MyApplication.machine.getAllTimeFrame() == null) {
            Object object = new UpDataFromInternet().getObject(UpDataFromInternet.timeFrame);
            if (object instanceof AllTimeFrame) {
                MyApplication.machine.setAllTimeFrame((AllTimeFrame) object);
                MyApplication.machine.setTimeGroupStatus(this, SystemTimeUpdata.none);
            }
        }
        // Progress and completion are posted only for the start-up call, so CheckDataRunnable's
        // silent calls post nothing here.
        if (isFromUserOpt) {
            //通知handler显示信息
            EMessage.obtain(mHandler, MyHandler.HIDDEN_PROGRESS_RING);
            EMessage.obtain(mHandler, MyHandler.INIT_TIME_LIST_COMPLETE);
        }
    }

    /**
     * Offline, the cached status, or null when none is cached, is stored on the caller's thread
     * before GET_ATTEN_STATUS_COMPLETE is posted. Online, a pool thread fetches by ICID, saves a
     * good result and falls back to the cache when parsing fails. The result is stored before
     * completion is posted, even when it is null.
     */
    public  void getAttenStatus() {
        if (!isCanGetNet()) {
            Object object = new UpDataFromInternet().getObject(UpDataFromInternet.attenStatus);
            AttenStatus attenStatus = object instanceof AttenStatus?(AttenStatus)object:null;
            MyApplication.machine.setAttenStatus(attenStatus);
            EMessage.obtain(mHandler, MyHandler.GET_ATTEN_STATUS_COMPLETE);
        } else {
            UtilsTheadPool.runThead(() -> {
                EMessage.obtain(mHandler, MyHandler.SHOW_PROGRESS_RING, "正在获取考勤机状态");
                AttenStatus attenStatus = Tools.getObjectFromGson(new cn.com.zalrifen.qushangxue.attendance.media.Tools()
                        .getNetByNameOrIp_Get(new String[]{"ICApi", "IC", "GetICStatusInfo"}, new String[]{"icid"},
                        new String[]{MyApplication.machine.getICID()}).getNet(), AttenStatus.class);
                UpDataFromInternet internet = new UpDataFromInternet();
                if (attenStatus == null) {
                    Object obj = internet.getObject(UpDataFromInternet.attenStatus);
                    if (obj instanceof AttenStatus)
                        attenStatus = (AttenStatus) obj;
                } else {
                    internet.saveObject(UpDataFromInternet.attenStatus, attenStatus);
                }
                EMessage.obtain(mHandler, MyHandler.HIDDEN_PROGRESS_RING);
                MyApplication.machine.setAttenStatus(attenStatus);
                EMessage.obtain(mHandler, MyHandler.GET_ATTEN_STATUS_COMPLETE);
            });
        }
    }



    /**
     * Returns true only when the listing contains all ten names "0" to "9". Extra names are
     * ignored: "0" to "9" plus one other file counts 10 and passes, while "0" to "8" counts 9 and
     * fails.
     */
    private boolean testFileComplete(String[] files) {
        String [] fileNames = new String[10];
        for (int i = 0; i < fileNames.length; i++) {
            fileNames[i]= i + "";
        }
        int count = 0;
        for (String fn : files) {
            for (String fnn : fileNames) {
                if (fn != null && fn.equals(fnn))
                    count++;
            }
        }
        return count == fileNames.length;
    }
    /**
     * 初始化存放视频的录像文件
     */
    public void initVideoFiles() {
        UtilsTheadPool.runThead(() -> {
            try {
                String path = Const.path;
                File directoryFile = new File(path);
                // A missing directory is created and filled. An existing path that is not a
                // directory, or one that already holds all ten files, skips the whole step apart
                // from the completion messages.
                if(!directoryFile.exists()){
                    directoryFile.mkdirs();
                } else {
                    if (!directoryFile.isDirectory())
                        return;
                    if (testFileComplete(directoryFile.list()))
                        return;
                }

                writeUILog("正在为第一次运行做准备,请不要断开电源,一共有 "+10+" 个文件要进行初始化," +
                        "初始化完成后自动开始录像", false);
                // External free space comes first, then internal; -1 from both falls back to 500
                // MiB, and anything above 2000 MiB is capped at 2000 MiB. The int product
                // 1024*1024*2000 is 2097152000, which still fits below Integer.MAX_VALUE.
                long emptySpace = Tools.getAvailableExternalMemorySize();
                if (emptySpace == -1)
                    emptySpace = Tools.getAvailableInternalMemorySize();
                if (emptySpace == -1)
                    emptySpace = 1024 * 1024 * 500;
                else if (emptySpace > 1024 * 1024 * 2000)
                    emptySpace = 1024 * 1024 * 2000;
                // Worked example: 1001 MiB free gives 104962457 bytes per file, which is 100 full
                // MiB blocks plus a remainder of 104857 bytes.
                long spaceOfPerFile = emptySpace/10;
                byte[] writeBytes = new byte[1024*1024];
                Arrays.fill(writeBytes, (byte) 0x00);
                float mod2M_writeBytesFloat = spaceOfPerFile / (1024 * 1024 * 1.0F);
                int mod2M_writeBytes = (int) mod2M_writeBytesFloat;
                long remainingSpace = 0;
                // A fractional MiB count means the integer cast dropped a remainder. That
                // remainder in bytes is written after the full blocks, so each file ends exactly
                // at spaceOfPerFile.
                if (mod2M_writeBytesFloat != mod2M_writeBytes)
                    remainingSpace = spaceOfPerFile - (1024*1024 * mod2M_writeBytes);
                for (int i = 0; i < 10; i++) {
                    String fName = Const.path;
                    File file = new File(fName, i+"");
                    int fileNumber = i + 1;
                    writeUILog("正在初始化第 "+fileNumber + " 个文件", false);
                    onInitFilesProgress(i);
                    // An existing file is reused and resized rather than deleted.
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    // setLength fixes the size, and the zero writes that follow overwrite the
                    // whole length from offset 0.
                    RandomAccessFile raf = new RandomAccessFile(file,"rw");
                    raf.setLength(spaceOfPerFile);
                    for (int j = 0; j < mod2M_writeBytes; j++) {
                        raf.write(writeBytes);
                    }
                    if (remainingSpace != 0) {
                        raf.write(writeBytes, 0, (int) remainingSpace);
                    }
                    raf.close();
                    writeUILog("第 "+fileNumber + " 个文件,初始化完成", false);
                }
            } catch (IOException e) {
                // An I/O error stops at the current file, so later files are never created.
                // testFileComplete then fails at the next start and the step runs again.
                e.printStackTrace();
            } finally {
                EMessage.obtain(mHandler, MyHandler.HIDDEN_PROGRESS_HORIZONTAL);
                EMessage.obtain(mHandler, MyHandler.INIT_VIDEO_FILES_COMPLETE);
            }
        });
    }
    /**
     * 开启检查用户数据信息的轮询
     */
    public void startCheckUserDataRunnable() {
        //检查用户数据信息
        checkUserDataRunnable = new CheckDataRunnable();
        Thread thread = new Thread(checkUserDataRunnable);
        thread.start();

        //获取人脸文件服务器
        checkFileServerAddrRunnable = new CheckFileServerAddrRunnable(this);
        Thread thread2 = new Thread(checkFileServerAddrRunnable);
        thread2.start();
    }
    /**
     * 检查APP是否需要升级的方法
     */
    private boolean checkAppUpdataLoca() {
        String spName = Const.FILE_NAME_MY_SP; //需要更新的数据存放的sp为
        boolean fromSP = (boolean) UtilsSPWriteRead.readInfoFromSpWithPath(MainActivity.this, spName, "spNeedUpdata", "spNeedUpdataKey", false);//从需要更新的文件
        ELog.i("CheckAppUpdataStatus", "fromSP=" + fromSP);
        saveLog("检测本地升级...：" + fromSP);
        if (!fromSP) return false;
        String path = (String) UtilsSPWriteRead.readInfoFromSpWithPath(MainActivity.this, Const.FILE_NAME_MY_SP, "spNeedUpdata", "spNeedUpdataKeyPath", "");
        saveLog("本地Apk路径：" + path);
        if (TextUtils.isEmpty(path))
            return false;
        ELog.i("CheckAppUpdataStatus", "path=" + path);
        File file = new File(path);
        if (!file.exists()) return false;
        String md5 = (String) UtilsSPWriteRead.readInfoFromSpWithPath(MainActivity.this, Const.FILE_NAME_MY_SP, "spNeedUpdata", "spNeedUpdataKeyMD5", "");
        ELog.i("CheckAppUpdataStatus", "md5=" + md5);
        saveLog("本地Apk MD5：" + md5);
        if (TextUtils.isEmpty(md5))
            return false;
        // A mismatch returns false and leaves the pending flag set, so this check repeats at every
        // start until the hash matches.
        String apk_md5 = MD5.getMD5(file);
        saveLog("Apk MD5校验：本地"+md5+",ApkMD5:" + apk_md5);
        if (!md5.equalsIgnoreCase(apk_md5))
            return false;
        UtilsSPWriteRead.writeInfoToSpWithPath(MainActivity.this, Const.FILE_NAME_MY_SP, "spNeedUpdata", "spNeedUpdataKey", false);
        UtilsSPWriteRead.writeInfoToSpWithPath(MainActivity.this, Const.FILE_NAME_MY_SP, "spNeedUpdata", "spNeedUpdataKeyMD5", "");
        UtilsSPWriteRead.writeInfoToSpWithPath(MainActivity.this, Const.FILE_NAME_MY_SP, "spNeedUpdata", "spNeedUpdataKeyPath", "");
        ELog.i("CheckAppUpdataStatus", " Tools.clientInstall");
        saveLog("本地APK升级文件校验完成,开始升级...");
        // The install is requested from the resetApp pool thread; resetApp then leaves the
        // progress ring showing and skips the database conversion.
        Tools.clientInstall(this, path);
        return true;
    }

    /**
     * 记录日志
     *  showFlag  1/录像状态      2/网络状态    3/发送命令状态      4/写卡状态标志
     */
    public void showRecorderLog(String str_flag ,int showFlag, boolean reset) {

        //开始打印日志
        if (logNumDomain == null)
            logNumDomain = new LogNumDomain();

        TextView tv = null;
        switch (showFlag){
            case 1:
                tv = recoder_statu;
                break;
            case 2:
                tv = conn_statu;
                break;
            case 3:
                tv = send_statu;
                break;
            case 4:
                tv = write_statu;
                break;
        }
        if (null==tv) return;
        // isResetNum is asked for every flag, but it only decides the outcome for flags 1 and 2,
        // where it chooses between a fresh text and appending a new line to the old one.
        boolean isResetNum = logNumDomain.isResetNum(showFlag);
        StringBuilder message = null;

        // Flags 3 and 4 replace the whole text with the message followed by one " . " per count
        // from LogNumDomain; a count of 3 gives three dots. With reset true only the message
        // shows.
        if (showFlag == 3) {
            message = new StringBuilder(str_flag);
            int num_send = logNumDomain.getNum_send();
            if (!reset) {
                for (int i = 0; i < num_send ; i++) {  message.append(" . ");      }
            }
        }
        else if (showFlag == 4) {
            // Flips tv_rec between visible and gone on every write-status update, so it blinks
            // while writes arrive.
            tv_rec.setVisibility(tv_rec.getVisibility() == View.VISIBLE?View.GONE:View.VISIBLE);
            message = new StringBuilder(str_flag);
            int num_write = logNumDomain.getNum_write();
            if (!reset){
                for (int i = 0; i < num_write ; i++) {  message.append(" . ");}
            }
        }
        else if (isResetNum) {
            message = new StringBuilder(str_flag);
        }
        else {
            message = new StringBuilder(tv.getText()+"\n");
            message.append(str_flag);
        }
        tv.setText(message.toString());
    }

    /**
     * 设置横向对话框的Title
     */
    public void setHorizontalTitle(String title){
        if (null!= dialog_Progress){
            dialog_Progress.setTitle(title);
        }
    }

    /**
     * 设置进度
     */
    public void setProgress_Horizontal(int length){
        if (null!= dialog_Progress){
            dialog_Progress.setProgress(length);
        }
    }

    /**
     * 显示横向的对话框
     */
    public void showProgress_Horizontal(String title,int pb_paLength){
        hiddenProgress_Horizontal();
        dialog_Progress = new ProgressDialog(this,ProgressDialog.THEME_TRADITIONAL);
        dialog_Progress.setMax(pb_paLength);
        dialog_Progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog_Progress.setTitle(title);
        dialog_Progress.setCanceledOnTouchOutside(false);
        dialog_Progress.setCancelable(false);
        dialog_Progress.show();
    }

    /**
     * 关闭横向进度框
     */
    public void hiddenProgress_Horizontal() {
        if (dialog_Progress != null){
            dialog_Progress.dismiss();
            dialog_Progress = null;
        }
    }
    /**
     * 关闭对话框
     */
    public void hiddenProgress(){
        if (dialogProgress != null){
            dialogProgress.dismiss();
            dialogProgress = null;
        }
    }

    /**
     * 开启对话框
     * @param title 进度条的标题
     */
    public void showProgress(String title){

        hiddenProgress();
        dialogProgress = new ProgressDialog(this);   //传入的参数是上下文
        //设置属性
        dialogProgress.setTitle(title);
        dialogProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialogProgress.setCancelable(false);
        try {
            dialogProgress.show();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 初始化门禁信息
     */
    public void initMenJinInfo(){

        if (isCanOpenDoor){
            saveLog("开始初始化门禁信息...");
            initMenJinSetting = new InitMenJinSetting(this,mHandler,this);
            // Builds the sorted door list from the machine's device list right away, before the
            // setting object reports any online changes.
            initMenJinStatus();
        }else {
            EMessage.obtain(mHandler, MyHandler.INIT_MEN_JIN_COMPLETE);
        }
    }

    /**
     * 当端口号和 IP  不能正确获取的时候，返回的是0
     */
    private int getRFIDUdpPort(){
        if (null == rfidConfig){
            return 0;
        }else {
          return   rfidConfig.getPort();
        }
    }

    /**
     * 初始化RFID阅读器
     */
    public void initRFIDAtten(){
        if (isUseRFIDAtten){
            if (MyApplication.machine.isOpenRFID()){
                saveLog("开始初始化RFID阅读器信息...");
                // Port 0 means the feature cannot start: the user is told and start-up continues
                // without RFID.
                int port = getRFIDUdpPort();
                if (port==0){
                    EMessage.obtain(mHandler, MyHandler.SHOW_MESSAGE,"RFID UDP 监听端口不可用,这个功能将不会开启,请重新配置");
                    EMessage.obtain(mHandler, MyHandler.INIT_RFID_ATTEN);
                }else {
                    rfidRouter = new RFIDRouter(rfidConfig,onGetRFIDJustCardNumAndIdentificationListener,onStartServerListener,null,this);
                    rfidRouter.startListener();
                }
            }else {
                EMessage.obtain(mHandler, MyHandler.INIT_RFID_ATTEN);
            }
        }else {
            EMessage.obtain(mHandler, MyHandler.INIT_RFID_ATTEN);
        }
    }

    /**
     * 最多等待30秒网络连接
     */
    public void isWait30S(){
        UtilsTheadPool.runThead(() -> {
            mHandler.sendEmptyMessage(MyHandler.CHECK_NET_AWAIT_TIME_CHANGE);
            boolean isConn = false;
            int count = 0;
            // count++ < 30 allows at most 30 checks. The non-short-circuit & evaluates both sides,
            // but only isConn ends the loop early. If the connection appears on the third check,
            // the loop sleeps twice and sec drops by 2.
            while (count++ < 30 & !isConn) {
                isConn = isHadNetConn() ;
                if (!isConn){
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                    // The countdown and the disconnected icon are updated only after a failed
                    // check; an interrupt ends the loop early.
                    sec--;
                    EMessage.obtain(mHandler, MyHandler.CHECK_NET_AWAIT_TIME_CHANGE);
                    EMessage.obtain(mHandler, MyHandler.CHANGE_WIFI_ICON, 200);
                }else{
                    ELog.i("SEND_DATA_WIFI_SIGNAL_FAST", "isWait30S");
                    EMessage.obtain(mHandler, MyHandler.CHANGE_WIFI_ICON, 25);
                }
            }
            // Forced to 0 so the dialog shows 0 S however the loop ended.
            sec = 0;
            EMessage.obtain(mHandler, MyHandler.CHECK_NET_AWAIT_TIME_CHANGE);
            EMessage.obtain(mHandler, MyHandler.GET_NET_WORK_TYPE);
        });
    }

    private boolean isHadNetConn(){
        PhoneNetType netType = Utils_net.checkNetwork(MainActivity.this);
        return netType != PhoneNetType.none;
    }
    /**
     * The debug_withOutNet flag sends every caller down its offline path even when a connection
     * exists.
     */
    private boolean isCanGetNet() {
        return !DeBugValuesInterface.debug_withOutNet && isHadNetConn();
    }


    /**
     *  启动等待框
     */
    public void showWaitBox(){
        hiddenProgress();
        dialogProgress = new ProgressDialog(MainActivity.this);   //传入的参数是上下文
        dialogProgress.setTitle("等待网络连接..");
        dialogProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialogProgress.setCancelable(false);
        try {
            dialogProgress.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     *  等待框显示秒数
     */
    public void showWaitSec(int sec){
        if (dialogProgress != null){
            dialogProgress.setMessage(sec+" S");
        }
    }

    /**
     * Runs on the caller's thread and may block for about a second. IOException from starting the
     * root shell, ParseException from a malformed server time and InterruptedException are all
     * passed to the caller.
     */
    public void setSystemTime() throws InterruptedException, IOException, ParseException {
        if (MyApplication.machine.getMachineBaseInfo() == null) {
            return;
        }
        String serverDateTime = MyApplication.machine.getMachineBaseInfo().getServerDateTime();
        SimpleDateFormat fSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = serverDateTime == null ? null : fSimpleDateFormat.parse(serverDateTime);
        GetDataType rosterInfoType = MyApplication.machine.getAllRosterInfoType();
        //“20090825.191011”
        //表示2009年08月25日19时10分11秒
        saveLog("serverDateTime="+serverDateTime+",rosterInfoType="+rosterInfoType);
        ELog.i("setSystemTime", "serverDateTime="+serverDateTime+",rosterInfoType="+rosterInfoType);
        // The server time is used only when it is present and the roster fetch that carried it
        // succeeded or needed no update. Otherwise the status becomes failed and the clock is not
        // touched.
        if (serverDateTime == null || ((rosterInfoType != GetDataType.SUCCESS) && (rosterInfoType != GetDataType.NO_NEED_UPDATA))) {
            MyApplication.machine.setSystemTimeUpdata(this, SystemTimeUpdata.failed);
        } else {
            // Tools.isNeedResetTime decides whether to reset. When it says yes, the server time is
            // reformatted from yyyy-MM-dd HH:mm:ss to yyyyMMdd.HHmmss and written to a root shell
            // as a date -s command.
            boolean hadSetSystemTime = Tools.isNeedResetTime(date);
            if (hadSetSystemTime){
                SimpleDateFormat fromDate = new SimpleDateFormat("yyyyMMdd.HHmmss");
                String dateSet = fromDate.format(date);
                // Needs a device where su can run; otherwise exec throws IOException and the
                // method ends through its throws clause.
                Process process = Runtime.getRuntime().exec("su");
                OutputStream os = process.getOutputStream();
                DataOutputStream dos = new DataOutputStream(os);
                dos.writeBytes("date -s \""
                        + dateSet + "\n\"");
                dos.flush();
                dos.close();
                saveLog("hadSetSystemTime="+fSimpleDateFormat.format(new Date()));
                Thread.sleep(1000);
                mHandler.sendEmptyMessageDelayed(3,2000);
                MyApplication.machine.setSystemTimeUpdata(this, SystemTimeUpdata.success);
            } else {
                MyApplication.machine.setSystemTimeUpdata(this, SystemTimeUpdata.normal);
            }
        }
        // Stored under a key of today's MM-dd inside sp_system_updata_status, so each day of the
        // year gets its own entry.
        UtilsSPWriteRead.writeInfoToSpWithPath(this, Const.FILE_NAME_MY_SP, "sp_system_updata_status", simpleDateFormat.format(new Date()), MyApplication.machine.getSystemTimeUpdata().toString());
    }

    /**
     * 以 RESTART_APP_06_00 方式重启应用
     */
    public void reBootRecorder(){
        reStartApp(ReStartAppType.RESTART_APP_06_00);
    }

    @Override
    protected void onPause() {
        super.onPause();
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

    /**
     * Resets the user-update counter, so the next updataUserInfo pass shows its progress dialog
     * again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        atomicInteger.set(0);
    }

    /**
     * The error dialog's button reopens the settings dialog in MACHINE_ERROR mode, so the operator
     * can correct the setup.
     */
    private class machineErrorListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog button opens the settings dialog in MACHINE_ERROR mode.
            // The dialog returned for MACHINE_ERROR is kept in settingDialog.
            settingDialog = SettingDialog.getInstance(MainActivity.this, MainActivity.this, SettingDialogShowType.MACHINE_ERROR, mHandler);
        }
    }

    /**
     * The division by zero throws ArithmeticException on every call.
     */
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
        // Card, face and RFID input is refused from here until the flag is cleared.
        isInitting = true;
        // Sized for one serial frame; see onDataReceived.
        cardNumBuffer = ByteBuffer.allocate(1024);
        //初始化机器信息
        MyApplication.machine.getICID();
        MyApplication.machine.getPassword();

        saveLog("开始初始化");
        saveLog("isDebugVersion : " + DeBugValuesInterface.isDeBugOnlineVersion
                + (DeBugValuesInterface.isDeBugOnlineVersion ? ",DebugVersion :0927" : ""));

        if (DebugValuse.debug_forbiddenOpenfaceTest) {//如果开启了debug人脸测试
            isCanOut = false;
            Intent intent = new Intent(this, MenJinConfig_WeiGeng.class);
            startActivity(intent);
        } else {

            // Order matters: findID fills mSurfaceView before InitSurfaceView uses it, setOnclick
            // needs the views, and resetApp comes last because its chain posts CHECK_NET_CONN to
            // the handler.
            initPath();
            findID();//初始化ID
            InitSurfaceView();//初始化视频监听类
            setOnclick();//设置点击事件
            Tools.OpenMaxVoice(this);//打开最大声音
            initReceiver();//初始化广播接收器
            resetApp();//检测是否需要重置
        }
    }
    /**
     * Creates the face data directory when it is missing; mkdirs creates any missing parent
     * folders too.
     */
    private void initPath() {
        File faceDataPaht=new File(ConstFace.faceDataPath);
        if(!faceDataPaht.exists()){faceDataPaht.mkdirs();}
    }

    /**
     * 把数据直接转移进数据库
     */
    private void convertData2DataBase() {
        UtilsTheadPool.runThead(() -> {

            EMessage.obtain(mHandler, MyHandler.SHOW_PROGRESS_RING, "正在进行数据存储...");

            UpDataFromInternet upDataFromInternet = new UpDataFromInternet();
            MachineBaseInfo machineBaseInfo = (MachineBaseInfo) upDataFromInternet.getObject(UpDataFromInternet.file_Roster);
            // The file is deleted only after the database save reports success, so a failed save
            // keeps it for the next start.
            if (machineBaseInfo != null && DataBaseTools.Companion.saveData2DataBase(MyApplication.machine.getICID(), machineBaseInfo)) {
                upDataFromInternet.delSomeThing(UpDataFromInternet.file_Roster);
            }
            //完成数据保存
            EMessage.obtain(mHandler, MyHandler.HIDDEN_PROGRESS_RING);
            EMessage.obtain(mHandler, MyHandler.CHECK_NET_CONN);
        });
    }

    /**
     * 恢复本设备出厂设置
     */
    private void resetApp() {
        UtilsTheadPool.runThead(() -> {
            if ((boolean) UtilsSPWriteRead.readInfoFromSpWithPath(this, Const.FILE_NAME_MY_SP, "resetAll", "resetAll", false)) {
                saveLog("开始恢复出厂设置...");
                EMessage.obtain(mHandler, MyHandler.SHOW_PROGRESS_RING, "开始恢复出厂设置");
                UpDataFromInternet upDataFromInternet = new UpDataFromInternet();

                //删除所以用户文件
                upDataFromInternet.delAllUserData();
                //删除所有的打卡信息
                upDataFromInternet.clearPosFile();
                //删除所以的头像文件
                String path_pic_head = Utils.getPathByType(Utils.TYPE_PIC.IMAGE_HEAD);
                // Removes every stored head picture under the IMAGE_HEAD path.
                File dirHead = new File(path_pic_head);
                SettingDialog.deleteAllFiles(dirHead);

                //清理机器信息
                MyApplication.machine.setMachineBaseInfo(null);
                //清理机器ID
                MyApplication.machine.setICID(null);
                //清理机器密码
                MyApplication.machine.setPassword(null);

                // The flag is cleared only after the wipe, so the reset runs at most once per
                // request.
                UtilsSPWriteRead.writeInfoToSpWithPath(this, Const.FILE_NAME_MY_SP, "resetAll", "resetAll", false);
                //完成数据保存
                EMessage.obtain(mHandler, MyHandler.HIDDEN_PROGRESS_RING);

                saveLog("已完成出厂设置恢复");
            }

            // When a local upgrade starts, the progress ring stays up and start-up goes no further
            // here.
            if (!checkAppUpdataLoca())
                convertData2DataBase();
            else EMessage.obtain(mHandler, MyHandler.SHOW_PROGRESS_RING, "正在进行本地升级");



        });

    }

    /**
     * Shrinks the input to 1×1 instead of hiding it. A GONE view cannot take focus, and this input
     * still has to receive key events from a USB card reader.
     */
    private void removeViewForSmallScreen() {
        //隐藏用户显示view
        tv_cardnum_main.setVisibility(View.GONE);
        ViewGroup.LayoutParams layoutParams = et_cardnum_main.getLayoutParams();
        layoutParams.height = 1;
        layoutParams.width = 1;
        et_cardnum_main.setLayoutParams(layoutParams);
    }

    /**
     * Restores the input to 200 dp wide and content height.
     */
    private void addViewForSmallScreen() {
        tv_cardnum_main.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = et_cardnum_main.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = UtilsPic.Dp2Px(this, 200);
        et_cardnum_main.setLayoutParams(layoutParams);
    }

    /**
     * Compares the summed widths of the top-row views with the screen width. Before layout every
     * width is 0, so the result is false.
     */
    private boolean isTooSmall() {

        int[] screenWAH = UtilsPic.getScreenWAH(this);
        int screenWidth = screenWAH[0];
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
            if (TextUtils.isEmpty(userData.getICID()) || TextUtils.isEmpty(userData.getPassword())) {//配置信息有问题
                settingDialog = SettingDialog.getInstance(this, this, SettingDialogShowType.PASS_WORD_ERROR, mHandler);
                return false;
            }
            // Settings saved without a machine type are given type 1.
            if (userData.getMachineTypeDomain() == null) {
                userData.setMachineTypeDomain(new MachineTypeDomain(1));
            }
            MyApplication.machine.setICID(userData.getICID());
            MyApplication.machine.setPassword(userData.getPassword());
            shutDownCardNum = userData.getShutDownCard();
            MyApplication.machine.setMachineType(userData.getMachineTypeDomain());
            this.isCanOpenDoor = userData.isCanOpenDoor();
            this.isUseRFIDAtten = userData.isOpenRfid();

            // The RFID config is optional. Without it rfidConfig stays null, getRFIDUdpPort
            // returns 0 and initWork keeps its default pre-record time.
            object = new UpDataFromInternet().getObject(UpDataFromInternet.rfidConfig);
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
                // Exactly seven rows, one per weekday, are required; any other count turns the
                // local limit off.
                if (allLocaTime.size() != 7) this.isUseLocaTimeLimit = false;
                else {
                    int weekDayNum = Tools.getWeekDayNum();
                    // The row matching today's weekday number is kept. If none matches,
                    // locaTimeDomain stays null while the local limit stays on.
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
            EMessage.obtain(mHandler, MyHandler.INIT_USER_FACE_DATA_COMPLETE);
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
            EMessage.obtain(mHandler, MyHandler.INIT_CLASS_INFO_COMPLETE);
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
        if (!isAsy) EMessage.obtain(mHandler, MyHandler.SHOW_PROGRESS_RING, "正在尝试获取班级信息");
        UpDataFromInternet upDataFromInternet = new UpDataFromInternet();

        GetDataType getAllUserGroupsTypeReturn = upDataFromInternet.getUserGroup(this);
        if (!isAsy) EMessage.obtain(mHandler, MyHandler.HIDDEN_PROGRESS_RING);
        Machine machine = MyApplication.machine;
        machine.setAllUserGroupInfoType(getAllUserGroupsTypeReturn);


        switch (getAllUserGroupsTypeReturn) {
            case SUCCESS:
            case NO_NEED_UPDATA://不需要更新
                upDataFromInternet.saveObject(UpDataFromInternet.file_userGroup, machine.getAllUserGroups());
            // There is no break above: SUCCESS and NO_NEED_UPDATA save the groups and then fall
            // through here. All three cases therefore set the class-name flag and fill in roster
            // class names, and only USE_LOCATION_DATA is marked as local.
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
                // Broadcasts to the registered SettingReceiver, which was created with this
                // activity as its listener.
                sendBroadcast(new Intent("cn.com.zalrifen.qushangxue.attendance.receiver.SettingReceiver"));
                break;
            case UNKNOWN_CODE://未知数据格式
                if (!isAsy) onNeedSpeakWithOutQuick("未知的错误码,请联系开发人员", 3);//语音读出无数据
                break;
            default:
                break;
        }

        // Completion is posted after the switch, whatever the result type.
        if (!isAsy) EMessage.obtain(mHandler, MyHandler.INIT_CLASS_INFO_COMPLETE);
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
            // !isGetUserGroup stops the outer loop after the first match, and the break stops the
            // inner one, so later group IDs of the same roster are not considered.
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
        if (machineBaseInfo == null) return;
        String dialogMessage = machineBaseInfo.getMessage();
        GetDataType allRosterInfoType = machine.getAllRosterInfoType();
        machineErrorListener machineErrorListener = new machineErrorListener();
        // An unknown code shows the code and message without speaking; other errors also speak the
        // server's message.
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
        if (machineBaseInfo != null)
            upDataFromInternet.DownLoadAllHead(this, false, machineBaseInfo, this);
    }

    @Override
    public void startDownloadFaceData(boolean isFromUser) {
        curNumFaceComplete.set(0);
        MyApplication.machine.setAllFaceDataInfoType(GetDataType.GET_DATA_DOING);
        MyApplication.machine.getGetFaceErrorFaceID().clear();
    }
    @Override
    public void endDownloadFaceData(boolean isFromUser) {
        Machine machine = MyApplication.machine;
        LinkedBlockingQueue needUpdataFaceID = machine.getNeedUpdataFaceID();
        needUpdataFaceID.clear();
        LinkedBlockingQueue<DownloadFaceInfo> getFaceErrorFaceID = machine.getGetFaceErrorFaceID();
        if(getFaceErrorFaceID.size()==0){
            machine.setAllFaceDataInfoType(GetDataType.SUCCESS);
        }else{
            machine.setAllFaceDataInfoType(GetDataType.GET_DATA_PART_SUCCESS);
            needUpdataFaceID.addAll(getFaceErrorFaceID);
        }
        EMessage.obtain(mHandler,MyHandler.UPDATA_SHOW_DATA_VERSION);
        // INIT_USER_FACE_DATA_COMPLETE is posted only for network passes, which are the ones the
        // start-up chain waits for.
        if(isFromUser)EMessage.obtain(mHandler,MyHandler.INIT_USER_FACE_DATA_COMPLETE);
    }

	/**
	 * Every item advances curNumFaceComplete; for a shown download the first one posts 19 with the
	 * total and later ones post 20 with the running count. With total 3, the calls post 19, then 20
	 * with 2, then 20 with 3, and the third also posts 18 and ends the download. Items that come back
	 * as NetError are first added to the machine's error list and are still counted.
	 */
	@Override
	public void progressDownloadFaceData(int total, DownloadFaceInfo downloadFaceInfo, FaceDownloadType faceDownloadType, boolean isNet) {
		ELog.i("startDownFaceData","total :"+total +",faceDownloadType :"+faceDownloadType);

		// Failed items are still counted toward total, so a pass with failures still ends.
		if (faceDownloadType==FaceDownloadType.NetError){
			MyApplication.machine.getGetFaceErrorFaceID().add(downloadFaceInfo);
		}
		//是否为网络数据
		if ((isNet)) {
			if (curNumFaceComplete.incrementAndGet() == 1) {
				ELog.i("startDownFaceData","obtain :" + EMessage.obtain(mHandler, MyHandler.SHOW_PROGRESS_HORIZONTAL, total, "正在更新人脸数据,请保持网络畅通"));
			}else {
				EMessage.obtain(mHandler, MyHandler.SET_PROGRESS_HORIZONTAL,curNumFaceComplete.get());
			}
		} else {
			// Local items advance the count without touching the dialog, so a local pass ends
			// silently.
			curNumFaceComplete.incrementAndGet();
		}
		// The pass finishes when the count reaches total. An empty download (total 0) ends at once.
		if (total==curNumFaceComplete.get()||total==0) {
			if (isNet) {
				EMessage.obtain(mHandler, MyHandler.HIDDEN_PROGRESS_HORIZONTAL);
			}
			endDownloadFaceData(isNet);
		}
	}


	/**
	 * 开始从网络/本地获取用户数据
	 *
	 * @param isNet  是否为网络
	 */
	private GetDataType getUserData(boolean isNet, boolean isStartUP) {
		if (isStartUP) {
			tryStartGetUserDataFromNet();
		}
		UpDataFromInternet upDataFromInternet = new UpDataFromInternet();
		GetDataType dataType = upDataFromInternet.getUserData(MainActivity.this);
		MyApplication.machine.setAllRosterInfoType(dataType);
		ELog.i("getAllRosterInfoType","getAllRosterInfoType="+dataType);
		if (isStartUP) {
			tryEndGetUserDataFromNet();
		}
		// 统计源数据是否有误。
		if (dataType == GetDataType.FATAL_ERROR ||
				dataType == GetDataType.UNKNOWN_CODE) {
			// FATAL_ERROR and UNKNOWN_CODE end here in both styles, before the switch below; the
			// handler is asked to show the fatal error instead.
			EMessage.obtain(mHandler, MyHandler.MACHINE_FATAL_ERROR);
			return dataType;
		}
		if (isNet) {// 网络查询数据样式
			if (dataType == GetDataType.SUCCESS) {
				// Heads are downloaded and the roster is saved to the database only on a fresh
				// success.
				upDataFromInternet.DownLoadAllHead(this, false,
						MyApplication.machine.getMachineBaseInfo(), this);
				/** 将数据添加到 数据库 */
				DataBaseTools.Companion.saveData2DataBase(MyApplication.machine.getICID(),
						MyApplication.machine.getMachineBaseInfo());
			}
			return dataType;
		} else {// 本地查询数据样式
			// Local style: every usable result checks the head pictures, and the settings
			// broadcast goes out when the ID or password was rejected.
			switch (dataType) {
				case ERROR_MACHINE_INFO:
					Intent intent = new Intent("cn.com.zalrifen.qushangxue.attendance.receiver.SettingReceiver");
					sendBroadcast(intent);
					break;
				case SUCCESS:
				case NO_NEED_UPDATA:
				case USE_LOCATION_DATA://使用本地数据
				case GET_DATA_PART_SUCCESS:
					// 都进行 检查头像是否有缺少
					saveLog("下载用户头像...");
					upDataFromInternet.DownLoadAllHead(this, true,
							MyApplication.machine.getMachineBaseInfo(), this);
					break;
				// No head download runs in this case, so completion is posted here directly. The
				// usable cases rely on updataUserInfo, which posts it when its count reaches the
				// total.
				case ERROR_NO_DATA:
					EMessage.obtain(mHandler, MyHandler.INIT_USER_INFO_COMPLETE);
					onNeedSpeakWithOutQuick("无法获取用户数据,请检查网络", 3);
					break;
				case UNKNOWN_CODE:
					onNeedSpeakWithOutQuick("未知的错误码,请联系开发人员", 3);
					break;
				default:
					break;
			}
			return dataType;
		}
	}


	/**
	 * 保存日志
	 **/
	public void saveLog(String log) {
		ELog.e("saveLog", log);
		ELogger.debug(getClass(),log);

	}

	/**
	 * 获取文件服务器地址
	 */
	public void getFileServerAddr() {

		UtilsTheadPool.runThead(()->{
			EMessage.obtain(mHandler,MyHandler.SHOW_PROGRESS_RING,"正在获取文件服务器地址");
			//1.获取网络上面的服务器地址
			FileServerAddr fileServerServer = Utils_net.getFileServer(this,ConstHost.HOST_IP_WS);
			// 2.有网络 1.判断联网是否成功  2.保存联网数据
			if (fileServerServer != null && fileServerServer.getResultCode() == 200) {
				MyApplication.machine.setFileServerAddr(
						new FileServerAddrWithStatus(fileServerServer, SystemTimeUpdata.success));
				new UpDataFromInternet().saveObject(UpDataFromInternet.fileServer, fileServerServer);
			}
			else {
				Object loadObject = new UpDataFromInternet().getObject(UpDataFromInternet.fileServer);
				if (loadObject instanceof FileServerAddr) {
					FileServerAddr loadServer = (FileServerAddr) loadObject;
					MyApplication.machine.setFileServerAddr(
							new FileServerAddrWithStatus(loadServer,SystemTimeUpdata.normal));
				}
				else {
					MyApplication.machine.setFileServerAddr(
							new FileServerAddrWithStatus(null,SystemTimeUpdata.failed));
				}

			}
			EMessage.obtain(mHandler,MyHandler.HIDDEN_PROGRESS_RING);
			EMessage.obtain(mHandler,MyHandler.GET_SERVICE_COMMAND);

		});
	}


	/*
	 * 查询服务器是否有更新命令
	 */
	public void getServiceCommand() {
		if (!isCanGetNet()) {
			EMessage.obtain(mHandler, MyHandler.GET_SERVICE_COMMAND_COMPLETE);
			return;
		}
		UtilsTheadPool.runThead(() -> {
				saveLog("正在获取服务器指令");
			EMessage.obtain(mHandler,MyHandler.SHOW_PROGRESS_RING,"正在获取服务器指令");
			GetNetBack getNetBack = new cn.com.zalrifen.qushangxue.attendance.media.Tools().getNetByNameOrIp_Get(
					new String[]{"ICApi", "IC", "getcommands", },
					new String[]{"icid", "password", "version", },
					new String[]{MyApplication.machine.getICID(), MyApplication.machine.getPassword(), Tools.getVersionCode(this)});
			MachineCommands commands = Tools.getObjectFromGson(getNetBack.getNet(), MachineCommands.class);
			EMessage.obtain(mHandler,MyHandler.HIDDEN_PROGRESS_RING);
			saveLog("获取服务器指令 getNetBack=" + getNetBack);
			// A missing, failed or empty reply counts as having no commands and completes straight
			// away.
			if (commands != null && commands.getResultCode(MainActivity.this) == 200
					&& !TextUtils.isEmpty(commands.getCommands())
					&& commands.getCommands().length() > 0) {
				if (isNeedProgressMessage(commands.getCommands())) {
					EMessage.obtain(mHandler,MyHandler.SHOW_PROGRESS_RING,"正在处理");
				}
				CommandsOperation operation = new CommandsOperation(this);
				String operationCmd = operation.commandDoing(commands.getCommands(), MainActivity.this);
				// Completion is posted when commandDoing returns null or a result listed in
				// isNotNeedRestart. For any other result, nothing is posted from here.
				if (operationCmd == null || isNotNeedRestart(operationCmd)) {
					EMessage.obtain(mHandler, MyHandler.GET_SERVICE_COMMAND_COMPLETE);
				}
			} else {
				EMessage.obtain(mHandler, MyHandler.GET_SERVICE_COMMAND_COMPLETE);
			}
		});
	}

	/**
	 * Only the command text "B" gets the extra "processing" ring.
	 */
	private boolean isNeedProgressMessage(String commandStr)
	{
		return commandStr.equals("B");
	}
	/**
	 * 判断命令成功后，是否不需要重启
	 */
	private boolean isNotNeedRestart(String cmd) {
		boolean result =
				 cmd.equals("1")
				|| cmd.equals("2")
				|| cmd.equals("A")
				|| cmd.equals("3")
				|| cmd.equals("-3")
				|| cmd.equals("D")
				|| cmd.equals("-D")
				|| cmd.equals("D")
				|| cmd.equals("-D")
				|| cmd.equals("ErrorCmd")
				|| cmd.equals("E");
		return result;
	}

	/**
	 * Starts the MenJin face server only when the machine has the face server on, a saved
	 * MenJinExtraValue holds a positive port and base info exists. Its devices are the doors that
	 * have a CO_IP.
	 */
	private void chackOpenMenJinFaceServer() {

		//先检测辅助服务器是否开启
		if (MyApplication.machine.isOpenFaceServer()) {
			UpDataFromInternet upDataFromInternet = new UpDataFromInternet();
		    Object object = upDataFromInternet.getObject(UpDataFromInternet.menJinExtralValue);
		    if (object instanceof MenJinExtraValue){
		    	MenJinExtraValue extraValue= (MenJinExtraValue) object;
		    	int port = extraValue.getFacePort();
		    	if (port>0&&MyApplication.machine.getMachineBaseInfo()!=null) {
					List<MenJinDevNeedFindDomain> hadMenJinDevDomains = MyApplication.machine.getHadMenJinDevDomains();
					openMenJinFaceServer = new OpenServerFace(this, OpenFaceServerMode.Normal
							,port ,MyApplication.machine.getMachineBaseInfo().getFaceMacthValue(),getFaceMachine(hadMenJinDevDomains));
					openMenJinFaceServer.setOnStartServerListener(new OnStartServerListener() {
						@Override
						public void startServerError() {
							Tools.machineError2Do(MainActivity.this,"开启人脸开门服务失败,请重启设备",null);
						}
						@Override
						public void startServerSuccess() {

						}
					});
					// The server runs on a pool thread; the face-ID listener is attached right
					// after it is submitted.
					UtilsTheadPool.runThead(openMenJinFaceServer);
					openMenJinFaceServer.setOnGetFaceIDListener(this);
				}
			}
		}
	}

	/**
	 * Collects one FaceMachine per door, across all devices, whose CO_IP is not empty.
	 */
	private ArrayList<FaceMachine> getFaceMachine(List<MenJinDevNeedFindDomain> hadMenJinDevDomains)
	{
		ArrayList<FaceMachine> array = new ArrayList<>();
		for (MenJinDevNeedFindDomain menJinDevNeedFindDomain : hadMenJinDevDomains) {
			for (MenJinDoorDomain menJinDoorDomain : menJinDevNeedFindDomain.getMenJinDevDomain().getJinDoorDomains()) {
				if (!TextUtils.isEmpty(menJinDoorDomain.getCO_IP())) {
					array.add(new FaceMachine(menJinDoorDomain));
				}
			}
		}
		return array;
	}

	/**
	 * Starts the in-process heart client on a pool thread and the keep-alive service through its
	 * action name. Messages from the client are only logged.
	 */
	public void openKeepLiveWatch() {
		saveLog("开始启动守护进程...");
		mHandler.sendEmptyMessageDelayed(43,0);
		UtilsTheadPool.runThead(keepLiveHeartClient = new KeepLiveHeartClient(this, s -> {
			saveLog("守护线程消息      " + s);
		}));
		Intent intent = new Intent();
		intent.addCategory("android.intent.category.DEFAULT");
		intent.setAction("cn.com.zalrifen.qushangxue.attendance.KeepAliveHeartService");
		startService(intent);
	}

	/**
	 * Queues the command tagged with this class name; before openKeepLiveWatch it does nothing.
	 */
	public void addKeepHeart(byte cmd) {
		ELog.i("addKeepHeart", "addKeepHeart:" + (int) cmd);
		if (keepLiveHeartClient != null)
			keepLiveHeartClient.addHeartCmds(new KeepAliveHeart(cmd, getClass().getCanonicalName()));
	}


	/**
	 * 初始化工作
	 * 1. 初始化数据管理器
	 * 2. 初始化发送器
	 * 3. 初始化相机
	 */
	public boolean initWork() {
		MachineTypeDomain machineTypeDomain = MyApplication.machine.getMachineType();
		if (machineTypeDomain != null) {
			isCar = (machineTypeDomain.getMachineType() == 3);
		}
		// Machine type 3 sets a long-write time of 8000 on the machine; other types set 30000.
		if (isCar) {
			MyApplication.machine.setLongTimeWrite(8000);
		} else {
			MyApplication.machine.setLongTimeWrite(30000);
		}

		dm = DataManager.getInstance();
		dm.setMsgCallBack(this);

		// The data manager must initialise before the sender and the recorders are built on it.
		if (!dm.init(this)) {
			saveLog("init datamanager error");
			return false;
		}
		mediaSender = MediaSender.getInstance(dm, this, isCar);
		mediaSender.setOnINotifyUIListener(MainActivity.this);
		mediaSender.setOnNetLoweListener(this);
		if (!mediaSender.start()) {
			saveLog("init mediaSender error");
			return false;
		}

		// Model choice: on Allwinner-Tablet the reader is ShakeRecorder with HWVideoRecorder, on
		// M1 it is SmoothRecorder with SWVideoRecorder, and on other models
		// SmoothRecorderWithAudio with SWVideoRecorder. The product debug flag forces the last
		// set.
		String model = Build.MODEL;
		boolean isHasVideo = true;
		boolean isHeight = !model.equalsIgnoreCase("Allwinner-Tablet");

		if (model.equalsIgnoreCase("M1") || model.equalsIgnoreCase("Allwinner-Tablet")) {
			isHasVideo = false;
		}

		if (DeBugValuesInterface.isDeBugForProduct) {
			isHeight = true;
			isHasVideo = true;
		}
		// The default pre-record time is 14000 ms. With RFID in use and a config loaded, the
		// config's seconds are used instead, so 10 becomes 10000 ms.
		long preRecorderTime = 4000+10000;
		if (isUseRFIDAtten&&rfidConfig!=null)
				preRecorderTime=rfidConfig.getPreRecorderTime()*1000;
		ELog.i("preRecorderTime","preRecorderTime="+preRecorderTime);

		if (isHeight) {
			if (isHasVideo)
				dataReader = SmoothRecorderWithAudio.getInstance(this, dm, this,preRecorderTime);
			else
				dataReader = SmoothRecorder.getInstance(this, dm, this,preRecorderTime);

			// The sender is given the reader before the reader starts.
			mediaSender.setRecorder(dataReader);
			if (!dataReader.start()) {
				saveLog("init recorder failed1");
				return false;
			}
			videoRecorder = SWVideoRecorder.getInstance(this, surfaceHolder, dataReader,showNames,isUseBackCamera);
			if (!videoRecorder.start()) {
				saveLog("init recorder failed2");
				ELog.i("getPermissionError","..........3");
				Tools.showErrorMsg(this,"相机初始化失败,请检查是否连接完好,请重启,要是重启之后 还是有相同的问题 请联系代理商1");
				return false;

			}
		} else {
			// The HW path also prepares SPS/PPS data through SPSPPSUtils before building the
			// recorder.
			dataReader = ShakeRecorder.getInstance(this, dm, isHeight, this,preRecorderTime);
			mediaSender.setRecorder(dataReader);
			if (!dataReader.start()) {
				saveLog("init recorder failed3");
				return false;
			}

			SPSPPSUtils spsppsUtils = new SPSPPSUtils();
			spsppsUtils.init(this);
			videoRecorder = HWVideoRecorder.getInstance(this, surfaceHolder, dataReader, spsppsUtils, this,isUseBackCamera);

			if (!videoRecorder.start()) {
				ELog.i("getPermissionError","..........2");
				Tools.showErrorMsg(this,"相机初始化失败,请检查是否连接完好,请重启,要是重启之后 还是有相同的问题 请联系代理商2");
				saveLog("init recorder failed4");
				return false;
			}
		}


		// Sizes the preview only after both recorders have started.
		initCamreWH();

		// The audio packaging thread runs only on models flagged as having video.
		if (isHasVideo) {
			recoderVoiceN441_PackagMp4 = new RecorderVoiceN441_PackageMp4(this, dataReader);
			new Thread(recoderVoiceN441_PackagMp4).start();
		}

		// Unsent records from the last run are queued before the first onMyTime_6s upload can
		// happen.
		getIntoNoSendCheckInfo();

		startCheckNearCheckInfo();


		getServerOrder = new GetServerOrder(this, this, ttsChoiceSpeaker);
		new Thread(getServerOrder).start();



		// GPS runs only on car machines; initGPS below retries only when locaSend is still null.
		openGPSServer();
		MachineBaseInfo machineBaseInfo = MyApplication.machine.getMachineBaseInfo();
		saveLog("[initWork] "
				+" isCar=" + isCar + ",isCanOpenDoor=" + isCanOpenDoor + ",isHasVideo=" + isHasVideo + ",isHeight="
				+ isHeight + ",longTimeWrite=" + MyApplication.machine.getLongTimeWrite() + ",model=" + model+",FaceMacthValue:"
		+(machineBaseInfo==null?"machineBaseInfo==null":machineBaseInfo.getFaceMacthValue()));
		saveLog("[Debug] "
				+" deBug=" + DeBugValuesInterface.deBug + ",deBug_voice=" + DeBugValuesInterface.deBug_voice
				+ ",deBug_longtimeRecorder=" + DeBugValuesInterface.deBug_longtimeRecorder
				+ ",deBug_shortTime2SendCommand=" + DeBugValuesInterface.deBug_shortTime2SendCommand
				+ ",isDeBugForProduct=" + DeBugValuesInterface.isDeBugForProduct
				+ ",isHadCheckToday=" +isHadCheckToday
				+ ",attendanceTTS=" +(ttsChoiceSpeaker==null?"null":ttsChoiceSpeaker.changeVoiceSpeed())
				+ ",isUseRFIDAtten=" +isUseRFIDAtten +",rfidConfig="+rfidConfig);
		aliveRunnable = new CheckThreadAliveRunnable();
		new Thread(aliveRunnable).start();

		initGPS();
		chackOpenMenJinFaceServer();

		//是否打开考勤机人脸考勤
		checkOpenFaceAttenServer();
		// The display runnable runs on a pool thread. Its callback posts INIT_BABY_DATA with arg1
		// 1 for an allowed pass and 0 for a refused one, carrying the roster.
		UtilsTheadPool.runThead(sendBabyData2ShowRunnable = new SendBabyData2ShowRunnable((in -> {
			/** 通知更新考勤信息，更新考勤日志*/
			int arg1 = in.isCheckIn() ? 1 : 0;
			EMessage.obtain(mHandler, MyHandler.INIT_BABY_DATA,arg1, in.getRosters());
		})));
		return true;
	}

    /**
     * Starts the attendance face server from the saved FaceAttenConfig when face attendance is on.
     * A missing config, port 0 or lower, or an empty machine list leaves it unstarted.
     */
    private void checkOpenFaceAttenServer() {
        if(isUseFaceAtten){
            Object object = new UpDataFromInternet().getObject(UpDataFromInternet.faceMachinesConfig);
            if(object instanceof FaceAttenConfig){
                FaceAttenConfig config = (FaceAttenConfig) object;
                int port = config.getPort();
                if(port<=0){return;}
                ArrayList<FaceMachine> faceMachines = config.getFaceMachines();
                if(faceMachines.size()<=0){return;}
                // The machines are also added to the machine's list so getFaceMachine(ip) can
                // recognise replies from them.
                MyApplication.machine.getAllFaceAttenMachines().addAll(faceMachines);
                openFaceAttenServer = new OpenServerFace(this, OpenFaceServerMode.Normal, port,
                        MyApplication.machine.getMachineBaseInfo().getFaceMacthValue(), faceMachines);
                openFaceAttenServer.setOnStartServerListener(new OnStartServerListener() {
                    @Override
                    public void startServerError() {
                        Tools.machineError2Do(MainActivity.this, "开启人脸开门服务失败,请重启设备", null);
                    }

                    @Override
                    public void startServerSuccess() {}
                });
                UtilsTheadPool.runThead(openFaceAttenServer);
                openFaceAttenServer.setOnGetFaceIDListener(this);
            }
        }
    }

    /**
     * With isAutoUpdata true it runs silently: no ring, no completion message and no download
     * dialog. When face is off or the service cannot be downloaded, it reports SUCCESS without
     * checking.
     */
    public void checkFaceServiceAppUpdata(final boolean isAutoUpdata) {
        if(!MyApplication.machine.isOpenFace()){
            if(!isAutoUpdata){EMessage.obtain(mHandler, MyHandler.CHECK_FACE_APP_SERVICE_UPDATA_COMPLETE);}
            MyApplication.machine.setCheckFaceAppSereviceUpdataStatus(this, CheckAppUpdataStatus.SUCCESS);
            return;
        }
        if(!MyApplication.machine.isCanDownLoadFaceService()){
            if(!isAutoUpdata){EMessage.obtain(mHandler, MyHandler.CHECK_FACE_APP_SERVICE_UPDATA_COMPLETE);}
            MyApplication.machine.setCheckFaceAppSereviceUpdataStatus(this, CheckAppUpdataStatus.SUCCESS);
            return;
        }
        UtilsTheadPool.runThead(()->{
            MyApplication.machine.setCheckFaceAppSereviceUpdataStatus(MainActivity.this,CheckAppUpdataStatus.DOING);
            if(!isAutoUpdata){ EMessage.obtain(mHandler, MyHandler.SHOW_PROGRESS_RING, "正在检测人脸服务软件更新...");}
            File apkFile;
            File file=new File(ConstFace.appDownLoadDir);
            if(!file.exists()){file.mkdirs();}
            // A stored APK counts only when the saved APPInfo names the expected package and its
            // MD5 matches. Otherwise the file is deleted, and myMd5 then holds the saved version
            // string rather than a hash.
            apkFile=new File(file,"FaceServiceAndroid.apk");
            String myMd5= null;
            if(apkFile.exists()){
                //检测文件的MD5
                UpDataFromInternet upDataFromInternet = new UpDataFromInternet();
                Object object = upDataFromInternet.getObject(UpDataFromInternet.faceServiceApkInfo);
                if (object instanceof APPInfo) {
                    APPInfo faceApkInfo = (APPInfo) object;
                    String md5 = MD5.getMD5(apkFile);
                    ELog.i("getPackageName","appInfo:"+faceApkInfo+",md5:"+md5);
                    if(faceApkInfo.getPackageName().equals("com.bririrel.jsx.faceipcconn")&&md5!=null&&md5.equalsIgnoreCase(faceApkInfo.getMD5())){myMd5=faceApkInfo.getVersion();}
                    else{apkFile.delete();}
                }
            }
            cn.com.zalrifen.qushangxue.attendance.media.Tools tools = new cn.com.zalrifen.qushangxue.attendance.media.Tools();
            OneVersions oneVersions = Tools.getObjectFromGson(tools.getNetByNameOrIp_Get(new String[]{"Api","CheckUpdate"},new String[]{"PlatformID"},new String[]{"9"}).getNet(), OneVersions.class);
            EMessage.obtain(mHandler,MyHandler.HIDDEN_PROGRESS_RING);
            // A null reply sets FAILED, which makes onMyTime_6s retry after 50 ticks. A reply with
            // another code sets SUCCESS and is not retried.
            if (oneVersions != null&&oneVersions.getResultCode(MainActivity.this)==200) {
                // With no verified local APK, myMd5 stays null, so any server version starts a
                // download. The status is SUCCESS before the download ends, and the result comes
                // back through endDownLoadUpdata with flag 3.
                if (!oneVersions.getVersion().getVersion().equals(myMd5)) {
                    MyApplication.machine.setCheckFaceAppSereviceUpdataStatus(MainActivity.this,CheckAppUpdataStatus.SUCCESS);
                    Intent intent = new Intent(MainActivity.this, DownLoadService.class);
                    intent.putExtra("Key_App_Name", "FaceServiceAndroid.apk");
                    intent.putExtra("IS_NEED_SHOW_DOWNLOAD", !isAutoUpdata);//准备下载
                    intent.putExtra("app_md5", oneVersions.getVersion().getHash());
                    intent.putExtra("ServerAppVersion",oneVersions.getVersion().getVersion());
                    intent.putExtra("Key_Down_Url", oneVersions.getVersion().getUpdateURL());
                    startService(intent);
                }
                else{
                    if(!isAutoUpdata){EMessage.obtain(mHandler, MyHandler.CHECK_FACE_APP_SERVICE_UPDATA_COMPLETE);}
                        MyApplication.machine.setCheckFaceAppSereviceUpdataStatus(MainActivity.this,CheckAppUpdataStatus.SUCCESS);
                }
            } else {
                if(!isAutoUpdata){EMessage.obtain(mHandler, MyHandler.CHECK_FACE_APP_SERVICE_UPDATA_COMPLETE);}
                if(oneVersions==null){
                    MyApplication.machine.setCheckFaceAppSereviceUpdataStatus(MainActivity.this,CheckAppUpdataStatus.FAILED);
                }else {
                    MyApplication.machine.setCheckFaceAppSereviceUpdataStatus(MainActivity.this,CheckAppUpdataStatus.SUCCESS);
                }
            }
        });
    }

    /**
     * Only car machines with base info start GPS. The ICID must be numeric because it is parsed as
     * an int.
     */
    private void openGPSServer(){
        if(isCar){
            saveLog("[GPS] oPenAGps="+cn.com.zalrifen.qushangxue.attendance.media.Tools.isOPenAGps(this)+",oPenGps="+cn.com.zalrifen.qushangxue.attendance.media.Tools.isOPenGps(this));
            if(MyApplication.machine.getMachineBaseInfo()!=null){
                ELog.i("CheckUserDataRunnable","已开启GPS服务");
                    ConnectivityManager cmgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    locaSend = new BDGPSLocaSend(this,Integer.parseInt(MyApplication.machine.getICID()),MyApplication.machine.getMachineBaseInfo().getGPSServer().getToken(),cmgr);
                   iv_gps_main.setVisibility(View.VISIBLE);
                // Each GPS state posts LOCATION_STATUS_CHANGED with its own argument, and the handler updates
                // the GPS indicator from that argument.
                locaSend.setGpsInfoUploadListener(new OnGPSInfoUploadListener() {
                    @Override
                    public void OnLocationError() {
                        EMessage.obtain(mHandler,MyHandler.LOCATION_STATUS_CHANGED,GPS_LOCATION_ERROR);
                    }

                    @Override
                    public void OnGPSUpLoadingError() {
                        EMessage.obtain(mHandler,MyHandler.LOCATION_STATUS_CHANGED,GPS_UPLOAD_ERROR);
                    }

                    @Override
                    public void OnGPSUpLoading() {
                        EMessage.obtain(mHandler,MyHandler.LOCATION_STATUS_CHANGED,GPS_NORMAL);
                    }

                    @Override
                    public void OnLocationSuccess() {
                        EMessage.obtain(mHandler,MyHandler.LOCATION_STATUS_CHANGED,GPS_LOCATION_SUCCESS);
                    }

                    @Override
                    public void OnWaiteLocation() {
                        EMessage.obtain(mHandler,MyHandler.LOCATION_STATUS_CHANGED,GPS_LOCATION_WAITE);
                    }
                });
                // Every GPS state change posts LOCATION_STATUS_CHANGED from this thread.
                new Thread(locaSend).start();
            }else{ ELog.i("CheckUserDataRunnable","未开启开启GPS服务");}
        }else{
            // Non-car machines hide the GPS icon.
            ELog.i("CheckUserDataRunnable","未开启开启GPS服务。。1");
            iv_gps_main.setVisibility(View.GONE);
        }
    }

    /**
     * Restores unsent records from the last run, preferring the saved queue file over the
     * database.
     */
    private void getIntoNoSendCheckInfo() {
        UpDataFromInternet upDataFromInternet = new UpDataFromInternet();
        Object object = upDataFromInternet.getObject(UpDataFromInternet.file_noSendCheck);
        // The file is deleted as soon as it is read; records whose card number is no longer in the
        // roster are dropped rather than queued.
        upDataFromInternet.delSomeThing(UpDataFromInternet.file_noSendCheck);

        if(object instanceof LinkedBlockingQueue){
            LinkedBlockingQueue<CheckInfo> noSendInfos = (LinkedBlockingQueue<CheckInfo>) object;
            if (noSendInfos.size() > 0) {
                int checkInfo=0;
                while (true) {
                    CheckInfo poll = noSendInfos.poll();
                    if(poll!=null){
                        //先检测一下有没有该学生号，没有的话就用不上了
                        Rosters rosters = MyApplication.machine.getRosterInfoByCardNum(poll.getCardNum());
                        if (rosters != null) {
                            checkInfo++;
                            MyApplication.machine.addCheckInfo2Wait(poll);
                        }
                    }else{
                        break;
                    }
                }
                locaCheckInfoNum =checkInfo;
                // Flagging a change makes the next sendCheckInfo save the restored queue to the
                // database.
                isModeCheckData.set(true);
                ELog.i("getIntoNoSendCheckInfo","开机读人  checkInfo="+checkInfo);
            }
        } else{
            // Without a queue file, the rows not yet sent are read back from the database.
            LinkedBlockingQueue<CheckInfo> allNoSendCheckInfo = DataBaseTools.Companion.getAllNoSendCheckInfo(MyApplication.machine.getICID());
            MyApplication.machine.addAllCheckInfo2Wait(allNoSendCheckInfo);
            // The rows stay in the database, so the save after their upload must not be skipped.
            locaCheckInfoNum = allNoSendCheckInfo.size();
        }
    }


    /**********刷新孩子和家庭信息****************/
    public void initBabyData(final Rosters rosters, boolean isPlayFont) {
        if(rosters!=null){
            if(!isHadCheckToday){
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                // The first roster of this run, while the flag is still false, writes true under
                // the current yyyy-MM-dd key.
                UtilsSPWriteRead.writeInfoToSpWithPath(MainActivity.this,Const.FILE_NAME_MY_SP,"todayfristcheck",format.format(new Date()),true);
            }
            isHadCheckToday=true;
            // The 215-size layout without usable heads uses the three-line spanned view; every
            // other case uses the single name line.
            if(MyApplication.machine.is215Size()&&MyApplication.machine.getHeadStatus() == AttenStatusHead.unusable){ setNameAndCardNum2(rosters);}else {setNameAndCardNum(rosters);}
            if(isPlayFont){
                if(!aBooleanPlayMusic.get()) {
                    getSpeakWordByRoster(rosters);
                }else{
                    cardWaitRoster.add(rosters);
                }
            }
            // Head pictures are skipped on car machines and when heads are unusable.
            if(!isCar&&MyApplication.machine.getHeadStatus() != AttenStatusHead.unusable){ setBabyOrGuardianPic(rosters); }
            showNames.add(rosters.getName());
            // Clearing preCardNum reopens USB input, which getCardNumToDoWithInfo blocked from the
            // moment of the swipe.
            preCardNum=null;
        }
    }


    /**
     * Fills three spanned lines: name, class and card, each with a small grey label. A null roster
     * shows the placeholder word in colour 0, which is fully transparent, so the lines keep their
     * height but show no value.
     */
    private void setNameAndCardNum2(Rosters rosters) {
        boolean notHadRosters = rosters == null ? true : false;
        StringBuilder builderName = new StringBuilder();
        builderName.append("姓名: ");
        if (notHadRosters) {
            builderName.append("填充");
        } else {
            builderName.append(rosters.getName());
            // Any roster type other than 2 gets the teacher suffix.
            if (rosters.getRosterTypeID()!=2) builderName.append("(老师)");
        }

        SpannableStringBuilder builder=new SpannableStringBuilder(builderName.toString());
        float dimension = getResources().getDimension(R.dimen.gray_text_small);
        // Spans 0 to 3 cover the two-character label and its colon; the value span starts at 3, so
        // it includes the space after the colon.
        builder.setSpan(new AbsoluteSizeSpan((int)dimension),0,3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//小的
        int color = getResources().getColor(R.color.gray_text);
        builder.setSpan(new ForegroundColorSpan(color),0,3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The value font shrinks with the total text length. A 10-character teacher name gives 4 +
        // 10 + 4 = 18 characters, which selects gray_text_big_name_2.
        int length = builderName.toString().length();
        float dimension1;
        if(length<=14){ dimension1=getResources().getDimension(R.dimen.gray_text_big_name_1);
        } else if(length<=18){ dimension1=getResources().getDimension(R.dimen.gray_text_big_name_2);
        }else if(length<=24){ dimension1=getResources().getDimension(R.dimen.gray_text_big_name_3);} else{ dimension1=getResources().getDimension(R.dimen.gray_text_big);}
        builder.setSpan(new AbsoluteSizeSpan((int)dimension1),3,length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(notHadRosters ? 0 : color_green),3,length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_name_main.setText(builder);

        StringBuilder builderClassName = new StringBuilder();
        builderClassName.append("班级:  ");
        if (notHadRosters) {
            builderClassName.append("填充");
        } else {
            if(!TextUtils.isEmpty(rosters.getUserGroupName())){
                builderClassName.append(rosters.getUserGroupName());
            }
        }
        SpannableStringBuilder builder1=new SpannableStringBuilder(builderClassName.toString());
        builder1.setSpan(new AbsoluteSizeSpan((int)dimension),0,3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//小的
        builder1.setSpan(new ForegroundColorSpan(color),0,3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int length1 = builderClassName.toString().length();
        float dimension3 = getResources().getDimension(R.dimen.gray_text_big);
        builder1.setSpan(new AbsoluteSizeSpan((int)dimension3),3,length1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder1.setSpan(new ForegroundColorSpan(notHadRosters ? 0 : Color.WHITE),3,length1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if(tv_className!=null){ tv_className.setText(builder1);}

        StringBuilder builderCardNum = new StringBuilder();
        builderCardNum.append("卡号:  ");
        // Shows the card number of the swipe being handled, or the placeholder when there is none.
        if (!TextUtils.isEmpty(preCardNum)) {
            builderCardNum.append(preCardNum);
        } else {
            builderCardNum.append("填充");
        }
        SpannableStringBuilder builder2=new SpannableStringBuilder(builderCardNum.toString());
        builder2.setSpan(new AbsoluteSizeSpan((int)dimension),0,3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//小的
        builder2.setSpan(new ForegroundColorSpan(color),0,3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int length2 = builderCardNum.toString().length();
        builder2.setSpan(new AbsoluteSizeSpan((int)dimension3),3,length2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder2.setSpan(new ForegroundColorSpan(notHadRosters ? 0 : color),3,length2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_cardnum_main.setText(builder2);
        tv_cardnum_main.setVisibility(View.VISIBLE);
        tv_name_main.setGravity(Gravity.CENTER_VERTICAL);
        if(tv_className!=null){ tv_className.setGravity(Gravity.CENTER_VERTICAL);}
        tv_cardnum_main.setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Single-line form: the class name in parentheses for type 2, a teacher suffix for other
     * types, both only when class names may be read.
     */
    private void setNameAndCardNum(Rosters rosters) {
        boolean canReadClassName1 = MyApplication.machine.getCanReadClassName().isCanReadClassName();
        StringBuilder builder=new StringBuilder();
        builder.append(rosters.getName());
        if(canReadClassName1) {
            if(rosters.getRosterTypeID()==2) {
                if(!TextUtils.isEmpty(rosters.getUserGroupName())){
                    builder.append("(");
                    builder.append(rosters.getUserGroupName());
                    builder.append(")");
                }
            }else{//是老师
                builder.append("老师");
            }
        }
        tv_name_main.setText(builder.toString());
        if(TextUtils.isEmpty(preCardNum)){
            tv_cardnum_main.setText("");
        }else{
            tv_cardnum_main.setText(preCardNum);
        }
    }
    /**
     * Always shows the roster's own picture first and blanks the other three. Only type 2 then
     * fills up to three guardian pictures in order, and a file that cannot be decoded shows blank.
     */
    private void setBabyOrGuardianPic(Rosters rosters) {
        iv_head_main_1.setImageBitmap(BitmapFactory.decodeFile(rosters.getHeadURL_Location()));

        iv_head_main_2.setImageBitmap(null);
        if(iv_head_main_3!=null)iv_head_main_3.setImageBitmap(null);
        if(iv_head_main_4!=null)iv_head_main_4.setImageBitmap(null);
        if ((rosters.getRosterTypeID()==2)){
            // imageViews is built once, so views assigned here later stay in the same order.
            if(imageViews==null){imageViews=new ArrayList<>();imageViews.add(iv_head_main_2);imageViews.add(iv_head_main_3);imageViews.add(iv_head_main_4); }
            ArrayList<String> guardian_locations = rosters.getGuardian_Location();
            for(int i=0; i < Math.min(imageViews.size(),guardian_locations.size());i++){
                imageViews.get(i).setImageBitmap(BitmapFactory.decodeFile(guardian_locations.get(i)));
            }
        }
    }

    /**
     * Builds the greeting and a spoken length that counts the name and class characters but not
     * the hello word. A type-2 roster with a 6-character class and a 2-character name gets length
     * 8.
     */
    private void getSpeakWordByRoster(Rosters rosters) {
        boolean canReadClassName1 = MyApplication.machine.getCanReadClassName().isCanReadClassName();
        int speekWulength=0;
        String hellpWord= cn.com.zalrifen.qushangxue.attendance.media.Tools.getHelloString(rosters.getIsThisTimeDoorAttenType());
        StringBuilder stringBuilder=new StringBuilder();
        // A birthday speaks a birthday line at priority 2 and sets the music flag; the music
        // starts when the speech-end receiver calls playBirthDayMusic.
        if(theBirthdayIsToDay(rosters)){
            aBooleanPlayMusic.set(true);
            onNeedSpeakWithOutQuick(rosters.getName2Speak()+",今天是你的生日",2);
        }else{
            // Without the hello word, only the name is spoken.
            if(ttsChoiceSpeaker.isNeedAddHelloWord()){
                if(canReadClassName1){
                    if(rosters.getRosterTypeID()==2) {
                        if(!TextUtils.isEmpty(rosters.getUserGroupName())){
                            stringBuilder.append(rosters.getUserGroupName());
                            stringBuilder.append("");
                            speekWulength=speekWulength+rosters.getUserGroupName().length();
                        }
                        stringBuilder.append(rosters.getName2Speak());
                        stringBuilder.append("");
                        stringBuilder.append(hellpWord);
                        speekWulength=speekWulength+rosters.getName2Speak().length();
                    }else{//是老师
                        stringBuilder.append(rosters.getName2Speak());
                        stringBuilder.append("老师");
                        stringBuilder.append("");
                        stringBuilder.append(hellpWord);
                        speekWulength=speekWulength+rosters.getName2Speak().length()+2;
                    }
                }else{
                    stringBuilder.append(rosters.getName2Speak());
                    stringBuilder.append("");
                    stringBuilder.append(hellpWord);
                    speekWulength=speekWulength+rosters.getName2Speak().length();
                }
            }else{
                stringBuilder.append(rosters.getName2Speak());
                speekWulength=rosters.getName2Speak().length();
            }
            // Greetings go out at priority 1 with the speaker's adjusted speed.
            onNeedSpeak(new SpeakWord(stringBuilder.toString(),speekWulength,ttsChoiceSpeaker.changeVoiceSpeed(),1));
        }
    }

    /**
     * Matches when the stored birth date ends with today's MM-dd; an empty birth date never
     * matches.
     */
    private boolean theBirthdayIsToDay(Rosters rosters) {
        String tempBirthDate= rosters.getBirthDate();
        if(TextUtils.isEmpty(tempBirthDate)){return false;}
        else{
            if(birthdayToDay==null){birthdayToDay=simpleDateFormat.format(new Date());   }
            if(tempBirthDate.endsWith(birthdayToDay)){
                return true;
            }}
        return false;
    }

    /**
     * With isManuCheck true it runs silently: no ring, no completion message, and the download
     * dialog flag is false. onMyTime_6s retries use true. The local APK is checked the same way as
     * in checkFaceServiceAppUpdata.
     */
    public void checkFaceAppUpdata(final boolean isManuCheck) {
        if (MyApplication.machine.isOpenFace()) {
            UtilsTheadPool.runThead(() -> {
                MyApplication.machine.setCheckFaceAppUpdataStatus(MainActivity.this, CheckAppUpdataStatus.DOING);
                if (!isManuCheck) {
                    EMessage.obtain(mHandler, MyHandler.SHOW_PROGRESS_RING, "正在检测人脸采集软件更新...");
                }
                File dest_dir = new File(ConstFace.appDownLoadDir);
                if (!dest_dir.exists()) {
                    dest_dir.mkdirs();
                }
                File localApk = new File(dest_dir, "FaceCollApp.apk");
                String localVersion = null;
                if (localApk.exists()) {
                    Object object = new UpDataFromInternet().getObject(UpDataFromInternet.faceApkInfo);
                    if (object instanceof APPInfo) {
                        APPInfo serverInfo = (APPInfo) object;
                        String md5 = MD5.getMD5(localApk);
                        // The saved info must name this package and match the file's MD5;
                        // otherwise the file is deleted and every server version counts as new.
                        if (serverInfo.getPackageName().equals("com.bririrel.jsx.facecollcalu") && md5 != null && md5.equalsIgnoreCase(serverInfo.getMD5())) {
                            localVersion = serverInfo.getVersion();
                        } else {
                            localApk.delete();
                        }
                    }
                }
                cn.com.zalrifen.qushangxue.attendance.media.Tools tools = new cn.com.zalrifen.qushangxue.attendance.media.Tools();
                OneVersions allVersion = Tools.getObjectFromGson(tools.getNetByNameOrIp_Get(
                        new String[]{"Api", "CheckUpdate"},
                        new String[]{"PlatformID"},
                        new String[]{"5"}).getNet(), OneVersions.class);
                EMessage.obtain(mHandler, MyHandler.HIDDEN_PROGRESS_RING);
                // A null reply, a code other than 200 or a matching version ends the check; only a
                // null reply is marked FAILED for retry.
                if (allVersion == null || allVersion.getResultCode(MainActivity.this) != 200 || allVersion.getVersion().getVersion().equals(localVersion)) {
                    if (!isManuCheck) {
                        EMessage.obtain(mHandler, MyHandler.CHECK_FACE_APP_UPDATA_COMPLETE);
                    }
                    if (allVersion == null) {
                        MyApplication.machine.setCheckFaceAppUpdataStatus(MainActivity.this, CheckAppUpdataStatus.FAILED);
                    } else {
                        MyApplication.machine.setCheckFaceAppUpdataStatus(MainActivity.this, CheckAppUpdataStatus.SUCCESS);
                    }
                } else {
                    MyApplication.machine.setCheckFaceAppUpdataStatus(MainActivity.this, CheckAppUpdataStatus.SUCCESS);
                    Intent intent = new Intent(MainActivity.this, DownLoadService.class);
                    intent.putExtra("Key_App_Name", "FaceCollApp.apk");
                    intent.putExtra("IS_NEED_SHOW_DOWNLOAD", !isManuCheck);
                    intent.putExtra("app_md5", allVersion.getVersion().getHash());
                    intent.putExtra("ServerAppVersion", allVersion.getVersion().getVersion());
                    intent.putExtra("Key_Down_Url", allVersion.getVersion().getUpdateURL());
                    startService(intent);
                }
            });
        } else {
            if (!isManuCheck) {
                EMessage.obtain(mHandler, MyHandler.CHECK_FACE_APP_UPDATA_COMPLETE);
            }
            MyApplication.machine.setCheckFaceAppUpdataStatus(MainActivity.this, CheckAppUpdataStatus.SUCCESS);
        }
    }

    /**
     * Checks this app's own version. Unlike the face checks, isManuCheck true shows the ring and
     * posts completion. Debug builds and offline starts end without a request.
     */
    public void checkAppUpdata(final boolean isManuCheck) {
        if (DebugValuse.deBug) {
            //测试阶段不升级
            if (isManuCheck) {
                EMessage.obtain(mHandler, MyHandler.CHECK_APP_UPDATA_COMPLETE);
            }
            return;
        }
        if (!isCanGetNet()) {
            EMessage.obtain(mHandler, MyHandler.CHECK_APP_UPDATA_COMPLETE);
            return;
        }
        UtilsTheadPool.runThead(() -> {
            MyApplication.machine.setCheckAppUpdataStatus(MainActivity.this, CheckAppUpdataStatus.DOING);
            saveLog("检测更新APP ");
            if (isManuCheck) {
                EMessage.obtain(mHandler, MyHandler.SHOW_PROGRESS_RING, "正在检测更新APP");
            }
            cn.com.zalrifen.qushangxue.attendance.media.Tools tools = new cn.com.zalrifen.qushangxue.attendance.media.Tools();
            OneVersions allVersion = Tools.getObjectFromGson(tools.getNetByNameOrIp_Get(
                    new String[]{"Api", "CheckICUpdate"},
                    new String[]{"ICID", "Version"},
                    new String[]{MyApplication.machine.getICID(), UtilsAboutSystem.getVersionName(MainActivity.this)}).getNet(),
                    OneVersions.class);
            EMessage.obtain(mHandler, MyHandler.HIDDEN_PROGRESS_RING);
            if (allVersion != null && allVersion.getResultCode(MainActivity.this) == 200) {
                // Any difference between the version code and the server version starts a
                // download; the status stays DOING until the download callbacks report back.
                if (!Tools.getVersionCode(MainActivity.this).equals(allVersion.getVersion().getVersion())) {
                    Intent intent = new Intent(MainActivity.this, DownLoadService.class);
                    intent.putExtra("Key_App_Name", "云终端.apk");
                    intent.putExtra("IS_NEED_SHOW_DOWNLOAD", isManuCheck);
                    intent.putExtra("app_md5", allVersion.getVersion().getHash());
                    intent.putExtra("Key_Down_Url", allVersion.getVersion().getUpdateURL());
                    startService(intent);
                } else {
                    MyApplication.machine.setCheckAppUpdataStatus(MainActivity.this, CheckAppUpdataStatus.SUCCESS);
                    if (isManuCheck) {
                        EMessage.obtain(mHandler, MyHandler.CHECK_APP_UPDATA_COMPLETE);
                    }
                }
            } else {
                if (isManuCheck) {
                    EMessage.obtain(mHandler, MyHandler.CHECK_APP_UPDATA_COMPLETE);
                }
                MyApplication.machine.setCheckAppUpdataStatus(MainActivity.this, CheckAppUpdataStatus.FAILED);
            }
        });
    }

    /**
     * Registers this activity for surface callbacks; surfaceHolder stays null until surfaceCreated
     * runs.
     */
    private void InitSurfaceView() {
        ELog.i("releaseCamera", "mSurfaceView=" + mSurfaceView);
        SurfaceHolder holder = mSurfaceView.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceView.setVisibility(SurfaceView.VISIBLE);
    }


    /**
     * Dims the system UI, looks up every view and writes the debug notes and the version and
     * machine ID text.
     */
    private void findID() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        window.setAttributes(params);
        mSurfaceView = (SurfaceView) findViewById(R.id.surface_camera);
        tv_rfid_num = (TextView) findViewById(R.id.tv_rfid_num);
        ll_main_item = (LinearLayout) findViewById(R.id.ll_main_item);
        tv_error_net_msg = (TextView) findViewById(R.id.tv_error_net_msg);
        ll_main_main = (LinearLayout) findViewById(R.id.ll_main_main);
        ll_log_main = (LinearLayout) findViewById(R.id.ll_log_main);
        rl_camera_main = (RelativeLayout) findViewById(R.id.rl_camera_main);
        ll_dataversion_main = (LinearLayout) findViewById(R.id.ll_dataversion_main);
        tv_verdion = (TextView) findViewById(R.id.tv_verdion);
        tv_dataverdion = (TextView) findViewById(R.id.tv_dataverdion);
        tv_rec = (TextView) findViewById(R.id.tv_rec);
        // In debug builds the note text starts with "Debug"; each enabled debug option adds a
        // line, and with no options the text is left as it was.
        StringBuilder sBuilder = new StringBuilder();
        if (DeBugValuesInterface.deBug) {
            sBuilder = new StringBuilder("Debug");
        }
        if (DeBugValuesInterface.debug_isNotUpLoadData) {
            sBuilder.append("\n" + "" + "不上传视频");
        }
        if (DeBugValuesInterface.deBug_voice) {
            sBuilder.append("\n" + "" + "声音调小");
        }
        if (DeBugValuesInterface.deBug_longtimeRecorder) {
            sBuilder.append("\n" + "" + "一直录像");
        }
        if (DebugValuse.serverType == ServerType.testServer) {
            sBuilder.append("\n" + "" + "数据来源:测试服务器");
        } else if (DebugValuse.serverType == ServerType.testLoca) {
            sBuilder.append("\n" + "" + "数据来源:本地服务器");
        }
        if (sBuilder.length() != 0) {
            tv_rec.setText(sBuilder.toString());
        }
        ll_pic_main = (LinearLayout) findViewById(R.id.ll_pic_main);
        write_statu = (TextView) findViewById(R.id.write_statu);
        recoder_statu = (TextView) findViewById(R.id.recoder_statu);
        send_statu = (TextView) findViewById(R.id.send_statu);
        conn_statu = (TextView) findViewById(R.id.conn_statu);
        et_cardnum_main = (EditText) findViewById(R.id.et_cardnum_main);
        tv_name_main = (TextView) findViewById(R.id.tv_name_main);
        tv_time_main = (TextView) findViewById(R.id.tv_time_main);
        tv_cardnum_main = (TextView) findViewById(R.id.tv_cardnum_main);
        iv_wifi_main = (ImageView) findViewById(R.id.iv_wifi_main);
        iv_gps_main = (ImageView) findViewById(R.id.iv_gps_main);
        iv_head_main_1 = (ImageView) findViewById(R.id.iv_head_main_1);
        iv_head_main_2 = (ImageView) findViewById(R.id.iv_head_main_2);
        iv_head_main_3 = (ImageView) findViewById(R.id.iv_head_main_3);
        iv_head_main_4 = (ImageView) findViewById(R.id.iv_head_main_4);
        et_cardnum_main.setCursorVisible(false);
        // The machine ID shown is whatever is loaded at this point in onCreate.
        StringBuilder stringBuilder = new StringBuilder("V:" + Tools.getVersionCode(this) + "\n本机ID:" + MyApplication.machine.getICID());
        if (DeBugValuesInterface.isDeBugForProduct) {
            stringBuilder.append("\n已打开压缩");
            stringBuilder.append("\n已打开音频");
            if (MyApplication.isSerial) {
                stringBuilder.append("\n已打开串口读取卡号");
                stringBuilder.append("\n设备:/dev/ttyS3,Port:9600,输出:十进制");
            }
        }
        tv_verdion.setText(stringBuilder.toString());
    }

    /**
     * openGPSServer has already run once in initWork, so this repeats it only when no GPS sender
     * was created.
     */
    private void initGPS() {
        if (locaSend == null) {
            openGPSServer();
        } else {
            ELog.i("CheckUserDataRunnable", "已经开启了GPS,不用开了");
        }
    }

    /**
     * Rebuilds doorDomains from the enabled doors of every device and marks each door online when
     * its device reports ONLINE. The list is then sorted with MenJinDoorComparator.
     */
    public void initMenJinStatus() {
        List<MenJinDevNeedFindDomain> domains = MyApplication.machine.getHadMenJinDevDomains();
        doorDomains = new ArrayList<MenJinDoorDomain>();
        for (int i = 0; i < domains.size(); i++) {
            ArrayList<MenJinDoorDomain> menJinDoorDomains = domains.get(i).getMenJinDevDomain().getJinDoorDomains();
            for (int j = 0; j < menJinDoorDomains.size(); j++) {
                if (!menJinDoorDomains.get(j).isDisable())
                    doorDomains.add(menJinDoorDomains.get(j));
            }
        }
        // Online state is per device, so all doors of one device get the same value.
        for (int i = 0; i < domains.size(); i++) {
            MenJinDevNeedFindDomain domain = domains.get(i);
            for (int j = 0; j < doorDomains.size(); j++) {
                MenJinDoorDomain doorDomain = doorDomains.get(j);
                if (doorDomain.getDeviceID() == domain.getMenJinDevDomain().getDeviceID()) {
                    doorDomain.setOnline(domain.getJinStatusType() == MenJinStatusType.ONLINE);
                }
            }
        }
        Collections.sort(doorDomains, new MenJinDoorComparator());
    }


    /**
     * Moves the name, card, version and log views into a new block built in code and adds
     * tv_className, tv_net and a notice line. Runs once, because adding a view that already has a
     * parent throws IllegalStateException.
     */
    public void initViewByHeadStatus() {
        if (!isHadSetView) {
            ll_main_item.removeView(tv_name_main);
            ll_main_item.removeView(tv_cardnum_main);
            rl_camera_main.removeView(ll_dataversion_main);
            rl_camera_main.removeView(ll_log_main);
            ll_main_main.removeView(ll_pic_main);
            ll_dataversion_main.setBackgroundColor(Color.TRANSPARENT);
            RelativeLayout myRelativeLayout = new RelativeLayout(MainActivity.this);
            LinearLayout myLinearLayout = new LinearLayout(MainActivity.this);
            myLinearLayout.setOrientation(LinearLayout.VERTICAL);
            // The new block is as wide as the screen.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UtilsPic.getScreenWAH(MainActivity.this)[0], LinearLayout.LayoutParams.WRAP_CONTENT);
            myRelativeLayout.addView(myLinearLayout, layoutParams);
            myRelativeLayout.setPadding(UtilsPic.Dp2Px(MainActivity.this, 10), UtilsPic.Dp2Px(MainActivity.this, 10), UtilsPic.Dp2Px(MainActivity.this, 10), 0);
            ll_main_main.addView(myRelativeLayout);
            tv_className = new TextView(MainActivity.this);
            tv_className.setTextColor(Color.WHITE);
            tv_className.setPadding(UtilsPic.Dp2Px(MainActivity.this, 10), 0, 0, 0);
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            myLinearLayout.addView(tv_name_main, layoutParams1);
            tv_name_main.setPadding(UtilsPic.Dp2Px(MainActivity.this, 10), 0, 0, 0);
            myLinearLayout.addView(tv_className);
            myLinearLayout.addView(tv_cardnum_main);
            tv_net = new TextView(MainActivity.this);
            tv_net.setTextColor(Color.WHITE);
            tv_net.setPadding(UtilsPic.Dp2Px(MainActivity.this, 10), 0, 0, 0);
            myLinearLayout.addView(tv_net);
            ll_log_main.removeAllViews();
            LinearLayout myLinearLayout_head_right_btn = new LinearLayout(MainActivity.this);
            RelativeLayout myRelativeLayout_head = new RelativeLayout(MainActivity.this);
            RelativeLayout.LayoutParams layoutParams_head = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams_head.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            myRelativeLayout_head.addView(ll_dataversion_main, layoutParams_head);
            myRelativeLayout_head.addView(myLinearLayout_head_right_btn);
            myLinearLayout.addView(myRelativeLayout_head);
            RelativeLayout.LayoutParams layoutParams_ll_HeadBtn = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams_ll_HeadBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            myLinearLayout_head_right_btn.setLayoutParams(layoutParams_ll_HeadBtn);
            myLinearLayout_head_right_btn.setOrientation(LinearLayout.VERTICAL);
            myLinearLayout_head_right_btn.addView(write_statu);
            myLinearLayout_head_right_btn.addView(send_statu);
            myLinearLayout_head_right_btn.addView(recoder_statu);
            myLinearLayout_head_right_btn.addView(conn_statu);
            tv_verdion.setTextSize(40);
            tv_dataverdion.setTextSize(40);
            tv_className.setTextSize(40);
            tv_net.setTextSize(40);
            tv_className.setHeight(UtilsPic.Dp2Px(this, 120));
            tv_name_main.setHeight(UtilsPic.Dp2Px(this, 120));
            tv_cardnum_main.setHeight(UtilsPic.Dp2Px(this, 100));
            setTextAndColorLogs(write_statu);
            setTextAndColorLogs(send_statu);
            setTextAndColorLogs(recoder_statu);
            setTextAndColorLogs(conn_statu);
            setTextAndColorLogs(tv_net);
            setTextAndColorLogs(tv_verdion);
            setTextAndColorLogs(tv_dataverdion);
            // Shows the placeholder lines until the first roster arrives.
            setNameAndCardNum2(null);
            tv_net.setText("网络:");
            tv_net.setHeight(UtilsPic.Dp2Px(this, 150));
            tv_net.setGravity(Gravity.CENTER_VERTICAL);
            TextView tv = new TextView(this);
            tv.setText(Html.fromHtml("<font color=\"#a6abb2\">注意：</font><font color=\"#ec2307\">请不要长时间挡在前面，会影响打卡摄像</font>"));
            myRelativeLayout.addView(tv);
            RelativeLayout.LayoutParams layoutParamsTV = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsTV.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParamsTV.addRule(RelativeLayout.CENTER_HORIZONTAL);
            tv.setLayoutParams(layoutParamsTV);
            tv.setTextSize(getResources().getDimension(R.dimen.gray_text_big));
            tv.setPadding(0, 0, 0, UtilsPic.Dp2Px(this, 20));
            isHadSetView = true;
        }
    }

    private void setTextAndColorLogs(TextView textView) {
        textView.setTextColor(getResources().getColor(R.color.gray_text));
        textView.setTextSize(getResources().getDimension(R.dimen.gray_text_small));
    }

    /**
     * Tapping the Wi-Fi icon opens settings in CHANGE mode. Enter on key-down submits the typed
     * number as a USB card.
     */
    private void setOnclick() {
        iv_wifi_main.setOnClickListener(v -> {
            settingDialog = SettingDialog.getInstance(MainActivity.this, MainActivity.this, SettingDialogShowType.CHANGE, mHandler);
        });
        et_cardnum_main.setOnKeyListener((v, keyCode, event) -> {
            //输入完,点了确定按钮
            if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                onGetCarNum(CardNumType.USB, et_cardnum_main.getText().toString().trim());
            }
            // Returning false lets the EditText process the key as well.
            return false;
        });
    }

    /**
     * Returns true when the settings dialog is showing and has received the number, which then
     * skips attendance for that swipe.
     */
    private boolean isSetShotDownNum(String string) {
        //如果设置界面已打开
        if (settingDialog != null && settingDialog.isShow()) {
            settingDialog.getCardNum2Set(string);
        } else {
            return false;
        }
        return true;
    }

    /**
     * RFID path: no debounce, shutdown-card, time-window or speech handling. Known cards whose
     * record passes CheckReuse are queued with the reader's timestamp, and the recorder is told to
     * write.
     */
    private void getRFIDCardNumToDo(RFIDAttenDomain rfidAttenDomain) {
        ELog.i("getRFIDCardNumToDo", "rfidAttenDomain：" + rfidAttenDomain);
        if (isInitting)
            return;
        final String cardNum = rfidAttenDomain.getCardNum();
        final Rosters rosterInfoByCardNum = MyApplication.machine.getRosterInfoByCardNum(cardNum);
        if (rosterInfoByCardNum != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(rfidAttenDomain.getTime());
            String time = dateFormat.format(calendar.getTime());
            CheckInfo checkInfo = new CheckInfo(time
                    , cardNum, null, System.currentTimeMillis()
                    , CardNumType.RFID.getType()
                    , rfidAttenDomain.getOpenDoorAttenType().getType2Server(), MyApplication.machine.getICID());
            ELog.i("PriorityQueue1", "getRFIDCardNumToDogetType2Server ：" + rfidAttenDomain.getOpenDoorAttenType().getType2Server());
            // The record is queued only when CheckReuse does not flag it as a repeat.
            if (!Tools.CheckReuse(checkInfo)) {
                showNames.add(rosterInfoByCardNum.getName());
                dataReader.setWrite();
                MyApplication.machine.addCheckInfo2Wait(checkInfo);
                isModeCheckData.set(true);
            }
        } else {
            ELog.i("PriorityQueue", "error cardNum ");
        }
    }

    //判断该卡号是否可以开门
    private boolean getCardNumToDo(CardNumType cardNumType, String cardNum, OpenDoorAttenType type) {
        return getCardNumToDoWithInfo(cardNumType, cardNum, type).isCanOpen();
    }

    /**
     * Gates run in order: USB debounce, USB while a swipe is pending, initialisation, empty
     * number, number length, settings capture, then the shutdown card. A known card is then
     * recorded and checked against the time rules. The result says whether a door may open.
     */
    private OpenRoster getCardNumToDoWithInfo(CardNumType cardNumType, String cardNum, OpenDoorAttenType openDoorAttenType) {
        long currentTimeMillis = System.currentTimeMillis();
        cardtime = System.currentTimeMillis();
        // USB 刷卡与上次间隔不足 500 毫秒时忽略
        long startQueueNum = currentTimeMillis - this.startInNum;
        // USB debounce. Last accepted at t=1000 ms and a read at t=1300 ms gives 300 < 500, so it
        // is refused. Refused reads leave startInNum as it was, so a read at t=1600 ms passes.
        if (startQueueNum < 500 && cardNumType == CardNumType.USB) {
            if (!TextUtils.isEmpty(cardNum))
                EMessage.obtain(mHandler, MyHandler.INIT_EDITTEXT);
            return new OpenRoster(false, null);
        }
        // USB is refused while another swipe is still pending; other sources are not.
        if (preCardNum != null && cardNumType == CardNumType.USB) {
            EMessage.obtain(mHandler, MyHandler.INIT_EDITTEXT);
            return new OpenRoster(false, null);
        }
        // Initialisation blocks every source; RFID is refused without speaking.
        if (isInitting) {
            if (cardNumType == CardNumType.USB) {
                EMessage.obtain(mHandler, MyHandler.INIT_EDITTEXT);
            }
            if (cardNumType != CardNumType.RFID)
                onNeedSpeakWithOutQuick("正在初始化,请稍后", 3);
            return new OpenRoster(false, null);
        }
        // Reloaded from the saved settings when the shutdown number is still null.
        if (shutDownCardNum == null) {
            Object shutDownObject = new UpDataFromInternet().getObject(UpDataFromInternet.setting);
            if (shutDownObject instanceof NewSetting) {
                shutDownCardNum = ((NewSetting) shutDownObject).getShutDownCard();
            }
        }
        if (cardNumType == CardNumType.USB) {
            EMessage.obtain(mHandler, MyHandler.INIT_EDITTEXT);
        }
        // The debounce window restarts here, even for numbers that fail the later checks.
        this.startInNum = currentTimeMillis;
        if (Utils.isEmpty(cardNum)) return new OpenRoster(false, null);
        // A number whose length does not fit the source is refused with a prompt to swipe again;
        // debug builds speak a more specific message.
        boolean rightfulCardNumLength = Tools.isRightfulCardNumLength(cardNumType, cardNum);
        if (!rightfulCardNumLength) {
            if (DeBugValuesInterface.deBug) {
                onNeedSpeakWithOutQuick("卡号长度校验失败", 3);
            } else {
                onNeedSpeakWithOutQuick("请重新刷卡", 3);
            }
            return new OpenRoster(false, null);
        }
        // While the settings dialog is open, the number goes to the dialog and is not recorded.
        boolean isSetShotDownNum = isSetShotDownNum(cardNum);
        if (isSetShotDownNum) return new OpenRoster(false, null);
        preCardNum = cardNum;
        // The shutdown card ends the app instead of being recorded.
        if (preCardNum != null && preCardNum.equals(shutDownCardNum)) {
            shutDown();
            return new OpenRoster(false, null);
        }
        saveLog("新的打卡 " + cardNum);
        Rosters rosterInfoByCardNum = MyApplication.machine.getRosterInfoByCardNum(cardNum);
        if (rosterInfoByCardNum != null) {
            rosterInfoByCardNum.setIsThisTimeDoorAttenType(openDoorAttenType);
            Date curDate = new Date();
            String dateString = dateFormat.format(curDate);
            String timeHHmm = dateFormatTimeHHmm.format(curDate);
            CheckInfo checkInfo = new CheckInfo(dateString, cardNum, timeHHmm
                    , System.currentTimeMillis(), cardNumType.getType(), openDoorAttenType.getType2Server(), MyApplication.machine.getICID());
            // CheckReuse decides whether this is a repeat of a recent record; the message below
            // speaks of five seconds.
            boolean isRepeat = Tools.CheckReuse(checkInfo);//是否重复
            boolean isCanCheckInThisTime;//是否是在学生进入时间段
            // 教师/管理不管
            boolean isTeacherOrHeaderTeacher = isTeacherOrManager(rosterInfoByCardNum.getRosterTypeID());
            if (isUseLocaTimeLimit) {// 以本地时间为准
                if (isTeacherOrHeaderTeacher || Tools.isCanCheckInThisTimeLoca(locaTimeDomain, checkInfo)) {
                    isCanCheckInThisTime = true;
                } else isCanCheckInThisTime = false;
            } else {//用服务器下发的时间段
                isCanCheckInThisTime = Tools.isCanCheckInThisTime(rosterInfoByCardNum, checkInfo);
            }
            // 在时间段内、没有门禁或不限时间时允许通行
            boolean canPass = isCanCheckInThisTime || !MyApplication.machine.isHadMenJin() || isNotUseTimeLimit;
            ELog.i("isNotUseTimeLimit", "isNotUseTimeLimit:" + isNotUseTimeLimit + ",canCheckInThisTime:" + canPass + ",inThisTime:" + isCanCheckInThisTime);
            if (isRepeat) {//过滤重复刷卡
                EMessage.obtain(mHandler, MyHandler.SHOW_MESSAGE, rosterInfoByCardNum.getName() + "(" + checkInfo.getCardNum() + ")" + "在 5 秒内,请不要重复刷卡");
                if (ttsChoiceSpeaker.isNeedAddHelloWord()) {
                    onNeedSpeakWithOutQuick( "别刷了，可以了", 3);
                }
                preCardNum = null;
            } else {//通过才进来
                // Every non-repeat swipe of a known card is recorded and sent to the display,
                // whether or not it may pass; a refused pass is also announced.
                dataReader.setWrite();
                MyApplication.machine.addCheckInfo2Wait(checkInfo);
                isModeCheckData.set(true);
                if (sendBabyData2ShowRunnable != null) {
                    sendBabyData2ShowRunnable.addNewRoster(new RosterWithCheckIn(rosterInfoByCardNum, canPass));
                }
                String speakTip = null;
                if (!canPass) {
                    speakTip = rosterInfoByCardNum.getName2Speak() + "此时禁止通行";
                    EMessage.obtain(mHandler, MyHandler.SHOW_MESSAGE, speakTip);
                    onNeedSpeakWithOutQuick( speakTip, 3);
                }
            }
            // The roster is returned with the decision, so getFaceID can name the person either
            // way.
            return new OpenRoster(canPass, rosterInfoByCardNum);
        } else {
            preCardNum = null;
            EMessage.obtain(mHandler, MyHandler.SHOW_MESSAGE, "卡号: " + cardNum + " 未知");
        }
        return new OpenRoster(false, null);
    }

    /**
     * Sizes the preview to the screen width at a 640:480 ratio: a 1280-pixel screen gives 960. The
     * head pictures become squares of half the width minus 6 dp.
     */
    private void initCamreWH() {
        int[] screenWAH = UtilsPic.getScreenWAH(this);
        ViewGroup.LayoutParams layoutParams = rl_camera_main.getLayoutParams();
        layoutParams.width = screenWAH[0];//分割后的相机预览图
        layoutParams.height = (layoutParams.width * 480) / 640;
        // cloumNum is how many door_height rows fit in the preview height.
        cloumNum = (layoutParams.height / UtilsPic.Dp2Px(this, getResources().getDimension(R.dimen.door_height)));
        rl_camera_main.setLayoutParams(layoutParams);
        ViewGroup.LayoutParams layoutParams1 = iv_head_main_1.getLayoutParams();
        layoutParams1.width = screenWAH[0] / 2 - UtilsPic.Dp2Px(this, 6.0F);
        layoutParams1.height = layoutParams1.width;
        iv_head_main_1.setLayoutParams(layoutParams1);
        iv_head_main_2.setLayoutParams(layoutParams1);
        iv_head_main_3.setLayoutParams(layoutParams1);
        iv_head_main_4.setLayoutParams(layoutParams1);
    }

    /**
     * The null check keeps repeated calls from starting a second thread.
     */
    private void startCheckNearCheckInfo() {
        if (removeNearCheckInfo == null) {
            removeNearCheckInfo = new DoSomeThingOnTime(this);
            new Thread(removeNearCheckInfo).start();
        }
    }

    // 刷关机卡时关机
    protected void shutDown() {
        onNeedSpeakWithOutQuick("正在关机", 3);
        ELog.i("shutDown", "shutDown");
        beforeExit();
    }

    private void beforeExit() {
        EMessage.obtain(mHandler, MyHandler.SHUTDOWN);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopWork();
    }

    /**
     * Registers the receivers that turn broadcasts into callbacks or handler messages. TIME_CHANGE
     * is posted once at once, so the clock is drawn before the first time broadcast arrives.
     */
    private void initReceiver() {
        needDoSomeThingWithSpeakEndReceiver = new NeedDoSomeThingWithSpeakEndReceiver(s -> playBirthDayMusic());
        registerReceiver(needDoSomeThingWithSpeakEndReceiver, needDoSomeThingWithSpeakEndReceiver.getIntentFilter());

        // The low-storage receiver speaks once, then unregisters itself and clears its field so
        // stopWork does not unregister it again.
        sdCardNotEnoughReceiver = new SDCardNotEnoughReceiver(() -> {
            onNeedSpeakWithOutQuick( "系统空间不足,部分头像可能无法显示", 3);
            unregisterReceiver(MainActivity.this.sdCardNotEnoughReceiver);
            MainActivity.this.sdCardNotEnoughReceiver = null;
        });
        registerReceiver(sdCardNotEnoughReceiver, sdCardNotEnoughReceiver.getIntentFilter());

        updataAppStatusChangeReciver = new UpdataAppStatusChangeReciver(() -> {
            EMessage.obtain(mHandler, MyHandler.UPDATA_SHOW_DATA_VERSION);
            MyApplication.machine.resetFaceAppInfo();
            MyApplication.machine.resetServiceFaceAppInfo();
        });
        registerReceiver(updataAppStatusChangeReciver, updataAppStatusChangeReciver.getIntentFilter());

        settingReceiver = new SettingReceiver(this);
        registerReceiver(settingReceiver, settingReceiver.getIntentFilter());

        numOrPasswordErrorReceiver = new NumOrPasswordErrorReceiver(() -> {
            onNeedSpeakWithOutQuick( "云终端编号或者密码错误,请重新设置", 3);
            settingDialog = SettingDialog.getInstance(MainActivity.this, MainActivity.this, SettingDialogShowType.PASS_WORD_ERROR, mHandler);
        });
        registerReceiver(numOrPasswordErrorReceiver, numOrPasswordErrorReceiver.getIntentFilter());

        updataAppProcessReceiver = new UpdataAppProcessReceiver(this);
        registerReceiver(updataAppProcessReceiver, updataAppProcessReceiver.getIntentFilter());

        EMessage.obtain(mHandler, MyHandler.TIME_CHANGE);
        timeChangeReceiver = new MyTimeChangeReceiver(() -> EMessage.obtain(mHandler, MyHandler.TIME_CHANGE));
        registerReceiver(timeChangeReceiver, timeChangeReceiver.getIntentFilter());

        // Sent by RecorderVoiceN441_PackageMp4 when the microphone cannot be opened.
        permissionGetErrorReciver = new PermissionGetErrorReciver(this);
        registerReceiver(permissionGetErrorReciver, new IntentFilter(PermissionGetErrorReciver.action));
    }

    /**
     * Does nothing until initViewByHeadStatus has created tv_net. A disconnected network name is
     * shown in red.
     */
    public void setNetStatus(String netName, boolean isConn) {
        if (tv_net == null) return;
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("网络:  ");
        if (isConn) {
            spannableStringBuilder.append(netName);
        } else {
            SpannableStringBuilder stringBuilder1 = new SpannableStringBuilder(netName);
            stringBuilder1.setSpan(new ForegroundColorSpan(Color.RED), 0, netName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableStringBuilder.append(stringBuilder1);
        }
        tv_net.setText(spannableStringBuilder);
    }

    /**
     * The first call prepares the asset asynchronously and starts on prepared; later calls restart
     * the existing player. Errors are only printed, and aBooleanPlayMusic is then left set.
     */
    private void playBirthDayMusic() {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                // 如果在调用start()方法之前不调用prepare()。
                // 或者prepareAsync()方法，它会抛出一个IllegalStateException。
                AssetManager assetManager = getAssets();
                AssetFileDescriptor afd = assetManager.openFd("brithday.ogg");
                mediaPlayer.setDataSource(afd.getFileDescriptor(),
                        afd.getStartOffset(), afd.getLength());
                afd.close();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnPreparedListener(mp -> mp.start());
                // When the music ends, the flag is cleared and the greetings queued during
                // playback are spoken.
                mediaPlayer.setOnCompletionListener(mp -> {
                    aBooleanPlayMusic.set(false);
                    pollAllNumAndRoster();
                });
                mediaPlayer.prepareAsync();
            } else {
                mediaPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drains the whole queue, 10 ms apart, even if a queued roster starts another birthday
     * announcement.
     */
    private void pollAllNumAndRoster() {
        while (true) {
            Rosters poll = cardWaitRoster.poll();
            if (poll == null) return;
            getSpeakWordByRoster(poll);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each call rechecks the network every fourth call, uploads and saves queued records, retries
     * any update check that has been FAILED for 50 calls, and clears the RFID counts.
     */
    @Override
    public void onMyTime_6s() {
        if (check_num++ > 2) {// 每隔几次检查一次网络状态
            check_num = 0;
            if (ttsChoiceSpeaker != null)
                ttsChoiceSpeaker.setConn(Utils_net.checkNetwork(this) != PhoneNetType.none);
        }
        sendCheckInfo();
        // Only FAILED counts toward the retry; every other state resets its counter.
        if (MyApplication.machine.getCheckAttenAppUpdataStatus() == CheckAppUpdataStatus.FAILED) {
            if (++curCheckAttenUpdataNum >= 50) {
                curCheckAttenUpdataNum = 0;
                checkAppUpdata(false);
            }
        } else curCheckAttenUpdataNum = 0;
        if (MyApplication.machine.getCheckFaceAppUpdataStatus() == CheckAppUpdataStatus.FAILED) {
            if (++curCheckFaceUpdataNum >= 50) {
                curCheckFaceUpdataNum = 0;
                checkFaceAppUpdata(true);
            }
        } else curCheckFaceUpdataNum = 0;
        if (MyApplication.machine.getCheckFaceAppSereviceUpdataStatus() == CheckAppUpdataStatus.FAILED) {
            if (++curCheckFaceUpdataServiceNum >= 50) {
                curCheckFaceUpdataServiceNum = 0;
                checkFaceServiceAppUpdata(true);
            }
        } else curCheckFaceUpdataServiceNum = 0;
        checkRfidTotalInfo();
    }

    /**
     * Empties each reader set and then the map, so the display restarts its counts on every tick.
     */
    private void checkRfidTotalInfo() {
        if (rfidStatisticsMap != null) {
            for (Map.Entry<String, HashSet<String>> entry : rfidStatisticsMap.entrySet()) {
                entry.getValue().clear();
            }
            rfidStatisticsMap.clear();
            runOnUiThread(() -> tv_rfid_num.setText("RFID 统计数据已清除,等待新的数据..."));
        }
    }

    /**
     * Runs on a pool thread and holds the queue's monitor while it uploads and saves.
     */
    private void sendCheckInfo() {
        UtilsTheadPool.runThead(() -> {
            synchronized (MyApplication.machine.getNoSendCheck()) {
                sendPreCheckInfoRunnable();
                int noreadCheckSize = MyApplication.machine.getNoSendCheck().size();
                ELog.i("sendCheckInfo", "未发送的名单共有:" + noreadCheckSize);
                long startNum = System.currentTimeMillis();
                // Example: when the queue and the last saved count are both 0, the save is
                // skipped. If the last save had 5 records and the queue is now empty, the empty
                // queue is saved and the count becomes 0.
                if (isModeCheckData.get() && !(locaCheckInfoNum == 0 && noreadCheckSize == 0)) {
                    DataBaseTools.Companion.saveNoSendCheckInfo(MyApplication.machine.getNoSendCheck());
                    isModeCheckData.set(false);
                    locaCheckInfoNum = noreadCheckSize;
                }
                startNum = System.currentTimeMillis() - startNum;
                ELog.i("sendCheckInfo", "保存的耗时:" + startNum);
            }
        });
    }

    // 处理 PreCheckInfo
    protected void sendPreCheckInfoRunnable() {
        // 反复发送, 直到 sendPreCheckInfo 返回 false
        while (sendPreCheckInfo()) ;
    }

    /**
     * 发送前面的未发送考勤记录
     */
    private boolean sendPreCheckInfo() {
        // Sends at most 100 of the oldest queued records as one request and removes them only
        // after a 200 reply. Returns true after a sent batch so the caller sends the next one.
        String icid = MyApplication.machine.getICID();
        String password = MyApplication.machine.getPassword();
        LinkedBlockingQueue<CheckInfo> noSendCheck = MyApplication.machine.getNoSendCheck();
        // Returns false at once without an ICID, without a password, or with an empty queue.
        if (icid == null || password == null || noSendCheck.size() == 0)
            return false;
        StringBuilder s = new StringBuilder();
        // Records are joined as card,date,doorType and separated by semicolons. With 250 queued
        // and every reply good, the loop sends batches of 100, 100 and 50.
        int max = Math.min(noSendCheck.size(), 100);
        int count = 0;
        for (CheckInfo checkInfo : noSendCheck) {
            if (checkInfo != null) {
                if (count != 0)
                    s.append(";");
                s.append(checkInfo.getCardNum());
                s.append(",");
                s.append(checkInfo.getDate());
                s.append(",");
                s.append(checkInfo.getAccessDoorType());
            }
            if (++count >= max)
                break;
        }
        cn.com.zalrifen.qushangxue.attendance.media.Tools tools = new cn.com.zalrifen.qushangxue.attendance.media.Tools();

        JustForResultCode justForResultCode = Tools.getObjectFromGson(
                tools.uploadCheckNameOrIp_Post(icid, password, new String[]{"Data"}, new String[]{s.toString()}).getNet(),
                JustForResultCode.class);
        if (justForResultCode != null && justForResultCode.getResultCode(this) == 200) {
            ELog.i("sendPreCheckInfo", "成功：" + s.toString());
            saveLog("发送成功的考勤记录 ：" + s.toString());
            // 移除已发送的记录
            for (int j = 0; j < count; j++) {
                // Removes from the head as many records as were iterated, which are the records
                // just sent.
                noSendCheck.poll();
            }
            isModeCheckData.set(true);
            return true;
        } else {
            saveLog("发送失败的考勤记录");
            ELog.i("sendPreCheckInfo", "失败 ：" + s.toString());
            // A failure keeps the batch queued; the next call retries it from the start.
            return false;
        }
    }

    @Override
    public void needSetting() {
        settingDialog = SettingDialog.getInstance(this, this, SettingDialogShowType.PASS_WORD_ERROR, mHandler);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        this.surfaceHolder = surfaceHolder;
    }

    @Override
    public void stopWork() {
        if (needDoSomeThingWithSpeakEndReceiver != null)
            unregisterReceiver(needDoSomeThingWithSpeakEndReceiver);
        if (sdCardNotEnoughReceiver != null)
            unregisterReceiver(sdCardNotEnoughReceiver);
        if (updataAppStatusChangeReciver != null)
            unregisterReceiver(updataAppStatusChangeReciver);
        if (timeChangeReceiver != null) {
            unregisterReceiver(timeChangeReceiver);
            timeChangeReceiver = null;
        }
        if (settingReceiver != null) {
            unregisterReceiver(settingReceiver);
            settingReceiver = null;
        }
        if (numOrPasswordErrorReceiver != null) {
            unregisterReceiver(numOrPasswordErrorReceiver);
            numOrPasswordErrorReceiver = null;
        }
        if (updataAppProcessReceiver != null) {
            unregisterReceiver(updataAppProcessReceiver);
            updataAppProcessReceiver = null;
        }
        if (permissionGetErrorReciver != null) {
            unregisterReceiver(permissionGetErrorReciver);
            permissionGetErrorReciver = null;
        }
        if (locaSend != null) {
            locaSend.close();
            locaSend = null;
        }
        if (mediaSender != null) {
            mediaSender.stop();
            mediaSender = null;
        }
        if (dataReader != null) {
            dataReader.stop();
            dataReader = null;
        }
        if (videoRecorder != null) {
            videoRecorder.stop();
            videoRecorder = null;
        }
        // 关闭文件
        if (dm != null) {
            // Both files are closed once the sender, reader and recorder that use them have stopped,
            // and before the manager reference is dropped.
            dm.closeReadFile();
            dm.closeWriteFile();
            dm = null;
        }
        if (recoderVoiceN441_PackagMp4 != null) {
            recoderVoiceN441_PackagMp4.close();
            recoderVoiceN441_PackagMp4 = null;
        }
        if (removeNearCheckInfo != null) {
            removeNearCheckInfo.close();
            removeNearCheckInfo = null;
        }
        if (getServerOrder != null) {
            getServerOrder.close();
            getServerOrder = null;
        }
        if (locaSend != null) {
            locaSend.close();
            locaSend = null;
        }
        if (aliveRunnable != null) {
            aliveRunnable.close();
            aliveRunnable = null;
        }
    }

    @Override
    public void reStartApp(ReStartAppType reStartAppType) {
        DataManager dm = DataManager.getInstance();
        saveLog(
                "ReStartAppType=" + reStartAppType + ",readFilePos=" + dm.getReadFilePos() + ",readFileNum="
                        + dm.getReadFileNum() + ",writeFilePos=" + dm.getWriteFilePos() + ",writeFileNum="
                        + dm.getWriteFileNum());
        switch (reStartAppType) {
            case SETTING_COMPLETE:
                onNeedSpeakWithOutQuick("设置完成,应用即将重启", 3);
                break;
            default:
                break;
        }
        restartApp();
    }

    @Override
    public void shutdownWithCommands() {
        shutDown();
    }

    /**
     * 软件升级
     */
    @Override
    public void downLoadApp(String url) {
        Intent intent = new Intent(this, DownLoadService.class);
        intent.putExtra("Key_App_Name", "云终端");
        intent.putExtra("Key_Down_Url", url);
        intent.putExtra("IS_NEED_SHOW_DOWNLOAD", true);
        startService(intent);
    }

    @Override
    public void getNewShutDownNum(String shutDownCardNum) {
        this.shutDownCardNum = shutDownCardNum;
    }

    @Override
    public void uploadCoRosterInfos() {
        try {
            if (openMenJinFaceServer != null) {
                Iterator<MenJinDevNeedFindDomain> iterator = MyApplication.machine.getHadMenJinDevDomains().iterator();
                while (iterator.hasNext()) {
                    for (MenJinDoorDomain domain : iterator.next().getMenJinDevDomain().getJinDoorDomains()) {
                        if (domain != null) {
                            ELog.i("uploadRoster",
                                    "MyApplication.machine.getFileServerAddrIP() :" + MyApplication.machine.getFileServerAddrIP());
                            openMenJinFaceServer.addSendData(new FaceCmdTypeWithChannel(
                                    new SendCmdFaceUploadRosterInfos(MyApplication.machine.getFileServerAddrIP()), new FaceMachine(domain)));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 后台主动通知采集下载日志
     *
     * @param ip     采集设备的ip
     * @param faceid 要下载的日志id
     */
    @Override
    public void uploadCoLogs(String ip, String faceid) {
        try {
            if (openMenJinFaceServer != null) {
                MenJinDoorDomain menJinDoorDomain = MenJinTools.getJinDoorDomainByFaceIP(MyApplication.machine.getHadMenJinDevDomains(), ip);
                if (menJinDoorDomain != null) {
                    ELog.i("uploadCoLogs",
                            "MyApplication.machine.getFileServerAddrIP() :" + MyApplication.machine.getFileServerAddrIP());
                    openMenJinFaceServer.addSendData(new FaceCmdTypeWithChannel(
                            new SendCmdFaceUploadLogs(Integer.parseInt(faceid), MyApplication.machine.getFileServerAddrIP()),
                            new FaceMachine(menJinDoorDomain)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updataUserInfo(int total, int sdCardSize) {
        atomicInteger.getAndIncrement();

        hadUserSDCardSize.addAndGet(sdCardSize);

        if (atomicInteger.get() == 1) {
            EMessage.obtain(mHandler, MyHandler.SHOW_PROGRESS_HORIZONTAL, total, "正在更新用户数据,请保持网络畅通");
        }
        EMessage.obtain(mHandler, MyHandler.SET_PROGRESS_HORIZONTAL, atomicInteger.get());
        if ((total == atomicInteger.get() || total == 0)) {
            ELog.i("updataUserInfo",
                    "hadUserSDCardSize=" + hadUserSDCardSize.get() + ",total=" + total + "," + MyApplication.machine.getHeadStatus());
            EMessage.obtain(mHandler, MyHandler.HIDDEN_PROGRESS_HORIZONTAL);
            // The database save is skipped when the roster needed no update.
            if (MyApplication.machine.getAllRosterInfoType() != GetDataType.NO_NEED_UPDATA) {
                EMessage.obtain(mHandler, MyHandler.SHOW_PROGRESS_RING, "用户数据更新完成,正在进行存储");
                DataBaseTools.Companion.saveData2DataBase(MyApplication.machine.getICID(), MyApplication.machine.getMachineBaseInfo());
                EMessage.obtain(mHandler, MyHandler.HIDDEN_PROGRESS_RING);
            }
            EMessage.obtain(mHandler, MyHandler.INIT_USER_INFO_COMPLETE);
        }
    }

    /**
     * 尝试获取用户信息
     */
    @Override
    public void tryStartGetUserDataFromNet() {
        EMessage.obtain(mHandler, MyHandler.SHOW_PROGRESS_RING, "正在尝试获取用户数据");
    }

    @Override
    public void tryEndGetUserDataFromNet() {
        EMessage.obtain(mHandler, MyHandler.HIDDEN_PROGRESS_RING);
    }

    @Override
    public void onInitFilesProgress(int progress) {
        if (progress == 0) {
            EMessage.obtain(mHandler, MyHandler.SHOW_PROGRESS_HORIZONTAL, 10, "正在初始化文件...");
        }
        EMessage.obtain(mHandler, MyHandler.SET_PROGRESS_HORIZONTAL, progress);
    }

    @Override
    public void writeUILog(String log, boolean writeNow) {
        EMessage.obtain(mHandler, MyHandler.SHOW_LOG, 4, writeNow ? 1 : 0, log);// 给日志软件发送日志
    }

    @Override
    public void sendUiLog(String data, boolean isCryption) {
        EMessage.obtain(mHandler, MyHandler.SHOW_LOG, 3, isCryption ? 1 : 0, data);// 给日志软件发送日志
    }

    @Override
    public void connectUiLog(String serverAddr) {
        EMessage.obtain(mHandler, MyHandler.SHOW_LOG, 2, serverAddr);// 给日志软件发送日志
    }

    @Override
    public void recoderWorkUiLog(String Log) {
        EMessage.obtain(mHandler, MyHandler.SHOW_LOG, 1, Log);// 给日志软件发送日志
    }

    @Override
    public void onNeedSpeak(SpeakWord word) {
        onNeedSpeak_TTS(word);
    }

    /**
     * 不进行队列处理
     *
     * @param saySomething 文字
     */
    public void onNeedSpeakWithOutQuick(String saySomething, int priority) {
        if (ttsChoiceSpeaker == null || saySomething == null)
            return;
        onNeedSpeak_TTS(
                new SpeakWord(saySomething, saySomething.length(), ttsChoiceSpeaker.getDefaultVoiceSpeed(), priority));
    }

    private void onNeedSpeak_TTS(SpeakWord word) {
        if (ttsChoiceSpeaker != null)
            ttsChoiceSpeaker.speak(word);
    }

    /**
     * 重启机器
     */
    @Override
    public void needRestart() {
        restartApp();
    }

//===========================  下载更新 回调 ================================================//

    /**
     * 开始下载新版本
     */
    @Override
    public void startDownLoadUpdata(int flag, boolean DownLoadWithDialog, String APPName) {
        ELog.i("SHOW_PROGRESS_HORIZONTAL", "isNeedInstallNow=" + DownLoadWithDialog);
        if (DownLoadWithDialog) {
            EMessage.obtain(mHandler, MyHandler.SHOW_PROGRESS_HORIZONTAL, 100, APPName + "升级进度");
            if (flag == 1) {
                onNeedSpeakWithOutQuick("软件更新开始", 3);
            }
        }
    }

    /**
     * 下载完成后安装本应用或保存人脸应用的信息
     */
    @Override
    public void endDownLoadUpdata(int APPFlag, String savePath, String appVersion, String appCode) {
        if (APPFlag == 1) {
            EMessage.obtain(mHandler, MyHandler.SET_TITLE_HORIZONTAL, "下载完成,正在安装");
            ELogger.debug("tools", "isStall=" + Tools.clientInstall(this, savePath));
        } else if (APPFlag == 2) {
            EMessage.obtain(mHandler, MyHandler.CHECK_FACE_APP_UPDATA_COMPLETE);
            UpDataFromInternet updata = new UpDataFromInternet();
            updata.saveObject(UpDataFromInternet.faceApkInfo,
                    new APPInfo(appVersion, "com.bririrel.jsx.facecollcalu", savePath, appCode));
        } else if (APPFlag == 3) {
            EMessage.obtain(mHandler, MyHandler.CHECK_FACE_APP_SERVICE_UPDATA_COMPLETE);
            UpDataFromInternet updata = new UpDataFromInternet();
            updata.saveObject(UpDataFromInternet.faceServiceApkInfo,
                    new APPInfo(appVersion, "com.bririrel.jsx.faceipcconn", savePath, appCode));
        } else {
            // Any other flag is treated as a programming error and throws.
            throw new RuntimeException("Error APPFlag :" + APPFlag);
        }
    }

    /**
     * 更新下载进度
     */
    @Override
    public void processDownLoadUpdata(int APPFlag, int process) {
        EMessage.obtain(mHandler, MyHandler.SET_PROGRESS_HORIZONTAL, process);
    }

    /**
     * 下载发生错误
     */
    @Override
    public void error_download(int APPFlag) {
        EMessage.obtain(mHandler, MyHandler.HIDDEN_PROGRESS_HORIZONTAL);
        switch (APPFlag) {
            case 1:
                EMessage.obtain(mHandler, MyHandler.CHECK_APP_UPDATA_COMPLETE);
                break;
            case 2:
                EMessage.obtain(mHandler, MyHandler.CHECK_FACE_APP_UPDATA_COMPLETE);
                break;
            case 3:
                EMessage.obtain(mHandler, MyHandler.CHECK_FACE_APP_SERVICE_UPDATA_COMPLETE);
                break;
        }

    }

    /**
     * 解析串口读到的数据
     */
    @Override
    protected void onDataReceived(byte[] buff, int size) {
        for (int i = 0; i < size; i++) {
            if (buff[i] == 0x02) {// STX
                cardNumBuffer.clear();
            } else if (buff[i] == 0x03) {// ETX
                parseCardNum();
            } else if (buff[i] != 0x0A && buff[i] != 0x0D) {// 去掉其他无效字符
                cardNumBuffer.put(buff[i]);
            }

        }
    }

    @Deprecated
    private void parseGPS(ByteBuffer buff) {
        String string = new String(buff.array(), 0, buff.position());
        ELog.i("parseGPS", "string=" + string);

        ELog.i("parseGPRMC", "parseGPRMC=" + Tools.parseGPRMC(string));

    }

    /**
     * 解析卡号
     */
    private void parseCardNum() {
        runOnUiThread(() -> {
            final String s = new String(cardNumBuffer.array(), 0, cardNumBuffer.position());
            onGetCarNum(CardNumType.SERIALPORY, s);
        });
    }

    @Override
    public void error_md5(int APPFlag, String md5) {
        if (APPFlag == 1) {
            onNeedSpeakWithOutQuick("文件MD5 校验失败 无法完成升级", 3);
        }
        saveLog("文件MD5 校验失败  MD5:" + md5 + ",AppFlag:" + APPFlag);
        error_download(APPFlag);
    }

    @Override
    public void error_SDCardNotEnough(int APPFlag) {
        onNeedSpeakWithOutQuick("存储空间不足,更新失败", 3);
        error_download(APPFlag);
    }

    //子线程 刷卡信息反馈
    @Override
    public void onGetCarNum(CardNumType cardNumType, String cardNum) {
        if (!MyApplication.isRunAllThread) {
            return;
        }
        if (getCardNumToDo(cardNumType, cardNum, OpenDoorAttenType.unknown)) {
            if (initMenJinSetting != null) {
                initMenJinSetting.openDoors(null);
            }
        }
    }


    @Override
    public void menJin_startInit() {
        ELog.i("initMenJinSettingCallBack", "menJin_startInit");
        EMessage.obtain(mHandler, MyHandler.SHOW_PROGRESS_RING, "初始化门禁");
    }


    @Override
    public void getFaceID(String faceID, String ip, int soc) {
        ELog.i("getFaceID", "faceID :" + faceID + ",IP :" + ip);
        if (!MyApplication.isRunAllThread) {
            return;
        }
        // Unknown IPs get no reply and nothing is recorded.
        FaceMachineInterface faceMachineInterface = getFaceMachineInterface(ip);
        boolean isUseMenJinChannel = false;
        if (faceMachineInterface != null) {
            OpenDoorAttenType openDoorAttenType = OpenDoorAttenType.getOpenDoorAttenType(faceMachineInterface.getOpenDoorType());
            OpenRoster openRoster = getCardNumToDoWithInfo(CardNumType.Face, faceID, openDoorAttenType);
            Rosters roster = openRoster.getRoster();
            String userTitleInFace = "";
            if (roster != null && roster.getRosterTypeID() != 2) {
                userTitleInFace = "老师";
            }
            boolean isCanOpen = openRoster.isCanOpen();
            // Work type 2 is used for attendance devices and disabled doors; enabled doors use
            // their configured type.
            int workTypeID = 2;
            if (faceMachineInterface instanceof MenJinDoorDomain) {
                MenJinDoorDomain menJinDoorDomain = (MenJinDoorDomain) faceMachineInterface;
                if (!menJinDoorDomain.isDisable()) {
                    workTypeID = menJinDoorDomain.getMenJinDoorWorkTypeID();
                    // Doors open only for an enabled MenJin door when the pass is allowed and the
                    // door setting exists; the record carries the door's IDs and open type.
                    if(isCanOpen&&initMenJinSetting!=null){
                        String hhmm = dateFormatTimeHHmm.format(new Date());
                        byte openDoorType= faceMachineInterface.getOpenDoorType();
                        long mills=System.currentTimeMillis();
                        CheckInfoMenJin checkInfoMenJin=new CheckInfoMenJin(
                                format.format(new Date()), hhmm, faceID, menJinDoorDomain.getDeviceID(),
                                menJinDoorDomain.getDoorID(), openDoorType, (byte) 0, 0,
                                mills, mills, hhmm, openDoorType
                        );
                        initMenJinSetting.openDoors(checkInfoMenJin);
                    }
                }
                isUseMenJinChannel = true;
            }

            MenJinDoorWorkType menJinDoorWorkType = MenJinDoorWorkType.getWorkTypeByID(workTypeID);
            String speackWorld = FaceSpeackWordTools.
                getSpeakWord(menJinDoorWorkType, userTitleInFace, roster != null ? roster.getName() : "", isCanOpen);
            String userGroupName=roster != null ? roster.getUserGroupName() : "";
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
            // The reply returns through the server the device belongs to; a server that is not
            // running drops it.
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

    /**
     * Face attendance machines are matched first, then MenJin doors; when face attendance is off,
     * only doors are searched.
     */
    private FaceMachineInterface getFaceMachineInterface(String ip) {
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

    /**
     * Linear search by exact IP; returns null when no machine matches.
     */
    private FaceMachine getFaceMachine(String ip) {
        List<FaceMachine> faceAttenMachines = MyApplication.machine.getAllFaceAttenMachines();
        for (int i = 0; i < faceAttenMachines.size(); i++) {
            FaceMachine faceMachine = faceAttenMachines.get(i);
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
        // In debug builds the card is checked and recorded, but no door opens.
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
        // Face-only doors ignore the card here; getFaceID opens them.
        switch (workType) {
            case Face:
                break;

            // Card-and-face doors do not record the card. They ask the door's face device to
            // compare against the roster's registered faces, or tell it that the card is unknown
            // or has no faces.
            case CardAndFace:
                String cardNumIn = checkInfoMenJin.getCardNum();
                Rosters rosterInfoByCardNum = MyApplication.machine.getRosterInfoByCardNum(cardNumIn);
                if (rosterInfoByCardNum == null) {
                    EMessage.obtain(mHandler, MyHandler.SHOW_MESSAGE, "卡号: " + cardNumIn + " 未知");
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
                for (FaceCardDomain faceCard : rosterInfoByCardNum.getFaceCards()) {
                    faceIDs.add(faceCard.getSerialNumber());
                }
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
                // The door's configured open type is copied into the record before the normal card
                // check, which may then open the door.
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
        EMessage.obtain(mHandler, MyHandler.HIDDEN_PROGRESS_RING);

        EMessage.obtain(mHandler, MyHandler.INIT_MEN_JIN_COMPLETE);
        UploadSomeThing.uploadMenJinInfo();
    }


    /**
     * Updates only the doors whose online state differs from the device report and returns true if
     * any changed. For a device that goes ONLINE with two offline doors, both change and the
     * result is true; a repeated report returns false.
     */
    private boolean changeDoorStatus(MenJinDevNeedFindDomain menJinDevNeedFindDomain) {
        if (doorDomains == null) {
            return false;
        }
        int count = 0;
        for (int i = 0; i < doorDomains.size(); i++) {
            MenJinDoorDomain menJinDoorDomain = doorDomains.get(i);
            if (menJinDevNeedFindDomain.getMenJinDevDomain().getDeviceID() == menJinDoorDomain.getDeviceID()) {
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
        if (changeDoorStatus(menJinDevNeedFindDomain)) {
            EMessage.obtain(mHandler, MyHandler.UPDATE_DOORSTATU);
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
     * Roster types 1 and 3 count as teacher or manager; type 2 and others do not.
     */
    public boolean isTeacherOrManager(int rosterType) {
        return rosterType == 3 || rosterType == 1;
    }

    /**
     * Polls until user, class, open-time and face data have all loaded. It starts from the
     * statuses the machine already holds and repeats every 300 s (10 s in debug builds).
     */
    public class CheckDataRunnable implements Runnable {
        /**
         * Defaults only until run() copies the machine's statuses.
         */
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


        /**
         * A step is done on success, and user and class data also count NO_NEED_UPDATA. Face data
         * needs a strict SUCCESS, so a partial download keeps the loop running.
         */
        private boolean initBooleans() {

            isNeedGetOPenTime = !(openTimeListStatus == SystemTimeUpdata.success);
            isNeedGetClassData = !(classData == GetDataType.SUCCESS || classData == GetDataType.NO_NEED_UPDATA);
            isNeedGetUserData = !(userData == GetDataType.SUCCESS || userData == GetDataType.NO_NEED_UPDATA);
            isNeedGetFaceData = !(faceData == GetDataType.SUCCESS);
            ELog.i("initBooleans", "isNeedGetOPenTime= " + isNeedGetOPenTime
                + ",isNeedGetClassData= " + isNeedGetClassData
                + ",isNeedGetUserData= " + isNeedGetUserData
                + ",isNeedGetFaceData= " + isNeedGetFaceData
            );
            return isNeedGetOPenTime || isNeedGetClassData || isNeedGetUserData || isNeedGetFaceData;
        }


        @Override
        public void run() {
            userData = MyApplication.machine.getAllRosterInfoType();
            classData = MyApplication.machine.getAllUserGroupInfoType();
            faceData = MyApplication.machine.getAllFaceDataInfoType();
            openTimeListStatus = MyApplication.machine.getOpenTimeListStatus();
            boolean isNeedLoop = initBooleans();
            EMessage.obtain(mHandler, MyHandler.UPDATA_SHOW_DATA_VERSION);
            // Ends on close(), on a fatal stop or once every step is done.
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
                // Face status is re-read every round because downloads finish on other threads; a
                // new download starts only when none is in progress.
                faceData = MyApplication.machine.getAllFaceDataInfoType();
                GetDataType isFaceDataDoing = faceData;
                if (isNeedGetFaceData) {
                    if (isFaceDataDoing != GetDataType.GET_DATA_DOING) {
                        UpDataFromInternet upDataFromInternet = new UpDataFromInternet();
                        upDataFromInternet.startDownFaceData(MainActivity.this, MainActivity.this,false);
                    }
                }
                isNeedLoop = initBooleans();
                if (!isNeedLoop) {
                    break;
                }

                EMessage.obtain(mHandler, MyHandler.UPDATA_SHOW_DATA_VERSION);
                int time = 60 * 5;
                if (DeBugValuesInterface.deBug) {
                    time = 10;
                }
                // Sleeps in one-second steps that check isRun, so close() takes effect within
                // about a second; a fatal stop is noticed only at the next round.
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
            EMessage.obtain(mHandler, MyHandler.UPDATA_SHOW_DATA_VERSION);
        }
    }


    /**
     * Retries the file server lookup every second until it gets a 200 reply, then stores it and
     * stops.
     */
    public class CheckFileServerAddrRunnable implements Runnable {


        private boolean isRun;

        private OnGetFileServerSuccessListener onGetFileServerSuccessListener;

        CheckFileServerAddrRunnable(OnGetFileServerSuccessListener onGetFileServerSuccessListener) {
            this.onGetFileServerSuccessListener = onGetFileServerSuccessListener;
            // Decided at construction: if the address is already marked success, run() posts one
            // message and ends.
            isRun = MyApplication.machine.getFileServerAddrWithStatus().getSystemTimeUpdata() != SystemTimeUpdata.success;
        }

        public void close() {
            isRun = false;
        }

        @Override
        public void run() {
            EMessage.obtain(mHandler, MyHandler.UPDATA_SHOW_DATA_VERSION);

            ELog.i("CheckFile", "CheckFileServerAddrRunnable start ");
            while (isRun && MyApplication.isRunAllThread) {
                FileServerAddr fileServerAddr = Utils_net.getFileServer(MainActivity.this, ConstHost.HOST_IP_WS);
                if (fileServerAddr != null && fileServerAddr.getResultCode() == 200) {
                    // The new IP is compared with the stored one before it is replaced; every head
                    // picture is reloaded only when it changed.
                    boolean ipIsChange = !fileServerAddr.getIpAddress().equals(MyApplication.machine.getFileServerAddrIP());
                    FileServerAddrWithStatus fileServerAddrWithStatus = new FileServerAddrWithStatus(fileServerAddr, SystemTimeUpdata.success);
                    MyApplication.machine.setFileServerAddr(fileServerAddrWithStatus);
                    EMessage.obtain(mHandler, MyHandler.UPDATA_SHOW_DATA_VERSION);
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

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
