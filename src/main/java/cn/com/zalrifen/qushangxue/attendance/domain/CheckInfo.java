/*
 * Serializable base record for one card check. It holds a formatted date and an HH:mm string, the
 * card number and its type code, a millisecond timestamp, a door access type and an ICID. date and
 * cardNum are protected, so subclasses read them directly.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import cn.com.zalrifen.utils.enums.OpenDoorAttenType;

import java.io.Serializable;

public class CheckInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	protected String date;// 格式："yyyy-MM-dd HH:mm:ss" 打卡日期
	protected String cardNum;
	private String data_HHmm;
	/**默认未知*/
	private int accessDoorType= OpenDoorAttenType.unknown.getType2Server();
	/**
	 * 0 身份证号 1 卡号【普通卡（出厂默认卡），短号】若是1，从第一个不为0的地方开始传卡号
	 * 若卡号为不存在，不管是0或1都传“0000000000”全0
	 * 2 智能卡号（刷身份证读的卡号） 3 外卡
	 */
	private int cardNumType;

	/**RIFD_ICID对应的值*/
	private String ICID;

	private long timeMs;//最好按时间戳从小到大排序,精确到毫秒

	/**
	 * The no-arg form leaves accessDoorType at the unknown default from OpenDoorAttenType and
	 * every other field at its Java default (null or 0).
	 */
	public CheckInfo(){};

	/**
	 * The full constructor overwrites accessDoorType, so the unknown default applies only when the
	 * no-arg constructor is used.
	 */
	public CheckInfo(String date, String cardNum, String data_HHmm,long timeMs, int cardNumType,int accessDoorType,String ICID){
		this.date=date;
		this.cardNum=cardNum;
		this.data_HHmm = data_HHmm;
		this.timeMs = timeMs;
		this.cardNumType = cardNumType;
		this.accessDoorType = accessDoorType;
		this.ICID = ICID;
	}

	public String getICID() {
		return ICID;
	}

	public void setICID(String ICID) {
		this.ICID = ICID;
	}


	public int getAccessDoorType() {
		return accessDoorType;
	}

	public void setAccessDoorType(int accessDoorType) {
		this.accessDoorType = accessDoorType;
	}

	public String getData_HHmm() {
		return data_HHmm;
	}

	public void setData_HHmm(String data_HHmm) {
		this.data_HHmm = data_HHmm;
	}

	@Override
	public String toString() {
		// Prints only date, timeMs and cardNum; the type codes, door type and ICID are left out.
		return "date="+date+",timeMs="+timeMs+",cardNum="+cardNum;
	}

	public long getTimeMs() {
		return timeMs;
	}

	public void setTimeMs(long timeMs) {
		this.timeMs = timeMs;
	}

	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getCardNum() {
		return cardNum;
	}
	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public int getCardNumType() {
		return cardNumType;
	}

	public void setCardNumType(int cardNumType) {
		this.cardNumType = cardNumType;
	}
}
