package cn.com.zalrifen.qushangxue.attendance.interfaces;

import cn.com.zalrifen.qushangxue.attendance.enums.ReStartAppType;

/**
 * 来自服务器的指令
 */
public interface OnGetCommandsListener {
    /**
     * 接收 停止工作的指令
     */
    void stopWork();

    /**
     * 接收 重新启动 APP（考勤机）
     */
    void reStartApp(ReStartAppType reStartAppType);

    /**
     * 接收 服务器的  自动关机时间 改变
     */
    void getNewShutDownNum(String shutDownNum);

    /**
     * 接收 服务器下载APP 命令
     */
    void downLoadApp(String appUrl);

    /**
     * 服务器 获取责任老师 log日志
     */
    void uploadCoLogs(String endTime, String startTime);

    /**
     * 服务器 上传 班级所有幼儿花名册信息
     */
    void uploadCoRosterInfos();

    /**
     * 服务器 设置 关机
     */
    void shutdownWithCommands();
}
