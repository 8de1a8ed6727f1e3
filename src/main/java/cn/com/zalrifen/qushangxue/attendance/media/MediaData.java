/*
 * Carries one buffered frame: its bytes, frame type, length and timestamp, set together by
 * setValue; both length getters add a fixed 13 header bytes.
 */
package cn.com.zalrifen.qushangxue.attendance.media;

import java.nio.ByteBuffer;

/**
 * 缓存的媒体数据交换类
 * 
 */
public class MediaData {

	MediaData() {
	}

	/**
	 * 获取本次数据总长度（包括头和数据的总长）
	 */
	long getDataTotalLenght() {
		// With no buffer only the 13 header bytes count; a buffer whose limit is 1000 gives 1013.
		if (buffer == null) {
			return 13;
		}
		return 13 + buffer.limit();
	}

	void setValue(ByteBuffer buffer, byte frameType, int frameLen, long pts) {
		this.buffer = buffer;
		this.frameType = frameType;
		this.frameLen = frameLen;
		this.pts = pts;
	}

	/**
	 * Counts the stored frameLen, not the buffer limit, so it can differ from getDataTotalLenght.
	 */
	int getTotalLength() {
		return 13 + frameLen;
	}

	/**
	 * 数据内存对象
	 */
	private ByteBuffer buffer;

	/**
	 * 数据类型0x0A表示代码H264代码为I帧,0x09表示代码为P帧
	 */
	private byte frameType;

	/**
	 * 帧数据长度
	 */
	private int frameLen;

	/**
	 * 时间戳
	 */
	private long pts;

	public ByteBuffer getBuffer() {
		return buffer;
	}

	public void setBuffer(ByteBuffer buffer) {
		this.buffer = buffer;
	}

	byte getFrameType() {
		return frameType;
	}

	public void setFrameType(byte frameType) {
		this.frameType = frameType;
	}

	public int getFrameLen() {
		return frameLen;
	}

	public void setFrameLen(int frameLen) {
		this.frameLen = frameLen;
	}

	long getPts() {
		return pts;
	}

	public void setPts(long pts) {
		this.pts = pts;
	}
}
