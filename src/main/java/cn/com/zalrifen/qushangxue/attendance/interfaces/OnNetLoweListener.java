package cn.com.zalrifen.qushangxue.attendance.interfaces;

/**
 * Each state callback takes a flag, so one method reports both the condition and its clearing.
 */
public interface OnNetLoweListener {
    /**
     * 网速太低
     */
    void netLoweSpeed(boolean isLowSpeed);

    /**
     * 摄像机 连不上 网络
     */
    void netNotConnJSXPlatform(boolean isNetNotConnJSXPlatform);

    /**
     *  长时间 不搜集摄像机的 视频流数据
     */
    void netNotSendVideoData(boolean notSendVideoData);

    /**
     * 改变 wifi 网络连接指示
     * @param wifi_level 网络等级
     */
    void changeWifiIcon(int wifi_level);

    /**
     * 更新服务器连接 UI指示
     */
    void netOutService(boolean isIP);
}
