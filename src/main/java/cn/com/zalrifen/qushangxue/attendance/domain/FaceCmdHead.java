/*
 * Holds a parsed header's raw text with a command code, a command length and a checksum.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

public class FaceCmdHead extends FaceCmdParse {
	/**
	 * The zero initializer is always overwritten, because the sole constructor assigns checkSum.
	 */
	private int CheckSum = 0;
	private int Cmd;
	private int CmdLen;

	public FaceCmdHead(String msg,int cmd, int CmdLen, int checkSum) {
		super(msg);
		this.Cmd = cmd;
		this.CheckSum = checkSum;
		this.CmdLen = CmdLen;
	}

	public int getCheckSum() {
		return CheckSum;
	}
	public int getCmd() {
		return Cmd;
	}

	public int getCmdLen() {
		return CmdLen;
	}
}
