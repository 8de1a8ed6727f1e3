/*
 * Builds and shows a non-cancelable advanced-settings dialog for the attendance device. It loads
 * flags from a SettingExpertBooleanDomain into checkboxes and writes them back into the same
 * object when the user confirms, then hands it to a listener. The constructor does everything:
 * showDialog binds widgets in findID, wires listeners, selects the spinner entry, runs initData
 * and shows the dialog. Checkbox changes show or hide dependent buttons and sections, and buttons
 * open configuration activities. Backup, restore and reset end in result boxes or an app restart.
 */
package cn.com.zalrifen.qushangxue.attendance.service;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import cn.com.zalrifen.qushangxue.attendance.FaceMachineConfigActivity;
import cn.com.zalrifen.qushangxue.attendance.HKCameraConfigActivity;
import cn.com.zalrifen.qushangxue.attendance.LocaTimeSettingActivity;
import cn.com.zalrifen.qushangxue.attendance.MainActivity;
import cn.com.zalrifen.qushangxue.attendance.MenJinConfig_WeiGeng;
import cn.com.zalrifen.qushangxue.attendance.MenJinConfig_XX;
import cn.com.zalrifen.qushangxue.attendance.MyApplication;
import cn.com.zalrifen.qushangxue.attendance.OtherModuleArgumentsConfigActivity;
import cn.com.zalrifen.qushangxue.attendance.R;
import cn.com.zalrifen.qushangxue.attendance.RFIDConfigActivity;
import cn.com.zalrifen.qushangxue.attendance.adapter.SettingSpinnerAdapter;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.SettingExpertBooleanDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.SettingSpannerShow;
import cn.com.zalrifen.qushangxue.attendance.interfaces.Const;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnThreadProgressListener;
import cn.com.zalrifen.utils.UtilsSPWriteRead;
import cn.com.zalrifen.utils.interfaces.OnPopMenuClickListener;
import cn.com.zalrifen.utils.services.ShowPopMenu_ListView;
import cn.com.zalrifen.utils.services.ShowWarningMsgBox;

import java.io.File;
import java.util.ArrayList;

/**
 * One instance serves as the listener for all its checkboxes and buttons, so both callbacks
 * dispatch on the view id; any new widget needs a matching case there.
 */
