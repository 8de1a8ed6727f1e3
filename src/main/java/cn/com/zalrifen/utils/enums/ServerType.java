package cn.com.zalrifen.utils.enums;

/**
 * 数据来源: 正式服务器, 测试服务器, 本地服务器
 */
public enum ServerType {
    onlineServer, testServer, testLoca
}
