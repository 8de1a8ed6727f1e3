/*
 * greenDAO converter that stores a list of LocaTimeDay ranges in one text column as "start-end"
 * pairs joined by ";", for example "08:00-12:00;14:00-18:00", and parses that text back into a new
 * list.
 */
package cn.com.zalrifen.qushangxue.attendance.service;

import cn.com.zalrifen.qushangxue.attendance.domain.LocaTimeDomain.LocaTimeDay;

import java.util.ArrayList;

import org.greenrobot.greendao.converter.PropertyConverter;

public class WeekLocaTimeListConver implements PropertyConverter<ArrayList<LocaTimeDay>,String>{

    @Override
    public ArrayList<LocaTimeDay> convertToEntityProperty(String databaseValue) {

        String[] sts=databaseValue.split(";");

        ArrayList<LocaTimeDay> list=new ArrayList<>();

        for (String st:sts){

            String[] days=st.split("-");
            // A piece that does not split into exactly two parts is dropped without error. This
            // covers an empty string and a time that itself contains "-".
            if (days.length==2) {
                list.add(new LocaTimeDay(days[0], days[1]));
            }

        }
        return list;
    }

    @Override
    public String convertToDatabaseValue(ArrayList<LocaTimeDay> entityProperty) {

        StringBuilder str=new StringBuilder();

        for (LocaTimeDay day:entityProperty){

            str.append(";").append(day.getStartTime()).append("-").append(day.getEndTime());
        }

        // Every pair is prefixed with ";", so removing only the first one leaves separators just
        // between pairs. An empty list yields "".
        return str.toString().replaceFirst(";","");
    }
}
