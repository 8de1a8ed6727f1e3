/*
 * Serializable bean for a school, holding a data version, a school ID, a name, a voice-group flag
 * and a list of UserGroup entries, each with a getter and setter.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class ICSchool  implements Serializable{
	private int DataVersion;
	private int SchoolID;
	private String Name;
	private boolean IsVoiceGroup;
	private ArrayList<UserGroup> UserGroups;
	public int getDataVersion() {
		return DataVersion;
	}
	public void setDataVersion(int dataVersion) {
		DataVersion = dataVersion;
	}
	public int getSchoolID() {
		return SchoolID;
	}
	public void setSchoolID(int schoolID) {
		SchoolID = schoolID;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public boolean isVoiceGroup() {
		return IsVoiceGroup;
	}
	public void setVoiceGroup(boolean isVoiceGroup) {
		IsVoiceGroup = isVoiceGroup;
	}
	/**
	 * Returns the stored list itself, which stays null until setUserGroups is called.
	 */
	public ArrayList<UserGroup> getUserGroups() {
		return UserGroups;
	}
	public void setUserGroups(ArrayList<UserGroup> userGroups) {
		UserGroups = userGroups;
	}
}
