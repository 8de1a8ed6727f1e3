/*
 * Lists links between a face machine and the access-control doors tied to it, as held in
 * FaceConnDomain objects. Each row shows the machine IP on the first text view and a summary of
 * linked doors on the second, rebuilt on every bind. Taps on the edit button and the delete icon
 * go to the OnFaceConnItemClick set through setOnFaceConnItemClick. That setter must be called
 * before any row can be tapped, because the lambdas call it without a null check. The backing
 * ArrayList is stored by reference, not copied, so changes the caller makes to it appear on the
 * next refresh.
 */
package cn.com.zalrifen.qushangxue.attendance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.zalrifen.qushangxue.attendance.R;
import cn.com.zalrifen.qushangxue.attendance.domain.DoorWithIP;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceConnDomain;

import java.util.ArrayList;

public class FaceConnAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<FaceConnDomain> faceConnDomains;

    /**
     * Callbacks for the two row actions: faceConnClick for the edit button and delFaceConn for the
     * delete icon. Both receive the FaceConnDomain of the tapped row.
     */
    public interface OnFaceConnItemClick {
        void faceConnClick(FaceConnDomain faceConnDomain);

        void delFaceConn(FaceConnDomain faceConnDomain);
    }

    private OnFaceConnItemClick onFaceConnItemClick;

    public FaceConnAdapter(Context context, ArrayList<FaceConnDomain> faceConnDomains) {
        this.context = context;
        this.faceConnDomains = faceConnDomains;
    }

    public void setOnFaceConnItemClick(OnFaceConnItemClick onFaceConnItemClick) {
        this.onFaceConnItemClick = onFaceConnItemClick;
    }

    @Override
    public int getCount() {
        return faceConnDomains.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up once per inflated row and cached in the holder, so rebinding a
        // recycled row skips findViewById.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_dialog_face_conn_result, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.btn_face_conn = (Button) convertView.findViewById(R.id.btn_face_conn);
            holder.tv_machine_1_face_conn = (TextView) convertView.findViewById(R.id.tv_machine_1_face_conn);
            holder.tv_machine_2_face_conn = (TextView) convertView.findViewById(R.id.tv_machine_2_face_conn);
            holder.iv_del_face_conn = (ImageView) convertView.findViewById(R.id.iv_del_face_conn);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FaceConnDomain faceConnDomain = faceConnDomains.get(position);
        holder.tv_machine_1_face_conn.setText(faceConnDomain.getIP());
        StringBuilder sb = new StringBuilder();

        // getDoorWithIPS must return a non-null list, since its size is read directly.
        ArrayList<DoorWithIP> doorWithIPS = faceConnDomain.getDoorWithIPS();

        if (doorWithIPS.size() == 0) {
            sb.append("还没有关联门禁设备");
        } else {
            sb.append("关联的门禁设备：");
            for (DoorWithIP doorWithIP : doorWithIPS) {
                sb.append("\n");
                sb.append(doorWithIP.getName());
                sb.append("[");
                sb.append(doorWithIP.getIP());
                sb.append("]");
            }
        }
        holder.tv_machine_2_face_conn.setText(sb.toString());//关联门禁name

        // Both listeners are set on every bind so that a recycled row never acts on a previous
        // row's domain.
        holder.btn_face_conn.setOnClickListener(v -> //修改按钮点击监听
                onFaceConnItemClick.faceConnClick(faceConnDomain)
        );

        holder.iv_del_face_conn.setOnClickListener(v -> {
            onFaceConnItemClick.delFaceConn(faceConnDomain);
        });

        return convertView;
    }

    static class ViewHolder {
        ImageView iv_del_face_conn;
        TextView tv_machine_1_face_conn;
        TextView tv_machine_2_face_conn;
        Button btn_face_conn;
    }
}
