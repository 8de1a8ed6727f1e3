package cn.com.zalrifen.utils.interfaces;

import android.view.View;

/**
 * 弹出菜单的点击回调
 */
public interface OnPopMenuClickListener<T> {
    void onPopMenuClick(T item, View view, int position);
}
