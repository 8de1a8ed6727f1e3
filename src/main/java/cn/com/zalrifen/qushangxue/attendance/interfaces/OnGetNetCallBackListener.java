/*
 * Two network callbacks, startNet and endNet; endNet carries a CheckFaceDeviceCondition.
 */
package cn.com.zalrifen.qushangxue.attendance.interfaces;

import cn.com.zalrifen.qushangxue.attendance.domain.CheckFaceDeviceCondition;

public interface OnGetNetCallBackListener {
    void endNet(CheckFaceDeviceCondition condition);
    void startNet();
}
