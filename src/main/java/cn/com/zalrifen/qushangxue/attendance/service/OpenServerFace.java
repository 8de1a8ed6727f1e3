/*
 * Runs a non-blocking TCP server on one selector thread for face devices: it accepts connections,
 * reads length-prefixed commands, answers them, and sends commands that other code builds for a
 * device. Incoming bytes go from getData2Parse through FaceServerUtils decoding into parseData,
 * which handles each command type and queues replies through addSendData. The selector loop takes
 * one queued command per pass in createCmd, encodes it and arms the client channel for writing.
 * Blocking work (HTTP legality checks, local IP lookup, the update server) runs on pool threads
 * and reports back only by queueing more commands, so socket writes stay on the selector thread.
 * run() restarts the server every second until close() clears isRun.
 */
package cn.com.zalrifen.qushangxue.attendance.service;

import android.content.Context;
import android.text.TextUtils;

import cn.com.zalrifen.qushangxue.attendance.MyApplication;
import cn.com.zalrifen.qushangxue.attendance.domain.CheckFaceDeviceCondition;
import cn.com.zalrifen.qushangxue.attendance.domain.CheckFaceDeviceOnline;
import cn.com.zalrifen.qushangxue.attendance.domain.DoorWithIP;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdCompareFaceIDBack;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdFaceIDByIDBack;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdGetFaceID;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdGetFaceServiceRealTimeFace;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdGetUpdataCmdReBack;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdGetUpdataFaceDataReQuest;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdHead;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdHeart;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdLogin;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdNorSupport;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdNotiMsgBack;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdParse;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdParseGetIPCInfo;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdTest;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdTypeWithChannel;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceConnDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceDeviceCheck;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceMachine;
import cn.com.zalrifen.qushangxue.attendance.domain.IpcInfoConfig;
import cn.com.zalrifen.qushangxue.attendance.domain.OtherModuleArgument;
import cn.com.zalrifen.qushangxue.attendance.domain.SendCmdFace;
import cn.com.zalrifen.qushangxue.attendance.domain.SendCmdFace2Compare;
import cn.com.zalrifen.qushangxue.attendance.domain.SendCmdFaceAllIpcConfig;
import cn.com.zalrifen.qushangxue.attendance.domain.SendCmdFaceCheck;
import cn.com.zalrifen.qushangxue.attendance.domain.SendCmdFaceHeart;
import cn.com.zalrifen.qushangxue.attendance.domain.SendCmdFaceIDBack;
import cn.com.zalrifen.qushangxue.attendance.domain.SendCmdFaceIDByIDBack;
import cn.com.zalrifen.qushangxue.attendance.domain.SendCmdFaceLogin;
import cn.com.zalrifen.qushangxue.attendance.domain.SendCmdFaceNotiMsg;
import cn.com.zalrifen.qushangxue.attendance.domain.SendCmdFaceTest;
import cn.com.zalrifen.qushangxue.attendance.domain.SendCmdFaceUploadLogs;
import cn.com.zalrifen.qushangxue.attendance.domain.SendCmdFaceUploadRosterInfos;
import cn.com.zalrifen.qushangxue.attendance.domain.SendCmdNewUpdata;
import cn.com.zalrifen.qushangxue.attendance.domain.SendCmdNotiUpdataFaceUpdataBack;
import cn.com.zalrifen.qushangxue.attendance.domain.SendCmdRealTimeFaceBack;
import cn.com.zalrifen.qushangxue.attendance.domain.SendCmdUpDataByVersion;
import cn.com.zalrifen.qushangxue.attendance.domain.SendCmdUpDataServiceByVersion;
import cn.com.zalrifen.qushangxue.attendance.domain.SocketChannelDetails;
import cn.com.zalrifen.qushangxue.attendance.enums.OpenFaceServerMode;
import cn.com.zalrifen.qushangxue.attendance.greendao.DataBaseTools;
import cn.com.zalrifen.qushangxue.attendance.interfaces.FaceServerTCPProtocol;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnFaceCOLogListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnGetFaceIDListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnGetNetCallBackListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnOpenUpdataSocketListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnStartServerListener;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.JavaAes;
import cn.com.zalrifen.utils.UtilsAboutSystem;
import cn.com.zalrifen.utils.UtilsCompleteNetUrl;
import cn.com.zalrifen.utils.UtilsTheadPool;
import cn.com.zalrifen.utils.Utils_net;
import cn.com.zalrifen.utils.domains.APPInfo;
import cn.com.zalrifen.utils.interfaces.ConstHost;
import cn.com.zalrifen.utils.interfaces.DebugValuse;
import cn.com.zalrifen.utils.services.ToolsObjectWithNet;

import com.bririrel.jsx.elogger.ELogger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements Runnable so a thread can host the restart loop, and OnGetNetCallBackListener so the
 * device legality check can report its outcome back into endNet.
 */
public class OpenServerFace implements Runnable, OnGetNetCallBackListener {

    private ELogger logger = ELogger.getELogger(this.getClass().getSimpleName());

    /**
     * Tracks accepted connections keyed by host IP; it handles accepts and writes, channel
     * timeouts and heartbeat times, and addSendData uses it to resolve a FaceMachine to its live
     * channel.
     */
    private FaceServerTCPProtocol tcpProtocol;
    /**
     * A heartbeat that needs an update opens the update server only in Normal mode or when
     * DebugValuse.deBug is set.
     */
    private OpenFaceServerMode openFaceServerMode;
    private int port;
    /**
     * Lowest match score accepted for a face result; sent to devices in every login reply and
     * compared against matchCode when a FaceCmdFaceIDByIDBack arrives.
     */
    private int minMatchCode;
    private OnStartServerListener onStartServerListener;
    private Selector selector = null;
    /**
     * Created by openUpdateServerByType whenever an update is needed while isOpenUpdataServer is
     * false; closed by close().
     */
    private OpenUpdateServer openUpdateServer;
    /**
     * volatile because close() runs on another thread while the selector loop and run() keep
     * polling this flag.
     */
    private volatile boolean isRun;
    /**
     * Set to true and false by the update server's openStart and openEnd callbacks, which do not
     * run on the selector thread, hence atomic.
     */
    private AtomicBoolean isOpenUpdataServer = new AtomicBoolean(false);
    private Context context;
    private OnFaceCOLogListener onFaceCOLogListener;
    /**
     * Hosts that answered an update notice with FaceCmdGetUpdataCmdReBack; only touched on the
     * selector thread and emptied at every server start by initDatas.
     */
    private Set<String> hadNotiUpdataCo = new HashSet<>();
    private OnGetFaceIDListener onGetFaceIDListener;
    /**
     * Maps a command index to the System.currentTimeMillis() time its compare acknowledgement
     * arrived; FaceCmdFaceIDByIDBack uses it to enforce a 3000 ms window.
     */
    private ConcurrentHashMap<Integer, Long> hadCheckIdCardWaitFace = new ConcurrentHashMap<>();

    /**
     * Last value fetched by getHostIP on a pool thread; null when the lookup found nothing.
     */
    private String machineIP;
    /**
     * Encoded into UpdateByVersion commands; stays empty when the face app info is missing at
     * construction.
     */
    private String faceCoAppVersion = "";
    private String faceCoServiceAppVersion = "";
    /**
     * Temperature limit in hundredths, sent in every login reply; 3800 unless the stored module
     * arguments give a non-zero value.
     */
    private int maxTemp = 3800;
    /**
     * IPs that count as face service hosts; null when no ArrayList was stored under the connection
     * setting.
     */
    private ArrayList<FaceConnDomain> faceConnDomains;

