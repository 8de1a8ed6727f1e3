package cn.com.zalrifen.utils;

import cn.com.zalrifen.qushangxue.attendance.service.Tools;

public class Utils_SDCard {

    /**
     * 内部存储可用空间, 单位字节
     */
    public static long getAvailableInternalMemorySize() {
        return Tools.getAvailableInternalMemorySize();
    }
}
