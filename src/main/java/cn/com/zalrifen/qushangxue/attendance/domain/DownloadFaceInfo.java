/*
 * Immutable triple describing one face to load onto a camera: its face number, its MD5 value and
 * its serial number, all fixed at construction.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

public class DownloadFaceInfo {
	/**要下载到摄像头的编号*/
	private int FaceID;
	/**摄像头中脸的MD5值*/
	private String MD5;
	/**人脸对应的流水号*/
	private String SerialNumber;

	public DownloadFaceInfo(int faceId,String md5,String SerialNumber){
		this.FaceID = faceId;
		this.MD5 = md5;
		this.SerialNumber = SerialNumber;
	}

	public String getSerialNumber() {
		return SerialNumber;
	}

	public int getFaceID() {
		return FaceID;
	}

	public String getMD5() {
		return MD5;
	}
}
