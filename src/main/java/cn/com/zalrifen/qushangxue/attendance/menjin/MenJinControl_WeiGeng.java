package cn.com.zalrifen.qushangxue.attendance.menjin;

import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDevDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDoorDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinReportServerDomain;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnMenJinCallBackListener;

import com.bririrel.jsx.elogger.ELogger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 门禁主控类
 * 
 *
 */
public class MenJinControl_WeiGeng {

	private static final String TAG = "LDB";
	private OnMenJinCallBackListener onMenJinCallBackListener;

	 /**
	  * Receive timeout in milliseconds, passed to setSoTimeout for every exchange except OpenDoor.
	  * In SearchDevices it bounds the wait for each further reply.
	  */
	 private int SO_TIME_OUT = 5000;;//通信超时时间

	/**
	 * Only OpenDoor uses this shorter wait instead of SO_TIME_OUT.
	 */
	private int  OPEN_DOOR_TIME_OUT=2000;//开门超时时间
	
	/*
	 *门禁寻找设备命令
	 */
	private final String SearchAddress = "255.255.255.255";
	/**
	 * SetDeviceIp repeats this address and port as locals, and the per-device commands pass 60000
	 * directly, so changing the value here alone does not move them.
	 */
	private final int SearchPort = 60000;
	
	public MenJinControl_WeiGeng() {
	}
	/**
	 * 门禁设备寻找
	 * 
	 * @return 门禁设备个数
	 */
	public int SearchDevices() {

		// Total of devices parsed across all replies to the single broadcast.
		int iDevCounter = 0;
		UdpClientSocket cs = null;
		
		try {
			cs = new UdpClientSocket();
		} catch (final Exception err1) {
			err1.printStackTrace();
			// Without a socket nothing is sent and searchDevComplete is not called, because the
			// try/finally below has not yet been entered.
			return 0;
		}
		final byte[] Sendbuf = MenJinParseData_WeiGeng.createCmdPacket(
				MenJinParseData_WeiGeng.PRO_SEARCHDEV, 0, null);

		try {
			
			try {
				// Several devices may answer one broadcast, so the loop keeps receiving until
				// receive returns null or throws; either one ends the search.
				cs.setSoTimeout(SO_TIME_OUT);
				cs.send(SearchAddress, SearchPort, Sendbuf); // 广播查询命令
				while (true) {
					final ByteBuffer buff = cs.receive();
					if (buff == null) {
						break;
					}
					buff.order(ByteOrder.LITTLE_ENDIAN);
					if (buff.remaining() == 0) {
						continue;
					}
					// One datagram may hold several fixed-size records. The loop relies on
					// ParseSearchDevices advancing the buffer position for each record, and any
					// tail shorter than PRO_PACKET_LEN is ignored.
					while (buff.remaining() >= MenJinParseData_WeiGeng.PRO_PACKET_LEN) {
						final MenJinDevDomain mjd = MenJinParseData_WeiGeng
								.ParseSearchDevices(buff);
						// Every parsed device is counted; the listener, when set, is told of
						// each one.
						if (mjd != null) {
							iDevCounter++;
							if (onMenJinCallBackListener != null) {
								onMenJinCallBackListener.searchDevCallBack(mjd);
							}
						}
					}

				}
			} catch (final Exception err4) {
				err4.printStackTrace();
			}

		} finally {
			// Once the socket exists, this runs however the loop ended, so the listener gets
			// searchDevComplete after the last searchDevCallBack.
			cs.close();
			if (onMenJinCallBackListener != null) {
				onMenJinCallBackListener.searchDevComplete();
			}
		}

		return iDevCounter;

	}

	/**
	 * Returns true as soon as send completes without an exception. No reply is read, so true only
	 * means the datagram was sent, not that a device applied it.
	 */
	private boolean setMenJinIP(final String ip, final int port,
			final byte[] Sendbuf) {

		boolean isSuccess = false;
		UdpClientSocket cs = null;

		try {
			cs = new UdpClientSocket();
		} catch (final Exception err1) {
			err1.printStackTrace();
			return false;
		}
		try {
			cs.setSoTimeout(SO_TIME_OUT);
			cs.send(ip, port, Sendbuf);
			isSuccess = true;
		} catch (final Exception err4) {
			err4.printStackTrace();
		} finally {
			cs.close();
		}
		return isSuccess;
	}

