package cn.com.zalrifen.qushangxue.attendance;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalrifen.qushangxue.attendance.domain.AllTimeFrame;
import cn.com.zalrifen.qushangxue.attendance.domain.AttenStatus;
import cn.com.zalrifen.qushangxue.attendance.domain.LocaTimeDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.LogNumDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDoorDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.NetWorkType;
import cn.com.zalrifen.qushangxue.attendance.domain.RFIDConfig;
import cn.com.zalrifen.qushangxue.attendance.domain.Rosters;
import cn.com.zalrifen.qushangxue.attendance.enums.SystemTimeUpdata;
import cn.com.zalrifen.qushangxue.attendance.interfaces.IRecorder;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnDownLoadFaceDataListener;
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
import cn.com.zalrifen.qushangxue.attendance.media.MediaSender;
import cn.com.zalrifen.qushangxue.attendance.media.VideoRecorder;
import cn.com.zalrifen.qushangxue.attendance.menjin.RFIDRouter;
import cn.com.zalrifen.qushangxue.attendance.receiver.MyTimeChangeReceiver;
import cn.com.zalrifen.qushangxue.attendance.receiver.NeedDoSomeThingWithSpeakEndReceiver;
import cn.com.zalrifen.qushangxue.attendance.receiver.NumOrPasswordErrorReceiver;
import cn.com.zalrifen.qushangxue.attendance.receiver.SDCardNotEnoughReceiver;
import cn.com.zalrifen.qushangxue.attendance.receiver.SettingReceiver;
import cn.com.zalrifen.qushangxue.attendance.receiver.UpdataAppProcessReceiver;
import cn.com.zalrifen.qushangxue.attendance.receiver.UpdataAppStatusChangeReciver;
import cn.com.zalrifen.qushangxue.attendance.service.AttendanceTTSChoiceSpeaker;
import cn.com.zalrifen.qushangxue.attendance.service.BDGPSLocaSend;
import cn.com.zalrifen.qushangxue.attendance.service.CheckThreadAliveRunnable;
import cn.com.zalrifen.qushangxue.attendance.service.DoSomeThingOnTime;
import cn.com.zalrifen.qushangxue.attendance.service.GetServerOrder;
import cn.com.zalrifen.qushangxue.attendance.service.InitMenJinSetting;
import cn.com.zalrifen.qushangxue.attendance.service.MyHandler;
import cn.com.zalrifen.qushangxue.attendance.service.OpenServerFace;
import cn.com.zalrifen.qushangxue.attendance.service.RecorderVoiceN441_PackageMp4;
import cn.com.zalrifen.qushangxue.attendance.service.SendBabyData2ShowRunnable;
import cn.com.zalrifen.qushangxue.attendance.service.SettingDialog;
import cn.com.zalrifen.qushangxue.attendance.service.Tools;
import cn.com.zalrifen.qushangxue.attendance.service.UpDataFromInternet;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.UtilsTheadPool;
import cn.com.zalrifen.utils.receivers.OnGetFileServerSuccessListener;
import com.bririrel.jsx.keepaliveheart.service.KeepLiveHeartClient;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class MainActivity extends SerialPortActivity implements OnMyTimerListener, OnUpdataUserInfoListener, OnGetCommandsListener, SettingReceiver.OnSettingListener, SurfaceHolder.Callback, OnINotifyUIListener,
        UpdataAppProcessReceiver.OnUpdataAppProcessListener, OnGetCardNumFromWhereListener, OnInitMenJinSettingListener,
        OnPermissionGetErrorListener, OnNetLoweListener, OnGetRFIDCardNumListener, OnGetFileServerSuccessListener, OnGetFaceIDListener, OnDownLoadFaceDataListener {
    public static final int SCHOOL_PARENT = 2;
    public static int MAX_LOG_LINES = 10;
    public static boolean isCanOut = true;
    public static int sec = 30;
    CheckThreadAliveRunnable aliveRunnable;
    ArrayList<ImageView> imageViews;
    String birthdayToDay;
    GetServerOrder getServerOrder;
    private SurfaceView mSurfaceView;
    NeedDoSomeThingWithSpeakEndReceiver needDoSomeThingWithSpeakEndReceiver;
    SDCardNotEnoughReceiver sdCardNotEnoughReceiver;
    UpdataAppStatusChangeReciver updataAppStatusChangeReciver;
    MediaPlayer mediaPlayer;
    SurfaceHolder surfaceHolder;
    public AttendanceTTSChoiceSpeaker ttsChoiceSpeaker;
    private RelativeLayout rl_camera_main;
    private OpenServerFace openFaceAttenServer;
    private OpenServerFace openMenJinFaceServer;
    private CheckDataRunnable checkUserDataRunnable;
    private SendBabyData2ShowRunnable sendBabyData2ShowRunnable;
    private CheckFileServerAddrRunnable checkFileServerAddrRunnable;
    SettingReceiver settingReceiver;
    SettingDialog settingDialog;
    MyTimeChangeReceiver timeChangeReceiver;
    ArrayList<MenJinDoorDomain> doorDomains;
    private boolean isCar = false;
    private boolean isCanOpenDoor = false;
    private boolean isUseRFIDAtten = false;
    private boolean isAutoRestart = false;
    private boolean isUseBackCamera = false;
    private final boolean isUploadVideo4G = true;
    private boolean isUsePhoneLayout = true;
    public boolean isInitting = false;
    private boolean isNotUseTimeLimit = false;
    private boolean isUseLocaTimeLimit = false;
    private boolean isUseFaceAtten = false;
    public boolean status_net_lowSpeed = false;
    public boolean status_net_cannotSendVideoData = false;
    public boolean status_net_cannotConnJSXPlatform = false;
    public boolean status_net_outOfService = false;
    int numCannotConnJSX = 0;
    /**
     * Number of consecutive failure reports between repeated spoken warnings for the JSX platform
     * and lost-service checks.
     */
    final int NUM_MAX_CANNOT_CONN_JSX = 18;
    int numOutService = 0;
    public AtomicBoolean isCompleteInitMenJin = new AtomicBoolean(false);
    private RFIDRouter rfidRouter;
    private RFIDConfig rfidConfig;
    private ConcurrentHashMap<String, HashSet<String>> rfidStatisticsMap;
    private OnGetRFIDJustCardNumAndIdentificationListener onGetRFIDJustCardNumAndIdentificationListener = new OnGetRFIDJustCardNumAndIdentificationListener() {

        @Override
        public void getCardNumAndIdentification(String num, String identification) {
            // rfidStatisticsMap is created only in startServerSuccess, so this callback relies on
            // reads arriving after the RFID server has started. Each card number keeps a set of
            // reader identifications, so repeated reads by the same reader are counted once.
            if (rfidStatisticsMap.containsKey(num)) {
                HashSet<String> strings = rfidStatisticsMap.get(num);
                strings.add(identification);
            } else {
                HashSet<String> strings = new HashSet<>();
                strings.add(identification);
                rfidStatisticsMap.put(num, strings);
            }
            // Rebuilds the whole text from the map on every read, listing each card number with
            // its count of distinct identifications.
            runOnUiThread(() -> {
                StringBuilder stringBuffer = new StringBuilder();
                for (Map.Entry<String, HashSet<String>> stringHashSetEntry : rfidStatisticsMap.entrySet()) {
                    HashSet<String> value = stringHashSetEntry.getValue();
                    String key = stringHashSetEntry.getKey();
                    stringBuffer.append("\n").append(key).append(":").append(value.size());
                }

                tv_rfid_num.setText(String.format("RFID 数量统计(6s)[阅读器标识:RFID 数量]: %s", stringBuffer.toString()));
            });
        }
    };
    private OnStartServerListener onStartServerListener = new OnStartServerListener() {
        @Override
        public void startServerError() {
            Tools.machineError2Do(MainActivity.this, "开启RFID考勤服务失败,请重启设备", null);
        }

        @Override
        public void startServerSuccess() {
            // A new map on every successful start drops any counts from an earlier run before the
            // counter view is shown.
            rfidStatisticsMap = new ConcurrentHashMap<>();
            runOnUiThread(() -> tv_rfid_num.setVisibility(View.VISIBLE));
            // Message 39 is posted only after the map exists and the counter view has been made
            // visible.
            EMessage.obtain(mHandler, 39);
        }
    };
    private final int maxWaitforNetNum = 30;
    private final int noNetInterval = 1000;
    private AtomicInteger curNumFaceComplete = new AtomicInteger(0);
    private VideoRecorder videoRecorder = null;
    private MediaSender mediaSender = null;
    private IRecorder dataReader = null;
    private DataManager dm = null;
    private AtomicBoolean isModeCheckData = new AtomicBoolean(false);
    private int locaCheckInfoNum = 0;
    public InitMenJinSetting initMenJinSetting;
    private LinkedBlockingQueue<Rosters> cardWaitRoster = new LinkedBlockingQueue<Rosters>();
    private int color_green = Color.parseColor("#02bd00");
    final String full = "填充";
    public SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd");
    private LogNumDomain logNumDomain;
    public SimpleDateFormat dateFormat_showTime;
    public SimpleDateFormat dateFormat_reboot;
    DoSomeThingOnTime removeNearCheckInfo;
    private boolean isHadSetView = false;
    private String preCardNum;
    private long startInNum = 0;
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
    RecorderVoiceN441_PackageMp4 recoderVoiceN441_PackagMp4;
    public boolean isHadCheckToday = false;
    BDGPSLocaSend locaSend;
    private AtomicBoolean aBooleanPlayMusic = new AtomicBoolean(false);
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat dateFormatTimeHHmm = new SimpleDateFormat("HH:mm");
    private LinkedBlockingQueue<String> showNames = new LinkedBlockingQueue<>();
    private int cloumNum = 6;
    private ProgressDialog dialog_Progress;
    private ProgressDialog dialogProgress;
    private TextView tv_rfid_num;
    private KeepLiveHeartClient keepLiveHeartClient;
    final int checkAppUpdataTime_interval = 50;
    int curCheckAttenUpdataNum = 0;
    int curCheckFaceUpdataNum = 0;
    int curCheckFaceUpdataServiceNum = 0;
    final int MAX_CHECK_NUM = 2;
    int check_num = 0;
    private LocaTimeDomain locaTimeDomain;
    private AtomicInteger atomicInteger = new AtomicInteger(0);
    private AtomicLong hadUserSDCardSize = new AtomicLong(0);
    UpdataAppProcessReceiver updataAppProcessReceiver;
    private String shutDownCardNum;
    private ByteBuffer cardNumBuffer;
    public MyHandler mHandler;
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    NumOrPasswordErrorReceiver numOrPasswordErrorReceiver;

    @Override
    public void netLoweSpeed(boolean isLoseSpeed) {
        // The flag is stored before message 35 is posted, so the handler sees the new state.
        // Message 35 is posted on both failure and recovery.
        status_net_lowSpeed = isLoseSpeed;
        EMessage.obtain(mHandler, 35);
        if (isLoseSpeed) {
            // Message 36 carries the same kind of value that changeWifiIcon forwards as a signal,
            // so a failure pushes a fixed value onto that indicator.
            EMessage.obtain(mHandler, 36, 110);
            onNeedSpeakWithOutQuick("网速缓慢！请处理 ！", 3);
        }
    }

    @Override
    public void netNotSendVideoData(boolean is) {
        status_net_cannotSendVideoData = is;
        EMessage.obtain(mHandler, 35);
        if (is) {
            EMessage.obtain(mHandler, 36, 200);
            onNeedSpeakWithOutQuick( "网络故障！无法传输视频，请处理", 3);
        }
    }

    @Override
    public void netNotConnJSXPlatform(boolean isCant) {
        status_net_cannotConnJSXPlatform = isCant;
        EMessage.obtain(mHandler, 35);
        if (isCant) {
            EMessage.obtain(mHandler, 36, 200);
            // Speaks on the first failure report, then counts repeated reports and speaks again
            // only when the counter has reached 18 before incrementing. After a reset to 1,
            // reports 1 through 17 stay silent and the 18th speaks. A recovery report sets the
            // counter to 0, so the next failure speaks at once.
            if (numCannotConnJSX == 0 || numCannotConnJSX++ >= NUM_MAX_CANNOT_CONN_JSX) {
                onNeedSpeakWithOutQuick( "网络故障！无法连接记上学平台，请处理！", 3);
                numCannotConnJSX = 1;
            }
        } else {
            numCannotConnJSX = 0;
            ELog.i("SEND_DATA_WIFI_SIGNAL_FAST", "netNotConnJSXPlatform");
            // Recovery pushes its own fixed value through message 36, replacing the one set on
            // failure.
            EMessage.obtain(mHandler, 36, 25);
        }

    }

    @Override
    public void netOutService(boolean isOut) {
        status_net_outOfService = isOut;
        EMessage.obtain(mHandler, 35);
        if (isOut) {
            EMessage.obtain(mHandler, 36, 200);
            // Same scheme as the JSX counter but with a strict comparison. The counter must pass
            // 18, so after a reset to 1 the announcement repeats on every 19th consecutive report
            // instead of every 18th.
            if (numOutService == 0 || numOutService++ > NUM_MAX_CANNOT_CONN_JSX) {
                onNeedSpeakWithOutQuick( "网络故障，网络连接丢失，请处理" , 3);
                numOutService = 1;
            }
        } else {
            numOutService = 0;
            ELog.i("SEND_DATA_WIFI_SIGNAL_FAST", "netOutService");
            EMessage.obtain(mHandler, 36, 25);
        }

    }

    @Override
    public void changeWifiIcon(int signal) {
        EMessage.obtain(mHandler, 36, signal);
    }

    /**
     * Message 37 is posted whether or not the query runs, so whatever follows it is never left
     * waiting when the network is unavailable.
     */
    public void getNetWorkType() {
        if (!isCanGetNet()) {
            EMessage.obtain(mHandler, 37);
            return;
        }
        UtilsTheadPool.runThead(() -> {
            EMessage.obtain(mHandler, 16, "正在检测网络类型");
            cn.com.zalrifen.qushangxue.attendance.media.Tools tools = new cn.com.zalrifen.qushangxue.attendance.media.Tools();
            String net;
            // With no ICID the request is sent without any parameters.
            String icid = MyApplication.machine.getICID();
            //获取网络类型
            if (!TextUtils.isEmpty(icid)) {
                net = tools.getNetByNameOrIp_Get(new String[]{"ICApi", "IC", "GetNetType"}, new String[]{"ICID"}, new String[]{icid}).getNet();
            } else {
                net = tools.getNetByNameOrIp_Get(new String[]{"ICApi", "IC", "GetNetType"}, null, null).getNet();
            }
            NetWorkType netWorkType = Tools.getObjectFromGson(net, NetWorkType.class);
            // Only a parsed reply with result code 200 updates the network type. A missing or
            // failed reply keeps the previous value.
            if (netWorkType != null && netWorkType.getResultCode() == 200) {
                MyApplication.machine.setNetWorkType(netWorkType.getNetType());
            }
            // Message 17 follows the message 16 posted at the start of this task.
            EMessage.obtain(mHandler, 17);
            EMessage.obtain(mHandler, 37);
        });
    }

    /**
     * 开启线程获取时间段
     */
    public void getTimeListsThread(boolean isFromUserOpt) {
        // Without network, message 34 is posted directly so the follow-up step still runs with
        // whatever time frames are already held.
        if (!isCanGetNet()) {
            EMessage.obtain(mHandler, 34);
            return;
        }
        UtilsTheadPool.runThead(() -> {
            getTimeList(isFromUserOpt);
        });
    }

    private void getTimeList(boolean isFromUserOpt) {
        // With time limits disabled, the group status is marked successful without any request.
        // Message 34 is posted here regardless of isFromUserOpt.
        if (isNotUseTimeLimit) {
            MyApplication.machine.setTimeGroupStatus(MainActivity.this, SystemTimeUpdata.success);
            EMessage.obtain(mHandler, 34);
            return;
        }
        if (isFromUserOpt) {
            //通知handler显示信息
            EMessage.obtain(mHandler, 16, "正在获取开放时间段列表");
        }
        AttenStatus attenStatus = MyApplication.machine.getAttenStatus();
        // Without status info no request is made and the group status is left unchanged. Only the
        // cache fallback below can then supply a time frame.
        if (attenStatus != null && attenStatus.getICStatusInfo() != null) {
            cn.com.zalrifen.qushangxue.attendance.media.Tools tools = new cn.com.zalrifen.qushangxue.attendance.media.Tools();
            String net = null;
            //获取开放时间段列表
            net = tools.getNetByNameOrIp_Get(new String[]{"ICApi", "IC", "GetSchoolOpenTime"}, new String[]{"SchoolID"}, new String[]{"" + attenStatus.getICStatusInfo().getSchoolID()}).getNet();
            AllTimeFrame allTimeFrame = Tools.getObjectFromGson(net, AllTimeFrame.class);
            // A fetched frame is saved to local storage so it can be restored when a later fetch
            // cannot run.
            if (allTimeFrame != null) {
                MyApplication.machine.setAllTimeFrame(allTimeFrame);
                new UpDataFromInternet().saveObject(UpDataFromInternet.timeFrame, allTimeFrame);
                MyApplication.machine.setTimeGroupStatus(this, SystemTimeUpdata.success);
            } else {
                // A failed fetch does not clear a frame already held in memory, so the device
                // keeps working with it.
                MyApplication.machine.setTimeGroupStatus(this, SystemTimeUpdata.failed);
            }
        }
        // The cached copy is used only when memory holds no frame at all. Status none marks it as
        // restored rather than freshly fetched.
        if (MyApplication.machine.getAllTimeFrame() == null) {
            Object object = new UpDataFromInternet().getObject(UpDataFromInternet.timeFrame);
            if (object instanceof AllTimeFrame) {
                MyApplication.machine.setAllTimeFrame((AllTimeFrame) object);
                MyApplication.machine.setTimeGroupStatus(this, SystemTimeUpdata.none);
            }
        }
        // For background calls (isFromUserOpt false), no message 34 is posted after a fetch
        // attempt, unlike the early-return paths above.
        if (isFromUserOpt) {
            //通知handler显示信息
            EMessage.obtain(mHandler, 17);
            EMessage.obtain(mHandler, 34);
        }
    }

}
