/*
 * Android settings screen for door-access controllers: it finds devices, merges them with the
 * devices saved from earlier sessions, lets the user choose devices, name doors and grant open
 * permission, and stores the open time, ports and chosen devices through UpDataFromInternet.
 * Subclasses supply the device commands through the abstract methods, and search results come back
 * through searchDevCallBack and searchDevComplete into the shared menJinDevDomains list. Test mode
 * starts a UdpNIOServer, plus an OpenServerFace in face mode, whose callbacks look up the roster
 * and the door, send OpenDoor through MenJinControl_WeiGeng and write log lines through
 * getLogs2Show. Most actions first rebuild menjinMap from the device list with buildMap, so the
 * map always reflects the current choices. findID reads isOpenFace, which initView sets, so
 * initView has to run first.
 */
package cn.com.zalrifen.qushangxue.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.zalrifen.qushangxue.attendance.adapter.MenJinDevListAdapter;
import cn.com.zalrifen.qushangxue.attendance.adapter.MenJinLogAdapter;
import cn.com.zalrifen.qushangxue.attendance.domain.CheckInfoMenJin;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceConnDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceMachine;
import cn.com.zalrifen.qushangxue.attendance.domain.IPDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MachineBaseInfo;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDevDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDoorDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinExtraValue;
import cn.com.zalrifen.qushangxue.attendance.domain.Rosters;
import cn.com.zalrifen.qushangxue.attendance.enums.OpenFaceServerMode;
import cn.com.zalrifen.qushangxue.attendance.interfaces.DeBugValuesInterface;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnFaceCOLogListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnGetDefaultGatewayErrorListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnGetFaceIDListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnMenJinCallBackListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnMenJinDevSettingCallBackListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnOpenDoorByMenJinListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnSettingDevInfoCompleteListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnStartServerListener;
import cn.com.zalrifen.qushangxue.attendance.menjin.MenJinControl_WeiGeng;
import cn.com.zalrifen.qushangxue.attendance.menjin.MenJinNIOProcessor;
import cn.com.zalrifen.qushangxue.attendance.menjin.MenJinTools;
import cn.com.zalrifen.qushangxue.attendance.menjin.UdpNIOServer;
import cn.com.zalrifen.qushangxue.attendance.menjin.enums.PortType;
import cn.com.zalrifen.qushangxue.attendance.service.MenJinDoorNameComparator;
import cn.com.zalrifen.qushangxue.attendance.service.OpenServerFace;
import cn.com.zalrifen.qushangxue.attendance.service.Tools;
import cn.com.zalrifen.qushangxue.attendance.service.UpDataFromInternet;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.UtilsTheadPool;
import cn.com.zalrifen.utils.WeakReferenceHandler;
import cn.com.zalrifen.utils.views.ShowInputTextMsgBox;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

/**
 * 门禁配置
 */
public abstract class MenJinConfigActivity extends BaseActivity implements OnMenJinCallBackListener, OnSettingDevInfoCompleteListener, OnOpenDoorByMenJinListener, OnMenJinDevSettingCallBackListener, OnGetDefaultGatewayErrorListener, OnFaceCOLogListener, OnGetFaceIDListener {

    /**
     * Message codes that MyHandler handles: START_TEST switches the screen into test mode,
     * STOP_TEST switches it back, and SHOW_LOG refreshes the log list.
     */
    private static final int START_TEST = 1;
    private static final int STOP_TEST = 2;
    private static final int SHOW_LOG = 3;
    public static final byte HEAR_LONGTIME = 30;
    /**
     * Face server used during test mode, null while no test runs; it is closed and replaced on
     * each start, and closed on stop and in onPause.
     */
    private OpenServerFace openServerFace;
    /**
     * Read once in initView; decides whether the face port row and the face button are shown,
     * whether the face port is validated, and whether a face server is started.
     */
    private boolean isOpenFace;
    private CheckBox cb_show_log_co_settingconfig;
    private Button btn_setfaceconn_config;
    protected EditText et_face_serverport_config;
    protected IPDomain ipInfo;
    /**
     * UDP server that receives card checks during a test; it is stopped and cleared on stop,
     * before a restart and in onPause.
     */
    private UdpNIOServer server;
    private TextView tv_ip_loca_config;

    public static final byte DEFAULT_DOORCONTRL = (byte) 3;
    public static final String DOOR_NOTUSE = "此门不使用";
    public static final byte REPORT_TIME = 10;
    private Button btn_clearlog_config;
    /**
     * Weak-reference handler that applies the START_TEST, STOP_TEST and SHOW_LOG screen changes on
     * the main looper.
     */
    MyHandler mHandler;
    private ListView lv_log_config;
    MenJinLogAdapter jinLogAdapter;
    /**
     * Log lines shared with jinLogAdapter; they are appended on the UI thread by getLogs2Show and
     * cleared by STOP_TEST and by the clear button.
     */
    private Vector<String> logList;
    protected EditText et_opentime_config;
    protected EditText et_serverport_config;
    private ListView lv_dev_config;
    private MenJinDevListAdapter devListAdapter;
    protected Button btn_selectdoor_config;
    /**
     * Pool of door-name choices for the naming dialog. searchDevComplete rebuilds it as "1 号门" up
     * to the total door count plus DOOR_NOTUSE, and OnClickMenJinSetting removes the names already
     * in use.
     */
    ArrayList<String> listName = new ArrayList<>();
    private Button btn_opendoor_config;
    private Button btn_starttest_config;
    private Button btn_refreship_config;
    private Button btn_save_config;
    private Button btn_setcanopendoor_config;
    private Button btn_setdoorcontrl_config;
    private Button btn_getdoorcontrl_config;
    private Button btn_settingip_config;
    private Button btn_searchdev_config;
    private Button btn_getdevreportserver_config;
    /**
     * Loaded from storage in initView. saveData replaces its contents with the chosen devices.
     * Search results that match an entry are marked chosen and get its doors copied.
     */
    ArrayList<MenJinDevDomain> hadSetReportServer;//已经被设置过信息的设备列表
    private Button btn_gettime_config;
    private Button btn_settime_config;
    private Button btn_setdevreportserver_config;


