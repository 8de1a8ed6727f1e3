package cn.com.zalrifen.utils;

import android.content.Context;

/**
 * 子类只需实现 getView, 数据在 list_Data 中
 */
public abstract class MyBaseAdapter<T> extends IllegalStateException_Adapter<T> {

    protected Context context;

    public MyBaseAdapter(Context context) {
        this.context = context;
    }
}
