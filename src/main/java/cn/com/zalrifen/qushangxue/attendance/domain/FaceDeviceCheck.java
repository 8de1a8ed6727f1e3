/*
 * Records an identification string, an IP and whether a check succeeded, as a bean with a getter
 * and setter for each.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

public class FaceDeviceCheck {

	private String identification;
	private String IP;
	private boolean isCheckSuccess;

	public FaceDeviceCheck(String identification, String IP,
			boolean isCheckSuccess) {
		this.identification = identification;
		this.IP = IP;
		this.isCheckSuccess = isCheckSuccess;
	}

	/**
	 * Leaves both strings null and isCheckSuccess false until the setters fill them in.
	 */
	public FaceDeviceCheck(){
		
	}
	
	public String getIdentification() {
		return identification;
	}

	public void setIdentification(String identification) {
		this.identification = identification;
	}

	public String getIP() {
		return IP;
	}

	public void setIP(String iP) {
		IP = iP;
	}

	public boolean getIsCheckSuccess() {
		return isCheckSuccess;
	}

	public void setIsCheckSuccess(boolean isCheckSuccess) {
		this.isCheckSuccess = isCheckSuccess;
	}

}
