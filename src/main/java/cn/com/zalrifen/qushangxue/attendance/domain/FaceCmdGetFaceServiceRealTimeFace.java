/*
 * Holds a parsed message's raw text with an IP, a face ID and an index, all fixed at construction.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

public class FaceCmdGetFaceServiceRealTimeFace extends FaceCmdParse{
	private String IP;
	private String faceID;
	private int index;
	/**
	 * Prints only the IP and face ID, leaving out the index and the raw text.
	 */
	@Override
	public String toString() {
		return "IPC_IP:"+IP+",faceID:"+faceID;
	}
	public FaceCmdGetFaceServiceRealTimeFace(String msg,String ip, String faceID, int index) {
		super(msg);
		this.IP = ip;
		this.faceID = faceID;
		this.index = index;
	}
	public String getIP() {
		return IP;
	}
	public String getFaceID() {
		return faceID;
	}
	public int getIndex() {
		return index;
	}

}
