/*
 * Holds the raw text of a parsed Heart message with a data version number, an app version string
 * and the doWorkNum value, each set only in the constructor.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

public class FaceCmdHeart extends FaceCmdParse {
	private int dataVersion;
	private String appVersion;
	private int doWorkNum;
	public FaceCmdHeart(String msg,int dataVersion,String appVersion,int doWorkNum) {
		super(msg);
		this.dataVersion = dataVersion;
		this.appVersion = appVersion;
		this.doWorkNum = doWorkNum;
	}
	public int getDataVersion() {
		return dataVersion;
	}
	public String getAppVersion() {
		return appVersion;
	}
	public int getDoWorkNum() {
		return doWorkNum;
	}
	
}
