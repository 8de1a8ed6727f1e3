/*
 * Uploads recorded frames from DataManager to a storage server over a non-blocking socket and
 * reports connection progress, send progress and measured throughput to UI and network listeners.
 * start launches a SendDataRunnable thread that wakes about every ten seconds, checks the network,
 * fetches the storage server host, port and token from a web API once, and then runs a session.
 * Each session seeks to a frame, connects, sends a request command, then alternates frame writes
 * with small ack frames while the server replies with heartbeats and confirmed file positions. The
 * bRun flag and the latch link start and stop to the thread. lastOPS and hadSendDataNum are shared
 * by the session code and the throughput check.
 */
package cn.com.zalrifen.qushangxue.attendance.media;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import cn.com.zalrifen.qushangxue.attendance.MyApplication;
import cn.com.zalrifen.qushangxue.attendance.domain.SSDomain;
import cn.com.zalrifen.qushangxue.attendance.enums.ConnectMsgType;
import cn.com.zalrifen.qushangxue.attendance.interfaces.Const;
import cn.com.zalrifen.qushangxue.attendance.interfaces.IRecorder;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnINotifyUIListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnNetLoweListener;
import cn.com.zalrifen.qushangxue.attendance.service.CheckThreadAliveRunnable;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.UtilsSPWriteRead;

import com.bririrel.jsx.elogger.ELogger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 负责所有数据发送管理和数据发送
 */
public class MediaSender {
    private final String TAG = "MediaSender";
    /**
     * Shared instance: getInstance and start set it and stop clears it, so a getInstance call
     * after stop builds a new sender.
     */
    private static MediaSender mediaSender;
    /**
     * Written by start and stop on the caller's thread and polled by the sender thread, which ends
     * its loops after at most about one second of sleep or one select timeout.
     */
    private volatile boolean bRun = false;

    private ELogger logger = ELogger.getELogger(TAG);

    private OnINotifyUIListener onINotifyUIListener;

    private DataManager dataManager;
    private Context context;
    private String dsHost;                        //存储服务器地址
    private int dsPort;                            //存储服务器port
    private int LiveID;                            //现场ID,设备IC-ID
    private String dsToken;                    //根据用户名和密码获取dstoken，连接存储服务器需要传输此token

    /**
     * Made with a count of one on each start; the sender thread counts it down when its loop ends,
     * and stop waits on it.
     */
    private CountDownLatch latch;
    private IRecorder recorder;

    /**
     * Caches the interest set last written to the client key, so interestOps is called only on a
     * change; init sets it back to zero for each session.
     */
    private int lastOPS = 0;
    /**
     * Bytes written by sendData since the last throughput window; checkNetSpeed reads it and sets
     * it back to zero once a window has passed.
     */
    private AtomicLong hadSendDataNum = new AtomicLong(0L);
    /**
     * A session ends when no heartbeat reply has come for 120000 ms, two minutes, counted from the
     * last reply or from session start.
     */
    private final int HEART_TIME_OUT_INTERVAL = 120000;

    public void setRecorder(IRecorder recorder) {
        this.recorder = recorder;
    }

    /**
     * Double-checked creation: the arguments matter only on the call that builds the instance, and
     * later calls return it unchanged.
     */
    public static MediaSender getInstance(DataManager dataManager, Context context, boolean isUploadWithOutWifi) {
        if (mediaSender == null) {
            synchronized (MediaSender.class) {
                if (mediaSender == null) {
                    mediaSender = new MediaSender(dataManager, context, isUploadWithOutWifi);
                }
            }
        }
        return mediaSender;
    }

    /**
     * The Wi-Fi choice is fixed for the life of the instance and is passed to checkNetwork on
     * every loop.
     */
    private MediaSender(DataManager dataManager, Context context, boolean isUploadWithOutWifi) {
        this.dataManager = dataManager;
        this.context = context;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.isUploadWithOutWifi = isUploadWithOutWifi;
    }

    private OnNetLoweListener onNetLoweListener;

    public void setOnNetLoweListener(OnNetLoweListener onNetLoweListener) {
        this.onNetLoweListener = onNetLoweListener;
    }

    public void setOnINotifyUIListener(OnINotifyUIListener onINotifyUIListener) {
        this.onINotifyUIListener = onINotifyUIListener;
    }

    private ConnectivityManager connectivityManager;
    private boolean isUploadWithOutWifi;

