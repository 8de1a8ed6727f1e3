package cn.com.zalrifen.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.BaseAdapter;

import java.util.Vector;

/**
 * 持有列表数据的 Adapter. setVector 在主线程里复制数据并通知 ListView,
 * 避免 "The content of the adapter has changed but ListView did not receive a notification"
 */
public abstract class IllegalStateException_Adapter<T> extends BaseAdapter {

    protected Vector<T> list_Data = new Vector<>();

    public void setVector(Vector<T> vector) {
        Runnable update = () -> {
            list_Data = vector == null ? new Vector<T>() : new Vector<T>(vector);
            notifyDataSetChanged();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            update.run();
        } else {
            new Handler(Looper.getMainLooper()).post(update);
        }
    }

    @Override
    public int getCount() {
        return list_Data.size();
    }

    @Override
    public T getItem(int position) {
        return list_Data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
