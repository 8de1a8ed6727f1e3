/*
 * Holds a parsed message's raw text and a list of face IDs; the getter returns the stored list
 * itself rather than a copy.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import java.util.ArrayList;

public class FaceCmdNeedUpdataFaceIDs extends FaceCmdParse{
	private ArrayList<String> faceIDs;

	public FaceCmdNeedUpdataFaceIDs(String msg, ArrayList<String> faceIDs) {
		super(msg);
		this.faceIDs = faceIDs;
	}

	public ArrayList<String> getFaceIDs() {
		return faceIDs;
	}
	
	
}
