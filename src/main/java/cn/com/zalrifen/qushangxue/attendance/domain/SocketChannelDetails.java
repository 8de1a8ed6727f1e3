/*
 * Pairs a socket channel with the time of its last heartbeat. Both are set in the constructor and
 * can be replaced through setters. The timestamp is stored as given, so its unit is whatever
 * callers pass.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import java.nio.channels.SocketChannel;

public class SocketChannelDetails {
    private SocketChannel socketChannel;
    private long lastHeartTime;
    private boolean isWindows;

    public SocketChannelDetails(SocketChannel socketChannel, long lastHeartTime) {
        this.socketChannel = socketChannel;
        this.lastHeartTime = lastHeartTime;
    }

    public SocketChannel getSocketChannel() {
        return socketChannel;
    }

    public void setSocketChannel(SocketChannel socketChannel) {
        this.socketChannel = socketChannel;
    }

    public long getLastHeartTime() {
        return lastHeartTime;
    }

    public void setLastHeartTime(long lastHeartTime) {
        this.lastHeartTime = lastHeartTime;
    }
}
