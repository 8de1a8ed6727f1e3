package cn.com.zalrifen.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 拼接网址: host/path1/path2?key1=value1&key2=value2 (值做 UTF-8 URL 编码, null 值为空)
 */
public class UtilsCompleteNetUrl {

    public static String completeUrl(String host, String[] paths) {
        return completeUrl(host, paths, null, null);
    }

    public static String completeUrl(String host, String[] paths, String[] keys, String[] values) {
        StringBuilder sb = new StringBuilder(host);
        if (paths != null) {
            for (String path : paths) {
                sb.append('/').append(path);
            }
        }
        if (keys != null && keys.length > 0) {
            for (int i = 0; i < keys.length; i++) {
                String value = values != null && i < values.length && values[i] != null ? values[i] : "";
                sb.append(i == 0 ? '?' : '&').append(keys[i]).append('=').append(encode(value));
            }
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