	/**
	 * Same exchange, using the default SO_TIME_OUT.
	 */
	private ByteBuffer SendCmdAndRecv(final String url, final int port,
			final byte[] Sendbuf) {

		return SendCmdAndRecv(SO_TIME_OUT, url, port, Sendbuf);

	}
	
	/**
	 * Sends one packet and returns whatever the first receive gives within the timeout, or null
	 * when the socket cannot be created or send or receive throws. Callers set little-endian order
	 * and check remaining() before parsing.
	 */
	private ByteBuffer SendCmdAndRecv(final int timeout, final String url, final int port,
			final byte[] Sendbuf) {

		ByteBuffer buff = null;
		UdpClientSocket cs = null;
		try {
			cs = new UdpClientSocket();
		} catch (final Exception err1) {
			err1.printStackTrace();
			ELogger.debug("SendCmdAndRecv", "1.."+err1);
			return null;
		}
		try {

			cs.setSoTimeout(timeout);
			cs.send(url, port, Sendbuf);
			buff = cs.receive();
		} catch (final Exception err4) {
			ELogger.debug("SendCmdAndRecv", "2.."+err4);
			err4.printStackTrace();
		} finally {
			cs.close();

		}

		return buff;

	}

	/**
	 * 设置门禁设备IP
	 * 
	 * @return
	 */
	public MenJinDevDomain SetDeviceIp(final int devID, final String ip,
			final String netMask, final String gateIP) {

		// 门禁设备设置地址(255.255.255.255广播地址)
		final String sendip = "255.255.255.255";
		final int sendport = 60000;
		// The payload is four ints, 16 bytes in total: IP, netmask, gateway, then the fixed
		// marker.
		final ByteBuffer buff = ByteBuffer.allocate(16);
		buff.order(ByteOrder.LITTLE_ENDIAN);

		// Because the order was set just above, putInt writes each converted address low byte
		// first.
		buff.putInt(MenJinParseData_WeiGeng.ip2int(ip));
		buff.putInt(MenJinParseData_WeiGeng.ip2int(netMask));
		buff.putInt(MenJinParseData_WeiGeng.ip2int(gateIP));
		// 设置IP命令的固定标识
		buff.putInt(0x55AAAA55);

		MenJinDevDomain mdd = null;

		final byte[] Sendbuf = MenJinParseData_WeiGeng.createCmdPacket(
				MenJinParseData_WeiGeng.PRO_SETIP, devID, buff.array());

		// Success is judged only by the broadcast send, so the result carries the requested
		// addresses even if no device with devID changed; if the send fails, the addresses are
		// null.
		if (setMenJinIP(sendip, sendport, Sendbuf)) {
			mdd = new MenJinDevDomain(ip, netMask, gateIP, devID, null);
			return mdd;
		}
		mdd = new MenJinDevDomain(null, null, null, devID, null);
		return mdd;

	}

	/**
	 * LockID is sent as a single byte, so only its low 8 bits reach the device; for example, 257
	 * is sent as 1. False covers no reply, a reply shorter than PRO_PACKET_LEN, or a reply that
	 * ParseOpenDoor rejects.
	 */
	public boolean OpenDoor(final int DevID, final String IP, final int LockID) {

		boolean isSuccess = false;
		final byte[] data = new byte[1];
		data[0] = (byte) LockID;
		final byte[] Sendbuf = MenJinParseData_WeiGeng.createCmdPacket(
				MenJinParseData_WeiGeng.PRO_OPENDOOR, DevID, data);

		final ByteBuffer buff = SendCmdAndRecv(OPEN_DOOR_TIME_OUT, IP, 60000, Sendbuf);
		if (buff != null && buff.remaining() >= MenJinParseData_WeiGeng.PRO_PACKET_LEN) {
			buff.order(ByteOrder.LITTLE_ENDIAN);
			isSuccess = MenJinParseData_WeiGeng.ParseOpenDoor(buff);
		}

		return isSuccess;
	}

	/**
	 * An object is always returned, with menJinTime left null when no usable reply arrived.
	 * Callers must therefore test the time, not the object.
	 */
	public MenJinDevDomain GetDeviceTime(final int DevID, final String IP) {

		String sTime = null;
		final byte[] Sendbuf = MenJinParseData_WeiGeng.createCmdPacket(
				MenJinParseData_WeiGeng.PRO_GETTIME, DevID, null);

		final ByteBuffer buff = SendCmdAndRecv(IP, 60000, Sendbuf);
		if (buff != null && buff.remaining() >= MenJinParseData_WeiGeng.PRO_PACKET_LEN) {
			buff.order(ByteOrder.LITTLE_ENDIAN);
			sTime = MenJinParseData_WeiGeng.ParseGetTime(buff);
		}

		final MenJinDevDomain mjd = new MenJinDevDomain(null, null, null,
				DevID, null);
		mjd.setMenJinTime(sTime);
		return mjd;
	}

