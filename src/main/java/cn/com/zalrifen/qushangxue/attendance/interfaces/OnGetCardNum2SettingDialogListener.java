/*
 * Single callback that receives a card number as a string for the settings dialog.
 */
package cn.com.zalrifen.qushangxue.attendance.interfaces;

public interface OnGetCardNum2SettingDialogListener {
    /**
     * 获取 截取好的卡号
     */
    void getCardNum2Set(String cardNum);
}
