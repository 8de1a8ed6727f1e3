/*
 * Reports that an RFID device was modified or deleted, and passes its RFIDDevDomain.
 */
package cn.com.zalrifen.qushangxue.attendance.interfaces;

import cn.com.zalrifen.qushangxue.attendance.domain.RFIDDevDomain;

public interface OnRFIDDevChangeListener {
    void modRFIDDev(RFIDDevDomain rfidDevDomain);
    void delRFIDDev(RFIDDevDomain rfidDevDomain);
}
