/*
 * Reports a card number together with the CardNumType it came from.
 */
package cn.com.zalrifen.qushangxue.attendance.interfaces;

import cn.com.zalrifen.qushangxue.attendance.enums.CardNumType;

public interface OnGetCardNumFromWhereListener {
    void onGetCarNum(CardNumType type, String num);
}
