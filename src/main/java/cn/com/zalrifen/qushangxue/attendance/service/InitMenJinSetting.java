/*
 * Brings up the door-access controllers at startup and then keeps watching them. The constructor
 * reads the listen port and the door-open time from stored settings, loads the configured devices
 * and asks for the machine's IP. Once a gateway is known, the gateway callbacks set mRun and post
 * INIT_DATACOMPLETE, which starts the search loop on a pool thread. Each search matches the
 * devices it finds to the configured ones by device ID, rewrites addresses that differ, and pushes
 * report-server, clock and door settings. The first completion or error that reaches MyHandler
 * starts the UDP listener and the checkHeart thread, which turns the heartbeats stored in hearMap
 * into online states; stop() clears mRun to end both loops.
 */
package cn.com.zalrifen.qushangxue.attendance.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.com.zalrifen.qushangxue.attendance.MyApplication;
import cn.com.zalrifen.qushangxue.attendance.domain.CheckInfoMenJin;
import cn.com.zalrifen.qushangxue.attendance.domain.IPDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDevDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDevNeedFindDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDoorDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinExtraValue;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinHeartDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinReportServerDomain;
import cn.com.zalrifen.qushangxue.attendance.enums.MenJinStatusType;
import cn.com.zalrifen.qushangxue.attendance.interfaces.DeBugValuesInterface;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnGetDefaultGatewayErrorListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnInitMenJinSettingListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnMenJinCallBackListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnMenJinHearListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnOpenDoorByMenJinListener;
import cn.com.zalrifen.qushangxue.attendance.menjin.MenJinControl_WeiGeng;
import cn.com.zalrifen.qushangxue.attendance.menjin.MenJinNIOProcessor;
import cn.com.zalrifen.qushangxue.attendance.menjin.MenJinTools;
import cn.com.zalrifen.qushangxue.attendance.menjin.UdpNIOServer;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.UtilsTheadPool;
import cn.com.zalrifen.utils.WeakReferenceHandler;
import cn.com.zalrifen.utils.interfaces.DebugValuse;
import cn.com.zalrifen.utils.views.ShowInputTextMsgBox;

