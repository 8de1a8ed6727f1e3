/*
 * Immutable set of values for checking one face device: its IP, identification string,
 * SocketChannel, door work type byte and maximum supported face count. The constructor only stores
 * them; the channel is kept by reference and is neither opened nor closed here.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import java.nio.channels.SocketChannel;

/**
 * 检测人脸识别设备是否在线的条件
 */
public class CheckFaceDeviceCondition {
	private String IP;
    private SocketChannel socketChannel;
    private byte doorWorkType;
    private int MaxSupportFaceNum;//最大支持人脸数
    private String Identification;//人脸机标识
	public CheckFaceDeviceCondition(String ip, String identification, SocketChannel socketChannel, byte doorWorkType, int maxSupportFaceNum){
		this.IP = ip;
		this.MaxSupportFaceNum = maxSupportFaceNum;
		this.Identification = identification;
		this.socketChannel = socketChannel;
		this.doorWorkType = doorWorkType;
	}
    
	public int getMaxSupportFaceNum(){
		return MaxSupportFaceNum;
	}
	public String getIP() {
		return IP;
	}

	public String getIdentification() {
		return Identification;
	}

	public SocketChannel getSocketChannel() {
		return socketChannel;
	}
	public byte getDoorWorkType() {
		return doorWorkType;
	}
}
