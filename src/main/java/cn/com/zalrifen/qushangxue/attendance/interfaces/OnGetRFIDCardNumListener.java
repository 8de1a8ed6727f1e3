/*
 * Delivers a newly read RFID card as an RFIDAttenDomain.
 */
package cn.com.zalrifen.qushangxue.attendance.interfaces;

import cn.com.zalrifen.qushangxue.attendance.domain.RFIDAttenDomain;

public interface OnGetRFIDCardNumListener {
    void getNewRFIDCardNum(RFIDAttenDomain rfidAttenDomain);
}
