/*
 * greenDAO converter that stores a WeekDayType as the integer from getWeekDatID and rebuilds it
 * through WeekDayType.getWeekDayByID, so those two lookups must stay inverse to each other.
 */
package cn.com.zalrifen.qushangxue.attendance.service;

import cn.com.zalrifen.qushangxue.attendance.enums.WeekDayType;

import org.greenrobot.greendao.converter.PropertyConverter;

public class WeekDayConver implements PropertyConverter<WeekDayType, Integer> {

    @Override
    public WeekDayType convertToEntityProperty(Integer databaseValue) {
        return WeekDayType.getWeekDayByID(databaseValue);
    }

    @Override
    public Integer convertToDatabaseValue(WeekDayType entityProperty) {
        return entityProperty.getWeekDatID();
    }
}
