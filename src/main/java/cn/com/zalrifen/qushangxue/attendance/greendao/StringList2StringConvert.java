package cn.com.zalrifen.qushangxue.attendance.greendao;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Stores an ArrayList<String> as a JSON array.
 */
public class StringList2StringConvert implements PropertyConverter<ArrayList<String>, String> {
    private static final Gson GSON = new Gson();

    @Override
    public ArrayList<String> convertToEntityProperty(String databaseValue) {
        return GSON.fromJson(databaseValue, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    @Override
    public String convertToDatabaseValue(ArrayList<String> entityProperty) {
        return GSON.toJson(entityProperty);
    }
}
