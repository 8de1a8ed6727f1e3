package cn.com.zalrifen.qushangxue.attendance.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;

import cn.com.zalrifen.qushangxue.attendance.MyApplication;
import cn.com.zalrifen.qushangxue.attendance.domain.AllNeedSendDataDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.LatLng;
import cn.com.zalrifen.qushangxue.attendance.domain.NeedSendDataDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.NeedSend_Heart;
import cn.com.zalrifen.qushangxue.attendance.domain.NeedSend_LatLng;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnGPSInfoUploadListener;
import cn.com.zalrifen.qushangxue.attendance.server.BDLocationService;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.UtilsTheadPool;
import cn.com.zalrifen.utils.WeakReferenceHandler;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;
import com.bririrel.jsx.elogger.ELogger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.channels.UnresolvedAddressException;
import java.util.Iterator;
import java.util.Set;

public class BDGPSLocaSend extends BDAbstractLocationListener implements Runnable {
    private int head = -2023406815;
    private int deviceID;
    private volatile boolean mRun ;
    private BDLocationService bdLocationService;
    private final int HEAR_INTERVAL = 1*1000;
    private String token;
    private final int INTERVAL_NUM = 10;
    private Context context;
    private ConnectivityManager connectivityManager;

    private String GSIP;
    private int GSPort;
    private double lastLatitude = 0;// 上一次纬度
    private double lastLongitude = 0;// 上一次经度
    private OnGPSInfoUploadListener gpsInfoUploadListener;


    //定位连接服务器间隔
    private final int INTERVAL_CONNECT_NUM = 20;
    private final int INTERVAL_CONNECT = 1*1000;

    private static final int MSG_WAITE_LOCATION = 1;

    private MyHandler myHandler = new MyHandler(this);
    private static class MyHandler extends WeakReferenceHandler<BDGPSLocaSend>{
        MyHandler(BDGPSLocaSend object) {
            super(object);
        }

        @Override
        public void WeakReferenceHandleMessage(BDGPSLocaSend object, Message msg) {
            switch (msg.what) {
                case MSG_WAITE_LOCATION :
                    if(null != object.gpsInfoUploadListener){
                        object.gpsInfoUploadListener.OnWaiteLocation();
                    }
                    break ;
            }
        }
    }


    public BDGPSLocaSend(Context mContext, int deviceid, String token, ConnectivityManager manager){
        this.context = mContext;
        this.deviceID = deviceid;
        this.token = token;
        this.connectivityManager = manager;
        if(MyApplication.machine.getMachineBaseInfo() != null && MyApplication.machine.getMachineBaseInfo().getGPSServer() != null){
            GSIP = MyApplication.machine.getMachineBaseInfo().getGPSServer().getHost();
            GSPort = MyApplication.machine.getMachineBaseInfo().getGPSServer().getPort();
        }

        sendBuffer = ByteBuffer.allocate(1024);
        sendBuffer.order(ByteOrder.LITTLE_ENDIAN);
        recvBuffer = ByteBuffer.allocate(1024);
        recvBuffer.order(ByteOrder.LITTLE_ENDIAN);
        allNeedSendDataDomain = new AllNeedSendDataDomain();
        mRun = true ;
        UtilsTheadPool.runThead(new HeartThread());
        initGPS();
    }

    private void initGPS(){
        bdLocationService = new BDLocationService(context);
        LocationClientOption mOption = bdLocationService.getDefaultLocationClientOption();
        mOption.setOpenAutoNotifyMode(1000,20,1);
        bdLocationService.setLocationOption(mOption);
        bdLocationService.registerListener(this);
        bdLocationService.start();
    }

    public void setGpsInfoUploadListener(OnGPSInfoUploadListener gpsInfoUploadListener) {
        this.gpsInfoUploadListener = gpsInfoUploadListener;
    }


    public void close(){
        mRun = false ;
        bdLocationService.unregisterListener(this);
        bdLocationService.stop();
    }

