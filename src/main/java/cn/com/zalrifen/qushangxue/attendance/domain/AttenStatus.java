/*
 * Result-coded response that carries the device's school status in ICStatusInfoBean. The bean's
 * int flags, names, card-maker details and RFID switch are all filled through setters. The only
 * derived value is isOpenFace, which reads IsEnableSamplingFace.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import java.io.Serializable;

public class AttenStatus extends JustForResultCode implements Serializable {
	private ICStatusInfoBean ICStatusInfo;
	
	
	
	public ICStatusInfoBean getICStatusInfo() {
		return ICStatusInfo;
	}

	public void setICStatusInfo(ICStatusInfoBean iCStatusInfo) {
		ICStatusInfo = iCStatusInfo;
	}

	/**
	 * Implements Serializable, like the nested CardMaker, so the whole status tree serializes
	 * together with AttenStatus.
	 */
	public static class ICStatusInfoBean implements Serializable{
		
		
		private int IsArea;//是否分区
		private String AreaName;//学校所在分校区名称,分区才有数值，为空字符串则表示非分区
		private int IsSchool;//是否分校,1:是，0:否
		private String SchoolName;//所在学校名称
		
		private int SchoolTypeID;//学校类型,1:中小学，2:职高，3:大学，4:驾校，5:其它,6:社区居委电子班牌
		private String SchoolTypeName;
		private String TypeName;//学校类型名称
		
		private int HeadType;
		
		private int SchoolID;
		
		private CardMaker CardMaker;//中控厂商信息
		
		/**IsOpenRFID=true表示体育打卡开启中*/
		private boolean IsOpenRFID;

		private int IsEnableSamplingFace;//是否启用道闸人脸采集
		
		
        public int getHeadType() {
			return HeadType;
		}

		public void setHeadType(int headType) {
			HeadType = headType;
		}

		public int getSchoolID() {
			return SchoolID;
		}

		public void setSchoolID(int schoolID) {
			SchoolID = schoolID;
		}

		public CardMaker getCardMaker() {
			return CardMaker;
		}

		public void setCardMaker(CardMaker cardMaker) {
			CardMaker = cardMaker;
		}

		public int getIsEnableSamplingFace() {
			return IsEnableSamplingFace;
		}

		public void setIsEnableSamplingFace(int isEnableSamplingFace) {
			IsEnableSamplingFace = isEnableSamplingFace;
		}
        
		/**
		 * The boolean field is exposed as isOpenRFID and setOpenRFID, so bean introspection sees a
		 * property named openRFID, not isOpenRFID.
		 */
		public boolean isOpenRFID() {
			return IsOpenRFID;
		}

		public void setOpenRFID(boolean isOpenRFID) {
			IsOpenRFID = isOpenRFID;
		}

		public int getSchoolTypeID() {
			return SchoolTypeID;
		}

		public void setSchoolTypeID(int schoolTypeID) {
			SchoolTypeID = schoolTypeID;
		}

		public String getSchoolTypeName() {
			return SchoolTypeName;
		}

		public void setSchoolTypeName(String schoolTypeName) {
			SchoolTypeName = schoolTypeName;
		}

		public String getTypeName() {
			return TypeName;
		}

		public void setTypeName(String typeName) {
			TypeName = typeName;
		}

		/**
		 * IsArea and IsSchool are stored as ints rather than booleans, so callers compare them
		 * against numbers.
		 */
		public int getIsArea() {
			return IsArea;
		}

		public void setIsArea(int isArea) {
			IsArea = isArea;
		}

		public String getAreaName() {
			return AreaName;
		}

		public void setAreaName(String areaName) {
			AreaName = areaName;
		}

		public int getIsSchool() {
			return IsSchool;
		}

		public void setIsSchool(int isSchool) {
			IsSchool = isSchool;
		}

		public String getSchoolName() {
			return SchoolName;
		}

		public void setSchoolName(String schoolName) {
			SchoolName = schoolName;
		}
        

		/**
		 * Maker ID and name pair; nothing here checks or maps the ID.
		 */
		public static class CardMaker implements Serializable{
			private int MakerID;
			private String MakerName;
			public int getMakerID() {
				return MakerID;
			}
			public void setMakerID(int makerID) {
				MakerID = makerID;
			}
			public String getMakerName() {
				return MakerName;
			}
			public void setMakerName(String makerName) {
				MakerName = makerName;
			}
		}
		
		
		/**后台下发的有没有开启人脸考勤*/
		public boolean isOpenFace(){
			// True only for the value 1; 0, 2 or any other number reads as off.
			return getIsEnableSamplingFace()==1;
		}
	}
     

}
