/*
 * Holds a parsed reply's raw text with a result code and the index of the last completed face,
 * both set only in the constructor.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

public class FaceCmdFaceVersionPart extends FaceCmdParse{
	private int ResultCode;
	private int LastCompleteFaceIndex;
	public FaceCmdFaceVersionPart(String msg, int resultCode, int LastCompleteFaceIndex) {
		super(msg);
		ResultCode = resultCode;
		this.LastCompleteFaceIndex = LastCompleteFaceIndex;
	}
	public int getResultCode() {
		return ResultCode;
	}

	public int getLastCompleteFaceIndex() {
		return LastCompleteFaceIndex;
	}
}
