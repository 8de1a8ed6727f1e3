/*
 * Returns the dialog's result: the edited IPDomain together with the temporary door access device.
 */
package cn.com.zalrifen.qushangxue.attendance.interfaces;

import cn.com.zalrifen.qushangxue.attendance.domain.IPDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDevDomain;

public interface OnSettingDevInfoCompleteListener {
    void getDialogCallBack(IPDomain domain, MenJinDevDomain tempDevDomain);
}
