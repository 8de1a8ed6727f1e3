/*
 * Edits the list of face devices and the port for the face attendance server, and can run a test
 * server whose messages appear in an on-screen log. findID loads the saved configuration into
 * faceMachines and the port field. The add dialog validates input and appends devices, and
 * saveData writes the list and port back on pause, on addNewThis and before every test. A test
 * starts an OpenServerFace in Test mode on a pool thread. Its start callbacks post START_TEST or
 * STOP_TEST to Mhanlder, which swaps the device list for the log list and back.
 */
package cn.com.zalrifen.qushangxue.attendance;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.zalrifen.qushangxue.attendance.adapter.FaceConfigAdapter;
import cn.com.zalrifen.qushangxue.attendance.adapter.MenJinLogAdapter;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceAttenConfig;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceMachine;
import cn.com.zalrifen.qushangxue.attendance.domain.MachineBaseInfo;
import cn.com.zalrifen.qushangxue.attendance.enums.OpenFaceServerMode;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnFaceCOLogListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnStartServerListener;
import cn.com.zalrifen.qushangxue.attendance.menjin.enums.PortType;
import cn.com.zalrifen.qushangxue.attendance.service.OpenServerFace;
import cn.com.zalrifen.qushangxue.attendance.service.Tools;
import cn.com.zalrifen.qushangxue.attendance.service.UpDataFromInternet;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.UtilsTheadPool;
import cn.com.zalrifen.utils.WeakReferenceHandler;
import cn.com.zalrifen.utils.enums.MenJinDoorWorkType;
import cn.com.zalrifen.utils.enums.OpenDoorAttenType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

//添加人脸考勤设备的页面
public class FaceMachineConfigActivity extends BaseActivity implements OnFaceCOLogListener {

    private ArrayList<FaceMachine> faceMachines = new ArrayList<>();//人脸设备集合
    private EditText et_facemachine_serverport_config;//人脸考勤服务器端口的输入框
    private TextView tv_test_new_faceconfig;//测试人脸服务器的按钮
    private TextView tv_add_new_faceconfig;//添加人脸服务器的按钮
    private ListView lv_facemachine_faceconfig;//人脸服务器的集合ListView
    private ListView lv_logs_faceconfig;//用于显示测试信息
    /**
     * Null until the first test; each test start replaces it with a new server, and stopTestView
     * closes the latest one.
     */
    private OpenServerFace openServerFace;
    /**
     * Set once a test server has started and cleared when the test stops. It picks whether the
     * next click stops or starts the test.
     */
    private boolean isStartTest = false;
    private MenJinLogAdapter menJinLogAdapter;
    private FaceConfigAdapter faceConfigAdapter;
    /**
     * Backing list of the log adapter: lines are appended on the UI thread in uploadLogs and
     * emptied on STOP_TEST.
     */
    private Vector<String> logStrings = new Vector<>();
    /**
     * 24-hour clock time used as the prefix of each log line.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * Message codes handled by Mhanlder to switch the page between editing mode and test mode.
     */
    private static final int START_TEST = 1;//开始测试
    private static final int STOP_TEST = 2;//停止测试

    @Override
    protected void onPause() {
        super.onPause();
        // Saving runs before the test is stopped, and the stop still runs if saveData rejects the
        // port, so leaving the page never leaves a test server open.
        saveData();
        stopTestView();
    }

