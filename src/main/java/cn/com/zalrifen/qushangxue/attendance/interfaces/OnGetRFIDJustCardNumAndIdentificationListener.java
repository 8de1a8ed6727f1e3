/*
 * Delivers a card number together with a device number string.
 */
package cn.com.zalrifen.qushangxue.attendance.interfaces;

public interface OnGetRFIDJustCardNumAndIdentificationListener {
    void getCardNumAndIdentification(String cardNum, String devNum);
}
