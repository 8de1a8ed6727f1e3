/*
 * Decodes download-progress broadcasts for app updates and dispatches each to one
 * OnUpdataAppProcessListener method. The integer extra under "tag_process" picks the stage (start,
 * progress, end, download error, MD5 error, storage full), and each stage reads only its own
 * extras, all keyed by the interface constants. Every callback also receives the "Appflag"
 * integer, so one listener can serve several updatable apps.
 */
package cn.com.zalrifen.qushangxue.attendance.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 更新版本进度升级接收器
 */
public class UpdataAppProcessReceiver extends BroadcastReceiver {
    public static final String action = "cn.com.zalrifen.qushangxue.attendance.receiver.UpdataAppProcessReceiver";
    private OnUpdataAppProcessListener onUpdataAppProcessListener;
    private IntentFilter intentFilter;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (onUpdataAppProcessListener != null) {
            // A missing tag defaults to 0, which matches no case, so such a broadcast is ignored;
            // unknown values are ignored the same way.
            int tag = intent.getIntExtra(OnUpdataAppProcessListener.TAG, 0);
            // A missing flag gives 0, which equals none of the APP_FLAG_* constants.
            int appFlag = intent.getIntExtra(OnUpdataAppProcessListener.APP_FLAG, 0);
            switch (tag) {
                case OnUpdataAppProcessListener.TAG_START:
                    boolean isNeedInstallnow = intent.getBooleanExtra(OnUpdataAppProcessListener.ISNEEDINSTALLNOW, false);
                    String app_name = intent.getStringExtra(OnUpdataAppProcessListener.APP_NAME);
                    onUpdataAppProcessListener.startDownLoadUpdata(appFlag, isNeedInstallnow, app_name);
                    break;
                case OnUpdataAppProcessListener.TAG_PROCESS:
                    // Example: tag_process=2 with process=45 and Appflag=1 calls
                    // processDownLoadUpdata(1, 45); without a process extra the listener sees 0.
                    int process = intent.getIntExtra(OnUpdataAppProcessListener.PROCESS, 0);
                    onUpdataAppProcessListener.processDownLoadUpdata(appFlag, process);
                    break;
                case OnUpdataAppProcessListener.TAG_END:
                    String apkpath = intent.getStringExtra(OnUpdataAppProcessListener.APKPATH);
                    // The "version" extra is passed into the parameter declared as update_info.
                    String version = intent.getStringExtra(OnUpdataAppProcessListener.APP_VERSION);
                    String md5 = intent.getStringExtra(OnUpdataAppProcessListener.MD5_2);
                    onUpdataAppProcessListener.endDownLoadUpdata(appFlag, apkpath, version, md5);
                    break;
                case OnUpdataAppProcessListener.TAG_ERROR:

                    onUpdataAppProcessListener.error_download(appFlag);
                    break;
                case OnUpdataAppProcessListener.TAG_ERROR_MD5:
                    // Same "md5" key the end stage reads, so the listener gets whatever the sender
                    // put there, or null.
                    String md52 = intent.getStringExtra(OnUpdataAppProcessListener.MD5_2);
                    onUpdataAppProcessListener.error_md5(appFlag, md52);
                    break;
                case OnUpdataAppProcessListener.TAG_ERROR_SDCARD_NOT_ENOUGH:
                    onUpdataAppProcessListener.error_SDCardNotEnough(appFlag);
                    break;
            }
        }
    }

    public IntentFilter getIntentFilter() {
        return intentFilter;
    }

    public UpdataAppProcessReceiver(OnUpdataAppProcessListener onUpdataAppProcessListener) {
        this.onUpdataAppProcessListener = onUpdataAppProcessListener;
        intentFilter = new IntentFilter(action);
    }

    public interface OnUpdataAppProcessListener {
        String PROCESS = "process";


        /**
         * Key of the stage selector; the TAG_* values below are its valid values, all nonzero, so
         * the default 0 never matches.
         */
        String TAG = "tag_process";
        //开始下载
        int TAG_START = 1;
        //正在下载
        int TAG_PROCESS = 2;
        //结束下载
        int TAG_END = 3;
        //下载出错
        int TAG_ERROR = 4;
        //下载出错md5
        int TAG_ERROR_MD5 = 5;
        //sdcard空间不足
        int TAG_ERROR_SDCARD_NOT_ENOUGH = 6;
        /**
         * Boolean key read only for TAG_START; a missing extra means false.
         */
        String ISNEEDINSTALLNOW = "isNeedInstallnow";
        //MD5
        String MD5_2 = "md5";
        //app版本
        String APP_VERSION = "version";
        //apk存放location
        String APKPATH = "apkPath";
        //app名称
        String APP_NAME = "appname";
        //需要更新版本分类标志
        String APP_FLAG = "Appflag";
        //考勤
        int APP_FLAG_ATTEN = 1;
        //人脸识别
        int APP_FLAG_FACE = 2;
        //守护进程
        int APP_FLAG_FACE_SERVICE = 3;

        void startDownLoadUpdata(int appFlag, boolean isNeedInstallNow, String app_name);

        void processDownLoadUpdata(int appFlag, int process);

        /**
         * Receives, in order, the apkPath, version and md5 extras.
         */
        void endDownLoadUpdata(int appFlag, String apkFilePath, String update_info, String md5);

        void error_download(int appFlag);

        void error_md5(int appFlag, String md5);

        void error_SDCardNotEnough(int appFlag);

    }
}
