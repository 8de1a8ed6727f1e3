/*
 * Shows one settings dialog at a time, kept as a static instance. On creation it loads the saved
 * NewSetting into the ID, password and shutdown-card fields, the machine-type spinner and an
 * expert-options domain. OK, and Cancel in error modes or after a door-setting change, build and
 * save a new NewSetting, report the shutdown card number and ask the listener to restart the app.
 * A changed attendance ID first wipes local user data. Card numbers from a reader arrive through
 * getCardNum2Set and fill the shutdown-card field when it has focus. Either button clears the
 * instance, so the next getInstance builds a fresh dialog.
 */
package cn.com.zalrifen.qushangxue.attendance.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Handler;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.zalrifen.qushangxue.attendance.MyApplication;
import cn.com.zalrifen.qushangxue.attendance.R;
import cn.com.zalrifen.qushangxue.attendance.adapter.SettingSpinnerAdapter;
import cn.com.zalrifen.qushangxue.attendance.domain.MachineTypeDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.NewSetting;
import cn.com.zalrifen.qushangxue.attendance.domain.SettingExpertBooleanDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.SettingSpannerShow;
import cn.com.zalrifen.qushangxue.attendance.enums.ReStartAppType;
import cn.com.zalrifen.qushangxue.attendance.enums.SettingDialogShowType;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnGetCardNum2SettingDialogListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnGetCommandsListener;
import cn.com.zalrifen.qushangxue.attendance.service.getHead.Utils;
import cn.com.zalrifen.qushangxue.attendance.view.MyClearEditTextView;
import cn.com.zalrifen.utils.EMessage;

