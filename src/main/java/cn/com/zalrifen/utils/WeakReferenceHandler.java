package cn.com.zalrifen.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 弱引用持有对象的 Handler(主线程). 对象已被回收时丢弃消息
 */
public abstract class WeakReferenceHandler<T> extends Handler {

    private final WeakReference<T> reference;

    public WeakReferenceHandler(T referent) {
        super(Looper.getMainLooper());
        reference = new WeakReference<>(referent);
    }

    @Override
    public void handleMessage(Message msg) {
        T referent = reference.get();
        if (referent != null) {
            WeakReferenceHandleMessage(referent, msg);
        }
    }

    public abstract void WeakReferenceHandleMessage(T referent, Message msg);
}
