package cn.com.zalrifen.qushangxue.attendance;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;
import cn.com.zalrifen.qushangxue.attendance.domain.AttenStatus;
import cn.com.zalrifen.qushangxue.attendance.domain.LogNumDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.RFIDConfig;
import cn.com.zalrifen.qushangxue.attendance.enums.GetDataType;
import cn.com.zalrifen.qushangxue.attendance.enums.ReStartAppType;
import cn.com.zalrifen.qushangxue.attendance.enums.SystemTimeUpdata;
import cn.com.zalrifen.qushangxue.attendance.interfaces.Const;
import cn.com.zalrifen.qushangxue.attendance.interfaces.DeBugValuesInterface;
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
import cn.com.zalrifen.qushangxue.attendance.menjin.RFIDRouter;
import cn.com.zalrifen.qushangxue.attendance.receiver.SettingReceiver;
import cn.com.zalrifen.qushangxue.attendance.receiver.UpdataAppProcessReceiver;
import cn.com.zalrifen.qushangxue.attendance.service.InitMenJinSetting;
import cn.com.zalrifen.qushangxue.attendance.service.MyHandler;
import cn.com.zalrifen.qushangxue.attendance.service.Tools;
import cn.com.zalrifen.qushangxue.attendance.service.UpDataFromInternet;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.MD5;
import cn.com.zalrifen.utils.PhoneNetType;
import cn.com.zalrifen.utils.UtilsSPWriteRead;
import cn.com.zalrifen.utils.UtilsTheadPool;
import cn.com.zalrifen.utils.Utils_net;
import cn.com.zalrifen.utils.receivers.OnGetFileServerSuccessListener;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Most UI work is requested by posting numbered messages to mHandler from worker threads rather
 * than touching views directly.
 */
