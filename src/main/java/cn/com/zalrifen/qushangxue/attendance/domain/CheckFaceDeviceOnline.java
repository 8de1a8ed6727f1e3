/*
 * Result-coded response listing devices as DataBen entries, each pairing a status number with a
 * MAC string.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import java.util.ArrayList;

public class CheckFaceDeviceOnline extends JustForResultCode{
	private ArrayList<DataBen> Datas;

	/**
	 * Returns null until setDatas is called; there is no empty-list default.
	 */
	public ArrayList<DataBen> getDatas() {
		return Datas;
	}

	public void setDatas(ArrayList<DataBen> datas) {
		Datas = datas;
	}

	public static class DataBen {
		private int Status ;
		private String MAC;
		public int getStatus() {
			return Status;
		}
		public void setStatus(int status) {
			Status = status;
		}
		public String getMAC() {
			return MAC;
		}
		public void setMAC(String mAC) {
			MAC = mAC;
		}


	}
	
	
}
