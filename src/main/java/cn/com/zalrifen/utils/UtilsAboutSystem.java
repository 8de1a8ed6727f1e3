package cn.com.zalrifen.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.Collections;

public class UtilsAboutSystem {

    /**
     * 当前应用的 versionName, 取不到时返回 null
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 网卡的 MAC 地址(优先 eth0, 其次 wlan0, 再其次任意有地址的网卡), 格式 XX:XX:XX:XX:XX:XX, 取不到时返回 null
     */
    public static String getAddressMacByInterface() {
        try {
            byte[] mac = null;
            for (String name : new String[]{"eth0", "wlan0"}) {
                NetworkInterface ni = NetworkInterface.getByName(name);
                if (ni != null && (mac = ni.getHardwareAddress()) != null && mac.length == 6) {
                    break;
                }
                mac = null;
            }
            if (mac == null) {
                for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    byte[] address = ni.getHardwareAddress();
                    if (!ni.isLoopback() && address != null && address.length == 6) {
                        mac = address;
                        break;
                    }
                }
            }
            if (mac == null) {
                return null;
            }
            return Utils_net.getMacFromBytes(mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 本机 IPv4 地址: Wi-Fi 时取 DHCP 分配的地址, 否则取 netcfg 中第一个 UP 的非回环网卡的地址; 取不到时返回 null
     */
    public static String getMachineIPInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcpInfo = wifiManager == null ? null : wifiManager.getDhcpInfo();
            if (dhcpInfo != null && dhcpInfo.ipAddress != 0) {
                return Utils_net.int2ip(dhcpInfo.ipAddress);
            }
        }
        Process process = null;
        BufferedReader reader = null;
        try {
            // 非 Wi-Fi 时取 netcfg 中状态为 UP 的非回环网卡 (名称 状态 地址/前缀 标志 MAC)
            process = Runtime.getRuntime().exec("netcfg");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            for (String line; (line = reader.readLine()) != null; ) {
                String[] fields = line.trim().split("\\s+");
                if (fields.length == 5 && "UP".equals(fields[1]) && fields[2].contains("/")
                        && !fields[2].startsWith("127.0.0.1/") && !fields[2].startsWith("0.0.0.0/")) {
                    return fields[2].substring(0, fields[2].indexOf('/'));
                }
            }
        } catch (Exception e) {
            ELog.i("getMachineIPInfo", "error: " + e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return null;
    }
}
