/*
 * Holds a parsed message's raw text together with a face ID, a start and an end index, and a
 * single index; all are set in the constructor and only read afterwards.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

public class FaceCmdGetFaceID extends FaceCmdParse {
	private String faceID;
	private int startIndex;
	private int endIndex;
	private int index;

	public FaceCmdGetFaceID(String msg, String faceID, int startIndex, int endIndex, int index) {
		super(msg);
		this.faceID = faceID;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.index = index;

	}

	public int getIndex() {
		return index;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public String getFaceID() {
		return faceID;
	}
}
