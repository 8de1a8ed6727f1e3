/*
 * Runs a non-blocking TCP server on one port that feeds update data to connecting clients:
 * face-version lists in pages of up to 1000, face data records picked by ID, and two APK files
 * split into indexed parts. run() first builds these tables from the machine's rosters and the APK
 * files, then repeatedly calls startService, which opens a selector and on each pass sends one
 * queued reply, checks timeouts and handles accept, write and read events. Incoming commands go
 * through getData2Parse and parseData, which queue replies with addSendData; createCmd, called
 * only from the server loop, turns them into bytes and registers the channel for writing. Per-IP
 * connections and their task sets live in FaceUpdateTCPProtocol's connection map, and when the
 * last one closes a delayed CLOSE_SOCKET message stops the server.
 */
package cn.com.zalrifen.qushangxue.attendance.service;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import cn.com.zalrifen.qushangxue.attendance.MyApplication;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCardDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdFaceVersionPart;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdGetUpdataFacePartRequest;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdHead;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdNeedUpdataFaceIDs;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdParse;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdTypeWithChannel;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdUpdataComplete;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdUpdataHeart;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdUpdateAppPart;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdUpdateAppPartReBack;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdUpdateServiceAppPart;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdUpdateServiceAppPartReBack;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceDataVersion;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceDataWithPath;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceMachine;
import cn.com.zalrifen.qushangxue.attendance.domain.Rosters;
import cn.com.zalrifen.qushangxue.attendance.domain.SendCmdAllFaceVersionPart;
import cn.com.zalrifen.qushangxue.attendance.domain.SendCmdFace;
import cn.com.zalrifen.qushangxue.attendance.domain.SendCmdFaceDatas;
import cn.com.zalrifen.qushangxue.attendance.domain.SendCmdUpdataAppDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.SendCmdUpdataHeart;
import cn.com.zalrifen.qushangxue.attendance.domain.SendCmdUpdateAppPart;
import cn.com.zalrifen.qushangxue.attendance.domain.SendFaceList;
import cn.com.zalrifen.qushangxue.attendance.domain.SocketChannelWithTimeTask;
import cn.com.zalrifen.qushangxue.attendance.domain.UpdataAppStartIndex;
import cn.com.zalrifen.qushangxue.attendance.interfaces.ConstFace;
import cn.com.zalrifen.qushangxue.attendance.interfaces.FaceUpdateTCPProtocol;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnFaceCOLogListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnOpenUpdataSocketListener;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.MD5;
import cn.com.zalrifen.utils.WeakReferenceHandler;

import java.io.File;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Meant to run on its own thread; run() returns only after isRun is cleared, either by close() or
 * by an IOException in startService.
 */
public class OpenUpdateServer implements Runnable {


    /**
     * Receives openStart in the constructor, OpenSuccess once the port is bound, OpenError on an
     * I/O failure and openEnd when run() finishes.
     */
    private OnOpenUpdataSocketListener onOpenUpdataSocketListener;
    /**
     * Written by close(), which the handler can call, and read by both the loop in run() and the
     * loop in startService, so changes must be visible across threads.
     */
    private volatile boolean isRun;
    /**
     * Holds the per-IP connection map with each client's task set, and does accept and write
     * handling, heartbeat times and timeout checks.
     */
    private FaceUpdateTCPProtocol updateTCPProtocol;
    private int port;
    /**
     * Serial number to face data record, filled by initFaceIDsMap; if two cards share a serial
     * number, the later one wins.
     */
    private HashMap<String, FaceDataWithPath> dataWithPathHashMap = new HashMap<>();
    /**
     * Parts of the service APK in index order, so list position equals the part index sent to the
     * client.
     */
    private ArrayList<SendCmdUpdateAppPart> updateAppFaceServiceParts = new ArrayList<>();
    /**
     * Parts of the normal APK in index order; parseData uses the client's reported index directly
     * as a position in this list.
     */
    private ArrayList<SendCmdUpdateAppPart> updateAppFaceCaluParts = new ArrayList<>();
    /**
     * Created anew on each startService call; createCmd registers client channels on it for
     * writing.
     */
    private Selector selector = null;
    /**
     * Sorted by face ID, ignoring case, so the start index a client reports always points into the
     * same order.
     */
    private ArrayList<FaceDataVersion> allFaceDataVersions = new ArrayList<>();
    /**
     * Client IP to the APK part list it is receiving. The value is the same list object as
     * updateAppFaceCaluParts, so clearing that list also empties these entries.
     */
    private HashMap<String, ArrayList<SendCmdUpdateAppPart>> updateAppPartMap = new HashMap<>();
    /**
     * Client IP to the service APK part list it is receiving, again the shared list itself.
     */
    private HashMap<String, ArrayList<SendCmdUpdateAppPart>> updateAppServicePartMap = new HashMap<>();
    /**
     * Replies waiting to be serialized; parseData fills it through addSendData, and the server
     * loop removes one per pass.
     */
    private LinkedBlockingQueue<FaceCmdTypeWithChannel> blockingQueue = new LinkedBlockingQueue<>();
    /** Each client's last reply: the next one is sent behind what is still unsent of it. */
    private final Map<SocketChannel, ByteBuffer> unsentReplies = new WeakHashMap<>();
    /**
     * May be null; every use checks it first.
     */
    private OnFaceCOLogListener onFaceCOLogListener;

