/*
 * Screen for one extra module setting, the maximum temperature. When the screen resumes, the
 * stored value is loaded into the field. It is saved back through UpDataFromInternet when the
 * screen pauses or when addNewThis runs. The field reference is set only in findID, so findID has
 * to run before the load or save paths touch it.
 */
package cn.com.zalrifen.qushangxue.attendance;

import android.os.Bundle;
import android.widget.EditText;

import cn.com.zalrifen.qushangxue.attendance.domain.OtherModuleArgument;
import cn.com.zalrifen.qushangxue.attendance.service.UpDataFromInternet;
import cn.com.zalrifen.utils.EMessage;

public class OtherModuleArgumentsConfigActivity extends BaseActivity {
    private EditText et_temp_max;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_config_other_modules);
    }

    @Override
    public void setOnclick() {

    }

    @Override
    protected void addNewThis() {
        super.addNewThis();
        saveData();
    }

    @Override
    public void onMySaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void childResume() {
        UpDataFromInternet updataInternet = new UpDataFromInternet();
        Object object = updataInternet.getObject(UpDataFromInternet.otherModuleArguments);
        if (object instanceof OtherModuleArgument) {
            OtherModuleArgument argument = (OtherModuleArgument) object;
            // A stored maxTemp of 0 is treated as unset and leaves the field unchanged.
            if (argument.getMaxTemp() != 0)
                et_temp_max.setText(String.valueOf(argument.getMaxTemp()));
        }
    }

    @Override
    public void findID() {
        et_temp_max = (EditText) findViewById(R.id.et_temp_max);
    }

    @Override
    protected void onPause() {
        super.onPause();
        saveData();
    }

    private void showMsg(String s) {
        EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, s);
    }

    private void saveData() {
        String temps = et_temp_max.getText().toString();
        // An empty field saves nothing and only shows a prompt, so leaving the screen with a blank
        // field keeps the previously stored value.
        if (temps.isEmpty()) {
            showMsg("请输入温度");
            return;
        }
        OtherModuleArgument argument = new OtherModuleArgument();
        try {
            // Input that Float.valueOf cannot parse, such as "abc", is caught below, and nothing
            // is saved.
            Float temp = Float.valueOf(temps);
            // Values at or above 38 are stored as 38, so 39.5 becomes 38.0; lower values are kept
            // as entered.
            if (temp >= 38)
                temp = 38f;
            argument.setMaxTemp(temp);
        } catch (Exception e) {
            showMsg("请输入温度");
            return;
        }
        UpDataFromInternet updataInternet = new UpDataFromInternet();
        // The value is saved under the otherModuleArguments key, the same key childResume reads.
        updataInternet.saveObject(UpDataFromInternet.otherModuleArguments, argument);
        showMsg("保存成功");
    }
}
