package cn.com.zalrifen.qushangxue.attendance;

import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDevNeedFindDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDoorDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.OneVersions;
import cn.com.zalrifen.qushangxue.attendance.enums.CardNumType;
import cn.com.zalrifen.qushangxue.attendance.enums.CheckAppUpdataStatus;
import cn.com.zalrifen.qushangxue.attendance.enums.MenJinStatusType;
import cn.com.zalrifen.qushangxue.attendance.enums.SettingDialogShowType;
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
import cn.com.zalrifen.qushangxue.attendance.receiver.SettingReceiver;
import cn.com.zalrifen.qushangxue.attendance.receiver.UpdataAppProcessReceiver;
import cn.com.zalrifen.qushangxue.attendance.server.DownLoadService;
import cn.com.zalrifen.qushangxue.attendance.service.BDGPSLocaSend;
import cn.com.zalrifen.qushangxue.attendance.service.MenJinDoorComparator;
import cn.com.zalrifen.qushangxue.attendance.service.MyHandler;
import cn.com.zalrifen.qushangxue.attendance.service.SettingDialog;
import cn.com.zalrifen.qushangxue.attendance.service.Tools;
import cn.com.zalrifen.qushangxue.attendance.service.UpDataFromInternet;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.MD5;
import cn.com.zalrifen.utils.UtilsAboutSystem;
import cn.com.zalrifen.utils.UtilsPic;
import cn.com.zalrifen.utils.UtilsTheadPool;
import cn.com.zalrifen.utils.domains.APPInfo;
import cn.com.zalrifen.utils.enums.ServerType;
import cn.com.zalrifen.utils.interfaces.DebugValuse;
import cn.com.zalrifen.utils.receivers.OnGetFileServerSuccessListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Main attendance screen. It extends SerialPortActivity and registers itself as the listener for
 * the timer, settings, update, card-number, face and network callbacks, so each of those
 * interfaces is implemented on this one instance.
 */
