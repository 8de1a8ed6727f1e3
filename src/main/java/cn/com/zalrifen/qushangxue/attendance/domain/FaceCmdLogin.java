/*
 * Holds the raw text of a parsed Login message with a data version, an app version, a machine
 * type, an ApiCode and an identification string, none of which can change after construction.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

public class FaceCmdLogin extends FaceCmdParse {
	
	private int dataVersion;
	private String appVersion;
	private String machineType;
	private int ApiCode;
	private String identification;
	/**
	 * Parameters map one-to-one onto the fields in the same order, and msg goes up to
	 * FaceCmdParse.
	 */
	public FaceCmdLogin(String msg,int dataVersion,String appVersion,String machineType,int ApiCode,String identification) {
		super(msg);
		this.dataVersion = dataVersion;
		this.appVersion = appVersion;
		this.machineType = machineType;
		this.ApiCode = ApiCode;
		this.identification = identification;
	}
	public String getIdentification() {
		return identification;
	}
	public int getDataVersion() {
		return dataVersion;
	}
	public String getAppVersion() {
		return appVersion;
	}
	public String getMachineType() {
		return machineType;
	}
	public int getApiCode() {
		return ApiCode;
	}

	
}
