package cn.com.zalrifen.utils.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

/**
 * 带一个输入框的对话框: 确定时把去掉首尾空格的文字交给 onOk, 取消时调用 onCancel(可为 null)
 */
public class ShowInputTextMsgBox {

    public interface OnGetTextBackListener {
        void getTextBack(String text);
    }

    public static void show(Context context, String title, String message, OnGetTextBackListener onOk,
                            DialogInterface.OnClickListener onCancel) {
        show(context, title, message, "确定", "取消", onOk, onCancel);
    }

    public static void show(Context context, String title, String message, String okText, String cancelText,
                            OnGetTextBackListener onOk) {
        show(context, title, message, okText, cancelText, onOk, null);
    }

    private static void show(Context context, String title, String message, String okText, String cancelText,
                             OnGetTextBackListener onOk, DialogInterface.OnClickListener onCancel) {
        Runnable show = () -> {
            EditText editText = new EditText(context);
            editText.setSingleLine(true);
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setView(editText)
                    .setCancelable(false)
                    .setPositiveButton(okText, (dialog, which) -> {
                        if (onOk != null) {
                            onOk.getTextBack(editText.getText().toString().trim());
                        }
                    })
                    .setNegativeButton(cancelText, onCancel)
                    .show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
