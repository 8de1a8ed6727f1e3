/*
 * Carries out a command string sent by the server on the attendance machine. commandDoing acts on
 * the text before the first "-" and routes it by prefix first, then by exact match. Each command
 * either calls back into the OnGetCommandsListener (roster and log uploads, app download, stop,
 * restart, shutdown) or runs a private helper. The helpers clear roster data, rewrite or delete
 * the pos file, delete videos, or upload logs, the pos file and video files. Uploads run on
 * UtilsTheadPool threads so commandDoing returns at once, while commands C, 4, 5 and 9 call
 * stopWork first and reStartApp afterwards.
 */
package cn.com.zalrifen.qushangxue.attendance.service;

import android.content.Context;
import android.text.TextUtils;

import cn.com.zalrifen.qushangxue.attendance.MyApplication;
import cn.com.zalrifen.qushangxue.attendance.domain.JustForResultCode;
import cn.com.zalrifen.qushangxue.attendance.domain.MachineBaseInfo;
import cn.com.zalrifen.qushangxue.attendance.enums.ReStartAppType;
import cn.com.zalrifen.qushangxue.attendance.greendao.GreenDaoManager;
import cn.com.zalrifen.qushangxue.attendance.interfaces.Const;
import cn.com.zalrifen.qushangxue.attendance.interfaces.ConstFace;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnGetCommandsListener;
import cn.com.zalrifen.qushangxue.attendance.service.getHead.Utils;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.UtilsCompleteNetUrl;
import cn.com.zalrifen.utils.UtilsTheadPool;
import cn.com.zalrifen.utils.interfaces.ConstHost;

import com.bririrel.jsx.elogger.ELogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

public class CommandsOperation {
    private Context context;

    public CommandsOperation(Context context) {
        this.context = context;
    }

