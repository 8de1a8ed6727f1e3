/*
 * Reports door access setup: the start and end of initialization, a change in a door's online
 * state, and a door opening with its check info.
 */
package cn.com.zalrifen.qushangxue.attendance.interfaces;

import cn.com.zalrifen.qushangxue.attendance.domain.CheckInfoMenJin;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDevNeedFindDomain;

public interface OnInitMenJinSettingListener {
    void menJin_doorOnlineChange(MenJinDevNeedFindDomain domain);
    void menJin_startInit();
    void menJin_openDoor(CheckInfoMenJin checkInfoMenJin);
    void menJin_endInit();
}
