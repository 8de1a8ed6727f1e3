/*
 * Lookup and check helpers over in-memory lists of door controllers and their doors. The lookups
 * match by device id, door id or a door's CO_IP and return the first match or null. The checks
 * confirm that a device list is non-empty and that some entry is chosen; when a Handler is given
 * they pass code 2 and a prompt text to EMessage.obtain.
 */
package cn.com.zalrifen.qushangxue.attendance.menjin;

import android.os.Handler;
import android.text.TextUtils;

import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDevDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDevNeedFindDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDoorDomain;
import cn.com.zalrifen.qushangxue.attendance.enums.MenJinStatusType;
import cn.com.zalrifen.utils.EMessage;

import java.util.ArrayList;
import java.util.List;

public class MenJinTools {
	/**
	 * Returns the CO_IP of the first door whose device id and door id both equal jin's, or null if
	 * none match; jinDoors and jin must not be null.
	 */
	public static String getIpByDoorInfo(List<MenJinDoorDomain> jinDoors, MenJinDoorDomain jin) {
		for (MenJinDoorDomain menJinDoorDomain : jinDoors) {
			if (menJinDoorDomain.getDeviceID() == jin.getDeviceID()
					&& menJinDoorDomain.getDoorID() == jin.getDoorID()) {
				return menJinDoorDomain.getCO_IP();
			}
		}
		return null;
	}

	/**
	 * Walks every door of every device and returns the first door whose CO_IP is non-empty and
	 * equals face_device_camera_ip; a null or empty CO_IP never matches.
	 */
	public static MenJinDoorDomain getJinDoorDomainByFaceIP(List<MenJinDevNeedFindDomain> addDevList, String face_device_camera_ip) {
		for (MenJinDevNeedFindDomain devDomain : addDevList) {
			ArrayList<MenJinDoorDomain> devDomains = devDomain.getMenJinDevDomain().getJinDoorDomains();
			for (MenJinDoorDomain doorDomain : devDomains) {
				if (!TextUtils.isEmpty(doorDomain.getCO_IP()) && doorDomain.getCO_IP().equals(face_device_camera_ip)) {
					return doorDomain;
				}
			}
		}
		return null;
	}

	/**
	 * The outer loop goes on after a device whose doors lack doorId, so when a device id is listed
	 * twice each entry is searched; null means no device/door pair matched.
	 */
	public static MenJinDoorDomain getJinDoorDomainByID(List<MenJinDevNeedFindDomain> addDevList, int devId, int doorId) {
		for (int i = 0; i < addDevList.size(); i++) {
			MenJinDevDomain dev = addDevList.get(i).getMenJinDevDomain();
			if (dev.getDeviceID() == devId) {
				ArrayList<MenJinDoorDomain> menDoor = dev.getJinDoorDomains();
				for (int j = 0; j < menDoor.size(); j++) {
					MenJinDoorDomain doordomain = menDoor.get(j);
					if (doordomain.getDoorID() == doorId) {
						return doordomain;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Same search as the overload above, but over plain device objects instead of wrapped entries.
	 */
	public static MenJinDoorDomain getJinDoorDomainByID(ArrayList<MenJinDevDomain> addDevList, int devId, int doorId) {
		for (int i = 0; i < addDevList.size(); i++) {
			MenJinDevDomain dev = addDevList.get(i);
			if (dev.getDeviceID() == devId) {
				ArrayList<MenJinDoorDomain> menDoor = dev.getJinDoorDomains();
				for (int j = 0; j < menDoor.size(); j++) {
					MenJinDoorDomain doordomain = menDoor.get(j);
					if (doordomain.getDoorID() == doorId) {
						return doordomain;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Matches on device id only among entries whose status is ONLINE; getHadMenJinDevDomainByIDAll
	 * does the same lookup without the status check.
	 */
	public static MenJinDevDomain getHadMenJinDevDomainByID(List<MenJinDevNeedFindDomain> list, int devID) {
		if (list == null)
			return null;
		for (int i = 0; i < list.size(); i++) {
			MenJinDevDomain domain = list.get(i).getMenJinDevDomain();
			// 只返回在线的设备
			if (list.get(i).getJinStatusType() == MenJinStatusType.ONLINE && domain.getDeviceID() == devID) {
				return domain;
			}
		}
		return null;
	}

	static MenJinDevDomain getHadMenJinDevDomainByIDAll(List<MenJinDevNeedFindDomain> list, int devID) {
		if (list == null)
			return null;
		for (int i = 0; i < list.size(); i++) {
			MenJinDevDomain domain = list.get(i).getMenJinDevDomain();
			if (domain.getDeviceID() == devID) {
				return domain;
			}
		}
		return null;
	}

	public static MenJinDevDomain getMenJinDevDomainByID(ArrayList<MenJinDevDomain> addDevList, int devID) {
		if (addDevList == null)
			return null;
		for (int i = 0; i < addDevList.size(); i++) {
			MenJinDevDomain domain = addDevList.get(i);
			if (domain.getDeviceID() == devID) {
				return domain;
			}
		}
		return null;
	}

	/**
	 * For the first entry with dom's device id, copies gateway, IP, mask and version from dom onto
	 * it and returns true; with no match the list is left unchanged and false is returned.
	 */
	public static boolean isContent2Mod(ArrayList<MenJinDevDomain> modList, MenJinDevDomain dom) {
		for (int i = 0; i < modList.size(); i++) {
			MenJinDevDomain domain = modList.get(i);
			if (domain.getDeviceID() == dom.getDeviceID()) {
				domain.setDefaultGateway(dom.getDefaultGateway());
				domain.setIPAddr(dom.getIPAddr());
				domain.setSubnetMask(dom.getSubnetMask());
				domain.setVersion(dom.getVersion());
				return true;
			}
		}
		return false;
	}

	/**
	 * A non-empty list returns true; otherwise, if handler is not null, code 2 and a prompt go to
	 * EMessage.obtain before false is returned.
	 */
	private static boolean checkHadDev(ArrayList<MenJinDevDomain> list, Handler handler) {
		if (list != null && list.size() != 0)
			return true;
		if (handler != null) {
			EMessage.obtain(handler, 2, "请先查找设备");
		}
		return false;
	}

	/**
	 * Returns -1 for a null or empty list; otherwise returns the number of entries marked as
	 * chosen, which may be 0.
	 */
	public static int checkHadChoiceDevNum(ArrayList<MenJinDevDomain> list, Handler handler) {
		if (!checkHadDev(list, handler)) {
			return -1;
		}
		int devNum = 0;
		for (int i = 0; i < list.size(); i++) {
			MenJinDevDomain domain = list.get(i);
			if (domain.isChoice()) {
				devNum++;
			}
		}
		return devNum;
	}

	/**
	 * Boolean form of checkHadChoiceDevNum; when the list has devices but none is chosen, it also
	 * passes code 2 and a prompt to EMessage.obtain.
	 */
	public static boolean checkHadChoiceDev(ArrayList<MenJinDevDomain> list, Handler handler) {
		if (!checkHadDev(list, handler)) {
			return false;
		}
		int devNum = 0;
		for (int i = 0; i < list.size(); i++) {
			MenJinDevDomain domain = list.get(i);
			if (domain.isChoice()) {
				devNum++;
			}
		}
		if (devNum == 0) {
			if (handler != null) {
				EMessage.obtain(handler, 2, "请勾选设备");
			}
			return false;
		}
		return true;
	}
}
