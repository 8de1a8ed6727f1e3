/*
 * Base of the parsed message types; it keeps the raw message text that each subclass passes up.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

public class FaceCmdParse {
	private String msg;

	public FaceCmdParse(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}
}
