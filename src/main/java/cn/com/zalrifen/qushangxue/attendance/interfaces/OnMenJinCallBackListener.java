/*
 * Search callbacks: one call for each door access device found, and one call when the search
 * completes.
 */
package cn.com.zalrifen.qushangxue.attendance.interfaces;

import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDevDomain;

public interface OnMenJinCallBackListener {
    /**
     * 搜索到一台门禁设备
     */
    void searchDevCallBack(MenJinDevDomain domain);

    void searchDevComplete();

}
