package cn.com.zalrifen.qushangxue.attendance.greendao;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Stores an ArrayList<Integer> as a JSON array.
 */
public class IntegerList2StringConvert implements PropertyConverter<ArrayList<Integer>, String> {
    private static final Gson GSON = new Gson();

    @Override
    public ArrayList<Integer> convertToEntityProperty(String databaseValue) {
        return GSON.fromJson(databaseValue, new TypeToken<ArrayList<Integer>>() {
        }.getType());
    }

    @Override
    public String convertToDatabaseValue(ArrayList<Integer> entityProperty) {
        return GSON.toJson(entityProperty);
    }
}
