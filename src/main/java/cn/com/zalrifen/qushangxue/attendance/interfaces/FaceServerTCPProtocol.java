/*
 * Accepts TCP connections on a selector and keeps one channel per remote host address, stamped
 * with a last-heartbeat time. It writes out a key's attached buffer and closes hosts that have
 * gone quiet. handleAccept registers each new channel for reads and attaches a 1024-byte
 * little-endian buffer. updataHeartTime refreshes a host's stamp, and checkChannelTimeOut, when
 * called, drops any entry that has been quiet for more than 12 seconds. All of these share the one
 * HashMap that getAllConn returns.
 */
package cn.com.zalrifen.qushangxue.attendance.interfaces;

import cn.com.zalrifen.qushangxue.attendance.domain.SocketChannelDetails;
import cn.com.zalrifen.utils.ELog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class FaceServerTCPProtocol implements TCPProtocol {
    private final String TAG = "FaceServerTCPProtocol";
    /**
     * Holds one entry per host address. A second connection from the same address replaces the
     * first entry, and the first channel is closed.
     */
    private HashMap<String, SocketChannelDetails> channelMap;

    public FaceServerTCPProtocol(){
        channelMap = new HashMap<>();
    }
    /**
     * Returns the live map itself, so any change a caller makes is seen by the timeout sweep and
     * by heartbeat updates.
     */
    public HashMap<String, SocketChannelDetails> getAllConn() {
        ELog.i(TAG,"channelMap:"+channelMap);
        return channelMap;
    }

    @Override
    public boolean handleAccept(final SelectionKey key, boolean blocking) throws IOException {
        SocketChannel sc = ((ServerSocketChannel) key.channel()).accept();
        int port = sc.socket().getPort();
        int localPort = sc.socket().getLocalPort();
        String address = sc.socket().getInetAddress().getHostAddress();
        // 当前连接池放入自己
        SocketChannelDetails old = channelMap.put(address, new SocketChannelDetails(sc,System.currentTimeMillis()));
        // The old channel is closed only when it is a different object, so storing the same
        // channel again never closes it; closing also cancels its selector key.
        if (old != null && old.getSocketChannel() != null && old.getSocketChannel() != sc) {
            old.getSocketChannel().close();
        }

        sc.configureBlocking(false);
        ByteBuffer bb = ByteBuffer.allocate(1024);
        bb.order(ByteOrder.LITTLE_ENDIAN);//低字节顺序模式加上
        // handleWrite casts this key's attachment to a ByteBuffer, so any later attachment must
        // stay a ByteBuffer.
        sc.register(key.selector(),SelectionKey.OP_READ, bb);

        // 获取所有已注册的 SelectionKey 集合
        Set selKeys = key.selector().keys() ;
        ELog.i(TAG, "handleAccept :" + address+","+sc.toString()+","+port+","+localPort+","+selKeys);
        ELog.i(TAG, "channelMap...:" + channelMap);
        return true;
    }

    @Override
    public boolean handleRead(SelectionKey key) {
        return true;
    }

    @Override
    public boolean handleWrite(SelectionKey key) throws IOException {
        SocketChannel socketChannel = (SocketChannel) key.channel();
        // Bytes from the position up to the limit are written, so the buffer must already be
        // flipped; the log shows the limit, not the bytes left.
        ByteBuffer buf = (ByteBuffer) key.attachment();
        ELog.i(TAG, "handleWrite : size " + buf.limit());
        int cnt = socketChannel.write(buf);
        // After a partial write the rest stays in buf, and OP_WRITE stays set, so the next
        // selector pass continues from the new position.
        if (cnt < 0) {
            return false;
        } else if (buf.hasRemaining()) {
            return true;
        } else {
            //去除OP_WRITE，否则其就一直会被触发
            key.interestOps(key.interestOps()&(~SelectionKey.OP_WRITE));
            // This call replaces the whole interest set, so after a finished write the key waits
            // for reads only.
            key.interestOps(SelectionKey.OP_READ);
            return true;
        }
    }

    /**
     * 检测 一段时间内 channel 是否还有数据交换，没有就 移除map, 关闭channel
     */
    public void checkChannelTimeOut() throws IOException {
        // Entries are removed through the iterator so the loop over the HashMap can carry on past
        // them.
        Iterator<Map.Entry<String, SocketChannelDetails>> itr = channelMap.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<String, SocketChannelDetails> entry = itr.next();
            // 发送和接收的时间戳
            long lastTime = entry.getValue().getLastHeartTime();
            // 当前系统时间
            long nowTime = System.currentTimeMillis();
            // 超时连接需要进行清理(超时时间12s)
            if (lastTime + 12000 < nowTime) {
                // Reached only when strictly more than 12000 ms have passed: with a last heartbeat
                // at 1000, a sweep at 13000 keeps the entry and one at 13001 drops it.
                SocketChannel socketChannel = entry.getValue().getSocketChannel();
                // A channel that is neither connected nor pending is not closed, but its entry is
                // still removed below.
                if (socketChannel.isConnected() || socketChannel.isConnectionPending()) {
                    socketChannel.close();  // 关闭链接
                }
                itr.remove();
                ELog.i("checkChannelTimeOut","断开连接 socketChannel :" + socketChannel);
            }
        }
    }

    /**
     * 更新  lastTime
     * 接收到数据更新当前时间戳
     */
    public void updataHeartTime(String key){
        // The key is the host address string that handleAccept used; an unknown address is
        // ignored, and no entry is created.
        SocketChannelDetails channelDetails = channelMap.get(key);
        if(channelDetails != null){
            channelDetails.setLastHeartTime(System.currentTimeMillis());
        }

    }
}
