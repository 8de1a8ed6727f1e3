package cn.com.zalrifen.qushangxue.attendance.enums;

/**
 * 网络连接的状态及错误消息
 */
public enum ConnectMsgType {
    /**
     * NONE is the starting state. WS is the external network and DS is the local network, and
     * SUCCESS_, ERROR_CONNECT_ and CONNECT_ each come in one of both.
     */
    NONE,                       //无错误，初始化的时候应该处于这种状态
    SUCCESS_WS,                 //连上外网
    SUCCESS_DS,                 //连上局域网
    ERROR_NO_TIME_DATA,         //连上网络后验证时间时没数据
    ERROR_EXCEPTION,            //有异常发生
    ERROR_CONNECT_WS,           //连接外部网络失败
    ERROR_CONNECT_DS,           //连接局域网失败
    CONNECT_WS,                 //连接外网
    CONNECT_DS,                 //连接局域网
    DISCONNECT,                 //断开网络连接
    NETWORK_DISABLE,            //没有可用的网络连接
    NETWORK_WIFI,               //当前网络使用的是WIFI
    NETWORK_4G,                 //当前网络使用4G
    ERROR_FRAME_TYPE,            //没有获取到或者没有定义相应指令帧
    ERROR_FRAME_LENGHT           //获取完Frame后长度不对
}
