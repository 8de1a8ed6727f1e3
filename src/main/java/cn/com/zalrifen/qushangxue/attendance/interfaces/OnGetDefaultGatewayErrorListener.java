/*
 * Reports a gateway check for an IPDomain, with one method for failure and one for success, and
 * passes a radio-button value.
 */
package cn.com.zalrifen.qushangxue.attendance.interfaces;

import cn.com.zalrifen.qushangxue.attendance.domain.IPDomain;

public interface OnGetDefaultGatewayErrorListener {
    /**
     * 默认的网关错误
     */
    void getErrorGateWay(IPDomain ip, int mainRadioButton);

    /**
     * 默认的网关正常
     */
    void getSuccessGareWay(IPDomain ip, int mainRadioButton);
}