    /**
     * Configured devices; the public constructor appends one entry per service host, so login
     * lookups also find those hosts.
     */
    private List<FaceMachine> faceMachines;

    /**
     * Hand-off from any thread to the selector thread: addSendData offers, getCmd2Send polls
     * without blocking.
     */
    private LinkedBlockingQueue<FaceCmdTypeWithChannel> blockingQueue = new LinkedBlockingQueue<>();
    /** Each client's last reply: the next one is sent behind what is still unsent of it. */
    private final Map<SocketChannel, ByteBuffer> unsentReplies = new WeakHashMap<>();

    /**
     * Reads the local face app versions and the stored connection and module settings once; these
     * fields are not reloaded later, so changed settings need a new instance.
     */
    private OpenServerFace(Context context, OpenFaceServerMode openFaceServerMode, int port, int minMatchCode) {
        this.context = context;
        this.port = port;
        this.minMatchCode = minMatchCode;
        this.tcpProtocol = new FaceServerTCPProtocol();
        this.openFaceServerMode = openFaceServerMode;
        APPInfo faceAppInfo = MyApplication.machine.getFaceAppInfo();
        logger.debug("OpenServerFace init");
        if (faceAppInfo != null) {
            faceCoAppVersion = faceAppInfo.getVersion();
        }
        APPInfo faceServiceAppInfo = MyApplication.machine.getFaceServiceAppInfo();
        logger.debug("OpenServerFace init");
        if (faceServiceAppInfo != null) {
            faceCoServiceAppVersion = faceServiceAppInfo.getVersion();
        }


        // getObject returns a plain Object, so the instanceof checks guard against an absent or
        // differently typed stored value; in that case faceConnDomains stays null.
        UpDataFromInternet faceInfoFromInternet = new UpDataFromInternet();
        Object faceConn = faceInfoFromInternet.getObject(UpDataFromInternet.menJinExtralFaceConn);
        if (faceConn instanceof ArrayList) {
            faceConnDomains = (ArrayList<FaceConnDomain>) faceConn;

        }
        Object o = faceInfoFromInternet.getObject(UpDataFromInternet.otherModuleArguments);
        if (o instanceof OtherModuleArgument) {
            OtherModuleArgument otherModuleArgument = (OtherModuleArgument) o;
            // Zero means unset and keeps the default; otherwise the value is scaled by 100 and
            // truncated by the int cast, so 38 becomes 3800.
            if (otherModuleArgument.getMaxTemp() == 0) {
                maxTemp = 3800;
            } else {
                maxTemp = (int) (otherModuleArgument.getMaxTemp() * 100);
            }

        }
        ELog.i("OpenServerFaceOpenServerFace", "faceCoServiceAppVersion:" + faceCoServiceAppVersion + ",faceCoAppVersion:" + faceCoAppVersion);
    }

    /**
     * Builds the IPC list for a service host: takes the door list of the first FaceConnDomain
     * whose IP equals controlIP, then for each door keeps the first FaceMachine with the same IP,
     * in door order. Doors without a matching machine are left out, and an unknown controlIP or
     * missing settings give an empty list rather than null.
     */
    private ArrayList<IpcInfoConfig> getIpcByControlIP(String controlIP) {
        List<DoorWithIP> doorWithIPS = null;
        if (faceConnDomains == null) {
            return new ArrayList<>();
        }
        for (FaceConnDomain faceConnDomain : faceConnDomains) {
            if (faceConnDomain.getIP().equals(controlIP)) {
                doorWithIPS = faceConnDomain.getDoorWithIPS();
                break;
            }
        }
        if (doorWithIPS == null) {
            return new ArrayList<>();
        }
        ArrayList<IpcInfoConfig> ipcInfoConfigs = new ArrayList<>();
        for (DoorWithIP doorWithIP : doorWithIPS) {
            for (FaceMachine faceMachine : faceMachines) {
                if (faceMachine.getIP().equals(doorWithIP.getIP())) {
                    // The byte casts keep only the low 8 bits of the work type and the maximum
                    // face count.
                    ipcInfoConfigs.add(new IpcInfoConfig(faceMachine.getIP(), (byte) faceMachine.getDoorWorkTypeID(), (byte) faceMachine.getMaxSupportFaceNum(), doorWithIP.getName()));
                    break;
                }
            }
        }
        return ipcInfoConfigs;
    }

    /**
     * Service hosts are exactly the IPs in faceConnDomains; the answer decides which app version
     * and which update command a host receives.
     */
    private boolean isServiceHost(String hostAddress) {

        if (faceConnDomains == null || faceConnDomains.size() == 0) {
            return false;
        }
        for (FaceConnDomain faceConnDomain : faceConnDomains) {
            if (faceConnDomain.getIP().equals(hostAddress)) {
                return true;
            }
        }
        return false;

    }

    /**
     * Runs the private constructor first, which already loads faceConnDomains, then reads the same
     * setting again. Each service host is appended to the list the caller passed in, which is kept
     * as is, so the caller sees the added entries and isCanConnIP and getFaceMachineByIP accept
     * those hosts at login.
     */
    public OpenServerFace(Context context, OpenFaceServerMode openFaceServerMode, int port, int minMatchCode, List<FaceMachine> faceMachines) {
        this(context, openFaceServerMode, port, minMatchCode);
        this.faceMachines = faceMachines;
        UpDataFromInternet faceInfoFromInternet = new UpDataFromInternet();
        Object object = faceInfoFromInternet.getObject(UpDataFromInternet.menJinExtralFaceConn);
        if (object instanceof ArrayList) {
            ArrayList<FaceConnDomain> faceConnDomainList = (ArrayList<FaceConnDomain>) object;
            for (FaceConnDomain faceConnDomain : faceConnDomainList) {
                faceMachines.add(new FaceMachine(faceConnDomain.getIP(), -1, (byte) 1, 1, false));
            }
        }
    }

