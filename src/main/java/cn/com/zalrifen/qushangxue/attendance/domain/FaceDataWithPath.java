/*
 * Extends the face ID and data version pair with an MD5 string and a path, all of which can be set
 * after construction.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

public class FaceDataWithPath extends FaceDataVersion {
	private String MD5;
	private String Path;

	public FaceDataWithPath(int dataVersion, String faceID, String mD5, String path) {
		super(dataVersion, faceID);
		MD5 = mD5;
		Path = path;
	}

	public String getMD5() {
		return MD5;
	}

	public void setMD5(String mD5) {
		MD5 = mD5;
	}

	public String getPath() {
		return Path;
	}

	public void setPath(String path) {
		Path = path;
	}

}
