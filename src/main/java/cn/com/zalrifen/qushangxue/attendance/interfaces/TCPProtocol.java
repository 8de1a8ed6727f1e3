/*
 * Contract for a selector loop, with one handler for each ready operation (accept, read and
 * write); each handler takes the key and returns a boolean.
 */
package cn.com.zalrifen.qushangxue.attendance.interfaces;

import java.io.IOException;
import java.nio.channels.SelectionKey;

public interface TCPProtocol {
    public boolean handleAccept(SelectionKey key,boolean isBlocking) throws IOException;

    public boolean handleRead(SelectionKey key) throws IOException;

    public boolean handleWrite(SelectionKey key) throws IOException;
}
