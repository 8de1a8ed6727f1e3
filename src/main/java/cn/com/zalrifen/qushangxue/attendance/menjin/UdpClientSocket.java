package cn.com.zalrifen.qushangxue.attendance.menjin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * UDP client of the door controllers: one socket, broadcast allowed, one datagram per receive.
 */
public class UdpClientSocket {
    private static final String BROADCAST_ADDRESS = "255.255.255.255";
    /**
     * Where datagrams for the broadcast address go: system property menjin.broadcast.address,
     * default the broadcast address itself; the start and the tests set it to 127.0.0.1.
     */
    private static final String BROADCAST_PROPERTY = "menjin.broadcast.address";

    private final DatagramSocket socket;
    private final byte[] buffer = new byte[1024];

    public UdpClientSocket() throws SocketException {
        socket = new DatagramSocket();
        socket.setBroadcast(true);
    }

    public void setSoTimeout(int timeout) throws SocketException {
        socket.setSoTimeout(timeout);
    }

    public void send(String host, int port, byte[] data) throws IOException {
        if (BROADCAST_ADDRESS.equals(host)) {
            host = System.getProperty(BROADCAST_PROPERTY, BROADCAST_ADDRESS);
        }
        socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), port));
    }

    /**
     * @return the next datagram (position 0, limit its length), or null when the timeout passes
     */
    public ByteBuffer receive() throws IOException {
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        try {
            socket.receive(packet);
        } catch (SocketTimeoutException e) {
            return null;
        }
        return ByteBuffer.wrap(Arrays.copyOfRange(packet.getData(), packet.getOffset(), packet.getOffset() + packet.getLength()));
    }

    public void close() {
        socket.close();
    }
}
