/*
 * Delivers a CheckInfoMenJin for a door opened through door access.
 */
package cn.com.zalrifen.qushangxue.attendance.interfaces;

import cn.com.zalrifen.qushangxue.attendance.domain.CheckInfoMenJin;

public interface OnOpenDoorByMenJinListener {
    void getOpenDoorByMenJin(CheckInfoMenJin checkInfo);
}
