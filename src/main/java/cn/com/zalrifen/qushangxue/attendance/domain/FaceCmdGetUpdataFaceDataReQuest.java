/*
 * Adds nothing to FaceCmdParse; only its type tells this parsed message apart.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

public class FaceCmdGetUpdataFaceDataReQuest extends FaceCmdParse {
	public FaceCmdGetUpdataFaceDataReQuest(String msg) {
		super(msg);
	}
}
