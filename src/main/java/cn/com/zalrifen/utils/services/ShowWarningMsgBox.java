package cn.com.zalrifen.utils.services;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * 提示框. 只有确定按钮执行 onPositive, 取消按钮只关闭提示框
 */
public class ShowWarningMsgBox {

    public static void show(Context context, String title, String message, String positiveText,
                            DialogInterface.OnClickListener onPositive) {
        show(context, title, message, positiveText, null, onPositive);
    }

    public static void show(Context context, String title, String message, String positiveText,
                            String negativeText, DialogInterface.OnClickListener onPositive) {
        Runnable show = () -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(positiveText, onPositive);
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, null);
            }
            builder.show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
