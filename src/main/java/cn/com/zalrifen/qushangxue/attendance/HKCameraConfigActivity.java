/*
 * All four overrides (initView, setOnclick, childResume and onMySaveInstanceState) are empty, so
 * this page adds no behaviour of its own to the base activity.
 */
package cn.com.zalrifen.qushangxue.attendance;

import android.os.Bundle;

//用于配置海康摄像头的页面
public class HKCameraConfigActivity extends cn.com.zalrifen.utils.activity.BaseActivity {
    @Override
    public void initView(Bundle savedInstanceState) {

    }

    @Override
    public void setOnclick() {

    }

    @Override
    public void childResume() {

    }

    @Override
    public void onMySaveInstanceState(Bundle outState) {

    }
}