    /**
     * Returns true only for a connected active network that is either allowed for upload or has
     * the Wi-Fi type or type 9. Any connected network clears netOutService, even one that is then
     * refused. Example: mobile data with isUploadWithOutWifi false gives false with no status
     * message.
     */
    private boolean checkNetwork(boolean isUploadWithOutWifi) {
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            if (onNetLoweListener != null) {
                onNetLoweListener.netOutService(false);
            }
            // 判断当前连接的是否是WIFI
            int networkType = netInfo.getType();
            // With upload limited to Wi-Fi, any other connected type is refused here and the loop
            // waits ten more seconds.
            if (!isUploadWithOutWifi && networkType != ConnectivityManager.TYPE_WIFI && networkType != 9) {
                return false;
            }
            return true;
        } else {
            connectStatusChange(ConnectMsgType.NETWORK_DISABLE);
            if (onNetLoweListener != null) {
                onNetLoweListener.netOutService(true);
            }
            return false;
        }
    }

    /**
     * Stops any thread already running first, waiting up to ten seconds, then registers this
     * object again, because stop clears the shared instance. Always returns true.
     */
    public boolean start() {
        stop();
        mediaSender = this;
        latch = new CountDownLatch(1);
        bRun = true;
        new Thread(new SendDataRunnable()).start();//开启发送线程
        return true;
    }

    /**
     * Clearing the flag ends the sender loops. The wait is bounded to ten seconds and a timeout is
     * not reported, so stop returns true even if the thread is still in a session.
     */
    public boolean stop() {
        if (bRun)
            bRun = false;

        if (latch != null) {
            try {
                latch.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            latch = null;
        }
        mediaSender = null;
        return true;
    }

    // 获取WS
    private boolean getWS() {
        // A non-zero port means the lookup has already succeeded. Nothing here sets dsPort back to
        // zero, so the web API is asked only once per instance.
        if (dsPort != 0) {
            return true;
        }

        connectStatusChange(ConnectMsgType.CONNECT_WS);
        // A null result or any result code other than 200 counts as a failed lookup, and the loop
        // tries again after its next ten-second wait.
        SSDomain obj = cn.com.zalrifen.qushangxue.attendance.service.Tools.getObjectFromGson(new Tools().getNetByNameOrIp_Get(new String[]{"ICApi", "IC", "GetDS"}, new String[]{"ICID", "Password"}, new String[]{MyApplication.machine.getICID(), MyApplication.machine.getPassword()}).getNet(), SSDomain.class);
        if (obj == null || obj.getResultCode() != 200) {
            connectStatusChange(ConnectMsgType.ERROR_CONNECT_WS);
            return false;
        }
        connectStatusChange(ConnectMsgType.SUCCESS_WS);
        dsHost = obj.getServer().getHost();
        dsPort = obj.getServer().getPort();
        // parseInt throws NumberFormatException if the ICID is not a decimal number.
        LiveID = Integer.parseInt(MyApplication.machine.getICID());
        dsToken = obj.getServer().getToken();
        return true;
    }

    // 连接状态通知
    private void connectStatusChange(ConnectMsgType msgType) {
        connectStatusChange(msgType, 0, null);
    }

    /**
     * Maps each status to a UI text; SUCCESS_WS and ERROR_CONNECT_WS also switch the
     * platform-connection flag on the network listener. For any type without a case, msg stays
     * null.
     */
    private void connectStatusChange(ConnectMsgType msgType, int errorcode, String automsg) {
        String msg = null;
        switch (msgType) {
            case CONNECT_WS:
                msg = "正在连接 WEB 务器...";
                break;
            case CONNECT_DS:
                msg = "正在连接储存服务器...";
                break;
            case SUCCESS_WS:
                msg = "已连接 WEB 服务器";
                if (onNetLoweListener != null) {
                    onNetLoweListener.netNotConnJSXPlatform(false);
                }
                break;
            case ERROR_CONNECT_WS:
                msg = "连接 WEB 服务器断开,尝试重连...";
                if (onNetLoweListener != null) {
                    onNetLoweListener.netNotConnJSXPlatform(true);
                }
                break;
            case DISCONNECT:
                msg = "连接断开";
                break;
            case NETWORK_DISABLE:
                msg = "无法联上网络，请重启路由器";
                break;
            case ERROR_CONNECT_DS:
                msg = "连接存储服务器断开,尝试重连...";
                break;
            case SUCCESS_DS:
                msg = "已连接存储服务器";
                break;
            case NETWORK_WIFI:
                msg = "设备通过 WIFI 已连上网";
                break;
            case NETWORK_4G:
                msg = "设备通过 4G 已连上网";
                break;
            case ERROR_EXCEPTION:
                msg = "连接异常";
                break;
            case ERROR_NO_TIME_DATA:
                msg = "等待数据...";
                break;
            case ERROR_FRAME_TYPE:
                msg = "帧类型错误";
                break;
            case ERROR_FRAME_LENGHT:
                msg = "帧长度错误";
                break;
            default:
                break;
        }
        // Both the debug log and the UI line are written only when a UI listener is set; automsg,
        // when given, is appended after a comma.
        if (onINotifyUIListener != null) {
            logger.debug("[ICID:" + MyApplication.machine.getICID() + "]" + msg + ":ErrorCode=" + errorcode + ",AutoMsg=" + automsg);
            if (automsg != null) {
                onINotifyUIListener.connectUiLog(msg + "," + automsg);
            } else {
                onINotifyUIListener.connectUiLog(msg);
            }
        }
    }

    /**
     * 发送数据到DS发送队列
     */
    private class SendDataRunnable implements Runnable {
        /**
         * Both buffers are little-endian. sendBuffer carries only the request and ack commands,
         * while frame bytes go out straight from the MediaData buffer.
         */
        ByteBuffer sendBuffer = ByteBuffer.allocate(1024);                        //发送缓冲区
        ByteBuffer recvBuffer = ByteBuffer.allocate(1024);                        //接收缓冲区

        /**
         * Holds the frame being sent. Its buffer is drained by sendData before readFile loads the
         * next frame.
         */
        MediaData data = new MediaData();
        private boolean mReady = false;            //通信初始化是否完成
        private long mLastHeartBeat = 0L;        //最后心跳时间
        SelectionKey mClientKey = null;        //客户端key
        /**
         * A value of -1 means no ack is waiting. Any other value stops frame reads until the
         * server confirms that position, which then ends the session.
         */
        private long mAckPos = -1L;            //保存ack后的文件指针

        public SendDataRunnable() {
            // 清空发送缓冲区
            sendBuffer.clear();
            sendBuffer.order(ByteOrder.LITTLE_ENDIAN);

            // 清空接收缓冲区
            recvBuffer.clear();
            recvBuffer.order(ByteOrder.LITTLE_ENDIAN);
        }

        @Override
        public void run() {
            // Each pass first sleeps ten seconds in one-second steps, so a stop is noticed within
            // about one second.
            while (bRun && MyApplication.isRunAllThread) {
                int countSleep = 0;
                while (countSleep++ < 10 && bRun) {
                    try {
                        Thread.sleep(1 * 1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Clears the watchdog flag, which another component sets, to show that this thread
                // is still looping.
                if (CheckThreadAliveRunnable.threadAlive_MediaSender) {
                    logger.debug("MediaSender alive");
                    CheckThreadAliveRunnable.threadAlive_MediaSender = false;
                }
                // With no usable network, the pass waits ten more seconds, about twenty seconds in
                // all between attempts.
                if (!checkNetwork(isUploadWithOutWifi)) {
                    countSleep = 0;
                    while (bRun && countSleep++ < 10) {
                        try {
                            Thread.sleep(1 * 1000L);// 等待10s后继续
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (MyApplication.machine.getICID() == null || MyApplication.machine.getPassword() == null) {
                    // 等待数据录入账号信息
                } else {
                    // A set port skips the lookup; otherwise a session starts only after getWS
                    // succeeds.
                    if (dsPort != 0 || getWS()) {
                        sendFrameData();
                    }
                }
            }
            // Lets stop return from its wait once the loop has ended.
            if (latch != null)
                latch.countDown();
        }

        /**
         * With nothing to send, resets the throughput window and the empty-window counter so they
         * start fresh next time. Otherwise it runs one session and then waits 2 s, or 10 s after a
         * session that reported failure.
         */
        private void sendFrameData() {
            if (!dataManager.hasData2Send()) {
                startCountSendDataTime = 0;
                hadCountNum = 0;

                ELog.i("sendFrameData", "has no data to send");
                return;
            }
            // Seconds to wait after the session, slept in one-second steps that end early on stop.
            int count = 2;
            if (!sendMediaData()) {
                //发送失败
                count = 10;// 十秒后继续
            }
            while (count-- > 0 && bRun) {
                try {
                    Thread.sleep(1 * 1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Loads at most two frames into data and returns DataManager's read result. A positive
         * value means data holds a frame or is empty, zero means nothing was read yet, and -1
         * marks a file-change failure or an unknown frame type. Example: a type 101 frame switches
         * the file and reads once more, and if that frame is also type 101 the loop ends with an
         * emptied buffer and a positive result.
         */
        private int readFile() {
            int cnt = 0;
            int ret = -1;
            byte frameType;
            int len;
            // Two passes allow a type 101 marker to be skipped once before returning.
            while (cnt++ < 2) {
                ret = dataManager.readFile(data);
                if (ret <= 0) {
                    break;
                }
                frameType = data.getFrameType();
                if (frameType == 101) {
                    //需要切换读取文件
                    if (!dataManager.ChangeReadFile())
                        return -1;
                    // The marker is not sent: emptied, so a next file with nothing to read yet
                    // does not leave it pending and stop the reads.
                    data.getBuffer().clear().flip();
                    continue;
                } else if (frameType == 102) {
                    ELog.i("sendDataFist_connect", "已读入换天结束标志");
                    len = data.getTotalLength();
                    dataManager.addReadData(len);
                    createAckFrame(dataManager.getReadFileNum(), dataManager.getReadFilePos());
                    data.getBuffer().clear().flip();
                    logger.debug("已读入换天结束标志");
                    mAckPos = dataManager.getReadFilePos();
                    ret = 1;
                    break;
                } else if (frameType == 10) {
                    createAckFrame(dataManager.getReadFileNum(), dataManager.getReadFilePos());
                } else if (frameType == 9 || frameType == 20 || frameType == 8) {
                    //可直接发送的数据帧
                } else {
                    connectStatusChange(ConnectMsgType.ERROR_FRAME_TYPE, frameType, null);
                    ELog.i("FRAMEDATE_TYPE", "错误的帧类型:frameType=" + frameType);
                    logger.debug("错误的帧类型:frameType=" + frameType);
                    ret = -1;
                    break;
                }
                // Adds the frame's full length to DataManager's read count for the frame about to
                // be sent.
                len = data.getTotalLength();
                dataManager.addReadData(len);
                break;
            }
            return ret;
        }

        /*发送数据*/
        private boolean sendData(SelectionKey sk) {
            SocketChannel sc = (SocketChannel) sk.channel();
            boolean sendComplete = false;

            do {
                int nRetCode;
                // Every written byte is added to hadSendDataNum, so command bytes count toward the
                // throughput figures too.
                if (sendBuffer.hasRemaining()) {
                    try {
                        nRetCode = sc.write(sendBuffer);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        logger.debug(e1);
                        return false;
                    }

                    if (nRetCode < 0) {
                        return false;
                    }
                    hadSendDataNum.addAndGet(nRetCode);
                    if (sendBuffer.hasRemaining()) {
                        break;
                    }
                }

                // Before the request is accepted, frame bytes are held back even if the frame
                // buffer already has data.
                if (mReady) {
                    ByteBuffer buffer = data.getBuffer();

                    if (buffer.hasRemaining()) {
                        try {
                            nRetCode = sc.write(buffer);
                        } catch (IOException e) {
                            e.printStackTrace();
                            logger.debug(e);
                            return false;
                        }
                        if (nRetCode < 0)
                            return false;
                        hadSendDataNum.addAndGet(nRetCode);
                        if (buffer.hasRemaining())
                            break;
                    }
                }

                sendComplete = true;
            } while (false);
            // This updates lastOPS and the key directly, so it stays in step with setKeyOPS.
            int nOpts = sendComplete ? SelectionKey.OP_READ : SelectionKey.OP_READ | SelectionKey.OP_WRITE;
            if (nOpts != lastOPS) {
                lastOPS = nOpts;
                sk.interestOps(lastOPS);
            }
            return true;
        }

        private long startCountSendDataTime;

        final int maxNoSendDataCount = 3;
        private int hadCountNum = 0;

        /**
         * Opens a window on the first call and, once more than 60 s have passed and a listener is
         * set, grades the bytes written in that window. Example: 3000000 bytes falls above
         * 2764800, so the icon value is 60. Totals from 1 to 614400 bytes, about 10240 bytes per
         * second, only raise the low-speed flag. Every graded window resets the byte count.
         */
        private void checkNetSpeed() {
            if (startCountSendDataTime == 0) {
                startCountSendDataTime = System.currentTimeMillis();
            }

            // Without a network listener the window never closes, and the byte count keeps growing
            // until a listener is set.
            if (onNetLoweListener != null && System.currentTimeMillis() - startCountSendDataTime > 60 * 1000) {
                startCountSendDataTime = 0;
                long total = hadSendDataNum.get();
                // Over 60 s, 3072000 bytes is an average of 51200 bytes per second; the later
                // limits are 46080, 30720 and 10240 bytes per second.
                if (total > 3072000L) {
                    //正常网速
                    onNetLoweListener.netLoweSpeed(false);
                    onNetLoweListener.netNotSendVideoData(false);
                    onNetLoweListener.changeWifiIcon(25);
                } else if (total > 2764800L) {
                    onNetLoweListener.netLoweSpeed(false);
                    onNetLoweListener.netNotSendVideoData(false);
                    onNetLoweListener.changeWifiIcon(60);
                } else if (total > 1843200L) {
                    onNetLoweListener.netLoweSpeed(false);
                    onNetLoweListener.netNotSendVideoData(false);
                    onNetLoweListener.changeWifiIcon(75);
                } else if (total > 614400L) {
                    onNetLoweListener.netLoweSpeed(false);
                    onNetLoweListener.netNotSendVideoData(false);
                    onNetLoweListener.changeWifiIcon(85);
                } else if (total > 0) {
                    onNetLoweListener.netLoweSpeed(true);
                } else if (total == 0) {
                    // A window with zero bytes raises netNotSendVideoData only when three earlier
                    // empty windows have been counted, that is on the fourth one, and then the
                    // count starts again.
                    if (hadCountNum >= maxNoSendDataCount) {
                        hadCountNum = 0;
                        onNetLoweListener.netNotSendVideoData(true);
                    } else
                        hadCountNum++;
                }
                hadSendDataNum.set(0);

            }
        }

        /**
         * Needs mClientKey, which is set only when the connect event is handled; callers reach
         * this only after the server has accepted the request.
         */
        private void setKeyOPS(int nOpts) {
            if (nOpts != lastOPS) {
                lastOPS = nOpts;
                mClientKey.interestOps(lastOPS);
            }
        }

        /**
         * 此方法是解析接收到的数据
         */
        private boolean parseRecvData() {
            int remainLen;
            // A header shorter than 12 bytes is left in the buffer for the next read.
            while ((remainLen = recvBuffer.remaining()) >= 12) {
                recvBuffer.mark();
                int head = recvBuffer.getInt();
                if (head != 0x87654321) {
                    Log.e(TAG, "解析协议错误");
                    logger.debug("head != Const.DS_HEAD---->head=" + head);
                    return false; //校验错误
                }
                int cmdLen = recvBuffer.getInt();
                // cmdLen is compared with the bytes left from the start of the header. If the
                // message is incomplete, reset returns to the mark so the whole message is parsed
                // again after more data arrives.
                if (remainLen < cmdLen) {
                    recvBuffer.reset();
                    logger.debug("remainLen < cmdLen---->remainLen=" + remainLen + ",cmdLen=" + cmdLen);
                    return true;
                }
                int nCmdId = recvBuffer.getInt();
                int nRetCode;
                switch (nCmdId) {
                    // A return code of 200 marks the session ready, allows frame reads and turns
                    // on write interest so the first frame goes out.
                    case 0xA8000001:    //请求连接
                        nRetCode = recvBuffer.getInt();
                        Log.e(TAG, "请求开始上传返回码：" + nRetCode);
                        if (nRetCode != 200) {
                            connectStatusChange(ConnectMsgType.ERROR_CONNECT_DS, nRetCode, null);
                            return false;
                        }
                        mReady = true;
                        dataManager.setCanSendDataAgain(true);
                        connectStatusChange(ConnectMsgType.SUCCESS_DS);
                        //开始发送
                        setKeyOPS(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
                        break;
                    case 0xA8000002:    //心跳应答
                        mLastHeartBeat = System.currentTimeMillis();
                        break;
                    // The body must be 12 bytes, an 8-byte position then a 4-byte file number. The
                    // server's position becomes DataManager's read position and reading may go on.
                    // If it equals the pending ack position, returning false ends the session.
                    case 0xA8000021:    //请求文件偏移量
                        //返回文件偏移量
                        int datalen = recvBuffer.getInt();
                        if (datalen != 12) {
                            return false;
                        }
                        long curPos;
                        curPos = recvBuffer.getLong();
                        int fileNum = recvBuffer.getInt();
                        ShowSendPercent(fileNum, curPos);
                        dataManager.flushReadPos(fileNum, curPos);
                        dataManager.setCanSendDataAgain(true);
                        //判断ack是否已被接收
                        if (mAckPos != -1 && mAckPos == curPos) {
                            Log.i(TAG, "get wait's ack frame");
                            logger.debug("get wait's ack frame");
                            return false;
                        }
                        break;
                    default:
                        break;
                }

            }
            return true;
        }

        DecimalFormat decimalFormat = new DecimalFormat("#0.00 %");

        /**
         * For the file being written, shows curPos as a share of the write position, for example
         * 512000 of 1024000 as "50.00 %". For an older file it shows how many files lie between,
         * wrapping by ten: write file 1 and read file 8 give -7 + 10 = 3. The last argument is
         * true only when the server has reached the write position.
         */
        private void ShowSendPercent(int fileNum, long curPos) {
            StringBuilder sb = new StringBuilder("正在发送");
            long writePos = dataManager.getWriteFilePos();
            int writeNum = dataManager.getWriteFileNum();
            if (fileNum == writeNum) {
                // The multiplication by 1f makes this a float division.
                float percent = (curPos / (writePos * 1f));
                sb.append(decimalFormat.format(percent));
            } else {
                int value = dataManager.getWriteFileNum() - fileNum;
                if (value < 0)
                    value += 10;
                sb.append(" 还有 ").append(value).append(" 个文件等待发送");
            }
            if (onINotifyUIListener != null)
                onINotifyUIListener.sendUiLog(sb.toString(), fileNum == writeNum && curPos == writePos);
        }

        /**
         * Fills the free part of recvBuffer. A read of zero bytes or end of stream returns false,
         * which ends the session. With no free space it skips the read and parses what is already
         * held.
         */
        private boolean recvData(SelectionKey sk) throws IOException {
            int nReadLen = 0;
            SocketChannel sc = (SocketChannel) sk.channel();

            // A full buffer is not read into, so a message longer than the buffer's free space
            // keeps parseRecvData waiting.
            if (recvBuffer.hasRemaining()) {
                nReadLen = sc.read(recvBuffer);
                if (nReadLen <= 0)
                    return false;

            }

            // Flip for parsing; compact afterwards keeps any unparsed bytes at the front and makes
            // the buffer writable again for the next read.
            recvBuffer.flip();
            if (!parseRecvData()) {
                recvBuffer.compact();
                return false;
            }

            recvBuffer.compact();
            return true;
        }

        /**
         * Builds a 25-byte ack of 1 + 4 + 8 + 8 + 4 bytes, holding a type byte, a body length of
         * 12, a zero long, the file position and the file number. It then blocks new frame reads
         * until the server reports a position.
         */
        private void createAckFrame(int fileNum, long filePos) {
            sendBuffer.clear();
            // The limit caps the frame at its 25 bytes so flip leaves exactly those bytes to send.
            int totalLen = 25;
            sendBuffer.limit(totalLen);
            sendBuffer.order(ByteOrder.LITTLE_ENDIAN);

            sendBuffer.put((byte) 21);
            sendBuffer.putInt(12);
            sendBuffer.putLong(0);
            sendBuffer.putLong(filePos);
            sendBuffer.putInt(fileNum);
            sendBuffer.flip();
            dataManager.setCanSendDataAgain(false);
        }

        // 生成请求连接的的指令
        private boolean createRequestCmd() {
            byte[] tokenByte = dsToken.getBytes();
            int tokenLen = tokenByte.length;
            // Example: a 32-byte token gives a 78-byte request.
            int nTotalLen = 46 + tokenLen;
            // The frame time divided by 1000 is used as epoch milliseconds, so the time stamp
            // comes from the frame found by seek2IFrame.
            long time = data.getPts() / 1000;
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String timeStr = formatter.format(new Date(time));
            logger.debug("开始连接:time=" + timeStr + ",time2=" + time);

            sendBuffer.clear();
            sendBuffer.limit(nTotalLen);
            sendBuffer.putInt(0x87654321);
            sendBuffer.putInt(nTotalLen);
            sendBuffer.putInt(0x8A000001);
            sendBuffer.putInt(LiveID);
            // The pattern always formats to 19 characters, so exactly 19 bytes are copied.
            sendBuffer.put(timeStr.getBytes(), 0, 19);
            sendBuffer.put((byte) 0x1);
            sendBuffer.put((byte) 0x19);
            sendBuffer.putShort((short) 640);
            sendBuffer.putShort((short) 480);
            sendBuffer.put((byte) 0);
            sendBuffer.putInt(tokenLen);
            sendBuffer.put(dsToken.getBytes());
            sendBuffer.flip();
            connectStatusChange(ConnectMsgType.CONNECT_DS);
            return true;
        }

        /*连接存储服务器并发送文件数据*/
        private boolean sendMediaData() {
            int nReadNum = 0;
            int selCnt = 0;
            init();
            if (!dataManager.reOpenReadFile()) {
                logger.debug("reOpenReadFile false");
                return false;
            }
            // The session must start where seek2IFrame returns 1. The codes -4 and -5 are reported
            // as length and frame type errors, flagged in shared preferences and followed by a
            // restart request.
            nReadNum = dataManager.seek2IFrame(data);
            if (nReadNum != 1) {
                dataManager.closeReadFile();
                logger.debug("reOpenReadFile seek2IFrame seek2IFrame " + nReadNum);
                if (nReadNum == -5 || nReadNum == -4) {
                    UtilsSPWriteRead.writeInfoToSpWithPath(context, Const.FILE_NAME_MY_SP, "sp_data_error", "sp_data_error_key", true);
                    ELog.i("UtilsSPWriteRead", "Const_SP.SP_DATA_ERROR had write true");
                    if (onINotifyUIListener != null) {
                        onINotifyUIListener.recoderWorkUiLog(nReadNum == -4 ? "错误的数据长度" : "错误的帧类型");
                        onINotifyUIListener.needRestart();
                    }
                }
                return false;
            }
            // The frame found by the seek stays in data and is sent first, once the server accepts
            // the request.
            dataManager.setCanSendDataAgain(true);
            selCnt = 0;
            // Counts the frame found by the seek, because readFile is not used for it.
            dataManager.addReadData(data.getTotalLength());
            nReadNum = 0;
            Selector sel = null;
            SocketChannel sc = null;
            int nReason = 0;
            int nRunRet = 0;
            try {
                sel = Selector.open();
                sc = SocketChannel.open();
                sc.configureBlocking(false);

                sc.connect(new InetSocketAddress(dsHost, dsPort));
                sc.register(sel, SelectionKey.OP_CONNECT);

                // 客户端状态机
                while (bRun && nRunRet == 0) {
                    // A new frame is read only when no ack is pending and both the command buffer
                    // and the frame buffer are fully drained, so frames go out one at a time and
                    // in order.
                    if (mReady) {
                        //通信初始化完成后
                        if (mAckPos == -1
                                && (!sendBuffer.hasRemaining()
                                && !(data.getBuffer().hasRemaining()))) {
                            // False after an ack was queued; the loop then only waits for the
                            // server's position reply, which sets it back to true.
                            if (!dataManager.isCanSendDataAgain()) {
                                setKeyOPS(SelectionKey.OP_READ);//等接收数据
                            } else {
                                // Negative results end the session with reason 1; the -4 and -5
                                // codes are flagged and reported just as after the seek.
                                nReadNum = readFile();
                                if (nReadNum < 0) {
                                    if (nReadNum == -4 || nReadNum == -5) {
                                        UtilsSPWriteRead.writeInfoToSpWithPath(context, Const.FILE_NAME_MY_SP, "sp_data_error", "sp_data_error_key", true);
                                        ELog.i("UtilsSPWriteRead", "Const_SP.SP_DATA_ERROR had write true");
                                        if (onINotifyUIListener != null) {
                                            onINotifyUIListener.recoderWorkUiLog(nReadNum == -4 ? "错误的数据长度" : "错误的帧类型");
                                            onINotifyUIListener.needRestart();
                                        }
                                    }
                                    nReason = 1;
                                    break;
                                } else if (nReadNum > 0) {
                                    selCnt = 0;
                                    setKeyOPS(SelectionKey.OP_READ | SelectionKey.OP_WRITE);//不等接收数据
                                } else {
                                    // selCnt counts consecutive empty reads. On the sixth in a
                                    // row, with the recorder idle, an ack at the current position
                                    // is queued and becomes the pending ack, so the session closes
                                    // once the server confirms it. The recorder must be set before
                                    // this point.
                                    selCnt++;
                                    if (selCnt > 5 && !recorder.isRecording()) {//连续5次没读取到数据
                                        //发送ack
                                        mAckPos = dataManager.getReadFilePos();
                                        createAckFrame(dataManager.getReadFileNum(), mAckPos);
                                        setKeyOPS(SelectionKey.OP_READ | SelectionKey.OP_WRITE);

                                    }
                                }
                            }
                        }
                    }

                    // Runs once per loop pass, so a window closes on the first pass after its 60
                    // seconds.
                    checkNetSpeed();
                    // 判断是否要切换文件
                    if (dataManager.isForceChangeReadFile()) {
                        logger.debug("sender got force change file");
                        nReason = 2;
                        break;
                    }
                    // nReadNum is set to 1 so the summary below reports the data as not fully
                    // sent.
                    if (System.currentTimeMillis() > mLastHeartBeat + HEART_TIME_OUT_INTERVAL) {
                        logger.debug("接收存储服务器心跳超时");
                        nReason = 7;// 心跳超时
                        nReadNum = 1;
                        nRunRet = 1;
                        break;
                    }
                    // A one-second timeout lets the loop re-check the stop flag, the forced file
                    // change and the heartbeat even when the socket is idle.
                    if (sel.select(1000) == 0) {
                        continue;
                    }
                    // 获取感兴趣的key的迭代器
                    Set<SelectionKey> selKeys = sel.selectedKeys();
                    Iterator<SelectionKey> it = selKeys.iterator();
                    while (it.hasNext()) {
                        SelectionKey key = (SelectionKey) it.next();
                        // 必须要手动删除
                        selKeys.remove(key);
                        boolean ret;
                        // Completes the connect, keeps the key for setKeyOPS and sends the
                        // request. mReady is still false, so only command bytes go out. Setting
                        // nRunRet ends the outer loop after the keys left in this batch.
                        if (key.isConnectable()) {
                            mClientKey = key;
                            ret = sc.finishConnect();
                            if (!ret) {
                                nReason = 3;//"连接失败"
                                nRunRet = 1;
                                continue;
                            }

                            createRequestCmd();
                            ret = sendData(key);
                            if (!ret) {
                                nReason = 6;//连接写入失败
                                logger.debug("sendData createRequestCmd failed");
                                nRunRet = 1;
                                continue;
                            }
                        }
                        // A read failure or a parse error ends the session with reason 5; a
                        // confirmed pending ack ends it the same way.
                        if (key.isReadable()) {
                            ret = recvData(key);
                            if (!ret) {
                                nReason = 5;//"连接读取失败"
                                nRunRet = 1;
                                continue;
                            }
                        }
                        if (key.isWritable()) {
                            ret = sendData(key);
                            if (!ret) {
                                nReason = 6;//连接写入失败
                                nRunRet = 1;
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // An IOException leaves nRunRet at zero, so the session still returns true after
                // the cleanup below.
                e.printStackTrace();
                connectStatusChange(ConnectMsgType.ERROR_EXCEPTION);
            } finally {
                // Closes every channel registered with the selector and then sc itself, so nothing
                // is left open whichever way the session ended.
                dataManager.closeReadFile();
                if (null != sel) {
                    try {
                        Set<SelectionKey> keys = sel.keys();
                        Iterator<SelectionKey> it = keys.iterator();
                        while (it.hasNext()) {
                            SelectionKey key = (SelectionKey) it.next();
                            SocketChannel tmpChannel = (SocketChannel) key
                                    .channel();
                            tmpChannel.close();
                        }
                        sel.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (null != sc) {
                    try {
                        sc.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                Log.i(TAG, "sendMediaData end");
                String msg = null;
                // With nReadNum zero, the finished message is shown only when read and write meet
                // at the same position in the same file; otherwise msg stays null.
                if (nReadNum == 0) {
                    if (dataManager.getReadFilePos() == dataManager.getWriteFilePos() && dataManager.getReadFileNum() == dataManager.getWriteFileNum()) {
                        msg = "数据已经发送完成";
                    }
                } else if (nReadNum > 0) {
                    msg = "数据未发送完成";
                } else {
                    msg = "数据错误";
                }
                connectStatusChange(ConnectMsgType.DISCONNECT, nReadNum, msg);
                // The reason line is sent only when the last read result was not zero; a reason
                // without a case is shown with a null message.
                if (nReadNum != 0) {
                    switch (nReason) {
                        case 1: {
                            msg = "数据错误";
                            break;
                        }
                        case 2: {
                            msg = "换文件";
                            break;
                        }
                        case 3: {
                            msg = "连接失败";
                            break;
                        }
                        case 4: {
                            msg = "连接异常";
                            break;
                        }
                        case 5: {
                            msg = "连接读取失败";
                            break;
                        }
                        case 6: {
                            msg = "连接写入失败";
                            break;
                        }
                        case 7: {
                            msg = "接收存储服务器心跳超时";
                            break;
                        }
                        default:
                            msg = null;
                            break;
                    }
                    connectStatusChange(ConnectMsgType.DISCONNECT, nReason, msg);
                }
            }
            // True for a normal end, a read error, a forced file change or an IOException; false
            // for connection failures and the heartbeat timeout.
            return nRunRet != 1;
        }

        /**
         * Resets the per-session state and starts the heartbeat clock at session start.
         */
        private void init() {
            lastOPS = 0;
            mReady = false;
            mAckPos = -1;
            mLastHeartBeat = System.currentTimeMillis();
            mClientKey = null;
            recvBuffer.clear();
            sendBuffer.clear();
            // clear followed by flip leaves position and limit at zero, so sendBuffer has nothing
            // to send until a command is built.
            sendBuffer.flip();
        }
    }
}
