package cn.com.zalrifen.qushangxue.attendance;

import android.content.Intent;
import android.view.SurfaceHolder;
import cn.com.zalrifen.qushangxue.attendance.domain.CheckInfo;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdTypeWithChannel;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceMachine;
import cn.com.zalrifen.qushangxue.attendance.domain.JustForResultCode;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDevNeedFindDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDoorDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.SendCmdFaceUploadLogs;
import cn.com.zalrifen.qushangxue.attendance.domain.SendCmdFaceUploadRosterInfos;
import cn.com.zalrifen.qushangxue.attendance.domain.SpeakWord;
import cn.com.zalrifen.qushangxue.attendance.enums.CardNumType;
import cn.com.zalrifen.qushangxue.attendance.enums.GetDataType;
import cn.com.zalrifen.qushangxue.attendance.enums.ReStartAppType;
import cn.com.zalrifen.qushangxue.attendance.enums.SettingDialogShowType;
import cn.com.zalrifen.qushangxue.attendance.greendao.DataBaseTools;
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
import cn.com.zalrifen.qushangxue.attendance.media.DataManager;
import cn.com.zalrifen.qushangxue.attendance.media.MediaSender;
import cn.com.zalrifen.qushangxue.attendance.media.VideoRecorder;
import cn.com.zalrifen.qushangxue.attendance.menjin.MenJinTools;
import cn.com.zalrifen.qushangxue.attendance.receiver.MyTimeChangeReceiver;
import cn.com.zalrifen.qushangxue.attendance.receiver.NeedDoSomeThingWithSpeakEndReceiver;
import cn.com.zalrifen.qushangxue.attendance.receiver.NumOrPasswordErrorReceiver;
import cn.com.zalrifen.qushangxue.attendance.receiver.SDCardNotEnoughReceiver;
import cn.com.zalrifen.qushangxue.attendance.receiver.SettingReceiver;
import cn.com.zalrifen.qushangxue.attendance.receiver.UpdataAppProcessReceiver;
import cn.com.zalrifen.qushangxue.attendance.receiver.UpdataAppStatusChangeReciver;
import cn.com.zalrifen.qushangxue.attendance.server.DownLoadService;
import cn.com.zalrifen.qushangxue.attendance.service.AttendanceTTSChoiceSpeaker;
import cn.com.zalrifen.qushangxue.attendance.service.BDGPSLocaSend;
import cn.com.zalrifen.qushangxue.attendance.service.CheckThreadAliveRunnable;
import cn.com.zalrifen.qushangxue.attendance.service.DoSomeThingOnTime;
import cn.com.zalrifen.qushangxue.attendance.service.GetServerOrder;
import cn.com.zalrifen.qushangxue.attendance.service.MyHandler;
import cn.com.zalrifen.qushangxue.attendance.service.OpenServerFace;
import cn.com.zalrifen.qushangxue.attendance.service.RecorderVoiceN441_PackageMp4;
import cn.com.zalrifen.qushangxue.attendance.service.SettingDialog;
import cn.com.zalrifen.qushangxue.attendance.service.Tools;
import cn.com.zalrifen.qushangxue.attendance.service.UpDataFromInternet;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.domains.APPInfo;
import cn.com.zalrifen.utils.receivers.OnGetFileServerSuccessListener;

