/*
 * Extends a tracked channel with a set of byte task codes.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import java.nio.channels.SocketChannel;
import java.util.HashSet;
import java.util.Set;

public class SocketChannelWithTimeTask extends SocketChannelDetails {
    private Set<Byte> taskSet = new HashSet<>();

    public SocketChannelWithTimeTask(SocketChannel socketChannel, long lastHeartTime) {
        super(socketChannel, lastHeartTime);
    }

    /**
     * Returns the live set, so callers add and remove codes directly. Duplicates collapse and
     * iteration order is not kept.
     */
    public Set<Byte> getTaskSet() {
        return taskSet;
    }
}
