/*
 * Holds a parsed message's raw text together with a face ID, a match code, an index and a data
 * string, all set once in the constructor and only read afterwards.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

public class FaceCmdFaceIDByIDBack extends FaceCmdParse{
	private String data;
	private String FaceID;
	private int MatchCode;
	private int index;
	public FaceCmdFaceIDByIDBack(String msg,String FaceID,int MatchCode,int index, String data) {
		super(msg);
		this.data = data;
		this.FaceID = FaceID;
		this.MatchCode = MatchCode;
		this.index = index;
	}
	public String getData() {
		return data;
	}
	public String getFaceID() {
		return FaceID;
	}
	public int getMatchCode() {
		return MatchCode;
	}

	public int getIndex() {
		return index;
	}
}
