/*
 * Holds a parsed message's raw text and a Mac string, both set once.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

public class FaceCmdParseGetIPCInfo extends FaceCmdParse {
	private String Mac;

	public FaceCmdParseGetIPCInfo(String msg, String Mac) {
		super(msg);
		this.Mac = Mac;
	}

	public String getMac() {
		return Mac;
	}

}
