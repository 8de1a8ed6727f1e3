/*
 * Screen for setting up and running an RFID attendance listener. setOnclick loads the stored
 * RFIDConfig and device list through UpDataFromInternet into the form and device list. saveData
 * validates the form and writes both back. startListener then builds an RFIDRouter that reports to
 * this activity through three listener interfaces. The start/stop button switches the screen
 * between an editing state (inputs enabled, device list shown) and a listening state (inputs
 * locked, logs shown). While listening, card events feed either a simple log with per-device,
 * per-card counts or a detailed log, chosen by isShowDetails; onPause always stops the router and
 * clears both logs.
 */
package cn.com.zalrifen.qushangxue.attendance;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.zalrifen.qushangxue.attendance.adapter.RFIDCardDetailsAdapter;
import cn.com.zalrifen.qushangxue.attendance.adapter.RFIDCardStatisticsAdapter;
import cn.com.zalrifen.qushangxue.attendance.adapter.RFIDDevAdapter;
import cn.com.zalrifen.qushangxue.attendance.adapter.RFIDLogsAdapter;
import cn.com.zalrifen.qushangxue.attendance.domain.AttenStatus;
import cn.com.zalrifen.qushangxue.attendance.domain.IPDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinExtraValue;
import cn.com.zalrifen.qushangxue.attendance.domain.RFIDAttenDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.RFIDCardStatistics;
import cn.com.zalrifen.qushangxue.attendance.domain.RFIDConfig;
import cn.com.zalrifen.qushangxue.attendance.domain.RFIDDevDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.RFIDDevStatistics;
import cn.com.zalrifen.qushangxue.attendance.domain.RFIDDomain;
import cn.com.zalrifen.qushangxue.attendance.enums.LogsWithType;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnGetDefaultGatewayErrorListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnGetDetailsLogsListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnGetRFIDCardNumListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnRFIDDevChangeListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnStartServerListener;
import cn.com.zalrifen.qushangxue.attendance.menjin.RFIDRouter;
import cn.com.zalrifen.qushangxue.attendance.menjin.enums.PortType;
import cn.com.zalrifen.qushangxue.attendance.service.Tools;
import cn.com.zalrifen.qushangxue.attendance.service.UpDataFromInternet;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.services.ShowWarningMsgBox;
import cn.com.zalrifen.utils.views.ShowInputTextMsgBox;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class RFIDConfigActivity extends BaseActivity implements OnGetRFIDCardNumListener, OnRFIDDevChangeListener, OnGetDetailsLogsListener {

    private ListView lv_details_config;

    private CheckBox cb_open_details_log_config;

    private EditText et_recorder_complete_time_config;
    private EditText et_rfid_udp_port_config;

    private TextView tv_help_rfid_config, tv_ip_rfid_config;

    private Button btn_start_rfid_config, btn_add_rfid_config, btn_clear_rfid_config;

    private RFIDCardDetailsAdapter rfidCardDetailsAdapter;

    private RFIDRouter rfidRouter;

    /**
     * Bounds both log lists: an entry is dropped from the front only once a list already holds
     * more than this many. At 1001 entries, one is removed before the next is added, so a list
     * settles at 1001.
     */
    private final int MAX_LOG_SIZE = 1000;// 最大日志数量

    /**
     * Backing list for the simple card log; it is changed only inside UI-thread runnables,
     * including from clearLogs.
     */
    private ArrayList<RFIDDomain> logs = new ArrayList<>();

    private RFIDLogsAdapter rfidLogsAdapter;

    private RFIDDevAdapter rfidDevAdapter;
    /**
     * Devices shown in lv_set_rfid_config and saved alongside the config. setOnclick assigns it
     * before queuing SET_DATA, and setData hands it to the adapter.
     */
    private ArrayList<RFIDDevDomain> rfidDevDomains;

    /**
     * Set from the server start callbacks and reset by stopListener. The start/stop button reads
     * it to decide which action to run.
     */
    private AtomicBoolean isStartSuccess = new AtomicBoolean(false);

    /**
     * Passed to each new RFIDRouter. A failed start reports the error and returns the screen to
     * editing; a successful start switches it to the listening state.
     */
    private OnStartServerListener onStartServerListener = new OnStartServerListener() {
        @Override
        public void startServerError() {
            // Cleared before the UI switch so that a later button click tries to start again
            // instead of stopping.
            isStartSuccess.set(false);
            Tools.machineError2Do(getMyActivity(), "开启RFID考勤服务失败,请重启设备", null);
            startListenUI();
        }

        @Override
        public void startServerSuccess() {
            isStartSuccess.set(true);
            stopListenUI();
        }
    };

    private EditText et_time_in_config, et_time_out_config, et_pre_recorder_config, et_max_single_config;
    private CheckBox cb_has_vector_rfid_config, cb_check_card_rfid_config;

    private ExpandableListView lv_recorder_statistics_rfid_config;

    /**
     * Backing list for the detailed log; it is only filled while isShowDetails is true.
     */
    private ArrayList<LogsWithType> logsWithTypes = new ArrayList<>();

    private RFIDCardStatisticsAdapter rfidCardStatisticsAdapter;

    private LinearLayout ll_logs_rfid_config;
    private LinearLayout ll_zk_single_config;

    /**
     * One entry per reporting device, each holding its per-card statistics. The same list instance
     * is given to RFIDCardStatisticsAdapter, so it is cleared in place and never replaced.
     */
    private ArrayList<RFIDDevStatistics> statisticsArrayList = new ArrayList<>();


    private EditText et_time_upload_config;

    public RFIDConfigActivity() {
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rfid_config);
    }

    @Override
    public void childResume() {
    }

    @Override
    public void onMySaveInstanceState(Bundle outState) {
    }


    @Override
    public void setOnclick() {
        // The detailed-log checkbox only makes sense with this option, so unchecking it also hides
        // and unchecks the details box; this keeps isShowDetails false when the option is off.
        cb_has_vector_rfid_config.setOnCheckedChangeListener((buttonView, isChecked) -> {
            runOnUiThread(() -> {
                cb_open_details_log_config.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                if (!isChecked) {
                    cb_open_details_log_config.setChecked(false);
                }
            });

        });

        UpDataFromInternet upDataFromInternet = new UpDataFromInternet();

        // Fills the form from the stored config; if nothing of that type is stored, the fields
        // keep their layout defaults.
        Object object = upDataFromInternet.getObject(UpDataFromInternet.rfidConfig);

        if (object instanceof RFIDConfig) {
            RFIDConfig config = (RFIDConfig) object;
            int port = config.getPort();
            // A stored port of 0 is treated as unset and replaced by the default 60010.
            if (port != 0) {
                et_rfid_udp_port_config.setText(String.valueOf(port));
            } else {
                et_rfid_udp_port_config.setText("60010");
            }

            int timeTwoCollect = config.getTimeTwoCollect();
            if (timeTwoCollect > 0) {
                et_recorder_complete_time_config.setText(String.valueOf(timeTwoCollect));
            }

            int uploadCompleteTimeInterval = config.getUploadCompleteTimeInterval();

            if (uploadCompleteTimeInterval > 0) {
                et_time_upload_config.setText(String.valueOf(uploadCompleteTimeInterval));
            }

            cb_has_vector_rfid_config.setChecked(config.isHasVector());
            cb_check_card_rfid_config.setChecked(config.isCheckCardNum());

            et_time_in_config.setText(String.valueOf(config.getTimeIn()));
            et_time_out_config.setText(String.valueOf(config.getTimeOut()));

            long preRecorderTime = config.getPreRecorderTime();
            // Only values from 14 upward are restored, matching the lower bound that saveData
            // enforces.
            if (preRecorderTime >= 14) {
                et_pre_recorder_config.setText(String.valueOf(preRecorderTime));
            }

            int maxSingle = config.getMaxSingle();
            // A stored 0 means unset and is shown as 100, the top of the 44–100 range saveData
            // accepts for ZhongKe devices.
            if (maxSingle == 0) {
                maxSingle = 100;
            }
            et_max_single_config.setText(String.valueOf(maxSingle));
        }

        object = upDataFromInternet.getObject(UpDataFromInternet.rfidDevs);

        // Any stored value that is not an ArrayList is replaced with an empty list, so later code
        // can always iterate rfidDevDomains.
        if (object instanceof ArrayList) {
            rfidDevDomains = (ArrayList<RFIDDevDomain>) object;
        } else {
            rfidDevDomains = new ArrayList<>();
        }

        // Queues a SET_DATA message instead of calling setData directly; rfidDevDomains must
        // already be set by this point.
        EMessage.obtain(parentHandler, SET_DATA);

        // Both callbacks show whatever IPDomain they receive, so the IP line appears even when
        // gateway lookup reports an error.
        Tools.getMachineIPInfo(getMyActivity(), 3, new OnGetDefaultGatewayErrorListener() {
            @Override
            public void getErrorGateWay(IPDomain ipDomain, int status) {
                showIPAddr(ipDomain);
            }

            @Override
            public void getSuccessGareWay(IPDomain ipDomain, int status) {
                showIPAddr(ipDomain);
            }
        });

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("监听端口");

        ssb.setSpan(new AbsoluteSizeSpan(20), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append("\n监听端口");
        ssb.setSpan(new AbsoluteSizeSpan(15), 4, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String helpInfo = null;

        // Unknown and HaiKang share the base help text; ZhongKe adds its extra section after it.
        switch (RFIDRouter.Companion.getOpenRFIDMachineType()) {
            case Unknown:
            case HaiKang:
                helpInfo = getResources().getString(R.string.rfid_help);
                break;
            case ZhongKe:
                helpInfo = getResources().getString(R.string.rfid_help)
                        + getResources().getString(R.string.rfid_help_more_zk);
                break;
        }

        // Copied into a separate variable because helpInfo is reassigned in the switch, and a
        // lambda can only capture an effectively final local.
        String finalHelpInfo = helpInfo;
        tv_help_rfid_config.setOnClickListener(v -> ShowWarningMsgBox.show(getMyActivity(), "帮助", finalHelpInfo, "确定", null));
    }

    /**
     * Builds the info text from the card maker name, read through a chain of null-checked getters
     * on the machine's attendance status, plus this device's IP. If neither is available the view
     * is hidden. With only an IP, the text starts with a newline, because the IP line always
     * carries a leading "\n".
     */
    private void showIPAddr(IPDomain ipDomain) {

        runOnUiThread(() -> {

            StringBuilder sb = new StringBuilder();

            AttenStatus attenStatus = MyApplication.machine.getAttenStatus();

            if (attenStatus != null) {

                AttenStatus.ICStatusInfoBean icStatusInfo = attenStatus.getICStatusInfo();

                if (icStatusInfo != null) {

                    AttenStatus.ICStatusInfoBean.CardMaker makerInfo = icStatusInfo.getCardMaker();

                    if (makerInfo != null) {

                        String makerName = makerInfo.getMakerName();

                        if (!TextUtils.isEmpty(makerName)) {
                            sb.append("RFID设备提供商:");
                            sb.append(makerName);
                        }
                    }
                }
            }

            if (ipDomain != null) {
                sb.append(String.format("\n本机IP: %s", ipDomain.getIPAddr()));
            }

            if (sb.length() != 0) {
                tv_ip_rfid_config.setText(sb.toString());
                tv_ip_rfid_config.setVisibility(View.VISIBLE);
            } else {
                tv_ip_rfid_config.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void findID() {

        et_max_single_config = findViewById(R.id.et_max_single_config);
        ll_zk_single_config = findViewById(R.id.ll_zk_single_config);
        lv_details_config = findViewById(R.id.lv_details_config);
        et_pre_recorder_config = findViewById(R.id.et_pre_recorder_config);
        cb_open_details_log_config = findViewById(R.id.cb_open_details_log_config);

        cb_has_vector_rfid_config = findViewById(R.id.cb_has_vector_rfid_config);
        cb_check_card_rfid_config = findViewById(R.id.cb_check_card_rfid_config);

        tv_help_rfid_config = findViewById(R.id.tv_help_rfid_config);

        et_time_out_config = findViewById(R.id.et_time_out_config);
        et_time_in_config = findViewById(R.id.et_time_in_config);
        ll_logs_rfid_config = findViewById(R.id.ll_logs_rfid_config);

        et_time_upload_config = findViewById(R.id.et_time_upload_config);
        tv_ip_rfid_config = findViewById(R.id.tv_ip_rfid_config);

        btn_add_rfid_config = findViewById(R.id.btn_add_rfid_config);
        lv_set_rfid_config = findViewById(R.id.lv_set_rfid_config);

        lv_recorder_statistics_rfid_config = findViewById(R.id.lv_recorder_statistics_rfid_config);
        lv_log_rfid_config = findViewById(R.id.lv_log_rfid_config);

        et_recorder_complete_time_config = findViewById(R.id.et_recorder_complete_time_config);

        et_rfid_udp_port_config = findViewById(R.id.et_rfid_udp_port_config);
        btn_start_rfid_config = findViewById(R.id.btn_start_rfid_config);

        // The add button queues SET_IMAGE; setImage is overridden below to ask for a device IP.
        btn_add_rfid_config.setOnClickListener(v -> EMessage.obtain(parentHandler, SET_IMAGE));

        btn_clear_rfid_config = findViewById(R.id.btn_clear_rfid_config);
        btn_clear_rfid_config.setOnClickListener(v -> clearLogs());

        runOnUiThread(() -> btn_start_rfid_config.setText("开启监听"));
        btn_start_rfid_config.setOnClickListener(view -> {
            // Only startServerSuccess sets the flag to true. Until the server confirms, a click is
            // treated as a start again.
            if (!isStartSuccess.get())
                startListener();
            else
                stopListener();
        });

        // The VISIBLE start value is always overwritten: the settings row for the maximum signal
        // value is shown only for ZhongKe machines, matching saveData, which validates that value
        // only for them.
        int zkVisibility = View.VISIBLE;
        switch (RFIDRouter.Companion.getOpenRFIDMachineType()) {
            case ZhongKe:
                zkVisibility = View.VISIBLE;
                break;
            default:
                zkVisibility = View.GONE;
                break;
        }
        ll_zk_single_config.setVisibility(zkVisibility);
    }


    /**
     * Despite its name, this puts the screen into the listening state. It sets the button label,
     * locks every input and shows one log view. The details checkbox decides which view, and
     * isShowDetails is updated from it.
     */
    private void stopListenUI() {

        runOnUiThread(() -> {
            btn_start_rfid_config.setText("停止监听");

            btn_clear_rfid_config.setVisibility(View.VISIBLE);

            if (cb_open_details_log_config.isChecked()) {
                ll_logs_rfid_config.setVisibility(View.GONE);
                lv_details_config.setVisibility(View.VISIBLE);
                isShowDetails = true;
            } else {
                ll_logs_rfid_config.setVisibility(View.VISIBLE);
                lv_details_config.setVisibility(View.GONE);
                isShowDetails = false;
            }

            lv_set_rfid_config.setVisibility(View.GONE);
            btn_add_rfid_config.setVisibility(View.GONE);

            et_rfid_udp_port_config.setEnabled(false);
            et_recorder_complete_time_config.setEnabled(false);

            et_time_out_config.setEnabled(false);
            et_pre_recorder_config.setEnabled(false);
            et_time_in_config.setEnabled(false);

            et_time_upload_config.setEnabled(false);

            cb_has_vector_rfid_config.setEnabled(false);

            cb_check_card_rfid_config.setEnabled(false);

            cb_open_details_log_config.setEnabled(false);
            et_max_single_config.setEnabled(false);
        });
    }

    /**
     * Returns the screen to the editing state: restores the start label, hides both log views and
     * the clear button, and re-enables every input that stopListenUI locked.
     */
    private void startListenUI() {

        runOnUiThread(() -> {
            btn_start_rfid_config.setText("开启监听");

            btn_clear_rfid_config.setVisibility(View.GONE);

            ll_logs_rfid_config.setVisibility(View.GONE);
            lv_details_config.setVisibility(View.GONE);

            lv_set_rfid_config.setVisibility(View.VISIBLE);
            btn_add_rfid_config.setVisibility(View.VISIBLE);

            et_rfid_udp_port_config.setEnabled(true);
            et_recorder_complete_time_config.setEnabled(true);

            et_time_in_config.setEnabled(true);
            et_pre_recorder_config.setEnabled(true);
            et_time_out_config.setEnabled(true);

            et_time_upload_config.setEnabled(true);

            cb_has_vector_rfid_config.setEnabled(true);

            cb_check_card_rfid_config.setEnabled(true);

            cb_open_details_log_config.setEnabled(true);

            et_max_single_config.setEnabled(true);
        });
    }

    /**
     * The router is null if listening was never started, so the null check lets onPause call this
     * at any time. Logs are cleared and the flag reset whether or not a router existed.
     */
    private void stopListener() {

        if (rfidRouter != null) {
            rfidRouter.stopListener();
        }

        clearLogs();
        isStartSuccess.set(false);
        startListenUI();
    }

    /**
     * Runs on the UI thread because the router callbacks change these lists there. The statistics
     * and details adapters are null-checked because they are created lazily on the first matching
     * event.
     */
    private void clearLogs() {

        runOnUiThread(() -> {
            logs.clear();

            updataLogsListView();

            statisticsArrayList.clear();
            if (rfidCardStatisticsAdapter != null) {
                rfidCardStatisticsAdapter.notifyDataSetChanged();
            }


            logsWithTypes.clear();
            if (rfidCardDetailsAdapter != null) {
                updateListView(rfidCardDetailsAdapter, logsWithTypes, getMyActivity());
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen always stops the router and discards the collected logs and
        // statistics.
        stopListener();
    }

    private void startListener() {
        // Nothing starts unless the form validates and persists; on failure the screen is forced
        // back into the editing state.
        if (!saveData()) {
            isStartSuccess.set(false);
            startListenUI();
            return;
        }

        // The router is built from the config just saved to storage, not from the form fields. If
        // the stored object is not an RFIDConfig, no router is created and the screen state stays
        // as it was.
        Object rfidConfig = new UpDataFromInternet().getObject(UpDataFromInternet.rfidConfig);

        if (rfidConfig instanceof RFIDConfig) {
            RFIDConfig config = (RFIDConfig) rfidConfig;
            // Fixed here, before the router exists, so both callbacks filter on a value that does
            // not change during this run.
            isShowDetails = cb_open_details_log_config.isChecked();
            rfidRouter = new RFIDRouter(config, null, onStartServerListener, this, this);
            rfidRouter.startListener();
        }
    }

    /**
     * Returns -1 when checkPort rejects the value; saveData treats -1 as a validation failure.
     */
    private int getRfidPort() {
        int port = Tools.getText2int(et_rfid_udp_port_config);

        if (cn.com.zalrifen.qushangxue.attendance.menjin.Tools.checkPort(PortType.RFID, port, parentHandler)) {
            return port;
        } else {
            return -1;
        }
    }

    /**
     * Accepts whole numbers from 0 to 100 inclusive. An empty field or a value outside that range
     * posts the range message and returns -1. For example, "100" gives 100 and "101" gives -1.
     */
    private int getRfidtimeInterval(EditText editText) {
        String timeInterval = editText.getText().toString().trim();

        int time;
        if (TextUtils.isEmpty(timeInterval)) {
            EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, "时间间隔 0 ---100");
            return -1;
        } else if (0 <= (time = Integer.parseInt(timeInterval)) && time <= 100) {
            return time;
        }

        EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, "时间间隔 0 ---100");
        return -1;
    }

    @Override
    protected void addNewThis() {
        super.addNewThis();

        // The boolean result is ignored here; saveData posts its own success or failure message.
        saveData();
    }

    /**
     * Validates in a fixed order and stops at the first failure, before anything is written: port,
     * door-access port clash, the two intervals, devices, pre-record time, then the maximum signal
     * value. Each failure posts its own message. The method returns true only when both the config
     * and the device list save successfully.
     */
    private boolean saveData() {

        int port = getRfidPort();
        if (port == -1) {
            return false;
        }

        // 获取门禁的对象
        Object object = new UpDataFromInternet().getObject(UpDataFromInternet.menJinExtralValue);
        if (object != null && object instanceof MenJinExtraValue) {
            MenJinExtraValue menJinExtraValue = (MenJinExtraValue) object;

            int reportServerPort = menJinExtraValue.getReportServerPort();

            // The RFID port may not equal the door-access report server port; for example, both
            // set to 60010 is rejected.
            if (reportServerPort == port) {
                EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, "端口号和已经配置的门禁服务端口号冲突,请重新设置");
                return false;
            }
        }

        int recorder_complete_time = getRfidtimeInterval(et_recorder_complete_time_config);
        if (recorder_complete_time == -1) {
            return false;
        }

        int rfidtimeUpload = getRfidtimeInterval(et_time_upload_config);
        if (rfidtimeUpload == -1) {
            return false;
        }


        if (!checkDevs()) {
            return false;
        }

        // Empty time-in and time-out fields are saved as 0 and are not range-checked.
        int timeOut = 0;
        String et_time_out_Text = et_time_out_config.getText().toString();
        if (!TextUtils.isEmpty(et_time_out_Text))
            timeOut = Integer.parseInt(et_time_out_Text);

        int timeIn = 0;
        String et_time_in_Text = et_time_in_config.getText().toString();
        if (!TextUtils.isEmpty(et_time_in_Text))
            timeIn = Integer.parseInt(et_time_in_Text);

        // An empty field defaults to 20 seconds, which lies inside the 14–60 range checked below.
        int preRecorderTime = 20;
        String preRecorderText = et_pre_recorder_config.getText().toString();
        if (!TextUtils.isEmpty(preRecorderText))
            preRecorderTime = Integer.parseInt(preRecorderText);


        if (preRecorderTime < 14 || preRecorderTime > 60) {
            EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, "预录时长应该在 14---60 秒的范围内");
            return false;
        }

        // For machine types other than ZhongKe the field is ignored and 0 is saved. setOnclick
        // shows a stored 0 as 100.
        int maxSingle = 0;

        String maxSingle_et_max_single_config = et_max_single_config.getText().toString();

        switch (RFIDRouter.Companion.getOpenRFIDMachineType()) {
            case ZhongKe:

                // An empty field leaves 0, which fails the 44–100 check, so ZhongKe machines
                // require an explicit value.
                if (!TextUtils.isEmpty(maxSingle_et_max_single_config))
                    maxSingle = Integer.parseInt(maxSingle_et_max_single_config);

                if (maxSingle < 44 || maxSingle > 100) {
                    EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, "最大的接收信号值的范围是44--100 ");
                    return false;
                }
                break;
        }

        RFIDConfig rfidConfig = new RFIDConfig(port,
                recorder_complete_time, rfidtimeUpload, timeIn,
                timeOut, preRecorderTime, cb_has_vector_rfid_config.isChecked(), cb_check_card_rfid_config.isChecked()
                ,maxSingle);

        UpDataFromInternet upDataFromInternet = new UpDataFromInternet();

        boolean b = upDataFromInternet.saveObject(UpDataFromInternet.rfidConfig, rfidConfig);

        boolean b2 = upDataFromInternet.saveObject(UpDataFromInternet.rfidDevs, rfidDevDomains);

        if (b && b2) {
            EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, "保存成功");
            return true;
        } else {
            EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, "保存失败");
            return false;
        }
    }


    /**
     * Every device index must be above 0 and unique. Uniqueness is checked by comparing each pair.
     * For indices [1, 2, 1], the pair i=0, j=2 matches and the check fails. An empty list passes.
     */
    private boolean checkDevs() {

        for (RFIDDevDomain domain : rfidDevDomains) {
            if (domain.getIndex() <= 0) {
                EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, "设备编号应该大于0");
                return false;
            }
        }

        int length = rfidDevDomains.size();

        for (int i = 0; i < (length - 1); i++) {

            for (int j = i + 1; j < length; j++) {

                if (rfidDevDomains.get(i).getIndex() == rfidDevDomains.get(j).getIndex()) {

                    EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, "设备编号不可以重复");

                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Does nothing until the first card event has created the adapter. Otherwise it refreshes the
     * list and scrolls to the newest entry.
     */
    private void updataLogsListView() {
        if (rfidLogsAdapter != null) {

            updateListView(rfidLogsAdapter, logs, getMyActivity());

            runOnUiThread(() -> lv_log_rfid_config.setSelection(logs.size() - 1));
        }
    }

    @Override
    protected void setData() {
        super.setData();

        // The adapter is created and attached once; each later SET_DATA only refreshes it with the
        // current rfidDevDomains.
        if (rfidDevAdapter == null) {
            rfidDevAdapter = new RFIDDevAdapter(getMyActivity(), this);

            lv_set_rfid_config.setAdapter(rfidDevAdapter);
        }

        updateListView(rfidDevAdapter, rfidDevDomains, this);
    }

    @Override
    public void delRFIDDev(RFIDDevDomain domainFinal) {
        ShowWarningMsgBox.show(getMyActivity(), "提示", "是否删除\"" + domainFinal.getIdentification() + "\",这个设备?", "删除", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Matches by identification and removes only the first match. The break is
                // required because removing from an ArrayList inside a for-each loop would make
                // the next iteration throw ConcurrentModificationException.
                for (RFIDDevDomain domain : rfidDevDomains) {

                    if (domain.getIdentification().equals(domainFinal.getIdentification())) {
                        rfidDevDomains.remove(domain);
                        EMessage.obtain(parentHandler, SET_DATA);
                        break;
                    }
                }


            }
        });
    }

    @Override
    public void modRFIDDev(RFIDDevDomain rfidDevDomain) {
        cn.com.zalrifen.qushangxue.attendance.media.Tools.modRFIDDevInfo(getMyActivity(), rfidDevDomain, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Copies only the index from the edited object onto the stored entry with the same
                // identification, then refreshes the list.
                for (RFIDDevDomain domain : rfidDevDomains) {
                    if (domain.getIdentification().equals(rfidDevDomain.getIdentification())) {
                        domain.setIndex(rfidDevDomain.getIndex());
                        EMessage.obtain(parentHandler, SET_DATA);
                        break;
                    }
                }
            }
        });
    }

    @Override
    protected void setImage() {
        super.setImage();

        // Adds a new device built only from its IP. Its index is not set here, so checkDevs
        // rejects it at save time if that index is not above 0.
        ShowInputTextMsgBox.show(getMyActivity(), "请输入设备IP", "输入的IP地址要和设备设置的IP一样,才能正常使用", s -> {
            if (Tools.isIPAddress(s)) {

                rfidDevDomains.add(new RFIDDevDomain(s));

                EMessage.obtain(parentHandler, SET_DATA);

            } else {
                EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, "请输入正确的IP地址");
            }
        }, null);
    }

    @Override
    public void getNewRFIDCardNum(RFIDAttenDomain rfidAttenDomain) {
        ELog.i("getNewRFIDCardNum", "getNewRFIDCardNum :" + rfidAttenDomain);

        // Only one of the two log views is fed at a time. isShowDetails is fixed before the server
        // starts, from the details checkbox. While it is true, card events are not logged
        // or counted here.
        if (isShowDetails) {
            return;
        }

        // Counting happens per device and then per card. The first event from a device creates its
        // statistics entry with one card record. Later events from that device either call addOne
        // on the matching card or append a new card record.
        runOnUiThread(() -> {
            // Trimming happens before the add, so the list can reach MAX_LOG_SIZE + 1 entries.
            if (logs.size() > MAX_LOG_SIZE) {
                logs.remove(0);
            }

            String identification = rfidAttenDomain.getIdentification();

            if (!isContainDev(identification)) {
                ArrayList<RFIDCardStatistics> rfidCardStatistics_list_temp = new ArrayList<>();
                rfidCardStatistics_list_temp.add(new RFIDCardStatistics(rfidAttenDomain.getCardNum(), rfidAttenDomain.getUserName()));
                statisticsArrayList.add(new RFIDDevStatistics(identification, rfidCardStatistics_list_temp));
            } else {
                ArrayList<RFIDCardStatistics> rfidCardStatisticsByDev = getCardStatisticsByDev(identification);
                // Cannot be null here in practice, because isContainDev has just found this
                // device; the check only guards the lookup.
                if (rfidCardStatisticsByDev != null) {
                    containCardNum(rfidCardStatisticsByDev, rfidAttenDomain.getCardNum(), rfidAttenDomain.getUserName());
                }
            }

            logs.add(new RFIDDomain(rfidAttenDomain));

            // The log and statistics adapters are created lazily on the first card event, which is
            // why clearLogs and updataLogsListView null-check them.
            if (rfidLogsAdapter == null) {
                rfidLogsAdapter = new RFIDLogsAdapter(getMyActivity());

                lv_log_rfid_config.setAdapter(rfidLogsAdapter);
            }

            updataLogsListView();

            if (rfidCardStatisticsAdapter == null) {
                rfidCardStatisticsAdapter = new RFIDCardStatisticsAdapter(statisticsArrayList, getMyActivity());

                lv_recorder_statistics_rfid_config.setAdapter(rfidCardStatisticsAdapter);
            }

            rfidCardStatisticsAdapter.notifyDataSetChanged();
        });

    }


    /**
     * Linear search by card number: a match is counted with addOne; otherwise a new record with
     * the given user name is appended.
     */
    private void containCardNum
            (ArrayList<RFIDCardStatistics> rfidCardStatisticsArrayList, String cardNum, String userName) {
        for (RFIDCardStatistics rfidCardStatistics : rfidCardStatisticsArrayList) {
            if (rfidCardStatistics.getCardNum().equals(cardNum)) {
                rfidCardStatistics.addOne();
                return;
            }
        }

        rfidCardStatisticsArrayList.add(new RFIDCardStatistics(cardNum, userName));
    }

    /**
     * Linear search of statisticsArrayList by device identification; it is used to choose between
     * creating a device entry and updating one.
     */
    private boolean isContainDev(String dev) {
        for (RFIDDevStatistics attenDevStatistics : statisticsArrayList) {

            if (attenDevStatistics.getDev().equals(dev)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Returns the live card list of the matching device, so changes to it show in the statistics
     * adapter. Returns null when the device has no entry.
     */
    private ArrayList<RFIDCardStatistics> getCardStatisticsByDev(String dev) {

        for (RFIDDevStatistics rfidDevStatistics : statisticsArrayList) {
            if (rfidDevStatistics.getDev().equals(dev)) {
                return rfidDevStatistics.getRfidCardStatistics();
            }
        }
        return null;
    }

    @Override
    public void getDetailsLogs(LogsWithType logsWithType) {

        if (!isShowDetails) {
            return;
        }

        runOnUiThread(() -> {
            // Same trimming as the simple log: one entry is dropped once the list is above
            // MAX_LOG_SIZE.
            if (logsWithTypes.size() > MAX_LOG_SIZE) {
                logsWithTypes.remove(0);
            }

            logsWithTypes.add(logsWithType);

            if (rfidCardDetailsAdapter == null) {
                rfidCardDetailsAdapter = new RFIDCardDetailsAdapter(getMyActivity());

                lv_details_config.setAdapter(rfidCardDetailsAdapter);
            }

            updateListView(rfidCardDetailsAdapter, logsWithTypes, getMyActivity());

            // This call is already on the UI thread, and Activity.runOnUiThread runs the action at
            // once in that case, so the scroll happens right after the update.
            runOnUiThread(() -> lv_details_config.setSelection(logsWithTypes.size() - 1));
        });
    }

    /**
     * Written before the router starts and again inside stopListenUI's UI runnable, and read
     * directly by the router callbacks before they post to the UI thread.
     */
    private volatile boolean isShowDetails;

    /**
     * Simple log list, fed by getNewRFIDCardNum.
     */
    private ListView lv_log_rfid_config;
    /**
     * Device list, visible only in the editing state and driven by rfidDevAdapter.
     */
    private ListView lv_set_rfid_config;
}
