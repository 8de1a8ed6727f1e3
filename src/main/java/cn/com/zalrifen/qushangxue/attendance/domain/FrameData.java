package cn.com.zalrifen.qushangxue.attendance.domain;

/**
 * One encoded frame: type 10 (0x0A) H.264 I frame, 9 P frame, 8 audio.
 */
public class FrameData {
    private byte[] dataBytes;
    private byte type;
    private long time;

    public FrameData(byte[] dataBytes, byte type, long time) {
        this.dataBytes = dataBytes;
        this.type = type;
        this.time = time;
    }

    public byte[] getDataBytes() {
        return dataBytes;
    }

    public byte getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