	/**
	 * 
	 * @param DevID
	 * @param IP
	 * @param year
	 * @param month
	 * @param day
	 * @param hour
	 * @param minute
	 * @param second
	 * @return
	 */
	public MenJinDevDomain SetDeviceTime(final int DevID, final String IP,
			final int year, final int month, final int day, final int hour,
			final int minute, final int second) {

		String sTime = null;
		// Each part is one BCD byte, and the year is split into its first two and last two decimal
		// digits so that four-digit years fit.
		final byte[] data = new byte[7];
		data[0] = MenJinParseData_WeiGeng.DEC2BCD(year / 100);
		data[1] = MenJinParseData_WeiGeng.DEC2BCD(year % 100);
		data[2] = MenJinParseData_WeiGeng.DEC2BCD(month);
		data[3] = MenJinParseData_WeiGeng.DEC2BCD(day);
		data[4] = MenJinParseData_WeiGeng.DEC2BCD(hour);
		data[5] = MenJinParseData_WeiGeng.DEC2BCD(minute);
		data[6] = MenJinParseData_WeiGeng.DEC2BCD(second);
		final byte[] Sendbuf = MenJinParseData_WeiGeng.createCmdPacket(
				MenJinParseData_WeiGeng.PRO_SETTIME, DevID, data);

		// The result stores the time parsed back from the reply, not the requested one. It is null
		// when there was no usable reply or ParseSetTime gave none.
		final ByteBuffer buff = SendCmdAndRecv(IP, 60000, Sendbuf);
		if (buff != null && buff.remaining() >= MenJinParseData_WeiGeng.PRO_PACKET_LEN) {
			buff.order(ByteOrder.LITTLE_ENDIAN);
			sTime = MenJinParseData_WeiGeng.ParseSetTime(buff);
		}

		final MenJinDevDomain mjd = new MenJinDevDomain(null, null, null,
				DevID, null);
		mjd.setMenJinTime(sTime);
		return mjd;
	}

	/**
	 * 获取门禁设备锁的参数（门锁有一门，双门，四门之分）
	 * 
	 * @param DevID
	 * @param IP
	 * @param doorFlag
	 *            1表示第1把锁
	 * @return
	 */
	public MenJinDoorDomain GetDeviceDoorSet(final int DevID, final String IP,
			final int doorFlag) {
		MenJinDoorDomain mds = null;
		final byte[] data = new byte[1];
		data[0] = (byte) doorFlag;
		final byte[] Sendbuf = MenJinParseData_WeiGeng.createCmdPacket(
				MenJinParseData_WeiGeng.PRO_GETDOORCTL, DevID, data);

		final ByteBuffer buff = SendCmdAndRecv(IP, 60000, Sendbuf);
		if (buff != null && buff.remaining() >= MenJinParseData_WeiGeng.PRO_PACKET_LEN) {
			buff.order(ByteOrder.LITTLE_ENDIAN);
			mds = MenJinParseData_WeiGeng.ParseGetDoorCtl(buff);
		}
		// A domain whose lock and flag fields are -1 stands for failure, so this method never
		// returns null.
		if (mds == null) {
			mds = new MenJinDoorDomain(-1, DevID, (byte) -1, (byte) -1);
		}
		return mds;
	}

