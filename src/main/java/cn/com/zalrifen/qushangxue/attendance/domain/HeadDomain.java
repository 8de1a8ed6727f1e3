/*
 * Keeps a head image URL and a separate location string, and resolves relative URLs against the
 * file server address.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import cn.com.zalrifen.qushangxue.attendance.MyApplication;

import java.io.Serializable;

public class HeadDomain implements Serializable {
	private static final long serialVersionUID = 1L;
	protected String HeadURL;
	protected String HeadURL_Location;
	public HeadDomain() {

	}
	public HeadDomain(String headURL) {
		HeadURL = headURL;
	}
	public String getHeadURL_IP() {
		// Only non-null values that don't start with http get the prefix; a stored files/a.jpg
		// becomes getFileServerAddrIP() followed by files/a.jpg, while https values pass through
		// unchanged.
		if (HeadURL != null && !HeadURL.startsWith("http")) {
			return MyApplication.machine.getFileServerAddrIP() + HeadURL;
		} else {
			return HeadURL;
		}
	}
	public String getHeadURL_True() {
		return HeadURL;
	}
	public void setHeadURL(String headURL) {
		HeadURL = headURL;
	}
	
	public String getHeadURL_Location() {
		return HeadURL_Location;
	}
	public void setHeadURL_Location(String headURL_Location) {
		HeadURL_Location = headURL_Location;
	}
	
	
}