    /**
     * 按服务器下发的命令执行对应操作
     *
     * @param getNetBack 命令字符串
     */
    public String commandDoing(String getNetBack, OnGetCommandsListener onGetCommandsListener) {
        ELog.i("uploadFile", "getNetBack.getNet()=" + getNetBack);
        // Only the first "-"-separated token is acted on and later tokens are ignored; for
        // "8=app.apk-x" the command is "8=app.apk".
        String[] commands = getNetBack.split("-");
        // String.split drops trailing empty strings, so an input of only dashes such as "--" gives
        // an empty array and an empty input gives one empty element; both return "ErrorCmd".
        if (commands.length == 0) {
            return "ErrorCmd";
        } else if (commands.length == 1 && TextUtils.isEmpty(commands[0])) {
            return "ErrorCmd";
        }
        ELogger.debug(this.getClass(), "[ICID:" + MyApplication.machine.getICID() + "] CommandsOparetion: " + getNetBack);
        if (commands.length > 0) {
            String command = commands[0];
            // Prefix commands are tested with startsWith, in this order, before the exact-match
            // switch, so any command starting with one of these characters, except "100006",
            // never reaches the switch.
            if (command.startsWith("E")) {
                onGetCommandsListener.uploadCoRosterInfos();
                return "E";
            } else if (command.startsWith("D")) {
                // D needs exactly two arguments: "D=a=b" splits into [D, a, b] and a and b go to
                // uploadCoLogs, while any other count returns "-D".
                String[] c = command.split("=");
                if (c.length == 3) {
                    onGetCommandsListener.uploadCoLogs(c[1], c[2]);
                    return "D";
                }
                return "-" + "D";
            } else if (command.startsWith("3")) {
                String[] c = command.split("=");
                if (c.length < 2) {
                    return "-" + "3";
                }
                // Every argument after "3" is a video file name with its own upload thread, so
                // "3=a.mp4=b.mp4" starts two uploads; j copies i because the lambda needs an
                // effectively final value.
                for (int i = 1; i < c.length; i++) {
                    final int j = i;
                    UtilsTheadPool.runThead(() -> uploadVideoFile(c[j]));
                }
                return "3";
            } else if (command.startsWith("8")) {
                String[] c = command.split("=");
                if (c.length < 2) {
                    return "-" + "8";
                }
                // Only c[1] is passed on; any further arguments are ignored.
                onGetCommandsListener.downLoadApp(c[1]);
                return "8";
            } else if (command.startsWith("9")) {
                String[] c = command.split("=");
                if (c.length < 3) {
                    return "-" + "9";
                }
                try {
                    // stopWork runs before the pos file is rewritten, and reStartApp sits in
                    // finally so the app restarts even when a number fails to parse.
                    onGetCommandsListener.stopWork();//先停止工作
                    // The offset goes through Long.parseLong, so an offset that is not a number
                    // throws and the pos file is left unchanged.
                    reSetReadPos(Integer.parseInt(c[1]), Long.parseLong(c[2]));
                } catch (NumberFormatException e) {
                    ELogger.debug(this.getClass(), e);
                } finally {
                    onGetCommandsListener.reStartApp(ReStartAppType.COMMANDS);
                }
                return "9";
            } else if (command.startsWith("1") && !command.equals("100006")) {
                // The count is parsed on the worker thread and commandDoing returns null without
                // waiting; "1" alone uploads the newest log and "1=5" the five newest.
                UtilsTheadPool.runThead(() -> {
                    String[] c = command.split("=");
                    if (c.length == 1) {
                        uploadLog(1);
                    } else {
                        int num = Integer.parseInt(c[1]);
                        uploadLog(num);
                    }
                });
                return null;
            }
            // Exact-match commands that reach break return the command itself.
            switch (command) {
                case "A":
                    /*开始写入用户信息*/
                    UtilsTheadPool.runThead(() -> uploadRoster());

                    break;
                case "B":
                    /*清除用户信息版本号*/
                    resetRosterVersion();
                    onGetCommandsListener.reStartApp(ReStartAppType.COMMANDS);

                    break;
                case "C":
                    onGetCommandsListener.stopWork();//先停止工作
                    delRoster();
                    onGetCommandsListener.reStartApp(ReStartAppType.COMMANDS);
                    break;
                case "7":
                    onGetCommandsListener.reStartApp(ReStartAppType.COMMANDS);
                    break;
                case "4":
                    onGetCommandsListener.stopWork();//先停止工作
                    delPosFile();
                    onGetCommandsListener.reStartApp(ReStartAppType.COMMANDS);
                    break;
                case "5":
                    onGetCommandsListener.stopWork();//先停止工作
                    delVideoFiles();
                    onGetCommandsListener.reStartApp(ReStartAppType.COMMANDS);
                    break;
                case "100006":
                    onGetCommandsListener.shutdownWithCommands();
                    break;
                case "2":
                    // Case "2" has no break, so after starting the pos upload it falls through to
                    // default and returns "2"; any unmatched command is returned unchanged with no
                    // action taken.
                    UtilsTheadPool.runThead(() -> uploadPosFile());
                default:
                    return command;
            }
            return command;
        }
        return null;
    }



    /*写入用户信息*/
    private void uploadRoster() {
        // Writes the cached MachineBaseInfo, or a no-data note, to the logger between start and
        // end markers, then uploads the newest log file.
        ELogger.debug(this.getClass(), "开始写入用户信息");

        if (MyApplication.machine.getMachineBaseInfo() != null)
            ELogger.debug(this.getClass(), "[AllRosters]" + (MyApplication.machine.getMachineBaseInfo().toString()));
        else
            ELogger.debug(this.getClass(), "[AllRosters]" + " 暂无数据");

        ELogger.debug(this.getClass(), "结束写入用户信息");



        uploadLog(1);//立即上传日志 
    }

    /*清除用户信息版本号*/
    private void resetRosterVersion() {
        ELogger.debug(this.getClass(), "开始清除用户信息版本号");
        // 清空版本号

        MachineBaseInfo baseinfo = MyApplication.machine.getMachineBaseInfo();

        if (baseinfo != null) {
            // Builds a copy of the cached record with 0 in the second constructor position,
            // keeping server time, type, GPS server, face match value and the ICID; nothing is
            // written when no info is cached.
            MachineBaseInfo info = new MachineBaseInfo("ICIDIdentification", 0,baseinfo.getServerDateTime(),baseinfo.getTypeID(),baseinfo.getGPSServer()
            ,baseinfo.getFaceMacthValue(), MyApplication.machine.getICID());
            GreenDaoManager.getInstance().getMachineBaseInfoDao().insertOrReplace(info);
        }


        ELogger.debug(this.getClass(), "结束清除用户信息版本号");
    }