import com.bririrel.jsx.elogger.ELogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class InitMenJinSetting implements OnOpenDoorByMenJinListener,OnGetDefaultGatewayErrorListener, OnMenJinHearListener {
    public String TAG = InitMenJinSetting.class.getSimpleName();
    private Context context;
    private Handler mHandler;
    private MyHandler mHandlerSetting;
    private OnInitMenJinSettingListener onInitMenJinSettingListener;
    /**
     * Set once init has ended, by completion or by error; MyHandler checks it so that later
     * messages of either kind do nothing.
     */
    private AtomicBoolean isInitHasField = new AtomicBoolean(false);//防止门禁重复初始化
    private IPDomain ipDomain;
    /**
     * Must be above zero or initData stops. It is both the port of the local UdpNIOServer and the
     * port the devices are told to report to.
     */
    private int reportPort = 0;
    /**
     * Only the gateway callbacks set this to true. Clearing it in stop() ends the search loop and
     * checkHeart, each within about a second.
     */
    private boolean mRun = false;
    private UdpNIOServer server;
    /**
     * Checked in initData to lie within 0..127, so the (byte) cast in setMenJinDoorContrl never
     * wraps to a negative value.
     */
    private int durTime;//开关门持续时间
    /**
     * The configured devices with their search state. The search, IP, settings, heartbeat and
     * open-door code all walk this list.
     */
    private List<MenJinDevNeedFindDomain> hadMenJinDevDomains;

    private static final int INIT_MENJIN_COMPLETE = 1;  //初始化门禁完成
    private static final int INIT_MENJIN_ERROR = 2;     //初始化门禁失败
    private static final int INIT_DATACOMPLETE = 5;     //启动初始化门禁
    private static final int GETIP_INITDATA = 6;
    private final int CHECK_DEV_TIME = 300;

    /**
     * Devices reported by the latest search, without duplicates; it is cleared at the start of
     * each pass.
     */
    ArrayList<MenJinDevDomain> menJinDevDomains;
    /**
     * Number of finished searches. While it is zero, the search loop starts its next pass without
     * waiting.
     */
    int hadFindDevComplete = 0;
    /**
     * Set by setMenJinIP after it changes an address, or by checkHeart when a NOT_AT_ONLINE device
     * sends a heartbeat again. Setting it wakes the waiting search loop.
     */
    private AtomicBoolean isNeedFindAgainNow = new AtomicBoolean(false);
    /**
     * Makes startMenJinWork run only once, and stops setMenInfo from posting INIT_MENJIN_COMPLETE
     * after work has begun.
     */
    private boolean hadStartWork = false;
    /**
     * Parses and formats times of day only, so isTimeOut compares both of its times on the same
     * base date.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * Carries the init steps as messages: the IP lookup, the start of the search, and the end of
     * init with either outcome.
     */
    private static class MyHandler extends WeakReferenceHandler<InitMenJinSetting> {
        MyHandler(InitMenJinSetting cls) {
            super(cls);
        }

        @Override
        public void WeakReferenceHandleMessage(InitMenJinSetting initMenJinSetting, Message msg) {
            switch (msg.what) {
                // Only the first completion or error message ends init, so the listener hears
                // menJin_endInit once.
                case INIT_MENJIN_COMPLETE:
                    if (initMenJinSetting.isInitHasField.getAndSet(true)) break;
                    if (initMenJinSetting.onInitMenJinSettingListener != null)
                        initMenJinSetting.onInitMenJinSettingListener.menJin_endInit();
                    // On this path endInit is reported before the server starts, while the error
                    // path starts work first.
                    initMenJinSetting.startMenJinWork();
                    break;
                case INIT_MENJIN_ERROR:
                    ELog.i(initMenJinSetting.TAG, "INIT_MENJIN_ERROR");
                    // Only the first error or completion message acts on it: it starts the listener server and
                    // the heart thread, and it ends init. Any later INIT_MENJIN_ERROR is only
                    // logged.
                    if (initMenJinSetting.isInitHasField.get()) return;
                    initMenJinSetting.isInitHasField.set(true);
                    initMenJinSetting.startMenJinWork();
                    if (initMenJinSetting.onInitMenJinSettingListener != null)
                        initMenJinSetting.onInitMenJinSettingListener.menJin_endInit();
                    break;
                case INIT_DATACOMPLETE:
                    initMenJinSetting.findMenJinDev();
                    break;
                case GETIP_INITDATA:
                    // The answer comes back through getSuccessGareWay or getErrorGateWay on this
                    // object.
                    Tools.getMachineIPInfo(initMenJinSetting.context, 0, initMenJinSetting);
                    break;
            }
        }
    }

    /**
     * Latest heartbeat per device ID; a new heartbeat replaces the old one. checkHeart reads it
     * from its own thread.
     */
    private Map<Integer, MenJinHeartDomain> hearMap = new ConcurrentHashMap<>();

    public InitMenJinSetting(Context context, Handler handler, OnInitMenJinSettingListener listener) {
        mHandler = handler;
        this.context = context;
        onInitMenJinSettingListener = listener;
        mHandlerSetting = new MyHandler(this);
        // menJin_startInit comes before initData, so each early return in initData can close init
        // with menJin_endInit.
        if (onInitMenJinSettingListener != null) onInitMenJinSettingListener.menJin_startInit();
        initData();
    }

    private void initData() {
        //获取本地配置参数
        UpDataFromInternet dataFromInternet = new UpDataFromInternet();
        // If the stored value is missing or of another type, durTime and reportPort stay 0, and
        // the port check below stops init.
        Object object = dataFromInternet.getObject(UpDataFromInternet.menJinExtralValue);
        if (object instanceof MenJinExtraValue) {
            MenJinExtraValue menJinExtraValue = (MenJinExtraValue) object;
            durTime = menJinExtraValue.getDurTime();
            reportPort = menJinExtraValue.getReportServerPort();
        }
        if (reportPort <= 0) {
            EMessage.obtain(mHandler, 4, "请先设置监听端口");
            if (onInitMenJinSettingListener != null) onInitMenJinSettingListener.menJin_endInit();
            return;
        } else {
            // Example: a durTime of 200 stops init here, while 127 passes and still fits in a
            // signed byte.
            if (durTime < 0 || durTime > 127) {
                EMessage.obtain(mHandler, 4, "开门时长不合法[0--127]--> " + durTime);
                if (onInitMenJinSettingListener != null) onInitMenJinSettingListener.menJin_endInit();
                return;
            }
        }
        Object oMenJinDevs = dataFromInternet.getObject(UpDataFromInternet.hasMenJin);
        if (oMenJinDevs instanceof ArrayList) {
            ArrayList<MenJinDevDomain> menJinDevDomains = (ArrayList<MenJinDevDomain>) oMenJinDevs;
            for (int i = 0; i < menJinDevDomains.size(); i++) {
                MyApplication.machine.getHadMenJinDevDomains().add(new MenJinDevNeedFindDomain(menJinDevDomains.get(i)));
            }
            if (menJinDevDomains.size() == 0) {
                ELog.i("initData", "devNeedFindDomains.size() == 0");
                if (onInitMenJinSettingListener != null) onInitMenJinSettingListener.menJin_endInit();
                return;
            } else {
                MyApplication.machine.resetMenJinDevInfo();
                hadMenJinDevDomains = MyApplication.machine.getHadMenJinDevDomains();
                // Only this branch moves init forward; every other way out of initData ends init
                // at once.
                EMessage.obtain(mHandlerSetting, GETIP_INITDATA);
            }
        } else {
            EMessage.obtain(mHandler, 4, "请配置要管理的门禁设备");
            if (onInitMenJinSettingListener != null) onInitMenJinSettingListener.menJin_endInit();
            return;
        }
    }

    /**
     * For each device found in the last search, finds the configured entry with the same device ID
     * and marks it ONLINE. It flags that entry for an IP change when the found device has a
     * non-null IP, gateway or mask that differs from the configured one. Configured devices that
     * were not found keep their earlier state, and found devices with no configured match are
     * ignored.
     */
    final void checkDevFindAndIP() {
        ELog.i(TAG, "开始检测IP是否合法");
        MenJinDevDomain devDomain;

        for (int i = 0; i < menJinDevDomains.size(); i++) {
            for (int j = 0; j < hadMenJinDevDomains.size(); j++) {
                devDomain = hadMenJinDevDomains.get(j).getMenJinDevDomain();
                MenJinDevDomain devDomain1 = menJinDevDomains.get(i);
                if (devDomain1.getDeviceID() == devDomain.getDeviceID()) {
                    hadMenJinDevDomains.get(j).setJinStatusType(MenJinStatusType.ONLINE);
                    if (devDomain1.getIPAddr() != null && !devDomain1.getIPAddr().equals(devDomain.getIPAddr()) ||
                            devDomain1.getDefaultGateway() != null && !devDomain1.getDefaultGateway().equals(devDomain.getDefaultGateway()) ||
                            devDomain1.getSubnetMask() != null && !devDomain1.getSubnetMask().equals(devDomain.getSubnetMask())
                    ) {
                        ELogger.debug(TAG, "搜索到的:" + devDomain1.toString());
                        ELogger.debug(TAG, "配置的:" + devDomain.toString());
                        hadMenJinDevDomains.get(j).setIPNeedSet(true);
                    } else {
                        hadMenJinDevDomains.get(j).setIPNeedSet(false);
                    }
                    // Stops at the first configured entry with this ID, so a later duplicate in
                    // the list is not updated.
                    break;
                }
            }
        }
    }

    /**
     * Runs the search loop on a pool thread until mRun is cleared. The first pass runs at once;
     * later passes wait, checking once a second, until isNeedFindAgainNow is set.
     */
    private void findMenJinDev() {
        UtilsTheadPool.runThead(() -> {
            ELog.i(TAG, "开始进入查找设备");
            while (mRun) {
                // If the search never reports completion, hadFindDevComplete stays 0 and the
                // passes repeat without any pause.
                if (hadFindDevComplete != 0) {
                    while (mRun && !isNeedFindAgainNow.get()) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Cleared before the pass starts, so a request raised during this pass triggers
                // one more pass.
                isNeedFindAgainNow.set(false);
                ELog.i(TAG, "hadFindDevComplete=" + hadFindDevComplete + ",isNeedFindAgainNow=" + isNeedFindAgainNow);
                for (int i = 0; i < hadMenJinDevDomains.size(); i++) {
                    MenJinDevNeedFindDomain domain = hadMenJinDevDomains.get(i);
                    // Devices left NOT_AT_ONLINE by an IP rewrite are handed to
                    // resetOneMenJinDevInfo before the search looks for them again.
                    if (domain.getJinStatusType() == MenJinStatusType.NOT_AT_ONLINE) {
                        MyApplication.machine.resetOneMenJinDevInfo(domain);
                    }
                }

                ELog.i(TAG, "有配置的设备没有在局域网内找到，重新查找");
                if (menJinDevDomains == null) menJinDevDomains = new ArrayList<>();
                else menJinDevDomains.clear();
                MenJinControl_WeiGeng menJinControl_weiGeng = new MenJinControl_WeiGeng();
                menJinControl_weiGeng.setOnMenJinCallBackListener(
                        new OnMenJinCallBackListener() {
                            @Override
                            public void searchDevComplete() {
                                // Counting completions here is what makes later passes wait. The
                                // address checks and rewrites run as soon as the search reports
                                // completion.
                                hadFindDevComplete++;
                                checkDevFindAndIP();
                                setMenJinIP();

                            }

                            @Override
                            public void searchDevCallBack(MenJinDevDomain domain) {
                                // Skips a device that isContent2Mod finds already in the list, so
                                // a repeated reply is not added twice.
                                if (!MenJinTools.isContent2Mod(menJinDevDomains, domain))
                                    menJinDevDomains.add(domain);
                            }
                        }
                );
                int n = menJinControl_weiGeng.SearchDevices();
                ELog.i(TAG, "搜索到：" + n + "  个设备");

                List<MenJinDevNeedFindDomain> needFindDomains = MyApplication.machine.getHadMenJinDevDomains();

                ELogger.debug(TAG, "一共配置了" + needFindDomains.size() + "个,搜索到：" + n + "  个设备");
                if (needFindDomains.size() > 0) {
                    ELogger.debug(TAG, "门禁配置的参数");
                    for (MenJinDevNeedFindDomain findDomain : needFindDomains) {
                        MenJinDevDomain devDomain = findDomain.getMenJinDevDomain();
                        ELogger.debug(TAG, "设备配置:" + devDomain.toString());
                        ArrayList<MenJinDoorDomain> jinDoors = devDomain.getJinDoorDomains();
                        ELogger.debug(TAG, "门配置:" + devDomain.toString());
                        for (MenJinDoorDomain d : jinDoors) {
                            ELogger.debug(TAG, d.toString(context));
                        }
                    }

                }
                // The virtual-device debug switch hides only this warning, not the error path
                // below.
                if (n == 0 && !DeBugValuesInterface.debug_with_virtual_Menjin) {
                    EMessage.obtain(mHandler, 4, "没有找到设备,请确保门禁设备和云终端,在同一个局域网");
                }
                // If no configured device was found, init ends through the error path, which still
                // starts the listener and the heart thread. Otherwise, settings are pushed only
                // when the machine reports that something needs setting again.
                if (MyApplication.machine.isNotFindOneDev()) {
                    EMessage.obtain(mHandlerSetting, INIT_MENJIN_ERROR);
                } else {
                    if (MyApplication.machine.isNeedTrySetAgain()) {
                        ELog.i(TAG, "有配置出错的设备，正在准备重新设置");
                        setMenInfo();
                    }
                }
            }
        });
    }

    /**
     * Does nothing before the gateway callbacks set mRun, and in that case does not set
     * hadStartWork, so a later call can still start work.
     */
    private void startMenJinWork() {
        if (hadStartWork || !mRun) return;

        hadStartWork = true;
        MenJinNIOProcessor menJinNIOProcessor = new MenJinNIOProcessor();
        menJinNIOProcessor.setOnOpenDoorByMenJinListener(this);
        menJinNIOProcessor.setOnMenJinHearListener(this);
        server = new UdpNIOServer(menJinNIOProcessor);
        server.start(reportPort);
        new Thread(new checkHeart()).start();
    }

    @Override
    public void getOpenDoorByMenJin(CheckInfoMenJin checkInfoMenJin) {
        // In debug mode every open-door report is passed on; otherwise only reports whose device
        // ID matches a configured device.
        if (DebugValuse.deBug) {
            if (onInitMenJinSettingListener != null)
                onInitMenJinSettingListener.menJin_openDoor(checkInfoMenJin);
        } else {
            MenJinDevDomain menJinDevDomainByID = MenJinTools.getHadMenJinDevDomainByID(hadMenJinDevDomains, checkInfoMenJin.getDeviceID());
            if (menJinDevDomainByID != null && onInitMenJinSettingListener != null)
                onInitMenJinSettingListener.menJin_openDoor(checkInfoMenJin);
        }
    }

    /**
     * Every ten seconds, checking mRun each second, compares each configured device's latest
     * heartbeat with the clock. It then reports the device's state to the listener, whether that
     * state changed or not.
     */
    private class checkHeart implements Runnable {
        @Override
        public void run() {
            ELog.i(TAG, "检测线程开始工作");
            while (mRun) {
                for (int i = 10; mRun && i > 0; i--) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                for (int i = 0; i < hadMenJinDevDomains.size(); i++) {
                    MenJinDevNeedFindDomain findDomain = hadMenJinDevDomains.get(i);

                    MenJinHeartDomain heartDomain = hearMap.get(findDomain.getMenJinDevDomain().getDeviceID());
                    // An ONLINE device turns OFFLINE and its message ID is reset; OFFLINE and
                    // NOT_AT_ONLINE devices are left as they are.
                    if (heartDomain == null || isTimeOut(heartDomain.getLastTime())) {
                        if (findDomain.getJinStatusType() == MenJinStatusType.ONLINE) {
                            findDomain.setJinStatusType(MenJinStatusType.OFFLINE);
                            findDomain.getMenJinDevDomain().setLastMsgID(0);
                        }
                        ELog.i(TAG, findDomain.getMenJinDevDomain().getDeviceID() + ",不在线");
                    } else {
                        if (findDomain.getJinStatusType() == MenJinStatusType.OFFLINE) {
                            findDomain.setJinStatusType(MenJinStatusType.ONLINE);
                        } else if (findDomain.getJinStatusType() == MenJinStatusType.NOT_AT_ONLINE) {
                            findDomain.getMenJinDevDomain().setLastMsgID(0);
                            isNeedFindAgainNow.set(true);
                        }
                        ELog.i(TAG, findDomain.getMenJinDevDomain().getDeviceID() + ",在线");
                    }
                    if (onInitMenJinSettingListener != null)
                        onInitMenJinSettingListener.menJin_doorOnlineChange(findDomain);
                }
            }
            ELog.i(TAG, "检测线程结束工作");
        }
    }


    /**
     * Writes the configured IP, mask and gateway to each ONLINE device that checkDevFindAndIP
     * flagged. Before sending, it marks the device NOT_AT_ONLINE and asks for a new search,
     * because the device will answer at a different address.
     */
    final void setMenJinIP() {

        MenJinDevDomain menJinDevDomain;
        MenJinControl_WeiGeng menJinControl_weiGeng = new MenJinControl_WeiGeng();
        ELog.i(TAG, "开始设置IP");
        for (int i = 0; i < hadMenJinDevDomains.size(); i++) {
            MenJinDevNeedFindDomain findDomain = hadMenJinDevDomains.get(i);
            if (findDomain.getJinStatusType() == MenJinStatusType.ONLINE) {
                if (findDomain.isIPNeedSet()) {
                    ELog.i(TAG, "开始设置设备IP：" + findDomain.getMenJinDevDomain().getDeviceID());
                    findDomain.setJinStatusType(MenJinStatusType.NOT_AT_ONLINE);
                    isNeedFindAgainNow.set(true);
                    menJinDevDomain = findDomain.getMenJinDevDomain();
                    menJinDevDomain = menJinControl_weiGeng.SetDeviceIp(menJinDevDomain.getDeviceID(), menJinDevDomain.getIPAddr(), menJinDevDomain.getSubnetMask(), menJinDevDomain.getDefaultGateway());
                    // A null IP in the reply means the write failed; the device stays
                    // NOT_AT_ONLINE and init ends through the error path.
                    if (menJinDevDomain.getIPAddr() == null) {
                        EMessage.obtain(mHandler, 4, findDomain.getMenJinDevDomain().getDeviceID() + "初始化门禁IP失败");
                        EMessage.obtain(mHandlerSetting, INIT_MENJIN_ERROR);
                    }
                }
            }
        }
        ELog.i(TAG, "完成设置IP");
    }

    /**
     * Pushes the report-server, clock and door settings to each ONLINE device. Each step skips
     * whatever is already stored, so a repeated call only retries the steps that failed.
     */
    private void setMenInfo() {
        ELog.i(TAG, "开始设置其他参数");
        for (int i = 0; i < hadMenJinDevDomains.size(); i++) {
            MenJinDevNeedFindDomain findDomain = hadMenJinDevDomains.get(i);
            if (findDomain.getJinStatusType() == MenJinStatusType.ONLINE) {
                setReportServer(findDomain);
                setMenJinTime(findDomain);
                setMenJinDoorContrl(findDomain);
            }
        }
        ELog.i(TAG, "结束设置其他参数");
        // Once work has started, later rounds only retry settings and post nothing.
        if (!hadStartWork)
            EMessage.obtain(mHandlerSetting, INIT_MENJIN_COMPLETE);
    }


    private void setMenJinTime(MenJinDevNeedFindDomain findDomain) {
        ELog.i(TAG, "开始setMenJinTime");

        MenJinDevDomain menJinDevDomain = findDomain.getMenJinDevDomain();
        // Runs only while no device time is stored. A failure leaves it null, so the next
        // setMenInfo tries again.
        if (menJinDevDomain.getMenJinTime() == null) {
            ELog.i(TAG, "开始setMenJinTime...ID=" + menJinDevDomain.getDeviceID());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            MenJinControl_WeiGeng menJinControl_weiGeng = new MenJinControl_WeiGeng();
            MenJinDevDomain devDomain =
                    menJinControl_weiGeng.SetDeviceTime(
                            menJinDevDomain.getDeviceID(),
                            menJinDevDomain.getIPAddr(),
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH) + 1,
                            calendar.get(Calendar.DAY_OF_MONTH),
                            calendar.get(Calendar.HOUR_OF_DAY),
                            calendar.get(Calendar.MINUTE),
                            calendar.get(Calendar.SECOND));
            if (devDomain.getMenJinTime() == null) {
                EMessage.obtain(mHandler, 4, menJinDevDomain.getDeviceID() + "初始化时间失败");
                ELogger.debug(TAG, menJinDevDomain.getDeviceID() + "初始化时间失败");
                EMessage.obtain(mHandlerSetting, INIT_MENJIN_ERROR);
                return;
            }
            menJinDevDomain.setMenJinTime(devDomain.getMenJinTime());
        }
        ELog.i(TAG, "结束setMenJinTime");
    }

    private void setMenJinDoorContrl(MenJinDevNeedFindDomain findDomain) {
        ELog.i(TAG, "开始setMenJinDoorContrl");

        MenJinDevDomain menJinDevDomain = findDomain.getMenJinDevDomain();
        if (findDomain.isDoorInfoNeedSet()) {
            ELog.i(TAG, "开始setMenJinDoorContrl...ID=" + menJinDevDomain.getDeviceID());
            int doorCount = menJinDevDomain.getDoorNum();

            MenJinControl_WeiGeng menJinControl_weiGeng = new MenJinControl_WeiGeng();
            boolean isAllDoorSet = true;
            // Door numbers run from 1 to getDoorNum(). With 0 doors nothing is sent and the flag
            // is cleared.
            for (int i = 1; i <= doorCount; i++) {
                MenJinDoorDomain doorDomain =
                        menJinControl_weiGeng.SetDeviceDoorSet(
                                menJinDevDomain.getDeviceID(),
                                menJinDevDomain.getIPAddr(),
                                i,
                                (byte) 3,
                                (byte) durTime);

                // A door ID of -1 in the reply marks a failure; the remaining doors are still
                // tried.
                if (doorDomain.getDoorID() == -1) {
                    EMessage.obtain(mHandler, 4, doorDomain.getDeviceID() + "初始化门消息失败");
                    ELogger.debug(TAG, doorDomain.getDeviceID() + "初始化门消息失败");
                    EMessage.obtain(mHandlerSetting, INIT_MENJIN_ERROR);
                    isAllDoorSet = false;
                } else {
                    menJinDevDomain.addDoorInfo(doorDomain);
                }
            }
            // A door that failed keeps the flag, so the next setMenInfo sets the doors again.
            if (isAllDoorSet) {
                findDomain.setDoorInfoNeedSet(false);//只需要设置一次
            }
        }
        ELog.i(TAG, "结束setMenJinDoorContrl");

    }

    private void setReportServer(MenJinDevNeedFindDomain findDomain) {
        ELog.i(TAG, "开始setReportServer");
        MenJinDevDomain menJinDevDomain = findDomain.getMenJinDevDomain();
        // Sent only while no report server is stored, and the reply is stored only when it carries
        // a non-zero port.
        if (menJinDevDomain.getJinReportServerDomain() == null) {
            MenJinControl_WeiGeng menJinControl_weiGeng = new MenJinControl_WeiGeng();
            MenJinReportServerDomain server_domain =
                    menJinControl_weiGeng.SetDeviceReportServer(
                            menJinDevDomain.getDeviceID(),
                            menJinDevDomain.getIPAddr(),
                            ipDomain.getIPAddr(),
                            reportPort,
                            (byte) 10);
            if (server_domain.getServerPort() == 0) {
                EMessage.obtain(mHandler, 4, server_domain.getID() + "初始化接收服务器失败");
                ELogger.debug(TAG, server_domain.getID() + "初始化接收服务器失败");
                EMessage.obtain(mHandlerSetting, INIT_MENJIN_ERROR);
                return;
            }
            menJinDevDomain.setJinReportServerDomain(server_domain);
        }
        ELog.i(TAG, "结束setReportServer");
    }

    private OpenDoorOperation openDoorOperation;

    /**
     * With null, queues an open command for every door that can open and is not disabled, on each
     * ONLINE device. Otherwise, queues the door named in the event for the configured device with
     * that ID, using the configured IP.
     */
    public void openDoors(CheckInfoMenJin checkInfoMenJin) {
        // Created on first use and then reused, so all open commands go through one
        // OpenDoorOperation until stop() shuts it down.
        if (openDoorOperation == null) {
            MenJinControl_WeiGeng menJinControl_weiGeng = new MenJinControl_WeiGeng();
            openDoorOperation = new OpenDoorOperation(menJinControl_weiGeng);
        }
        if (checkInfoMenJin == null) {
            if (hadMenJinDevDomains != null)
                for (int i = 0; i < hadMenJinDevDomains.size(); i++) {
                    MenJinDevNeedFindDomain findDomain = hadMenJinDevDomains.get(i);
                    if (findDomain.getJinStatusType() == MenJinStatusType.ONLINE) {
                        MenJinDevDomain devDomain = findDomain.getMenJinDevDomain();
                        for (int j = 0; j < devDomain.getJinDoorDomains().size(); j++) {
                            MenJinDoorDomain doorDomain = devDomain.getJinDoorDomains().get(j);
                            ELog.i("openDoors", doorDomain.toString() + ",isCanOpen=" + doorDomain.isCanOpen() + ",isDisable=" + doorDomain.isDisable());
                            if (doorDomain.isCanOpen() && !doorDomain.isDisable()) {
                                OpenDoorInfo openDoorInfo = new OpenDoorInfo(devDomain.getDeviceID(), devDomain.getIPAddr(), doorDomain.getDoorID());
                                openDoorOperation.addNewOpenCmd(openDoorInfo);
                            } else {
                                ELogger.debug(TAG, doorDomain + ",isCanOpen=" + doorDomain.isCanOpen() + ",isDisable=" + doorDomain.isDisable());
                            }
                        }
                    }
                }
        } else {
            MenJinDevDomain menJinDevDomainByID = MenJinTools.getHadMenJinDevDomainByID(hadMenJinDevDomains, checkInfoMenJin.getDeviceID());
            if (menJinDevDomainByID != null) {
                OpenDoorInfo openDoorInfo = new OpenDoorInfo(menJinDevDomainByID.getDeviceID(), menJinDevDomainByID.getIPAddr(), checkInfoMenJin.getDoorID());
                openDoorOperation.addNewOpenCmd(openDoorInfo);
            } else {
                ELogger.debug(TAG, "menJinDevDomainByID != null...." + checkInfoMenJin);
            }
        }
    }

    /**
     * Returns true when now is more than 30 seconds past the heartbeat's time of day. A time that
     * fails to parse also counts as timed out.
     */
    private boolean isTimeOut(String time) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateFormat.parse(time));
            // The lenient calendar rolls second 80 over. For example, 23:59:50 becomes 00:00:20 on
            // the next base day; with now at 00:00:10, late comes out at minus one day and 10
            // seconds, and adding the day leaves -10 s, so the heartbeat counts as fresh.
            calendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND) + 30);
            Date d = calendar.getTime();
            calendar.clear();
            boolean before;
            String now
                    = dateFormat.format(new Date());
            // A heartbeat time more than half a day after now came before midnight, so a day is
            // added to now; a device clock a little ahead of this one still counts as fresh.
            long day = 24L * 60 * 60 * 1000;
            long late = dateFormat.parse(now).getTime() - d.getTime();
            if (late < -day / 2) late += day;
            // Example: heartbeat 23:59:00 and now 00:01:00 give d at 23:59:30, and late starts
            // near minus one day. Adding the day gives 90 s, so the heartbeat has timed out.
            before = late > 0;
            ELog.i("isTimeOut", "time=" + time + ",now=" + now + ",time2=" + dateFormat.format(d) + ",before=" + before);
            return before;
        } catch (ParseException e) {
            e.printStackTrace();
            return true;
        }
    }

    @Override
    public void getErrorGateWay(IPDomain ipDomain, int iptype) {
        ShowInputTextMsgBox.show(context, "设置网关", null, (s) -> {
            if (!Tools.isIPAddress(s)) {
                EMessage.obtain(mHandler, 4, "请输入合法的IP地址");
                if (onInitMenJinSettingListener != null)
                    onInitMenJinSettingListener.menJin_endInit();
            } else {
                UpDataFromInternet dataFromInternet = new UpDataFromInternet();
                dataFromInternet.saveObject(UpDataFromInternet.defaultGateWay, s);
                mRun = true;
                ipDomain.setDefaultGateway(s);
                this.ipDomain = ipDomain;
                EMessage.obtain(mHandlerSetting, INIT_DATACOMPLETE);
            }
        }, (dialog, which) -> {
            if (onInitMenJinSettingListener != null) onInitMenJinSettingListener.menJin_endInit();
        });
    }

    @Override
    public void getSuccessGareWay(IPDomain ipDomain, int iptype) {
        if (!Tools.isConnect(ipDomain)) {
            // FINDIPNUM is read before it is decreased. Starting from 3, the values 3, 2, 1 and 0
            // each retry after 5 seconds, and the fifth failure, at -1, ends init.
            int remaining = FINDIPNUM--;
            ELog.i("preRecorderTime", "getSuccessGareWay FINDIPNUM:" + remaining);
            if (remaining < 0) {
                if (onInitMenJinSettingListener != null)
                    onInitMenJinSettingListener.menJin_endInit();
            } else {
                mHandlerSetting.sendEmptyMessageDelayed(GETIP_INITDATA, 5000);
                EMessage.obtain(mHandler, 4, "连接失败 请检查网路");
            }
        } else {
            // mRun has to be true before INIT_DATACOMPLETE, or the search loop and startMenJinWork
            // would not run.
            mRun = true;
            this.ipDomain = ipDomain;
            EMessage.obtain(mHandlerSetting, INIT_DATACOMPLETE);
        }
    }

    /**
     * Retry counter for getSuccessGareWay; it is only decreased, never reset.
     */
    private int FINDIPNUM = 3;

    @Override
    public void getMenJinHear(MenJinHeartDomain menJinHeartDomain) {

        ELog.i("getMenJinHear", menJinHeartDomain.toString());
        hearMap.put(menJinHeartDomain.getDeviceID(), menJinHeartDomain);
    }

    /**
     * Clears mRun so the search loop and checkHeart end, drops any pending IP retry, and stops the
     * UDP server and the open-door operation. hadStartWork stays set, so this object never starts
     * work again.
     */
    public void stop() {
        mRun = false;
        mHandlerSetting.removeMessages(GETIP_INITDATA);
        if (server != null) server.stop();
        if (openDoorOperation != null) openDoorOperation.shotDown();
    }
}