	/**
	 * 设置门禁设备锁的参数（门锁有一门，双门，四门之分）
	 * 
	 * @param DevID
	 * @param IP
	 * @param doorFlag
	 *            1表示第1把锁
	 * @param iType
	 *            工作类型 每位的含义如下（1有效，0无效 bit0首刷开门 bit1 重复读卡不上传 bit2
	 *            不同开门方式时间分段控制 bit3 启用连续卡 bit4 火警联动开门 bit5 胁迫密码开门 bit6
	 *            禁用门磁上传时间 bit7 巡更使能）
	 * @param iTime
	 *            保持开门时间
	 * @return
	 */
	public MenJinDoorDomain SetDeviceDoorSet(final int DevID, final String IP,
			final int doorFlag, final byte iType, final byte iTime) {
		MenJinDoorDomain mds = null;
		// Three one-byte fields in this order: lock number, work-type bit flags, hold-open time.
		final byte[] data = new byte[3];
		data[0] = (byte) doorFlag;
		data[1] = iType;
		data[2] = iTime;
		final byte[] Sendbuf = MenJinParseData_WeiGeng.createCmdPacket(
				MenJinParseData_WeiGeng.PRO_SETDOORCTL, DevID, data);

		final ByteBuffer buff = SendCmdAndRecv(IP, 60000, Sendbuf);
		if (buff != null && buff.remaining() >= MenJinParseData_WeiGeng.PRO_PACKET_LEN) {
			buff.order(ByteOrder.LITTLE_ENDIAN);
			mds = MenJinParseData_WeiGeng.ParseSetDoorCtl(buff);
		}

		// Uses the same -1 placeholder as GetDeviceDoorSet when the reply is missing, too short or
		// unparsed.
		if (mds == null) {
			mds = new MenJinDoorDomain(-1, DevID, (byte) -1, (byte) -1);
		}
		return mds;
	}

	/**
	 * 获取主动上传数据的服务器地址
	 * 
	 * @param DevID
	 * @param IP
	 * @return
	 */
	public MenJinReportServerDomain GetDeviceReportServer(final int DevID,
			final String IP) {
		MenJinReportServerDomain mds = null;

		final byte[] Sendbuf = MenJinParseData_WeiGeng.createCmdPacket(
				MenJinParseData_WeiGeng.PRO_GETREPSERVER, DevID, null);

		final ByteBuffer buff = SendCmdAndRecv(IP, 60000, Sendbuf);
		if (buff != null && buff.remaining() >= MenJinParseData_WeiGeng.PRO_PACKET_LEN) {
			buff.order(ByteOrder.LITTLE_ENDIAN);
			mds = MenJinParseData_WeiGeng.ParseGetReportServer(buff);
		}
		// The placeholder has a null server IP and zero port and type.
		if (mds == null) {
			mds = new MenJinReportServerDomain(DevID, null, 0, 0);
		}
		return mds;
	}

	/**
	 * 设置主动上传数据的服务器地址
	 * 
	 * @param DevID
	 * @param IP
	 * @param serverIP
	 * @param serverPort
	 * @param serverType
	 *            1表示 定间隔 才向服务器发送信息
	 * @return
	 */
	public MenJinReportServerDomain SetDeviceReportServer(final int DevID,
			final String IP, final String serverIP, final int serverPort,
			final byte serverType) {
		MenJinReportServerDomain mds = null;

		// Seven bytes: the server IP as an int, the port as a 16-bit short, then the type byte. A
		// port above 32767 still keeps its low 16 bits; for example, 60000 is sent as the bytes
		// 0x60 0xEA.
		final ByteBuffer data = ByteBuffer.allocate(7);
		data.order(ByteOrder.LITTLE_ENDIAN);
		data.putInt(MenJinParseData_WeiGeng.ip2int(serverIP));
		data.putShort((short) serverPort);
		data.put(serverType);

		final byte[] Sendbuf = MenJinParseData_WeiGeng.createCmdPacket(
				MenJinParseData_WeiGeng.PRO_SETREPSERVER, DevID, data.array());

		final ByteBuffer buff = SendCmdAndRecv(IP, 60000, Sendbuf);
		if (buff != null && buff.remaining() >= MenJinParseData_WeiGeng.PRO_PACKET_LEN) {
			buff.order(ByteOrder.LITTLE_ENDIAN);
			int result = MenJinParseData_WeiGeng.ParseSetReportServer(buff);
			
			// Only a positive result counts as success. The returned object then echoes the
			// requested values rather than anything read back from the device.
			if (result > 0) {
				mds = new MenJinReportServerDomain(DevID, serverIP, serverPort,
						serverType);
			} else {
				mds = new MenJinReportServerDomain(DevID, null, 0, 0);
			}

		}
		if (mds == null) {
			mds = new MenJinReportServerDomain(DevID, null, 0, 0);
		}
		return mds;
	}

	/**
	 * Holds a single listener: a later call replaces it, and null turns off the search callbacks.
	 */
	public void setOnMenJinCallBackListener(
			final OnMenJinCallBackListener onMenJinCallBackListener) {
		this.onMenJinCallBackListener = onMenJinCallBackListener;
	}

}
