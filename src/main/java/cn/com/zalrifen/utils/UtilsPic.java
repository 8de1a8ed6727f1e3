package cn.com.zalrifen.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class UtilsPic {

    /**
     * dp 转为像素
     */
    public static int Dp2Px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 屏幕宽高(像素): {宽, 高}
     */
    public static int[] getScreenWAH(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
