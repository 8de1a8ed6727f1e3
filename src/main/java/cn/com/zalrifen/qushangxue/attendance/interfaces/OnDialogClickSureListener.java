/*
 * Receives the text that was entered when a dialog's sure button is clicked.
 */
package cn.com.zalrifen.qushangxue.attendance.interfaces;

public interface OnDialogClickSureListener {
    void onClick_Sure(String inputText);
}
