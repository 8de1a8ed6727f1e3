/*
 * Supplies rows for a settings spinner from a list of SettingSpannerShow items, each showing a
 * title and a description. getItem returns the item at a position, so a selection can be read back
 * as a SettingSpannerShow. Only getView is overridden, so BaseAdapter's default drop-down view
 * uses this same row.
 */
package cn.com.zalrifen.qushangxue.attendance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.zalrifen.qushangxue.attendance.R;
import cn.com.zalrifen.qushangxue.attendance.domain.SettingSpannerShow;

import java.util.ArrayList;

public class SettingSpinnerAdapter extends BaseAdapter {

    private ArrayList<SettingSpannerShow> machineTypeDomains;
    private Context context;

    public SettingSpinnerAdapter(ArrayList<SettingSpannerShow> machineTypeDomains, Context context) {
        this.machineTypeDomains = machineTypeDomains;
        this.context = context;
    }

    @Override
    public int getCount() {
        return machineTypeDomains.size();
    }

    @Override
    public Object getItem(int position) {
        return machineTypeDomains.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder and its lookups are made only on inflation. Setting the tag before the
        // lookups works because the same holder object is filled in place.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_adapter_spinner, null);
            convertView.setTag(holder);
            holder.des = (TextView) convertView.findViewById(R.id.tv_des);
            holder.title = (TextView) convertView.findViewById(R.id.tv_modle);
        }
        // Both texts are set on every bind so that a recycled row never shows a previous item.
        // getDes goes to tv_des and getTitle goes to tv_modle.
        SettingSpannerShow settingSpannerShow = machineTypeDomains.get(position);
        holder.des.setText(settingSpannerShow.getDes());
        holder.title.setText(settingSpannerShow.getTitle());
        return convertView;
    }

    static class ViewHolder {
        TextView des;
        TextView title;
    }
}
