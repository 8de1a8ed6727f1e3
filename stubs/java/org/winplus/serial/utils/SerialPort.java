// Stand-in for the winplus serial-port library (org.winplus.serial.utils.SerialPort, a vendor JNI build
// no registry serves). MyApplication opens /dev/ttyS3 at 9600 baud; SerialPortActivity (the base of
// MainActivity) reads getInputStream().
// Instead of the device it opens the file or FIFO named by system property serial.port.file (default
// target/serial-in, relative to the working directory), creating a regular file (and its folder) if
// missing; device, baud rate and flags are ignored. Opening never blocks: a FIFO (or other special file)
// is opened read-write. The input stream yields what is written there: for a FIFO it blocks until data
// comes; for a regular file it follows the file like `tail -f`, from its length at open time (older bytes
// are not replayed), polling every 100 ms instead of returning EOF, and restarting at 0 when the file is
// truncated. A card swipe is fed by appending 0x02, the 10 card digits and 0x03, e.g.
// printf '\002%s\003' 0012345678 >> target/serial-in
// close() stops it: a pending or later read ends with -1.
package org.winplus.serial.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;

public class SerialPort {
    private static final String FILE_PROPERTY = "serial.port.file";
    private static final String DEFAULT_FILE = "target/serial-in";
    private static final long POLL_MS = 100;

    private final FileChannel channel;
    private final boolean follow;
    private final InputStream inputStream = new PortInputStream();
    private volatile boolean closed;
    private long position;

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        Path path = new File(System.getProperty(FILE_PROPERTY, DEFAULT_FILE)).toPath();
        if (!Files.exists(path)) {
            Path parent = path.toAbsolutePath().getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            try {
                Files.createFile(path);
            } catch (java.nio.file.FileAlreadyExistsException e) {
                // made meanwhile by the writer
            }
        }
        BasicFileAttributes attrs = Files.readAttributes(path, BasicFileAttributes.class);
        follow = attrs.isRegularFile();
        if (follow) {
            channel = FileChannel.open(path, StandardOpenOption.READ);
            position = channel.size();
        } else {
            channel = FileChannel.open(path, StandardOpenOption.READ, StandardOpenOption.WRITE);
        }
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void close() {
        closed = true;
        try {
            channel.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private int readSome(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        ByteBuffer buffer = ByteBuffer.wrap(b, off, len);
        try {
            while (!closed) {
                int n;
                if (follow) {
                    if (channel.size() < position) {
                        position = 0;
                    }
                    n = channel.read(buffer, position);
                    if (n > 0) {
                        position += n;
                        return n;
                    }
                    Thread.sleep(POLL_MS);
                } else {
                    n = channel.read(buffer);
                    if (n > 0) {
                        return n;
                    }
                    if (n < 0) {
                        Thread.sleep(POLL_MS);
                    }
                }
            }
        } catch (ClosedChannelException e) {
            if (!closed) {
                throw e;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("serial read interrupted");
        }
        return -1;
    }

    private class PortInputStream extends InputStream {
        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            int n = readSome(one, 0, 1);
            return n < 0 ? -1 : one[0] & 0xFF;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            return readSome(b, off, len);
        }

        @Override
        public void close() {
            SerialPort.this.close();
        }
    }
}
