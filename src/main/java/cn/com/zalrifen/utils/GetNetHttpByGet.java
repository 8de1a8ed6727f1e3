package cn.com.zalrifen.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * http GET 请求 工具类, 任何失败都返回 null
 */
public class GetNetHttpByGet {

    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 20 * 1000;

    /**
     * 返回响应内容(UTF-8), 非 200 或出错时返回 null
     */
    public String getNet(String url) {
        ELog.i("getNet", url);
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            if (conn.getResponseCode() != 200) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                copy(in, out);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            ELog.i("getNet", "error: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 下载到 savePath, 成功返回 savePath, 失败返回 null(并删除未完成的文件)
     */
    public String downLoadFaceData(String url, String savePath) {
        HttpURLConnection conn = null;
        File file = new File(savePath);
        try {
            conn = open(url);
            if (conn.getResponseCode() != 200) {
                return null;
            }
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                copy(in, out);
            }
            return savePath;
        } catch (Exception e) {
            ELog.i("downLoadFaceData", "error: " + e);
            file.delete();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setUseCaches(false);
        conn.setRequestMethod("GET");
        return conn;
    }

    private static void copy(InputStream in, OutputStream out) throws Exception {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