    @Override
    protected void addNewThis() {
        super.addNewThis();
        saveData();

    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_facemachineconfig);
        // The handler is created here because stopTestView and the server callbacks send messages
        // through it.
        mHanlder = new Mhanlder(this);
    }

    @Override
    public void findID() {
        et_facemachine_serverport_config = (EditText) findViewById(R.id.et_facemachine_serverport_config);
        tv_test_new_faceconfig = (TextView) findViewById(R.id.tv_test_new_faceconfig);
        tv_add_new_faceconfig = (TextView) findViewById(R.id.tv_add_new_faceconfig);
        lv_facemachine_faceconfig = (ListView) findViewById(R.id.lv_facemachine_faceconfig);
        lv_logs_faceconfig = (ListView) findViewById(R.id.lv_logs_faceconfig);
        // Must run after the lookups above, since it writes into the port field.
        initViewValuse();
    }

    @Override
    public void setOnclick() {
        tv_test_new_faceconfig.setOnClickListener((view)->{/*文字的点击测试开始或者结束事件*/
                if(isStartTest) {//如果已经在测试那么 点就停止测试
                    stopTestView();
                } else {//没有在测试就点击一下就开启人脸测试
                    startTestView();
                }
        });

        tv_add_new_faceconfig.setOnClickListener((view) -> {/*添加新的人脸考勤设备*/
            Tools.showSetFaceInfo(getMyActivity(), "添加新的人脸设备", (ip,maxFaceNum,secdTime) -> {
                if(!Tools.isIPAddress(ip)) {
                    EMessage.obtain(parentHandler,SHOW_ALL_MESSAGE,"请输入正确的IP地址");
                    return;
                }

                // Accepts 1 to 50 inclusive; for example, 0 or 51 is refused with a range message
                // and nothing is added.
                if(maxFaceNum < 1 || maxFaceNum > 50) {
                    EMessage.obtain(parentHandler,SHOW_ALL_MESSAGE,String.format("最大支持的人脸数的范围应该是%d--%d",1,50));
                    return;
                }
                // The result of checkFaceIP (called with true) alone decides whether the new IP is
                // added.
                boolean canAdd = cn.com.zalrifen.qushangxue.attendance.menjin.Tools.checkFaceIP(faceMachines, ip, true, parentHandler);
                if (canAdd) {
                    // New devices get the unknown open-door type and the Face work type; the list
                    // is redrawn through a SET_DATA message rather than directly.
                    faceMachines.add(new FaceMachine(ip, maxFaceNum, OpenDoorAttenType.unknown.getTypeNum(),
                            MenJinDoorWorkType.Face.getId(), secdTime));
                    EMessage.obtain(parentHandler, SET_DATA);
                }
            });
        });
    }

    @Override
    protected void setData() {//设置人脸设备的集合
        super.setData();
        // The adapter is built once. Its delete callback removes the first device whose IP and
        // maximum face count both match. The break after remove is needed, because continuing a
        // for-each over the list after removing from it throws ConcurrentModificationException.
        if(faceConfigAdapter == null)
        {
            faceConfigAdapter = new FaceConfigAdapter(getMyActivity(),machine -> {
                for(FaceMachine face : faceMachines)
                {
                    if(face.getIP().equals(machine.getIP()) && face.getMaxSupportFaceNum()
                    == machine.getMaxSupportFaceNum()  )
                    {
                        faceMachines.remove(face);
                        EMessage.obtain(parentHandler, SET_DATA);
                        break;
                    }
                }
            });
            lv_facemachine_faceconfig.setAdapter(faceConfigAdapter);
        }
        updateListView(faceConfigAdapter,faceMachines,getMyActivity());
    }

    public void initViewValuse() {//初始化View变量
        // If nothing is stored, or the stored object is not a FaceAttenConfig, no devices load and
        // the port field keeps its layout value.
        Object obj = new UpDataFromInternet().getObject(UpDataFromInternet.faceMachinesConfig);
        if(obj instanceof FaceAttenConfig)
        {
            FaceAttenConfig face = (FaceAttenConfig)obj;
            faceMachines.addAll(face.getFaceMachines());
            EMessage.obtain(parentHandler,SET_DATA);//更新
            int port = face.getPort();
            // A stored port of 0 is treated as unset, so the field shows the default 60050.
            if(port != 0)
            {
                et_facemachine_serverport_config.setText(String.valueOf(port));
            }
            else
            {
                et_facemachine_serverport_config.setText("60050");//默认端口
            }
        }
    }

    Mhanlder mHanlder ;
    static class Mhanlder extends WeakReferenceHandler<FaceMachineConfigActivity>{
        Mhanlder(FaceMachineConfigActivity activity) {
            super(activity);
        }

        @Override
        public void WeakReferenceHandleMessage(FaceMachineConfigActivity activity, Message msg) {
            // Only START_TEST sets isStartTest. STOP_TEST does not clear it; stopTestView does.
            // START_TEST locks the port field and the add button while a test runs.
            switch (msg.what)
            {
                case START_TEST:{
                    activity.isStartTest = true;
                    activity.et_facemachine_serverport_config.setEnabled(false);
                    activity.tv_add_new_faceconfig.setEnabled(false);
                    activity.tv_test_new_faceconfig.setText("停止测试");
                    activity.lv_logs_faceconfig.setVisibility(View.VISIBLE);
                    activity.lv_facemachine_faceconfig.setVisibility(View.GONE);
                }
                break;
                case  STOP_TEST:{
                    // Emptied so that each new test starts with an empty log.
                    activity.logStrings.clear();
                    activity.et_facemachine_serverport_config.setEnabled(true);
                    activity.tv_add_new_faceconfig.setEnabled(true);
                    activity.tv_test_new_faceconfig.setText("开始测试");
                    activity.lv_logs_faceconfig.setVisibility(View.GONE);
                    activity.lv_facemachine_faceconfig.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }

    private void startTestView() {//开启测试
        // The port is validated and the configuration saved first; an invalid port stops the test
        // before any server is built.
        if(!saveData()) return;
        runOnUiThread(() -> {
            MachineBaseInfo machineBaseInfo = MyApplication.machine.getMachineBaseInfo();
            // Without machine base info (which supplies the face match value), the click silently
            // does nothing.
            if( machineBaseInfo != null)
            {
                String port = et_facemachine_serverport_config.getText().toString().trim();
                if(faceMachines.size() == 0)
                {
                    EMessage.obtain(parentHandler,SHOW_ALL_MESSAGE,"没有配置人脸设备");
                    return;
                }
                // The server gets its own ArrayList copy of the devices, so later edits to
                // faceMachines do not change the running test.
                openServerFace= new OpenServerFace(getMyActivity(), OpenFaceServerMode.Test
                        , Integer.parseInt(port), machineBaseInfo.getFaceMacthValue(),new ArrayList<>(faceMachines));

                // The server runs on a pool thread, started once the two listeners below are set.
                // Its results come back only through them.

                openServerFace.setOnFaceCOLogListener(this);//设置回调
                openServerFace.setOnStartServerListener(new OnStartServerListener() {
                    @Override
                    public void startServerError() {
                        // Failure posts STOP_TEST so the page returns to editing mode, then shows
                        // the device error.
                        mHanlder.sendEmptyMessage(STOP_TEST);
                        Tools.machineError2Do(getMyActivity(), "开启人脸开门服务失败,请重启设备", null);
                    }

                    @Override
                    public void startServerSuccess() {
                        mHanlder.sendEmptyMessage(START_TEST);
                        getFaceLog("ALL", "开始测试...");
                    }
                });
                // Runs the server on a pool thread, after both listeners are in place.
                UtilsTheadPool.runThead(openServerFace);
            }
        });
    }

    private boolean saveData() {//保存配置
        // The port is checked against the face-attendance port rules. An invalid port returns
        // false with nothing saved. A valid one writes the current list and port and shows a saved
        // message, on every call including each pause.
        int port = Tools.getText2int(et_facemachine_serverport_config);
        if(!cn.com.zalrifen.qushangxue.attendance.menjin.Tools.checkPort(PortType.FaceAtten, port, parentHandler)) return false ;
        FaceAttenConfig faceAttenConfig = new FaceAttenConfig(faceMachines, port);
        new UpDataFromInternet().saveObject(UpDataFromInternet.faceMachinesConfig, faceAttenConfig);
        EMessage.obtain(parentHandler,SHOW_ALL_MESSAGE,"保存成功");
        return true;
    }

    private void stopTestView() {//停止测试
        // Safe to call when no test ever ran: STOP_TEST still resets the views to editing mode.
        if(openServerFace != null) openServerFace.close();
        isStartTest = false;
        mHanlder.sendEmptyMessage(STOP_TEST);
    }

    private void uploadLogs(final String log) {//更新测试日志
        // The append and the adapter update are posted to the UI thread, whatever thread the
        // server reports from.
        runOnUiThread(() -> {
            logStrings.add(log);
            if(menJinLogAdapter == null)
            {
                menJinLogAdapter = new MenJinLogAdapter(getMyActivity(),logStrings);
                lv_logs_faceconfig.setAdapter(menJinLogAdapter);
            }
            else
            {
                menJinLogAdapter.notifyDataSetChanged();
            }
            // Scrolls to the newest line; the index is at least 0 because a line was just added.
            lv_logs_faceconfig.setSelection(logStrings.size() - 1);
        });
    }

    @Override
    public void getFaceLog(String ip, String log) {
        if(ip . equals("ALL")) {
            getLogs2Show("[ 本机消息 ]" + log);
        } else {
            if(isContaineThisIP(ip)) {
                getLogs2Show("[ " + ip + " ]" + log);
            } else {
                getLogs2Show("[ " + ip + "-- 不能识别的IP ]" + log);
            }
        }
    }

    /**
     * 检查该ip是否属于已配置的人脸设备
     */
    private boolean isContaineThisIP(String ip) {
        // Exact string comparison with each configured device IP.
        for(FaceMachine machine : faceMachines)
        {
            if(machine . getIP() . equals(ip))
            {
                return true;
            }
        }
        return false;
    }

    protected void getLogs2Show(String log) {
        // Prefixes the local time, so a line reads like "[14:03:07]    [ 本机消息 ]开始测试...".
        String time = dateFormat.format(new Date());
        uploadLogs("[" + time +"]    " + log);
    }

    @Override
    public void childResume() {

    }

    @Override
    public void onMySaveInstanceState(Bundle outState) {

    }
}
