/*
 * Holds a parsed message's raw text and an identification string, set only by the constructor.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

public class FaceCmdTest extends FaceCmdParse{
	private String identification;
	public FaceCmdTest(String msg,String identification) {
		super(msg);
		this.identification = identification;
	}
	public String getIdentification() {
		return identification;
	}


	
}
