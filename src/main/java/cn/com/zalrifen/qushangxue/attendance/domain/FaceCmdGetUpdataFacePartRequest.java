/*
 * Adds nothing to FaceCmdParse; only its type tells this parsed message apart.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

public class FaceCmdGetUpdataFacePartRequest extends FaceCmdParse {

	public FaceCmdGetUpdataFacePartRequest(String msg) {
		super(msg);
	}

}
