/*
 * Lists configured RFID readers from the inherited list_Data, one row per RFIDDevDomain with a
 * title, an edit button and a delete icon. Edit and delete taps pass the row's domain to the
 * OnRFIDDevChangeListener given to the constructor. Both lambdas check that listener for null, so
 * with a null listener the two controls do nothing.
 */
package cn.com.zalrifen.qushangxue.attendance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.zalrifen.qushangxue.attendance.R;
import cn.com.zalrifen.qushangxue.attendance.domain.RFIDDevDomain;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnRFIDDevChangeListener;
import cn.com.zalrifen.utils.MyBaseAdapter;

public class RFIDDevAdapter extends MyBaseAdapter<RFIDDevDomain> {
    private OnRFIDDevChangeListener onRFIDDevChangeListener;

    public RFIDDevAdapter(Context context, OnRFIDDevChangeListener onRFIDDevChangeListener) {
        super(context);
        this.onRFIDDevChangeListener = onRFIDDevChangeListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_adapter_rfid_dev, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final RFIDDevDomain rfidDevDomain = list_Data.get(position);
        holder.tvTitleRfidDev.setText(String.format("阅读器IP ：%s ,编号 ：%s", rfidDevDomain.getIdentification(),
                rfidDevDomain.getIndex()));
        // The listeners are rebound on every call and capture the current position's domain, so a
        // recycled row never acts on an earlier reader.
        holder.btnModRfidDev.setOnClickListener(v -> {
            if (onRFIDDevChangeListener != null)
                onRFIDDevChangeListener.modRFIDDev(rfidDevDomain);
        });
        holder.iv_del_rfid_dev.setOnClickListener(v -> {
            if (onRFIDDevChangeListener != null)
                onRFIDDevChangeListener.delRFIDDev(rfidDevDomain);
        });
        return convertView;
    }

    /**
     * ButterKnife fills these three fields in the constructor from the ids in their annotations.
     * Each field's type must match its view in the layout or the binding fails.
     */
    static class ViewHolder {
        @BindView(R.id.tv_title_rfid_dev)
        TextView tvTitleRfidDev;
        @BindView(R.id.btn_mod_rfid_dev)
        Button btnModRfidDev;
        @BindView(R.id.iv_del_rfid_dev)
        ImageView iv_del_rfid_dev;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
