/*
 * Holds a parsed reply's raw text with a result code and an index, both fixed in the constructor.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

public class FaceCmdNotiMsgBack extends FaceCmdParse {
	private int resultCode;
	private int index;
	public FaceCmdNotiMsgBack(String msg,int resultCode,int index) {
		super(msg);
		this.resultCode = resultCode;
		this.index = index;
	}
	public int getResultCode() {
		return resultCode;
	}
	public int getIndex() {
		return index;
	}
	
}
