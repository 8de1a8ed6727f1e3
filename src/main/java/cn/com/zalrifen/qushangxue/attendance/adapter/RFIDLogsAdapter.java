package cn.com.zalrifen.qushangxue.attendance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.com.zalrifen.qushangxue.attendance.R;
import cn.com.zalrifen.qushangxue.attendance.domain.RFIDDomain;
import cn.com.zalrifen.utils.MyBaseAdapter;

/**
 * RFID 读卡日志, 每次读卡一行(RFIDDomain.toString())
 */
public class RFIDLogsAdapter extends MyBaseAdapter<RFIDDomain> {

    public RFIDLogsAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_adapter_rfid_logs, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvLogRfid.setText(list_Data.get(position).toString());
        return convertView;
    }

    /**
     * The row holder of item_adapter_rfid_logs, shared with RFIDCardDetailsAdapter; the binding
     * of tvLogRfid is the one RFIDCardDetailsAdapter.ViewHolder declares.
     */
    static class ViewHolder extends RFIDCardDetailsAdapter.ViewHolder {
        ViewHolder(View view) {
            super(view);
        }
    }
}