public class SettingExpertDialog implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Becomes true only after show() in showDialog and false only in the positive-button handler;
     * with the dialog non-cancelable, that handler is the one shown way to close it.
     */
    private boolean isShow;

    /**
     * Set to true by every button that opens a configuration activity, not just the door-access
     * one, and passed to expertBack on confirm.
     */
    private boolean hadSetMenJin = false;//是否配置过

    private AlertDialog.Builder builder;
    private CheckBox cb_autostart_setting;
    private CheckBox cb_opendoor_setting;
    private CheckBox cb_usephone_setting;
    private Spinner sn_menjin_setting;
    private CheckBox cb_usebackcamera_setting;
    private CheckBox cb_perviewmirroring_setting;
    private Button btn_config_menjin;
    private Button btn_loca_time_setting;
    private LinearLayout ll_loca_time_setting;
    private CheckBox cb_upload4g_setting;
    private CheckBox cb_cleargateway_setting;//启用清除猫眼门禁配置
    private CheckBox cb_rfid_check_setting;//使用RFID考勤
    private CheckBox cb_use_hk_camera_setting;//使用HK摄像头
    private CheckBox cb_not_use_time_limit_setting;//不用时间限制
    private CheckBox cb_use_loca_time_limit_setting;//使用本地时间限制
    private Button btn_rfid_config_menjin;
    private Button btn_use_hk_camera_setting;
    private Button btn_reset_config_menjin;
    private Button btn_backup_config_menjin;
    private Button btn_restore_config_menjin;
    private Button btn_other_module_config;
    private LinearLayout ll_rfid_check_setting;//rfid考勤布局
    private LinearLayout ll_menjin_setting;
    private CheckBox cb_use_face_atten_setting;//使用人脸考勤制
    private Button btn_use_face_atten_setting;//使用人脸考勤配置按钮
    /**
     * Mutated in place: the constructor and showDialog may clear its back-camera flag before the
     * user sees anything, and the positive handler overwrites its fields.
     */
    private SettingExpertBooleanDomain booleanDomain;
    private SettingDialog.OnExpertSettingBackListener expertSettingBackListener;
    /**
     * Starts as the stored choice and is replaced by each spinner selection; onClick reads its
     * type for the door-access config button, so it must be non-null by then.
     */
    private MenJinDomain choiceMenJinDomain;
    /**
     * Filled in the constructor with one MenJinDomain of type 1, so the spinner offers a single
     * entry; elements are cast back to MenJinDomain when matched.
     */
    private ArrayList<SettingSpannerShow> menJinDomains;
    /**
     * Cast to Activity for runOnUiThread and the popup menu, so it must be an Activity, not an
     * application context.
     */
    Context context;

    /**
     * Constructing the object shows the dialog at once, so callers never call showDialog
     * themselves.
     */
    SettingExpertDialog(Context context, SettingExpertBooleanDomain detailsDomain,
                        SettingDialog.OnExpertSettingBackListener expertSettingBackListener) {
        this.booleanDomain = detailsDomain;
        this.expertSettingBackListener = expertSettingBackListener;
        this.context = context;

        choiceMenJinDomain = detailsDomain.getChoiceMenJinDomain();
        // With the phone camera option off, the back-camera flag is cleared before the UI reads
        // it, so that flag can't stay on without the phone option.
        if (!detailsDomain.isChecked_usePhone())
            detailsDomain.setChecked_useBackCamera(false);
        menJinDomains = new ArrayList<>();
        menJinDomains.add(new MenJinDomain(1));
        showDialog();
    }


    /**
     * Reflects the isShow field, which is only cleared when the user confirms.
     */
    public boolean isShow() {
        return isShow;
    }

    /**
     * Must run before any listener wiring or initData, since both dereference these fields; each
     * id has to exist in the seeting_expert layout or the field stays null.
     */
    private void findID(View view) {
        //checkbox find
        cb_use_face_atten_setting = view.findViewById(R.id.cb_use_face_atten_setting);
        cb_upload4g_setting = view.findViewById(R.id.cb_upload4g_setting);
        cb_autostart_setting = view.findViewById(R.id.cb_autostart_setting);
        cb_usephone_setting = view.findViewById(R.id.cb_usephone_setting);
        cb_usebackcamera_setting = view.findViewById(R.id.cb_usebackcamera_setting);
        cb_perviewmirroring_setting = view.findViewById(R.id.cb_perviewmirroring_setting);
        cb_cleargateway_setting = view.findViewById(R.id.cb_cleargateway_setting);
        cb_rfid_check_setting = view.findViewById(R.id.cb_rfid_check_setting);
        cb_use_hk_camera_setting = view.findViewById(R.id.cb_use_hk_camera_setting);
        cb_not_use_time_limit_setting = view.findViewById(R.id.cb_not_use_time_limit_setting);
        cb_use_loca_time_limit_setting = view.findViewById(R.id.cb_use_loca_time_limit_setting);

        //btn fin
        btn_rfid_config_menjin = view.findViewById(R.id.btn_rfid_config_menjin);
        btn_use_hk_camera_setting = view.findViewById(R.id.btn_use_hk_camera_setting);
        ll_loca_time_setting = view.findViewById(R.id.ll_loca_time_setting);
        btn_reset_config_menjin = view.findViewById(R.id.btn_reset_config_menjin);
        btn_other_module_config = view.findViewById(R.id.btn_other_module_config);


        cb_opendoor_setting = view.findViewById(R.id.cb_opendoor_setting);
        //linearLayout findID
        ll_rfid_check_setting = view.findViewById(R.id.ll_rfid_check_setting);
        ll_menjin_setting = view.findViewById(R.id.ll_menjin_setting);
        sn_menjin_setting = view.findViewById(R.id.sn_menjin_setting);
        btn_config_menjin = view.findViewById(R.id.btn_config_menjin);
        btn_loca_time_setting = view.findViewById(R.id.btn_loca_time_setting);
        btn_use_face_atten_setting = view.findViewById(R.id.btn_use_face_atten_setting);
        btn_backup_config_menjin = view.findViewById(R.id.btn_backup_config_menjin);
        btn_restore_config_menjin = view.findViewById(R.id.btn_restore_config_menjin);
    }

    /**
     * The positive handler is registered before findID, which is fine because it only reads the
     * widgets when clicked, by which time they are bound.
     */
    private void showDialog() {
        builder = new AlertDialog.Builder(context);
        final View view = View.inflate(context, R.layout.seeting_expert, null);
        builder.setView(view);
        // Copies every checkbox state and the current spinner choice into booleanDomain; a hidden
        // back-camera box is saved as unchecked because every path that hides it also clears it.
        builder.setPositiveButton("确定", (dialog, which) -> {
            //保存数据
            booleanDomain.setChecked_auto(cb_autostart_setting.isChecked());
            booleanDomain.setChecked_useBackCamera(cb_usebackcamera_setting.isChecked());
            booleanDomain.setChecked_upload(cb_upload4g_setting.isChecked());
            booleanDomain.setChecked_cleargateway(cb_cleargateway_setting.isChecked());
            booleanDomain.setChecked_door(cb_opendoor_setting.isChecked());
            booleanDomain.setChecked_perview(cb_perviewmirroring_setting.isChecked());
            booleanDomain.setChoiceMenJinDomain(choiceMenJinDomain);
            booleanDomain.setChecked_usePhone(cb_usephone_setting.isChecked());
            booleanDomain.setChecked_rfid_atten(cb_rfid_check_setting.isChecked());
            booleanDomain.setChecked_HK(cb_use_hk_camera_setting.isChecked());
            booleanDomain.setChecked_not_use_time_limit(cb_not_use_time_limit_setting.isChecked());
            booleanDomain.setCheck_use_loca_time_limit(cb_use_loca_time_limit_setting.isChecked());
            booleanDomain.setCheck_use_face_atten(cb_use_face_atten_setting.isChecked());

            // The listener receives the same domain object given to the constructor, now updated,
            // plus whether any configuration activity was opened.
            expertSettingBackListener.expertBack(hadSetMenJin, booleanDomain);
            dialog.dismiss();
            isShow = false;
            // The builder is only used inside showDialog, so dropping it after confirm affects
            // nothing else here.
            builder = null;
        });

        findID(view);
        //判断是否是双摄像头处理
        int numberOfCameras = Camera.getNumberOfCameras();
        // The back-camera option is offered only with exactly two cameras and the phone option on.
        // Otherwise the stored flag is forced off, so initData shows it unticked.
        if (numberOfCameras == 2 && booleanDomain.isChecked_usePhone()) {
            cb_usebackcamera_setting.setVisibility(View.VISIBLE);
        } else {
            cb_usebackcamera_setting.setVisibility(View.GONE);
            booleanDomain.setChecked_useBackCamera(false);
        }
        btn_reset_config_menjin.setOnClickListener(this);
        btn_use_face_atten_setting.setOnClickListener(this);
        btn_rfid_config_menjin.setOnClickListener(this);
        cb_not_use_time_limit_setting.setOnCheckedChangeListener(this);
        cb_use_loca_time_limit_setting.setOnCheckedChangeListener(this);
        cb_use_face_atten_setting.setOnCheckedChangeListener(this);
        btn_loca_time_setting.setOnClickListener(this);
        btn_backup_config_menjin.setOnClickListener(this);
        btn_restore_config_menjin.setOnClickListener(this);
        btn_other_module_config.setOnClickListener(this);
        // Read once when the dialog opens; a later change to the machine's RFID setting is not
        // reflected until the dialog is rebuilt.
        ll_rfid_check_setting.setVisibility(MyApplication.machine.isOpenRFID() ? View.VISIBLE : View.GONE);

        // Listeners are attached before initData, so each setChecked there that changes a box's
        // state fires onCheckedChanged and sets the dependent views; a box already in its stored
        // state leaves them as the layout declares.
        cb_usephone_setting.setOnCheckedChangeListener(this);
        cb_rfid_check_setting.setOnCheckedChangeListener(this);
        cb_use_hk_camera_setting.setOnCheckedChangeListener(this);
        cb_opendoor_setting.setOnCheckedChangeListener(this);
        sn_menjin_setting.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Adapter items are the MenJinDomain objects from menJinDomains, so the cast holds
                // for the single type-1 entry.
                choiceMenJinDomain = (MenJinDomain) sn_menjin_setting.getAdapter().getItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Installed after the selection listener so the spinner's selection events reach that
        // listener from the start.
        SettingSpinnerAdapter adapter = new SettingSpinnerAdapter(menJinDomains, context);
        sn_menjin_setting.setAdapter(adapter);
        btn_config_menjin.setOnClickListener(this);
        btn_use_hk_camera_setting.setOnClickListener(this);

        //表示选中config中的值///////
        if (choiceMenJinDomain != null) {
            // Matches by menJinType rather than identity, because the stored choice is a different
            // object; e.g. a stored type 1 selects index 0, while a type with no match leaves the
            // spinner at its default.
            for (int i = 0; i < menJinDomains.size(); i++) {
                if (((MenJinDomain) menJinDomains.get(i)).getMenJinType() == choiceMenJinDomain.getMenJinType()) {
                    sn_menjin_setting.setSelection(i, true);
                    break;
                }
            }
        }
        /////////////////////////////////////
        initData();

        // Not cancelable, so the back key and outside touches don't close it; leaving needs the
        // positive button.
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        isShow = true;
    }

    /**
     * Schedules MainActivity one second ahead through an RTC alarm, then ends the process with
     * System.exit(0); without an AlarmManager the process still exits but nothing relaunches it.
     */
    public void restartApp() {
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent restartIntent = PendingIntent.getActivity(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager != null) {
            manager.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
        }
        System.exit(0);

    }

    /**
     * ll_menjin_setting is set directly because the door checkbox listener only fires when
     * setChecked actually changes its state.
     */
    private void initData() {
        ll_menjin_setting.setVisibility(booleanDomain.isChecked_door() ? View.VISIBLE : View.GONE);
        cb_upload4g_setting.setChecked(booleanDomain.isChecked_upload());
        cb_opendoor_setting.setChecked(booleanDomain.isChecked_door());
        cb_usephone_setting.setChecked(booleanDomain.isChecked_usePhone());
        cb_autostart_setting.setChecked(booleanDomain.isChecked_auto());
        cb_usebackcamera_setting.setChecked(booleanDomain.isChecked_useBackCamera());
        cb_perviewmirroring_setting.setChecked(booleanDomain.isChecked_perview());
        cb_rfid_check_setting.setChecked(booleanDomain.isChecked_rfid_atten());
        cb_use_hk_camera_setting.setChecked(booleanDomain.isChecked_HK());
        cb_not_use_time_limit_setting.setChecked(booleanDomain.isChecked_not_use_time_limit());
        cb_use_loca_time_limit_setting.setChecked(booleanDomain.isCheck_use_loca_time_limit());
        cb_use_face_atten_setting.setChecked(booleanDomain.isCheck_use_face_atten());
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_backup_config_menjin://备份当前的全部配置数据
                backUpAllSetting();
                break;
            case R.id.btn_config_menjin://门禁的配置
                hadSetMenJin = true;
                MainActivity.isCanOut = false;
                intent = null;
                // Type 1 opens MenJinConfig_WeiGeng and type 2 opens MenJinConfig_XX; any other
                // type starts nothing, though hadSetMenJin and isCanOut have already been changed.
                switch (choiceMenJinDomain.getMenJinType()) {
                    case 1:
                        intent = new Intent(context, MenJinConfig_WeiGeng.class);
                        break;
                    case 2:
                        intent = new Intent(context, MenJinConfig_XX.class);
                        break;
                }
                if (intent != null) {
                    intent.putExtra("title", "配置门禁");
                    context.startActivity(intent);
                }
                break;
            case R.id.btn_loca_time_setting://本地时间段考勤设置
                hadSetMenJin = true;
                MainActivity.isCanOut = false;
                intent = new Intent(context, LocaTimeSettingActivity.class);
                intent.putExtra("title", "配置本地考勤时间");
                intent.putExtra("doing", "保存");
                context.startActivity(intent);
                break;
            case R.id.btn_other_module_config://模块参数配置
                hadSetMenJin = true;
                MainActivity.isCanOut = false;
                intent = new Intent(context, OtherModuleArgumentsConfigActivity.class);
                intent.putExtra("title", "配置模块参数");
                intent.putExtra("doing", "保存");
                context.startActivity(intent);
                break;
            case R.id.btn_reset_config_menjin://清除全部配置并重启
                // Confirmation needs "y" typed in the box, case-insensitive, so "Y" also works;
                // empty or other text closes the prompt with no effect.
                AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                final EditText editText = new EditText(context);
                builder1.setView(editText).setTitle("提示")
                        .setMessage("我们将清除这台考勤机的全部信息，包括：\n" +
                                "*ICID及密码\n" +
                                "*视频录像及未发送的考勤机消息\n" +
                                "*已安装的门禁及阅读器配置\n" +
                                "*以及其他相关配置\n\n" +
                                "输入 \"y\" 确认操作")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("恢复设置", (dialog, which) -> {
                            String message = editText.getText().toString();
                            if (!TextUtils.isEmpty(message)) {
                                if (message.equalsIgnoreCase("y")) {
                                    // Only a "resetAll" flag is written to the
                                    // Const.FILE_NAME_MY_SP preferences here, and the restart
                                    // follows at once; this method deletes no data itself.
                                    UtilsSPWriteRead.writeInfoToSpWithPath(context, Const.FILE_NAME_MY_SP, "resetAll", "resetAll", true);
                                    restartApp();
                                }
                            }

                        }).show();
                break;
            case R.id.btn_restore_config_menjin://恢复备份的数据
                restoreAllSetting(v);
                break;
            case R.id.btn_rfid_config_menjin://门禁RFID配置
                hadSetMenJin = true;
                MainActivity.isCanOut = false;
                intent = new Intent(context, RFIDConfigActivity.class);
                intent.putExtra("title", "配置RFID考勤");
                intent.putExtra("doing", "保存");
                context.startActivity(intent);
                break;
            case R.id.btn_use_face_atten_setting://使用人脸考勤设备设置
                hadSetMenJin = true;
                MainActivity.isCanOut = false;
                intent = new Intent(context, FaceMachineConfigActivity.class);
                intent.putExtra("title", "配置人脸考勤设备");
                intent.putExtra("doing", "保存");
                context.startActivity(intent);
                break;
            case R.id.btn_use_hk_camera_setting://是否使用摄像头配置
                hadSetMenJin = true;
                MainActivity.isCanOut = false;
                intent = new Intent(context, HKCameraConfigActivity.class);
                intent.putExtra("title", "配置摄像头");
                context.startActivity(intent);
                break;
        }
    }


    ///////////////////////////////备份恢复部分开始///////////////////////////////////
    private void backUpAllSetting() {
        // onEnd posts to the UI thread before showing the result, so the message box is built
        // there whichever thread Tools calls back on.
        Tools.backUpSetting2String(new OnThreadProgressListener() {
            @Override
            public void onEnd(String result) {
                ((Activity) context).runOnUiThread(() -> {
                    ShowWarningMsgBox.show(context, "提示",
                            "备份结果：" + result,
                            "确定", (dialog, which) -> {
                            });
                });
            }

            @Override
            public void onStart() {
            }
        });
    }

    /**
     * Checks the backup directory, lists its entries, wraps each in a FileWithPath for a popup
     * list, then confirms before restoring the chosen file through Tools and restarting.
     */
    private void restoreAllSetting(View v) {
        File file = new File(Const.FILE_NAME_BACK_UP_POS_DIR);
        // A missing path or a plain file at that path both stop here with a message.
        if (!file.exists() || !file.isDirectory()) {
            ((Activity) context).runOnUiThread(() -> {
                ShowWarningMsgBox.show(context, "提示",
                        "文件目录不存在或者不是合法的文件目录",
                        "确定", (dialog, which) -> {
                        });
            });
            return;
        }
        File[] files = file.listFiles();
        // An empty or unreadable directory ends here with a hint to copy backup files into it.
        if (files == null || files.length == 0) {
            ((Activity) context).runOnUiThread(() -> {
                ShowWarningMsgBox.show(context, "提示",
                        "没有可用于恢复的备份文件,如果是恢复其他机器的备份文件,请将备份文件拷贝到 " +
                                Const.FILE_NAME_BACK_UP_POS_DIR + " 目录下,在进行恢复",
                        "确定", (dialog, which) -> {

                        });
            });
            return;
        }
        ArrayList<Object> backUpFiles = new ArrayList<>();
        // Every directory entry is offered, subdirectories included; nothing is filtered by name
        // or type.
        for (File f : files) {
            backUpFiles.add(new FileWithPath(f.getName(), f.getAbsolutePath()));
        }
        ShowPopMenu_ListView showPopMenu = new ShowPopMenu_ListView();
        // The cast fixes the item type, so TItem is the FileWithPath the user tapped.
        showPopMenu.setOnPopMenuClickListener((OnPopMenuClickListener<FileWithPath>) (TItem, x, y) -> {
            ((Activity) context).runOnUiThread(() -> {
                ShowWarningMsgBox.show(context, "提示",
                        "即将进行数据恢复,这个操作会覆盖掉原来机器的上的配置数据,包括设置里的云终端的密码以及高级配置里的选项已经高级配置里的所有子选项",
                        "恢复", "取消", (dialog, which) -> {
                            // Restores from the chosen entry's absolute path, so files copied from
                            // another machine work as long as they sit in the backup directory.
                            Tools.restoreSettingByString(TItem.getAbsolutePath(), new OnThreadProgressListener() {
                                @Override
                                public void onEnd(String result) {
                                    ((Activity) context).runOnUiThread(() -> {
                                        ShowWarningMsgBox.show(context, "提示",
                                                "恢复结果：" + result,
                                                "确定", (dialog, which) -> {
                                                    // The app restarts when the result box is confirmed,
                                                    // whatever the result text says.
                                                    Tools.restartApp(context);
                                                });
                                    });
                                }

                                @Override
                                public void onStart() {
                                }
                            });
                        });
            });

        });
        // Anchored on the clicked restore button, with backUpFiles as the list items.
        showPopMenu.showPop((Activity) context, v, backUpFiles, null, false);

    }

    ///////////////////////////////备份恢复部分结束///////////////////////////////////
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_not_use_time_limit_setting://是否启用时间限制
                ((Activity) context).runOnUiThread(() -> {
                    // Ticking "no time limit" unticks the local-limit box, whose own listener then
                    // hides btn_loca_time_setting, and hides the local-time row; unticking only
                    // shows the row again and doesn't re-tick the local limit.
                    if (isChecked) {//选中了就不用时间限制了
                        cb_use_loca_time_limit_setting.setChecked(false);
                        ll_loca_time_setting.setVisibility(View.GONE);

                    } else {
                        ll_loca_time_setting.setVisibility(View.VISIBLE);
                    }
                });

                break;
            case R.id.cb_opendoor_setting://是否启用门禁
                // Only visibility changes here; the door flag itself is saved from the checkbox on
                // confirm.
                if (isChecked) {
                    ll_menjin_setting.setVisibility(View.VISIBLE);
                } else {
                    ll_menjin_setting.setVisibility(View.GONE);
                }
                break;
            case R.id.cb_rfid_check_setting://是否使用RFID
                // Governs only the RFID config button; the whole RFID row's visibility was fixed
                // in showDialog from the machine setting.
                if (isChecked) {
                    btn_rfid_config_menjin.setVisibility(View.VISIBLE);
                } else {
                    btn_rfid_config_menjin.setVisibility(View.GONE);
                }
                break;
            case R.id.cb_use_face_atten_setting://是否支持人脸考勤
                ((Activity) context).runOnUiThread(() -> {
                    if (!isChecked) {
                        btn_use_face_atten_setting.setVisibility(View.GONE);
                    } else {
                        btn_use_face_atten_setting.setVisibility(View.VISIBLE);
                    }
                });


                break;
            case R.id.cb_use_hk_camera_setting://是否使用摄像头
                ((Activity) context).runOnUiThread(() -> {
                    btn_use_hk_camera_setting.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                });
                break;
            case R.id.cb_use_loca_time_limit_setting://是否使用本地时间限制
                ((Activity) context).runOnUiThread(() -> {
                    btn_loca_time_setting.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                });

                break;
            case R.id.cb_usephone_setting://是否使用摄像头
                // Follows the same two-camera rule as showDialog; clearing both the stored flag
                // and the checkbox keeps a hidden back-camera option from being saved as on.
                if (Camera.getNumberOfCameras() == 2 && isChecked) {
                    cb_usebackcamera_setting.setVisibility(View.VISIBLE);
                } else {
                    cb_usebackcamera_setting.setVisibility(View.GONE);
                    booleanDomain.setChecked_useBackCamera(false);
                    cb_usebackcamera_setting.setChecked(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Pairs a backup file's name with its absolute path; toString returns only the name, so
     * anything that renders items through toString shows the file name. Being an inner class, each
     * instance holds a reference to the dialog object.
     */
    class FileWithPath {
        private String Name;
        private String absolutePath;

        @Override
        public String toString() {
            return Name;
        }

        public FileWithPath(String name, String absolutePath) {
            Name = name;
            this.absolutePath = absolutePath;
        }

        public String getName() {
            return Name;
        }

        public String getAbsolutePath() {
            return absolutePath;
        }
    }
}
