/*
 * Holds two lists, face data records and card records, each typed by a nested static class with
 * plain getters and setters. Each list getter passes the stored field through
 * Utils.createArrayNull and stores the result back before returning it, so the caller and the
 * object share the same list afterwards. Both nested types carry an ICCardID field, the only field
 * they have in common.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import cn.com.zalrifen.utils.Utils;

import java.util.ArrayList;

public class FaceInfoNet {
	private ArrayList<FaceDatas> FaceDatas;
	private ArrayList<FaceCards> FaceCards;

	public ArrayList<cn.com.zalrifen.qushangxue.attendance.domain.FaceInfoNet.FaceCards> getFaceCards() {
		return FaceCards = Utils.createArrayNull(FaceCards);
	}

	public void setFaceCards(
			ArrayList<cn.com.zalrifen.qushangxue.attendance.domain.FaceInfoNet.FaceCards> faceCards) {
		// A setter may store null, and the next getFaceCards call then passes that null to
		// createArrayNull.
		FaceCards = faceCards;
	}

	public ArrayList<cn.com.zalrifen.qushangxue.attendance.domain.FaceInfoNet.FaceDatas> getFaceDatas() {
		return FaceDatas = Utils.createArrayNull(FaceDatas);
	}

	public void setFaceDatas(
			ArrayList<cn.com.zalrifen.qushangxue.attendance.domain.FaceInfoNet.FaceDatas> faceDatas) {
		FaceDatas = faceDatas;
	}

	public static class FaceDatas {
		private int FaceID;
		private int ICCardID;
		private int FaceVersion;
		private int FaceType;
		private int FaceStatus;
		/**
		 * MD5 is the only field of a face data record that is not an int.
		 */
		private String MD5;

		public int getFaceID() {
			return FaceID;
		}

		public void setFaceID(int faceID) {
			FaceID = faceID;
		}

		public int getICCardID() {
			return ICCardID;
		}

		public void setICCardID(int iCCardID) {
			ICCardID = iCCardID;
		}

		public int getFaceVersion() {
			return FaceVersion;
		}

		public void setFaceVersion(int faceVersion) {
			FaceVersion = faceVersion;
		}

		public int getFaceType() {
			return FaceType;
		}

		public void setFaceType(int faceType) {
			FaceType = faceType;
		}

		public int getFaceStatus() {
			return FaceStatus;
		}

		public void setFaceStatus(int faceStatus) {
			FaceStatus = faceStatus;
		}

		public String getMD5() {
			return MD5;
		}

		public void setMD5(String mD5) {
			MD5 = mD5;
		}
	}

	public static class FaceCards {
		private int ICCardID;
		private String SerialNumber;

		public int getICCardID() {
			return ICCardID;
		}

		public void setICCardID(int iCCardID) {
			ICCardID = iCCardID;
		}

		public String getSerialNumber() {
			return SerialNumber;
		}

		public void setSerialNumber(String serialNumber) {
			SerialNumber = serialNumber;
		}
	}
}
