/*
 * Pairs a net string with a GetNetSuccessType, and both can be changed through setters.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import cn.com.zalrifen.qushangxue.attendance.enums.GetNetSuccessType;

/**
 * 
 * @name 看是否获取网关所返回的对象
 *
 */
public class GetNetBack {
	private String Net;
	private GetNetSuccessType netSuccessType;

	public String getNet() {
		return Net;
	}

	public void setNet(String net) {
		Net = net;
	}

	public GetNetSuccessType getNetSuccessType() {
		return netSuccessType;
	}

	public void setNetSuccessType(GetNetSuccessType netSuccessType) {
		this.netSuccessType = netSuccessType;
	}

	@Override
	public String toString() {
		// Returns only the net string, which may be null, and leaves out the success type.
		return Net;
	}
	public GetNetBack(String net, GetNetSuccessType netSuccessType) {
		Net = net;
		this.netSuccessType = netSuccessType;
	}
}
