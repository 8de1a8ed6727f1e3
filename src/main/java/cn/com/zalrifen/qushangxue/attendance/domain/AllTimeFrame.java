/*
 * Holds a result-coded response whose payload is a list of time groups. Each group has an ID, a
 * name and a list of OpenTime entries, and each entry gives a weekday and its open-time string.
 * Both nested classes are plain holders with getters and setters and no checks.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AllTimeFrame extends JustForResultCode implements Serializable {

	private List<OpenTimeListBean> OpenTimeList;
	public List<OpenTimeListBean> getOpenTimeList() {
		return OpenTimeList;
	}
	public void setOpenTimeList(List<OpenTimeListBean> openTimeList) {
		OpenTimeList = openTimeList;
	}

	/**
	 * Implements Serializable like the outer class, so serializing an AllTimeFrame can walk into
	 * these lists without throwing NotSerializableException.
	 */
	public static class OpenTimeListBean implements Serializable{

		private int GroupID;
		private String GroupName;
		private ArrayList<OpenTime> OpenTimeLists;
		//时间组的ID
		public int getGroupID() {
			return GroupID;
		}
		public void setGroupID(int groupID) {
			GroupID = groupID;
		}
		//时间组的名称
		public String getGroupName() {
			return GroupName;
		}
		public void setGroupName(String groupName) {
			GroupName = groupName;
		}

		public ArrayList<OpenTime> getOpenTimeLists() {
			return OpenTimeLists;
		}

		public void setOpenTimeLists(ArrayList<OpenTime> openTimeLists) {
			OpenTimeLists = openTimeLists;
		}
	}

	/**
	 * One opening-schedule entry for a weekday within a time group; the OpenTime string is stored
	 * as given and is not parsed or validated here.
	 */
	public static class OpenTime implements Serializable{
		//ID      自增量ID
		private int ID;
		//天名内的周名
		private int WeekDay;
		//周名的名称
		private String WeekDayName;
		//打开时间，格式为时间间隔之间，用英文逗号“,”隔开，其中每个时间段中间了多个时间段，第一个时间段表示在宿舍门开门时间，第二个时间段表示在卫生间门开门时间；例如：    09:00-09:30      表示09:00之09:30宿舍门可以开门。  09:40-09:50,09:55-10:00 表示09:40-09:50在宿舍开门，09:55-10:00在卫生间开门
		private String OpenTime;
		//时间组
		private int TimeGroup;
		//时间名称
		private String TimeGroupName;
		public int getID() {
			return ID;
		}
		public void setID(int ID) {
			this.ID = ID;
		}
		public int getWeekDay() {
			return WeekDay;
		}
		public void setWeekDay(int weekDay) {
			WeekDay = weekDay;
		}
		public String getWeekDayName() {
			return WeekDayName;
		}
		public void setWeekDayName(String weekDayName) {
			WeekDayName = weekDayName;
		}
		public String getOpenTime() {
			return OpenTime;
		}
		public void setOpenTime(String openTime) {
			OpenTime = openTime;
		}
		public int getTimeGroup() {
			return TimeGroup;
		}
		public void setTimeGroup(int timeGroup) {
			TimeGroup = timeGroup;
		}
		public String getTimeGroupName() {
			return TimeGroupName;
		}
		public void setTimeGroupName(String timeGroupName) {
			TimeGroupName = timeGroupName;
		}

	}
}