    /**
     * The context must be an Activity, or the cast fails. The handler is built inside
     * runOnUiThread, so its messages are handled on the UI thread, not on the server thread.
     */
    OpenUpdateServer(Context context, int port, OnOpenUpdataSocketListener onOpenUpdataSocketListener, OnFaceCOLogListener onFaceCOLogListener) {
        onOpenUpdataSocketListener.openStart();
        this.onFaceCOLogListener = onFaceCOLogListener;
        this.onOpenUpdataSocketListener = onOpenUpdataSocketListener;
        this.port = port;
        updateTCPProtocol = new FaceUpdateTCPProtocol();
        ((Activity) context).runOnUiThread(() -> {
            myHandler = new MyHandler(this);
        });
    }

    /**
     * Order of the rebuild: face versions, normal APK parts, service APK parts, then the face ID
     * map. Each step clears its own collection first, so calling this again rebuilds rather than
     * appends.
     */
    private void initData() {

        ELog.i("OpenUpdateServer", "start init faceVersion data ....");
        initUpdataFaceData();
        ELog.i("OpenUpdateServer", "start init app data ....");
        initNormalUpdateApp();
        initServiceUpdateApp();
        ELog.i("OpenUpdateServer", "start init face data ....");
        initFaceIDsMap();
    }

    /**
     * Only cards with a non-null path, an existing file and face info get in. The key is the
     * card's serial number, which is the face ID clients request in getNeedUpdataFace2Send.
     */
    private void initFaceIDsMap() {
        dataWithPathHashMap.clear();

        ArrayList<Rosters> rosters = MyApplication.machine.getMachineBaseInfo().getRosters();

        for (Rosters roster : rosters) {
            ArrayList<FaceCardDomain> faceCards = roster.getFaceCards();
            for (FaceCardDomain faceCard : faceCards) {

                String faceDataPath = faceCard.getFaceDataPath();

                if (faceDataPath == null) {
                    continue;
                }

                File file = new File(faceDataPath);

                FaceCardDomain.FaceInfo faceInfo = faceCard.getFaceInfo();


                if (file.exists() && faceInfo != null) {

                    String serialNumber = faceCard.getSerialNumber();

                    FaceDataWithPath dataWithPath = new FaceDataWithPath(faceInfo.getFaceVersion(),
                            serialNumber, faceInfo.getMD5(), faceDataPath);

                    dataWithPathHashMap.put(serialNumber, dataWithPath);
                }
            }

        }
    }

    /**
     * Splits the normal APK into parts as described by SendCmdUpdataAppDomain. Each part carries
     * the file path, the whole-file MD5, the total size, its own start and size, and a running
     * index; three parts get indices 0, 1 and 2, matching their positions in the list. The part
     * count is logged to the log listener.
     */
    private void initNormalUpdateApp() {
        updateAppFaceCaluParts.clear();
        File updataFile = new File(ConstFace.appDownLoadDir, "FaceCollApp.apk");
        SendCmdUpdataAppDomain updataAppDomain = new SendCmdUpdataAppDomain(updataFile.getAbsolutePath());

        int index = 0;
        ArrayList<UpdataAppStartIndex> parts = updataAppDomain.getParts();
        String md5 = MD5.getMD5(updataFile);
        for (UpdataAppStartIndex part : parts) {
            SendCmdUpdateAppPart p = new SendCmdUpdateAppPart(305135889, updataFile.getAbsolutePath(), md5,
                    updataAppDomain.getTotalSize(), part.getStartIndex(), part.getTotalSize(), index);
            updateAppFaceCaluParts.add(p);
            index++;
        }

        if (onFaceCOLogListener != null) {
            onFaceCOLogListener.getFaceLog("ALL", "本次更新总共提供APP的小块（普通APP） " + updateAppFaceCaluParts.size() + " 个");
        }
    }

