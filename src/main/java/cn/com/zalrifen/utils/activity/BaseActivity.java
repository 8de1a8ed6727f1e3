package cn.com.zalrifen.utils.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 子类在 initView 里设置界面, setOnclick 里设置监听, childResume 在 onResume 时调用,
 * onMySaveInstanceState 在保存状态时调用. Intent 的 "title" 作为标题
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
        initView(savedInstanceState);
        setOnclick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        childResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        onMySaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    public abstract void initView(Bundle savedInstanceState);

    public abstract void setOnclick();

    public abstract void childResume();

    public abstract void onMySaveInstanceState(Bundle outState);
}
