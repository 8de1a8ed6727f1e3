/*
 * Holds a parsed message's raw text and a single CompleteType byte, set in the constructor.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

public class FaceCmdUpdataComplete extends FaceCmdParse{
	private byte CompleteType;
	public FaceCmdUpdataComplete(String msg,byte CompleteType) {
		super(msg);
		this.CompleteType = CompleteType;
	}
	public byte getCompleteType() {
		return CompleteType;
	}
	
}