    /**
     * Same as initNormalUpdateApp, but reads a different APK file, passes a different first
     * constructor value, and fills updateAppFaceServiceParts.
     */
    private void initServiceUpdateApp() {
        updateAppFaceServiceParts.clear();
        File updataFile = new File(ConstFace.appDownLoadDir, "FaceServiceAndroid.apk");
        SendCmdUpdataAppDomain updataAppDomain = new SendCmdUpdataAppDomain(updataFile.getAbsolutePath());

        int index = 0;
        ArrayList<UpdataAppStartIndex> parts = updataAppDomain.getParts();
        String md5 = MD5.getMD5(updataFile);
        for (UpdataAppStartIndex part : parts) {
            SendCmdUpdateAppPart p = new SendCmdUpdateAppPart(306184465, updataFile.getAbsolutePath(), md5,
                    updataAppDomain.getTotalSize(), part.getStartIndex(),
                    part.getTotalSize(), index);
            updateAppFaceServiceParts.add(p);
            index++;
        }

        if (onFaceCOLogListener != null) {
            onFaceCOLogListener.getFaceLog("ALL", "本次更新总共提供APP的小块（服务端APP） " + updateAppFaceServiceParts.size() + " 个");
        }
    }


    /**
     * True while the connection map has an entry for this IP, that is, from its registration there
     * until it is removed on completion, timeout or close().
     */
    public boolean thisIPIsHadUpdateDoing(String IP) {
        ConcurrentHashMap<String, SocketChannelWithTimeTask> allConn = updateTCPProtocol.getAllConn();

        return allConn.containsKey(IP);
    }

    /**
     * The server loop sees isRun false on its next pass and exits, and its finally block closes
     * every registered channel. Then run() stops retrying and clears the tables. The connection
     * map is cleared here at once.
     */
    public void close() {
        isRun = false;
        updateTCPProtocol.getAllConn().clear();
    }

    /**
     * Acts only on CLOSE_SOCKET, which calls close(); every other message is ignored.
     */
    private static class MyHandler extends WeakReferenceHandler<OpenUpdateServer> {

        MyHandler(OpenUpdateServer openUpdateServer) {
            super(openUpdateServer);
        }

