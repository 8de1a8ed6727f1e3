/*
 * Holds the time slots configured for one weekday, together with an ICID and an open flag.
 * addNewTime is the only path that checks a slot before storing it. It compares the "HH:mm"
 * strings as plain text and rejects reversed, out-of-range or overlapping slots. After each
 * accepted slot the list is kept sorted by start time. The setter and the list-taking constructor
 * store the caller's list reference as is, so they skip these checks.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import cn.com.zalrifen.qushangxue.attendance.enums.InputLocaTimeResultType;
import cn.com.zalrifen.qushangxue.attendance.enums.WeekDayType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

//每个星期对应的时间段的JavaBean
public class LocaTimeDomain {
    private WeekDayType weekDayType;
    /**
     * Starts empty, so addNewTime can be called right after the three-argument constructor.
     */
    private ArrayList<LocaTimeDay> locaTimeDays = new ArrayList<>();
    private String ICID;
    private boolean isOpen;

    public LocaTimeDomain() {

    }

    public LocaTimeDomain(WeekDayType weekDayType, String ICID, boolean isOpen) {
        this.weekDayType = weekDayType;
        this.ICID = ICID;
        this.isOpen = isOpen;
    }

    public LocaTimeDomain(WeekDayType weekDayType, ArrayList<LocaTimeDay> locaTimeDays, String ICID, boolean isOpen) {
        this.weekDayType = weekDayType;
        this.locaTimeDays = locaTimeDays;
        this.ICID = ICID;
        this.isOpen = isOpen;
    }

    public void setWeekDayType(WeekDayType weekDayType) {
        this.weekDayType = weekDayType;
    }

    public ArrayList<LocaTimeDay> getLocaTimeDays() {
        return locaTimeDays;
    }

    public void setLocaTimeDays(ArrayList<LocaTimeDay> locaTimeDays) {
        this.locaTimeDays = locaTimeDays;
    }

    public void setICID(String ICID) {
        this.ICID = ICID;
    }

    /**
     * getIsOpen/isOpen and setIsOpen/setOpen read and write the same isOpen field.
     */
    public boolean getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    @Override
    public String toString() {
        // Prints the weekday, then the list's own bracketed form, e.g.
        // "MONDAY-[StartTime:08:00,EndTime:09:00]".
        return weekDayType + "-" + locaTimeDays.toString();
    }

    public String getICID() {
        return ICID;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public WeekDayType getWeekDayType() {
        return weekDayType;
    }

    /**
     * An immutable pair of "HH:mm" strings; nothing here checks the format, so callers rely on
     * addNewTime for validation.
     */
    public static class LocaTimeDay {
        private String StartTime, EndTime;

        public LocaTimeDay(String startTime, String endTime) {
            StartTime = startTime;
            EndTime = endTime;
        }

        @Override
        public String toString() {
            return "StartTime:" + StartTime + ",EndTime:" + EndTime;
        }

        public String getStartTime() {
            return StartTime;
        }


        public String getEndTime() {
            return EndTime;
        }
    }

    //添加新的时间段
    public InputLocaTimeResultType addNewTime(LocaTimeDay locaTimeDay) {
        // All checks compare strings as text, which orders times correctly only when hours and
        // minutes are zero-padded to two digits.
        String startTime = locaTimeDay.StartTime;
        String endTime = locaTimeDay.EndTime;
        // Runs before the range checks, so a reversed pair is reported as Error_Start_big even if
        // a bound is also out of range.
        if (startTime.compareTo(endTime) >= 0)
            return InputLocaTimeResultType.Error_Start_big;
        if (startTime.compareTo("23:59") > 0 || startTime.compareTo("00:00") < 0)
            return InputLocaTimeResultType.Error_Start_Out_Range;
        if (endTime.compareTo("23:59") > 0 || endTime.compareTo("00:00") < 0)
            return InputLocaTimeResultType.Error_End_Out_Range;
        for (LocaTimeDay tempLocalTimeDay :
                locaTimeDays) {
            // Closed-interval overlap test: touching ends count as a clash, so with 08:00-09:00
            // stored, 09:00-10:00 returns Error_Time_Repeat because "09:00" >= "09:00".
            if (tempLocalTimeDay.EndTime.compareTo(startTime) >= 0 && endTime.compareTo(tempLocalTimeDay.StartTime) >= 0)
                return InputLocaTimeResultType.Error_Time_Repeat;
        }
        // A rejected slot never reaches the list, so the list only changes on Success.
        locaTimeDays.add(locaTimeDay);
        //排序一下
        Collections.sort(locaTimeDays, new Comparator<LocaTimeDay>() {
            @Override
            public int compare(LocaTimeDay o1, LocaTimeDay o2) {
                return o1.getStartTime().compareTo(o2.StartTime);
            }
        });
        return InputLocaTimeResultType.Success;
    }
}
