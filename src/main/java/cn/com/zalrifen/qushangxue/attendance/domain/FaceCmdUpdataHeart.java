/*
 * Adds nothing to FaceCmdParse; only its type tells this parsed message apart.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

public class FaceCmdUpdataHeart extends FaceCmdParse {
	
	public FaceCmdUpdataHeart(String msg) {
		super(msg);
	}

}