    @Override public void onReceiveLocation(BDLocation location) {
        if (null != location) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            if (lastLatitude != 0 && lastLongitude != 0
                    && lastLatitude == latitude && longitude == lastLongitude) {
                return;
            }
            int callbackType = location.getLocType() ;
            if(callbackType == BDLocation.TypeGpsLocation || callbackType == BDLocation.TypeNetWorkLocation || callbackType == BDLocation.TypeOffLineLocation){
                lastLongitude = longitude;
                lastLatitude = latitude;
                allNeedSendDataDomain.addGpsDomain(new NeedSend_LatLng(
                        new LatLng(latitude, longitude, System.currentTimeMillis()/1000)));
                if(null != gpsInfoUploadListener){
                    gpsInfoUploadListener.OnLocationSuccess();
                }
            }
        }else {
            if(null != gpsInfoUploadListener){
                gpsInfoUploadListener.OnLocationError();
            }
        }
        resetWifiStatus();
    }

    private void resetWifiStatus(){
        myHandler.removeMessages(MSG_WAITE_LOCATION);
        myHandler.sendEmptyMessageDelayed(MSG_WAITE_LOCATION,2000);
    }


    private boolean checkNetwork() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return  info != null && info.isConnected();
    }

    private ByteBuffer sendBuffer;
    private ByteBuffer recvBuffer;
    private AllNeedSendDataDomain allNeedSendDataDomain;
    private void sendGSInfo() {
        Selector selector = null;
        SocketChannel channel = null;
        try {
            ELog.i("parseHead","开始..." + "mRun=" + mRun);
            selector = Selector.open();
            channel = SocketChannel.open();
            channel.configureBlocking(false);
            channel.connect(new InetSocketAddress(GSIP, GSPort));
            channel.register(selector, SelectionKey.OP_CONNECT);
            boolean isBreak = false ;
            while (mRun && !isBreak) {
                int sum = selector.select(1000);
                if (sum == 0 && allNeedSendDataDomain.getSize() == 0)
                    continue;

                Set<SelectionKey> keys = selector.selectedKeys();
                Iterator<SelectionKey> iterator = keys.iterator();
                while (iterator.hasNext()) {
                    SelectionKey key = iterator.next();
                    keys.remove(key);
                    if (channel.finishConnect()) {
                        if (key.isConnectable()) {
                            try {
                                if (channel.finishConnect()) {
                                    createConnectGS();
                                    sendData(key);
                                } else {
                                    isBreak = true ;
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                isBreak = true ;
                                break;
                            }
                        }
                        // 如果状态通道可读
                        if (key.isReadable()) {
                            if (!recvData(key)) {
                                isBreak = true ;
                                break;
                            }
                        }
                        // 如果缓冲区可写
                        if (key.isWritable())
                        {
                            NeedSendDataDomain domain = allNeedSendDataDomain.pollDomain();
                            if (domain != null) {
                                // 数据类型：2 心跳，1 定位
                                if (domain.getDataType() == 2)
                                    createSendHeart();
                                else if (domain.getDataType() == 1) {
                                    createSendGPSInfo(((NeedSend_LatLng) domain).getLatLng());
                                    if (gpsInfoUploadListener != null) {
                                        gpsInfoUploadListener.OnGPSUpLoading();
                                        resetWifiStatus();
                                    }
                                }
                                if (!sendData(key)) {
                                    if (domain.getDataType() == 1)
                                        allNeedSendDataDomain.addGpsDomain((NeedSend_LatLng) domain);
                                    isBreak = true ;
                                    break;
                                }
                            }
                         }
                    } else {
                        isBreak = true ;
                        break;
                    }
                }
                if (channel.isConnectionPending())
                    continue;
                if (allNeedSendDataDomain.getSize() == 0)
                    channel.register(selector, SelectionKey.OP_READ);
                else channel.register(selector, SelectionKey.OP_READ
                        | SelectionKey.OP_WRITE);

            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (UnresolvedAddressException e) {
            e.printStackTrace();
        } finally {
            try {
                if (selector != null) {
                    Iterator<SelectionKey> channelIterator = selector.keys().iterator();
                    while (channelIterator.hasNext()) {
                        channelIterator.next().channel().close();
                    }
                    selector.close();
                }
                if (channel != null) {
                    channel.close();
                }
                if (gpsInfoUploadListener != null && allNeedSendDataDomain.getGpsNum() != 0) {
                    gpsInfoUploadListener.OnGPSUpLoadingError();
                }
                resetWifiStatus();
                ELog.i("parseHead","结束");
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }


    //心跳信包
    private void createSendHeart() {
        sendBuffer.clear();
        sendBuffer.limit(12);
        sendBuffer.putInt( head);
        sendBuffer.putInt( 12);
        sendBuffer.putInt( -1174405118);
        sendBuffer.flip();
    }

    private boolean sendData(SelectionKey key) {
        SocketChannel channel = (SocketChannel) key.channel();
        if (sendBuffer.hasRemaining())
            try {
                int c = channel.write(sendBuffer);
                if (c < 0)
                    return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        key.interestOps(sendBuffer.hasRemaining() ? SelectionKey.OP_WRITE | SelectionKey.OP_READ : SelectionKey.OP_READ);
        return true;
    }

    private void createConnectGS() {
        int tokenLen = token.length();
        int len = 12 + 4 + 4 + tokenLen;
        sendBuffer.clear();
        sendBuffer.limit(len);
        sendBuffer.putInt( head);
        sendBuffer.putInt( len);
        sendBuffer.putInt( -1174405119);
        sendBuffer.putInt( deviceID);
        sendBuffer.putInt( tokenLen);
        sendBuffer.put(token.getBytes());
        sendBuffer.flip();
        ELog.i("parseHead","createConnectGS deviceID="+deviceID);
    }

    private void createSendGPSInfo(LatLng latn) {
        int len = 12 + 12;
        sendBuffer.clear();
        sendBuffer.limit(len);
        sendBuffer.putInt( head);
        sendBuffer.putInt( len);
        sendBuffer.putInt( -1174405116);
        int lng = (int) (latn.getLongitude() * Math.pow(10, 6));
        int lat = (int) (latn.getLatitude() * Math.pow(10, 6));
        sendBuffer.putInt((int) latn.getTime());
        sendBuffer.putInt(lng);
        sendBuffer.putInt(lat);
        sendBuffer.flip();
    }

    private boolean recvData(SelectionKey key) {
        SocketChannel channel = (SocketChannel) key.channel();
        if (recvBuffer.hasRemaining())
            try {
                int c = channel.read(recvBuffer);
                if (c <= 0)
                    return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        recvBuffer.flip();
        if (!parseHead()) {
            recvBuffer.compact();
            return false;
        }
        recvBuffer.compact();
        return true;
    }

    private boolean parseHead() {
        while (true) {
            int len = recvBuffer.remaining();
            if (len < 12)
                break;
            recvBuffer.mark();
            int headBlockID = recvBuffer.getInt();
            if (headBlockID != head)
                return false;
            int frameLen = recvBuffer.getInt();
            if (len < frameLen) {
                recvBuffer.reset();
                break;
            }
            int protocolID = recvBuffer.getInt();
            switch (protocolID) {
                case -1426063359:
                    int resultCode = recvBuffer.getInt();
                    ELog.i("parseHead","登录 resultCode="+resultCode);
                    if(resultCode == 200){
                        if(null != gpsInfoUploadListener){
                            gpsInfoUploadListener.OnWaiteLocation();
                        }
                    }else return false;
                    break;
                case -1426063358:
                    // 心跳
                    ELog.i("parseHead", "心跳");
                    break;
                default:
                    return false;
            }
        }
        return true;
    }

    @Override
    public void run() {
        while (mRun && MyApplication.isRunAllThread){
            if(CheckThreadAliveRunnable.threadAlive_GPSLocaSend) {
                ELogger.debug(getClass(), "GPSLocaSend alive");
                CheckThreadAliveRunnable.threadAlive_GPSLocaSend = false ;
            }
            if(!checkNetwork()){
                if(null != gpsInfoUploadListener){
                    gpsInfoUploadListener.OnGPSUpLoadingError();
                }
                resetWifiStatus();
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            if(GSPort == 0){
                close();
                continue;
            }
            sendGSInfo();
            int count = INTERVAL_CONNECT_NUM;
            while (mRun && count-- > 0) {
                try {
                    Thread.sleep(INTERVAL_CONNECT);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class HeartThread implements Runnable{

        @Override
        public void run() {
            while (mRun && MyApplication.isRunAllThread){
                if(CheckThreadAliveRunnable.threadAlive_GPSLocaSend_Heart) {
                    ELogger.debug(getClass(), "GPSLocaSend_HeartThread alive");
                    CheckThreadAliveRunnable.threadAlive_GPSLocaSend_Heart = false ;
                }
                if (allNeedSendDataDomain.getHearNum() == 0)
                    allNeedSendDataDomain
                            .addHeartDomain(new NeedSend_Heart());
                int count = INTERVAL_NUM;
                while (mRun && count-- > 0) {
                    try {
                        Thread.sleep(HEAR_INTERVAL);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
