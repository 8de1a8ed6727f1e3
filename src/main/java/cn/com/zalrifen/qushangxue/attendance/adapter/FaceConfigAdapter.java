/*
 * Renders each FaceMachine in the inherited list_Data as one row showing its IP and its maximum
 * supported face count, with a delete control. Inflated rows are recycled through a ViewHolder
 * kept in the view tag. A delete tap is passed straight to the listener given at construction,
 * which decides what removal means.
 */
package cn.com.zalrifen.qushangxue.attendance.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.zalrifen.qushangxue.attendance.R;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceMachine;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnDelFaceMachineListener;
import cn.com.zalrifen.utils.MyBaseAdapter;

public class FaceConfigAdapter extends MyBaseAdapter<FaceMachine> {

    /**
     * Receives the machine of the row whose delete text was tapped. The click lambda calls it
     * without a null check, so the constructor must be given a non-null listener.
     */
    private OnDelFaceMachineListener onDelFaceMachineListener;

    public FaceConfigAdapter(Context context, OnDelFaceMachineListener onDelFaceMachineListener) {
        super(context);
        this.onDelFaceMachineListener = onDelFaceMachineListener;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated and its holder attached as the tag only when there is no recycled
        // view. The else branch relies on every recycled view's tag being this ViewHolder.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_adapter_faceconfig, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FaceMachine faceMachine = list_Data.get(position);
        // The click listener is reassigned on every bind because a recycled row may last have
        // shown a different machine. The lambda captures this position's machine.
        holder.tv_del_faceconfig.setOnClickListener(v -> {
            onDelFaceMachineListener.delOneFaceMachine(faceMachine);
        });
        holder.tv_facemachine_info_faceconfig.setText("IP:" + faceMachine.getIP() + ",支持的最大人脸数:" + faceMachine.getMaxSupportFaceNum());
        return convertView;
    }

    static class ViewHolder {
        TextView tv_del_faceconfig;
        TextView tv_facemachine_info_faceconfig;

        ViewHolder(View v) {
            tv_del_faceconfig = (TextView) v.findViewById(R.id.tv_del_faceconfig);
            tv_facemachine_info_faceconfig = (TextView) v.findViewById(R.id.tv_facemachine_info_faceconfig);
        }
    }
}
