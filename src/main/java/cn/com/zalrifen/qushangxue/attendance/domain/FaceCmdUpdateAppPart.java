/*
 * Adds nothing to FaceCmdParse; only its type tells this parsed message apart.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

public class FaceCmdUpdateAppPart extends FaceCmdParse {

	public FaceCmdUpdateAppPart(String msg) {
		super(msg);
	}

}