    /*清除用户信息*/
    private void delRoster() {
        //删除数据库用户数据表
        GreenDaoManager.getInstance().getRostersDao().deleteAll();

        // Face card rows are cleared along with the roster table, and then the head image and face
        // data directories are emptied.
        GreenDaoManager.getInstance().getFaceCardDomainDao().deleteAll();


        //删除头像目录
        String headPath = Utils.getPathByType(Utils.TYPE_PIC.IMAGE_HEAD);
        File headPathFile = new File(headPath);
        SettingDialog.deleteAllFiles(headPathFile);

        //删除人脸数据目录
        File faceDatask = new File(ConstFace.faceDataPath);
        SettingDialog.deleteAllFiles(faceDatask);

        ELogger.debug(this.getClass(), "已清除用户数据");
    }

    /**
     * 写入pos文件
     *
     * @param num pos文件id
     * @param pos pos文件偏移量
     */
    private void reSetReadPos(int num, long pos) {
        // I/O errors are only printed, and the caller's finally block still restarts the app.
        try {
            // "rw" creates the file if it is missing. The int id goes at byte 0 and the long
            // offset at byte 10, leaving bytes 4 to 9 untouched. For num 3 and pos 2048, bytes
            // 0..3 hold 3 and bytes 10..17 hold 2048. Both are written again at bytes 40 and 50,
            // the copy that DataPos compares them with at start (a mismatch makes it use the
            // backup file instead).
            RandomAccessFile posFile = new RandomAccessFile(Const.FILE_NAME_POS_DIR + "pos_tmp", "rw");
            posFile.seek(0);
            posFile.writeInt(num);
            posFile.seek(10);
            posFile.writeLong(pos);
            posFile.seek(40);
            posFile.writeInt(num);
            posFile.seek(50);
            posFile.writeLong(pos);
            posFile.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除pos文件
     */
    private void delPosFile() {
        File dir = new File(Const.FILE_NAME_POS_DIR);
        if (!dir.exists()) { //判断文件夹是否存在
            return;
        }
        // Only pos_tmp is removed, and a missing directory or file is simply skipped; the result
        // of delete is not checked.
        File posFile = new File(dir, "pos_tmp");
        if (posFile.exists()) {
            posFile.delete(); //删除pos文件
        }
    }

    /**
     * 删除视频文件
     */
    private void delVideoFiles() {
        File dir = new File(Const.path);
        if (dir.exists() && dir.isDirectory()) {
            File videoFiles[] = dir.listFiles();
            // Each entry directly under Const.path is deleted; File.delete fails on a non-empty
            // subdirectory, so nested folders survive.
            for (File videoFile : videoFiles) { //遍历删除
                videoFile.delete();
            }
        }
    }

    /**
     * 上传日志
     *
     * @param size 上传几个日志(从最新的日志数起)
     */
    private void uploadLog(int size) {
        // Nothing is sent when no file server address is known.
        if (MyApplication.machine.getFileServerAddrIP() == null) {
            ELogger.debug(this.getClass(), "[ICID:" + MyApplication.machine.getICID() + "]" + "文件服务器地址为空 不上传文件");
            return;
        }
        File logDir = new File(Const.FILE_LOG_DIR);
        if (!logDir.exists() && !logDir.isDirectory()) {
            return;
        }
        File[] logs = logDir.listFiles();
        String url = UtilsCompleteNetUrl.completeUrl(MyApplication.machine.getFileServerAddrIP(), new String[]{"API", "UploadLog"}, null, null);
        ELogger.debug(this.getClass(), "[ICID:" + MyApplication.machine.getICID() + "]" + "已准备 日志 一共 " + logs.length + " 个");

        //按修改时间对文件进行倒序
        Vector<File> vLogs = new Vector<>(Arrays.asList(logs));
        // Sorting newest first by lastModified puts the latest log at index 0, so with five logs
        // and size 2 the two most recent are sent.
        Collections.sort(vLogs, (f1, f2) -> Long.compare(f2.lastModified(), f1.lastModified()));

        //上传文件
        for (int i = 0; i < (vLogs.size() < size ? vLogs.size() : size); i++) {
            ArrayList<File> uploadSource = new ArrayList<>();
            uploadSource.add(vLogs.get(i));
            String doPost = new GetNetHttpByPost().uploadFile(uploadSource, url, null, null, true);
            JustForResultCode resultCode = Tools.getObjectFromGson(doPost, JustForResultCode.class);
            if (resultCode == null || resultCode.getResultCode() != 200) {
                return;
            }
        }
        ELogger.debug(this.getClass(), "[ICID:" + MyApplication.machine.getICID() + "]" + "已完成上传 日志 一共 " + size + " 个");
    }

    /**
     * 上传pos文件
     */
    private void uploadPosFile() {
        File posDir = new File(Const.FILE_NAME_POS_DIR);
        if (!posDir.exists() && !posDir.isDirectory()) {
            return;
        }
        File posFile = new File(posDir, "pos_tmp");
        if (!posFile.exists()) {
            return;
        }
        // The first address comes from ConstHost.HOST_IP_WS, not from the file server address used
        // by uploadLog, and the next two are fixed fallback hosts.
        String url = UtilsCompleteNetUrl.completeUrl(ConstHost.HOST_IP_WS, new String[]{"API", "UploadLog"}, null, null);
        String url2 = UtilsCompleteNetUrl.completeUrl("http://203.0.113.45:9004", new String[]{"API", "UploadLog"}, null, null);
        String epsUrl = UtilsCompleteNetUrl.completeUrl("http://203.0.113.45:9004", new String[]{"API", "UploadLog"}, null, null);

        ArrayList<File> uploadSource = new ArrayList<>();
        uploadSource.add(posFile);
        GetNetHttpByPost getNetHttpByPost = new GetNetHttpByPost();
        String doPost = getNetHttpByPost.uploadFile(uploadSource, url, null, null, true);
        //上传失败时依次尝试备用地址
        if (doPost == null){
            doPost = getNetHttpByPost.uploadFile(uploadSource, url2, null, null, true);
            if (doPost == null){
                getNetHttpByPost.uploadFile(uploadSource, epsUrl, null, null, true);
            }
        }
        // This is logged whatever the result of the upload attempts.
        ELogger.debug(this.getClass(), "[ICID:" + MyApplication.machine.getICID() + "]" + "已上传 " + posFile.getName());
    }

    private void uploadVideoFile(String fileName) {
        // The work is handed to a further pool thread, so this method returns before the file is
        // even checked.
        UtilsTheadPool.runThead(() -> {
            File videoDir = new File(Const.path);
            if (!videoDir.exists() && !videoDir.isDirectory()) {
                return;
            }
            File videoFile = new File(videoDir, fileName);
            // fileName comes straight from the server command, so a name such as "../x" that
            // resolves outside Const.path is dropped before any upload.
            if (!isInsideDir(videoDir, videoFile) || !videoFile.exists()) {
                return;
            }
            String url = UtilsCompleteNetUrl.completeUrl(ConstHost.HOST_IP_WS, new String[]{"API", "UploadLog"}, null, null);
            String url2 = UtilsCompleteNetUrl.completeUrl("http://203.0.113.45:9004", new String[]{"API", "UploadLog"}, null, null);
            String epsUrl = UtilsCompleteNetUrl.completeUrl("http://203.0.113.45:9004", new String[]{"API", "UploadLog"}, null, null);
            ArrayList<File> source = new ArrayList<>();
            source.add(videoFile);
            GetNetHttpByPost getNetHttpByPost = new GetNetHttpByPost();
            String  doPost = getNetHttpByPost.uploadFile(source, url, null, null, true);
            //上传失败时依次尝试备用地址
            if (doPost == null){
                doPost = getNetHttpByPost.uploadFile(source, url2, null, null, true);
                if (doPost == null){
                    getNetHttpByPost.uploadFile(source, epsUrl, null, null, true);
                }
            }
            ELogger.debug(this.getClass(), "[ICID:" + MyApplication.machine.getICID() + "]" + "已上传 " + videoFile.getName());

        });
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The separator is appended
     * so that a sibling such as "videos2" does not count as inside "videos", and any IOException
     * counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
