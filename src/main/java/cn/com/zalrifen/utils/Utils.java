package cn.com.zalrifen.utils;

import java.util.ArrayList;

public class Utils {

    /**
     * list 为 null 时返回一个新的空列表
     */
    public static <T> ArrayList<T> createArrayNull(ArrayList<T> list) {
        return list == null ? new ArrayList<>() : list;
    }
}