public class MainActivity extends SerialPortActivity
    implements OnMyTimerListener,
        OnUpdataUserInfoListener,
        OnGetCommandsListener,
        SettingReceiver.OnSettingListener,
        SurfaceHolder.Callback,
        OnINotifyUIListener,
        UpdataAppProcessReceiver.OnUpdataAppProcessListener,
        OnGetCardNumFromWhereListener,
        OnInitMenJinSettingListener,
        OnPermissionGetErrorListener,
        OnNetLoweListener,
        OnGetRFIDCardNumListener,
        OnGetFileServerSuccessListener,
        OnGetFaceIDListener,
        OnDownLoadFaceDataListener {


    public SimpleDateFormat simpleDateFormat;
    private boolean isCanOpenDoor = false;
    private boolean isUseRFIDAtten = false;

    private ProgressDialog dialogProgress;
    private ProgressDialog dialog_Progress;

    public MyHandler mHandler;

    private TextView recoder_statu;
    private TextView tv_rec;
    private TextView conn_statu;
    private TextView send_statu;
    private TextView write_statu;

    private LogNumDomain logNumDomain;
    public InitMenJinSetting initMenJinSetting;
    private RFIDConfig rfidConfig;


    private OnGetRFIDJustCardNumAndIdentificationListener onGetRFIDJustCardNumAndIdentificationListener;
    private OnStartServerListener onStartServerListener;
    private RFIDRouter rfidRouter;
    private CheckDataRunnable checkUserDataRunnable;
    private CheckFileServerAddrRunnable checkFileServerAddrRunnable;
    /**
     * Static countdown shown by the wait dialog. isWait30S decrements it and sets it to 0 when
     * waiting ends.
     */
    public static int sec = 30;


    /**
     * Without a usable network the cached status is used. The online path falls back to the cache
     * when the request yields nothing, and refreshes the cache on success. The status set may be
     * null when there is no cache.
     */
    public  void getAttenStatus() {
        if (!isCanGetNet()) {
            Object object = new UpDataFromInternet().getObject(UpDataFromInternet.attenStatus);
            AttenStatus attenStatus = object instanceof AttenStatus?(AttenStatus)object:null;
            MyApplication.machine.setAttenStatus(attenStatus);
            EMessage.obtain(mHandler, 32);
        } else {
            UtilsTheadPool.runThead(() -> {
                EMessage.obtain(mHandler, 16, "正在获取考勤机状态");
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
                EMessage.obtain(mHandler, 17);
                MyApplication.machine.setAttenStatus(attenStatus);
                // Message 32 is posted on both the offline and online paths once the status is
                // set.
                EMessage.obtain(mHandler, 32);
            });
        }
    }



    /**
     * True only when every name "0" to "9" is present in the listing. Extra entries are ignored. A
     * null name never matches.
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
                if(!directoryFile.exists()){
                    directoryFile.mkdirs();
                } else {
                    if (!directoryFile.isDirectory())
                        return;
                    // A directory that already holds all ten files is left untouched, so
                    // preallocation only happens on a first run or after files go missing.
                    if (testFileComplete(directoryFile.list()))
                        return;
                }

                writeUILog("正在为第一次运行做准备,请不要断开电源,一共有 "+10+" 个文件要进行初始化," +
                        "初始化完成后自动开始录像", false);
                long emptySpace = Tools.getAvailableExternalMemorySize();
                if (emptySpace == -1)
                    emptySpace = Tools.getAvailableInternalMemorySize();
                // -1 from both size queries falls back to 500 MiB. Anything larger is capped at
                // 2000 MiB, which still fits in an int (2,097,152,000 < 2,147,483,647).
                if (emptySpace == -1)
                    emptySpace = 1024 * 1024 * 500;
                else if (emptySpace > 1024 * 1024 * 2000)
                    emptySpace = 1024 * 1024 * 2000;
                // Each of the 10 files gets a tenth of the space. With the 2000 MiB cap that is
                // 200 MiB per file, exactly 200 chunks of 1 MiB with no remainder. With
                // 1,000,000,000 bytes each file gets 100,000,000 bytes: 95 full chunks plus a
                // 385,280-byte tail.
                long spaceOfPerFile = emptySpace/10;
                byte[] writeBytes = new byte[1024*1024];
                Arrays.fill(writeBytes, (byte) 0x00);
                float mod2M_writeBytesFloat = spaceOfPerFile / (1024 * 1024 * 1.0F);
                int mod2M_writeBytes = (int) mod2M_writeBytesFloat;
                long remainingSpace = 0;
                // The remainder is below 1 MiB, so it always fits in writeBytes for the partial
                // write below.
                if (mod2M_writeBytesFloat != mod2M_writeBytes)
                    remainingSpace = spaceOfPerFile - (1024*1024 * mod2M_writeBytes);
                for (int i = 0; i < 10; i++) {
                    String fName = Const.path;
                    File file = new File(fName, i+"");
                    int fileNumber = i + 1;
                    writeUILog("正在初始化第 "+fileNumber + " 个文件", false);
                    onInitFilesProgress(i);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    RandomAccessFile raf = new RandomAccessFile(file,"rw");
                    // An existing file from an earlier partial run is reused and resized to the
                    // same length before it is overwritten with zeros.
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
                e.printStackTrace();
            } finally {
                // Runs on every exit from the try, including the early returns for an existing
                // complete set, a non-directory path and an IOException, so messages 18 and 31 are
                // always posted once per call.
                EMessage.obtain(mHandler, 18);
                EMessage.obtain(mHandler, 31);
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
        // Returns true only when the flag is set, the path is non-empty and exists, the stored MD5
        // is non-empty, and it matches the file's MD5 ignoring case.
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
        String apk_md5 = MD5.getMD5(file);
        saveLog("Apk MD5校验：本地"+md5+",ApkMD5:" + apk_md5);
        if (!md5.equalsIgnoreCase(apk_md5))
            return false;
        // The update flag, MD5 and path are cleared before the install starts, so a failed or
        // interrupted install is not retried on the next check.
        UtilsSPWriteRead.writeInfoToSpWithPath(MainActivity.this, Const.FILE_NAME_MY_SP, "spNeedUpdata", "spNeedUpdataKey", false);
        UtilsSPWriteRead.writeInfoToSpWithPath(MainActivity.this, Const.FILE_NAME_MY_SP, "spNeedUpdata", "spNeedUpdataKeyMD5", "");
        UtilsSPWriteRead.writeInfoToSpWithPath(MainActivity.this, Const.FILE_NAME_MY_SP, "spNeedUpdata", "spNeedUpdataKeyPath", "");
        ELog.i("CheckAppUpdataStatus", " Tools.clientInstall");
        saveLog("本地APK升级文件校验完成,开始升级...");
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
        // Flags other than 1 to 4 return before this point.
        boolean isResetNum = logNumDomain.isResetNum(showFlag);
        StringBuilder message = null;

        if (showFlag == 3) {
            message = new StringBuilder(str_flag);
            int num_send = logNumDomain.getNum_send();
            if (!reset) {
                for (int i = 0; i < num_send ; i++) {  message.append(" . ");      }
            }
        }
        else if (showFlag == 4) {
            // Every write-status update flips tv_rec between visible and gone.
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
        // Any earlier horizontal dialog is dismissed first, so at most one is held. The user
        // cannot cancel the new one.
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
        // A failure to show the dialog is only logged, and dialogProgress keeps the unshown
        // dialog.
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

        // Message 14 is posted when door control is off. No setting object is created in that
        // case.
        if (isCanOpenDoor){
            saveLog("开始初始化门禁信息...");
            initMenJinStatus();
            initMenJinSetting = new InitMenJinSetting(this,mHandler,this);
        }else {
            EMessage.obtain(mHandler, 14);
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
                int port = getRFIDUdpPort();
                // Message 39 is posted on every path that does not start the reader. The started
                // path leaves it to the router's listeners.
                if (port==0){
                    EMessage.obtain(mHandler, 4,"RFID UDP 监听端口不可用,这个功能将不会开启,请重新配置");
                    EMessage.obtain(mHandler, 39);
                }else {
                    rfidRouter = new RFIDRouter(rfidConfig,onGetRFIDJustCardNumAndIdentificationListener,onStartServerListener,null,this);
                    rfidRouter.startListener();
                }
            }else {
                EMessage.obtain(mHandler, 39);
            }
        }else {
            EMessage.obtain(mHandler, 39);
        }
    }

    /**
     * 最多等待30秒网络连接
     */
    public void isWait30S(){
        UtilsTheadPool.runThead(() -> {
            mHandler.sendEmptyMessage(27);
            boolean isConn = false;
            int count = 0;
            // Tries at most 30 times, one second apart. The loop exits on the first check that
            // finds a connection. An interrupt also ends the wait early.
            while (count++ < 30 & !isConn) {
                isConn = isHadNetConn() ;
                if (!isConn){
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                    // Shares the static counter with the UI. It drops by one per failed second and
                    // is forced to 0 once waiting ends, whatever the outcome.
                    sec--;
                    EMessage.obtain(mHandler, 27);
                    EMessage.obtain(mHandler, 36, 200);
                }else{
                    ELog.i("SEND_DATA_WIFI_SIGNAL_FAST", "isWait30S");
                    EMessage.obtain(mHandler, 36, 25);
                }
            }
            // Message 38 is posted whether or not a connection was found.
            sec = 0;
            EMessage.obtain(mHandler, 27);
            EMessage.obtain(mHandler, 38);
        });
    }

    private boolean isHadNetConn(){
        PhoneNetType netType = Utils_net.checkNetwork(MainActivity.this);
        return netType != PhoneNetType.none;
    }
    /**
     * The debug flag forces the offline path even when a connection exists.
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
        // Does nothing when no spinner dialog is held.
        if (dialogProgress != null){
            dialogProgress.setMessage(sec+" S");
        }
    }

    /**
     * simpleDateFormat must be assigned before this runs; it builds the preference key at the end.
     * A server time not in "yyyy-MM-dd HH:mm:ss" form throws ParseException.
     */
    public void setSystemTime() throws InterruptedException, IOException, ParseException {
        // Without base info the method returns before any time-update status is recorded.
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
        // The clock is only trusted when the roster fetch either succeeded or needed no update.
        // Otherwise the status is recorded as failed.
        if (serverDateTime == null || ((rosterInfoType != GetDataType.SUCCESS) && (rosterInfoType != GetDataType.NO_NEED_UPDATA))) {
            MyApplication.machine.setSystemTimeUpdata(this, SystemTimeUpdata.failed);
        } else {
            boolean hadSetSystemTime = Tools.isNeedResetTime(date);
            if (hadSetSystemTime){
                // The server form "2009-08-25 19:10:11" becomes "20090825.191011" for the date
                // command, which is run through su and so needs root.
                SimpleDateFormat fromDate = new SimpleDateFormat("yyyyMMdd.HHmmss");
                String dateSet = fromDate.format(date);
                Process process = Runtime.getRuntime().exec("su");
                OutputStream os = process.getOutputStream();
                DataOutputStream dos = new DataOutputStream(os);
                dos.writeBytes("date -s \""
                        + dateSet + "\n\"");
                dos.flush();
                dos.close();
                saveLog("hadSetSystemTime="+fSimpleDateFormat.format(new Date()));
                Thread.sleep(1000);
                // Message 3 is sent about three seconds after the command: one second of sleep
                // plus a two-second delay.
                mHandler.sendEmptyMessageDelayed(3,2000);
                MyApplication.machine.setSystemTimeUpdata(this, SystemTimeUpdata.success);
            } else {
                MyApplication.machine.setSystemTimeUpdata(this, SystemTimeUpdata.normal);
            }
        }
        // Each call writes a new entry keyed by the current time, read after any clock change
        // above.
        UtilsSPWriteRead.writeInfoToSpWithPath(this, Const.FILE_NAME_MY_SP, "sp_system_updata_status", simpleDateFormat.format(new Date()), MyApplication.machine.getSystemTimeUpdata().toString());
    }

    /**
     * 以 RESTART_APP_06_00 方式重启应用
     */
    public void reBootRecorder(){
        reStartApp(ReStartAppType.RESTART_APP_06_00);
    }
}
