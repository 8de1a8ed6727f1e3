/*
 * Carries one RosterWithCheckIn per call, which pairs a roster entry with a check-in record.
 */
package cn.com.zalrifen.qushangxue.attendance.interfaces;

import cn.com.zalrifen.qushangxue.attendance.domain.RosterWithCheckIn;

public interface OnSendBabyDataListener {
    /**
     * 发送一条幼儿信息（一条考勤记录）
     */
    void sendBabyData(RosterWithCheckIn rosterWithCheckIn);
}
