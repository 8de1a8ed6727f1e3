package cn.com.zalrifen.utils.services;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;

import cn.com.zalrifen.utils.interfaces.OnPopMenuClickListener;

/**
 * 弹出的列表菜单, 每行显示 item.toString(), 点击后关闭并回调
 */
public class ShowPopMenu_ListView {

    private OnPopMenuClickListener<Object> onPopMenuClickListener;

    @SuppressWarnings("unchecked")
    public void setOnPopMenuClickListener(OnPopMenuClickListener<?> listener) {
        this.onPopMenuClickListener = (OnPopMenuClickListener<Object>) listener;
    }

    /**
     * 显示在 anchor 下方; title 和 showInCenter 不用(唯一的调用者传 null, false)
     */
    public void showPop(Activity activity, View anchor, ArrayList<?> items, String title, boolean showInCenter) {
        ListView listView = new ListView(activity);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<Object>(activity, android.R.layout.simple_list_item_1, new ArrayList<Object>(items)));

        int width = Math.max(anchor.getWidth(), activity.getResources().getDisplayMetrics().widthPixels / 2);
        PopupWindow popupWindow = new PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            popupWindow.dismiss();
            Object item = parent.getItemAtPosition(position);
            if (onPopMenuClickListener != null) {
                onPopMenuClickListener.onPopMenuClick(item, view, position);
            }
        });
        popupWindow.showAsDropDown(anchor);
    }
}
