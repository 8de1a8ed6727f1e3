/*
 * Sends a hand-built multipart/form-data POST and returns the response body as a UTF-8 string when
 * the status is 200. The body holds the text fields from the paired key/value arrays, then each
 * file as an octet-stream part named by its list index, then the closing boundary. Any other
 * status, a malformed URL or an I/O error yields null: the error is printed, not thrown. File
 * names embed the ICID read from MyApplication.machine, which must therefore be set before a call.
 */
package cn.com.zalrifen.qushangxue.attendance.service;

import android.util.Log;

import cn.com.zalrifen.qushangxue.attendance.MyApplication;
import cn.com.zalrifen.utils.ELog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

/**
 * http请求 工具类
 */
public class GetNetHttpByPost {

    public String uploadFile(ArrayList<File> files, String RequestURL, String keys[], String[] values) {
        // The post flag is passed as false, and the five-argument body never reads it.
        return uploadFile(files, RequestURL, keys, values, false);
    }

    public String uploadFile(ArrayList<File> files, String RequestURL, String keys[], String[] values, boolean post) {
        ELog.i("uploadFile", RequestURL);
        String result = null;
        File file;
        final String LINE_END = "\r\n";

        String CHARSET = "utf-8";
        final String PREFIX = "--";
        // A fresh UUID is generated for each request. Every part starts with "--" plus this
        // boundary, and the body ends with "--" plus the boundary plus "--".
        final String BOUNDARY = UUID.randomUUID().toString();  //边界标识   随机生成
        //内容类型
        String CONTENT_TYPE = "multipart/form-data";
        try {
            URL url = new URL(RequestURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(20 * 1000);
            conn.setConnectTimeout(10 * 1000);
            conn.setDoInput(true);  //允许输入流
            conn.setDoOutput(true); //允许输出流
            conn.setUseCaches(false);  //不允许使用缓存
            conn.setRequestMethod("POST");

            conn.setRequestProperty("Charset", CHARSET);
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            // Fields are written only when both arrays are non-null. The loop runs over
            // values.length and reads keys with the same index, so keys must be at least as long
            // as values.
            if (values != null && keys != null) {
                if (values.length != keys.length) new IllegalAccessError();

                for (int i = 0; i < values.length; i++) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(PREFIX+BOUNDARY+"\r\n");
                    /** name里面的值为服务器端需要的key */
                    sb.append("Content-Disposition: form-data;name=\"" + keys[i] + "\"" + "\r\n");
                    sb.append(LINE_END);
                    // The blank line appended just before separates the part header from the
                    // value. getBytes() with no argument encodes with the platform default
                    // charset, not CHARSET.
                    sb.append(values[i].toString());

                    dos.write(sb.toString().getBytes());
                    dos.write("\r\n".getBytes());
                    dos.flush();
                }
            }

            /**发送文件数据*/
            ELog.i("uploadFile", "uploadFile....files="+files);
            String icid = MyApplication.machine.getICID();
            if (files != null)
                for (int i = 0; i < files.size(); i++) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(PREFIX + BOUNDARY + LINE_END);
                    /** 这里重点注意：
                     * name里面的值为服务器端需要key   只有这个key 才可以得到对应的文件
                     * filename是文件的名字，包含后缀名  比如:abc.png */
                    file = files.get(i);
                    ELog.i("uploadFile", "uploadFile....开始发送第"+i+"个");
                    if (file != null) {
                        // Example: with ICID "7", the third file (i = 2) is sent as field "2" with
                        // filename "ID_7_2.txt". A null entry is skipped but still uses up its
                        // index, so each name stays tied to its list position.
                        sb.append("Content-Disposition: form-data; name=\"" + i + "\"; filename=\"" + "ID_" + icid + "_" + i + ".txt" + "\"" + LINE_END);
                        sb.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINE_END);
                        sb.append(LINE_END);
                        dos.write(sb.toString().getBytes());
                        InputStream is = new FileInputStream(file);
                        try {
                            // The file is copied in 1 KB chunks with a flush after each chunk. The
                            // finally block closes the file even when a write fails.
                            byte[] bytes = new byte[1024];
                            int len;
                            while ((len = is.read(bytes)) != -1) {
                                dos.write(bytes, 0, len);
                                dos.flush();
                            }
                        } finally {
                            is.close();
                        }
                        dos.write(LINE_END.getBytes());
                    }
                    ELog.i("uploadFile", "uploadFile....结束发送第"+i+"个");
                }

            /**请求结束标志 */
            byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
            dos.write(end_data);
            dos.flush();

            /** 获取响应码  200  = 成功
             * 当响应成功，获取响应的流  */
            int res = conn.getResponseCode();
            Log.e("uploadFile", "response code:" + res + ":" + conn.getResponseMessage());
            if (res == 200) {
                Log.e("uploadFile", "request success");
                InputStream input = conn.getInputStream();
                int size = conn.getContentLength();
                // Without a Content-Length header, getContentLength returns -1 and the buffer
                // falls back to 102400 bytes. At most that many bytes of a longer body are kept.
                if(size==-1)    size = 102400;
                byte[] result_byte = new byte[size];
                int index = 0;
                int byte_i = 0;
                // size 为剩余可读长度
                while ((size > 0) && ((byte_i = input.read(result_byte, index, size))) != -1) {
                    size -= byte_i;
                    index += byte_i;
                }
                result = new String(result_byte,0,index, CHARSET);
                Log.e("uploadFile", "result : " + result);
                input.close();
            } else {
                Log.e("uploadFile", "request error");
            }
            dos.close();
            conn.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
