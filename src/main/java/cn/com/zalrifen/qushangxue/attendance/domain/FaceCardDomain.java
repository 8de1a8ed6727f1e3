/*
 * Links a roster entry and an IC card to a face. It holds the roster ID, IC card ID, serial
 * number, face data path, ICID and a nested FaceInfo with face ID, version, type, status and MD5.
 * Every field is mutable through setters. toString builds a one-line summary that leaves out ICID.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

public class FaceCardDomain {
	private long RosterID;
	private int ICCardID;
	private String SerialNumber;
	private FaceInfo FaceInfo;
	private String FaceDataPath;
	private String ICID;
	@Override
	public String toString() {
		// A missing FaceInfo prints as "null"; a present one prints its comma-joined fields, with
		// a null MD5 shown as "-".
		return new StringBuilder().append("[RosterID=")
				.append(RosterID)
				.append(",ICCardID=")
				.append(ICCardID)
				.append(",SerialNumber=")
				.append(SerialNumber)
				.append(",FaceDataPath=")
				.append(FaceDataPath)
				.append(",FaceInfo=")
				.append(getFaceInfo() == null ? "null" :getFaceInfo().toString())
				.append("]")
				.toString();
	}
	
	

	
	/**
	 * Arguments take faceDataPath before faceInfo, which differs from the field order, so callers
	 * must follow this sequence.
	 */
	public FaceCardDomain(long rosterID, int iCCardID, String serialNumber, String faceDataPath, FaceInfo faceInfo,String ICID) {
		super();
		RosterID = rosterID;
		ICCardID = iCCardID;
		SerialNumber = serialNumber;
		FaceDataPath = faceDataPath;
		FaceInfo = faceInfo;
		this.ICID = ICID;
	}



	/**
	 * Leaves every field at its Java default: 0 for the IDs, and null for the strings and
	 * FaceInfo.
	 */
	public FaceCardDomain() {
		super();
	}



	public String getFaceDataPath() {
		return FaceDataPath;
	}
	
    public String getICID() {
		return ICID;
	}

	public void setICID(String ICID) {
		this.ICID = ICID;
	}

	public void setFaceDataPath(String faceDataPath) {
		FaceDataPath = faceDataPath;
	}



	public long getRosterID() {
		return RosterID;
	}



	public void setRosterID(long rosterID) {
		RosterID = rosterID;
	}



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



	public FaceInfo getFaceInfo() {
		return FaceInfo;
	}



	public void setFaceInfo(FaceInfo faceInfo) {
		FaceInfo = faceInfo;
	}



    /**
     * Plain holder for one face record; its no-arg constructor leaves all ints at 0 and MD5 null.
     */
    public static class FaceInfo {
    	private int FaceID;
		private int FaceVersion;
		private int FaceType;
		private int FaceStatus;
		private String MD5;
		
        public FaceInfo(int faceID, int faceVersion, int faceType, int faceStatus, String md5) {
			super();
			FaceID = faceID;
			FaceVersion = faceVersion;
			FaceType = faceType;
			FaceStatus = faceStatus;
			MD5 = md5;
		}

		public String getMD5() {
			// Substitutes "-" for a null MD5, so this getter never returns null, although setMD5
			// still stores null as given.
			return MD5 ==null ? "-" : MD5;
		}
		public void setMD5(String md5) {
			MD5 = md5;
		}
		public FaceInfo(){}
		@Override
		public String toString() {
			// Example: ID 5, version 2, type 1, status 0 and no MD5 give "5,2,1,0,-".
			return FaceID+","+FaceVersion+","+FaceType+","+FaceStatus+","+getMD5();
		}
    	
		
		public int getFaceID() {
			return FaceID;
		}

		public void setFaceID(int faceID) {
			FaceID = faceID;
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
    }
	
	
}
