/*
 * Describes one face machine by IP, maximum supported face count, open-door byte, door work type
 * ID and IPC flag. It can be built from field values or copied from any FaceMachineInterface, and
 * the copy reads each getter once.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import cn.com.zalrifen.qushangxue.attendance.interfaces.FaceMachineInterface;

import java.io.Serializable;

public class FaceMachine implements Serializable, FaceMachineInterface {
	private boolean isIPC;// 是否是单独的IP摄像机
	private String IP;// 机器IP
	private int MaxSupportFaceNum;// 最大支持人脸数,至少为1
	private byte openDoorType;// 人脸机开门方式byte
	private int doorWorkTypeID;

	public FaceMachine(FaceMachineInterface machineInterface) {
		IP = machineInterface.getIP();
		MaxSupportFaceNum = machineInterface.getMaxSupportFaceNum();
		isIPC = machineInterface.isIpc();
		doorWorkTypeID = machineInterface.getDoorWorkTypeID();
		openDoorType = machineInterface.getOpenDoorType();
	}

	public FaceMachine(String IP, int MaxSupportFaceNum, byte openDoorType, int doorWorkTypeID, boolean isIPC) {
		this.IP = IP;
		this.isIPC = isIPC;
		this.MaxSupportFaceNum = MaxSupportFaceNum;
		this.doorWorkTypeID = doorWorkTypeID;
		this.openDoorType = openDoorType;
	}

	@Override
	public int getDoorWorkTypeID() {
		return doorWorkTypeID;
	}

	@Override
	public boolean isIpc() {
		return isIPC;
	}

	@Override
	public String getIP() {
		// A null IP comes back as an empty string, so callers never get null from here.
		return IP==null?"":IP;
	}

	@Override
	public byte getOpenDoorType() {
		return openDoorType;
	}

	@Override
	public int getMaxSupportFaceNum() {
		// Clamps non-positive counts to 1 and stores the value back; for example, 0 or -5 becomes
		// 1 on the first call and stays 1 after that.
		if (MaxSupportFaceNum <= 0) {
			MaxSupportFaceNum = 1;
		}
		return MaxSupportFaceNum;
	}

}
