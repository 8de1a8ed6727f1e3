/*
 * Single callback that asks for the full log data of one LogsWithType category.
 */
package cn.com.zalrifen.qushangxue.attendance.interfaces;

import cn.com.zalrifen.qushangxue.attendance.enums.LogsWithType;

public interface OnGetDetailsLogsListener {

    /**
     * 获取 完整的LOG 列表数据
     */
    void getDetailsLogs(LogsWithType logsWithType);
}
