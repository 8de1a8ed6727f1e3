package cn.com.zalrifen.qushangxue.attendance.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 带清除按钮("×")的输入框: 包着 EditText 的 LinearLayout(getText() 返回 String),
 * 布局里的 android:hint 和 android:inputType 交给 EditText
 */
public class MyClearEditTextView extends LinearLayout {
    // Sorted by attribute id, as obtainStyledAttributes requires.
    private static final int[] ATTRS = {android.R.attr.hint, android.R.attr.inputType};

    private final EditText editText;
    private final TextView clearView;

    public MyClearEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        editText = new EditText(context);
        editText.setSingleLine(true);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        CharSequence hint = a.getText(0);
        if (hint != null) {
            editText.setHint(hint);
        }
        int inputType = a.getInt(1, InputType.TYPE_NULL);
        if (inputType != InputType.TYPE_NULL) {
            editText.setInputType(inputType);
        }
        a.recycle();

        clearView = new TextView(context);
        clearView.setText("×");
        clearView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        clearView.setPadding(padding, 0, padding, 0);
        clearView.setVisibility(GONE);
        clearView.setOnClickListener(v -> editText.setText(""));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearView.setVisibility(TextUtils.isEmpty(s) ? GONE : VISIBLE);
            }
        });

        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(clearView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEditText() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    /**
     * The inner EditText holds the focus; this view reports itself so callers can tell which
     * field is focused by its id.
     */
    @Override
    public View findFocus() {
        return editText.isFocused() ? this : super.findFocus();
    }
}
