/*
 * Serializable door entry that pairs a name with an IP and carries an isCheck selection flag.
 * Equality and hashing use only Name and IP, so two entries for the same door match whatever their
 * isCheck state.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import java.io.Serializable;

/**配置的所有门信息*/
public class DoorWithIP implements Serializable{
	/**
	 * The value the JVM derived before hashCode was added, so stored face links still read.
	 */
	private static final long serialVersionUID = 8876278158595436473L;

	public DoorWithIP(String name,String ip){
		this.Name = name;
		this.IP = ip;
	}
	
	private String Name;
	private String IP;
	
	public String getName() {
		return Name;
	}
	public String getIP() {
		return IP;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
		if(o instanceof DoorWithIP){
			DoorWithIP ipDoor = (DoorWithIP) o;
			// Both IP and Name must match; isCheck takes no part in equality.
			return ipDoor.getIP().equals(this.IP)&&ipDoor.getName().equals(this.Name)?true:false;
		}else{
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		// Combines the two fields that equals compares, so equal doors hash alike: the hash is 31
		// * Name.hashCode() + IP.hashCode(), with 0 used for a null field.
		int result = Name == null ? 0 : Name.hashCode();
		result = 31 * result + (IP == null ? 0 : IP.hashCode());
		return result;
	}
	
	@Override
	public String toString() {
		return Name+"["+IP+"]";
	}
	
	
	private boolean isCheck;

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
