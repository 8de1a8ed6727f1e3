/*
 * Holds the device settings sent by the server: data version, server time, ICID values, device
 * type, GPS server, face-match threshold and the roster list. Some getters change what they
 * return. The face threshold is capped, and the data version reads as 0 under a debug flag. The
 * roster list is created on first read, so callers never get null from getRosters.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import cn.com.zalrifen.utils.interfaces.DebugValuse;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable, so the field set must stay compatible with serialVersionUID 1.
 */
public class MachineBaseInfo extends JustForResultCode implements Serializable {

	private static final long serialVersionUID = 1L;
	private int DataVersion;
	private String ServerDateTime, ICID,ICIDIdentification;
	private ArrayList<Rosters> Rosters;
	private int FaceMacthValue;//人脸识别度值!

	public MachineBaseInfo() {

	}

	/**
	 * Leaves Rosters unset; getRosters fills it in lazily.
	 */
	public MachineBaseInfo(String ICIDIdentification, int dataVersion, String serverDateTime, int TypeID, ServerDomain gpsServer, int faceMacthValue, String iCID) {

		this.ICIDIdentification = ICIDIdentification;
		DataVersion = dataVersion;
		ServerDateTime = serverDateTime;
		this.TypeID = TypeID;
		GPSServer = gpsServer;
		FaceMacthValue = faceMacthValue;
		ICID = iCID;

	}

	public String getICID() {
		return ICID;
	}

	public void setICID(String iCID) {
		ICID = iCID;
	}

	public int getFaceMacthValue() {
		// Any stored value above 10000 is replaced with 6000 and written back to the field, e.g.
		// 12000 reads as 6000 from then on; values up to 10000 pass unchanged.
		if (FaceMacthValue > 10000) {
			FaceMacthValue = 6000;
		}
		return FaceMacthValue;
	}

	public void setFaceMacthValue(int faceMacthValue) {
		FaceMacthValue = faceMacthValue;
	}

	public int getTypeID() {
		return TypeID;
	}

	public void setTypeID(int typeID) {
		TypeID = typeID;
	}

	private ServerDomain GPSServer;

	private int TypeID;//设备类型

	public ServerDomain getGPSServer() {
		return GPSServer;
	}

	public void setGPSServer(ServerDomain gPSServer) {
		GPSServer = gPSServer;
	}

	public String getServerDateTime() {
		return ServerDateTime;
	}

	public void setServerDateTime(String serverDateTime) {
		ServerDateTime = serverDateTime;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("DataVersion=" + DataVersion + ",ServerDateTime=" + ServerDateTime + "\n");
		// Prints "Rosters=null" when getRosters has not yet been called and no list was set.
		sb.append((Rosters == null ? "Rosters=null" : Rosters.toString()) + "\n");
		return sb.toString();
	}

	public int getDataVersion() {
		// Under the debug flag 0 is always reported, whatever the stored version is.
		if (DebugValuse.debug_getRosterInfoAlways) {
			return 0;
		}
		return DataVersion;
	}

	public void setDataVersion(int dataVersion) {
		DataVersion = dataVersion;
	}

	public ArrayList<Rosters> getRosters() {
		// Creates and keeps an empty list, so items added to the returned list stay in this
		// object.
		if (Rosters == null) {
			Rosters = new ArrayList<Rosters>();
		}
		return Rosters;
	}

	public void setRosters(ArrayList<Rosters> rosters) {
		Rosters = rosters;
	}

	public String getICIDIdentification() {
		return ICIDIdentification;
	}

	public void setICIDIdentification(String iCIDIdentification) {
		ICIDIdentification = iCIDIdentification;
	}

}
