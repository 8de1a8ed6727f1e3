/*
 * Downloads an app installer named by the starting intent, checks it against a server MD5, and
 * then either broadcasts the outcome or stores it as a pending update. onStartCommand copies the
 * name, URL, MD5, version and immediacy flag into fields, prepares an empty target file and starts
 * DownLoadThread. The thread streams the HTTP body into that file, broadcasting a start event and
 * step-wise progress, then posts one result code to MyHandler. The handler reads the same fields
 * back to verify and record the file, updates the per-app status on MyApplication.machine and
 * stops the service, so those fields must be filled before the thread starts.
 */
package cn.com.zalrifen.qushangxue.attendance.server;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import cn.com.zalrifen.qushangxue.attendance.MyApplication;
import cn.com.zalrifen.qushangxue.attendance.enums.CheckAppUpdataStatus;
import cn.com.zalrifen.qushangxue.attendance.interfaces.Const;
import cn.com.zalrifen.qushangxue.attendance.interfaces.ConstFace;
import cn.com.zalrifen.qushangxue.attendance.receiver.UpdataAppProcessReceiver.OnUpdataAppProcessListener;
import cn.com.zalrifen.qushangxue.attendance.service.UpDataFromInternet;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.MD5;
import cn.com.zalrifen.utils.UtilsSPWriteRead;
import cn.com.zalrifen.utils.Utils_SDCard;
import cn.com.zalrifen.utils.WeakReferenceHandler;
import cn.com.zalrifen.utils.domains.APPInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadService extends Service {
    /**
     * Percentage points the download must pass beyond the last reported step before the next
     * progress broadcast; the rule is applied in the read loop of downloadUpdateFile.
     */
    private static final int down_step_custom = 1;// 提示step
    /**
     * Result codes posted from DownLoadThread to MyHandler. DOWN_OK has the same value as
     * down_step_custom, but the two are used in separate places.
     */
    private static final int DOWN_OK = 1;
    private static final int DOWN_ERROR = 0;
    private static final int SPACE_IS_NOT_ENOUGH = 2;
    /**
     * Intent extra keys that a caller puts into the starting intent; onStartCommand reads each
     * one.
     */
    public static final String NAME = "Key_App_Name";
    public static final String IS_NEED_SHOW_DOWNLOAD = "IS_NEED_SHOW_DOWNLOAD";
    public static final String DOWN_URL = "Key_Down_Url";
    public static final String MD5_2 = "app_md5";
    public static final String ServerAppVersion = "ServerAppVersion";

    private static final int TIMEOUT = 10 * 1000;// 超时
    private String app_name;// 下载app名称
    private String md5_Server;// md5
    private String serverAppVersion;// 服务端APP版本号
    /**
     * Static, unlike the other per-start fields, so one value is shared by every instance;
     * onStartCommand writes it and the worker thread reads it.
     */
    private static String down_url;// 下载url
    /**
     * Set only by createFile, and only when external storage is mounted; both the thread and the
     * handler read it.
     */
    private File updateFile;
    private MyHandler handler;
    private int AppFlag = 0; // 1 云终端 2 人脸识别 3 人脸识别服务
    /**
     * When false, no progress broadcasts are sent, and a successful download is recorded locally
     * instead of being broadcast.
     */
    private boolean isNeedUpdataNow; // 是否需要立即下载
    private Intent updateIntent;

    /**
     * Removes any earlier file of the same name and creates an empty one in
     * ConstFace.appDownLoadDir, so each download starts from nothing. If storage is not mounted,
     * nothing is created and updateFile keeps its previous value, which is null on the first
     * start. An IOException is only printed.
     */
    public void createFile(String AppName) {
        // 是否有sdcard
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            final File dir = new File(ConstFace.appDownLoadDir);
            updateFile = new File(dir, AppName);
            // 保存到sd卡中
            // 创建目录
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // 检查是否存在安装包 创建
            try {
                // Delete-then-create leaves an existing, empty file; the output stream later opens
                // with append set to false, so leftover bytes could not survive in any case.
                if (updateFile.exists()) {
                    updateFile.delete();
                }
                updateFile.createNewFile();

            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses binding.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A new handler is made on every start command; the thread posts to whatever handler this
        // field holds when it finishes.
        handler = new MyHandler(this);
        if (intent != null) {

            // 获取app名称
            app_name = intent.getStringExtra(NAME);
            isNeedUpdataNow = intent.getBooleanExtra(IS_NEED_SHOW_DOWNLOAD, false);

            // The file name decides the app flag. For example, "FaceCollApp.apk" gives
            // APP_FLAG_FACE, "FaceServiceAndroid.apk" gives APP_FLAG_FACE_SERVICE, and any other
            // name, such as the main app's, falls to APP_FLAG_ATTEN.
            if (app_name.equals("FaceCollApp.apk")) {
                AppFlag = OnUpdataAppProcessListener.APP_FLAG_FACE;
            } else if (app_name.equals("FaceServiceAndroid.apk")) {
                AppFlag = OnUpdataAppProcessListener.APP_FLAG_FACE_SERVICE;
            } else {
                AppFlag = OnUpdataAppProcessListener.APP_FLAG_ATTEN;
            }

            // 获取下载网址
            down_url = intent.getStringExtra(DOWN_URL);
            // 获取md5
            md5_Server = intent.getStringExtra(MD5_2);
            // 获取版本号
            serverAppVersion = intent.getStringExtra(ServerAppVersion);

            // 创建下载文件
            createFile(app_name);
            // 创建新线程 下载
            createThread();

            // 通知 下载进度 提示

            Toast.makeText(this, "已开始下载,可以在通知栏查看下载进度", Toast.LENGTH_SHORT).show();

        }
        ELog.i("CheckAppUpdataStatus", "isNeedUpdataNow=" + isNeedUpdataNow);
        // The return value is the one the base Service class gives, so the restart behaviour is
        // the framework default.
        return super.onStartCommand(intent, flags, startId);
    }

    public void createThread() {
        new DownLoadThread().start();
    }

    /**
     * 下载文件
     *
     * @param urlStr
     * @param path
     * @return 下载量
     * @throws Exception
     */
    public long downloadUpdateFile(String urlStr, String path) throws Exception {
        // 广播下载进度
        Intent intent_process_start = new Intent("cn.com.zalrifen.qushangxue.attendance.receiver.UpdataAppProcessReceiver");
        // The start broadcast carries the tag, app flag, display name and immediacy flag. It goes
        // out before the connection opens, so the receiver hears of the download even when it
        // fails afterwards.
        intent_process_start.putExtra("tag_process", OnUpdataAppProcessListener.TAG_START);
        intent_process_start.putExtra("Appflag", AppFlag);
        String appName = null;
        // The display name is picked from the same file names that set AppFlag; any other name
        // gets the default label.
        switch (app_name) {

            case "FaceServiceAndroid.apk":
                appName = "人脸识别服务软件";

                break;

            case "FaceCollApp.apk":
                appName = "人脸识别软件";

                break;

            default:
                appName = "云终端软件";
                break;
        }
        intent_process_start.putExtra("appname", appName);

        intent_process_start.putExtra("isNeedInstallnow", isNeedUpdataNow);
        sendBroadcast(intent_process_start);

        int updateCount = 0;// 已经下载的进度
        int down_step = down_step_custom;// 提示step

        URL url = new URL(urlStr);

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);

        // getContentLength returns an int, which is -1 when the length header is missing. If free
        // space is smaller than the body, the method disconnects and returns -1 without reading
        // anything, and the thread turns that into SPACE_IS_NOT_ENOUGH. For example, a 50 MB body
        // with 30 MB free returns -1.
        long contentSize = conn.getContentLength();
        long availableInternalMemorySize = Utils_SDCard.getAvailableInternalMemorySize();
        if (availableInternalMemorySize < contentSize) {
            conn.disconnect();
            return -1;
        }

        // Only a 404 is treated as an error at this point. The exception reaches the catch in
        // DownLoadThread, which posts DOWN_ERROR.
        if (conn.getResponseCode() == 404) {
            throw new Exception("fail!");
        }
        InputStream is = null;
        FileOutputStream fileOutputStream = null;
        long downloadcount = 0;
        try {
        is = conn.getInputStream();
        // Append false truncates the file, so each run writes the full body from offset zero.
        fileOutputStream = new FileOutputStream(path, false);// true表示追加打开

        byte[] buffer = new byte[1024];

        int length;
        // Each pass reads up to 1024 bytes until the stream ends. downloadcount is the total
        // number of bytes written and becomes the return value, so an empty body returns 0, which
        // the thread treats as DOWN_ERROR.
        while ((length = is.read(buffer)) != -1) {

            fileOutputStream.write(buffer, 0, length);

            downloadcount += length;

            // 广播下载进度
            if (isNeedUpdataNow) {

                ELog.i("isNeedUpdataNow", "downloadCount=" + downloadcount
                        + ",downloadCount * 100=" + downloadcount * 100
                        + ",downloadCount * 100 / totalSize="
                        + downloadcount * 100 / contentSize + ",down_step="
                        + down_step + ",updateCount=" + updateCount);

                // The first chunk always broadcasts; after that a broadcast needs percent minus
                // step to be at least updateCount. With a 200000-byte body, the first 1024 bytes
                // give percent 0 and broadcast 1; at 4096 bytes percent is 2, 2-1=1>=1, so it
                // broadcasts 2. At most one broadcast is sent per chunk.
                if (updateCount == 0
                        || ((downloadcount * 100 / contentSize) - down_step) >= updateCount) {

                    updateCount++;
                    ELog.i("CheckAppUpdataStatus", "updateCount="
                            + updateCount);
                    Intent intent_process = new Intent("cn.com.zalrifen.qushangxue.attendance.receiver.UpdataAppProcessReceiver");
                    intent_process.putExtra("Appflag", AppFlag);
                    intent_process.putExtra("tag_process", OnUpdataAppProcessListener.TAG_PROCESS);
                    // "process" is the broadcast counter, not the raw percentage. It rises by one
                    // per broadcast and falls behind the percentage when one chunk crosses several
                    // points.
                    intent_process.putExtra("process", updateCount);
                    sendBroadcast(intent_process);

                }

            }

        }
        } finally {
            // The nested finally still closes the file stream and disconnects even if closing the
            // input stream throws.
            try {
                if (is != null) {
                    is.close();
                }
            } finally {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                conn.disconnect();
            }
        }
        return downloadcount;

    }

    /**
     * Maps the download result to exactly one message: a positive byte count gives DOWN_OK, -1
     * gives SPACE_IS_NOT_ENOUGH, 0 gives DOWN_ERROR, and any exception also gives DOWN_ERROR.
     */
    private class DownLoadThread extends Thread {
        @Override
        public void run() {
            Message message = new Message();
            try {
                long downLoadFileSize = downloadUpdateFile(down_url, updateFile
                        .toString());
                if (downLoadFileSize > 0) {
                    // 下载成功
                    message.what = DOWN_OK;
                    handler.sendMessage(message);
                } else if (downLoadFileSize == -1) {
                    message.what = SPACE_IS_NOT_ENOUGH;
                    handler.sendMessage(message);
                } else {
                    message.what = DOWN_ERROR;
                    handler.sendMessage(message);

                }
            } catch (Exception e) {
                e.printStackTrace();
                ELog.i("printStackTrace", e.getMessage());
                message.what = DOWN_ERROR;
                handler.sendMessage(message);

            }

        }
    }

    /**
     * Static nested handler built on WeakReferenceHandler. The service is passed to its
     * constructor and handed back as the first argument of each callback, where its fields are
     * read directly.
     */
    private static class MyHandler extends WeakReferenceHandler<DownLoadService> {

        MyHandler(DownLoadService service) {
            super(service);
        }

        @Override
        public void WeakReferenceHandleMessage(DownLoadService service, Message msg) {
            String myMD5 = null;
            boolean md5Failed = false;
            switch (msg.what) {
                case DOWN_OK:// 下载成功
                    // The MD5 of the written file is computed for every successful download,
                    // before the immediate and deferred paths split.
                    myMD5 = MD5.getMD5(service.updateFile);

                    if (service.isNeedUpdataNow) {
                        Intent updataAppProcessOK_Intent = new Intent("cn.com.zalrifen.qushangxue.attendance.receiver.UpdataAppProcessReceiver");
                        // On the immediate path, a mismatch is reported only when the server sent
                        // an MD5; a null local hash then counts as a mismatch. A mismatch
                        // broadcasts TAG_ERROR_MD5 with the local hash; otherwise TAG_END carries
                        // the version, server MD5 and absolute APK path. md5Failed is never set on
                        // this path.
                        if (service.md5_Server != null && (myMD5 == null || !myMD5.equalsIgnoreCase(service.md5_Server))) {
                            updataAppProcessOK_Intent.putExtra("tag_process", OnUpdataAppProcessListener.TAG_ERROR_MD5);
                            updataAppProcessOK_Intent.putExtra("md5", myMD5);
                        } else {


                            updataAppProcessOK_Intent.putExtra("tag_process", OnUpdataAppProcessListener.TAG_END);
                            updataAppProcessOK_Intent.putExtra("version", service.serverAppVersion);
                            updataAppProcessOK_Intent.putExtra("md5", service.md5_Server);
                            updataAppProcessOK_Intent.putExtra("apkPath", service.updateFile.getAbsolutePath());
                        }
                        updataAppProcessOK_Intent.putExtra("Appflag", service.AppFlag);
                        service.sendBroadcast(updataAppProcessOK_Intent);
                    } else {
                        // 需要校验md5，比对成功后
                        if (service.app_name.equals("FaceCollApp.apk")) {
                            // On the deferred path, each of the two face apps compares hashes. If
                            // md5_Server is null, equalsIgnoreCase returns false, which also
                            // counts as a failure. A failure deletes the file and sets md5Failed;
                            // a match saves an APPInfo with the version, package name, path and
                            // MD5 under that app's key. Any other app skips the comparison and
                            // writes a pending-update flag, MD5 and path into shared preferences.
                            if (myMD5 == null || !myMD5.equalsIgnoreCase(service.md5_Server)) {
                                service.updateFile.delete();
                                md5Failed = true;
                            } else {
                                UpDataFromInternet upDataFromInternet = new UpDataFromInternet();
                                APPInfo apkInfo = new APPInfo(service.serverAppVersion,
                                        "com.bririrel.jsx.facecollcalu",
                                        service.updateFile.getPath(), service.md5_Server);
                                upDataFromInternet
                                        .saveObject(UpDataFromInternet.faceApkInfo,
                                                apkInfo);
                            }

                        } else if (service.app_name.equals("FaceServiceAndroid.apk")) {
                            if (myMD5 == null || !myMD5.equalsIgnoreCase(service.md5_Server)) {
                                service.updateFile.delete();
                                md5Failed = true;
                            } else {
                                UpDataFromInternet upDataFromInternet = new UpDataFromInternet();
                                APPInfo apkInfo = new APPInfo(service.serverAppVersion,
                                        "com.bririrel.jsx.faceipcconn",
                                        service.updateFile.getPath(), service.md5_Server);
                                upDataFromInternet
                                        .saveObject(UpDataFromInternet.faceServiceApkInfo,
                                                apkInfo);
                            }

                        } else {

                            // 示意网络已经下载 待安装
                            UtilsSPWriteRead.writeInfoToSpWithPath(service,
                                    Const.FILE_NAME_MY_SP, "spNeedUpdata",
                                    "spNeedUpdataKey", true);
                            // 存入需要更新的文件md5
                            UtilsSPWriteRead.writeInfoToSpWithPath(service,
                                    Const.FILE_NAME_MY_SP, "spNeedUpdata",
                                    "spNeedUpdataKeyMD5", service.md5_Server);
                            // 存入需要更新的文件path
                            UtilsSPWriteRead.writeInfoToSpWithPath(service,
                                    Const.FILE_NAME_MY_SP, "spNeedUpdata",
                                    "spNeedUpdataKeyPath", service.updateFile.getAbsolutePath());
                        }

                    }
                    // The status is written on both paths. The main app always gets HADDOWNLOAD,
                    // whatever the hash result; each face app gets FAILED when md5Failed is set
                    // and SUCCESS otherwise.
                    switch (service.AppFlag) {
                        case OnUpdataAppProcessListener.APP_FLAG_ATTEN:
                            MyApplication.machine.setCheckAppUpdataStatus(service, CheckAppUpdataStatus.HADDOWNLOAD);
                            break;

                        case OnUpdataAppProcessListener.APP_FLAG_FACE:

                            MyApplication.machine.setCheckFaceAppUpdataStatus(service, md5Failed ? CheckAppUpdataStatus.FAILED : CheckAppUpdataStatus.SUCCESS);
                            break;

                        case OnUpdataAppProcessListener.APP_FLAG_FACE_SERVICE:
                            MyApplication.machine.setCheckFaceAppSereviceUpdataStatus(service, md5Failed ? CheckAppUpdataStatus.FAILED : CheckAppUpdataStatus.SUCCESS);
                            break;
                    }
                    // The service stops itself only after the status and any broadcast are done,
                    // so each start handles one download.
                    service.stopSelf();

                    break;

                case DOWN_ERROR:
                    // A failed download marks the matching app FAILED, and sends an error
                    // broadcast only when immediate progress was requested.
                    switch (service.AppFlag) {
                        case OnUpdataAppProcessListener.APP_FLAG_ATTEN:
                            MyApplication.machine.setCheckAppUpdataStatus(service, CheckAppUpdataStatus.FAILED);
                            break;

                        case OnUpdataAppProcessListener.APP_FLAG_FACE:

                            MyApplication.machine.setCheckFaceAppUpdataStatus(service, CheckAppUpdataStatus.FAILED);
                            break;

                        case OnUpdataAppProcessListener.APP_FLAG_FACE_SERVICE:
                            MyApplication.machine.setCheckFaceAppSereviceUpdataStatus(service, CheckAppUpdataStatus.FAILED);
                            break;
                    }
                    if (service.isNeedUpdataNow) {
                        Intent updataAppProcessERROR_Intent = new Intent("cn.com.zalrifen.qushangxue.attendance.receiver.UpdataAppProcessReceiver");
                        updataAppProcessERROR_Intent.putExtra("tag_process", OnUpdataAppProcessListener.TAG_ERROR);
                        updataAppProcessERROR_Intent.putExtra("Appflag", service.AppFlag);
                        service.sendBroadcast(updataAppProcessERROR_Intent);
                    }
                    service.stopSelf();


                    break;
                case SPACE_IS_NOT_ENOUGH:
                    // Same pattern as DOWN_ERROR, but the status is SDCARD_NOT_ENOUGH and the
                    // broadcast uses the low-storage tag.
                    switch (service.AppFlag) {
                        case OnUpdataAppProcessListener.APP_FLAG_ATTEN:
                            MyApplication.machine.setCheckAppUpdataStatus(service, CheckAppUpdataStatus.SDCARD_NOT_ENOUGH);
                            break;

                        case OnUpdataAppProcessListener.APP_FLAG_FACE:

                            MyApplication.machine.setCheckFaceAppUpdataStatus(service, CheckAppUpdataStatus.SDCARD_NOT_ENOUGH);
                            break;

                        case OnUpdataAppProcessListener.APP_FLAG_FACE_SERVICE:
                            MyApplication.machine.setCheckFaceAppSereviceUpdataStatus(service, CheckAppUpdataStatus.SDCARD_NOT_ENOUGH);
                            break;
                    }
                    if (service.isNeedUpdataNow) {
                        Intent updataAppProcessERROR_Intent = new Intent("cn.com.zalrifen.qushangxue.attendance.receiver.UpdataAppProcessReceiver");
                        updataAppProcessERROR_Intent.putExtra("tag_process", OnUpdataAppProcessListener.TAG_ERROR_SDCARD_NOT_ENOUGH);
                        updataAppProcessERROR_Intent.putExtra("Appflag", service.AppFlag);
                        service.sendBroadcast(updataAppProcessERROR_Intent);
                    }
                    service.stopSelf();


                    break;

            }
        }
    }

}
