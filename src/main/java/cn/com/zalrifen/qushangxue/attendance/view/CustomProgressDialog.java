package cn.com.zalrifen.qushangxue.attendance.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载对话框: 转圈和提示文字(默认 "正在加载...", setMsg 修改)
 */
public class CustomProgressDialog extends Dialog {
    private final TextView tvMsg;

    public CustomProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        tvMsg = new TextView(context);
        tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tvMsg.setPadding(padding, 0, 0, 0);
        tvMsg.setText("正在加载...");

        layout.addView(new ProgressBar(context));
        layout.addView(tvMsg);
        setContentView(layout);
    }

    public void setMsg(String msg) {
        tvMsg.setText(msg);
    }
}
