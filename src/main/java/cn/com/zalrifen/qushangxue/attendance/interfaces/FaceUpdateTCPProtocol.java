/*
 * Uses the same accept, write, heartbeat and 12-second timeout scheme as FaceServerTCPProtocol,
 * but keeps its per-host entries in a ConcurrentHashMap of SocketChannelWithTimeTask. handleAccept
 * registers the channel for reads first and stores its entry afterwards. A later connection from
 * the same host address replaces the entry and closes the earlier channel. checkChannelTimeOut
 * removes each stale entry both by its channel's host address and through the iterator, and closes
 * its channel.
 */
package cn.com.zalrifen.qushangxue.attendance.interfaces;

import cn.com.zalrifen.qushangxue.attendance.domain.SocketChannelWithTimeTask;
import cn.com.zalrifen.utils.ELog;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FaceUpdateTCPProtocol implements TCPProtocol {
    private final String TAG = "FaceServerTCPProtocol";
    private ConcurrentHashMap<String, SocketChannelWithTimeTask> channelMap;

    public FaceUpdateTCPProtocol(){
        channelMap = new ConcurrentHashMap<>();
    }
    /**
     * Returns the live map, and removeUpdataDoing also goes through this getter, so callers and
     * the sweep all edit one shared map.
     */
    public ConcurrentHashMap<String, SocketChannelWithTimeTask> getAllConn() {
        return channelMap;
    }

    @Override
    public boolean handleAccept(final SelectionKey key, boolean blocking) throws IOException {
        SocketChannel sc = ((ServerSocketChannel) key.channel()).accept();
        int port = sc.socket().getPort();
        int localPort = sc.socket().getLocalPort();
        String address = sc.socket().getInetAddress().getHostAddress();

        sc.configureBlocking(false);
        ByteBuffer bb = ByteBuffer.allocate(1024);
        bb.order(ByteOrder.LITTLE_ENDIAN);//低字节顺序模式加上
        // The channel is registered with the selector before its map entry is stored below, which
        // is the reverse of the order in FaceServerTCPProtocol.
        sc.register(key.selector(),SelectionKey.OP_READ, bb);

        // 获取所有已注册的 SelectionKey 集合
        Set selKeys = key.selector().keys() ;
        ELog.i(TAG, "handleAccept :" + address+","+sc.toString()+","+port+","+localPort+","+selKeys);

        // A repeated host address replaces the entry; the replaced channel is closed only if it is
        // a different object, and closing it also cancels its selector key.
        SocketChannelWithTimeTask old = channelMap.put(address,new SocketChannelWithTimeTask(sc,System.currentTimeMillis()));
        if (old != null && old.getSocketChannel() != null && old.getSocketChannel() != sc) {
            old.getSocketChannel().close();
        }
        return true;
    }

    @Override
    public boolean handleRead(SelectionKey key) {
        return true;
    }

    @Override
    public boolean handleWrite(SelectionKey key) throws IOException {
        SocketChannel socketChannel = (SocketChannel) key.channel();
        ByteBuffer buf = (ByteBuffer) key.attachment();
        // The buffer must be flipped, because bytes from the position up to the limit are written;
        // the log prints the limit, not what remains.
        ELog.i(TAG, "handleWrite : size " + buf.limit());
        int cnt = socketChannel.write(buf);
        // After a partial write OP_WRITE stays set, so the next selector pass writes the remaining
        // bytes.
        if (cnt < 0) {
            return false;
        } else if (buf.hasRemaining()) {
            return true;
        } else {
            //去除OP_WRITE，否则其就一直会被触发
            key.interestOps(key.interestOps()&(~SelectionKey.OP_WRITE));
            // This call replaces the whole interest set, leaving the key interested in reads only.
            key.interestOps(SelectionKey.OP_READ);
            return true;
        }
    }

    /**
     * 检测 一段时间内 channel 是否还有数据交换，没有就 移除map, 关闭channel
     */
    public void checkChannelTimeOut() throws IOException {
        // A ConcurrentModificationException ends the sweep early, and entries not yet visited wait
        // for the next call.
        try {
            Iterator<Map.Entry<String, SocketChannelWithTimeTask>> itr = channelMap.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<String, SocketChannelWithTimeTask> entry = itr.next();
                // 发送和接收的时间戳
                SocketChannelWithTimeTask value = entry.getValue();
                long lastTime = value.getLastHeartTime();
                // 当前系统时间
                long nowTime = System.currentTimeMillis();
                // 超时连接需要进行清理(超时时间12s)
                if (lastTime + 12000 < nowTime) {
                    // Reached only when strictly more than 12000 ms have passed: with a last
                    // heartbeat at 5000, a sweep at 17000 keeps the entry and one at 17001 drops
                    // it.
                    SocketChannel socketChannel = value.getSocketChannel();
                    // A null channel skips the address lookup and the close, but its entry is
                    // still removed by the iterator below.
                    if(socketChannel != null){
                        // Socket.getInetAddress gives null for an unconnected socket, and in that
                        // case only the iterator removal applies.
                        InetAddress inetAddress = socketChannel.socket().getInetAddress();
                        if(inetAddress != null){
                            String hostAddress = inetAddress.getHostAddress();
                            // handleAccept keys each entry by this same host address string.
                            removeUpdataDoing(hostAddress); // 从map中移除对应的 ip
                            ELog.i("checkChannelTimeOut","移除IP  :" + hostAddress);
                        }
                        if (socketChannel.isConnected() || socketChannel.isConnectionPending()) {
                            socketChannel.close();  // 关闭链接
                        }
                    }
                    // The iterator removal deletes the key if the removal by address left it in
                    // place, for example when the socket had no address.
                    itr.remove();
                    ELog.i("checkChannelTimeOut","断开连接 updata socketChannel :" + socketChannel);
                }
            }
        }catch (ConcurrentModificationException e){
            e.printStackTrace();
        }
        }

    /**
     * 从map中移除对应的 ip
     */
    private void removeUpdataDoing(String ip) {
        // Removes whatever entry is stored under this address, even while the sweep is iterating
        // over the map.
        getAllConn().remove(ip);
    }

    /**
     * 更新  lastTime
     * 接收到数据更新当前时间戳
     */
    public void updataHeartTime(String key){
        // The key is the host address used in handleAccept; an unknown address is ignored and no
        // entry is created.
        SocketChannelWithTimeTask channelDetails = channelMap.get(key);
        if(channelDetails != null){
            channelDetails.setLastHeartTime(System.currentTimeMillis());
        }

    }
}
