/*
 * Adds nothing to FaceCmdParse; only its type tells this parsed message apart.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

public class FaceCmdUpdateServiceAppPart extends FaceCmdParse {

	public FaceCmdUpdateServiceAppPart(String msg) {
		super(msg);
	}

}
