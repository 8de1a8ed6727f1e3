/*
 * Adds nothing to FaceCmdParse; only its type tells this parsed message apart.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

public class FaceCmdNorSupport extends FaceCmdParse{
	public FaceCmdNorSupport(String msg) {
		super(msg);
	}

}
