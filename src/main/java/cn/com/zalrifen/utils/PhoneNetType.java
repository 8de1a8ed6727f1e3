package cn.com.zalrifen.utils;

/**
 * 当前网络类型, none 为无网络
 */
public enum PhoneNetType {
    none, wifi, mobile, ethernet, other
}
