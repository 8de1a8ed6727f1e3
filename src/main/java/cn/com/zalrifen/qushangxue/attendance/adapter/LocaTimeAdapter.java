/*
 * Shows one row per LocaTimeDomain: a weekday with an on/off checkbox, an add icon and a wrapping
 * set of time ranges. On every bind the time ranges are rebuilt as MyTimeTextView chips inside the
 * row's FlowLayout. Adding a range, clicking the checkbox and tapping a chip are all delegated to
 * OnAddNewLocaTimeListener. The adapter never changes the domain objects itself, so the listener
 * must update the data and refresh the list for a change to stay visible.
 */
package cn.com.zalrifen.qushangxue.attendance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import cn.com.zalrifen.qushangxue.attendance.R;
import cn.com.zalrifen.qushangxue.attendance.domain.LocaTimeDomain;
import cn.com.zalrifen.qushangxue.attendance.view.FlowLayout;
import cn.com.zalrifen.qushangxue.attendance.view.MyTimeTextView;
import cn.com.zalrifen.utils.MyBaseAdapter;

import java.util.ArrayList;

public class LocaTimeAdapter extends MyBaseAdapter<LocaTimeDomain> {
    /**
     * Callbacks: addNewLocaTime fires for the add icon and checkChange for the weekday checkbox.
     * delLocaTime fires for a tapped chip and receives both the weekday domain and the exact
     * LocaTimeDay that chip shows.
     */
    public interface OnAddNewLocaTimeListener {
        void addNewLocaTime(LocaTimeDomain locaTimeDomain);

        void checkChange(LocaTimeDomain locaTimeDomain);

        void delLocaTime(LocaTimeDomain locaTimeDomain, LocaTimeDomain.LocaTimeDay locaTimeDay);
    }

    private OnAddNewLocaTimeListener onAddNewLocaTimeListener;

    public LocaTimeAdapter(Context context, OnAddNewLocaTimeListener onAddNewLocaTimeListener) {
        super(context);
        this.onAddNewLocaTimeListener = onAddNewLocaTimeListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_adapter_locatime, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final LocaTimeDomain domain = list_Data.get(position);
        holder.iv_add_new_loca_time.setOnClickListener(v -> {
            onAddNewLocaTimeListener.addNewLocaTime(domain);
        });
        // A click listener is used rather than a checked-change listener, so the setChecked call
        // made while binding does not fire checkChange.
        holder.cb_weekday_loca_time.setOnClickListener(v -> {
            onAddNewLocaTimeListener.checkChange(domain);
        });
        // The checked state is restored from isOpen on every bind, so the listener must update
        // that flag or a recycled row reverts the tick.
        holder.cb_weekday_loca_time.setChecked(domain.isOpen());
        holder.cb_weekday_loca_time.setText(domain.getWeekDayType().getWeekDayName());

        // Chips left from the previous bind of a recycled row are cleared first. Without this,
        // time ranges from other weekdays would pile up in the layout.
        holder.fl_loca_time.removeAllViews();
        ArrayList<LocaTimeDomain.LocaTimeDay> locaTimeDays = domain.getLocaTimeDays();
        for (int i = 0; i < locaTimeDays.size(); i++) {
            MyTimeTextView myTimeTextView = new MyTimeTextView(context);
            LocaTimeDomain.LocaTimeDay locaTimeDay = locaTimeDays.get(i);
            // The label is the start and end joined by a dash; for example, start 08:00 and end
            // 12:00 give 08:00-12:00.
            myTimeTextView.setText(locaTimeDay.getStartTime() + "-" + locaTimeDay.getEndTime());
            // Both -2 values are ViewGroup.LayoutParams.WRAP_CONTENT, so each chip sizes to its
            // text. Index i keeps the chips in list order.
            holder.fl_loca_time.addView(myTimeTextView, i, new ViewGroup.MarginLayoutParams(-2, -2));
            myTimeTextView.setOnClickListener(v -> onAddNewLocaTimeListener.delLocaTime(domain, locaTimeDay));
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView iv_add_new_loca_time;
        CheckBox cb_weekday_loca_time;
        FlowLayout fl_loca_time;

        ViewHolder(View v) {
            iv_add_new_loca_time = (ImageView) v.findViewById(R.id.iv_add_new_loca_time);
            cb_weekday_loca_time = (CheckBox) v.findViewById(R.id.cb_weekday_loca_time);
            fl_loca_time = (FlowLayout) v.findViewById(R.id.fl_loca_time);
        }
    }
}
