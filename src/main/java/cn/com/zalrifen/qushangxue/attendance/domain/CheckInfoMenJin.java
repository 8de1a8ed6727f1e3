/*
 * Door-access check record that extends CheckInfo with controller fields. These are device and
 * door numbers, direction, record type, last message ID, card and system times in seconds, device
 * time, door name and an open-door type byte. The constructor stamps the record with the current
 * clock time, the MENJIN card type and the machine's ICID. getCardNum left-pads short numbers to
 * ten digits. The open-door byte is mapped to a server code and an enum value through
 * OpenDoorAttenType for the listener interface.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import android.content.Context;

import cn.com.zalrifen.qushangxue.attendance.MyApplication;
import cn.com.zalrifen.qushangxue.attendance.enums.CardNumType;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnChangeLocaOpenDoorType2ServerListener;
import cn.com.zalrifen.utils.enums.OpenDoorAttenType;

import com.bririrel.jsx.elogger.ELogger;

public class CheckInfoMenJin extends CheckInfo implements OnChangeLocaOpenDoorType2ServerListener {

	/**
	 * Record-type codes 3, 2 and 1 for alarm, button and recorder records; recordType is stored
	 * without being checked against them.
	 */
	public static final int OPENDOOR_RECODERTYPE_ALARM = 3;
	public static final int OPENDOOR_RECODERTYPE_BUTTON = 2;
	public static final int OPENDOOR_RECODERTYPE_RECODER = 1;
	private static final long serialVersionUID = 1L;
	public CheckInfoMenJin(String date, String data_HHmm, String cardNum, int deviceID,
						   int doorID, byte doorDir, byte recordType, int lastMenJinMsgID, long cardTimeSec,
						   long menJinSystemSec, String devTime,byte openDoorType){
		// MyApplication.machine must be non-null here because its ICID is read. accessDoorType is
		// passed as 0, replacing the parent's default. timeMs is taken from the clock at
		// construction, not from cardTimeSec or menJinSystemSec.
		super(date,cardNum,data_HHmm,System.currentTimeMillis(), CardNumType.MENJIN.getType(),0, MyApplication.machine.getICID());
		this.deviceID = deviceID;
		this.doorID = doorID;
		this.doorDir = doorDir;
		this.recordType = recordType;
		this.lastMenJinMsgID = lastMenJinMsgID;
		this.cardTimeSec = cardTimeSec;
		this.menJinSystemSec = menJinSystemSec;
		this.devTime = devTime;
		this.openDoorType =openDoorType;
	}

	private int deviceID; // 设备编号
	private int doorID; // 门编号
	private byte doorDir; // 门方向 0 默认方向 1反方向
	private byte recordType; // 记录类型
	private int lastMenJinMsgID; // 最近一次刷卡ID
	private long cardTimeSec; // 门禁上传刷卡时间（秒数格式）
	private long menJinSystemSec; // 门禁上传系统时间（秒数格式）
	private String devTime;
	private String doorName;//门禁名
	/**
	 * Starts at the unknown type byte, but the only constructor always overwrites it with its
	 * openDoorType argument.
	 */
	private byte openDoorType = OpenDoorAttenType.unknown.getTypeNum();


	public void setOpenDoorType(byte type){
		this.openDoorType = type;
	}


	public byte getOpenDoorType() {
		return openDoorType;
	}
    /**
     * Builds a display line: the door-alias part appears only when doorName is set, and the card
     * number comes from the padded getCardNum.
     */
    public String toString(Context context){
    	String string= OpenDoorAttenType.getOpenTypeStr(context,openDoorType);
		return "设备编号:"+deviceID+",门编号:"+doorID+",开门方式:"+string+(doorName==null?"":",门别名:"+doorName)+"\t\t\n开门时间:"+date+",卡号:"+getCardNum();
	}
    
	@Override
	public String getCardNum() {
		// Pads short numbers with leading zeros to ten digits. For example, "12345" has length 5,
		// so five zeros are added, giving "0000012345". Numbers of ten or more digits are logged
		// and returned unchanged.
		if (cardNum.length() < 10) {
			StringBuilder sBuilder = new StringBuilder();
			for (int i = 0; i < 10 - cardNum.length(); i++) {
				sBuilder.append("0");
			}
			sBuilder.append(cardNum);
			return sBuilder.toString();
		}
		ELogger.debug(getClass(), "getCardNum :" + cardNum);
		return super.getCardNum();
	}

	public int getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(int deviceID) {
		this.deviceID = deviceID;
	}

	public byte getDoorDir() {
		return doorDir;
	}

	public void setDoorDir(byte doorDir) {
		this.doorDir = doorDir;
	}

	public byte getRecordType() {
		return recordType;
	}

	public void setRecordType(byte recordType) {
		this.recordType = recordType;
	}

	public int getLastMenJinMsgID() {
		return lastMenJinMsgID;
	}

	public void setLastMenJinMsgID(int lastMenJinMsgID) {
		this.lastMenJinMsgID = lastMenJinMsgID;
	}

	public long getCardTimeSec() {
		return cardTimeSec;
	}

	public void setCardTimeSec(long cardTimeSec) {
		this.cardTimeSec = cardTimeSec;
	}

	public long getMenJinSystemSec() {
		return menJinSystemSec;
	}

	public void setMenJinSystemSec(long menJinSystemSec) {
		this.menJinSystemSec = menJinSystemSec;
	}

	public String getDevTime() {
		return devTime;
	}

	public void setDevTime(String devTime) {
		this.devTime = devTime;
	}

	public int getDoorID() {
		return doorID;
	}

	public void setDoorID(int doorID) {
		this.doorID = doorID;
	}


	public String getDoorName() {
		return doorName;
	}

	public void setDoorName(String doorName) {
		this.doorName = doorName;
	}

	/**
	 * 门禁返回的开门类型转换
	 * 0 刷卡开门
	 * 1 身份证扫描开门
	 * 2 单门密码开门，
	 * 3 多人验证开门
	 * 4 开门按钮开门
	 * 8 单门双向开门
	 * 9 超级密码开门。
	 */
	@Override
	public int getOpenDoorType2Server() {
		// The mapping from the stored byte to the server code is done by
		// OpenDoorAttenType.getOpenType2Server.
		return OpenDoorAttenType.getOpenType2Server(openDoorType);
	}

	@Override
	public OpenDoorAttenType getOpenDoorAttenType() {
		// Looks up the same byte as an enum constant through
		// OpenDoorAttenType.getOpenDoorAttenType.
		return OpenDoorAttenType.getOpenDoorAttenType(openDoorType);
	}
}
