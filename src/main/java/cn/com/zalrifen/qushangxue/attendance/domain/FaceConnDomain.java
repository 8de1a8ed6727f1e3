/*
 * Links a face machine's IP to a list of DoorWithIP entries, and that IP alone serves as the
 * object's identity.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
 * @说明 用于人脸机与内置门禁的关联
 *
 */
public class FaceConnDomain implements Serializable {
	/**
	 * The value the JVM derived before hashCode was added, so stored face links still read.
	 */
	private static final long serialVersionUID = 9216154487782806210L;
	private String IP;
	private ArrayList<DoorWithIP> doorWithIPS;

	public FaceConnDomain(String IP, ArrayList<DoorWithIP> doorWithIPS) {
		this.IP = IP;
		this.doorWithIPS = doorWithIPS;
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
		if (!(o instanceof FaceConnDomain)) {
			return false;
		}
		// Two links are equal when their IPs are equal; the door lists are not compared, so two
		// links with the same IP but different doors count as one.
		return ((FaceConnDomain) o).getIP().equals(IP);
	}

	@Override
	public int hashCode() {
		// Hashes only the IP, which matches equals, and a null IP hashes to 0.
		return IP == null ? 0 : IP.hashCode();
	}
	public ArrayList<DoorWithIP> getDoorWithIPS() {
		return doorWithIPS;
	}

}