    /**
     * Rebuilt by buildMap on each use and keyed by door name + "[ " + ip + " ]", so equal names on
     * devices with different IPs stay separate keys; MenJinDoorNameComparator sets the order. The
     * values are the same door objects held in menJinDevDomains, so edits made through the map
     * change the device list.
     */
    Map<String, MenJinDoorDomain> menjinMap;
    private Button btn_stoptest_config;
    /**
     * Every device shown in the list: each one reported by the search, plus saved devices that the
     * search did not find.
     */
    protected ArrayList<MenJinDevDomain> menJinDevDomains;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settingconfig);
        mHandler = new MyHandler(this);
        menJinDevDomains = new ArrayList<>();


        // When nothing of list type is stored under hasMenJin, the screen starts with an empty
        // saved list; the cast is unchecked.
        UpDataFromInternet upDataFromInternet = new UpDataFromInternet();
        Object temp = upDataFromInternet.getObject(UpDataFromInternet.hasMenJin);
        if (temp instanceof ArrayList) {
            hadSetReportServer = (ArrayList<MenJinDevDomain>) temp;
        } else {
            hadSetReportServer = new ArrayList<>();
        }//获取保存过的已设置过地址的设备
        logList = new Vector<>();

        // findID and setOnclick both read this flag, so it has to be set before they run.
        isOpenFace = MyApplication.machine.isOpenFace();

    }

    @Override
    public void findID() {
        cb_show_log_co_settingconfig = (CheckBox) findViewById(R.id.cb_show_log_co_settingconfig);
        btn_setfaceconn_config = (Button) findViewById(R.id.btn_setfaceconn_config);
        tv_ip_loca_config = (TextView) findViewById(R.id.tv_ip_loca_config);
        et_face_serverport_config = (EditText) findViewById(R.id.et_face_serverport_config);

        btn_opendoor_config = (Button) findViewById(R.id.btn_opendoor_config);
        btn_selectdoor_config = (Button) findViewById(R.id.btn_selectdoor_config);
        lv_log_config = (ListView) findViewById(R.id.lv_log_config);
        btn_clearlog_config = (Button) findViewById(R.id.btn_clearlog_config);
        btn_stoptest_config = (Button) findViewById(R.id.btn_stoptest_config);
        btn_gettime_config = (Button) findViewById(R.id.btn_gettime_config);
        btn_starttest_config = (Button) findViewById(R.id.btn_starttest_config);
        btn_settime_config = (Button) findViewById(R.id.btn_settime_config);
        et_opentime_config = (EditText) findViewById(R.id.et_opentime_config);
        btn_setdoorcontrl_config = (Button) findViewById(R.id.btn_setdoorcontrl_config);
        btn_settingip_config = (Button) findViewById(R.id.btn_settingip_config);
        btn_searchdev_config = (Button) findViewById(R.id.btn_searchdev_config);
        btn_getdevreportserver_config = (Button) findViewById(R.id.btn_searchdevreportserver_config);
        btn_setdevreportserver_config = (Button) findViewById(R.id.btn_setdevreportserver_config);
        lv_dev_config = (ListView) findViewById(R.id.lv_dev_config);
        et_serverport_config = (EditText) findViewById(R.id.et_serverport_config);
        btn_getdoorcontrl_config = (Button) findViewById(R.id.btn_getdoorcontrl_config);
        btn_refreship_config = (Button) findViewById(R.id.btn_refreship_config);
        btn_save_config = (Button) findViewById(R.id.btn_save_config);
        btn_setcanopendoor_config = (Button) findViewById(R.id.btn_setcanopendoor_config);

        // Stop and clear have no use until a test has started; START_TEST shows them and STOP_TEST
        // hides them again.
        btn_stoptest_config.setVisibility(View.INVISIBLE);
        btn_clearlog_config.setVisibility(View.INVISIBLE);


        // The face-connection button is only offered when the machine runs in face mode;
        // START_TEST and STOP_TEST toggle it only under the same flag.
        if (isOpenFace) {
            btn_setfaceconn_config.setVisibility(View.VISIBLE);
        } else {
            btn_setfaceconn_config.setVisibility(View.GONE);
        }
    }

    /**
     * 读取端口号,允许范围 10000-65000
     *
     * @param editText 端口输入框
     */

    protected int getPort(EditText editText) {
        // Return codes: -1 for an empty field (with a message), -2 for a number outside
        // 10000..65000 (with a message), -1 for non-numeric text (only a stack trace), otherwise
        // the port. Callers treat any value <= 0 as failure. For example "9999" gives -2, "abc"
        // gives -1 and "60020" gives 60020.
        String str = editText.getText().toString();
        if (TextUtils.isEmpty(str)) {
            EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, "请设置服务器接收端口");
            return -1;
        }
        int result = -1;
        try {

            result = Integer.parseInt(str);
            if (result > 65000 || result < 10000) {
                EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, "接收服务器端口的范围应该是 10000-65000 ");
                return -2;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;


    }

    @Override
    public void setOnclick() {

        // The face port row is shown only in face mode; the field is still read by saveData
        // whenever it holds text.
        findViewById(R.id.ll_faceserverport_config).setVisibility(isOpenFace ? View.VISIBLE : View.GONE);
        UpDataFromInternet upDataFromInternet = new UpDataFromInternet();
        // Restores the saved open time and ports. If the stored object is not a MenJinExtraValue,
        // the fields keep whatever the layout gave them.
        Object temp = upDataFromInternet.getObject(UpDataFromInternet.menJinExtralValue);
        if (temp instanceof MenJinExtraValue) {
            MenJinExtraValue value = (MenJinExtraValue) temp;
            int openTime = value.getDurTime();
            int serverPort = value.getReportServerPort();
            et_opentime_config.setText(String.valueOf(openTime));
            // A stored port of 0 means none was saved, so the fixed default text is filled in; the
            // face port below follows the same rule.
            if (serverPort != 0) {
                et_serverport_config.setText(String.valueOf(serverPort));
            } else {
                et_serverport_config.setText("60020");
            }
            int facePort = value.getFacePort();
            if (facePort != 0) {
                et_face_serverport_config.setText(String.valueOf(facePort));
            } else {
                et_face_serverport_config.setText("60040");
            }
        }
        // SET_IMAGE leads to setImage, which shows the local address once ipInfo is known.
        EMessage.obtain(parentHandler, SET_IMAGE);


        /**
         * 局域网设置
         */
        btn_settingip_config.setOnClickListener(v -> startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS)));
        /**
         * 搜索设备
         */
        btn_searchdev_config.setOnClickListener(v -> findDev());
        // Tapping a device opens the IP dialog; the values entered come back through
        // getDialogCallBack with the same device object.
        lv_dev_config.setOnItemClickListener((parent, view, position, id) -> Tools.showSetIP(this, (MenJinDevDomain) lv_dev_config.getAdapter().getItem(position), this));
        /**
         * 获取云端ID
         */

        btn_getdevreportserver_config.setOnClickListener(v -> getReportServerIP());
        /**
         * 设置云端ID
         */


        btn_setdevreportserver_config.setOnClickListener(v -> setReportServerIP());
        /**
         * 获取门禁参数
         **/
        btn_getdoorcontrl_config.setOnClickListener(v -> getDoorContrlParameter());
        /**
         * 设置门禁参数
         **/
        btn_setdoorcontrl_config.setOnClickListener(v -> setDoorContrlParameter());

        /**
         * 获取开门时长
         **/

        btn_gettime_config.setOnClickListener(v -> getDoorOpenTime());
        /**
         * 设置开门时长
         **/
        btn_settime_config.setOnClickListener(v -> setDoorOpenTime());
        /**
         * 开启测试
         */
        btn_starttest_config.setOnClickListener(v -> UtilsTheadPool.runThead(() -> {
            // Runs on a worker thread and stops at the first failed check: at least one device
            // chosen, every enabled door on the chosen devices named (buildMap with allowMiss
            // false), a valid report port, and in face mode a valid face port.
            if (!MenJinTools.checkHadChoiceDev(menJinDevDomains, parentHandler)) {
                EMessage.obtain(mHandler, 7);
                return;
            }
            if (!buildMap(false)) return;

            int port = getPort(et_serverport_config);
            if (port <= 0) return;
            // Outside face mode serverPort stays 0 and the face port check below is skipped.
            int serverPort = isOpenFace ? getPort(et_face_serverport_config) : 0;
            if (isOpenFace && serverPort <= 0) return;

            EMessage.obtain(parentHandler, SHOW_PROGRESSBAR, "正在开启测试....");

            // The face server is built only when machine base info exists. Any previous instance
            // is closed first so only one runs, and it is given the face match value and every
            // door that has a CO_IP.
            if (isOpenFace) {
                MachineBaseInfo machineBaseInfo = MyApplication.machine.getMachineBaseInfo();
                if (machineBaseInfo != null) {
                    if (openServerFace != null) {
                        openServerFace.close();
                        openServerFace = null;
                    }
                    openServerFace = new OpenServerFace(getMyActivity(), OpenFaceServerMode.Test, serverPort, machineBaseInfo.getFaceMacthValue(), getFaceMachineWithFaceIP());
                    openServerFace.setOnFaceCOLogListener(this);
                    openServerFace.setOnGetFaceIDListener(this);
                    openServerFace.setOnStartServerListener(new OnStartServerListener() {
                        @Override
                        public void startServerError() {
                            // STOP_TEST puts the screen back into configuration mode after a
                            // failed start.
                            EMessage.obtain(mHandler, STOP_TEST);
                            Tools.machineError2Do(getMyActivity(), "开启人脸开门服务失败,请重启设备", null);
                        }

                        @Override
                        public void startServerSuccess() {
                            // START_TEST switches the screen into test mode only once a server
                            // reports success.
                            EMessage.obtain(mHandler, START_TEST);
                        }
                    });
                    // The face server runs on its own pool thread, so its result arrives only
                    // through the listener set above.
                    UtilsTheadPool.runThead(openServerFace);


                }
            }
            // The processor passes each card check to getOpenDoorByMenJin; a previous UDP server
            // is stopped before the new one is made.
            MenJinNIOProcessor menJinNIOProcessor = new MenJinNIOProcessor();
            menJinNIOProcessor.setOnOpenDoorByMenJinListener(this);
            if (server != null) {
                server.stop();
                server = null;
            }
            server = new UdpNIOServer(menJinNIOProcessor);
            server.setOnStartUDPServerListener(new OnStartServerListener() {
                @Override
                public void startServerError() {
                    EMessage.obtain(mHandler, STOP_TEST);
                    Tools.machineError2Do(getMyActivity(), "开启门禁考勤服务失败,请重启设备", null);
                }

                @Override
                public void startServerSuccess() {
                    EMessage.obtain(mHandler, START_TEST);
                }
            });
            // The progress bar is hidden as soon as start returns; the screen only switches mode
            // through the START_TEST or STOP_TEST message from the listener.
            server.start(port);
            EMessage.obtain(parentHandler, HIDE_PROGRESS);
        }));
        /**
         * 停止测试
         */

        btn_stoptest_config.setOnClickListener(v -> {
            // Stopping requires the UDP server, and in face mode also the face server; both are
            // then released and the screen is returned to configuration mode.
            if (server != null && (!isOpenFace || openServerFace != null)) {
                server.stop();
                server = null;
                if (openServerFace != null) {
                    openServerFace.close();
                    openServerFace = null;
                }
                EMessage.obtain(mHandler, STOP_TEST);


            } else {
                EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, "请先开启测试");
            }

        });


        /**
         * 清空日志
         */
        btn_clearlog_config.setOnClickListener(v -> runOnUiThread(() -> {
            // Cleared on the UI thread, the same thread that appends in getLogs2Show, and a line
            // saying the log was cleared is added.
            logList.clear();
            getLogs2Show("已清空日志");
        }));

        /**
         * 刷新ip
         */
        btn_refreship_config.setOnClickListener(v -> Tools.getMachineIPInfo(this, 2, this));
        /***
         * 测试开门
         */
        btn_opendoor_config.setOnClickListener(v -> testOpenDoor());

        /***
         * 选择门号
         */
        btn_selectdoor_config.setOnClickListener(v -> {
            // findInConfig true limits the list to devices reported by the current search. The
            // keys are copied in comparator order, and the chosen key becomes the button text.
            if (!buildMap(false, true)) return;

            Set<String> set = menjinMap.keySet();
            String[] str = new String[set.size()];
            int i = 0;
            for (String key : set) {
                str[i] = key;
                i++;
            }
            Tools.showName(this, "门别名", str, -1, s -> btn_selectdoor_config.setText(s));

        });
        /**
         * 保存设置
         */
        btn_save_config.setOnClickListener(v -> {
            // -1 aborts. With no device chosen the user is asked to confirm before saving, and no
            // door names are required. With devices chosen, every enabled door must be named
            // before saving.
            int haveChoiceDevNum = MenJinTools.checkHadChoiceDevNum(menJinDevDomains, parentHandler);
            if (haveChoiceDevNum == -1) return;
            if (haveChoiceDevNum == 0) {
                Tools.showSureMsg(this, result -> saveData());
                return;
            }
            if (!buildMap(false)) return;
            saveData();

        });

        /**
         * 设置某些门可以开启(录入权限表)
         */

        btn_setcanopendoor_config.setOnClickListener(v -> {
            // The checked flags are filled in the map's key order, which is the order the dialog
            // receives the keys. Afterwards each door's canOpen becomes true exactly when its key
            // is in the result, so unchecked doors are revoked. The flags land on the door objects
            // in the device list and are stored on the next saveData.
            if (!MenJinTools.checkHadChoiceDev(menJinDevDomains, parentHandler)) return;
            if (!buildMap(false)) return;
            Set<String> keyName = menjinMap.keySet();
            boolean[] isCheck = new boolean[keyName.size()];
            int index = 0;
            for (String key : keyName) {
                isCheck[index] = menjinMap.get(key).isCanOpen();
                index++;
            }
            Tools.showCanOpenDoor(this, keyName, isCheck, result -> {
                for (String key : menjinMap.keySet()) {
                    menjinMap.get(key).setCanOpen(result.contains(key));
                }
            });

        });

        /***
         * 录入人脸设备服务端IP
         */
        btn_setfaceconn_config.setOnClickListener(v -> setFaceConn());


        // On entry the search starts, and the local address is fetched in mode 1, which closes the
        // screen if no usable address comes back.
        findDev();//进入页面时直接进行门禁信息的刷新
        Tools.getMachineIPInfo(this, 1, this);


    }

    /**
     * The save must pass validation first, so hadSetReportServer holds the current chosen devices
     * before it is passed on.
     */
    private void setFaceConn() {
        if (!saveData()) return;
        Tools.saveFaceConn(this, parentHandler, hadSetReportServer);

    }

    /**
     * Collects every door of every device that has a non-empty CO_IP, each wrapped as a
     * FaceMachine, as the door list for the face server.
     */
    private ArrayList<FaceMachine> getFaceMachineWithFaceIP() {
        ArrayList<FaceMachine> machines = new ArrayList<>();
        for (MenJinDevDomain devDomain : menJinDevDomains) {
            for (MenJinDoorDomain doorDomain : devDomain.getJinDoorDomains()) {
                if (!TextUtils.isEmpty(doorDomain.getCO_IP())) {
                    machines.add(new FaceMachine(doorDomain));
                }
            }
        }
        return machines;
    }

    /**
     * 在pause里保存设置数据
     */

    @Override
    public void onPause() {
        super.onPause();
        if (server != null) {
            server.stop();
            server = null;
        }
        if (openServerFace != null) {
            openServerFace.close();
            openServerFace = null;
        }
        EMessage.obtain(mHandler, STOP_TEST);
        saveData();
    }

    /**
     * Shorthand that considers every chosen device, whether or not the current search found it.
     */
    private boolean buildMap(boolean allowNoName) {

        return buildMap(allowNoName, false);
    }

    /**
     * Clears and refills the map from chosen devices only, and with findInConfig only from those
     * the search found. Disabled doors are skipped. With allowMiss false, a chosen device with no
     * doors, or an enabled door with an empty name, shows a message and returns false, leaving the
     * map partly filled. With allowMiss true those doors are simply left out.
     */
    private boolean buildMap(boolean allowMiss, boolean findInConfig) {
        if (menjinMap == null) {
            menjinMap = new TreeMap<>(new MenJinDoorNameComparator());
        } else {
            menjinMap.clear();
        }
        for (int i = 0; i < menJinDevDomains.size(); i++) {
            MenJinDevDomain domain = menJinDevDomains.get(i);
            if (!findInConfig || domain.isFindInConFig()) {
                if (domain.isChoice()) {
                    String ip = domain.getIPAddr();
                    ArrayList<MenJinDoorDomain> doorDomainArrayList = domain.getJinDoorDomains();
                    if (doorDomainArrayList.size() == 0) {//当无门禁信息的时候认为不能选设备
                        if (!allowMiss) {
                            EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, "在选中的设备中不允许\"门信息\"为空,可以通过\"获取门控参数\"得到门信息");
                            return false;
                        }
                    } else {
                        for (int j = 0; j < doorDomainArrayList.size(); j++) {
                            String name = doorDomainArrayList.get(j).getDoorName();
                            if (!doorDomainArrayList.get(j).isDisable()) {//用户设置了有效
                                if (TextUtils.isEmpty(name)) {
                                    if (!allowMiss) {
                                        EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, "在选中的设备中不允许\"门的别名\"为空,可以通过\"设置门别名\"进行设置");
                                        return false;
                                    }
                                } else {
                                    menjinMap.put(name + "[ " + ip + " ]", doorDomainArrayList.get(j));
                                }
                            }
                        }

                    }

                }
            }
        }
        return true;
    }

    @Override
    protected void setImage() {
        super.setImage();
        if (ipInfo != null)
            tv_ip_loca_config.setText(ipInfo.toString());
    }

    @Override
    protected void addNewThis() {
        finish();
    }

    /**
     * 添加dev
     *
     * @param menjindevDomain
     */

    @Override
    public void searchDevCallBack(MenJinDevDomain menjindevDomain) {
        menjindevDomain.setFindInConFig(true);
        if (hadSetReportServer.contains(menjindevDomain)) {
            menjindevDomain.setChoice(true);
            copyInfo2MenJin(menjindevDomain);
        }

        if (!MenJinTools.isContent2Mod(menJinDevDomains, menjindevDomain)) {
            menJinDevDomains.add(menjindevDomain);
        }
        EMessage.obtain(parentHandler, SET_DATA);
    }

    //copy被设置过的门禁信息
    private void copyInfo2MenJin(MenJinDevDomain menjindevDomain) {
        for (int i = 0; i < hadSetReportServer.size(); i++) {
            MenJinDevDomain temp = hadSetReportServer.get(i);
            if (menjindevDomain.getDeviceID() == temp.getDeviceID()) {
                for (int j = 0; j < temp.getJinDoorDomains().size(); j++) {
                    MenJinDoorDomain from = temp.getJinDoorDomains().get(j);
                    MenJinDoorDomain to = new MenJinDoorDomain(from.getDoorID(), from.getDeviceID(), from.getDoorName(), from.isCanOpen(), from.isDisable());
                    to.setOpenDoorType(from.getOpenDoorType());
                    to.setMenJinDoorWorkTypeID(from.getMenJinDoorWorkTypeID());
                    to.setCO_IP(from.getCO_IP());
                    to.setIpc(from.isIpc());
                    menjindevDomain.addDoorInfo(to);
                }
                break;
            }
        }

    }

    /**
     * 数据初始化
     */

    @Override
    protected void setData() {
        super.setData();
        if (devListAdapter == null) {
            devListAdapter = new MenJinDevListAdapter(this, menJinDevDomains, this, value -> {
                for (int i = 0; i < menJinDevDomains.size(); i++) {
                    MenJinDevDomain domain = menJinDevDomains.get(i);
                    if (value.getDeviceID() == domain.getDeviceID()) {
                        domain.setChoice(!domain.isChoice());
                        EMessage.obtain(parentHandler, SET_DATA);
                        break;
                    }
                }


            });
            lv_dev_config.setAdapter(devListAdapter);
        } else {
            devListAdapter.notifyDataSetChanged();
        }


    }


    /**
     * Finds the device for the check's device ID, sends OpenDoor with that device's ID and IP and
     * the door ID, and appends success, failure or "device not found" before logging the whole
     * text.
     */
    private void openDoor(StringBuffer sb, CheckInfoMenJin checkInfoMenJin) {


        MenJinControl_WeiGeng menJinControl = new MenJinControl_WeiGeng();
        MenJinDevDomain domain = MenJinTools.getMenJinDevDomainByID(menJinDevDomains, checkInfoMenJin.getDeviceID());
        sb.append("\n开门结果:");
        if (domain != null) {
            boolean openDoor = menJinControl.OpenDoor(domain.getDeviceID(), domain.getIPAddr(), checkInfoMenJin.getDoorID());
            sb.append("\n");
            sb.append(checkInfoMenJin.getDoorID());
            sb.append("号门,开启");
            sb.append(openDoor ? "成功" : "失败");

        } else {
            sb.append("\n没有找到对应的设备");
        }
        getLogs2Show(sb.toString());
    }


    /**
     * 获取门禁实时点击的验证信息
     *
     * @param checkInfoMenJin 收到的验证信息
     */

    @Override
    public void getOpenDoorByMenJin(CheckInfoMenJin checkInfoMenJin) {
        MenJinDoorDomain domain = MenJinTools.getJinDoorDomainByID(menJinDevDomains, checkInfoMenJin.getDeviceID(), checkInfoMenJin.getDoorID());
        if (domain != null) {
            checkInfoMenJin.setDoorName(domain.getDoorName());
            checkInfoMenJin.setOpenDoorType(domain.getOpenDoorType());
        }
        ELog.i("getOpenDoorByMenJin", "checkInfoMenJin:" + checkInfoMenJin.toString(this));
        StringBuffer sb = new StringBuffer();
        sb.append("\n收到验证请求:");
        sb.append(checkInfoMenJin.toString(this));
        Rosters rosters = MyApplication.machine.getRosterInfoByCardNum(checkInfoMenJin.getCardNum());
        sb.append("\n验证处理结果:");
        if (rosters != null) {
            sb.append("\n匹配用户[");
            sb.append(rosters.getName());
            sb.append("],请求开启");
            sb.append(checkInfoMenJin.getDoorID());
            sb.append("号开门");
            MenJinDoorDomain doorIDByDevID = getDoorByID(checkInfoMenJin);
            if (doorIDByDevID == null) {
                sb.append("没有找到对应的门,请重新查找设备");
                getLogs2Show(sb.toString());
            } else if (!doorIDByDevID.isCanOpen()) {
                sb.append("该云终端没有配置:");
                sb.append(doorIDByDevID.getDoorName());
                sb.append(" 的开启权限");
                getLogs2Show(sb.toString());
            } else {
                openDoor(sb, checkInfoMenJin);
            }
        } else {
            sb.append("\n没有找到卡号[");
            sb.append(checkInfoMenJin.getCardNum());
            sb.append("]对应的用户,不能开门");
            getLogs2Show(sb.toString());
        }


    }

    /**
     * Linear scan that returns the first door with the check's door ID on any device with the
     * check's device ID, or null.
     */
    private MenJinDoorDomain getDoorByID(CheckInfoMenJin checkInfoMenJin) {

        for (int i = 0; i < menJinDevDomains.size(); i++) {
            MenJinDevDomain domain = menJinDevDomains.get(i);
            if (checkInfoMenJin.getDeviceID() == domain.getDeviceID()) {
                for (int j = 0; j < domain.getJinDoorDomains().size(); j++) {
                    MenJinDoorDomain temp = domain.getJinDoorDomains().get(j);
                    if (checkInfoMenJin.getDoorID() == temp.getDoorID()) {
                        return temp;
                    }
                }
            }
        }

        return null;
    }

    @Override
    public void searchDevComplete() {
        if (DeBugValuesInterface.debug_with_virtual_Menjin) {
            MenJinDevDomain temp = new MenJinDevDomain("192.168.0.101", "255.255.255.0", "192.168.0.1", 1, null);
            temp.setFindInConFig(true);
            if (hadSetReportServer.contains(temp)) {
                temp.setChoice(true);
                copyInfo2MenJin(temp);
            }
            if (!MenJinTools.isContent2Mod(menJinDevDomains, temp)) {
                menJinDevDomains.add(temp);
            }

            temp = new MenJinDevDomain("192.168.0.101", "255.255.255.0", "192.168.0.1", 2, null);
            temp.setFindInConFig(true);
            if (hadSetReportServer.contains(temp)) {
                temp.setChoice(true);
                copyInfo2MenJin(temp);
            }
            if (!MenJinTools.isContent2Mod(menJinDevDomains, temp)) {
                menJinDevDomains.add(temp);
            }

            temp = new MenJinDevDomain("192.168.0.102", "255.255.255.0", "192.168.0.1", 3, null);
            temp.setFindInConFig(true);
            if (hadSetReportServer.contains(temp)) {
                temp.setChoice(true);
                copyInfo2MenJin(temp);
            }
            if (!MenJinTools.isContent2Mod(menJinDevDomains, temp)) {
                menJinDevDomains.add(temp);
            }


            temp = new MenJinDevDomain("192.168.0.103", "255.255.255.0", "192.168.0.1", 4, null);
            temp.setFindInConFig(true);
            if (hadSetReportServer.contains(temp)) {
                temp.setChoice(true);
                copyInfo2MenJin(temp);
            }
            if (!MenJinTools.isContent2Mod(menJinDevDomains, temp)) {
                menJinDevDomains.add(temp);
            }

            temp = new MenJinDevDomain("192.168.0.104", "255.255.255.0", "192.168.0.1", 5, null);
            temp.setFindInConFig(true);
            if (hadSetReportServer.contains(temp)) {
                temp.setChoice(true);
                copyInfo2MenJin(temp);
            }
            if (!MenJinTools.isContent2Mod(menJinDevDomains, temp)) {
                menJinDevDomains.add(temp);
            }
            EMessage.obtain(parentHandler, SET_DATA);
        }

        // A saved device that matches a listed device by ID only marks that entry as found; the
        // saved object is added to the list itself only when no listed device has its ID.
        for (int i = 0; i < hadSetReportServer.size(); i++) {
            MenJinDevDomain domain = hadSetReportServer.get(i);
            boolean hasFind = false;
            for (int j = 0; j < menJinDevDomains.size(); j++) {
                MenJinDevDomain domain1 = menJinDevDomains.get(j);
                if (domain.getDeviceID() == domain1.getDeviceID()) {
                    domain1.setFindInConFig(true);
                    hasFind = true;
                    break;
                }
            }
            if (!hasFind) {
                domain.setChoice(true);
                domain.setFindInConFig(false);
                menJinDevDomains.add(domain);
            }//否则还要加上那些搜不到的设备--"被设置过的"
        }


        for (int i = 0; i < menJinDevDomains.size(); i++) {
            ArrayList<MenJinDoorDomain> jinDoorDomains = menJinDevDomains.get(i).getJinDoorDomains();
            MenJinDevDomain domain = menJinDevDomains.get(i);
            // When the door list length differs from getDoorNum, missing door entries numbered 1 to
            // getDoorNum are appended. Their name and flags come from the (byte) 0 arguments.
            if (jinDoorDomains.size() != domain.getDoorNum()) {//添加未开启的门信息
                for (int j = 0; j < menJinDevDomains.get(i).getDoorNum(); j++) {
                    if (!hasDoorID(jinDoorDomains, j + 1))
                        jinDoorDomains.add(new MenJinDoorDomain(j + 1, domain.getDeviceID(), (byte) 0, (byte) 0));
                }
            }
        }
        // Example: two devices with 2 and 4 doors give allNums 6, so listName becomes "1 号门"
        // through "6 号门" followed by DOOR_NOTUSE.
        EMessage.obtain(parentHandler, SET_DATA);
        //全部门别名的统计[复杂度高--当门很多时候]
        int allNums = 0;
        listName.clear();
        for (int i = 0; i < menJinDevDomains.size(); i++) {
            allNums += menJinDevDomains.get(i).getDoorNum();
        }//总门数
        for (int i = 1; i <= allNums; i++) {
            listName.add(i + " 号门");
        }
        listName.add(DOOR_NOTUSE);


    }

    /**
     * Used by the padding step so that door IDs already present are not added a second time.
     */
    private boolean hasDoorID(ArrayList<MenJinDoorDomain> doors, int doorID) {
        for (MenJinDoorDomain door : doors) {
            if (door.getDoorID() == doorID) return true;
        }
        return false;
    }

    @Override
    public void getDialogCallBack(IPDomain ipDomain, MenJinDevDomain receiveDomain) {
        if (!Tools.isRealIP(parentHandler, ipDomain)) return;

        UtilsTheadPool.runThead(() -> {
            receiveDomain.setDefaultGateway(ipDomain.getDefaultGateway());
            receiveDomain.setSubnetMask(ipDomain.getSubnetMask());
            receiveDomain.setIPAddr(ipDomain.getIPAddr());
            MenJinControl_WeiGeng menJinControl = new MenJinControl_WeiGeng();
            menJinControl.SetDeviceIp(receiveDomain.getDeviceID(), ipDomain.getIPAddr(), ipDomain.getSubnetMask(), ipDomain.getDefaultGateway());
        });


    }

    @Override
    public void OnClickMenJinSetting(MenJinDevDomain receiveDomain) {
        // Door names can only be set after the door information has been fetched, so a device with
        // no doors stops here with a message.
        if (receiveDomain.getJinDoorDomains().size() == 0) {
            EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, "请先获取门控信息");
            return;
        }
        // allowMiss is true so devices with unnamed doors do not block the naming dialog. The
        // result is ignored and only the map's doors are used.
        buildMap(true);
        Set<String> keySet = menjinMap.keySet();
        // Names already used by doors in the map are removed from the pool, so the pool shrinks over
        // repeated dialogs until the next search rebuilds it.
        for (MenJinDoorDomain door : menjinMap.values()) {
            listName.remove(door.getDoorName());
        }
        ELog.i("OnClickMenJinSetting", "keySet=" + keySet + ",listName=" + listName);
        //要实时修改界面,且listName为去掉已使用别名之后的集合
        Tools.showSetDoorName(parentHandler, this, receiveDomain, result -> {
            // When the edited device is already in the list, its doors are merged into that entry;
            // otherwise it is appended. Both paths redraw the list.
            if (!isContent2Mod(receiveDomain)) {
                menJinDevDomains.add(receiveDomain);
            }
            EMessage.obtain(parentHandler, SET_DATA);
        }, listName, () -> EMessage.obtain(parentHandler, SET_DATA));

    }

    /**
     * Finds the first listed device with the same ID, passes each door of the given device to its
     * addDoorInfo, and returns true; returns false when there is no such device.
     */
    private boolean isContent2Mod(MenJinDevDomain menJinDevDomain) {
        for (int i = 0; i < menJinDevDomains.size(); i++) {
            MenJinDevDomain domain = menJinDevDomains.get(i);
            if (domain.getDeviceID() == menJinDevDomain.getDeviceID()) {
                for (int j = 0; j < menJinDevDomain.getJinDoorDomains().size(); j++) {
                    domain.addDoorInfo(menJinDevDomain.getJinDoorDomains().get(j));
                }
                return true;
            }
        }
        return false;
    }


    /**
     * 保存设置
     */

    private boolean saveData() {
        int openTime = Tools.getText2int(et_opentime_config);
        if (openTime < 0 || openTime > 127) {
            EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, "开门时长不合法[0--127]");
            return false;
        }
        int port = getPort(et_serverport_config);

        int facePort = isOpenFace || et_face_serverport_config.length() > 0 ? getPort(et_face_serverport_config) : 0;
        // Runs before either port is range-checked, so in face mode two empty fields (both -1)
        // stop here with the equal-port message.
        if (facePort == port) {
            EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, "人脸采集的端口不能和门禁接收端口一致");
            return false;
        }
        UpDataFromInternet upDataFromInternet = new UpDataFromInternet();

        if (!cn.com.zalrifen.qushangxue.attendance.menjin.Tools.checkPort(PortType.MenJin, port, parentHandler)) return false;
        if (facePort != 0 && !cn.com.zalrifen.qushangxue.attendance.menjin.Tools.checkPort(PortType.MenJinFace, facePort, parentHandler)) return false;
        upDataFromInternet.saveObject(UpDataFromInternet.menJinExtralValue, new MenJinExtraValue(openTime, port, facePort));

        upDataFromInternet.saveObject(UpDataFromInternet.menJinExtralValue, new MenJinExtraValue(openTime, port, facePort));

        // The saved list is emptied and refilled in list order, so devices that are no longer
        // chosen drop out of what is stored.
        hadSetReportServer.clear();

        for (int i = 0; i < menJinDevDomains.size(); i++) {
            MenJinDevDomain domain = menJinDevDomains.get(i);
            if (domain.isChoice()) {
                hadSetReportServer.add(domain);
            }
        }
        upDataFromInternet.saveObject(UpDataFromInternet.hasMenJin, hadSetReportServer);
        EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, "保存成功");
        return true;
    }

    /**
     * 当没有设置网关的时候会调用此回调
     *
     * @param ipDomainTemp
     * @param ret
     */

    @Override
    public void getErrorGateWay(IPDomain ipDomainTemp, int ret) {
        ShowInputTextMsgBox.show(this, "设置网关", null, data2GetIP -> {
            if (!Tools.isIPAddress(data2GetIP)) {
                EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, "请输入合法的IP地址");
                return;
            }
            ipDomainTemp.setDefaultGateway(data2GetIP);
            UpDataFromInternet upDataFromInternet = new UpDataFromInternet();
            upDataFromInternet.saveObject(UpDataFromInternet.defaultGateWay, data2GetIP);
            doSomeThingWithIpDomain(ipDomainTemp, ret);
        }, (dialog, which) -> finish());
    }

    private void doSomeThingWithIpDomain(IPDomain ipDomainTemp, int ret) {
        switch (ret) {
            case 2:
                ipInfo = ipDomainTemp;
                EMessage.obtain(parentHandler, SET_IMAGE);
                break;
            case 1:
                if (ipDomainTemp != null && !TextUtils.isEmpty(ipDomainTemp.getIPAddr()) && !"0.0.0.0".equals(ipDomainTemp.getIPAddr())) {
                    ipInfo = ipDomainTemp;
                } else {
                    EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, ALLALLOWSHOWMSG, "请先链接网络,重试");
                    finish();
                }
                break;
        }

    }

    /**
     * 当网关能够正常获取的时候调用此回调
     *
     * @param ipDomainTemp
     * @param ret
     */

    @Override
    public void getSuccessGareWay(IPDomain ipDomainTemp, int ret) {
        doSomeThingWithIpDomain(ipDomainTemp, ret);
    }

    /**
     * Returns the first door on any device whose CO_IP equals faceIP. When none matches, it falls
     * back to the saved face-server list.
     */
    private MenJinDoorDomain getDoorByFaceIp(String faceIP) {
        for (MenJinDevDomain menJinDevDomain : menJinDevDomains) {
            for (MenJinDoorDomain menJinDoorDomain : menJinDevDomain.getJinDoorDomains()) {
                if (!TextUtils.isEmpty(menJinDoorDomain.getCO_IP()) && menJinDoorDomain.getCO_IP().equals(faceIP)) {
                    return menJinDoorDomain;
                }
            }
        }
        //如果在门禁中没有，则查看是否是服务端的ip
        return isServiceIP(faceIP);
    }

    /**
     * 查看是否是人脸识别服务端的ip
     *
     * @param faceIP
     * @return
     */

    private MenJinDoorDomain isServiceIP(String faceIP) {
        UpDataFromInternet upDataFromInternet = new UpDataFromInternet();
        Object temp = upDataFromInternet.getObject(UpDataFromInternet.menJinExtralFaceConn);
        if (temp instanceof ArrayList) {
            //获取人脸开门服务端ip
            for (FaceConnDomain faceConnDomain : ((ArrayList<FaceConnDomain>) temp)) {
                if (faceConnDomain.getIP().equals(faceIP)) {
                    return new MenJinDoorDomain(0, 0, "人脸识别服务端", false, false);
                }
            }
        }
        return null;
    }

    @Override
    public void getFaceID(String cardNum, String coIP, int doorID) {
        if (cb_show_log_co_settingconfig.isChecked()) {
            if (MyApplication.machine.getRosterInfoByCardNum(cardNum) != null) {
                MenJinDoorDomain doorDomain = getDoorByFaceIp(coIP);
                if (doorDomain != null) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("收到人脸验证请求:").append(cardNum);
                    openDoorByFace(sb, doorDomain);
                } else {
                    getLogs2Show("没有找到对应配置的门IP：" + coIP);
                }
            } else {
                getLogs2Show("没有找打对应的用户");
            }

        }
    }

    /**
     * Same flow as openDoor, but the door comes from the face sender's IP: the device is found
     * from the door's device ID and OpenDoor is sent with that device's ID and IP.
     */
    private void openDoorByFace(StringBuffer sb, MenJinDoorDomain domain) {


        MenJinControl_WeiGeng menJinControl = new MenJinControl_WeiGeng();
        MenJinDevDomain devDomain = MenJinTools.getMenJinDevDomainByID(menJinDevDomains, domain.getDeviceID());
        ELog.i("openDoorByFace", "收到开门通知");
        sb.append("\n开门结果:");
        if (devDomain != null) {


            boolean openDoor = menJinControl.OpenDoor(devDomain.getDeviceID(), devDomain.getIPAddr(), domain.getDoorID());
            sb.append("\n");
            sb.append(domain.getDoorID());
            sb.append("号门,开启");
            sb.append(openDoor ? "成功" : "失败");
            ELog.i("openDoorByFace", "开门结果：" + openDoor);

        } else {
            sb.append("\n没有找到对应的设备");
        }
        ELog.i("openDoorByFace", "开门结束");

        getLogs2Show(sb.toString());
    }

    @Override
    public void getFaceLog(String clientIP, String str) {
        if (cb_show_log_co_settingconfig.isChecked()) {
            if (clientIP.equals("ALL")) {
                getLogs2Show("[ 本机消息 ]" + str);
            } else {
                MenJinDoorDomain menJinDoorDomain = getDoorByFaceIp(clientIP);
                if (menJinDoorDomain != null) {
                    getLogs2Show("[ " + clientIP + " -- " + menJinDoorDomain.getDoorName() + " ]" + str);
                } else {
                    getLogs2Show("[ " + clientIP + "-- 不能识别的IP ]" + str);
                }
            }
        }
    }

    /**
     * Runs each screen change on the main looper through a weak reference to the activity.
     * START_TEST swaps the device list for the log list, hides the configuration buttons, shows
     * the test buttons and locks the inputs. STOP_TEST reverses every one of these changes.
     */
    private static class MyHandler extends WeakReferenceHandler<MenJinConfigActivity> {

        MyHandler(MenJinConfigActivity outerClass) {
            super(outerClass);
        }


        @Override
        public void WeakReferenceHandleMessage(MenJinConfigActivity outerClass, Message msg) {
            switch (msg.what) {
                case START_TEST:
                    outerClass.lv_dev_config.setVisibility(View.GONE);
                    outerClass.lv_log_config.setVisibility(View.VISIBLE);
                    outerClass.cb_show_log_co_settingconfig.setVisibility(View.VISIBLE);
                    outerClass.getLogs2Show("开始测试...");
                    outerClass.btn_clearlog_config.setVisibility(View.VISIBLE);


                    outerClass.btn_getdoorcontrl_config.setVisibility(View.INVISIBLE);
                    outerClass.btn_gettime_config.setVisibility(View.INVISIBLE);
                    outerClass.btn_setdevreportserver_config.setVisibility(View.INVISIBLE);
                    outerClass.btn_setdoorcontrl_config.setVisibility(View.INVISIBLE);
                    outerClass.btn_settime_config.setVisibility(View.INVISIBLE);
                    outerClass.btn_settingip_config.setVisibility(View.INVISIBLE);
                    outerClass.btn_searchdev_config.setVisibility(View.INVISIBLE);
                    outerClass.btn_getdevreportserver_config.setVisibility(View.INVISIBLE);
                    outerClass.btn_refreship_config.setVisibility(View.INVISIBLE);
                    outerClass.btn_selectdoor_config.setVisibility(View.VISIBLE);
                    outerClass.btn_opendoor_config.setVisibility(View.VISIBLE);
                    outerClass.btn_stoptest_config.setVisibility(View.VISIBLE);
                    outerClass.et_opentime_config.setEnabled(false);
                    outerClass.et_serverport_config.setEnabled(false);
                    outerClass.et_face_serverport_config.setEnabled(false);
                    outerClass.btn_starttest_config.setVisibility(View.INVISIBLE);
                    if (outerClass.isOpenFace)
                        outerClass.btn_setfaceconn_config.setVisibility(View.INVISIBLE);


                    break;
                case STOP_TEST:
                    if (outerClass.isOpenFace)
                        outerClass.btn_setfaceconn_config.setVisibility(View.VISIBLE);
                    outerClass.lv_dev_config.setVisibility(View.VISIBLE);
                    outerClass.btn_starttest_config.setVisibility(View.VISIBLE);
                    outerClass.lv_log_config.setVisibility(View.GONE);
                    outerClass.btn_clearlog_config.setVisibility(View.GONE);
                    outerClass.cb_show_log_co_settingconfig.setVisibility(View.GONE);
                    // The log is emptied on every stop, so each test starts with an empty list.
                    outerClass.logList.clear();

                    outerClass.btn_getdoorcontrl_config.setVisibility(View.VISIBLE);
                    outerClass.btn_gettime_config.setVisibility(View.VISIBLE);
                    outerClass.btn_setdevreportserver_config.setVisibility(View.VISIBLE);
                    outerClass.btn_setdoorcontrl_config.setVisibility(View.VISIBLE);
                    outerClass.btn_settime_config.setVisibility(View.VISIBLE);
                    outerClass.btn_settingip_config.setVisibility(View.VISIBLE);
                    outerClass.btn_searchdev_config.setVisibility(View.VISIBLE);
                    outerClass.btn_getdevreportserver_config.setVisibility(View.VISIBLE);
                    outerClass.btn_refreship_config.setVisibility(View.VISIBLE);
                    outerClass.btn_selectdoor_config.setVisibility(View.INVISIBLE);
                    outerClass.btn_opendoor_config.setVisibility(View.INVISIBLE);
                    outerClass.btn_stoptest_config.setVisibility(View.INVISIBLE);
                    outerClass.et_opentime_config.setEnabled(true);
                    outerClass.et_serverport_config.setEnabled(true);
                    outerClass.et_face_serverport_config.setEnabled(true);
                    break;

                case SHOW_LOG:
                    if (outerClass.jinLogAdapter == null) {
                        outerClass.jinLogAdapter = new MenJinLogAdapter(outerClass, outerClass.logList);
                        outerClass.lv_log_config.setAdapter(outerClass.jinLogAdapter);
                    } else {
                        outerClass.jinLogAdapter.notifyDataSetChanged();
                    }
                    // Scrolls to the newest line, which is the last row of the adapter.
                    outerClass.lv_log_config.setSelection(outerClass.jinLogAdapter.getCount() - 1);
                    break;
            }

        }
    }

    /**
     * Prefixes each line with the current time in HH:mm:ss. The append runs on the UI thread
     * because server callbacks call this from other threads.
     */
    protected void getLogs2Show(final String log) {
        runOnUiThread(() -> {
            logList.add("[" + dateFormat.format(new Date()) + "]    " + log);
            EMessage.obtain(mHandler, SHOW_LOG);
        });

    }


    /**
     * Only used inside the runOnUiThread block of getLogs2Show, so only the UI thread formats with
     * it.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * 搜索设备发起
     */

    protected abstract void findDev();

    /**
     * 获取门禁参数
     */

    protected abstract void getDoorContrlParameter();

    /**
     * 获取开门时长
     */
    protected abstract void getDoorOpenTime();

    /**
     * 获取云端ID地址
     */
    protected abstract void getReportServerIP();

    /**
     * 设置门禁参数
     */

    protected abstract void setDoorContrlParameter();

    /**
     * 设置开门时长
     */

    protected abstract void setDoorOpenTime();

    /**
     * 测试开门
     */

    protected abstract void testOpenDoor();

    /**
     * 录入设备的服务端地址
     */

    protected abstract void setReportServerIP();

    @Override
    public void childResume() {

    }


    @Override
    public void onMySaveInstanceState(Bundle savedInstanceState) {

    }


}
