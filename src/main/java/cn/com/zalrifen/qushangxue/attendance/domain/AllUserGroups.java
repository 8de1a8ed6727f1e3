/*
 * Result-coded response that carries a single ICSchool object through a getter and a setter.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import java.io.Serializable;

public class AllUserGroups extends JustForResultCode implements Serializable  {
	private ICSchool ICSchool;
	
	public ICSchool getICSchool() {
		return ICSchool;
	}

	public void setICSchool(ICSchool iCSchool) {
		ICSchool = iCSchool;
	}

	
	
}
