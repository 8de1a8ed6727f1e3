package com.bririrel.jsx.elogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件日志(发布版本也写). init(dir, name) 后写入 dir/name; 超过 MAX_FILE_SIZE 时
 * name 改名为 name.1(原 name.1 -> name.2 ...), 最多保留 MAX_FILES 个文件, 最新的日志总在 name 中
 */
public class ELogger {

    private static final long MAX_FILE_SIZE = 1024 * 1024;
    private static final int MAX_FILES = 10;
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);

    private static File logFile;
    private static Writer writer;

    private final String name;

    private ELogger(String name) {
        this.name = name;
    }

    public static synchronized void init(String dir, String fileName) {
        close();
        logFile = new File(dir, fileName);
    }

    public static ELogger getELogger(String name) {
        return new ELogger(name);
    }

    public void debug(String msg) {
        write(name, msg, null);
    }

    public void debug(Throwable t) {
        write(name, null, t);
    }

    public static void debug(String tag, String msg) {
        write(tag, msg, null);
    }

    public static void debug(Class<?> cls, String msg) {
        write(tagOf(cls), msg, null);
    }

    public static void debug(String tag, Throwable t) {
        write(tag, null, t);
    }

    public static void debug(Class<?> cls, Throwable t) {
        write(tagOf(cls), null, t);
    }

    public static void debug(String tag, String msg, Throwable t) {
        write(tag, msg, t);
    }

    private static String tagOf(Class<?> cls) {
        return cls.getSimpleName().isEmpty() ? cls.getName() : cls.getSimpleName();
    }

    private static synchronized void write(String tag, String msg, Throwable t) {
        if (logFile == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(DATE_FORMAT.format(new Date())).append(" [").append(Thread.currentThread().getName()).append("] ")
                .append(tag).append(": ");
        if (msg != null) {
            sb.append(msg);
        }
        sb.append('\n');
        if (t != null) {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            sb.append(sw);
        }
        try {
            if (logFile.length() > MAX_FILE_SIZE) {
                rotate();
            }
            if (writer == null) {
                writer = new OutputStreamWriter(new FileOutputStream(logFile, true), StandardCharsets.UTF_8);
            }
            writer.write(sb.toString());
            writer.flush();
        } catch (IOException e) {
            close();
        }
    }

    private static void rotate() {
        close();
        String path = logFile.getPath();
        new File(path + "." + (MAX_FILES - 1)).delete();
        for (int i = MAX_FILES - 2; i >= 1; i--) {
            new File(path + "." + i).renameTo(new File(path + "." + (i + 1)));
        }
        logFile.renameTo(new File(path + ".1"));
    }

    private static void close() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
            }
            writer = null;
        }
    }
}
