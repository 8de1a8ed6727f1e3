package cn.com.zalrifen.qushangxue.attendance.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
 * @说明 用于人脸机与内置门禁的关联
 *
 */
public class FaceConnDomain implements Serializable {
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
		// Equality uses only IP, so entries with the same IP but different door lists compare
		// equal.
		return ((FaceConnDomain) o).getIP().equals(IP);
	}
	public ArrayList<DoorWithIP> getDoorWithIPS() {
		return doorWithIPS;
	}

}
