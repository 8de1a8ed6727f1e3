/*
 * Reports a click on the settings of a door access device and passes that device.
 */
package cn.com.zalrifen.qushangxue.attendance.interfaces;

import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDevDomain;

public interface OnMenJinDevSettingCallBackListener {
    void OnClickMenJinSetting(MenJinDevDomain domain);
}
