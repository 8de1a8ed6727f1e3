/*
 * Runs a non-blocking UDP server on a pooled worker thread. start records the port and launches
 * doService, which binds a DatagramChannel, registers it for reads and hands the selector and
 * channel to the NIOProcessor, which does the reading and writing. stop tells the processor to
 * stop, closes the channel and clears the run flag.
 */
package cn.com.zalrifen.qushangxue.attendance.menjin;

import cn.com.zalrifen.qushangxue.attendance.MyApplication;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.UtilsTheadPool;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.Set;

/**
 * 通信服务端类
 * 
 */
public class UdpNIOServer extends NIOServer {
    private DatagramChannel channel;
    private NIOProcessor mProcessor;
    private int mPort;
    /**
     * Volatile because stop writes it from another thread while the service loop reads it.
     */
    private volatile boolean mRun;
    /**
     * Select timeout in milliseconds; it bounds how long the loop takes to notice a cleared run
     * flag.
     */
    private static final int TIMEOUT = 3000;

    public UdpNIOServer(NIOProcessor processor) {
       this.mProcessor=processor;
    }

    /**
     * 开启通信服务端
     * 
     * @param port
     *            服务端侦听端口
     */
    @Override
    public void start(int port) {
        this.mPort=port;
        mRun=true;
        // Any IOException from binding or from the loop ends the thread and is reported as a start
        // error, even after success was reported.
        UtilsTheadPool.runThead(() -> {
            try {
                doService();
            } catch (IOException e) {
                e.printStackTrace();
                if (null!=onStartUDPServerListener){
                    onStartUDPServerListener.startServerError();
                }
            }
        });
    }

    @Override
    protected void doService() throws IOException {
        Selector selector = Selector.open();
        try {
            channel = DatagramChannel.open();
            channel.configureBlocking(false);
            channel.socket().bind(new InetSocketAddress(mPort));
            channel.register(selector, SelectionKey.OP_READ);
        } catch (IOException e) {
            if (null != channel) {
                channel.close();
            }
            selector.close();
            throw e;
        }
        mProcessor.init(selector, channel);
        if (onStartUDPServerListener!=null){
            onStartUDPServerListener.startServerSuccess();
        }
        main:while (mRun&& MyApplication.isRunAllThread) {
            ELog.i("doService","doService");
            int nKeys = selector.select(TIMEOUT);
            // A timeout returns 0, and the loop goes back to re-check the run flags.
            if (nKeys == 0) continue main;

            Iterator<SelectionKey> iter = selector.selectedKeys().iterator();
            while (iter.hasNext()) {
                SelectionKey key = (SelectionKey) iter.next();
                ELog.i("doService","key :"+key);
                if (key.isReadable()) {
                    mProcessor.handleRead(key);
                }
                // handleRead may have invalidated the key, and isWritable throws on an invalid
                // key.
                if (key.isValid() && key.isWritable()) {
                    mProcessor.handleWrite(key);
                }
                // The selector never clears its selected set itself; without this removal, a
                // handled key would be processed again.
                iter.remove(); // 将处理过的键删除
            }

        }
        if (null != selector) {
            Set<SelectionKey> set = selector.keys();
            Iterator<SelectionKey> its = set.iterator();
            while (its.hasNext()) {
                SelectionKey kv = its.next();
                kv.channel().close();
            }
            selector.close();
        }
    }

    /**
     * 该方法负责服务端的关闭
     * 
     */
    @Override
    public void stop() {
        if (null != mProcessor)
            mProcessor.stop();
        if (null != channel) {
            try {
                channel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mRun = false;
    }

}
