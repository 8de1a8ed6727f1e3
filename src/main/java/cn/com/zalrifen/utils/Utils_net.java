package cn.com.zalrifen.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.com.zalrifen.qushangxue.attendance.MyApplication;
import cn.com.zalrifen.qushangxue.attendance.menjin.MenJinParseData_WeiGeng;
import cn.com.zalrifen.qushangxue.attendance.service.Tools;
import cn.com.zalrifen.utils.domains.FileServerAddr;
import cn.com.zalrifen.utils.services.ToolsObjectWithNet;

public class Utils_net {

    /**
     * 向平台获取文件服务器地址: GET host/ICApi/IC/GetFileServer?ICID=..., 失败时返回 null
     */
    public static FileServerAddr getFileServer(Context context, String host) {
        String icid = MyApplication.machine != null ? MyApplication.machine.getICID() : null;
        String url = UtilsCompleteNetUrl.completeUrl(host, new String[]{"ICApi", "IC", "GetFileServer"},
                new String[]{"ICID"}, new String[]{icid});
        return new ToolsObjectWithNet().getObjectFromNetGson(context, url, FileServerAddr.class);
    }

    /**
     * 当前网络类型, 没有连接时为 none
     */
    public static PhoneNetType checkNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return PhoneNetType.none;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return PhoneNetType.wifi;
            case ConnectivityManager.TYPE_MOBILE:
                return PhoneNetType.mobile;
            case ConnectivityManager.TYPE_ETHERNET:
                return PhoneNetType.ethernet;
            default:
                return PhoneNetType.other;
        }
    }

    public static String getMacFromBytes(byte b0, byte b1, byte b2, byte b3, byte b4, byte b5) {
        return String.format("%02X:%02X:%02X:%02X:%02X:%02X", b0, b1, b2, b3, b4, b5);
    }

    /**
     * 点分 IPv4 转 int, 第一段在最低字节(与小端 ByteBuffer 一起使用); 格式不对时返回 0
     */
    public static int ip2int(String ip) {
        return MenJinParseData_WeiGeng.ip2int(ip);
    }

    /**
     * ip2int 的逆运算
     */
    public static String int2ip(int ip) {
        return MenJinParseData_WeiGeng.int2ip(ip);
    }

    public static boolean isIPAddress(String text) {
        return Tools.isIPAddress(text);
    }
}
