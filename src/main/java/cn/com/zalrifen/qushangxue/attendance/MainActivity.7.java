package cn.com.zalrifen.qushangxue.attendance;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.com.zalrifen.qushangxue.attendance.domain.CheckInfo;
import cn.com.zalrifen.qushangxue.attendance.domain.LocaTimeDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.NewSetting;
import cn.com.zalrifen.qushangxue.attendance.domain.OpenRoster;
import cn.com.zalrifen.qushangxue.attendance.domain.RFIDAttenDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.RosterWithCheckIn;
import cn.com.zalrifen.qushangxue.attendance.domain.Rosters;
import cn.com.zalrifen.qushangxue.attendance.enums.CardNumType;
import cn.com.zalrifen.qushangxue.attendance.enums.CheckAppUpdataStatus;
import cn.com.zalrifen.qushangxue.attendance.enums.SettingDialogShowType;
import cn.com.zalrifen.qushangxue.attendance.greendao.DataBaseTools;
import cn.com.zalrifen.qushangxue.attendance.interfaces.DeBugValuesInterface;
import cn.com.zalrifen.qushangxue.attendance.interfaces.IRecorder;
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
import cn.com.zalrifen.qushangxue.attendance.receiver.MyTimeChangeReceiver;
import cn.com.zalrifen.qushangxue.attendance.receiver.NeedDoSomeThingWithSpeakEndReceiver;
import cn.com.zalrifen.qushangxue.attendance.receiver.NumOrPasswordErrorReceiver;
import cn.com.zalrifen.qushangxue.attendance.receiver.SDCardNotEnoughReceiver;
import cn.com.zalrifen.qushangxue.attendance.receiver.SettingReceiver;
import cn.com.zalrifen.qushangxue.attendance.receiver.UpdataAppProcessReceiver;
import cn.com.zalrifen.qushangxue.attendance.receiver.UpdataAppStatusChangeReciver;
import cn.com.zalrifen.qushangxue.attendance.service.AttendanceTTSChoiceSpeaker;
import cn.com.zalrifen.qushangxue.attendance.service.DoSomeThingOnTime;
import cn.com.zalrifen.qushangxue.attendance.service.MyHandler;
import cn.com.zalrifen.qushangxue.attendance.service.SendBabyData2ShowRunnable;
import cn.com.zalrifen.qushangxue.attendance.service.SettingDialog;
import cn.com.zalrifen.qushangxue.attendance.service.Tools;
import cn.com.zalrifen.qushangxue.attendance.service.UpDataFromInternet;
import cn.com.zalrifen.qushangxue.attendance.service.getHead.Utils;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.PhoneNetType;
import cn.com.zalrifen.utils.UtilsPic;
import cn.com.zalrifen.utils.UtilsTheadPool;
import cn.com.zalrifen.utils.Utils_net;
import cn.com.zalrifen.utils.enums.OpenDoorAttenType;
import cn.com.zalrifen.utils.receivers.OnGetFileServerSuccessListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainActivity extends SerialPortActivity implements OnMyTimerListener,
        OnUpdataUserInfoListener, OnGetCommandsListener,
        SettingReceiver.OnSettingListener, SurfaceHolder.Callback,
        OnINotifyUIListener, UpdataAppProcessReceiver.OnUpdataAppProcessListener, OnGetCardNumFromWhereListener,
        OnInitMenJinSettingListener, OnPermissionGetErrorListener, OnNetLoweListener,
        OnGetRFIDCardNumListener, OnGetFileServerSuccessListener,
        OnGetFaceIDListener, OnDownLoadFaceDataListener {

    private TextView tv_net;
    private ImageView iv_head_main_1;
    private ImageView iv_head_main_2;
    private ImageView iv_head_main_3;
    private ImageView iv_head_main_4;
    private RelativeLayout rl_camera_main;
    private ConcurrentHashMap<String, HashSet<String>> rfidStatisticsMap;
    private TextView tv_rfid_num;
    int curCheckAttenUpdataNum;
    int curCheckFaceUpdataNum;
    int curCheckFaceUpdataServiceNum;

    /**
     * Records an RFID reader event as a check-in. Unlike card swipes, no time-window, door or
     * shutdown-card rule is applied. Events are dropped without a message while initialising, and
     * unknown cards are only logged.
     */
    private void getRFIDCardNumToDo(RFIDAttenDomain rfidAttenDomain) {
        ELog.i("getRFIDCardNumToDo", "rfidAttenDomain：" + rfidAttenDomain);
        if (isInitting)
            return;
        final String cardNum = rfidAttenDomain.getCardNum();
        final Rosters rosterInfoByCardNum = MyApplication.machine.getRosterInfoByCardNum(cardNum);
        if (rosterInfoByCardNum != null) {
            Calendar calendar = Calendar.getInstance();
            // The date comes from the reader's event time, while the stamp passed next is the
            // current time.
            calendar.setTimeInMillis(rfidAttenDomain.getTime());
            String time = dateFormat.format(calendar.getTime());
            CheckInfo checkInfo = new CheckInfo(time
                    , cardNum, null, System.currentTimeMillis()
                    , CardNumType.RFID.getType()
                    , rfidAttenDomain.getOpenDoorAttenType().getType2Server(), MyApplication.machine.getICID());
            ELog.i("PriorityQueue1", "getRFIDCardNumToDogetType2Server ：" + rfidAttenDomain.getOpenDoorAttenType().getType2Server());
            // Only first swipes count: the name is queued for display and the check is queued for
            // saving. Repeats are dropped without a message.
            if (!Tools.CheckReuse(checkInfo)) {
                showNames.add(rosterInfoByCardNum.getName());
                dataReader.setWrite();
                MyApplication.machine.addCheckInfo2Wait(checkInfo);
                // Marks pending data so the next sendCheckInfo tick saves it.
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
     * The order of the early checks matters. Rejects before startInNum is updated do not restart
     * the 500 ms window. Every USB path posts message 13 once, except an empty card number inside
     * the window.
     */
    private OpenRoster getCardNumToDoWithInfo(CardNumType cardNumType, String cardNum, OpenDoorAttenType openDoorAttenType) {
        long currentTimeMillis = System.currentTimeMillis();
        cardtime = System.currentTimeMillis();
        // USB 刷卡与上次间隔不足 500 毫秒时忽略
        long startQueueNum = currentTimeMillis - this.startInNum;
        if (startQueueNum < 500 && cardNumType == CardNumType.USB) {
            if (!TextUtils.isEmpty(cardNum))
                EMessage.obtain(mHandler, 13);
            return new OpenRoster(false, null);
        }
        // A non-null preCardNum blocks all later USB swipes. Within this method it is cleared only
        // by the repeat and unknown-card branches.
        if (preCardNum != null && cardNumType == CardNumType.USB) {
            EMessage.obtain(mHandler, 13);
            return new OpenRoster(false, null);
        }
        if (isInitting) {
            if (cardNumType == CardNumType.USB) {
                EMessage.obtain(mHandler, 13);
            }
            if (cardNumType != CardNumType.RFID)
                onNeedSpeakWithOutQuick("正在初始化,请稍后", 3);
            return new OpenRoster(false, null);
        }
        // Loaded lazily and kept once found. If the stored setting is not a NewSetting, the lookup
        // is tried again on the next swipe.
        if (shutDownCardNum == null) {
            Object shutDownObject = new UpDataFromInternet().getObject(UpDataFromInternet.setting);
            if (shutDownObject instanceof NewSetting) {
                shutDownCardNum = ((NewSetting) shutDownObject).getShutDownCard();
            }
        }
        if (cardNumType == CardNumType.USB) {
            EMessage.obtain(mHandler, 13);
        }
        // Set before the empty and length checks, so even a rejected card number restarts the 500
        // ms USB window.
        this.startInNum = currentTimeMillis;
        if (Utils.isEmpty(cardNum)) return new OpenRoster(false, null);
        boolean rightfulCardNumLength = Tools.isRightfulCardNumLength(cardNumType, cardNum);
        if (!rightfulCardNumLength) {
            if (DeBugValuesInterface.deBug) {
                onNeedSpeakWithOutQuick("卡号长度校验失败", 3);
            } else {
                onNeedSpeakWithOutQuick("请重新刷卡", 3);
            }
            return new OpenRoster(false, null);
        }
        boolean isSetShotDownNum = isSetShotDownNum(cardNum);
        if (isSetShotDownNum) return new OpenRoster(false, null);
        // Held from here on, so a shutdown card also blocks later USB swipes.
        preCardNum = cardNum;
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
            boolean isRepeat = Tools.CheckReuse(checkInfo);//是否重复
            boolean isCanCheckInThisTime;//是否是在学生进入时间段
            // 教师/管理不管
            boolean isTeacherOrHeaderTeacher = isTeacherOrManager(rosterInfoByCardNum.getRosterTypeID());
            // Teachers and managers bypass only the local time window. In server mode,
            // Tools.isCanCheckInThisTime decides for every roster type.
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
                EMessage.obtain(mHandler, 4, rosterInfoByCardNum.getName() + "(" + checkInfo.getCardNum() + ")" + "在 5 秒内,请不要重复刷卡");
                if (ttsChoiceSpeaker.isNeedAddHelloWord()) {
                    onNeedSpeakWithOutQuick( "别刷了，可以了", 3);
                }
                preCardNum = null;
            } else {//通过才进来
                // The check is recorded even when passage is denied; canPass only decides the
                // display flag and the spoken warning.
                dataReader.setWrite();
                MyApplication.machine.addCheckInfo2Wait(checkInfo);
                isModeCheckData.set(true);
                if (sendBabyData2ShowRunnable != null) {
                    sendBabyData2ShowRunnable.addNewRoster(new RosterWithCheckIn(rosterInfoByCardNum, canPass));
                }
                String speakTip = null;
                if (!canPass) {
                    speakTip = rosterInfoByCardNum.getName2Speak() + "此时禁止通行";
                    EMessage.obtain(mHandler, 4, speakTip);
                    onNeedSpeakWithOutQuick( speakTip, 3);
                }
            }
            // Repeats reach this return too, so a repeat swipe inside an allowed window still
            // reports canOpen true.
            return new OpenRoster(canPass, rosterInfoByCardNum);
        } else {
            preCardNum = null;
            EMessage.obtain(mHandler, 4, "卡号: " + cardNum + " 未知");
        }
        return new OpenRoster(false, null);
    }

    private long startInNum;
    private String preCardNum;
    private String shutDownCardNum;
    MediaPlayer mediaPlayer;

    private LocaTimeDomain locaTimeDomain;
    private IRecorder dataReader;
    public MyHandler mHandler;
    private AtomicBoolean isModeCheckData;
    private int locaCheckInfoNum;
    private LinkedBlockingQueue<Rosters> cardWaitRoster;
    MyTimeChangeReceiver timeChangeReceiver;
    private AtomicBoolean aBooleanPlayMusic;
    SimpleDateFormat dateFormat;
    SimpleDateFormat dateFormatTimeHHmm;
    private SendBabyData2ShowRunnable sendBabyData2ShowRunnable;
    NeedDoSomeThingWithSpeakEndReceiver needDoSomeThingWithSpeakEndReceiver;

    /**
     * Fixes the preview at 4:3 and derives the row count. For example, a 1080 px wide screen gives
     * a 810 px high preview. The four head images share one square size: half the screen width
     * minus 6 dp.
     */
    private void initCamreWH() {
        int[] screenWAH = UtilsPic.getScreenWAH(this);
        ViewGroup.LayoutParams layoutParams = rl_camera_main.getLayoutParams();
        layoutParams.width = screenWAH[0];//分割后的相机预览图
        layoutParams.height = (layoutParams.width * 480) / 640;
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

    long cardtime;
    DoSomeThingOnTime removeNearCheckInfo;
    NumOrPasswordErrorReceiver numOrPasswordErrorReceiver;
    SettingReceiver settingReceiver;
    SettingDialog settingDialog;
    UpdataAppProcessReceiver updataAppProcessReceiver;
    UpdataAppStatusChangeReciver updataAppStatusChangeReciver;
    SDCardNotEnoughReceiver sdCardNotEnoughReceiver;

    public AttendanceTTSChoiceSpeaker ttsChoiceSpeaker;
    public boolean isInitting;
    private boolean isNotUseTimeLimit;
    private boolean isUseLocaTimeLimit;
    private LinkedBlockingQueue<String> showNames;
    private int cloumNum;

    /**
     * Starts the worker at most once per activity instance; later calls do nothing.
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
        // Message 6 on mHandler carries out the shutdown; the "shutting down" prompt is spoken
        // first.
        EMessage.obtain(mHandler, 6);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopWork runs after super.onDestroy.
        stopWork();
    }

    private void initReceiver() {
        needDoSomeThingWithSpeakEndReceiver = new NeedDoSomeThingWithSpeakEndReceiver(s -> playBirthDayMusic());
        registerReceiver(needDoSomeThingWithSpeakEndReceiver, needDoSomeThingWithSpeakEndReceiver.getIntentFilter());

        // Unregisters itself after the first alert, so the low-space warning is spoken at most
        // once.
        sdCardNotEnoughReceiver = new SDCardNotEnoughReceiver(() -> {
            onNeedSpeakWithOutQuick( "系统空间不足,部分头像可能无法显示", 3);
            unregisterReceiver(MainActivity.this.sdCardNotEnoughReceiver);
            MainActivity.this.sdCardNotEnoughReceiver = null;
        });
        registerReceiver(sdCardNotEnoughReceiver, sdCardNotEnoughReceiver.getIntentFilter());

        // Clears both stored face-app infos after posting message 24.
        updataAppStatusChangeReciver = new UpdataAppStatusChangeReciver(() -> {
            EMessage.obtain(mHandler, 24);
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

        // Message 3 is posted once now and again on every time-change broadcast.
        EMessage.obtain(mHandler, 3);
        timeChangeReceiver = new MyTimeChangeReceiver(() -> EMessage.obtain(mHandler, 3));
        registerReceiver(timeChangeReceiver, timeChangeReceiver.getIntentFilter());
    }

    /**
     * Does nothing before tv_net is bound. A disconnected name is shown in red, and netName must
     * then be non-null.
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
     * The player is created and prepared only once, asynchronously, and starts itself in
     * onPrepared. Later calls simply restart it. Exceptions are printed and swallowed.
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
                // After playback, clears the music flag and speaks the rosters queued while it
                // played.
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
     * Drains cardWaitRoster until it is empty, pausing 10 ms between entries. An interrupt is
     * swallowed and draining continues.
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

    int check_num;

    @Override
    public void onMyTime_6s() {
        // The counter starts at 0, so the network state is refreshed on every fourth call.
        if (check_num++ > 2) {// 每隔几次检查一次网络状态
            check_num = 0;
            if (ttsChoiceSpeaker != null)
                ttsChoiceSpeaker.setConn(Utils_net.checkNetwork(this) != PhoneNetType.none);
        }
        sendCheckInfo();
        // Each update check is retried only after 50 consecutive FAILED ticks. Any other status
        // resets its counter.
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
        // Runs on every tick, so RFID statistics never outlive one interval.
        checkRfidTotalInfo();
    }

    /**
     * Inner sets are cleared before the map. The text update goes through runOnUiThread because
     * the caller's thread is not assumed.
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

    private void sendCheckInfo() {
        UtilsTheadPool.runThead(() -> {
            // The drain and the save hold the same lock on the unsent list, so neither sees it
            // half changed.
            synchronized (MyApplication.machine.getNoSendCheck()) {
                sendPreCheckInfoRunnable();
                int noreadCheckSize = MyApplication.machine.getNoSendCheck().size();
                ELog.i("sendCheckInfo", "未发送的名单共有:" + noreadCheckSize);
                long startNum = System.currentTimeMillis();
                // Saves only when something changed and the previous count and the current count
                // are not both zero. A list that drains to empty after a non-zero count is still
                // saved once. If the flag is set while both counts are zero, it stays set.
                if (isModeCheckData.get() && !(locaCheckInfoNum == 0 && noreadCheckSize == 0)) {
                    DataBaseTools.Companion.saveNoSendCheckInfo(MyApplication.machine.getNoSendCheck());
                    isModeCheckData.set(false);
                    // Remembers the size just saved, for the zero/zero test on the next tick.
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
}
