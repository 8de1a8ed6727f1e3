/*
 * Delivers a door access heartbeat as a MenJinHeartDomain.
 */
package cn.com.zalrifen.qushangxue.attendance.interfaces;

import cn.com.zalrifen.qushangxue.attendance.domain.MenJinHeartDomain;

public interface OnMenJinHearListener {
    void getMenJinHear(MenJinHeartDomain domain);
}
