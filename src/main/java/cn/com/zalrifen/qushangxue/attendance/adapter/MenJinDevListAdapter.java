/*
 * Shows access-control devices as a checkable list. Each row's text is built from the device ID
 * and network settings. Report-server, door and clock details are added only when present. The
 * text is white for devices whose isFindInConFig is true and gray otherwise. The checkbox and the
 * settings button pass the row's MenJinDevDomain to the two listeners given to the constructor.
 * The tick is read from isChoice on every bind, so the checkbox listener must update that flag for
 * the state to survive scrolling.
 */
package cn.com.zalrifen.qushangxue.attendance.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.zalrifen.qushangxue.attendance.R;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDevDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDoorDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinReportServerDomain;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnMenJinDevSettingCallBackListener;

import java.util.ArrayList;

public class MenJinDevListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied; getCount and getView read it directly, so changes to it show
     * on the next refresh.
     */
    private ArrayList<MenJinDevDomain> jinDevDomains;
    private OnMenJinDevSettingCallBackListener onMenJinDevSettingCallBackListener;
    private OnCBClickListener onCBClickListener; //checkBox选中回调

    public MenJinDevListAdapter(Context context, ArrayList<MenJinDevDomain> jinDevDomains, OnMenJinDevSettingCallBackListener onMenJinDevSettingCallBackListener, OnCBClickListener onCBClickListener) {
        this.onCBClickListener = onCBClickListener;
        this.context = context;
        this.jinDevDomains = jinDevDomains;
        this.onMenJinDevSettingCallBackListener = onMenJinDevSettingCallBackListener;
    }

    @Override
    public int getCount() {
        return jinDevDomains.size();
    }

    @Override
    public Object getItem(int position) {
        return jinDevDomains.get(position);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // The holder and its view lookups are created only when a row is inflated; recycled rows
        // reuse the tag.
        if (view != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.item_adapter_devlist, null);
            holder.tv_id_devlist = (TextView) view.findViewById(R.id.tv_id_devlist);
            holder.cb_choice_devlist = (CheckBox) view.findViewById(R.id.cb_choice_devlist);
            holder.btn_setname_devlist = (Button) view.findViewById(R.id.btn_setname_devlist);
            view.setTag(holder);
        }

        MenJinDevDomain menJinDevDomain = jinDevDomains.get(position);
        StringBuilder idSb = new StringBuilder();
        idSb.append("ID(S/N):");
        idSb.append(menJinDevDomain.getDeviceID());
        idSb.append("\t\t[IP地址:");
        idSb.append(menJinDevDomain.getIPAddr());
        idSb.append(",子网掩码:");
        idSb.append(menJinDevDomain.getSubnetMask());
        idSb.append(",默认网关:");
        idSb.append(menJinDevDomain.getDefaultGateway());
        idSb.append("]");
        MenJinReportServerDomain jinReportServerDomain = menJinDevDomain.getJinReportServerDomain();
        // The report-server line is added only when a server is known, and its text comes from
        // that domain's toString.
        if (jinReportServerDomain != null) {
            idSb.append("\n\t\t接收服务器 :");
            idSb.append(jinReportServerDomain.toString());
        }
        // getJinDoorDomains must return a non-null list, since its size is read without a check.
        ArrayList<MenJinDoorDomain> jinDoorDomains = menJinDevDomain.getJinDoorDomains();
        // The door section appears only for a non-empty list. Each door formats itself through
        // toString(context), so any separators between doors come from that method.
        if (jinDoorDomains.size() != 0) {
            idSb.append(" \n\t\t门信息:");
            for (int i = 0; i < jinDoorDomains.size(); i++) {
                idSb.append(jinDoorDomains.get(i).toString(context));
            }
        }

        // The clock line is skipped while no device time is set.
        if (menJinDevDomain.getMenJinTime() != null) {
            idSb.append("\n\t\t门禁系统时间:");
            idSb.append(menJinDevDomain.getMenJinTime());
        }

        holder.tv_id_devlist.setText(idSb.toString());
        // The tick comes from the model on every bind. Because a click listener is used, this
        // setChecked does not call onCBCLick.
        holder.cb_choice_devlist.setChecked(menJinDevDomain.isChoice());
        holder.cb_choice_devlist.setOnClickListener(v -> {
            onCBClickListener.onCBCLick(menJinDevDomain);
        });
        holder.btn_setname_devlist.setOnClickListener(v -> {
            onMenJinDevSettingCallBackListener.OnClickMenJinSetting(menJinDevDomain);
        });
        // The color is set in both branches so that a recycled row never keeps the previous
        // device's color.
        if (menJinDevDomain.isFindInConFig()) {
            holder.tv_id_devlist.setTextColor(Color.WHITE);
        } else {
            holder.tv_id_devlist.setTextColor(Color.GRAY);
        }
        return view;
    }

    /**
     * Callback for the row checkbox; it receives the row's device.
     */
    public interface OnCBClickListener {
        void onCBCLick(MenJinDevDomain menJinDevDomain);
    }

    static class ViewHolder {
        TextView tv_id_devlist; //搜索到的设备信息
        CheckBox cb_choice_devlist; //是否选中
        Button btn_setname_devlist; //设置按钮
    }
}
