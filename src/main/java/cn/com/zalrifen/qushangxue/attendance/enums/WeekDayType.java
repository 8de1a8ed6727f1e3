/*
 * Weekdays, each with a Chinese display name and an ID that runs from Monday as 1 to Sunday as 7.
 */
package cn.com.zalrifen.qushangxue.attendance.enums;

public enum WeekDayType {
    Monday("周一", 1),
    Tuesday("周二", 2),
    Wednesday("周三", 3),
    Thursday("周四", 4),
    Friday("周五", 5),
    Saturday("周六", 6),
    Sunday("周日", 7);

    private String WeekDayName;
    private int WeekDatID;

    WeekDayType(String WeekDayName, int weekDatID) {
        this.WeekDayName = WeekDayName;
        WeekDatID = weekDatID;
    }

    public String getWeekDayName() {
        return WeekDayName;
    }

    public int getWeekDatID() {
        return WeekDatID;
    }

    /**
     * Does a linear search over values(); for example 3 gives Wednesday, while any ID outside 1 to
     * 7, such as 0, gives null, so callers must check the result.
     */
    public static WeekDayType getWeekDayByID(int id){
        for(WeekDayType weekDayType : values()){
            if(weekDayType.WeekDatID == id)
                return weekDayType;
        }
        return null;
    }
}
