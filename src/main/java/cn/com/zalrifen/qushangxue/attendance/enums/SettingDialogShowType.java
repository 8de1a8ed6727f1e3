/*
 * Chooses which settings dialog to show: wrong password, change, or machine error.
 */
package cn.com.zalrifen.qushangxue.attendance.enums;

public enum SettingDialogShowType {
    PASS_WORD_ERROR,
    CHANGE,
    MACHINE_ERROR;
}