    /**
     * Linear search by exact IP string; a null list rejects every host.
     */
    private boolean isCanConnIP(String hostAddress) {
        if (this.faceMachines != null) {
            for (FaceMachine faceMachine : this.faceMachines) {
                if (faceMachine.getIP().equals(hostAddress)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs on a pool thread because it makes an HTTP request carrying this machine's ICID,
     * password and the device identification. Only a reply with result code 200 touches the
     * database: each returned entry whose MAC equals the identification is stored under the
     * encrypted identification, with success meaning status 1. endNet is called afterwards whether
     * or not the request succeeded, as long as nothing throws, and it reads whatever the database
     * then holds.
     */
    private void checkFaceDeviceLegal(final CheckFaceDeviceCondition checkFaceDeviceCondition, final OnGetNetCallBackListener checkFaceDeviceOnline) {
        UtilsTheadPool.runThead(new Runnable() {
            @Override
            public void run() {
                if (checkFaceDeviceOnline != null) {
                    checkFaceDeviceOnline.startNet();
                }
                logger.debug("checkFaceDeviceLegal mac:" + checkFaceDeviceCondition.getIdentification());
                String url = UtilsCompleteNetUrl.completeUrl(ConstHost.HOST_IP_WS, new String[]{"ICApi", "IC", "CheckFaceCamera"}, new String[]{"ICID", "Password", "MAC"},
                        new String[]{MyApplication.machine.getICID(), MyApplication.machine.getPassword(), checkFaceDeviceCondition.getIdentification()});
                CheckFaceDeviceOnline objectFromNetGson = new ToolsObjectWithNet().getObjectFromNetGson(context, url, CheckFaceDeviceOnline.class);
                if (objectFromNetGson != null && objectFromNetGson.getResultCode(context) == 200) {
                    for (CheckFaceDeviceOnline.DataBen data : objectFromNetGson.getDatas()) {
                        if (data.getMAC().equals(checkFaceDeviceCondition.getIdentification())) {
                            String identification = checkFaceDeviceCondition.getIdentification();
                            DataBaseTools.Companion.insterOrReplaceFaceDevice(new FaceDeviceCheck(JavaAes.encryptPassword(identification), checkFaceDeviceCondition.getIP(), data.getStatus() == 1));
                        }
                    }
                }
                if (checkFaceDeviceOnline != null) {
                    checkFaceDeviceOnline.endNet(checkFaceDeviceCondition);
                }
            }
        });
    }


    /**
     * Looks up this machine's own IP on a pool thread and, when one is found, queues the update
     * offer telling the device where to connect. When the lookup returns null the task sleeps 5
     * seconds and ends without queueing anything, so this call sends that device no offer.
     */
    private void getHostIP(String hostAddress, SocketChannel socketChannel, int port, byte updateType) {
        UtilsTheadPool.runThead(new Runnable() {
            @Override
            public void run() {
                String machineIPInfo = UtilsAboutSystem.getMachineIPInfo(context);
                machineIP = machineIPInfo;
                if (machineIPInfo == null) {
                    try {
                        Thread.sleep(1000 * 5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    getHostIPSuccess(hostAddress, machineIPInfo, port, socketChannel, updateType);
                }
            }
        });
    }

    /**
     * Service hosts get an UpdateServiceByVersion command, later encoded with
     * faceCoServiceAppVersion, other devices an UpdateByVersion command with faceCoAppVersion;
     * both carry the local data version, this machine's IP as an int from Utils_net.ip2int, the
     * update server port and the update type.
     */
    private void getHostIPSuccess(String hostAddress, String machineIP, int port, SocketChannel socketChannel, byte updateType) {
        boolean serviceHost = isServiceHost(hostAddress);
        ELog.i("getHostIPSuccess", "...getHostIPSuccess...serviceHost:" + serviceHost);
        if (serviceHost) {
            addSendData(new FaceCmdTypeWithChannel(new SendCmdUpDataServiceByVersion(MyApplication.machine.getMachineBaseInfo().getDataVersion(), Utils_net.ip2int(machineIP),
                    port, updateType), socketChannel));
        } else {
            addSendData(new FaceCmdTypeWithChannel(new SendCmdUpDataByVersion(MyApplication.machine.getMachineBaseInfo().getDataVersion(), Utils_net.ip2int(machineIP),
                    port, updateType), socketChannel));
        }
    }

    public void setOnFaceCOLogListener(OnFaceCOLogListener onFaceCOLogListener) {
        this.onFaceCOLogListener = onFaceCOLogListener;
    }

    public void setOnGetFaceIDListener(OnGetFaceIDListener onGetFaceIDListener) {
        this.onGetFaceIDListener = onGetFaceIDListener;
    }


    /**
     * Only clears the flag for the selector loop: it notices within one pass, since select waits
     * at most 10 ms, and its finally block closes the server and every registered channel. The
     * update server is closed and the connection map emptied right away on the calling thread.
     */
    public void close() {
        this.isRun = false;
        if (this.openUpdateServer != null) {
            this.openUpdateServer.close();
        }
        ELog.i("getAllConn", "clear");
        tcpProtocol.getAllConn().clear();
    }

    /**
     * Must be set before run() to hear startServerSuccess or startServerError.
     */
    public void setOnStartServerListener(OnStartServerListener onStartServerListener) {
        this.onStartServerListener = onStartServerListener;
    }


    /**
     * One server lifetime: open and bind, serve until isRun is false or an I/O error occurs, then
     * tear down; returning lets run() decide whether to start again.
     */
    private void startService() {
        ELog.i("OpenServerFace", "Server Start port：" + port);
        ServerSocketChannel serverSocketChannel = null;
        try {
            // Forgets which hosts acknowledged update notices, so after a restart they are
            // notified again.
            initDatas();
            //打开selector
            selector = Selector.open();
            //打开监听通道
            serverSocketChannel = ServerSocketChannel.open();
            //绑定端口
            serverSocketChannel.socket().bind(new InetSocketAddress(port));
        } catch (IOException e2) {
            // An exception here can leave serverSocketChannel null, when open failed, or open but
            // unbound, when bind failed; both cases are handled below.
            e2.printStackTrace();
            if (onStartServerListener != null) {
                onStartServerListener.startServerError();
            }
        }
        // When open itself failed serverSocketChannel is null, isRun stays true and run() tries
        // again a second later; an opened but unbound channel ends the restarts.
        if (serverSocketChannel == null || !serverSocketChannel.socket().isBound()) {
            ELog.i("OpenServerFace", "Server end");
            if (serverSocketChannel != null) {
                // 端口绑定失败:已报错一次,不再每秒重试
                isRun = false;
            }
            try {
                if (serverSocketChannel != null) {
                    serverSocketChannel.socket().close();
                    serverSocketChannel.close();
                }
                if (selector != null) {
                    Set<SelectionKey> keys = selector.selectedKeys();
                    for (SelectionKey key : keys) {
                        key.channel().close();
                    }
                    selector.close();
                }
                ELog.i("OpenServerFace", "Server end..");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }
        try {
            //如果为 true，则此通道将被置于阻塞模式；如果为 false，则此通道将被置于非阻塞模式
            serverSocketChannel.configureBlocking(false);
            // This buffer is only the accept key's attachment; each client's reply buffer is
            // attached later by createCmd.
            ByteBuffer mByteBuffer = ByteBuffer.allocate(1024);
            mByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            //将通道注册到选择器中
            serverSocketChannel.register(selector, SelectionKey.OP_ACCEPT, mByteBuffer);

            if (onStartServerListener != null) {
                onStartServerListener.startServerSuccess();
            }
            //轮询感应selector中已经准备好的通道
            while (isRun) {

                // At most one queued command is encoded per pass, before the timeout check and the
                // wait, so a burst of queued replies is spread over several passes.
                FaceCmdTypeWithChannel cmd2Send = getCmd2Send();
                if (cmd2Send != null) {
                    try {
                        // createCmd throws ClosedChannelException when the target client was
                        // closed meanwhile; that command is dropped and the loop goes on.
                        createCmd(cmd2Send);
                    } catch (ClosedChannelException e) {
                        e.printStackTrace();
                    }
                }
                // Runs on every pass, whether or not any channel is ready.
                tcpProtocol.checkChannelTimeOut();
                // The 10 ms timeout keeps the queue and the timeout checks running when no socket
                // is ready; with nothing ready the rest of the pass is skipped.
                int readyChannels = selector.select(10);
                if (readyChannels == 0) {
                    continue;
                }
                Set<SelectionKey> keys = selector.selectedKeys();
                Iterator<SelectionKey> keyIterator = keys.iterator();
                while (keyIterator.hasNext()) {
                    SelectionKey sk = keyIterator.next();
                    // Invalid keys are skipped before the remove below, so they are not removed
                    // from the selected set here.
                    if (!sk.isValid()) {
                        continue;
                    }
                    // Selected keys must be removed by hand, otherwise the selector reports them
                    // again on the next select.
                    keyIterator.remove();
                    if (sk.isAcceptable()) {

                        // handleAccept decides whether to take the new connection; on refusal the
                        // rest of this batch of keys is abandoned by the break.
                        if (!tcpProtocol.handleAccept(sk, false)) {
                            ((SocketChannel) sk.channel()).close();
                            break;
                        }
                    }
                    // handleWrite sends the attached reply buffer; a false result or an
                    // IOException closes the client and skips reading it in this pass.
                    if (sk.isWritable()) {
                        boolean isWritten;
                        try {
                            isWritten = tcpProtocol.handleWrite(sk);
                        } catch (IOException e) {
                            e.printStackTrace();
                            isWritten = false;
                        }
                        if (!isWritten) {
                            ((SocketChannel) sk.channel()).close();
                            continue;
                        }
                    }
                    // A failed read or a command that cannot be handled closes the client, and
                    // closing a channel cancels its key.
                    if (sk.isReadable()) {
                        //读取客户端发送过来的数据
                        if (!getData2Parse(sk)) {
                            ((SocketChannel) sk.channel()).close();
                            continue;
                        }

                    }
                }

            }
        } catch (IOException e) {
            // Any IOException from select, register or configureBlocking ends this lifetime and,
            // by clearing isRun, also stops run() from restarting.
            e.printStackTrace();
            isRun = false;
        } finally {
            ELog.i("OpenServerFace", "Server end");
            try {
                if (serverSocketChannel != null) {
                    serverSocketChannel.socket().close();
                    serverSocketChannel.close();
                }
                if (selector != null) {
                    // Unlike the failure path above, this closes every channel registered with the
                    // selector, including clients that are still connected.
                    Set<SelectionKey> keys = selector.keys();
                    for (SelectionKey key : keys) {
                        key.channel().close();
                    }
                    selector.close();
                }
                ELog.i("OpenServerFace", "Server end..");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    private void initDatas() {
        hadNotiUpdataCo.clear();
    }

    /**
     * Reads exactly length bytes in little-endian order by polling a non-blocking channel: each
     * pass reads, then sleeps 10 ms. It stops at end of stream, on an IOException, or once more
     * than FaceServerUtils.MAX_IDLE_READS reads in a row return nothing, and returns null unless
     * all length bytes arrived. A length of 0 never enters the loop and also yields null. The
     * returned buffer sits at its end, so callers flip it before reading.
     */
    private ByteBuffer receData(SocketChannel socketChannel, int length) {
        int receiveLen = 0;
        int tempNum = 0;
        ByteBuffer mByteBuffer = ByteBuffer.allocate(length);
        int delayUtilNextReveveData;
        int idleReads = 0;
        mByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        while (mByteBuffer.hasRemaining()) {
            try {
                tempNum = socketChannel.read(mByteBuffer);
                if (tempNum < 0) {
                    break;
                }
                // Any read that returns bytes resets the idle count, so a slow sender is tolerated
                // as long as it keeps delivering.
                idleReads = tempNum == 0 ? idleReads + 1 : 0;
                if (idleReads > FaceServerUtils.MAX_IDLE_READS) {
                    break;
                }
                delayUtilNextReveveData = 10;
                Thread.sleep(delayUtilNextReveveData);
            } catch (IOException e) {
                e.printStackTrace();
                break;
            } catch (InterruptedException e) {
                // An interrupt during the sleep is logged and the read loop continues.
                e.printStackTrace();
            }
            // The end-of-stream -1 never reaches this sum because of the break above.
            receiveLen += tempNum;
        }
        if (receiveLen <= 0 || receiveLen != length) {
            return null;
        }
        return mByteBuffer;
    }

    /**
     * Reads one whole command synchronously on the selector thread: a 12-byte head whose command
     * length includes the head itself, then the rest; a length of 40, for example, reads a 28-byte
     * body. Returning false tells the selector loop to close the client.
     */
    private boolean getData2Parse(SelectionKey sk) {
        SocketChannel socketChannel = (SocketChannel) sk.channel();
        // the protocol head is 12 bytes long
        ByteBuffer headBuffer = receData(socketChannel, 12);
        if (headBuffer == null) {
            return false;
        }
        headBuffer.flip();
        FaceCmdParse faceCmdParse = FaceServerUtils.parseHead(headBuffer);
        ELog.i("parseData", "faceCmdParse :" + faceCmdParse.getMsg());
        // Any decoding result other than FaceCmdHead closes the connection.
        if (!(faceCmdParse instanceof FaceCmdHead)) {
            return false;
        }
        int cmdLen = ((FaceCmdHead) (faceCmdParse)).getCmdLen();
        // Lengths under 12 or over FaceServerUtils.MAX_CMD_LEN are refused before a body buffer is
        // allocated. A length of exactly 12 asks receData for 0 bytes, which returns null, so that
        // command also closes the connection.
        if (cmdLen < 12 || cmdLen > FaceServerUtils.MAX_CMD_LEN) {
            return false;
        }
        ByteBuffer body = receData(socketChannel, cmdLen - 12);
        if (body == null) {
            return false;
        }
        body.flip();
        if (!parseData(body, sk, (FaceCmdHead) faceCmdParse)) {
            return false;
        }
        // READ + WRITE equals READ | WRITE here because the two flags are distinct bits.
        sk.interestOps(SelectionKey.OP_READ + SelectionKey.OP_WRITE);

        return true;
    }

    /**
     * Type 0 only logs. Any other type makes sure the update server on port 60021 is running: the
     * first request creates and starts it and queues the offer from its OpenSuccess callback.
     * While it is open the offer is queued directly, unless this host already has an update in
     * progress and has already acknowledged a notice.
     */
    private void openUpdateServerByType(SocketChannel socketChannel, String hostAddress, byte updateType) {
        if (updateType != 0) {
            final int port = 60021;
            if (!isOpenUpdataServer.get()) {
                // A new OpenUpdateServer replaces the field whenever the flag is false, including
                // after openEnd from an earlier one.
                openUpdateServer = new OpenUpdateServer(context, port, new OnOpenUpdataSocketListener() {
                    @Override
                    public void openStart() {
                        isOpenUpdataServer.set(true);
                        ELog.i("OpenUpdateServer", "openStart");
                    }

                    @Override
                    public void openEnd() {
                        isOpenUpdataServer.set(false);
                        ELog.i("OpenUpdateServer", "openEnd");
                    }

                    @Override
                    public void OpenSuccess() {
                        // The callback captures this socketChannel and updateType, so the offer
                        // goes to the device whose request started the server.
                        getHostIP(hostAddress, socketChannel, port, updateType);
                        ELog.i("OpenUpdateServer", "OpenSuccess");
                    }

                    @Override
                    public void OpenError() {
                        ELog.i("OpenUpdateServer", "OpenError");
                    }
                }, onFaceCOLogListener);
                UtilsTheadPool.runThead(openUpdateServer);
            } else {
                if (!openUpdateServer.thisIPIsHadUpdateDoing(hostAddress) || !hadNotiUpdataCo.contains(hostAddress)) {
                    getHostIP(hostAddress, socketChannel, port, updateType);
                }
            }
        } else {
            if (onFaceCOLogListener != null) {
                onFaceCOLogListener.getFaceLog(hostAddress, "不需要更新");
            }
        }
    }


    /**
     * Dispatches one decoded command by its runtime type. Each branch replies only by queueing
     * through addSendData, never by writing directly. Returning false makes getData2Parse close
     * the connection, which happens for an unknown type or a channel without a socket.
     */
    private boolean parseData(ByteBuffer body, SelectionKey sk, FaceCmdHead faceCmdHead) {
        SocketChannel socketChannel = (SocketChannel) sk.channel();
        if (socketChannel != null && socketChannel.socket() != null) {
            String hostAddress = socketChannel.socket().getInetAddress().getHostAddress();
            FaceCmdParse faceCmdParse = FaceServerUtils.parseData(body, faceCmdHead);

            ELog.i("parseData", "faceCmdParse :" + faceCmdParse.getMsg());

            logger.debug("parseData:msg :" + faceCmdParse.getMsg() + ",ClassName:" + faceCmdParse.getClass().getSimpleName());
            // Unsupported commands are logged but keep the connection open.
            if (faceCmdParse instanceof FaceCmdNorSupport) {
                ELog.e("parseData", faceCmdParse.getMsg());
                logger.debug(faceCmdParse.getMsg());
                return true;
            } else if (faceCmdParse instanceof FaceCmdGetFaceServiceRealTimeFace) {
                FaceCmdGetFaceServiceRealTimeFace getFaceServiceRealTimeFace = (FaceCmdGetFaceServiceRealTimeFace) faceCmdParse;
                // Acknowledged with the command's own index before the listeners run.
                addSendData(new FaceCmdTypeWithChannel(new SendCmdRealTimeFaceBack(200, getFaceServiceRealTimeFace.getIndex()), socketChannel));
                if (onFaceCOLogListener != null) {
                    onFaceCOLogListener.getFaceLog(hostAddress, "已经验证的人脸卡号：" + getFaceServiceRealTimeFace);
                }
                if (onGetFaceIDListener != null) {
                    onGetFaceIDListener.getFaceID(getFaceServiceRealTimeFace.getFaceID(), getFaceServiceRealTimeFace.getIP(), getFaceServiceRealTimeFace.getIndex());
                }
                return true;
            } else if (faceCmdParse instanceof FaceCmdParseGetIPCInfo) {
                // Requires the stored ICID to be a decimal integer, since Integer.parseInt throws
                // otherwise; the list comes from getIpcByControlIP for this client's IP.
                addSendData(new FaceCmdTypeWithChannel(new SendCmdFaceAllIpcConfig(Integer.parseInt(MyApplication.machine.getICID()), getIpcByControlIP(hostAddress)), socketChannel));
                if (onFaceCOLogListener != null) {
                    onFaceCOLogListener.getFaceLog(hostAddress, "收到获取IPC配置请求");
                }
                return true;
            } else if (faceCmdParse instanceof FaceCmdGetUpdataFaceDataReQuest) {

                // Data type 8 is announced and acknowledged at once, then the update server is
                // opened for type 8 in every server mode, unlike the heartbeat path.
                addSendData(new FaceCmdTypeWithChannel(new SendCmdNewUpdata((byte) 8), socketChannel));
                addSendData(new FaceCmdTypeWithChannel(new SendCmdNotiUpdataFaceUpdataBack(), socketChannel));
                openUpdateServerByType(socketChannel, hostAddress, (byte) 8);

                if (onFaceCOLogListener != null) {
                    onFaceCOLogListener.getFaceLog(hostAddress, "收到人脸数据不完整的更新请求,开启更新线程");
                }
                return true;
            } else if (faceCmdParse instanceof FaceCmdGetUpdataCmdReBack) {
                // The device acknowledged an update notice; openUpdateServerByType uses this set
                // to avoid resending the offer while that host's update is running.
                hadNotiUpdataCo.add(hostAddress);
                return true;
            } else if (faceCmdParse instanceof FaceCmdHeart) {
                FaceCmdHeart faceCmdHeart = (FaceCmdHeart) faceCmdParse;
                String appVersion = faceCmdHeart.getAppVersion();
                int dataVersion = faceCmdHeart.getDataVersion();
                ELog.i("parseData", "appVersion :" + appVersion + ",dataVersion :" + dataVersion + ",doWorkNum :" + faceCmdHeart.getDoWorkNum());
                if (onFaceCOLogListener != null) {
                    onFaceCOLogListener.getFaceLog(hostAddress, "发送的心跳,数据版本:" + dataVersion + ",软件版本:" + appVersion + ",本地的数据版本：" + MyApplication.machine.getMachineBaseInfo().getDataVersion());
                }
                // Any difference counts as needing data, not only an older device version.
                boolean isUpdata = dataVersion != MyApplication.machine.getMachineBaseInfo().getDataVersion();
                boolean isHost = isServiceHost(hostAddress);
                APPInfo faceServiceAppInfo = isHost ? MyApplication.machine.getFaceServiceAppInfo() : MyApplication.machine.getFaceAppInfo();
                // checkFaceApp compares the device's app version with the local app info for its
                // role, service host or ordinary device.
                boolean isCheckFaceApp = Tools.checkFaceApp(isHost, faceServiceAppInfo, appVersion);
                byte updateType;
                // Both needs give 7, app only 5, data only 1, neither 0; a device with the current
                // app but a different data version, for example, gets type 1.
                if (isCheckFaceApp && isUpdata) {
                    //更新app 更新数据
                    updateType = 7;
                } else if (isCheckFaceApp) {
                    //更新app
                    updateType = 5;
                } else if (isUpdata) {
                    //更新数据
                    updateType = 1;
                } else {
                    //发送心跳包
                    updateType = 0;
                }
                ELog.i("getFaceLog", "升级类型:" + (isHost ? "人脸服务器" : "人脸计算器") + ",本地的软件版本号:" + (faceServiceAppInfo == null ? "..." : faceServiceAppInfo.getVersion()) + ",本地的数据版本：" + MyApplication.machine.getMachineBaseInfo().getDataVersion() + ",updateMode:" + updateType);
                logger.debug("parseData updateMode:" + updateType);
                // The heartbeat reply is queued first; a non-zero type adds a NotiNewUpdate right
                // after it, so the device receives them in that order.
                addSendData(new FaceCmdTypeWithChannel(new SendCmdFaceHeart(200, Integer.parseInt(MyApplication.machine.getICID())), socketChannel));
                if (updateType != 0) {
                    addSendData(new FaceCmdTypeWithChannel(new SendCmdNewUpdata(updateType), socketChannel));
                }
                tcpProtocol.updataHeartTime(hostAddress);
                // Outside Normal mode the device is still told the update type above, but no
                // update server is opened unless the debug flag is set.
                if (DebugValuse.deBug || openFaceServerMode == OpenFaceServerMode.Normal) {
                    openUpdateServerByType(socketChannel, hostAddress, updateType);
                }
                return true;
            } else if (faceCmdParse instanceof FaceCmdTest) {
                FaceCmdTest faceCmdTest = (FaceCmdTest) faceCmdParse;
                ELog.i("parseData", faceCmdTest.getIdentification());
                if (onFaceCOLogListener != null) {
                    onFaceCOLogListener.getFaceLog(hostAddress, "发送的连接测试");
                }
                // Answered without checking the identification, which is only logged.
                addSendData(new FaceCmdTypeWithChannel(new SendCmdFaceTest(System.currentTimeMillis()), socketChannel));
                return true;
            } else if (faceCmdParse instanceof FaceCmdGetFaceID) {
                FaceCmdGetFaceID faceCmdGetFaceID = (FaceCmdGetFaceID) faceCmdParse;
                String faceID = faceCmdGetFaceID.getFaceID();
                int startIndex = faceCmdGetFaceID.getStartIndex();
                int endIndex = faceCmdGetFaceID.getEndIndex();
                int index = faceCmdGetFaceID.getIndex();
                ELog.i("parseData", "faceID ：" + faceID + ",startIndex :" + startIndex + ",endIndex :" + endIndex);
                logger.debug("parseData faceID ：" + faceID);
                if (onFaceCOLogListener != null) {
                    onFaceCOLogListener.getFaceLog(hostAddress, "发送的人脸匹配结果," + "人脸卡号：" + faceID);
                }
                // The face ID is passed on with this client's IP and index before the
                // acknowledgement is queued; the acknowledgement goes out even without a listener.
                if (onGetFaceIDListener != null) {
                    onGetFaceIDListener.getFaceID(faceID, hostAddress, faceCmdGetFaceID.getIndex());
                }
                addSendData(new FaceCmdTypeWithChannel(new SendCmdFaceIDBack(200, index), socketChannel));
                return true;
            } else if (faceCmdParse instanceof FaceCmdLogin) {
                // isCanConnIP and getFaceMachineByIP search faceMachines by the same IP, so an
                // unknown host returns at the null check below without any reply.
                boolean isCanConnIP = isCanConnIP(hostAddress);
                int resultCode;
                if (!isCanConnIP) {
                    resultCode = 201;
                    if (onFaceCOLogListener != null) {
                        onFaceCOLogListener.getFaceLog(hostAddress, "这个IP不合法 禁止登陆");
                    }
                } else {
                    resultCode = 200;
                }
                FaceMachine faceMachine = getFaceMachineByIP(hostAddress);
                if (faceMachine == null) {
                    if (onFaceCOLogListener != null) {
                        onFaceCOLogListener.getFaceLog(hostAddress, "这个IP地址没有配置：" + hostAddress);
                    }
                    logger.debug("parseData ：这个IP地址没有配置：" + hostAddress);
                    return true;
                }
                FaceCmdLogin faceCmdLogin = (FaceCmdLogin) faceCmdParse;
                String appVersion = faceCmdLogin.getAppVersion();
                String machineType = faceCmdLogin.getMachineType();
                int dataVersion = faceCmdLogin.getDataVersion();
                int apiCode = faceCmdLogin.getApiCode();
                String identification = faceCmdLogin.getIdentification();
                // The database is keyed by the encrypted identification, matching how
                // checkFaceDeviceLegal stores it.
                FaceDeviceCheck faceDeviceCheck = DataBaseTools.Companion.checkFaceDevice(JavaAes.encryptPassword(identification));
                // This identification is treated as already verified, whatever the database
                // returned.
                if (identification.equals("CDJSX")) {
                    faceDeviceCheck = new FaceDeviceCheck("CDJSX", hostAddress, true);
                }
                // Verification is needed unless DebugValuse.deBug_NoNeedVerify is set or a stored
                // check succeeded. Then a check notice of type 1 goes out now and the login reply
                // is sent later by endNet, once the server lookup finishes on a pool thread.
                if (!DebugValuse.deBug_NoNeedVerify && (faceDeviceCheck == null || !faceDeviceCheck.getIsCheckSuccess())) {
                    if (onFaceCOLogListener != null) {
                        onFaceCOLogListener.getFaceLog(hostAddress, "发送的登录命令,软件版本：" + appVersion + ",机器型号：" + machineType + ",数据版本：" + dataVersion
                                + ",系统Api版本：" + apiCode + ",唯一标示：" + identification + ",需要验证合法性");
                    }

                    logger.debug("parseData ：发送的登录命令,软件版本：" + appVersion + ",机器型号：" + machineType + ",数据版本：" + dataVersion
                            + ",系统Api版本：" + apiCode + ",唯一标示：" + identification + ",需要验证合法性");
                    addSendData(new FaceCmdTypeWithChannel(new SendCmdFaceCheck((byte) 1), socketChannel));
                    CheckFaceDeviceCondition checkFaceDeviceCondition = new CheckFaceDeviceCondition(hostAddress, identification, socketChannel, (byte) faceMachine.getDoorWorkTypeID(), faceMachine.getMaxSupportFaceNum());
                    checkFaceDeviceLegal(checkFaceDeviceCondition, this);
                } else {
                    //马上发送登录反馈
                    ELog.i("parseData", "appVersion ：" + appVersion + ",machineType :" + machineType + ",dataVersion :" + dataVersion + ",apiCode :" + apiCode + ",identification :" + identification);
                    if (onFaceCOLogListener != null) {
                        onFaceCOLogListener.getFaceLog(hostAddress, "发送的登录命令,软件版本：" + appVersion + ",机器型号：" + machineType + ",数据版本：" + dataVersion
                                + ",系统Api版本：" + apiCode + ",唯一标示：" + identification);
                    }
                    logger.debug("parseData ：发送的登录命令,软件版本：" + appVersion + ",机器型号：" + machineType + ",数据版本：" + dataVersion
                            + ",系统Api版本：" + apiCode + ",唯一标示：" + identification);
                    // Already verified: the login reply is queued now with the match threshold,
                    // the machine's work type and face limit, and maxTemp.
                    addSendData(new FaceCmdTypeWithChannel(new SendCmdFaceLogin(resultCode, minMatchCode, (byte) faceMachine.getDoorWorkTypeID(), faceMachine.getMaxSupportFaceNum(), maxTemp), socketChannel));
                }
                return true;
            } else if (faceCmdParse instanceof FaceCmdFaceIDByIDBack) {
                FaceCmdFaceIDByIDBack faceCmdFaceIDByIDBack = (FaceCmdFaceIDByIDBack) faceCmdParse;
                String faceID = faceCmdFaceIDByIDBack.getFaceID();
                int index = faceCmdFaceIDByIDBack.getIndex();
                int matchCode = faceCmdFaceIDByIDBack.getMatchCode();
                String data = faceCmdFaceIDByIDBack.getData();
                ELog.i("parseData", "faceID ：" + faceID + ",index :" + index + ",matchCode :" + matchCode);
                if (onFaceCOLogListener != null) {
                    onFaceCOLogListener.getFaceLog(hostAddress, "返回的卡号解析结果：" + faceID + ",index：" + index + ",matchCode：" + matchCode);
                }
                logger.debug("parseData ：返回的卡号解析结果：" + faceID + ",index：" + index + ",matchCode：" + matchCode);
                // Only indexes whose compare acknowledgement was seen are judged; unknown indexes
                // are just acknowledged. With an acknowledgement at 1000 ms and this result at
                // 4500 ms, 1000 + 3000 < 4500, so the device is told the check timed out; at 3500
                // ms it would fall through to the score check.
                if (hadCheckIdCardWaitFace.containsKey(index)) {
                    long time = hadCheckIdCardWaitFace.get(index);
                    if (time + 3000 < System.currentTimeMillis()) {
                        // The notice gets a fresh index from MyApplication.getFaceCmdSendIndex()
                        // rather than reusing this result's index.
                        addSendData(new FaceCmdTypeWithChannel(new SendCmdFaceNotiMsg("验证超时", "验证超时 请重新刷卡", MyApplication.getFaceCmdSendIndex(), null), socketChannel));
                    } else if (matchCode < minMatchCode) {
                        // A score strictly below minMatchCode is a mismatch; an equal score
                        // passes.
                        addSendData(new FaceCmdTypeWithChannel(new SendCmdFaceNotiMsg("人脸不符", data + ",人脸不符", MyApplication.getFaceCmdSendIndex(), null), socketChannel));
                    } else {
                        if (onGetFaceIDListener != null) {
                            onGetFaceIDListener.getFaceID(faceID, hostAddress, index);
                        }
                    }
                }
                // The acknowledgement is queued for every result, after any notice queued above.
                addSendData(new FaceCmdTypeWithChannel(new SendCmdFaceIDByIDBack(200, index), socketChannel));
                return true;
            } else if (faceCmdParse instanceof FaceCmdCompareFaceIDBack) {
                FaceCmdCompareFaceIDBack faceCmdCompareFaceIDBack = (FaceCmdCompareFaceIDBack) faceCmdParse;
                int index = faceCmdCompareFaceIDBack.getIndex();
                int resutltCode = faceCmdCompareFaceIDBack.getResultCode();
                ELog.i("parseData", "resultCode ：" + resutltCode + ",index :" + index);
                if (onFaceCOLogListener != null) {
                    onFaceCOLogListener.getFaceLog(hostAddress, "发送卡号去解析的应答：" + resutltCode + ",index：" + index);
                }
                // Starts the 3000 ms window for this index; a later acknowledgement with the same
                // index restarts it.
                hadCheckIdCardWaitFace.put(index, System.currentTimeMillis());
                return true;
            } else if (faceCmdParse instanceof FaceCmdNotiMsgBack) {
                FaceCmdNotiMsgBack faceCmdNotiMsgBack = (FaceCmdNotiMsgBack) faceCmdParse;
                int index = faceCmdNotiMsgBack.getIndex();
                int resultCode = faceCmdNotiMsgBack.getResultCode();
                ELog.i("parseData", "resultCode ：" + resultCode + ",index :" + index);
                if (onFaceCOLogListener != null) {
                    onFaceCOLogListener.getFaceLog(hostAddress, "发送通知消息的应答：" + resultCode + ",index：" + index);
                }
                return true;
            } else {
                if (onFaceCOLogListener != null) {
                    onFaceCOLogListener.getFaceLog(hostAddress, "未知的解析类型：" + faceCmdParse.toString());
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Returns the first configured machine with this exact IP, or null.
     */
    private FaceMachine getFaceMachineByIP(String hostAddress) {
        if (faceMachines != null) {
            for (FaceMachine faceMachine : faceMachines) {
                if (faceMachine.getIP().equals(hostAddress)) {
                    return faceMachine;
                }
            }
        }
        return null;
    }

    /**
     * Encodes one queued command with the FaceServerUtils builder for its type and arms the client
     * for writing. Commands whose channel or peer address is missing are dropped without notice,
     * which is where addSendData's unresolved commands end.
     */
    private void createCmd(FaceCmdTypeWithChannel faceCmdTypeWithChannel) throws ClosedChannelException {
        SocketChannel curSocketChannel = faceCmdTypeWithChannel.getSocketChannel();
        if (curSocketChannel == null || curSocketChannel.socket() == null || curSocketChannel.socket().getInetAddress() == null) {
            return;
        }
        String hostAddress = curSocketChannel.socket().getInetAddress().getHostAddress();
        SendCmdFace sendCmdFace = faceCmdTypeWithChannel.getSendCmdFace();
        logger.debug("createCmd :" + sendCmdFace.getFaceCmdType());
        byte[] back;
        // A type without a case throws RuntimeException, which none of the selector loop's catch
        // blocks handle.
        switch (sendCmdFace.getFaceCmdType()) {
            case SendIpcInfo:
                back = FaceServerUtils.createSendIpcInfo((SendCmdFaceAllIpcConfig) sendCmdFace);
                break;
            case UploadRosterINfo:
                back = FaceServerUtils.createUploadRosterInfo(((SendCmdFaceUploadRosterInfos) sendCmdFace).getFileServerAddr());
                break;

            case UploadLogs:
                SendCmdFaceUploadLogs sendCmdFaceUploadLogs = (SendCmdFaceUploadLogs) sendCmdFace;
                back = FaceServerUtils.createUploadLogs(sendCmdFaceUploadLogs.getLogsNum(), sendCmdFaceUploadLogs.getFileServerAddr());
                break;
            case CheckFaceDevice:
                back = FaceServerUtils.createSendCheckFaceDevice((SendCmdFaceCheck) sendCmdFace);
                break;
            case GetNotiUpdateFaceDataBack:
                back = FaceServerUtils.createNotiUpdataFaceDataBack();
                break;
            case NotiNewUpdate:
                back = FaceServerUtils.createNeedUpdataType(((SendCmdNewUpdata) sendCmdFace).getUpdataType());
                break;
            case TestBack:
                back = FaceServerUtils.createTestBack(hostAddress);
                break;
            case Heart:
                SendCmdFaceHeart sendCmdFaceHeart = (SendCmdFaceHeart) sendCmdFace;
                back = FaceServerUtils.createHeartBack(sendCmdFaceHeart.getResultCode(), sendCmdFaceHeart.getIcid());
                break;
            case Login:
                SendCmdFaceLogin sendCmdFaceLogin = (SendCmdFaceLogin) sendCmdFace;
                back = FaceServerUtils.createLoginBack(sendCmdFaceLogin.getResultCode(), sendCmdFaceLogin.getMatchCode(), Integer.parseInt(MyApplication.machine.getICID()), sendCmdFaceLogin.getDoorWorkType(), sendCmdFaceLogin.getMaxSupportFaceNum(), sendCmdFaceLogin.getMaxTemp());
                break;
            case NotificationMsg:
                SendCmdFaceNotiMsg sendCmdFaceNotiMsg = (SendCmdFaceNotiMsg) sendCmdFace;
                back = FaceServerUtils.createNotiMsg(sendCmdFaceNotiMsg.getSpeakNotiMsg(), sendCmdFaceNotiMsg.getShowNotiMsg(), sendCmdFaceNotiMsg.getIndex(), sendCmdFaceNotiMsg.getNotiMsgAddData());
                break;
            case SendFaceIDs2Compare:
                SendCmdFace2Compare sendCmdFace2Compare = (SendCmdFace2Compare) sendCmdFace;
                back = FaceServerUtils.createFaceID2Compare(sendCmdFace2Compare.getFaceIDs(), sendCmdFace2Compare.getIndex(), sendCmdFace2Compare.getMsg());
                ELog.i("menJin_openDoor", "SendFaceIDs2Compare");
                break;
            case GetFaceIDBack:
                SendCmdFaceIDBack sendCmdFaceIDBack = (SendCmdFaceIDBack) sendCmdFace;
                back = FaceServerUtils.createFaceIDBack(sendCmdFaceIDBack.getResultCode(), sendCmdFaceIDBack.getIndex());
                break;
            case GetFaceIDByIDBack:
                SendCmdFaceIDByIDBack sendCmdFaceIDByIDBack = (SendCmdFaceIDByIDBack) sendCmdFace;
                back = FaceServerUtils.createFaceIDByIDBack(sendCmdFaceIDByIDBack.getResultCode(), sendCmdFaceIDByIDBack.getIndex());
                break;
            case UpdateByVersion:
                SendCmdUpDataByVersion sendCmdUpDataByVersion = (SendCmdUpDataByVersion) sendCmdFace;
                // Uses the ordinary app version; the service-host case below uses
                // faceCoServiceAppVersion.
                back = FaceServerUtils.createUpdate2CO(faceCoAppVersion, sendCmdUpDataByVersion.getDataVersion(), sendCmdUpDataByVersion.getIp(), sendCmdUpDataByVersion.getPort(), sendCmdUpDataByVersion.getUpdateType());
                break;

            case UpdateServiceByVersion:
                SendCmdUpDataServiceByVersion sendCmdUpDataServiceByVersion = (SendCmdUpDataServiceByVersion) sendCmdFace;
                back = FaceServerUtils.createUpdate2CO(faceCoServiceAppVersion, sendCmdUpDataServiceByVersion.getDataVersion(), sendCmdUpDataServiceByVersion.getIp(), sendCmdUpDataServiceByVersion.getPort(), sendCmdUpDataServiceByVersion.getUpdateType());
                break;
            case GetRealTimeFaceBack:
                back = FaceServerUtils.createCmdRealFaceBack((SendCmdRealTimeFaceBack) sendCmdFace);
                break;
            default:
                throw new RuntimeException("Error :" + sendCmdFace.getFaceCmdType());
        }
        // wrapBehind receives null for a client with no pending reply. Registering an already
        // registered channel replaces its interest set and attachment, so handleWrite sees the
        // combined buffer.
        if (back != null) {
            ByteBuffer byteBuffer = FaceServerUtils.wrapBehind(unsentReplies.get(curSocketChannel), back);
            unsentReplies.put(curSocketChannel, byteBuffer);
            curSocketChannel.register(selector, SelectionKey.OP_READ | SelectionKey.OP_WRITE, byteBuffer);
        }
    }

    /**
     * Non-blocking: returns null on an empty queue so the selector loop never waits here.
     */
    private FaceCmdTypeWithChannel getCmd2Send() {
        return blockingQueue.poll();
    }

    /**
     * Called from the selector thread and from pool threads; it only resolves the channel and
     * enqueues, and the write happens later on the selector thread.
     */
    public void addSendData(FaceCmdTypeWithChannel faceCmdTypeWithChannel) {
        // Commands built without a channel are routed by their FaceMachine's IP to the current
        // connection; with no FaceMachine or an empty IP they are discarded, and with no live
        // connection they are still queued but createCmd drops them.
        if (faceCmdTypeWithChannel.getSocketChannel() == null) {
            FaceMachine faceMachine = faceCmdTypeWithChannel.getFaceMachine();
            if (faceMachine == null) {
                return;
            }
            HashMap<String, SocketChannelDetails> allConn = tcpProtocol.getAllConn();
            String ipByDoorInfo = faceMachine.getIP();
            ELog.i("addSendData", "ipByDoorInfo:" + ipByDoorInfo);
            if (TextUtils.isEmpty(ipByDoorInfo)) {
                return;
            }
            SocketChannelDetails socketChannelDetails = allConn.get(ipByDoorInfo);
            ELog.i("addSendData", "socketChannelDetails:" + socketChannelDetails + ",ipByDoorInfo:" + ipByDoorInfo);
            if (socketChannelDetails != null) {
                faceCmdTypeWithChannel.setSocketChannel(socketChannelDetails.getSocketChannel());
            }
        }
        ELog.i("addSendData", "curCmdAdd :" + faceCmdTypeWithChannel.getSendCmdFace().getFaceCmdType());
        logger.debug("addSendData :" + faceCmdTypeWithChannel.getSendCmdFace().getFaceCmdType());
        blockingQueue.add(faceCmdTypeWithChannel);
    }

    /**
     * Restarts startService one second after each exit while isRun is true; close() or an I/O
     * failure inside the selector loop ends it.
     */
    @Override
    public void run() {
        isRun = true;
        while (isRun) {
            startService();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void startNet() {

    }

    /**
     * Runs on the pool thread after checkFaceDeviceLegal and re-reads the database rather than
     * using the HTTP reply: no record gives 203, a failed check 202, a passed one 200. The login
     * reply goes through the queue to the channel captured at login, so the write still happens on
     * the selector thread.
     */
    @Override
    public void endNet(CheckFaceDeviceCondition checkFaceDeviceCondition) {
        FaceDeviceCheck faceDeviceCheck = DataBaseTools.Companion.checkFaceDevice(JavaAes.encryptPassword(checkFaceDeviceCondition.getIdentification()));
        int resultCode;
        if (faceDeviceCheck == null) {
            resultCode = 203;
        } else {
            if (faceDeviceCheck.getIsCheckSuccess()) {
                resultCode = 200;
            } else {
                resultCode = 202;
            }
        }
        addSendData(new FaceCmdTypeWithChannel(new SendCmdFaceLogin(resultCode, minMatchCode, checkFaceDeviceCondition.getDoorWorkType(), checkFaceDeviceCondition.getMaxSupportFaceNum(), maxTemp), checkFaceDeviceCondition.getSocketChannel()));
        if (faceDeviceCheck == null) {
            if (onFaceCOLogListener != null) {
                onFaceCOLogListener.getFaceLog(checkFaceDeviceCondition.getIP(), "设备合法性验证失败:" + checkFaceDeviceCondition.getIdentification());
            }
            logger.debug("endNet :设备合法性验证失败 ：" + checkFaceDeviceCondition.getIdentification());
        } else {
            if (faceDeviceCheck.getIsCheckSuccess()) {
                if (onFaceCOLogListener != null) {
                    onFaceCOLogListener.getFaceLog(checkFaceDeviceCondition.getIP(), "设备合法性验证通过:" + checkFaceDeviceCondition.getIdentification());
                }
                logger.debug("endNet :设备合法性验证通过:" + checkFaceDeviceCondition.getIdentification());
            } else {
                if (onFaceCOLogListener != null) {
                    onFaceCOLogListener.getFaceLog(checkFaceDeviceCondition.getIP(), "设备合法性验证未通过 禁止登陆:" + checkFaceDeviceCondition.getIdentification());
                }
                logger.debug("endNet :设备合法性验证未通过 禁止登陆:" + checkFaceDeviceCondition.getIdentification());
            }
        }
    }
}
