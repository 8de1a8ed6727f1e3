package cn.com.zalrifen.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 在指定目录下保存键值: 每个 spName 一个文件 path/spName.properties.
 * 读取时按默认值的类型(Boolean, Integer, String)还原
 */
public class UtilsSPWriteRead {

    private static final Object LOCK = new Object();

    public static Object readInfoFromSpWithPath(Context context, String path, String spName, String key, Object defValue) {
        synchronized (LOCK) {
            String value = load(getFile(path, spName)).getProperty(String.valueOf(key));
            if (value == null || defValue == null || defValue instanceof String) {
                return value == null ? defValue : value;
            }
            try {
                if (defValue instanceof Boolean) {
                    return Boolean.parseBoolean(value);
                } else if (defValue instanceof Integer) {
                    return Integer.parseInt(value);
                }
            } catch (NumberFormatException e) {
                return defValue;
            }
            return value;
        }
    }

    public static void writeInfoToSpWithPath(Context context, String path, String spName, String key, Object value) {
        synchronized (LOCK) {
            File file = getFile(path, spName);
            Properties properties = load(file);
            properties.setProperty(String.valueOf(key), String.valueOf(value));
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
                properties.store(writer, null);
            } catch (Exception e) {
                ELog.e("UtilsSPWriteRead", "write " + file + " error: " + e);
            }
        }
    }

    private static File getFile(String path, String spName) {
        return new File(path, spName + ".properties");
    }

    private static Properties load(File file) {
        Properties properties = new Properties();
        if (file.isFile()) {
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                properties.load(reader);
            } catch (Exception e) {
                ELog.e("UtilsSPWriteRead", "read " + file + " error: " + e);
            }
        }
        return properties;
    }
}
