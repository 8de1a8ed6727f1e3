/*
 * Extends FaceCmdParse with a result code and an index, both fixed at construction along with the
 * command string passed to the parent.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

public class FaceCmdCompareFaceIDBack extends FaceCmdParse {
	private int resultCode;
	private int index;
	public FaceCmdCompareFaceIDBack(String cmd,int resultCode,int index) {
		super(cmd);
		this.resultCode=resultCode;
		this.index=index;
	}
	public int getResultCode() {
		return resultCode;
	}
	public int getIndex() {
		return index;
	}
	
	
}
