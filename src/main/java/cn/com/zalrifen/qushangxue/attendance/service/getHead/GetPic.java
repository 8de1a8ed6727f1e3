/*
 * Downloads one image over HTTP GET into a .png file and reports the outcome through an
 * OnGetImageCompleteListener. Utils creates one instance per missing picture and runs it on the
 * thread pool. run keeps a completion flag in shared preferences under the file name: false before
 * the download and true only after the whole body is written. Utils.isExists reuses a stored file
 * only when that flag is true. The static isCanDown switch can stop new downloads, and the static
 * counter counts every run across all instances.
 */
package cn.com.zalrifen.qushangxue.attendance.service.getHead;

import android.content.Context;

import cn.com.zalrifen.qushangxue.attendance.interfaces.Const;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.UtilsSPWriteRead;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class GetPic<T> implements Runnable {

    private String urlStr;
    private Utils.TYPE_PIC pic;
    /**
     * Shared by all instances; it is incremented at the start of each run and used only in log
     * lines.
     */
    private static AtomicLong atomicLong = new AtomicLong(0);
    private String path;
    private String name;
    private OnGetImageCompleteListener<T> getImageComplete;
    /**
     * Position of the picture in the caller's list, passed back unchanged in every callback.
     */
    private int i;
    private Context context;
    /**
     * Checked once per run before connecting. Clearing it makes later runs call back with a null
     * path instead of downloading, while transfers already inside the read loop continue.
     */
    public static AtomicBoolean isCanDown = new AtomicBoolean(true);

    GetPic(Context context, String urlStr, String path, String name, Utils.TYPE_PIC pic, OnGetImageCompleteListener<T> getImageComplete, int i) {
        this.urlStr = urlStr;
        this.pic = pic;
        this.path = path;
        this.name = name;
        this.getImageComplete = getImageComplete;
        this.i = i;
        this.context = context;
    }

    @Override
    public void run() {
        atomicLong.getAndIncrement();
        ELog.i("urlimagepath1", urlStr);
        File file = new File(path, name + ".png");
        InputStream is = null;
        FileOutputStream fos = null;
        HttpURLConnection httpURLcon1 = null;
        int len = 0;
        int length = 0;
        try {
            // Marking the file incomplete first means a failure or crash mid-download leaves the
            // flag false, so Utils will not treat a partial file as stored.
            UtilsSPWriteRead.writeInfoToSpWithPath(context, Const.FILE_NAME_MY_SP, Utils.ISALLCOMPLETEFROMNETURL, name, false);
            // The old file is removed and an empty one is created even when no download follows. A
            // skipped or failed run therefore leaves an empty file whose flag is false.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();// 创建文件

            // The literal string "null" is treated the same as a missing URL.
            if (isCanDown.get() && urlStr != null && !urlStr.equals("null")) {
                URL url1 = new URL(urlStr);
                httpURLcon1 = (HttpURLConnection) url1.openConnection();
                // Connecting may take up to 5 seconds and each read may block up to 50 seconds.
                // Either timeout ends in the IOException branch.
                httpURLcon1.setReadTimeout(50000);//读取超时为50秒
                httpURLcon1.setConnectTimeout(5000);
                httpURLcon1.setRequestMethod("GET");//设置请求方法，默认也是GET
                httpURLcon1.connect();
                is = httpURLcon1.getInputStream();
                fos = new FileOutputStream(file);
                byte[] buf = new byte[1024];
                // Copies in chunks of at most 1024 bytes. length sums the byte counts actually
                // read, so the reported downLength equals the file size; a 2500-byte image reports
                // 2500.
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                    length += len;
                    fos.flush();
                }
                String path = file.getAbsolutePath();
                // The flag becomes true only here, after the loop has reached the end of the
                // stream.
                UtilsSPWriteRead.writeInfoToSpWithPath(context, Const.FILE_NAME_MY_SP, Utils.ISALLCOMPLETEFROMNETURL, name, true);
                // Without a listener the download and flag update still happen; only the callback
                // and log are skipped.
                if (getImageComplete != null) {
                    getImageComplete.getImageComplete(pic, Utils.TYPE_GET_PIC.NET, "获取图片成功", path, length, i);
                    ELog.i("getPic", "获取图片成功," + atomicLong.get());
                }
            } else {
                if (getImageComplete != null) {
                    getImageComplete.getImageComplete(pic, Utils.TYPE_GET_PIC.NET, "isCanDown=" + isCanDown.get() + ",urlStr=" + urlStr, null, 0, i);
                    ELog.i("getPic", "isCanDown=" + isCanDown.get() + ",urlStr=" + urlStr + "," + atomicLong.get());
                }
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException and MalformedURLException are subclasses of IOException, so
            // they must be caught before the general IOException clause. Every failure calls back
            // with a null path and zero length and leaves the flag false.
            e.printStackTrace();
            if (getImageComplete != null) {
                getImageComplete.getImageComplete(pic, Utils.TYPE_GET_PIC.NET, "getPic --- FileNotFoundException", null, 0, i);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            if (getImageComplete != null) {
                getImageComplete.getImageComplete(pic, Utils.TYPE_GET_PIC.NET, "getPic --- MalformedURLException   urlStr=" + urlStr, null, 0, i);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (getImageComplete != null) {
                getImageComplete.getImageComplete(pic, Utils.TYPE_GET_PIC.NET, "getPic --- IOException", null, 0, i);
            }
        } finally {
            // The streams are closed and the connection released in every outcome. The null checks
            // cover failures thrown before these were opened.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpURLcon1 != null) {
                httpURLcon1.disconnect();
            }
        }
    }
}
