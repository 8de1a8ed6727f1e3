package cn.com.zalrifen.utils.interfaces;

/**
 * 平台地址(带协议和端口, 结尾没有 "/"), 由系统属性 platform.url 指定, 默认为代码所写的平台地址
 */
public interface ConstHost {
    String HOST_IP_WS = System.getProperty("platform.url", "http://203.0.113.45:9004");
}