import com.bririrel.jsx.elogger.ELogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SettingDialog implements OnGetCardNum2SettingDialogListener {

    /**
     * Cleared by both button handlers; until then getInstance returns this instance.
     */
    private static SettingDialog settingDialog;

    /**
     * 设置弹出框
     */
    private AlertDialog.Builder alertDialog_setting;
    private MyClearEditTextView met_attendacenum_setting;
    private MyClearEditTextView met_attendacepwd_setting;
    private MyClearEditTextView met_shutdownnum_setting;
    private Spinner sn_attendancetype_setting;
    private Handler mHandler;
    private SettingDialogShowType settingDialogShowType;
    /**
     * Set by the expert dialog callback. When true, Cancel also saves.
     */
    private boolean hadSetMenJin = false;

    private OnGetCommandsListener onGetCommandsListener;

    private View view;
    private String mod_icid;
    private String mod_password;
    /**
     * Expert toggles: loaded by initData, replaced by the expert dialog result and read by
     * saveSettingData.
     */
    private SettingExpertBooleanDomain booleanDomain = new SettingExpertBooleanDomain();
    private SettingExpertDialog settingExpertDialog;

    private String contrlNum = null;
    private boolean isShow = false;
    private MachineTypeDomain choiceTypeDomain;
    private ArrayList<SettingSpannerShow> machineTypeDomains;

    public boolean isShow() {
        return isShow;
    }

    /**
     * Once an instance exists, later calls return it and ignore their arguments until a dialog
     * button clears it.
     */
    public static SettingDialog getInstance(Context context, OnGetCommandsListener onGetCommandsListener,
                                            SettingDialogShowType settingDialogShowType, Handler mHandler) {
        if (settingDialog == null) {
            synchronized (SettingDialog.class) {
                if (settingDialog == null) {
                    settingDialog = new SettingDialog(context, onGetCommandsListener, settingDialogShowType, mHandler);
                }
            }
        }
        return settingDialog;
    }

    private SettingDialog(Context context, OnGetCommandsListener onGetCommandsListener,
                          SettingDialogShowType settingDialogShowType, Handler mHandler) {
        this.mHandler = mHandler;
        this.onGetCommandsListener = onGetCommandsListener;
        this.settingDialogShowType = settingDialogShowType;
        // Spinner entries in display order. The selection loop below maps a machine type to its
        // index here.
        machineTypeDomains = new ArrayList<SettingSpannerShow>();
        machineTypeDomains.add(new MachineTypeDomain(1));
        machineTypeDomains.add(new MachineTypeDomain(5));
        machineTypeDomains.add(new MachineTypeDomain(4));
        machineTypeDomains.add(new MachineTypeDomain(3));
        // Building the instance shows the dialog straight away.
        showSettingDialog(context);
    }


    /**
     * 设置弹出得对话框
     */
    private void showSettingDialog(final Context context) {
        // A non-null builder means a dialog is already up. The dismiss listener clears it.
        if (alertDialog_setting != null) {
            return;
        }

        alertDialog_setting = new AlertDialog.Builder(context);
        view = View.inflate(context, R.layout.seeting, null);
        alertDialog_setting.setView(view);
        alertDialog_setting.setCancelable(false);//点返回键它是不会撤销消失的
        met_attendacenum_setting = (MyClearEditTextView) view.findViewById(R.id.met_attendacenum_setting);
        TextView tv_expert_setting = (TextView) view.findViewById(R.id.tv_expert_setting);
        TextPaint tp = tv_expert_setting.getPaint();
        tp.setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线文字
        sn_attendancetype_setting = (Spinner) view.findViewById(R.id.sn_attendancetype_setting);
        met_attendacepwd_setting = (MyClearEditTextView) view.findViewById(R.id.met_attendacepwd_setting);
        met_shutdownnum_setting = (MyClearEditTextView) view.findViewById(R.id.met_shutdownnum_setting);
        // Must run before the selection loop and the setText calls below, which read the values it
        // loads.
        initData();

        sn_attendancetype_setting.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Tracks the current spinner choice, which saveSettingData stores.
                choiceTypeDomain = (MachineTypeDomain) sn_attendancetype_setting.getAdapter().getItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        SettingSpinnerAdapter settingSpinnerAdapter = new SettingSpinnerAdapter(machineTypeDomains, context);
        sn_attendancetype_setting.setAdapter(settingSpinnerAdapter);

        // Opens the expert dialog on the current toggles. Its callback replaces booleanDomain,
        // clears the default gateway data when that option is checked, and records hadSetMenJin.
        tv_expert_setting.setOnClickListener(v -> settingExpertDialog = new SettingExpertDialog(context, booleanDomain, (hadSetMenJin, expertDomain) -> {
            booleanDomain = expertDomain;

            //清除默认网关的数据
            if (booleanDomain.isChecked_cleargateway()) {
                new UpDataFromInternet().delSomeThing(UpDataFromInternet.defaultGateWay);
            }
            SettingDialog.this.hadSetMenJin = hadSetMenJin;
        }));

        met_attendacenum_setting.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override

            public void afterTextChanged(Editable s) {
                // Only shows a warning and never blocks input. Text that fails to parse leaves id
                // at -1, so input such as "abc" or "99999999999" triggers the message.
                String attendanceID = met_attendacenum_setting.getText().trim();
                if (!TextUtils.isEmpty(attendanceID) && attendanceID.length() != 0) {
                    int id = -1;
                    try {
                        id = Integer.parseInt(attendanceID);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    if (id == -1 || id >= Integer.MAX_VALUE) {
                        EMessage.obtain(mHandler, MyHandler.SHOW_MESSAGE, "输入的ID不合法");
                    }
                }
            }
        });

        // Selects the spinner row whose machine type matches the loaded one. For example, saved
        // type 4 is index 2 in the list above. The adapter is already set, so setSelection can
        // refire onItemSelected with the same item.
        if (choiceTypeDomain != null) {
            for (int i = 0; i < machineTypeDomains.size(); i++) {
                if (((MachineTypeDomain) machineTypeDomains.get(i)).getMachineType() == choiceTypeDomain.getMachineType()) {
                    sn_attendancetype_setting.setSelection(i, true);
                    break;
                }
            }
        }

        met_attendacenum_setting.setText(mod_icid);
        met_attendacepwd_setting.setText(mod_password);
        met_shutdownnum_setting.setText(contrlNum);
        // Saves, then drops the singleton so the next getInstance starts over.
        alertDialog_setting.setPositiveButton("确定", (dialog, which) -> {
            saveSettingData();
            isShow = false;
            settingDialog = null;
        });
        alertDialog_setting.setNegativeButton("取消", (dialog, which) -> {
            // In the password-error and machine-error modes, or after the expert dialog changed
            // the door setting, Cancel saves and restarts like OK.
            if (settingDialogShowType == SettingDialogShowType.PASS_WORD_ERROR || settingDialogShowType == SettingDialogShowType.MACHINE_ERROR || hadSetMenJin) {
                saveSettingData();
            } else {
                dialog.dismiss();
            }
            isShow = false;
            settingDialog = null;
        });
        // Clearing the builder lets showSettingDialog build again.
        alertDialog_setting.setOnDismissListener((DialogInterface.OnDismissListener) dialog -> {
            alertDialog_setting = null;
        });
        alertDialog_setting.create().show();
        isShow = true;

        // One second after showing, toggles the soft keyboard once from the Timer thread.
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        };
        timer.schedule(timerTask, 1000);
    }

    private void initData() {
        // If nothing saved is a NewSetting, the fields stay null and the machine type stays at the
        // default of 1.
        Object object = new UpDataFromInternet().getObject(UpDataFromInternet.setting);
        if (choiceTypeDomain == null) {
            choiceTypeDomain = new MachineTypeDomain(1);
        }
        if (object instanceof NewSetting) {
            NewSetting newSetting = (NewSetting) object;
            mod_icid = newSetting.getICID();
            mod_password = newSetting.getPassword();
            contrlNum = newSetting.getShutDownCard();
            booleanDomain.setChecked_upload(newSetting.isCheck());
            booleanDomain.setChecked_door(newSetting.isCanOpenDoor());
            booleanDomain.setChecked_usePhone(newSetting.isUsePhone2Car());
            choiceTypeDomain = newSetting.getMachineTypeDomain();
            booleanDomain.setChoiceMenJinDomain(newSetting.getMenJinDomain());
            booleanDomain.setChecked_auto(newSetting.isAuto());
            booleanDomain.setChecked_useBackCamera(newSetting.isBackCamare());
            booleanDomain.setChecked_perview(newSetting.isPerviewMirroring());
            booleanDomain.setChecked_rfid_atten(newSetting.isOpenRfid());
            booleanDomain.setChecked_HK(newSetting.isOpenRfid());
            booleanDomain.setChecked_HK(newSetting.isUseHKCamera());
            booleanDomain.setChecked_not_use_time_limit(newSetting.isNotUseTimeLimit());
            booleanDomain.setCheck_use_loca_time_limit(newSetting.isUserLocaTime());
            booleanDomain.setCheck_use_face_atten(newSetting.isUseFaceAtten());

        }
    }

    /**
     * 保存设置信息
     */
    private void saveSettingData() {
        // An unparsable ID shows a message and restarts the app without saving anything.
        String attendanceID = met_attendacenum_setting.getText();
        int id = -1;
        try {
            id = Integer.parseInt(attendanceID);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (id == -1 || id >= Integer.MAX_VALUE) {
            EMessage.obtain(mHandler, MyHandler.SHOW_MESSAGE, "输入的ID不合法");
            onGetCommandsListener.reStartApp(ReStartAppType.SETTING_COMPLETE);
            return;
        }

        // Wipes local data only when a previous ID existed and differs. On first setup mod_icid is
        // null and nothing is wiped.
        if (mod_icid != null && !mod_icid.equals(attendanceID)) {
            delData();
        }

        String password = met_attendacepwd_setting.getText();
        String shutDownNum = met_shutdownnum_setting.getText();

        // Argument order must match the NewSetting constructor, which stores each flag by
        // position.
        NewSetting newSetting = new NewSetting(attendanceID, password, shutDownNum, booleanDomain.isChecked_upload(), choiceTypeDomain, booleanDomain.isChecked_door(), booleanDomain.getChoiceMenJinDomain(),
                booleanDomain.isChecked_usePhone(), booleanDomain.isChecked_auto(), booleanDomain.isChecked_useBackCamera(),
                booleanDomain.isChecked_perview(), booleanDomain.isChecked_rfid_atten(), booleanDomain.isChecked_HK(), booleanDomain.isChecked_not_use_time_limit()
                , booleanDomain.isCheck_use_loca_time_limit(), booleanDomain.isCheck_use_face_atten());
        new UpDataFromInternet().saveObject(UpDataFromInternet.setting, newSetting);
        // Passes the new shutdown card number before the restart request.
        onGetCommandsListener.getNewShutDownNum(shutDownNum);
        //重启操作
        onGetCommandsListener.reStartApp(ReStartAppType.SETTING_COMPLETE);
    }

    /**
     * 深度删除文件夹内容(方法里含有判断是文件夹就递归调用自己，常用方法)
     */
    public static void deleteAllFiles(File folderPath) {
        // Deletes depth first, children before their directory. folderPath itself is kept. For a
        // plain file, listFiles returns null, so the nested call does nothing and only the delete
        // below acts. A failed delete returns false rather than throwing, so it passes silently.
        File[] files = folderPath.listFiles(); // 声明目录下所有的文件
        if (files != null) {
            for (File file_del : files) { // 遍历目录下所有的文件
                if (file_del.isDirectory()) {
                    deleteAllFiles(file_del); // 把每个文件用这个方法进行迭代
                    try {
                        file_del.delete(); // 删除完里面所有内容
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (file_del.exists()) { // 判断文件是否存在
                        deleteAllFiles(file_del); // 继续调用该方法
                        try {
                            file_del.delete(); // 删除路径文件
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops work first, then removes user data, the position file and head images, and clears the
     * machine identity held in MyApplication.
     */
    private void delData() {
        onGetCommandsListener.stopWork();
        UpDataFromInternet upDataFromInternet = new UpDataFromInternet();
        upDataFromInternet.delAllUserData();
        upDataFromInternet.clearPosFile();
        String path = Utils.getPathByType(Utils.TYPE_PIC.IMAGE_HEAD);
        File file = new File(path);
        deleteAllFiles(file);
        MyApplication.machine.setMachineBaseInfo(null);
        MyApplication.machine.setICID(null);
        MyApplication.machine.setPassword(null);
        ELogger.debug(getClass(), "已清本地除数据");
    }


    @Override
    public void getCardNum2Set(String cardNum) {
        // view is null until showSettingDialog has built the layout.
        if (view == null) {
            return;
        }

        // While the expert dialog is open, card numbers are left for it and not used here.
        if (settingExpertDialog != null && settingExpertDialog.isShow()) {
            return;
        }

        View focus_view = view.findFocus();
        if (focus_view instanceof MyClearEditTextView) {
            MyClearEditTextView myClearEditTextView = (MyClearEditTextView) focus_view;
            // Only the shutdown-card field takes scanned card numbers; any other focused field
            // ignores them.
            if (focus_view.getId() == R.id.met_shutdownnum_setting) {
                myClearEditTextView.setText(cardNum);
            }
        }
    }

    /**
     * Callback from the expert dialog, carrying whether the door setting was set and the updated
     * toggles.
     */
    public interface OnExpertSettingBackListener {
        void expertBack(boolean hadSetMenJin, SettingExpertBooleanDomain domain);
    }
}
