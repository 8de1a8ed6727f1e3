/*
 * Feeds an expandable list with a two-level view of RFID card statistics. Each group is an
 * RFIDDevStatistics for one reader, and its children are that reader's RFIDCardStatistics entries.
 * Counts and items are read straight from the nested lists on every call, so a group header's card
 * count always matches its number of children. Groups and children use separate layouts and
 * separate ButterKnife holders, ViewHolder and ViewHolderC, each stored in its row's tag.
 */
package cn.com.zalrifen.qushangxue.attendance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.zalrifen.qushangxue.attendance.R;
import cn.com.zalrifen.qushangxue.attendance.domain.RFIDCardStatistics;
import cn.com.zalrifen.qushangxue.attendance.domain.RFIDDevStatistics;

import java.util.ArrayList;

public class RFIDCardStatisticsAdapter extends BaseExpandableListAdapter {

    private ArrayList<RFIDDevStatistics> rfidDevStatistics;
    private Context context;

    public RFIDCardStatisticsAdapter(ArrayList<RFIDDevStatistics> rfidDevStatistics, Context context) {
        this.rfidDevStatistics = rfidDevStatistics;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return rfidDevStatistics.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count is the size of the group's card list. That list must be non-null, since
        // it is used without a check.
        return rfidDevStatistics.get(groupPosition).getRfidCardStatistics().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return rfidDevStatistics.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return rfidDevStatistics.get(groupPosition).getRfidCardStatistics().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * 显示父节点
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.itme_adapter_expand_logs, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The header states the reader identifier from getDev and the size of its card list, so a
        // group with 3 children shows 3 in its text.
        RFIDDevStatistics rfidDevStatistic = rfidDevStatistics.get(groupPosition);
        holder.tvDevRfid.setText(
                "机器标识:" + rfidDevStatistic.getDev() + ",一共统计 " + rfidDevStatistic.getRfidCardStatistics().size() + " 张卡");
        return convertView;
    }

    /**
     * 显示子节点
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ViewHolderC holderC;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.itme_adapter_expand_logsq, null);
            holderC = new ViewHolderC(convertView);
            convertView.setTag(holderC);
        } else {
            holderC = (ViewHolderC) convertView.getTag();
        }
        // Children inflate their own layout and holder; the text shown is the card statistic's
        // toString.
        RFIDCardStatistics rfidCardStatistics = rfidDevStatistics.get(groupPosition).getRfidCardStatistics().get
                (childPosition);
        holderC.tvDev1Rfid.setText(rfidCardStatistics.toString());
        return convertView;
    }

    /**
     * Holder for child rows; ButterKnife binds its single text view when the holder is built.
     */
    static class ViewHolderC {
        @BindView(R.id.tv_dev_1_rfid)
        TextView tvDev1Rfid;

        ViewHolderC(View view) {
            ButterKnife.bind(this, view);
        }
    }


    /**
     * Holder for group header rows; ButterKnife binds its single text view when the holder is
     * built.
     */
    static class ViewHolder {
        @BindView(R.id.tv_dev_rfid)
        TextView tvDevRfid;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Returning true keeps every child row enabled, so taps on children are delivered as child
     * clicks.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
