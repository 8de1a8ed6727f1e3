package cn.com.zalrifen.qushangxue.attendance.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 时间段标签("HH:mm-HH:mm"), 放在 FlowLayout 里, 点击删除该时间段
 */
public class MyTimeTextView extends TextView {

    public MyTimeTextView(Context context) {
        this(context, null);
    }

    public MyTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        setPadding((int) (10 * density), (int) (4 * density), (int) (10 * density), (int) (4 * density));
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(4 * density);
        background.setStroke((int) density, Color.GRAY);
        setBackground(background);
    }
}
