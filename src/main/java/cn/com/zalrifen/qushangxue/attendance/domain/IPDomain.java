/*
 * Holds an IP address, a subnet mask and a default gateway as strings that can be changed, with
 * protected fields open to subclasses.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import java.io.Serializable;

public class IPDomain implements Serializable {
	private static final long serialVersionUID = 1L;
	protected String IPAddr;
	protected String subnetMask;
	protected String defaultGateway;

	@Override
	public String toString() {
		// Builds a three-line report, each line tab-indented with a Chinese label: IP first, then
		// mask, then gateway; null fields print as null.
		return "\t本机IP:" + IPAddr + "\n\t子网掩码:" + subnetMask + "\n\t默认网关:" + defaultGateway;
	}

	public IPDomain(String ipAddr, String subnetMask, String defaultGateway) {
		super();
		IPAddr = ipAddr;
		this.subnetMask = subnetMask;
		this.defaultGateway = defaultGateway;
	}

	public String getIPAddr() {
		return IPAddr;
	}

	public void setIPAddr(String iPAddr) {
		IPAddr = iPAddr;
	}

	public String getSubnetMask() {
		return subnetMask;
	}

	public void setSubnetMask(String subnetMask) {
		this.subnetMask = subnetMask;
	}

	public String getDefaultGateway() {
		return defaultGateway;
	}

	public void setDefaultGateway(String defaultGateway) {
		this.defaultGateway = defaultGateway;
	}

}
