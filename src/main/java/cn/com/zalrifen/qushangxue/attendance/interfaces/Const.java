package cn.com.zalrifen.qushangxue.attendance.interfaces;

import android.os.Environment;

/**
 * Folders and files of the app's data, all under DCIM/ZalrifenData on the external storage.
 */
public class Const {
    private static final String ROOT = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/ZalrifenData/";

    /** 录像文件夹, 放循环文件 "0" 到 "9" */
    public static final String path = ROOT + "video";
    /** 读写位置文件夹 (pos_tmp, pos_tmp_back), 调用者直接拼文件名, 所以以 "/" 结尾 */
    public static final String FILE_NAME_POS_DIR = ROOT + "pos/";
    /** 设置备份文件夹 */
    public static final String FILE_NAME_BACK_UP_POS_DIR = ROOT + "backUp";
    /** 配置(sp)文件夹 */
    public static final String FILE_NAME_MY_SP = ROOT + "zalrifenSP";
    /** 日志文件夹 */
    public static final String FILE_LOG_DIR = ROOT + "logs";
    /** 数据库文件夹 (GreenDaoContext) */
    public static final String FILE_DATABASE_DIR = ROOT + "database";

    /** Created by MyApplication before the database and the file logger start. */
    public static final String[] paths = {path, FILE_NAME_POS_DIR, FILE_NAME_BACK_UP_POS_DIR, FILE_NAME_MY_SP, FILE_LOG_DIR, FILE_DATABASE_DIR};
}