        @Override
        public void WeakReferenceHandleMessage(OpenUpdateServer service, Message msg) {
            switch (msg.what) {
                case CLOSE_SOCKET:
                    service.close();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Posted by closeUpdataCompleteSocket when no connections remain, and removed again when some
     * do.
     */
    private static final int CLOSE_SOCKET = 1;
    /**
     * Set on the UI thread by the constructor, so it may still be unset right after construction
     * returns.
     */
    private MyHandler myHandler;

    /**
     * Runs after the loop in run() ends. Because the per-IP part maps point at the same part
     * lists, clearing them here also empties those map entries.
     */
    private void destoryAllInitData() {
        dataWithPathHashMap.clear();
        allFaceDataVersions.clear();
        updateAppFaceCaluParts.clear();
        updateAppFaceServiceParts.clear();
    }

    /**
     * One server lifetime: bind, serve until isRun is false or an IOException occurs, then close
     * everything. run() calls it again after a 1 s pause while isRun stays true.
     */
    private void startService() {
        ELog.i("OpenUpdateServer", "Server Start");

        ServerSocketChannel serverSocketChannel = null;
        try {
            selector = Selector.open();
            serverSocketChannel = ServerSocketChannel.open();
            serverSocketChannel.socket().bind(new InetSocketAddress(port));

            serverSocketChannel.configureBlocking(false);
            final ByteBuffer byteBuffer = ByteBuffer.allocate(1024);

            // Little-endian matches the buffers receData builds, so handleAccept's buffer and the
            // command buffers use the same byte order.
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

            serverSocketChannel.register(selector, SelectionKey.OP_ACCEPT, byteBuffer);

            if (onOpenUpdataSocketListener != null) {
                onOpenUpdataSocketListener.OpenSuccess();
            }

            while (isRun) {

                // At most one queued reply is serialized per pass, before the select, so replies
                // queued while handling reads go out on following passes.
                FaceCmdTypeWithChannel cmd2Send = getCmd2Send();
                if (cmd2Send != null) {
                    try {
                        createCmd(cmd2Send);
                    } catch (ClosedChannelException e) {
                        e.printStackTrace();
                    }
                }

                // Timeouts are checked every pass, even when select finds nothing ready.
                updateTCPProtocol.checkChannelTimeOut();

                // The 5 ms limit keeps a quiet selector from blocking the queue; with no ready
                // keys the pass ends and the queue is polled again.
                if (selector.select(5) == 0) {
                    continue;
                }

                Set<SelectionKey> selectionKeys = selector.selectedKeys();
                Iterator<SelectionKey> iterator = selectionKeys.iterator();
                while (iterator.hasNext()) {

                    SelectionKey selectionKey = iterator.next();
                    // An invalid key, for example one whose channel was closed earlier in this
                    // pass, is not handled.
                    if (!selectionKey.isValid()) {
                        continue;
                    }

                    // The selector never empties its selected-key set by itself; removing the key
                    // lets it come back only when it is ready again.
                    iterator.remove();

                    if (selectionKey.isAcceptable()) { // 当有客户端进行连接时
                        // When handleAccept returns false, the write and read checks are skipped
                        // for this key.
                        if (!updateTCPProtocol.handleAccept(selectionKey, true)) {
                            continue;
                        }
                    }
                    // handleWrite sends the buffer attached by createCmd. A false result or an
                    // IOException closes the channel, which also cancels its key.
                    if (selectionKey.isWritable()) {

                        boolean isWritten;
                        try {
                            isWritten = updateTCPProtocol.handleWrite(selectionKey);
                        } catch (IOException e) {
                            e.printStackTrace();
                            isWritten = false;
                        }
                        if (!isWritten) {
                            ((SocketChannel) selectionKey.channel()).close();
                            continue;
                        }
                    }

                    // False from getData2Parse means a short read, a bad header or length, or an
                    // unrecognised command, and each of these closes the connection.
                    if (selectionKey.isReadable()) {
                        if (!getData2Parse(selectionKey)) {
                            ((SocketChannel) selectionKey.channel()).close();
                            continue;
                        }
                    }

                }
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            // Clearing isRun here also stops run()'s retry loop, so a failed bind or select ends
            // the server instead of retrying every second.
            isRun = false;

            if (onOpenUpdataSocketListener != null) {
                onOpenUpdataSocketListener.OpenError();
            }
        } finally {
            ELog.i("OpenUpdateServer", "Server end");

            try {
                if (serverSocketChannel != null) {
                    serverSocketChannel.socket().close();
                    serverSocketChannel.close();
                }
                if (selector != null) {
                    // The keys include the listening channel and every client channel registered
                    // by accept or createCmd, so all client sockets close with the server.
                    final Set<SelectionKey> selectionKeys = selector.keys();
                    for (SelectionKey selectionKey : selectionKeys) {
                        selectionKey.channel().close();
                    }
                    selector.close();
                }
                ELog.i("OpenUpdateServer", "Server end..");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads exactly length bytes from a non-blocking channel by polling every 10 ms. It stops on
     * end of stream, an IOException, or more than MAX_IDLE_READS zero-byte reads in a row, and
     * returns null unless the total equals length. For length 12 with reads of 5, 0 and 7, len
     * reaches 12 and the buffer is returned with its position at the end, so callers flip it. If
     * end of stream comes after 5 bytes, the -1 breaks before it is added, len stays 5 and null is
     * returned.
     */
    private ByteBuffer receData(SocketChannel socketChannel, int length) {

        ByteBuffer byteBuffer = ByteBuffer.allocate(length);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        int len = 0;
        int readLen = 0;
        int idleReads = 0;
        while (byteBuffer.hasRemaining()) {
            try {
                readLen = socketChannel.read(byteBuffer);
                if (readLen < 0) {
                    break;
                }
                // Any read that delivers data resets the count, so only consecutive empty reads
                // end the wait.
                idleReads = readLen == 0 ? idleReads + 1 : 0;
                if (idleReads > FaceServerUtils.MAX_IDLE_READS) {
                    break;
                }
                Thread.sleep(10);
            } catch (IOException e) {
                e.printStackTrace();
                break;
            } catch (InterruptedException e) {
                // An interrupted sleep does not end the read; the loop goes on and still adds
                // readLen.
                e.printStackTrace();
            }
            len += readLen;
        }

        // A length of 0 skips the loop and leaves len at 0, so it also returns null.
        if (len <= 0 || len != length) {
            return null;
        }


        return byteBuffer;
    }

    /**
     * Two-stage read: a 12-byte header, then a body of cmdLen minus 12 bytes. For cmdLen 40, 28
     * body bytes are read. A cmdLen below 12 or above MAX_CMD_LEN closes the connection before any
     * body read.
     */
    private boolean getData2Parse(SelectionKey selectionKey) {
        SocketChannel socketChannel = (SocketChannel) selectionKey.channel();

        ByteBuffer byteBuffer = receData(socketChannel, 12);
        if (byteBuffer == null)
            return false;
        byteBuffer.flip();

        FaceCmdParse faceCmdParse = FaceServerUtils.parseHead(byteBuffer);
        ELog.i("parseData", "faceCmdParse :" + faceCmdParse.getMsg());
        // parseHead can return other FaceCmdParse types, for example one carrying an error
        // message; only a FaceCmdHead continues.
        if (!(faceCmdParse instanceof FaceCmdHead)) {
            return false;
        }
        FaceCmdHead head = (FaceCmdHead) faceCmdParse;

        if (head.getCmdLen() < 12 || head.getCmdLen() > FaceServerUtils.MAX_CMD_LEN) {
            return false;
        }

        byteBuffer = receData(socketChannel, head.getCmdLen() - 12);
        if (byteBuffer == null)
            return false;
        byteBuffer.flip();

        if (!parseData(byteBuffer, selectionKey, head))
            return false;
        // parseData may already have closed this channel through closeUpdataCompleteSocket, and
        // setting interest on a cancelled key would throw.
        if (selectionKey.isValid()) {
            selectionKey.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
        }


        return true;
    }


    //key对应版本数据
    private void initUpdataFaceData() {
        // Collects a version entry for each card with face info, a data path and an existing file,
        // logging each skipped card. Its filter matches initFaceIDsMap, so a listed ID normally
        // has a data record to send.
        allFaceDataVersions.clear();

        ArrayList<Rosters> rosters = MyApplication.machine.getMachineBaseInfo().getRosters();
        for (Rosters roster : rosters) {
            ArrayList<FaceCardDomain> faceCards = roster.getFaceCards();
            for (FaceCardDomain faceCard : faceCards) {
                if (faceCard == null || faceCard.getFaceInfo() == null) {
                    ELog.i("initUpdataFaceData", "faceCard :" + faceCard + ",faceCard.getFaceInfo():");
                    continue;
                }

                if (faceCard.getFaceDataPath() == null) {
                    ELog.i("initUpdataFaceData", "faceCard.getFaceDataPath()==null :" + faceCard.getFaceDataPath());
                    continue;
                }

                if (!new File(faceCard.getFaceDataPath()).exists()) {
                    ELog.i("initUpdataFaceData", "faceCard.getFaceDataPath() :" + faceCard.getFaceDataPath() + ",不存在");
                    continue;
                }

                FaceDataVersion version = new FaceDataVersion(faceCard.getFaceInfo().getFaceVersion(),
                        faceCard.getSerialNumber());
                allFaceDataVersions.add(version);
            }

        }

        // Paging in getFaceDataVersions depends on this order staying fixed between a client's
        // requests.
        Collections.sort(allFaceDataVersions, (o1, o2) -> o1.getFaceID().compareToIgnoreCase(o2.getFaceID()));

        if (onFaceCOLogListener != null) {
            onFaceCOLogListener.getFaceLog("ALL", "本次更新总共提供 " + allFaceDataVersions.size() + " 个名单");
        }
    }


    /**
     * Returns a page of up to 1000 versions starting at lastFaceIndex, with the index clamped into
     * 0 to size. With 2500 entries: index 0 gives entries 0 to 999, index 2000 gives 500 entries,
     * 3000 clamps to 2500 and gives an empty page, and -5 starts at 0. The page is copied out of
     * the sublist, and SendFaceList also carries the total, the start and the page size.
     */
    private SendFaceList getFaceDataVersions(int lastFaceIndex) {
        int startIndex = Math.max(0, Math.min(lastFaceIndex, allFaceDataVersions.size()));
        int newLastWriteIndex = Math.min(allFaceDataVersions.size(), startIndex + 1000);
        ArrayList<FaceDataVersion> faceDataVersions = new ArrayList<>(allFaceDataVersions.subList(startIndex, newLastWriteIndex));
        SendFaceList sendFaceList = new SendFaceList(faceDataVersions, allFaceDataVersions.size(), startIndex, faceDataVersions.size());
        return sendFaceList;
    }

    /**
     * Resolves the client IP, parses the body against the header, and handles it by command type.
     * Each recognised type queues a reply or updates connection state and returns true, even when
     * nothing is sent. An unrecognised type returns false and the connection is closed.
     */
    private boolean parseData(ByteBuffer byteBuffer, SelectionKey selectionKey, FaceCmdHead head) {
        SocketChannel socketChannel = (SocketChannel) selectionKey.channel();

        if (socketChannel == null) {
            return false;
        }

        if (socketChannel.socket() == null) {
            return false;
        }

        // The IP is the key for the connection map and both part maps, so one IP can have only one
        // tracked update at a time.
        String ip = socketChannel.socket().getInetAddress().getHostAddress();


        FaceCmdParse faceCmdParse = FaceServerUtils.parseData(byteBuffer, head);

        ELog.i("parseData", "faceCmdParse :" + faceCmdParse.getMsg());


        // The client confirms a page of versions and reports how far it got; the next page starts
        // at that index.
        if (faceCmdParse instanceof FaceCmdFaceVersionPart) {//客户端收到所有版本数据
            FaceCmdFaceVersionPart faceCmdFaceVersionPart = (FaceCmdFaceVersionPart) faceCmdParse;
            SendFaceList faceDataVersions = getFaceDataVersions(faceCmdFaceVersionPart.getLastCompleteFaceIndex());
            if (onFaceCOLogListener != null) {
                onFaceCOLogListener.getFaceLog(ip, "收到人脸版本部分更新的完成 将继续发送 本次发送名单为" + faceDataVersions.getFaceDataVersions().size() + " 个");
            }
            addSendData(new FaceCmdTypeWithChannel(new SendCmdAllFaceVersionPart(faceDataVersions), socketChannel));
            return true;
        } else if (faceCmdParse instanceof FaceCmdUpdataHeart) {
            updateTCPProtocol.updataHeartTime(ip);
            addSendData(new FaceCmdTypeWithChannel(new SendCmdUpdataHeart(), socketChannel));
            return true;
        } else if (faceCmdParse instanceof FaceCmdUpdateAppPartReBack) {

            FaceCmdUpdateAppPartReBack cmdUpdateAppPartReBack = (FaceCmdUpdateAppPartReBack) faceCmdParse;
            if (onFaceCOLogListener != null) {
                onFaceCOLogListener.getFaceLog(ip, "收到APP更新的发送请求 已完成的发送部分角标：" + cmdUpdateAppPartReBack.getCurIndex());
            }

            ArrayList<SendCmdUpdateAppPart> list = updateAppPartMap.get(ip);


            if (list != null && cmdUpdateAppPartReBack.getResultCode() == 200) {//成功 发送后一块
                int curIndex = cmdUpdateAppPartReBack.getCurIndex() + 1;
                if (curIndex >= 0 && curIndex < list.size()) {
                    addSendData(new FaceCmdTypeWithChannel(list.get(curIndex), socketChannel));
                }
            } else if (list != null && cmdUpdateAppPartReBack.getResultCode() == 201) {//md5出错，重新发送
                int curIndex = cmdUpdateAppPartReBack.getCurIndex();
                if (curIndex >= 0 && curIndex < list.size()) {
                    addSendData(new FaceCmdTypeWithChannel(list.get(curIndex), socketChannel));
                }
            }
            return true;

        } else if (faceCmdParse instanceof FaceCmdUpdateServiceAppPartReBack) {

            FaceCmdUpdateServiceAppPartReBack cmdUpdateAppPartReBack = (FaceCmdUpdateServiceAppPartReBack) faceCmdParse;
            if (onFaceCOLogListener != null) {
                onFaceCOLogListener.getFaceLog(ip, "收到APP（服务端）更新的发送请求 已完成的发送部分角标：" + cmdUpdateAppPartReBack.getCurIndex());
            }

            ArrayList<SendCmdUpdateAppPart> list = updateAppServicePartMap.get(ip);

            if (list != null && cmdUpdateAppPartReBack.getResultCode() == 200) {//成功 发送后一块
                int curIndex = cmdUpdateAppPartReBack.getCurIndex() + 1;
                if (curIndex >= 0 && curIndex < list.size()) {
                    addSendData(new FaceCmdTypeWithChannel(list.get(curIndex), socketChannel));
                }
            } else if (list != null && cmdUpdateAppPartReBack.getResultCode() == 201) {//md5出错，重新发送
                int curIndex = cmdUpdateAppPartReBack.getCurIndex();
                if (curIndex >= 0 && curIndex < list.size()) {
                    addSendData(new FaceCmdTypeWithChannel(list.get(curIndex), socketChannel));
                }
            }
            return true;

        } else if (faceCmdParse instanceof FaceCmdGetUpdataFacePartRequest) {

            ConcurrentHashMap<String, SocketChannelWithTimeTask> allConn = updateTCPProtocol.getAllConn();
            if (allConn.containsKey(ip)) {
                SocketChannelWithTimeTask socketChannelWithTimeTask = allConn.get(ip);
                socketChannelWithTimeTask.getTaskSet().add((byte) 2);
            }

            SendFaceList faceDataVersions = getFaceDataVersions(0);
            if (onFaceCOLogListener != null) {
                onFaceCOLogListener.getFaceLog(ip, "收到人脸版本更新的发送请求 本次发送名单为" + faceDataVersions.getFaceDataVersions().size() + " 个");
            }
            addSendData(new FaceCmdTypeWithChannel(new SendCmdAllFaceVersionPart(faceDataVersions), socketChannel));
            return true;
        } else if (faceCmdParse instanceof FaceCmdNeedUpdataFaceIDs) {
            FaceCmdNeedUpdataFaceIDs faceCmdNeedUpdataFaceIDs = (FaceCmdNeedUpdataFaceIDs) faceCmdParse;

            // Only IDs found in dataWithPathHashMap are sent and unknown IDs are dropped; an empty
            // list is still sent.
            ArrayList<FaceDataWithPath> datas = getNeedUpdataFace2Send(faceCmdNeedUpdataFaceIDs.getFaceIDs());
            if (onFaceCOLogListener != null) {
                onFaceCOLogListener.getFaceLog(ip, "收到人脸数据更新的发送请求 本次要更新的人脸数量为" + datas.size() + " 个");
            }
            ELog.i("parseData", "need Updata FaceIDs :" + datas.toString());

            addSendData(new FaceCmdTypeWithChannel(new SendCmdFaceDatas(datas), socketChannel));
            return true;
        } else if (faceCmdParse instanceof FaceCmdUpdataComplete) {
            FaceCmdUpdataComplete faceCmdUpdataComplete = (FaceCmdUpdataComplete) faceCmdParse;
            if (onFaceCOLogListener != null) {
                onFaceCOLogListener.getFaceLog(ip, "收到客户端更新完成的回执 类型" + faceCmdUpdataComplete.getCompleteType());
            }
            ELog.i("parseData", "Updata complete :" + faceCmdUpdataComplete.getCompleteType());
            ConcurrentHashMap<String, SocketChannelWithTimeTask> allConn = updateTCPProtocol.getAllConn();

            if (allConn.containsKey(ip)) {
                SocketChannelWithTimeTask socketChannelWithTimeTask = allConn.get(ip);
                Set<Byte> taskSet = socketChannelWithTimeTask.getTaskSet();
                taskSet.remove(faceCmdUpdataComplete.getCompleteType());

                if (taskSet.size() == 0) {
                    closeUpdataCompleteSocket(ip);
                }
            } else {
                closeUpdataCompleteSocket(ip);
            }
            return true;
        } else if (faceCmdParse instanceof FaceCmdUpdateAppPart) {
            if (onFaceCOLogListener != null) {
                onFaceCOLogListener.getFaceLog(ip, "开始组织发送App数据 一共有" + updateAppFaceCaluParts.size() + "个部分");
            }
            ELog.i("OpenUpdateServer", "开始组织发送App数据 一共有" + updateAppFaceCaluParts.size() + "个部分");
            if (updateAppFaceCaluParts.size() > 0) {
                // A repeat request starts over at part 0, replacing any earlier entry for this IP.
                updateAppPartMap.remove(ip);
                updateAppPartMap.put(ip, updateAppFaceCaluParts);

                SendCmdUpdateAppPart cmdUpdateAppPart = updateAppFaceCaluParts.get(0);
                addSendData(new FaceCmdTypeWithChannel(cmdUpdateAppPart, socketChannel));
                ConcurrentHashMap<String, SocketChannelWithTimeTask> allConn = updateTCPProtocol.getAllConn();

                if (allConn.containsKey(ip)) {
                    SocketChannelWithTimeTask socketChannelWithTimeTask = allConn.get(ip);
                    socketChannelWithTimeTask.getTaskSet().add((byte) 1);
                }
            }

            return true;

        } else if (faceCmdParse instanceof FaceCmdUpdateServiceAppPart) {
            if (onFaceCOLogListener != null) {
                onFaceCOLogListener.getFaceLog(ip, "开始组织发送App（服务端）数据 一共有" + updateAppFaceServiceParts.size() + "个部分");
            }
            ELog.i("OpenUpdateServer", "开始组织发送App（服务端）数据 一共有" + updateAppFaceServiceParts.size() + "个部分");
            if (updateAppFaceServiceParts.size() > 0) {
                updateAppServicePartMap.remove(ip);
                updateAppServicePartMap.put(ip, updateAppFaceServiceParts);
                SendCmdUpdateAppPart cmdUpdateAppPart = updateAppFaceServiceParts.get(0);
                addSendData(new FaceCmdTypeWithChannel(cmdUpdateAppPart, socketChannel));
                ConcurrentHashMap<String, SocketChannelWithTimeTask> allConn = updateTCPProtocol.getAllConn();

                if (allConn.containsKey(ip)) {
                    SocketChannelWithTimeTask socketChannelWithTimeTask = allConn.get(ip);
                    socketChannelWithTimeTask.getTaskSet().add((byte) 1);
                }
            }

            return true;

        }

        return false;
    }

    /**
     * Closes and removes this IP's connection if it has a channel. Then, with no connections left,
     * CLOSE_SOCKET is posted to run after 30 000 ms; otherwise any pending one is removed, so a
     * client that connects during the wait keeps the server running.
     */
    private void closeUpdataCompleteSocket(String ip) {
        ConcurrentHashMap<String, SocketChannelWithTimeTask> allConn = updateTCPProtocol.getAllConn();
        if (allConn.containsKey(ip)) {
            SocketChannelWithTimeTask socketChannelWithTimeTask = allConn.get(ip);
            SocketChannel socketChannel = socketChannelWithTimeTask.getSocketChannel();
            if (socketChannel != null) {
                try {
                    socketChannel.socket().close();
                    socketChannel.close();
                    // The entry is removed only after both closes succeed; if either throws, it
                    // stays in the map.
                    allConn.remove(ip);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        if (allConn.size() == 0) {

            EMessage.obtainDelayed(myHandler, CLOSE_SOCKET, 30000L);
        } else {
            myHandler.removeMessages(CLOSE_SOCKET);
        }
    }

    /**
     * Serializes the reply by command type and attaches it to the channel. The bytes are placed
     * behind whatever is still unsent of this channel's previous reply, so replies go out in queue
     * order. Registering an already-registered channel replaces its interest set and attachment. A
     * closed channel throws ClosedChannelException, which the loop catches, and the reply is
     * dropped.
     */
    private void createCmd(FaceCmdTypeWithChannel faceCmdTypeWithChannel) throws ClosedChannelException {

        SocketChannel socketChannel = faceCmdTypeWithChannel.getSocketChannel();

        if (socketChannel == null) {
            return;
        }

        if (socketChannel.socket() == null) {
            return;
        }

        if (socketChannel.socket().getInetAddress() == null) {
            return;
        }

        socketChannel.socket().getInetAddress().getHostAddress();

        SendCmdFace cmdFace = faceCmdTypeWithChannel.getSendCmdFace();
        ByteBuffer byteBuffer = null;

        byte[] data = null;
        ELog.i("createCmd", cmdFace.getFaceCmdType().name());
        switch (cmdFace.getFaceCmdType()) {
            case UpdataHeart:
                data = FaceServerUtils.createUpdataHeart();
                break;
            case AllFaceVersionPart:
                data = FaceServerUtils.createCmdAllFaceVersionPart(((SendCmdAllFaceVersionPart) cmdFace).getSendFaceList());
                break;
            case SendAllFaceDataPart:
                data = FaceServerUtils.createCmdAllFaceData(((SendCmdFaceDatas) cmdFace).getFaceDataPaths());
                break;
            case SendUpdataAppPart:
                data = FaceServerUtils.createCmd2SendAppPart(((SendCmdUpdateAppPart) cmdFace));
                break;
            default:
                // An unknown type is not caught by the server loop, since only
                // ClosedChannelException is handled there.
                throw new RuntimeException("Error CmdType " + cmdFace.getFaceCmdType());
        }

        // The stored buffer becomes the prefix for this channel's next reply; the weak keys let
        // entries for discarded channels go away.
        if (data != null) {
            byteBuffer = FaceServerUtils.wrapBehind(unsentReplies.get(socketChannel), data);
            unsentReplies.put(socketChannel, byteBuffer);
            socketChannel.register(selector, SelectionKey.OP_READ | SelectionKey.OP_WRITE, byteBuffer);
        }
    }

    /**
     * poll returns null at once when the queue is empty, so the server loop never blocks here.
     */
    private FaceCmdTypeWithChannel getCmd2Send() {
        return blockingQueue.poll();
    }

    /**
     * A reply carries either a channel or a FaceMachine. Without a channel, the machine's IP is
     * looked up in the connection map. A missing machine or an empty IP drops the reply. An IP
     * with no connection is still queued with a null channel, and createCmd then skips it. Every
     * call in parseData supplies a channel.
     */
    private void addSendData(FaceCmdTypeWithChannel faceCmdTypeWithChannel) {

        SocketChannel socketChannel = faceCmdTypeWithChannel.getSocketChannel();

        if (socketChannel == null) {
            FaceMachine faceMachine = faceCmdTypeWithChannel.getFaceMachine();

            if (faceMachine == null) {
                return;
            }
            ConcurrentHashMap<String, SocketChannelWithTimeTask> allConn = updateTCPProtocol.getAllConn();
            String ip = faceMachine.getIP();

            if (TextUtils.isEmpty(ip)) {
                return;
            }

            if (allConn.containsKey(ip)) {
                faceCmdTypeWithChannel.setSocketChannel(allConn.get(ip).getSocketChannel());
            }

        }
        blockingQueue.add(faceCmdTypeWithChannel);
    }


    /**
     * Builds the tables once, before isRun is set. startService is restarted after a 1 s pause
     * each time it returns while isRun stays true. After the loop ends, the tables are cleared and
     * openEnd is reported.
     */
    @Override
    public void run() {
        ELog.i("OpenUpdateServer", "start init data ....");
        initData();
        ELog.i("OpenUpdateServer", "end init data ....");
        isRun = true;
        while (isRun) {
            startService();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        destoryAllInitData();
        onOpenUpdataSocketListener.openEnd();
    }

    /**
     * Keeps the request's order and repeats: a request for A, X and A with X unknown returns A's
     * record twice.
     */
    private ArrayList<FaceDataWithPath> getNeedUpdataFace2Send(ArrayList<String> faceIDs) {
        ArrayList<FaceDataWithPath> paths = new ArrayList<>();
        for (String faceID : faceIDs) {
            if (dataWithPathHashMap.containsKey(faceID)) {
                FaceDataWithPath faceDataWithPath = dataWithPathHashMap.get(faceID);
                paths.add(faceDataWithPath);
            }
        }

        return paths;
    }

}
