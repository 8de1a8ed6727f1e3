/*
 * Lists LogsWithType entries from the inherited list_Data, each as one line of text colored by the
 * entry's detail type. It inflates the same row layout as RFIDLogsAdapter and uses that adapter's
 * ViewHolder with its tvLogRfid field. Changes to that layout or holder therefore affect this list
 * too.
 */
package cn.com.zalrifen.qushangxue.attendance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.zalrifen.qushangxue.attendance.R;
import cn.com.zalrifen.qushangxue.attendance.enums.LogsWithType;
import cn.com.zalrifen.utils.MyBaseAdapter;

public class RFIDCardDetailsAdapter extends MyBaseAdapter<LogsWithType> {

    public RFIDCardDetailsAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RFIDLogsAdapter.ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_adapter_rfid_logs, null);
            holder = new RFIDLogsAdapter.ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RFIDLogsAdapter.ViewHolder) convertView.getTag();
        }
        LogsWithType logsWithType = list_Data.get(position);
        // The color is set on every bind so that a recycled row takes the color of its current
        // entry rather than its previous one. The text is the entry's toString.
        holder.tvLogRfid.setTextColor(logsWithType.getLogDetailsType().getColor());
        holder.tvLogRfid.setText(logsWithType.toString());
        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.tv_log_rfid)
        TextView tvLogRfid;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
