/*
 * Builds fixed-length 64-byte command packets for a door controller and decodes its reply packets
 * into domain objects or status values. Every parser reads the same 8-byte header: a head byte, a
 * command byte, an unused 2-byte length and a little-endian 4-byte device id. Once the head byte
 * passes judgeHeadIsOK, a parser whose command byte does not match skips the other 56 bytes and
 * returns null, false or -2. On a match it reads its payload and skips to byte 64, so the buffer
 * always ends at a packet boundary. Times and version numbers travel as BCD bytes, and IP
 * addresses travel as little-endian ints.
 */
package cn.com.zalrifen.qushangxue.attendance.menjin;

import android.util.Log;

import cn.com.zalrifen.qushangxue.attendance.domain.CheckInfoMenJin;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDevDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDoorDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinReportServerDomain;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.enums.OpenDoorAttenType;

import com.bririrel.jsx.elogger.ELogger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MenJinParseData_WeiGeng {
	public static final String TAG = "LDB";
	/**
	 * Head byte written into every outgoing packet by createCmdPacket; on replies judgeHeadIsOK
	 * also accepts PRO_HEAD_15.
	 */
	private static final byte PRO_HEAD = (byte) 0x19;
	private static final byte PRO_HEAD_15 = 0x17;
	/**
	 * Requests and replies are both exactly this many bytes; after a good head byte every parser
	 * consumes this many bytes, so a buffer holding several replies stays aligned packet by
	 * packet.
	 */
	static final int PRO_PACKET_LEN = 64;
	private static final byte PRO_REALMON = (byte) 0x20;
	static final byte PRO_OPENDOOR = (byte) 0x40;
	static final byte PRO_SETTIME = (byte) 0x30;
	static final byte PRO_GETTIME = (byte) 0x32;
	static final byte PRO_SETDOORCTL = (byte) 0x80;
	static final byte PRO_GETDOORCTL = (byte) 0x82;
	static final byte PRO_SETREPSERVER = (byte) 0x90;
	static final byte PRO_GETREPSERVER = (byte) 0x92;
	static final byte PRO_SEARCHDEV = (byte) 0x94;
	static final byte PRO_SETIP = (byte) 0x96;

	/**
	 * Layout is head, cmd, a zero 2-byte length, the device id in little-endian order, then the
	 * optional payload from offset 8 and zero padding to 64 bytes. The payload may be at most 56
	 * bytes, or ByteBuffer.put throws BufferOverflowException; for example devindex 0x01020304 is
	 * written as bytes 04 03 02 01.
	 */
	static byte[] createCmdPacket(byte cmd, int devindex, byte[] bytes) {
		ByteBuffer buf = ByteBuffer.allocate(PRO_PACKET_LEN);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.clear();
		buf.put(PRO_HEAD);
		buf.put(cmd);
		short data_len = 0;
		buf.putShort(data_len);
		buf.putInt(devindex);
		if (bytes != null)
			buf.put(bytes);
		// fillzero
		if (buf.hasRemaining()) {
			int curpos = buf.position();
			for (int i = curpos; i < PRO_PACKET_LEN; i++)
				buf.put((byte) 0);
		}
		return buf.array();
	}

	/**
	 * Converts 0..99 to packed BCD by adding 6 for each ten, so 59 becomes 59 + 30 = 89, which is
	 * 0x59.
	 */
	static byte DEC2BCD(int dec) {
		return (byte) (dec + 6 * (dec / 10));
	}

	/**
	 * Inverse of DEC2BCD that subtracts 6 for each unit of the high nibble, so 0x59 (89) gives 89
	 * - 30 = 59.
	 */
	private static int BCD2DEC(byte bcd) {
		return bcd - 6 * (bcd / 16);
	}

	public static String int2ip(int ipInt) {
		return (ipInt & 0xFF) + "." + ((ipInt >> 8) & 0xFF) + "." + ((ipInt >> 16) & 0xFF) + "."
				+ ((ipInt >> 24) & 0xFF);
	}

	public static int ip2int(String ip) {
		String[] array = ip.split("\\.");
		if (array.length != 4)
			return 0;
		int result = 0;
		for (int i = 3; i >= 0; i--) {
			result |= ((long) Integer.parseInt(array[i]) << (i * 8));
		}
		return result;
	}

	/**
	 * Advances the position by one get() per byte and throws BufferUnderflowException if fewer
	 * than skip bytes remain.
	 */
	private static void SkipByteBuffer(ByteBuffer buf, int skip) {
		for (int i = 0; i < skip; i++) {
			buf.get();
		}
	}

	/**
	 * After the header a search reply carries IP, mask and gateway as little-endian ints, then six
	 * MAC bytes and two BCD version bytes. That makes 28 bytes read, so the remaining 36 are
	 * skipped. A bad head byte or a different command gives null.
	 */
	static MenJinDevDomain ParseSearchDevices(ByteBuffer buf) {
		byte head = buf.get();
		if (!judgeHeadIsOK(head)) {
			ELogger.debug("ParseSearchDevices", "header error:" + head);
			return null;
		}
		byte cmd = buf.get();
		buf.getShort();
		int devid = buf.getInt();
		ELogger.debug("ParseSearchDevices", "devid:" + devid + ",cmd=" + cmd);
		if (cmd != PRO_SEARCHDEV) {
			SkipByteBuffer(buf, (PRO_PACKET_LEN - 8));
			return null;
		}
		String localipaddr = int2ip(buf.getInt());
		String mask = int2ip(buf.getInt());
		String gateway = int2ip(buf.getInt());
		// %02X prints each Byte as two unsigned hex digits, because the formatter adds 256 to
		// negative byte values.
		String macaddr = String.format("%02X:%02X:%02X:%02X:%02X:%02X", buf.get(), buf.get(), buf.get(), buf.get(),
				buf.get(), buf.get());
		ELogger.debug("ParseSearchDevices", "devid:" + devid + ",ip:" + localipaddr + ",mask:" + mask + ",gateway:"
				+ gateway + ",mac:" + macaddr);
		int version_first = BCD2DEC(buf.get());
		int version_last = BCD2DEC(buf.get());
		// Version bytes 0x06 and 0x52 decode to 6 and 52 and are joined as "0652".
		String version_str = int2String0(version_first) + int2String0(version_last);
		SkipByteBuffer(buf, PRO_PACKET_LEN - 28);
		MenJinDevDomain dev = new MenJinDevDomain(localipaddr, mask, gateway, devid, macaddr, version_str);
		return dev;
	}

	/**
	 * Left-pads values below 10 with a zero, so 5 gives "05" and 12 gives "12".
	 */
	private static String int2String0(int dec) {
		if (dec > 9) {
			return dec + "";
		} else {
			return "0" + dec;
		}
	}

	/**
	 * 解析开门指令
	 */
	static boolean ParseOpenDoor(ByteBuffer buf) {
		byte head = buf.get();
		if (!judgeHeadIsOK(head)) {
			Log.i(TAG, "header error:" + head);
			return false;
		}
		byte cmd = buf.get();
		buf.getShort();
		int devid = buf.getInt();
		Log.i(TAG, "devid:" + devid + ",cmd=" + cmd);
		if (cmd != PRO_OPENDOOR) {
			SkipByteBuffer(buf, (PRO_PACKET_LEN - 8));
			return false;
		}
		// A result byte of 1 means the door was opened; any other value gives false, as do a bad
		// head byte and a different command.
		byte res = buf.get();
		SkipByteBuffer(buf, (PRO_PACKET_LEN - 9));
		Log.i(TAG, "devid:" + devid + ",opendoor:" + res);
		return res == 1 ? true : false;
	}

	/**
	 * 解析获取设备时间指令
	 */
	static String ParseGetTime(ByteBuffer buf) {
		byte head = buf.get();
		if (!judgeHeadIsOK(head)) {
			Log.i(TAG, "header error:" + head);
			return null;
		}
		byte cmd = buf.get();
		buf.getShort();
		int devid = buf.getInt();
		Log.i(TAG, "devid:" + devid + ",cmd=" + cmd);
		if (cmd != PRO_GETTIME) {
			SkipByteBuffer(buf, (PRO_PACKET_LEN - 8));
			return null;
		}
		// Seven BCD bytes in the order century, year, month, day, hour, minute, second; Java
		// evaluates the get() arguments left to right, so they map to GetBCDTime's parameters in
		// that order.
		String time = GetBCDTime(buf.get(), buf.get(), buf.get(), buf.get(), buf.get(), buf.get(), buf.get());
		SkipByteBuffer(buf, PRO_PACKET_LEN - 15);
		Log.i(TAG, "devid:" + devid + ",time:" + time);
		return time;
	}

	// yyyy-MM-dd HH:mm:ss
	private static String GetBCDTime(byte century, byte year, byte month, byte day, byte hour, byte minute, byte second) {
		// The century and year bytes print side by side as two two-digit numbers, forming a
		// four-digit year.
		return String.format("%02d%02d-%02d-%02d %02d:%02d:%02d", BCD2DEC(century), BCD2DEC(year), BCD2DEC(month), BCD2DEC(day), BCD2DEC(hour),
				BCD2DEC(minute), BCD2DEC(second));
	}
    // 00:00
	private static String GetBCDTime(byte hour, byte minute) {
		return String.format("%02d:%02d", BCD2DEC(hour), BCD2DEC(minute));
	}
	/**
	 * 解析设置设备时间指令
	 * 
	 * @return 已设置的设备时间
	 */
	static String ParseSetTime(ByteBuffer buf) {
		byte head = buf.get();
		if (!judgeHeadIsOK(head)) {
			Log.i(TAG, "header error:" + head);
			return null;
		}
		byte cmd = buf.get();
		buf.getShort();
		int devid = buf.getInt();
		Log.i(TAG, "devid:" + devid + ",cmd=" + cmd);
		if (cmd != PRO_SETTIME) {
			SkipByteBuffer(buf, PRO_PACKET_LEN - 8);
			return null;
		}
		// The reply repeats the time that was set, in the same seven-byte BCD layout that
		// ParseGetTime reads.
		String time = GetBCDTime(buf.get(), buf.get(), buf.get(), buf.get(), buf.get(), buf.get(), buf.get());
		SkipByteBuffer(buf, PRO_PACKET_LEN - 15);
		Log.i(TAG, "devid:" + devid + ",time:" + time);
		return time;
	}

	/**
	 * Payload is door id, control type and duration, one byte each, so 8 + 3 = 11 bytes are read
	 * and 53 skipped; ParseSetDoorCtl reads the same layout.
	 */
	static MenJinDoorDomain ParseGetDoorCtl(ByteBuffer buf) {
		byte head = buf.get();
		if (!judgeHeadIsOK(head)) {
			Log.i(TAG, "header error:" + head);
			return null;
		}
		byte cmd = buf.get();
		buf.getShort();
		int devid = buf.getInt();
		Log.i(TAG, "devid:" + devid + ",cmd=" + cmd);
		if (cmd != PRO_GETDOORCTL) {
			SkipByteBuffer(buf, PRO_PACKET_LEN - 8);
			return null;
		}
		byte doorid = buf.get();
		byte ctltype = buf.get();
		byte durtime = buf.get();
		SkipByteBuffer(buf, PRO_PACKET_LEN - 11);
		Log.i(TAG, "devid:" + devid + ",doorid:" + doorid + ",ctlType:" + ctltype + ",durtime:" + durtime);
		MenJinDoorDomain jinDoor = new MenJinDoorDomain(doorid, devid, ctltype, durtime);
		return jinDoor;

	}

	/**
	 * 解析设置门磁控制
	 */
	static MenJinDoorDomain ParseSetDoorCtl(ByteBuffer buf) {
		byte head = buf.get();
		if (!judgeHeadIsOK(head)) {
			Log.i(TAG, "header error:" + head);
			return null;
		}
		byte cmd = buf.get();
		buf.getShort();
		int devid = buf.getInt();
		Log.i(TAG, "devid:" + devid + ",cmd=" + cmd);
		if (cmd != PRO_SETDOORCTL) {
			SkipByteBuffer(buf, PRO_PACKET_LEN - 8);
			return null;
		}
		byte doorid = buf.get();
		byte ctltype = buf.get();
		byte durtime = buf.get();
		SkipByteBuffer(buf, PRO_PACKET_LEN - 11);
		Log.i(TAG, "devid:" + devid + ",doorid:" + doorid + ",ctlType:" + ctltype + ",durtime:" + durtime);
		MenJinDoorDomain jinDoor = new MenJinDoorDomain(doorid, devid, ctltype, durtime);
		return jinDoor;
	}

	static MenJinReportServerDomain ParseGetReportServer(ByteBuffer buf) {
		byte head = buf.get();
		if (!judgeHeadIsOK(head)) {
			Log.i(TAG, "header error:" + head);
			return null;
		}
		byte cmd = buf.get();
		buf.getShort();
		int devid = buf.getInt();
		Log.i(TAG, "devid:" + devid + ",cmd=" + cmd);
		if (cmd != PRO_GETREPSERVER) {
			SkipByteBuffer(buf, PRO_PACKET_LEN - 8);
			return null;
		}
		// Payload is the server IP as a little-endian int, a 2-byte port and one report-interval
		// byte, so 8 + 7 = 15 bytes are read and 49 skipped.
		String serverip = int2ip(buf.getInt());
		// The mask reads the port as unsigned, so a stored 0xFFFF gives 65535 rather than -1.
		int port = (int) (buf.getShort() & 0xFFFF);
		byte space = buf.get();
		SkipByteBuffer(buf, 49);
		Log.i(TAG, "devid:" + devid + ",serverip:" + serverip + ",serverport:" + port + ",reportSpan:" + space);
		MenJinReportServerDomain domain = new MenJinReportServerDomain(devid, serverip, port, space);
		return domain;
	}

	/**
	 * 解析设置服务器指令
	 * 
	 * @return 成功返回设备ID；-1：包头错误，-2：指令错误，-3：设置失败
	 */
	static int ParseSetReportServer(ByteBuffer buf) {
		byte head = buf.get();
		if (!judgeHeadIsOK(head)) {
			Log.i(TAG, "header error:" + head);
			return -1;
		}
		byte cmd = buf.get();
		buf.getShort();
		int devid = buf.getInt();
		Log.i(TAG, "devid:" + devid + ",cmd=" + cmd);
		if (cmd != PRO_SETREPSERVER) {
			SkipByteBuffer(buf, PRO_PACKET_LEN - 8);
			return -2;
		}
		byte res = buf.get();
		SkipByteBuffer(buf, PRO_PACKET_LEN - 9);
		Log.i(TAG, "devid:" + devid + ",flag:" + res);
		return res == 1 ? devid : -3;
	}

	/**
	 * Reads a swipe record after the header: record number, record type, door number, a type byte
	 * and an unsigned card number. Then come the swipe time as seven BCD bytes and, past skipped
	 * bytes, the controller's own time of day and date, 64 bytes in all. getYMH2Sec turns both
	 * timestamps into second counts.
	 */
	static CheckInfoMenJin ParseRealMonitor(ByteBuffer buf) {
		byte head = buf.get();
		if (!judgeHeadIsOK(head)) {
			Log.i(TAG, "header error:" + head);
			ELogger.debug("parseRealMonitor", "header error:" + head);
			return null;
		}
		byte cmd = buf.get();
		buf.getShort();
		int devid = buf.getInt();
		Log.i(TAG, "devid:" + devid + ",cmd=" + cmd);
		if (cmd != PRO_REALMON) {
			SkipByteBuffer(buf, PRO_PACKET_LEN - 8);
			ELogger.debug("parseRealMonitor", "cmd error:" + cmd);
			return null;
		}
		int number = buf.getInt();
		byte recordType = buf.get();
		buf.get();
		byte doorno = buf.get();
		byte type = buf.get();
		// The card number is kept as unsigned 32-bit, so a raw int of -1 becomes 4294967295.
		long cardNo = getUnsignedIntt(buf.getInt());
		// 刷卡记录时间（BCD码）
		byte recCentury = buf.get();
		byte recYear = buf.get();
		byte recMonth = buf.get();
		byte recDay = buf.get();
		byte recHour = buf.get();
		byte recMinute = buf.get();
		byte recSecond = buf.get();
		String time = GetBCDTime(recCentury, recYear, recMonth, recDay, recHour, recMinute, recSecond);
		String hourminute = GetBCDTime(recHour, recMinute);

		// One byte, eight skipped bytes and one more byte are not used here; the next three BCD
		// bytes are the controller's current hour, minute and second.
		buf.get();
		SkipByteBuffer(buf, 8);
		buf.get();
		int hour = BCD2DEC(buf.get());
		int minute = BCD2DEC(buf.get());
		int second = BCD2DEC(buf.get());
		SkipByteBuffer(buf, 11);

		Log.i(TAG, "id:" + number + ",doorNo:" + doorno + ",cardNo:" + cardNo + ",time:" + time + ","
				+ hour + ":" + minute + ":" + second + ",recordType=" + recordType);

		// The controller date has a single BCD year byte added to 2000, then month and day; the 10
		// skipped bytes bring the read to byte 64.
		int devYear = 2000 + BCD2DEC(buf.get());
		int devMonth = BCD2DEC(buf.get());
		int devDay = BCD2DEC(buf.get());
		SkipByteBuffer(buf, 10);

		Log.i(TAG, "devYear:" + devYear + ",devMonth:" + devMonth + ",devDay:" + devDay + "," + buf.remaining() + "");

		// Sets the controller's hour, minute and second on the current calendar; dateFormat
		// outputs only those fields as HH:mm:ss.
		Calendar calender = Calendar.getInstance();
		calender.set(Calendar.HOUR_OF_DAY, hour);
		calender.set(Calendar.MINUTE, minute);
		calender.set(Calendar.SECOND, second);
		String time2 = dateFormat.format(calender.getTime());
		CheckInfoMenJin checkInfo;
		// For the record time the year passed on is century*100 + year, while for the controller
		// time it is 2000 + year.
		checkInfo = new CheckInfoMenJin(time, hourminute, cardNo + "", devid, doorno, type, recordType, number,
				getYMH2Sec(BCD2DEC(recCentury) * 100 + BCD2DEC(recYear), BCD2DEC(recMonth), BCD2DEC(recDay),
						BCD2DEC(recHour), BCD2DEC(recMinute), BCD2DEC(recSecond)),
				getYMH2Sec(devYear, devMonth, devDay, hour, minute, second), time2,
				OpenDoorAttenType.unknown.getTypeNum());

		return checkInfo;
	}

	/**
	 * Because this is a long, products such as year * 365 * oneDaySec are computed in long
	 * arithmetic and cannot overflow int.
	 */
	static final long oneDaySec = 24 * 60 * 60;
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");

	/**
	 * Counts seconds with every year taken as 365 days and every month as 30 days. For example,
	 * day 2 at 08:30:05 contributes 2*86400 + 28800 + 1800 + 5 = 203405 seconds before the year
	 * and month terms.
	 */
	private static long getYMH2Sec(int year, int month, int day, int hour, int minute, int second) {
		ELog.i("LDB", "year :" + year + ",month :" + (month) + ",day :" + (day) + ",hour :" + hour + ",minute :"
				+ minute + ",second :" + second);
		return (year) * 365 * oneDaySec + (month) * 30 * oneDaySec + day * oneDaySec + hour * 3600 + minute * 60
				+ second;
	}

	/**
	 * 将字节数组中从index开始的count（1至8）个字节按小端序组合成long，count无效时返回-1
	 */

	public static long getLongByByte(byte[] bs, int index, int count) {

		long result = -1;
		if (count < 1 || count > 8) {
			return result;
		}
		// i indexes the most significant byte, and the loop shifts in bytes toward index, so
		// {0x34, 0x12} with index 0 and count 2 gives 0x1234. index + count must not pass the
		// array end, or an ArrayIndexOutOfBoundsException is thrown.
		int i = index + count - 1;

		result = getIntByByte(bs[i]); // 最后一个位元组不用移位
		for (int cnt = 1; cnt < count; cnt++) {
			result = (result << 8) + getIntByByte(bs[i - cnt]);
		}
		return result;
	}

	/**
	 * 得到1个byte所对应的无符号整型数据（0至255）
	 */

	public static int getIntByByte(byte b) {
		int i = b;
		// 如果是负数
		if (i < 0) {
			// Adds 256 in two steps, so -1 becomes 255 and -128 becomes 128.
			return (i + 128) + 128;
		}
		return i;
	}

	public static long getUnsignedIntt(int data) { // 将int数据转换为long。保留data的原始数据位不变,仅仅改变数据类型,用于处理无符号整数
		return data & 0x0FFFFFFFFl;
	}
    
    /**
     * Reply heads may be either PRO_HEAD_15 or PRO_HEAD; any other byte makes the calling parser
     * fail.
     */
    private static boolean judgeHeadIsOK(byte head){
    	if(PRO_HEAD_15 == head){
    		return true;
    	}
    	if(PRO_HEAD == head){
    		return true;
    	}
    	return false;
    }
}
