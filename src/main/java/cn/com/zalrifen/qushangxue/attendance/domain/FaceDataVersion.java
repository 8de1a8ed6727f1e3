/*
 * Pairs a face ID string with a data version number; both can be changed through setters, and
 * FaceDataWithPath builds on this class.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

public class FaceDataVersion {
	private int DataVersion;
	private String FaceID;
	public int getDataVersion() {
		return DataVersion;
	}
	public void setDataVersion(int dataVersion) {
		DataVersion = dataVersion;
	}
	public String getFaceID() {
		return FaceID;
	}
	public void setFaceID(String faceID) {
		FaceID = faceID;
	}
	public FaceDataVersion(int dataVersion, String faceID) {
		super();
		DataVersion = dataVersion;
		FaceID = faceID;
	}
	
	
}