public class MainActivity extends SerialPortActivity implements OnMyTimerListener
        , OnUpdataUserInfoListener, OnGetCommandsListener, SettingReceiver.OnSettingListener
        , SurfaceHolder.Callback, OnINotifyUIListener, UpdataAppProcessReceiver.OnUpdataAppProcessListener
        , OnGetCardNumFromWhereListener, OnInitMenJinSettingListener, OnPermissionGetErrorListener
        , OnNetLoweListener, OnGetRFIDCardNumListener, OnGetFileServerSuccessListener
        , OnGetFaceIDListener, OnDownLoadFaceDataListener {
    private SurfaceView mSurfaceView;
    public MyHandler mHandler;
    SettingDialog settingDialog;
    private TextView tv_rfid_num;
    private TextView tv_verdion;
    public TextView tv_time_main;
    public TextView tv_dataverdion;
    public EditText et_cardnum_main;
    private TextView tv_cardnum_main;
    private TextView tv_name_main, tv_net, tv_rec;
    private TextView tv_className;
    public TextView tv_error_net_msg;
    private ImageView iv_head_main_1, iv_head_main_2, iv_head_main_3, iv_head_main_4;
    public ImageView iv_wifi_main, iv_gps_main;
    private TextView conn_statu, write_statu, recoder_statu, send_statu;
    private LinearLayout ll_main_main, ll_log_main, ll_pic_main, ll_dataversion_main;
    private RelativeLayout rl_camera_main;
    private LinearLayout ll_main_item;
    ArrayList<MenJinDoorDomain> doorDomains;
    private boolean isHadSetView;
    /**
     * 定位并上传
     */
    BDGPSLocaSend locaSend;

    /**
     * Checks for a face-collection APK update. It does nothing over the network unless face mode
     * is on. The network and file work runs on the pool thread, and results go back through
     * mHandler messages. The status moves DOING first, then SUCCESS or FAILED, except on the
     * download path, where it is set to SUCCESS before the service starts.
     */
    public void checkFaceAppUpdata(final boolean isManuCheck) {
        if (MyApplication.machine.isOpenFace()) {
            UtilsTheadPool.runThead(() -> {
                MyApplication.machine.setCheckFaceAppUpdataStatus(MainActivity.this, CheckAppUpdataStatus.DOING);
                // The progress text is shown only for automatic checks. checkAppUpdata does the
                // opposite and shows it only for manual checks.
                if (!isManuCheck) {
                    EMessage.obtain(mHandler, 16, "正在检测人脸采集软件更新...");
                }
                File dest_dir = new File(ConstFace.appDownLoadDir);
                if (!dest_dir.exists()) {
                    dest_dir.mkdirs();
                }
                File localApk = new File(dest_dir, "FaceCollApp.apk");
                String localVersion = null;
                // A cached APK counts as installed only if the server-side info matches both the
                // expected package name and the file's MD5. A mismatching file is deleted, so a
                // partial or stale download is never reported as current. If the info lookup
                // returns something other than APPInfo, the file is kept but localVersion stays
                // null, so any server version triggers a download.
                if (localApk.exists()) {
                    Object object = new UpDataFromInternet().getObject(UpDataFromInternet.faceApkInfo);
                    if (object instanceof APPInfo) {
                        APPInfo serverInfo = (APPInfo) object;
                        String md5 = MD5.getMD5(localApk);
                        if (serverInfo.getPackageName().equals("com.bririrel.jsx.facecollcalu") && md5.equalsIgnoreCase(serverInfo.getMD5())) {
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
                // Message 17 is sent once the request returns, whatever the result, before the
                // outcome is examined.
                EMessage.obtain(mHandler, 17);
                // Only a null response marks the check FAILED. A non-200 result code and an equal
                // version both end as SUCCESS with no download. The version comparison is plain
                // string equality against the cached version.
                if (allVersion == null || allVersion.getResultCode(MainActivity.this) != 200 || allVersion.getVersion().getVersion().equals(localVersion)) {
                    if (!isManuCheck) {
                        EMessage.obtain(mHandler, 42);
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
                    // The face-app download UI is shown for automatic checks and hidden for manual
                    // ones, the reverse of checkAppUpdata.
                    intent.putExtra("IS_NEED_SHOW_DOWNLOAD", !isManuCheck);
                    intent.putExtra("app_md5", allVersion.getVersion().getHash());
                    intent.putExtra("ServerAppVersion", allVersion.getVersion().getVersion());
                    intent.putExtra("Key_Down_Url", allVersion.getVersion().getUpdateURL());
                    startService(intent);
                }
            });
        } else {
            if (!isManuCheck) {
                EMessage.obtain(mHandler, 42);
            }
            MyApplication.machine.setCheckFaceAppUpdataStatus(MainActivity.this, CheckAppUpdataStatus.SUCCESS);
        }
    }

    /**
     * Checks for an update of this app. Debug builds never check. With no network, message 0 is
     * sent even for automatic checks, and the status is not touched.
     */
    public void checkAppUpdata(final boolean isManuCheck) {
        if (DebugValuse.deBug) {
            //测试阶段不升级
            if (isManuCheck) {
                EMessage.obtain(mHandler, 0);
            }
            return;
        }
        if (!isCanGetNet()) {
            EMessage.obtain(mHandler, 0);
            return;
        }
        UtilsTheadPool.runThead(() -> {
            MyApplication.machine.setCheckAppUpdataStatus(MainActivity.this, CheckAppUpdataStatus.DOING);
            saveLog("检测更新APP ");
            if (isManuCheck) {
                EMessage.obtain(mHandler, 16, "正在检测更新APP");
            }
            cn.com.zalrifen.qushangxue.attendance.media.Tools tools = new cn.com.zalrifen.qushangxue.attendance.media.Tools();
            OneVersions allVersion = Tools.getObjectFromGson(tools.getNetByNameOrIp_Get(
                    new String[]{"Api", "CheckICUpdate"},
                    new String[]{"ICID", "Version"},
                    new String[]{MyApplication.machine.getICID(), UtilsAboutSystem.getVersionName(MainActivity.this)}).getNet(),
                    OneVersions.class);
            EMessage.obtain(mHandler, 17);
            if (allVersion != null && allVersion.getResultCode(MainActivity.this) == 200) {
                // Any difference between the local and server version strings starts a download,
                // including a server version that is lower. On this branch the status is left at
                // DOING.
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
                        EMessage.obtain(mHandler, 0);
                    }
                }
            } else {
                if (isManuCheck) {
                    EMessage.obtain(mHandler, 0);
                }
                MyApplication.machine.setCheckAppUpdataStatus(MainActivity.this, CheckAppUpdataStatus.FAILED);
            }
        });
    }

    /**
     * Registers this activity as the surface callback, so the surfaceCreated/Changed/Destroyed
     * handlers run for the camera surface. mSurfaceView must already be found by findID.
     */
    private void InitSurfaceView() {
        ELog.i("releaseCamera", "mSurfaceView=" + mSurfaceView);
        SurfaceHolder holder = mSurfaceView.getHolder();
        holder.addCallback(this);
        // PUSH_BUFFERS matters only on old Android versions. Newer ones ignore it and pick the
        // type themselves.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceView.setVisibility(SurfaceView.VISIBLE);
    }


    /**
     * Binds views and fills the version and debug labels. It must run before setOnclick,
     * InitSurfaceView and initViewByHeadStatus, which use these fields.
     */
    private void findID() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Low-profile mode dims the system bars on this kiosk-style screen.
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
        // The builder starts empty and gets the "Debug" prefix only in debug builds. Each flag
        // appends a line starting with a newline, so without the prefix the text starts with a
        // blank line.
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
        // tv_rec keeps its layout text unless at least one debug line was added.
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
        // The field is only a sink for USB reader keystrokes, so the cursor is hidden.
        et_cardnum_main.setCursorVisible(false);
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
     * Starts GPS reporting only once. locaSend being non-null means it is already running.
     */
    private void initGPS() {
        if (locaSend == null) {
            openGPSServer();
        } else {
            ELog.i("CheckUserDataRunnable", "已经开启了GPS,不用开了");
        }
    }

    /**
     * Rebuilds doorDomains as a new list each call, so code holding the old list keeps the old
     * contents. Disabled doors are skipped. With no devices, the list is empty.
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
        // A second pass sets each door's online flag from the device whose ID matches. If two
        // device entries share an ID, the last one wins. A door with no matching device keeps its
        // previous flag.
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
     * Moves existing views into a new header layout. The isHadSetView guard makes it run once,
     * because a second pass would add already-moved views again.
     */
    public void initViewByHeadStatus() {
        if (!isHadSetView) {
            // Each view is removed from its old parent before it is added here. addView throws if
            // the child still has a parent.
            ll_main_item.removeView(tv_name_main);
            ll_main_item.removeView(tv_cardnum_main);
            rl_camera_main.removeView(ll_dataversion_main);
            rl_camera_main.removeView(ll_log_main);
            ll_main_main.removeView(ll_pic_main);
            ll_dataversion_main.setBackgroundColor(Color.TRANSPARENT);
            RelativeLayout myRelativeLayout = new RelativeLayout(MainActivity.this);
            LinearLayout myLinearLayout = new LinearLayout(MainActivity.this);
            myLinearLayout.setOrientation(LinearLayout.VERTICAL);
            // The header is as wide as the screen width (index 0 of getScreenWAH).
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
            // Clears ll_log_main before the status TextViews are added to the right-hand column.
            // Any of them still inside it would otherwise make addView throw.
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

    /**
     * Applies the shared gray colour and small size used by log and status labels. The size value
     * comes from a dimension resource.
     */
    private void setTextAndColorLogs(TextView textView) {
        textView.setTextColor(getResources().getColor(R.color.gray_text));
        textView.setTextSize(getResources().getDimension(R.dimen.gray_text_small));
    }

    private void setOnclick() {
        // Each tap asks SettingDialog.getInstance again and replaces the held reference.
        iv_wifi_main.setOnClickListener(v -> {
            settingDialog = SettingDialog.getInstance(MainActivity.this, MainActivity.this, SettingDialogShowType.CHANGE, mHandler);
        });
        et_cardnum_main.setOnKeyListener((v, keyCode, event) -> {
            //输入完,点了确定按钮
            if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                onGetCarNum(CardNumType.USB, et_cardnum_main.getText().toString().trim());
            }
            // Returning false lets the EditText still process the key normally.
            return false;
        });
    }

    /**
     * Sends a scanned card number to the settings dialog when it is open and returns true. It
     * returns false when no dialog is showing, so the caller treats the scan as a normal card
     * swipe.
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
}
