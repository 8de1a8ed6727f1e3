/*
 * Resolves images to local .png files under a fixed heads directory in public DCIM storage, with
 * one subfolder per TYPE_PIC. For each HeadDomain, getPicFromNet2Location builds a file name from
 * the MD5 of getHeadURL_True plus the list index. It reuses the file when it exists and its
 * shared-preferences completion flag is true; otherwise it starts a GetPic download of
 * getHeadURL_IP on the thread pool. Results arrive through the listener set with
 * setOnGetImageComplete, which must be set before fetching because stored hits require it.
 * Callbacks for stored or skipped entries run on the caller's thread, while downloads call back
 * from pool threads.
 */
package cn.com.zalrifen.qushangxue.attendance.service.getHead;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import cn.com.zalrifen.qushangxue.attendance.MyApplication;
import cn.com.zalrifen.qushangxue.attendance.domain.HeadDomain;
import cn.com.zalrifen.qushangxue.attendance.interfaces.Const;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.MD5;
import cn.com.zalrifen.utils.UtilsSPWriteRead;
import cn.com.zalrifen.utils.UtilsTheadPool;

import java.io.File;
import java.util.ArrayList;

public class Utils<T> {

    /**
     * Evaluated once, when the class loads.
     */
    private static final String headPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/ZalrifenData/heads";
    private OnGetImageCompleteListener<T> getImageComplete;
    /**
     * Name of the shared-preferences section holding each file's download-complete flag. GetPic
     * writes it and isExists reads it.
     */
    public static final String ISALLCOMPLETEFROMNETURL = "completepic";


    /**
     * 获取网络头像,并写入到本地
     *
     * @param context  上下文环境
     * @param domain   要获得图片的信息
     * @param pic_Type 图片类型
     */
    public void getPicFromNet2Location(Context context, HeadDomain domain, TYPE_PIC pic_Type) {
        // Wraps the single domain in a list, so its callback always carries index 0.
        ArrayList<HeadDomain> urlStrs = new ArrayList<>();
        urlStrs.add(domain);
        getPicFromNet2Location(context, urlStrs, pic_Type);
    }

    /**
     * 通过枚举类型获得路径
     *
     * @param pic 枚举类型
     * @return 对应的目录路径
     */
    public static String getPathByType(TYPE_PIC pic) {
        // This is the same type-to-folder mapping used in getPicFromNet2Location and isExists; all
        // three switches must stay in step when a TYPE_PIC constant is added.
        String path = null;
        switch (pic) {
            case IMAGE_SMALL:
                path = headPath + "/image_small/";
                break;
            case IMAGE_BIG:
                path = headPath + "/image_big/";
                break;
            case IMAGE_HEAD:
                path = headPath + "/image_head/";
                break;
            case IMAGE_LOG:
                path = headPath + "/image_log/";
                break;
        }
        return path;
    }

    /**
     * 获取网络图片,并存放到本地
     *
     * @param context  上下文
     * @param domains  要获取网络图片的信息
     * @param pic_Type 图片大小类型
     */
    public void getPicFromNet2Location(Context context, ArrayList<HeadDomain> domains, TYPE_PIC pic_Type) {
        // A null list only logs and returns, with no callback. An empty list creates the folder
        // and then does nothing.
        if (domains == null) {
            ELog.i(getClass()," pic_ServerPath == null");
            return;
        }

        String pic_LocalPath = null;
        switch (pic_Type) {
            case IMAGE_SMALL:
                pic_LocalPath = headPath + "/image_small/";
                break;
            case IMAGE_BIG:
                pic_LocalPath = headPath + "/image_big/";
                break;
            case IMAGE_HEAD:
                pic_LocalPath = headPath + "/image_head/";
                break;
            case IMAGE_LOG:
                pic_LocalPath = headPath + "/image_log/";
                break;
        }

        // Creates the whole heads path on first use so that GetPic can create its file inside it.
        File file = new File(pic_LocalPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        for (int i = 0; i < domains.size(); i++) {
            //判断url是否为空
            if (isEmpty(domains.get(i).getHeadURL_IP())) {
                if (getImageComplete != null) {
                    getImageComplete.getImageComplete(pic_Type, TYPE_GET_PIC.NULL, "请求Url==null", null, 0, i);
                }
                continue;
            }

            // The index is part of the name, so the same URL at positions 0 and 2 gives two files,
            // "<md5>_0" and "<md5>_2". A stored hit therefore needs the same position as before.
            String pName = MD5.getMD5_String(domains.get(i).getHeadURL_True()) + "_" + i;
            String path = isExists(context, pName, pic_Type);
            if (path == null) {  //如果不存在
                // Downloads proceed only when the machine has a file-server address, although the
                // URL fetched is the domain's own getHeadURL_IP.
                if (MyApplication.machine.getFileServerAddrIP() != null) {

                    // Each missing picture gets its own pool task. The listener reference is
                    // captured now, so a later setOnGetImageComplete does not affect tasks already
                    // queued.
                    UtilsTheadPool.runThead(new GetPic<>(context, domains.get(i).getHeadURL_IP(), pic_LocalPath, pName, pic_Type, getImageComplete, i));

                } else {
                    if (getImageComplete != null) {
                        getImageComplete.getImageComplete(pic_Type, TYPE_GET_PIC.NULL, "Host_IP==null", null, 0, i);
                    }
                }
            } else {  //如果存在
                // A stored hit needs a listener. Without one this throws, and the remaining
                // entries in the list are not processed.
                if (getImageComplete == null) {
                    throw new RuntimeException("没有设置GetImageComplete接口  监听图片接受完成");
                }
                getImageComplete.getImageComplete(pic_Type, TYPE_GET_PIC.LOCA, "本地图片", path, 0, i);
            }
        }
    }


    /**
     * 设置接受图片完成监听
     */
    public void setOnGetImageComplete(OnGetImageCompleteListener<T> getImageComplete) {
        this.getImageComplete = getImageComplete;
    }


    public enum TYPE_GET_PIC {
        NULL,
        LOCA,
        NET
    }


    public enum TYPE_PIC {
        IMAGE_LOG,
        IMAGE_HEAD,
        IMAGE_SMALL,
        IMAGE_BIG
    }


    /**
     * 头像是否存在，不存在 null  ,   存在  文件绝对路径
     */
    private String isExists(Context context, String name, TYPE_PIC pic) {
        String path = null;
        switch (pic) {
            case IMAGE_SMALL:
                path = headPath + "/image_small/";
                break;
            case IMAGE_BIG:
                path = headPath + "/image_big/";
                break;
            case IMAGE_HEAD:
                path = headPath + "/image_head/";
                break;
            case IMAGE_LOG:
                path = headPath + "/image_log/";
                break;
        }
        File file = new File(path, name + ".png");
        // The completion flag defaults to false, so a file with no recorded download, or an
        // interrupted one, counts as missing and is fetched again.
        boolean isCompelet = (boolean) UtilsSPWriteRead.readInfoFromSpWithPath(context, Const.FILE_NAME_MY_SP, ISALLCOMPLETEFROMNETURL, name, false);
        if (file.exists() && isCompelet) {
            String absolutePath = file.getAbsolutePath();
            return absolutePath;

        } else {
            return null;
        }
    }

    /**
     * 判空方法
     *
     * @param text 需要判空的字符串
     * @return 是空, true
     * 否则,false
     */
    public static boolean isEmpty(String text) {
        // Also treats the literal text "null" as empty, such as the result of concatenating a null
        // reference into a string.
        return TextUtils.isEmpty(text) || "null".equals(text);
    }


}