import com.bririrel.jsx.elogger.ELogger;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class MainActivity extends SerialPortActivity implements OnMyTimerListener, OnUpdataUserInfoListener,
        OnGetCommandsListener, SettingReceiver.OnSettingListener, SurfaceHolder.Callback, OnINotifyUIListener,
        UpdataAppProcessReceiver.OnUpdataAppProcessListener, OnGetCardNumFromWhereListener,
        OnInitMenJinSettingListener, OnPermissionGetErrorListener, OnNetLoweListener, OnGetRFIDCardNumListener,
        OnGetFileServerSuccessListener, OnGetFaceIDListener, OnDownLoadFaceDataListener {

    public MyHandler mHandler;

    private MediaSender mediaSender;
    private VideoRecorder videoRecorder;
    private DataManager dm;
    DoSomeThingOnTime removeNearCheckInfo;
    RecorderVoiceN441_PackageMp4 recoderVoiceN441_PackagMp4;
    public AttendanceTTSChoiceSpeaker ttsChoiceSpeaker;
    SurfaceHolder surfaceHolder;
    SDCardNotEnoughReceiver sdCardNotEnoughReceiver;
    NeedDoSomeThingWithSpeakEndReceiver needDoSomeThingWithSpeakEndReceiver;
    MyTimeChangeReceiver timeChangeReceiver;
    BDGPSLocaSend locaSend;
    private IRecorder dataReader;
    SettingReceiver settingReceiver;
    private AtomicInteger atomicInteger;// 用户信息更新数量
    private AtomicLong hadUserSDCardSize;// 下载数据的大小

    SettingDialog settingDialog;
    UpdataAppProcessReceiver updataAppProcessReceiver;// 下载进度更新接收器
    GetServerOrder getServerOrder;
    NumOrPasswordErrorReceiver numOrPasswordErrorReceiver;// 账号密码错误接收者
    UpdataAppStatusChangeReciver updataAppStatusChangeReciver;// 版本
    private OpenServerFace openMenJinFaceServer;
    CheckThreadAliveRunnable aliveRunnable;
    private AtomicBoolean isModeCheckData;// 是否到了写入上下班考勤时间

    /**
     * 发送前面的未发送考勤记录
     */
    private boolean sendPreCheckInfo() {
        // Nothing is sent when the account or password is missing or the queue is empty, and the
        // result is false without any network call.
        String icid = MyApplication.machine.getICID();
        String password = MyApplication.machine.getPassword();
        LinkedBlockingQueue<CheckInfo> noSendCheck = MyApplication.machine.getNoSendCheck();
        if (icid == null || password == null || noSendCheck.size() == 0)
            return false;
        StringBuilder s = new StringBuilder();
        // At most 100 records go in one upload, in queue order. With 250 queued, the first 100 are
        // sent and 150 stay for a later call.
        int max = Math.min(noSendCheck.size(), 100);
        int count = 0;
        // Each record becomes "cardNum,date,accessDoorType", and records are joined with ";", so
        // two records look like "a,d1,t1;b,d2,t2".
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
            // A null entry adds nothing to the text but still counts, so the poll loop below
            // removes it along with the sent records.
            if (++count >= max)
                break;
        }
        cn.com.zalrifen.qushangxue.attendance.media.Tools tools = new cn.com.zalrifen.qushangxue.attendance.media.Tools();

        JustForResultCode justForResultCode = Tools.getObjectFromGson(
                tools.uploadCheckNameOrIp_Post(icid, password, new String[]{"Data"}, new String[]{s.toString()}).getNet(),
                JustForResultCode.class);
        // Only result code 200 counts as success. On any other result or a null reply, nothing is
        // removed and the same records are sent again on the next call.
        if (justForResultCode != null && justForResultCode.getResultCode(this) == 200) {
            ELog.i("sendPreCheckInfo", "成功：" + s.toString());
            saveLog("发送成功的考勤记录 ：" + s.toString());
            // 移除已发送的记录
            for (int j = 0; j < count; j++) {
                noSendCheck.poll();
            }
            isModeCheckData.set(true);
            return true;
        } else {
            saveLog("发送失败的考勤记录");
            ELog.i("sendPreCheckInfo", "失败 ：" + s.toString());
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
        // Each component is stopped only if it exists. Receivers are unregistered before the
        // media, file and worker parts are closed.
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
        if (locaSend != null) {
            locaSend.close();
            locaSend = null;
        }
        // 关闭文件
        if (dm != null) {
            // Both the read file and the write file are closed before the manager reference is
            // dropped.
            dm.closeReadFile();
            dm.closeWriteFile();
            dm = null;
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
        // The read and write file positions are logged before restarting, so the restart point can
        // be compared with the next start.
        saveLog(
                "ReStartAppType=" + reStartAppType + ",readFilePos=" + dm.getReadFilePos() + ",readFileNum="
                        + dm.getReadFileNum() + ",writeFilePos=" + dm.getWriteFilePos() + ",writeFileNum="
                        + dm.getWriteFileNum());
        switch (reStartAppType) {
            case SETTING_COMPLETE:
                // Only SETTING_COMPLETE announces the restart. Every type then restarts.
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

    private String shutDownCardNum;

    @Override
    public void getNewShutDownNum(String shutDownCardNum) {
        this.shutDownCardNum = shutDownCardNum;
    }

    @Override
    public void uploadCoRosterInfos() {
        try {
            // One upload roster command is queued for every non-null door of every known device.
            // An exception stops the loop, but commands already queued stay queued.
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
                // An IP that matches no known door sends nothing. A faceid that is not an integer
                // throws NumberFormatException, which the catch below swallows.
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
        // Each callback counts one user record. The counter and the size total are not reset here.
        atomicInteger.getAndIncrement();

        hadUserSDCardSize.addAndGet(sdCardSize);

        // The first record opens the progress display with total as its maximum. Every record then
        // reports the running count.
        if (atomicInteger.get() == 1) {
            EMessage.obtain(mHandler, 19, total, "正在更新用户数据,请保持网络畅通");
        }
        EMessage.obtain(mHandler, 20, atomicInteger.get());
        // Finishing happens once the count reaches total, or on the very first call when total is
        // 0. With total 3, the third call finishes.
        if ((total == atomicInteger.get() || total == 0)) {
            ELog.i("updataUserInfo",
                    "hadUserSDCardSize=" + hadUserSDCardSize.get() + ",total=" + total + "," + MyApplication.machine.getHeadStatus());
            EMessage.obtain(mHandler, 18);
            // The database save runs only when roster data was actually fetched, and it is
            // bracketed by messages 16 and 17 as in the try start and end callbacks.
            if (MyApplication.machine.getAllRosterInfoType() != GetDataType.NO_NEED_UPDATA) {
                EMessage.obtain(mHandler, 16, "用户数据更新完成,正在进行存储");
                DataBaseTools.Companion.saveData2DataBase(MyApplication.machine.getICID(), MyApplication.machine.getMachineBaseInfo());
                EMessage.obtain(mHandler, 17);
            }
            EMessage.obtain(mHandler, 8);
        }
    }

    /**
     * 尝试获取用户信息
     */
    @Override
    public void tryStartGetUserDataFromNet() {
        EMessage.obtain(mHandler, 16, "正在尝试获取用户数据");
    }

    @Override
    public void tryEndGetUserDataFromNet() {
        EMessage.obtain(mHandler, 17);
    }

    @Override
    public void onInitFilesProgress(int progress) {
        if (progress == 0) {
            // Progress 0 opens the progress display with a maximum of 10. Every call, including 0,
            // reports the value.
            EMessage.obtain(mHandler, 19, 10, "正在初始化文件...");
        }
        EMessage.obtain(mHandler, 20, progress);
    }

    @Override
    public void writeUILog(String log, boolean writeNow) {
        EMessage.obtain(mHandler, 22, 4, writeNow ? 1 : 0, log);// 给日志软件发送日志
    }

    @Override
    public void sendUiLog(String data, boolean isCryption) {
        EMessage.obtain(mHandler, 22, 3, isCryption ? 1 : 0, data);// 给日志软件发送日志
    }

    @Override
    public void connectUiLog(String serverAddr) {
        EMessage.obtain(mHandler, 22, 2, serverAddr);// 给日志软件发送日志
    }

    @Override
    public void recoderWorkUiLog(String Log) {
        EMessage.obtain(mHandler, 22, Log);// 给日志软件发送日志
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
        // The word is passed straight to the speaker. With no speaker or null text, nothing is
        // spoken.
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
        // The progress display opens with a maximum of 100 only when a dialog is wanted. Only flag
        // 1 also speaks.
        if (DownLoadWithDialog) {
            EMessage.obtain(mHandler, 19, 100, APPName + "升级进度");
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
        // Flag 1 installs this app. Flags 2 and 3 only store the downloaded APK's info under their
        // own keys. Any other flag throws.
        if (APPFlag == 1) {
            EMessage.obtain(mHandler, 21, "下载完成,正在安装");
            ELogger.debug("tools", "isStall=" + Tools.clientInstall(this, savePath));
        } else if (APPFlag == 2) {
            EMessage.obtain(mHandler, 42);
            UpDataFromInternet updata = new UpDataFromInternet();
            updata.saveObject(UpDataFromInternet.faceApkInfo,
                    new APPInfo(appVersion, "com.bririrel.jsx.facecollcalu", savePath, appCode));
        } else if (APPFlag == 3) {
            EMessage.obtain(mHandler, 44);
            UpDataFromInternet updata = new UpDataFromInternet();
            updata.saveObject(UpDataFromInternet.faceServiceApkInfo,
                    new APPInfo(appVersion, "com.bririrel.jsx.faceipcconn", savePath, appCode));
        } else {
            throw new RuntimeException("Error APPFlag :" + APPFlag);
        }
    }

    /**
     * 更新下载进度
     */
    @Override
    public void processDownLoadUpdata(int APPFlag, int process) {
        EMessage.obtain(mHandler, 20, process);
    }

    /**
     * 下载发生错误
     */
    @Override
    public void error_download(int APPFlag) {
        // Message 18 is always posted first. The per-flag message follows only for flags 1 to 3.
        EMessage.obtain(mHandler, 18);
        switch (APPFlag) {
            case 1:
                EMessage.obtain(mHandler, 0);
                break;
            case 2:
                EMessage.obtain(mHandler, 42);
                break;
            case 3:
                EMessage.obtain(mHandler, 44);
                break;
        }

    }

    private ByteBuffer cardNumBuffer;// 接收卡序列号

    /**
     * 解析串口读到的数据
     */
    @Override
    protected void onDataReceived(byte[] buff, int size) {
        // Frames are STX, then the card number bytes, then ETX. STX discards any partial frame,
        // and CR and LF are dropped anywhere. Bytes that arrive before the first STX are collected
        // and end up in the next ETX parse.
        for (int i = 0; i < size; i++) {
            if (buff[i] == 0x02) {// STX
                cardNumBuffer.clear();
            } else if (buff[i] == 0x03) {// ETX
                parseCardNum();
            } else if (buff[i] != 0x0A && buff[i] != 0x0D) {// 去掉其他无效字符
                // cardNumBuffer must already be allocated. A frame longer than its remaining
                // capacity makes put throw BufferOverflowException.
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
        // The buffer is read when the runnable runs on the UI thread, so the string is whatever
        // the buffer holds at that moment, from index 0 up to the position.
        runOnUiThread(() -> {
            final String s = new String(cardNumBuffer.array(), 0, cardNumBuffer.position());
            onGetCarNum(CardNumType.SERIALPORY, s);
        });
    }

    @Override
    public void error_md5(int APPFlag, String md5) {
        // Only a flag 1 failure is spoken. Every flag is logged with its MD5 and handled as a
        // download error.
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

}
