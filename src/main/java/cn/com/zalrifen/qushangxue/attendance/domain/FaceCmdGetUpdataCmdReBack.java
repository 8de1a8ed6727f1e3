/*
 * Adds nothing to FaceCmdParse; only its type tells this parsed message apart.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

public class FaceCmdGetUpdataCmdReBack extends FaceCmdParse{

	public FaceCmdGetUpdataCmdReBack(String msg) {
		super(msg);
	}

}
