/*
 * Static helpers for an Android attendance and door-access app, grouped into several jobs. They
 * export and import settings as JSON files on a pool thread and decide whether a card or face read
 * may count, using length rules, time windows and a five-second repeat filter kept in the shared
 * nearAttendance map of MyApplication.machine. They also parse GPRMC sentences, build dialogs that
 * edit MenJinDevDomain and MenJinDoorDomain objects in place and report back through listener
 * interfaces, and read network settings from DHCP on Wi-Fi or from netcfg otherwise. The rest
 * installs APKs through su or the system installer and reads storage and memory sizes.
 * MyApplication.machine must be set before the check-in helpers run, and every dialog builder
 * except machineError2Do must be called on the UI thread.
 */
package cn.com.zalrifen.qushangxue.attendance.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.zalrifen.qushangxue.attendance.MainActivity;
import cn.com.zalrifen.qushangxue.attendance.MyApplication;
import cn.com.zalrifen.qushangxue.attendance.R;
import cn.com.zalrifen.qushangxue.attendance.adapter.FaceConnAdapter;
import cn.com.zalrifen.qushangxue.attendance.domain.AllTimeFrame;
import cn.com.zalrifen.qushangxue.attendance.domain.CheckInfo;
import cn.com.zalrifen.qushangxue.attendance.domain.DoorWithIP;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceConnDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceMachine;
import cn.com.zalrifen.qushangxue.attendance.domain.IPDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.LocaTimeDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDevDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDoorDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.Rosters;
import cn.com.zalrifen.qushangxue.attendance.domain.SettingBackUp;
import cn.com.zalrifen.qushangxue.attendance.enums.CardNumType;
import cn.com.zalrifen.qushangxue.attendance.interfaces.Const;
import cn.com.zalrifen.qushangxue.attendance.interfaces.DeBugValuesInterface;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnDialogClickSureListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnGetCanOpenDoorsSureListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnGetDefaultGatewayErrorListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnMenJinInfoChangeListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnMyDialogClickListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnSetFaceInfoBackListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnSettingDevInfoCompleteListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnThreadProgressListener;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.UtilsAboutSystem;
import cn.com.zalrifen.utils.UtilsPic;
import cn.com.zalrifen.utils.UtilsTheadPool;
import cn.com.zalrifen.utils.Utils_net;
import cn.com.zalrifen.utils.domains.APPInfo;
import cn.com.zalrifen.utils.enums.MenJinDoorWorkType;
import cn.com.zalrifen.utils.enums.OpenDoorAttenType;
import cn.com.zalrifen.utils.views.ShowInputTextMsgBox;

import com.google.gson.Gson;
import com.bririrel.jsx.elogger.ELogger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tools {
    /**
     * Returned by the external storage size methods when storage is not mounted, so callers must
     * test for -1 before treating the result as a byte count.
     */
    public static final int ERROR = -1;

    /**
     * 重启APP的方法
     */
    public static void restartApp(Context ctx) {
        // The pending intent is held by the system alarm service rather than this process, which
        // is why it can still launch MainActivity after the System.exit call below.
        PendingIntent restartIntent = PendingIntent.getActivity(ctx, 0,
                new Intent(ctx, MainActivity.class),
                Intent.FLAG_ACTIVITY_NEW_TASK);
        AlarmManager mgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        if (mgr != null) {
            // The RTC alarm fires one second of wall-clock time later, giving the process time to
            // exit; if the alarm service is unavailable the process still exits, with no restart
            // scheduled.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
                    restartIntent); // 1秒钟后重启应用
        }
        // 杀死整个进程
        System.exit(0);
    }

    /**
     * 通过传入的文件文件路径恢复设置
     */
    public static void restoreSettingByString(final String filePath, final OnThreadProgressListener listener) {
        // Both the reading and every listener callback run on the pool thread, so a listener that
        // updates views must post to the UI thread itself.
        UtilsTheadPool.runThead(() -> {
            byte[] buffer;
            int length;
            listener.onStart();
            // A missing backup file is reported through onEnd and the method stops before any
            // reading.
            File rootFile = new File(filePath);
            if (!rootFile.exists()) {
                listener.onEnd("导入失败,没有找到备份的文件");
                return;
            }
            FileInputStream fis;
            try {
                // The buffer is sized to the file length cast to int, so the whole backup is
                // expected to be read into memory at once.
                length = (int) rootFile.length();
                buffer = new byte[length];
                fis = new FileInputStream(rootFile);
                fis.read(buffer);

                fis.close();
                Gson gson = new Gson();
                // The bytes are decoded with the platform default charset, which matches
                // backUpSetting2String writing them with getBytes(); restoreData then applies the
                // parsed settings.
                SettingBackUp settingBackUp = gson.fromJson(new String(buffer, 0, length), SettingBackUp.class);
                settingBackUp.restoreData();
                listener.onEnd("导入完成");

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            } catch (IOException e1) {
                // A read error is reported to the listener as a broken backup file.
                e1.printStackTrace();
                listener.onEnd("导入的文件备份文件错误");
                return;
            }
        });
    }

    /**
     * 备份设置到一个指定的文件中
     */
    public static void backUpSetting2String(OnThreadProgressListener listener) {
        // Runs on the pool thread: backUpData captures the current settings into the object before
        // Gson serializes it, so the snapshot reflects the moment the task runs, not the moment of
        // the call.
        UtilsTheadPool.runThead(() -> {
            listener.onStart();
            SettingBackUp backUp = new SettingBackUp();
            backUp.backUpData();
            Gson gson = new Gson();

            String gsonString = gson.toJson(backUp);
            ELog.i("backUpSetting2String", "toJson:" + gsonString);

            FileOutputStream fos;
            // The timestamp goes down to seconds, giving names like
            // backUpSetting_ICID_<ICID>_yyyy_MM_dd_HH_mm_ss, so each export normally creates a new
            // file rather than overwriting an old one.
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy_MM_dd_HH_mm_ss");
            try {
                // The backup directory must already exist; otherwise opening the stream throws
                // FileNotFoundException and the listener gets the file-not-found message.
                File temp = new File(Const.FILE_NAME_BACK_UP_POS_DIR, "backUpSetting_ICID_" + MyApplication.machine.getICID() + "_" + sdf.format(new Date()));
                // Deleting matters only when two exports land in the same second and produce the
                // same name.
                if (temp.exists()) {
                    temp.delete();
                }
                fos = new FileOutputStream(temp);
                // Written with the default charset so that restoreSettingByString, which decodes
                // with the default charset, reads the same text back.
                fos.write(gsonString.getBytes());
                fos.flush();
                fos.close();
                listener.onEnd("导出完成");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                listener.onEnd("导出出错,文件未找到");
            } catch (IOException e1) {
                e1.printStackTrace();
                listener.onEnd("导出出错");
            }
        });
    }

    /**
     * 检查是否需要更新人脸模组
     *
     * @param isConnApp true 检查人脸联动程序, false 检查人脸采集程序
     * @return true 表示安装包存在且版本与当前版本不同
     */
    public static boolean checkFaceApp(boolean isConnApp, APPInfo appInfo, String versionCodeStr) {
        // No package information means there is nothing to install, so no update is needed.
        if (appInfo == null) {
            return false;
        }
        // Only a package file that is present on disk can trigger an update.
        File file = new File(appInfo.getAppPath());
        ELog.i("checkFaceApp", "faceAppInfo:" + appInfo);
        if (file.exists()) {
            // The flag picks which of two package names the file must carry, so a file for one
            // face program is never reported as an update for the other.
            String faceAppName = "com.bririrel.jsx.facecollcalu";
            if (isConnApp) {
                faceAppName = "com.bririrel.jsx.faceipcconn";
            }
            if (appInfo.getPackageName().equals(faceAppName)) {
                //版本对比
                if (!versionCodeStr.equals(appInfo.getVersion())) {
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * 检测来自各种方式的卡号是否合理
     *
     * @return true表示合理
     */
    public static boolean isRightfulCardNumLength(CardNumType cardNumType, String cardNum) {
        // Accepted formats per source: exactly 10 characters for USB, serial and MENJIN reads; 14
        // characters for RFID only while RFID is switched on; for Face, a JSX_Face prefix while
        // either face option is on. Any other type is rejected, and cardNum must not be null for
        // the listed types.
        switch (cardNumType) {
            case USB:
            case SERIALPORY:
            case MENJIN:
                return cardNum.length() == 10;
            case RFID:
                // RFID being switched off rejects even a correctly sized 14-character number.
                return (MyApplication.machine.isOpenRFID()) && cardNum.length() == 14;
            case Face:
                boolean isOpen = MyApplication.machine.isOpenFaceAtten() || MyApplication.machine.isOpenFace();
                return isOpen && cardNum.startsWith("JSX_Face");
            default:
                return false;
        }
    }

    /**
     * 当机器出现异常时,显示不可取消的错误对话框
     */
    public static void machineError2Do(Activity activity, final String msg, final DialogInterface.OnClickListener listener) {
        // Everything happens inside runOnUiThread, so this may be called from a worker thread as
        // long as the activity is still alive.
        activity.runOnUiThread(() -> {
            android.app.AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            TextView tv_msg = new TextView(activity);
            // The custom content is a vertical container; the title row is inserted at index 0
            // further down so it sits above the message added here.
            LinearLayout linearLayout = new LinearLayout(activity);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.addView(tv_msg);
            builder.setView(linearLayout);

            tv_msg.setText(msg);

            TextView textTitle = new TextView(activity);

            tv_msg.setGravity(Gravity.CENTER);
            //设置文本颜色为白色
            tv_msg.setTextColor(Color.WHITE);

            // The 20dp value, converted to pixels, pads both texts and also sets the icon size to
            // twice that, a 40dp square.
            final int padding = UtilsPic.Dp2Px(activity, 20);
            tv_msg.setPadding(padding, padding, padding, padding);

            textTitle.setPadding(padding, padding, padding, padding);
            textTitle.setText("错误");

            tv_msg.setTextSize(20);
            textTitle.setTextSize(25);

            textTitle.setTextColor(Color.WHITE);

            LinearLayout titleLayout = new LinearLayout(activity);

            titleLayout.setOrientation(LinearLayout.HORIZONTAL);

            titleLayout.addView(textTitle);
            //设置自定义标题
            linearLayout.addView(titleLayout, 0);

            ImageView imageView = new ImageView(activity);

            //设置图片
            imageView.setImageResource(R.drawable.error_icon);

            //新建ImageView的参数
            titleLayout.addView(imageView, 0, new ViewGroup.LayoutParams(padding * 2, padding * 2));

            // Centres the icon and the title text vertically against each other.
            titleLayout.setGravity(Gravity.CENTER_VERTICAL);

            //设置取消
            builder.setCancelable(false);
            // With cancelling disabled, only this button closes the dialog, and the caller's
            // listener, if any, is what reacts to the error.
            builder.setPositiveButton("确定", listener);

            AlertDialog dialog = builder.create();

            dialog.show();
        });
    }

    /**
     * 清除在pos文件夹下面生成的用于冗余测试的文件
     */
    public static void clearPosFile() {
        // Only the pos_tmp file inside the pos directory is removed; a missing directory or file
        // makes the call a no-op.
        final File file = new File(Const.FILE_NAME_POS_DIR);
        if (file.exists()) {
            final File file1 = new File(file, "pos_tmp");
            if (file1.exists()) {
                file1.delete();
            }
        }
    }

    /**
     * 开启最大音量,调试时音量设置为最大音量的一半
     */
    public static void OpenMaxVoice(Context context) {
        // In debug voice mode the music stream is set to half its maximum by integer division,
        // e.g. a maximum of 15 gives 7; flag 0 changes the volume without showing the system
        // volume UI.
        AudioManager am = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        am.setStreamVolume(AudioManager.STREAM_MUSIC, DeBugValuesInterface.deBug_voice ? am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2 : am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
    }

    /**
     * 比对当前时间是否可以在某个时间组使用
     *
     * @return true 表示可以使用
     */
    public static boolean isCanCheckInThisTime(Rosters rosters, CheckInfo check) {
        ELog.i("isCanCheckInThisTimeLoca", "isCanCheckInThisTime");
        // The roster's time group selects the allowed windows; a null list means the group has no
        // limits, so any time is accepted.
        ArrayList<AllTimeFrame.OpenTime> oPenTimes = MyApplication.machine.getOPenTimesByTimeGroupID(rosters.getTimeGroup());
        if (oPenTimes == null) {
            return true;
        }
        // Numbered Monday 1 to Sunday 7, the numbering this method compares against
        // OpenTime.getWeekDay.
        int weekDayNum = getWeekDayNum();
        //找到今天的签到时间,只要在其中任意一个签到时间段内,就认为是正确的
        for (AllTimeFrame.OpenTime time : oPenTimes) {
            // The first entry for today decides the result; any later entry for the same weekday
            // is never examined.
            if (time.getWeekDay() == weekDayNum) {
                //这个是今天的时间
                return judgeOpenTime(check.getData_HHmm(), time.getOpenTime());
            }
        }
        //如果有签到时间,但是今天并没有签到时间,则认为今天没有签到时间,不允许使用
        return false;
    }

    /**
     * 判断本地的时间段是否符合
     */
    public static boolean isCanCheckInThisTimeLoca(LocaTimeDomain localTimeType, CheckInfo check) {
        // A missing local time setting, or one that is switched off, imposes no limit.
        ELog.i("isCanCheckInThisTimeLoca", "isCanCheckInThisTimeLoca");
        if (localTimeType == null) {
            return true;
        }
        if (!localTimeType.isOpen()) {
            return true;
        }
        ArrayList<LocaTimeDomain.LocaTimeDay> localTimeDays = localTimeType.getLocaTimeDays();
        // Once the local limit is switched on, an empty day list rejects every check-in.
        if (localTimeDays == null || localTimeDays.size() == 0) {
            return false;
        }
        for (LocaTimeDomain.LocaTimeDay localTimeDay : localTimeDays) {
            // Inclusive on both ends and compared as strings, so it orders times correctly only
            // when all values share one zero-padded fixed width; with such values 08:30 lies
            // between 08:00 and 09:00.
            if (localTimeDay.getEndTime().compareTo(check.getData_HHmm()) >= 0 && localTimeDay.getStartTime().compareTo(check.getData_HHmm()) <= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取当前日期是星期几,周一为1,周日为7
     */
    public static int getWeekDayNum() {
        // Calendar counts Sunday as 1 through Saturday as 7; the mapping gives Sunday 7, Monday
        // 2→1, Saturday 7→6, using the default time zone.
        Calendar calendar = Calendar.getInstance();
        int i = calendar.get(Calendar.DAY_OF_WEEK);
        return i == 1 ? 7 : i - 1;
    }

    /**
     * 比对checkTime是否在参数startAndendTime的签到时间段中
     */
    private static boolean judgeOpenTime(String checkTime, String startAndendTime) {
        // A null window string means no limit.
        if (startAndendTime == null) {
            return true;
        }

        // Windows are separated by "|", each written start~end; with "08:00~09:00|13:00~14:00" a
        // check at 13:30 fails the first window, matches the second and returns true.
        String[] statrTimes = startAndendTime.split("\\|");

        // Split drops trailing empty strings, so a string made only of "|" characters yields an
        // empty array and is treated as no limit.
        if (statrTimes.length == 0) {
            return true;
        }
        int errorTimesCount = 0;
        for (String startAndEndTimeStr : statrTimes) {
            String start;
            String end;
            String[] temp = startAndEndTimeStr.split("~");
            // A piece without exactly one "~" is counted as unreadable and skipped instead of
            // failing the check.
            if (temp.length != 2) {
                errorTimesCount += 1;
                continue;
            }
            start = temp[0];
            end = temp[1];
            boolean result = checkTime.compareTo(start) >= 0 && checkTime.compareTo(end) <= 0;
            if (result) {
                return true;
            }
        }
        // Only when every piece is unreadable is the limit waived: "abc" gives one piece and one
        // error, so true, while "abc|08:00~09:00" checked at 10:00 returns false.
        if (errorTimesCount == statrTimes.length) {
            //所有时间段都无法解析时不做限制
            return true;
        }
        return false;
    }

    /**
     * 检查是否是重复刷卡的方法
     */
    public static boolean CheckReuse(CheckInfo checkInfo) {
        // The debug flag turns the repeat filter off completely, so every read counts.
        if (DeBugValuesInterface.deBug) {
            return false;
        }
        // Shared map from card number to that card's most recent read, kept on the
        // application-wide machine object across calls.
        ConcurrentHashMap<String, CheckInfo> nearAttendance = MyApplication.machine.getNearAttendance();
        if (nearAttendance.containsKey(checkInfo.getCardNum())) {
            CheckInfo ci = nearAttendance.get(checkInfo.getCardNum());
            // The comparison is with the previous read, and the new read always replaces it, so
            // the window runs from the last swipe, not the last accepted one: swipes at 0s, 4s and
            // 8s reject both later ones, because each is 4000ms after the one before.
            boolean canCheck = isCanCheck(checkInfo, ci);
            //将新的数据放进去
            nearAttendance.put(checkInfo.getCardNum(), checkInfo);
            return !canCheck;
        } else {
            nearAttendance.put(checkInfo.getCardNum(), checkInfo);
            return false;
        }
    }

    /**
     * Strictly greater than 5000ms, so two reads exactly five seconds apart still count as a
     * repeat.
     */
    private static boolean isCanCheck(CheckInfo nowInfo, CheckInfo oldInfo) {
        long oldTime = oldInfo.getTimeMs();
        long nowTime = nowInfo.getTimeMs();
        return (nowTime - oldTime) > 5000;
    }

    /**
     * 解析GPRMC数据
     *
     * @return 0表示解析成功,其他值为错误码
     */
    public static int parseGPRMC(String msg) {
        // Result codes: 0 parsed, 4 null or empty, 5 checksum failure, 2 not a $GPRMC sentence, 3
        // status V, and 42, 44, 45, 47 or 48 for a malformed status, hemisphere or direction
        // field; parsed values are only logged.
        if (msg == null || msg.isEmpty()) {
            return 4;
        }
        // The checksum is verified before tokenizing, so a corrupted sentence is never parsed.
        if (!checksum(msg.getBytes())) {
            return 5;
        }
        // StringTokenizer skips empty fields between consecutive commas, so every field up to
        // speed must be non-empty for the tokens to land on the positions read below.
        StringTokenizer st = new StringTokenizer(msg, ",");
        if (!st.nextToken().equals("$GPRMC")) {
            return 2;
        }
        String temp = st.nextToken();
        // Time field hhmmss with optional fraction: "123519.00" gives hour 12, minute 35 and
        // second 19, the fractional seconds being truncated by the short cast.
        short hour = (short) Integer.parseInt(temp.substring(0, 2));
        short minute = (short) Integer.parseInt(temp.substring(2, 4));
        short second = (short) Float.parseFloat(temp.substring(4));
        ELog.i("parseGPRMC", "hour=" + hour + ",minute=" + minute + ",second=" + second);
        temp = st.nextToken();
        ELog.i("parseGPRMC", "temp=" + temp);
        // The status must be a single character; V returns 3 and any other single character lets
        // parsing continue.
        if (temp.length() != 1) {
            return 42;
        }
        if (temp.charAt(0) == 'V') {
            return 3;
        }
        temp = st.nextToken();

        // Latitude as ddmm.mmmm: "4807.038" becomes 48 + 7.038/60 ≈ 48.1173 degrees.
        double lat = Double.parseDouble(temp.substring(0, 2)) + Double.parseDouble(temp.substring(2)) / 60;
        ELog.i("parseGPRMC", "lat=" + lat);

        temp = st.nextToken();
        if (temp.length() != 1) {
            return 44;
        }

        // Starts as S so only N or S are accepted; anything else returns 45.
        char lats = 'S';
        if (temp.charAt(0) == 'N') {
            lats = 'N';
        } else if (temp.charAt(0) != 'S') {
            return 45;
        }
        ELog.i("parseGPRMC", "lats=" + lats);

        temp = st.nextToken();
        // Longitude uses three degree digits, dddmm.mmmm: "01131.000" becomes 11 + 31/60 ≈ 11.5167
        // degrees.
        double lng = Double.parseDouble(temp.substring(0, 3)) + Double.parseDouble(temp.substring(3)) / 60;
        ELog.i("parseGPRMC", "lng=" + lng);
        temp = st.nextToken();
        if (temp.length() != 1) {
            return 47;
        }

        // Starts as W so only E or W are accepted; anything else returns 48.
        char lngs = 'W';
        if (temp.charAt(0) == 'E') {
            lngs = 'E';
        } else if (temp.charAt(0) != 'W') {
            return 48;
        }
        ELog.i("parseGPRMC", "lngs=" + lngs);

        // Speed arrives in knots and is multiplied by 1.852 for km/h, e.g. 10 knots gives 18.52.
        temp = st.nextToken();
        if (!temp.isEmpty()) {
            //km
            double speed = Double.parseDouble(temp) * 1.852;
            ELog.i("parseGPRMC", "speed=" + speed);
        }
        return 0;
    }

    /**
     * XOR of every byte between the leading $ and the *, seeded with data[1]; data must hold at
     * least two bytes.
     */
    private static boolean checksum(byte[] data) {
        byte checksum = data[1];
        if (data[0] != '$') {
            return false;
        }
        int i;
        // Stops at the first * or at the end of the data if there is none.
        for (i = 2; i < data.length && data[i] != '*'; i++) {
            checksum ^= data[i];
        }
        // The * must sit exactly four bytes from the end, so the text must end with *, two hex
        // digits and exactly two more characters such as a CR LF pair.
        if (i != data.length - 4) {
            return false;
        }
        byte a;
        try {
            // The two hex digits are parsed in base 16 and cast to byte so values above 7F compare
            // as the same signed byte the XOR produced; non-hex digits fail the check.
            a = (byte) Integer.parseInt(new String(new byte[]{data[i + 1], data[i + 2]}), 16);
        } catch (Exception e) {
            return false;
        }
        System.out.println("校验信息");
        System.out.println(" 原文：" + a);
        System.out.println(" 计算：" + checksum);
        return a == checksum;
    }

    /**
     * 显示错误信息
     */
    public static void showErrorMsg(Context context, String msg) {
        // A plain warning dialog with no buttons, closed by back or an outside tap.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("警告");
        builder.setMessage(msg);
        builder.create().show();
    }

    /**
     * 判断当前的时间是否需要重置为网络时间
     *
     * @return true 表示要重置 false 表示不用重置
     */
    public static boolean isNeedResetTime(Date netTime) {
        // A one-minute tolerance each way: against a network time of 12:00:00, a local time of
        // 12:00:59 keeps the clock and 12:01:01 resets it; exactly 60 seconds off does not reset.
        Date endTime = getDateByDate(netTime, 60);
        Date startTime = getDateByDate(netTime, -60);
        Date nowTime = new Date();
        return nowTime.after(endTime) || nowTime.before(startTime);
    }

    /**
     * 获取date加上second后的时间
     *
     * @return 计算后的date
     */
    private static Date getDateByDate(Date date, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // A lenient Calendar rolls seconds past 59 or below 0 into minutes, e.g. second 50 plus 60
        // becomes the next minute at second 50.
        calendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND) + second);
        return calendar.getTime();
    }

    /**
     * 开启相机,有两个摄像头时isPosition为true打开0号摄像头,否则打开1号摄像头
     */
    public static Camera openCamera(boolean isPosition) {
        try {
            Camera camera;
            // Only a device with exactly two cameras chooses by index; with one camera or three or
            // more, Camera.open() opens the first back-facing camera and returns null if there is
            // none.
            if (Camera.getNumberOfCameras() == 2) {    //有两个摄像头的情况
                if (isPosition) {
                    camera = Camera.open(0);
                } else {
                    camera = Camera.open(1);
                }
            } else {
                //一个摄像头默认开启后置
                camera = Camera.open();
            }
            return camera;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 从json字符串得到对象
     */
    public static <T> T getObjectFromGson(String json, Class<T> tClass) {
        // Any Gson failure is logged and turned into null, so callers must treat null as
        // unreadable JSON as well as a null input.
        try {
            Gson gson = new Gson();
            return gson.fromJson(json, tClass);
        } catch (Exception e) {
            ELogger.debug("getObjectFromGson", e);
        }
        return null;
    }

    /**
     * 使用广播通知
     */
    private static void sendStringBrodCast(Context context, String action, String[] keys, String[] values) {
        // Keys and values are paired by index; null or empty keys send the broadcast with no
        // extras, and differing lengths throw before anything is sent.
        Intent intent = new Intent(action);
        if (keys != null && keys.length != 0) {
            if (keys.length != values.length) {
                throw new RuntimeException("sendStringBrodCast keys and valuses lenght is not equals");
            }
            for (int i = 0; i < values.length; i++) {
                intent.putExtra(keys[i], values[i]);
            }
        }
        context.sendBroadcast(intent);
    }

    /**
     * error 权限获取失败的广播
     */
    private static String[] errorPermissionKeys = new String[]{"permission", "loca"};

    /**
     * loca must hold exactly two strings, given in the same order as the keys "permission" and
     * "loca"; the action string names the receiver that handles the broadcast.
     */
    public static void sendStringBrodCast_ErrorPermission(Context context, String[] loca) {
        String action = "cn.com.zalrifen.qushangxue.attendance.receiver.PermissionGetErrorReciver";
        sendStringBrodCast(context, action, errorPermissionKeys, loca);
    }

    /**
     * 获取applications版本号
     */
    public static String getVersionCode(Context context) {
        // Returns the version name, not a numeric code; "Error" replaces a missing name, which
        // checkFaceApp-style string comparisons then see as a different version.
        String versionName = UtilsAboutSystem.getVersionName(context);
        ELog.i("getVersionCode", "versionName=" + versionName);
        return versionName == null ? "Error" : versionName;
    }

    /**
     * 确定获取门
     */
    public static void showSureMsg(Context context, OnGetCanOpenDoorsSureListener sureListener) {
        // Used when nothing is selected: confirming passes null rather than an empty set to the
        // listener, and cancelling calls nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage("没有选中的设备,是否继续保存?");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", (dialog, which) -> {
            sureListener.sure_getOpenDoors(null);
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 显示可以开启的门
     */
    public static void showCanOpenDoor(Context context, Set<String> doorNames, boolean[] booleans, OnGetCanOpenDoorsSureListener sureListener) {
        // The set's iteration order fixes which index belongs to which door, so booleans must
        // follow that same order and be no longer than the set.
        String[] doorNamesList = new String[doorNames.size()];
        final Set<String> openDoornName;
        int index = 0;

        for (String doorName : doorNames) {
            doorNamesList[index] = doorName;
            index++;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Pre-checked names seed the result so doors the user leaves untouched stay selected; the
        // TreeSet hands back names in sorted order.
        openDoornName = new TreeSet<>();

        for (int i = 0; i < booleans.length; i++) {
            if (booleans[i]) {
                openDoornName.add(doorNamesList[i]);
            }
        }

        builder.setTitle("选择可以开启的门");

        // Keeps the result set in step with every tick and untick; only confirming passes it on.
        builder.setMultiChoiceItems(doorNamesList, booleans, (dialog, which, isChecked) -> {
            if (isChecked) {
                openDoornName.add(doorNamesList[which]);
            } else {
                openDoornName.remove(doorNamesList[which]);
            }
        });

        builder.setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    sureListener.sure_getOpenDoors(openDoornName);
                }).create().show();
    }

    /**
     * 获取屏幕物理像素
     */
    private static int getDpi(Context context) {
        // Despite the name, returns the full real display height in pixels, read through
        // getRealMetrics called by reflection; it is 1 without a window manager and 0 if the
        // reflective call fails.
        int dpi = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return 1;
        }
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        try {
            @SuppressWarnings("rawtypes")
            Class c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, displayMetrics);

            dpi = displayMetrics.heightPixels;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return dpi;
    }

    /**
     * 获取去除虚拟键后的屏幕物理像素
     */
    private static int getScreenHeight(Context context) {
        // getMetrics reports the height left for apps, which excludes the bottom navigation bar,
        // unlike the real metrics read in getDpi.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (wm == null) {
            return 0;
        }
        Display display = wm.getDefaultDisplay();
        if (display == null) {
            return 0;
        }
        display.getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 获取底部虚拟键的高度
     **/
    public static int getBottomStatusHeight(Context context) {
        // Real height minus usable height gives the navigation bar height, e.g. 1920 − 1800 = 120
        // pixels.
        return getDpi(context) - getScreenHeight(context);
    }

    /*
    显示名称的方法,预测名称
     */
    public static void showName(Context context, String title, String[] names, int checkeds, final OnDialogClickSureListener listener) {
        // Picking an item reports it and closes the dialog at once; there are no buttons, and -1
        // for checkeds preselects nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(title);

        builder.setSingleChoiceItems(names, checkeds, (dialog, which) -> {
            listener.onClick_Sure(names[which]);
            dialog.dismiss();
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 设置门名称的地方
     */
    public static void showSetDoorName(Handler handler, Context context, MenJinDevDomain menJinDevDomain, OnDialogClickSureListener listener, ArrayList<String> doorNames, OnMenJinInfoChangeListener menJinInfoChangeListener) {
        // doorNames is the caller's pool of unused candidate names and is changed in place as
        // doors take and give back names, so the caller sees the final pool.
        ELog.i("showSetDoorName", "doorNames=" + doorNames);
        final Context context1 = context;

        View view;

        LinearLayout faceSettingContent;
        LinearLayout linearLayout = new LinearLayout(context);

        ScrollView scrollView = new ScrollView(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(linearLayout);
        //是否已经开启人脸识别
        boolean openFace = MyApplication.machine.isOpenFace();


        // One row is inflated per door, and the rows are added in door order, which the confirm
        // handler relies on when it reads row i for door i.
        for (int i = 0; i < menJinDevDomain.getJinDoorDomains().size(); i++) {
            final MenJinDoorDomain jinDoorDomain = menJinDevDomain.getJinDoorDomains().get(i);

            view = View.inflate(context, R.layout.item_adapter_setname, null);

            faceSettingContent = view.findViewById(R.id.ll_facesrtting_setname);

            // The face-related part of each row is shown only while face recognition is switched
            // on.
            faceSettingContent.setVisibility(openFace ? View.VISIBLE : View.GONE);

            //获得门单个的开门方向类型
            RadioGroup changeType = view.findViewById(R.id.rg_setname);

            // The helpers attach their listeners before calling check, so setting up a row can
            // already write the stored type back and call menJinInfoChange.
            changeOpenType(menJinInfoChangeListener, jinDoorDomain, changeType);

            RadioGroup changeWorkType = view.findViewById(R.id.rg_work_setname);

            changeWorkType(menJinInfoChangeListener, jinDoorDomain, changeWorkType);

            TextView tv_ip = view.findViewById(R.id.tv_ip_co_config);

            if (!TextUtils.isEmpty(jinDoorDomain.getCO_IP())) {
                tv_ip.setText("IP 地址：" + jinDoorDomain.getCO_IP());
            } else {
                tv_ip.setText("IP没有设置");
            }

            TextView tv_maxFace = view.findViewById(R.id.tv_max_face_num_co_config);

            tv_maxFace.setText("最大支持的人脸数：" + jinDoorDomain.getMaxSupportFaceNum());

            TextView tv_deviceType = view.findViewById(R.id.tv_type_machine_co_config);

            tv_deviceType.setText("设备类型：" + (jinDoorDomain.isIpc() ? "网络摄像机" : "人脸识别设备"));


            final Button btn = view.findViewById(R.id.btn_setname);

            TextView tv_hint = view.findViewById(R.id.tv_name_setname);

            String hint = String.format("门编号:%s 的别名", jinDoorDomain.getDoorID());
            tv_hint.setText(hint);
            linearLayout.addView(view);

            // A door's current name is taken out of the pool so no other door can pick it, but the
            // "door not used" entry is never removed and stays selectable for every door.
            final String temp = jinDoorDomain.getDoorName();
            btn.setText(temp);

            if (temp != null) {
                if (!temp.equals("此门不使用")) {
                    doorNames.remove(temp);
                }
            }


            btn.setOnClickListener(v -> {
                // The candidate list is copied from the pool when the button is tapped, so it
                // reflects choices already made on other rows.
                String[] names = new String[doorNames.size()];
                for (int i1 = 0; i1 < doorNames.size(); i1++) {
                    names[i1] = doorNames.get(i1);
                }
                showName(context1, "候选名称", names, -1, text -> {
                    // The name being replaced goes back into the pool just before its current last
                    // entry, so whatever is last stays last: with pool [A,B,X] and button C,
                    // picking A gives [A,B,C,X] then [B,C,X] and the button shows A.
                    final String temp1 = btn.getText().toString().trim();
                    if (!TextUtils.isEmpty(temp1) && !temp1.equals("此门不使用")) {
                        doorNames.add(doorNames.size() - 1, temp1);
                    }
                    //删除名称
                    if (!text.equals("此门不使用")) {
                        doorNames.remove(text);
                    }
                    //更新名字
                    btn.setText(text);

                });
            });
            Button btn_bind_co = view.findViewById(R.id.btn_bind_co_ip_config);
            btn_bind_co.setOnClickListener(v -> {
                //设置联动设备的方法
                showSetFaceInfo(context1, "对应的门别名：" + btn.getText().toString(), (IP, maxFaceNum, isIpc) -> {
                    jinDoorDomain.setIpc(isIpc);
                    // The context must be an Activity, because view updates from this callback are
                    // posted through runOnUiThread.
                    Activity activity = (Activity) context1;

                    activity.runOnUiThread(() -> tv_deviceType.setText("设备类型：" + (jinDoorDomain.isIpc() ? "网络摄像机" : "人脸识别设备")));
                    //通知发生修改
                    if (menJinInfoChangeListener != null) {
                        menJinInfoChangeListener.menJinInfoChange();
                    }
                    if (Utils_net.isIPAddress(IP)) {
                        ArrayList<FaceMachine> machines = new ArrayList<>();
                        for (MenJinDoorDomain doorDomain : menJinDevDomain.getJinDoorDomains()) {
                            // Builds a FaceMachine for every door of this device from its current
                            // settings, so checkFaceIP can judge the new IP against the other
                            // doors.
                            machines.add(new FaceMachine(doorDomain.getCO_IP(), doorDomain.getMaxSupportFaceNum(), doorDomain.getOpenDoorType(), doorDomain.getMenJinDoorWorkTypeID(), isIpc));
                        }
                        if (cn.com.zalrifen.qushangxue.attendance.menjin.Tools.checkFaceIP(machines, IP, false, handler)) {
                            jinDoorDomain.setCO_IP(IP);
                            activity.runOnUiThread(() -> tv_ip.setText(jinDoorDomain.getCO_IP()));
                            //通知发生修改
                            if (menJinInfoChangeListener != null) {
                                menJinInfoChangeListener.menJinInfoChange();
                            }
                        }


                    } else {
                        EMessage.obtain(handler, 2, "IP 地址不正确");
                    }
                    // The same 1..50 range that showSetFaceInfo prints as the hint.
                    if (maxFaceNum >= 1 && maxFaceNum <= 50) {
                        jinDoorDomain.setMaxSupportFaceNum(maxFaceNum);
                        activity.runOnUiThread(() -> tv_maxFace.setText("" + jinDoorDomain.getMaxSupportFaceNum()));
                        //通知发生修改
                        if (menJinInfoChangeListener != null) {
                            menJinInfoChangeListener.menJinInfoChange();
                        }
                    } else {
                        EMessage.obtain(handler, 2, String.format("最大支持的人脸数的范围应该是%d--%d", 1, 50));
                    }
                });
            });
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("设置名称");

        builder.setView(scrollView);

        builder.setNegativeButton("取消", null);
        // Confirming copies each row's button text into the matching door, finding the rows by
        // index in the container in the order they were added.
        builder.setPositiveButton("确定", (dialog, which) -> {
            for (int i1 = 0; i1 < menJinDevDomain.getJinDoorDomains().size(); i1++) {
                final String text = ((Button) linearLayout.getChildAt(i1).findViewById(R.id.btn_setname)).
                        getText().toString();

                MenJinDoorDomain jinDoorDomain = menJinDevDomain.getJinDoorDomains().get(i1);
                // The "door not used" name disables the door; any other name enables it and clears
                // canOpen, so which doors may open must be chosen again afterwards.
                if (text.equals("此门不使用")) {
                    jinDoorDomain.setDisable(true);
                } else {
                    jinDoorDomain.setDisable(false);
                    jinDoorDomain.setCanOpen(false);
                }
                jinDoorDomain.setDoorName(text);
            }
            // The listener gets null; the results are the door objects already changed above.
            listener.onClick_Sure(null);
        });

        AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * 显示联动设备的IP的方法
     */
    public static void showSetFaceInfo(Context context, String title, OnSetFaceInfoBackListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        View view = View.inflate(context, R.layout.item_dialog_setfaceinfo, null);
        builder.setView(view);

        final EditText et_IP = view.findViewById(R.id.et_ip_faceinfo);
        final EditText et_facenum = view.findViewById(R.id.et_facenum_faceinfo);
        final TextView tv_facenum = view.findViewById(R.id.tv_facenum_faceinfo);
        final CheckBox cb_ipc = view.findViewById(R.id.cb_ipc_faceinfo);
        // The hint prints the accepted face-count range, 1 to 50, which showSetDoorName enforces
        // after the callback.
        String faceNum = String.format("最大支持的人脸数\n(%d--%d):", 1, 50);
        tv_facenum.setText(faceNum);
        // The labels sit on the opposite buttons: the positive slot shows the cancel text and does
        // nothing, while the negative slot shows confirm and runs the save.
        builder.setPositiveButton("取消", null);
        builder.setNegativeButton("确定", (dialog, which) -> {
            //保存设置
            listener.setFaceInfoBack(et_IP.getText().toString().trim(), Integer.parseInt(et_facenum.getText().toString().trim()), cb_ipc.isChecked());
        });
        builder.create().show();
    }

    /**
     * 修改工作类型的方法
     */
    private static void changeWorkType(OnMenJinInfoChangeListener menJinInfoChangeListener, MenJinDoorDomain jinDoorDomain, RadioGroup changeWorkType) {
        // Maps the checked radio button to a work type and stores its id; an unrecognised id falls
        // back to Card.
        changeWorkType.setOnCheckedChangeListener((group, checkedId) -> {
            MenJinDoorWorkType workType = MenJinDoorWorkType.Card;
            switch (checkedId) {
                case R.id.rb_work_face_setname:
                    workType = MenJinDoorWorkType.Face;
                    break;
                case R.id.rb_work_face_and_card_setname:
                    workType = MenJinDoorWorkType.CardAndFace;
                    break;
                case R.id.rb_work_face_or_card_setname:
                    workType = MenJinDoorWorkType.CardOrFace;
                    break;
                case R.id.rb_work_card_setname:
                    workType = MenJinDoorWorkType.Card;
                    break;
            }
            jinDoorDomain.setMenJinDoorWorkTypeID(workType.getId());
            if (menJinInfoChangeListener != null) {
                menJinInfoChangeListener.menJinInfoChange();
            }
        });
        // Checks the radio button for the stored type; the listener is already attached, so this
        // can fire it and store the same id again.
        MenJinDoorWorkType workTypeByID = MenJinDoorWorkType.getWorkTypeByID(jinDoorDomain.getMenJinDoorWorkTypeID());
        switch (workTypeByID) {
            case Face:
                changeWorkType.check(R.id.rb_work_face_setname);
                break;
            case Card:
                changeWorkType.check(R.id.rb_work_card_setname);
                break;
            case CardOrFace:
                changeWorkType.check(R.id.rb_work_face_or_card_setname);
                break;
            case CardAndFace:
                changeWorkType.check(R.id.rb_work_face_and_card_setname);
                break;
        }
    }

    /**
     * 修改开门方向的方法
     */
    private static void changeOpenType(OnMenJinInfoChangeListener menJinInfoChangeListener, MenJinDoorDomain jinDoorDomain, RadioGroup changeType) {
        // Any id other than the in and out buttons, including the not-set button, stores the
        // unknown type.
        changeType.setOnCheckedChangeListener((group, checkedId) -> {
            OpenDoorAttenType openDoorAttenType = OpenDoorAttenType.unknown;
            switch (checkedId) {
                case R.id.rb_out_setname:
                    //出
                    openDoorAttenType = OpenDoorAttenType.out;

                    break;
                case R.id.rb_in_setname:
                    //进
                    openDoorAttenType = OpenDoorAttenType.in;
                    break;
            }
            jinDoorDomain.setOpenDoorType(openDoorAttenType.getTypeNum());
            //通知发生修改

            if (menJinInfoChangeListener != null) {
                menJinInfoChangeListener.menJinInfoChange();
            }
        });
        // Reflects the stored direction in the group; unknown selects the not-set button.
        OpenDoorAttenType openDoorAttenType = OpenDoorAttenType.getOpenDoorAttenType(jinDoorDomain.getOpenDoorType());

        switch (openDoorAttenType) {
            case out:
                changeType.check(R.id.rb_out_setname);
                break;
            case in:
                changeType.check(R.id.rb_in_setname);
                break;
            case unknown:
                changeType.check(R.id.rb_notset_setname);
                break;
        }
    }

    /**
     * 设置设备静态ip地址的地方
     */
    public static void showSetIP(Context context, MenJinDevDomain domain, OnSettingDevInfoCompleteListener callBackListener) {
        View view = View.inflate(context, R.layout.dialog_settingip, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        final EditText et_ip_dialog = view.findViewById(R.id.et_ip_dialog);
        final EditText et_netmask_dialog = view.findViewById(R.id.et_netmask_dialog);
        final EditText et_gateway_dialog = view.findViewById(R.id.et_gateway_dialog);

        // Fields start with the device's current addresses so the user edits rather than retypes
        // them.
        et_ip_dialog.setText(domain.getIPAddr());
        et_netmask_dialog.setText(domain.getSubnetMask());
        et_gateway_dialog.setText(domain.getDefaultGateway());

        builder.setView(view);

        builder.setTitle("设置网络参数").setCancelable(false)
                .setNegativeButton("返回\t", null)
                .setPositiveButton("确定", new OnMyDialogClickListener(domain) {
                    @Override
                    public void onClick(DialogInterface dialog, int which, MenJinDevDomain domain) {
                        // getText falls back to a field's hint when the field is empty, so a blank
                        // field submits its hint text; the values are not validated here, which is
                        // isRealIP's job.
                        IPDomain ipDomain = new IPDomain(getText(et_ip_dialog),
                                getText(et_netmask_dialog), getText(et_gateway_dialog));

                        // The callback gets the domain handed to the OnMyDialogClickListener
                        // constructor along with the new addresses.
                        callBackListener.getDialogCallBack(ipDomain, domain);
                    }
                }).create().show();
    }

    /**
     * 判断IPDomain是否有效的地方
     *
     * @return true 正确, false 错误
     */
    public static boolean isRealIP(Handler handler, IPDomain ipDomain) {
        // Checks run in order and stop at the first failure, which posts a single message with
        // what 2 to the handler; all three fields must be present and in dotted-quad form.
        if (ipDomain == null) {
            EMessage.obtain(handler, 2, "无效的IPDomain");
            return false;
        }
        if (TextUtils.isEmpty(ipDomain.getIPAddr())) {
            EMessage.obtain(handler, 2, "ip地址不能为空");
            return false;
        }
        if (TextUtils.isEmpty(ipDomain.getSubnetMask())) {
            EMessage.obtain(handler, 2, "子网掩码不能为空");
            return false;
        }
        if (TextUtils.isEmpty(ipDomain.getDefaultGateway())) {
            EMessage.obtain(handler, 2, "默认网关不能为空");
            return false;
        }
        if (!isIPAddress(ipDomain.getIPAddr())) {
            EMessage.obtain(handler, 2, "ip地址格式错误");
            return false;
        }
        if (!isIPAddress(ipDomain.getSubnetMask())) {
            EMessage.obtain(handler, 2, "子网掩码格式错误");
            return false;
        }
        if (!isIPAddress(ipDomain.getDefaultGateway())) {
            EMessage.obtain(handler, 2, "默认网关格式错误");
            return false;
        }
        return true;
    }

    /**
     * 判断字符串是否符合IP地址
     */
    public static boolean isIPAddress(String text) {
        String rexep = "\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b";
        Pattern pat = Pattern.compile(rexep);
        Matcher mat = pat.matcher(text);
        return mat.matches();

    }

    /**
     * An empty field yields its hint text, so hints act as default values.
     */
    private static String getText(EditText editText) {
        String temp = editText.getText().toString().trim();

        if (TextUtils.isEmpty(temp)) {
            //输入为空时使用提示文字
            return editText.getHint().toString().trim();
        } else {
            return temp;
        }
    }

    /**
     * Text that is not an int, from the field or its hint, yields 10; for example "abc" gives 10.
     */
    public static int getText2int(EditText editText) {
        String text = getText(editText);
        try {
            int textInt = Integer.parseInt(text);
            return textInt;
        } catch (NumberFormatException e) {
            return 10;
        }
    }

    /**
     * 获取当前机器Android版本自身的网关
     */
    public static void getMachineIPInfo(Context context, int requestCodePos, OnGetDefaultGatewayErrorListener listener) {
        //获得连接管理器
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every outcome except a missing saved gateway reports through getSuccessGareWay, with a
        // null domain on failure, so that callback must handle null; a null listener gets nothing.
        if (cm == null) {
            if (listener != null) {
                listener.getSuccessGareWay(null, requestCodePos);
            }
            return;
        }
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        // A network that exists but is not connected counts as no network.
        boolean networkAvailable = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        if (!networkAvailable) {
            if (listener != null) {
                listener.getSuccessGareWay(null, requestCodePos);
            }
            return;
        }
        int type = activeNetworkInfo.getType();
        if (type == ConnectivityManager.TYPE_WIFI) {
            //wifi
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                DhcpInfo info = wifi.getDhcpInfo();
                // DhcpInfo holds addresses as ints, which formatIpAddress turns into dotted
                // strings.
                String IPAddress = Formatter.formatIpAddress(info.ipAddress);
                String SubnetMask = Formatter.formatIpAddress(info.netmask);
                String DefaultGateway = Formatter.formatIpAddress(info.gateway);
                UpDataFromInternet upDataFromInternet = new UpDataFromInternet();
                // The Wi-Fi gateway is saved so the wired branch, whose netcfg output gives no
                // gateway, can reuse it later.
                upDataFromInternet.saveObject(UpDataFromInternet.defaultGateWay, DefaultGateway);
                if (listener != null) {
                    listener.getSuccessGareWay(new IPDomain(IPAddress, SubnetMask, DefaultGateway), requestCodePos);
                    return;
                }
            } else {
                if (listener != null) {
                    listener.getSuccessGareWay(null, requestCodePos);
                }
            }
        } else {
            //非wifi时通过netcfg获取IP和子网掩码
            try {
                // Only one read of up to 1024 bytes of netcfg output is parsed; anything beyond it
                // is ignored.
                byte[] buffer = new byte[1024];

                Process process = Runtime.getRuntime().exec("netcfg");

                process.getInputStream().read(buffer);

                // splitIp returns null unless exactly one usable interface line is found.
                ArrayList<String> ips = splitIp(new String(buffer));
                if (ips == null) {
                    if (listener != null) {
                        listener.getSuccessGareWay(null, requestCodePos);
                    }
                } else {
                    //使用保存的默认网关
                    String defaultGateway = (String) new UpDataFromInternet().getObject(UpDataFromInternet.defaultGateWay);
                    if (TextUtils.isEmpty(defaultGateway) || "0.0.0.0".equals(defaultGateway)) {
                        if (listener != null) {
                            // Index 2 of the list is the address and index 3 the prefix length,
                            // which num2subnetMask turns into a dotted mask.
                            listener.getErrorGateWay(new IPDomain(ips.get(2), num2subnetMask(Integer.parseInt(ips.get(3))), null), requestCodePos);
                        }
                    } else {
                        if (listener != null) {
                            listener.getSuccessGareWay(new IPDomain(ips.get(2), num2subnetMask(Integer.parseInt(ips.get(3))), defaultGateway), requestCodePos);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.getSuccessGareWay(null, requestCodePos);
                }
            }


        }
    }

    /**
     * 根据网络前缀长度获取子网掩码的方法
     */
    private static String num2subnetMask(int num) {
        //一般是24
        if (num > 32) {
            // A prefix above 32 cannot form a mask and throws instead of returning a string.
            throw new RuntimeException("Error network prefix");
        }

        StringBuilder finishStr = new StringBuilder();

        StringBuilder subFinish;
        //最长不超过32位
        subFinish = new StringBuilder(Integer.toBinaryString(0xffffffff >>> (32 - num)));

        //在末尾补0到32位
        int temp = 32 - subFinish.toString().length();

        for (int i = 0; i < temp; i++) {
            subFinish.append("0");
        }
        String net = subFinish.toString();
        // Each 8-digit chunk is parsed in base 2 and joined with dots, giving four octets.
        for (int i = 0, ip; i < net.length(); i = i + 8) {

            ip = Integer.parseInt(net.substring(i, i + 8), 2);
            if (i != 0) {
                finishStr.append(".");
            }
            finishStr.append(ip);
        }
        return finishStr.toString();

    }

    /**
     * 根据netcfg输出的文本返回一个集合
     */
    private static ArrayList<String> splitIp(String split) {
        final String[] split1 = split.split("\n");

        ArrayList<String> result = new ArrayList<>();
        for (String s : split1) {
            if (s.matches(".*UP.*") && !s.matches(".*127.0.0.1.*") && !s.matches(".*0.0.0.0.*")) {
                String[] split2 = s.split(" ");
                for (String s1 : split2) {
                    if (s1.length() != 0) {
                        result.add(s1);
                    }
                }
            }

        }
        ELog.i("split2", "result=" + result.toString());
        if (result.size() != 5) {
            return null;
        }

        //第3项为 ip/前缀长度
        String ip = result.remove(2);
        String[] split3 = ip.split("/");
        if (split3.length != 2) {
            return null;
        }
        result.add(2, split3[0]);
        result.add(3, split3[1]);

        return result;
    }


    static boolean isConnect(IPDomain ipDomain) {
        return ipDomain != null && !TextUtils.isEmpty(ipDomain.getIPAddr()) && !ipDomain.getIPAddr().equals("0.0.0.0");
    }

    /**
     * 判断系统是不是是Debug 模式
     */
    public static boolean isDebuggable(Context context) {

        try {
            ApplicationInfo info = context.getApplicationInfo();
            // Reads the debuggable flag from this app's own ApplicationInfo, not a system-wide
            // setting.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取CPU信息
     */
    public static String[] getCpuInfo() {
        String str1 = "/proc/cpuinfo";
        String str2;
        // Both entries start empty, so a read error returns two empty strings.
        String[] cpuInfo = {"", ""};
        try {
            FileReader fr = new FileReader(str1);
            BufferedReader localBufferedReader = new BufferedReader(fr, 8192);

            str2 = localBufferedReader.readLine();
            // The first line is split on whitespace and tokens from the third on are joined, each
            // followed by a space: "Processor : ARMv7 rev 2" gives "ARMv7 rev 2 ".
            String[] coreTemp = str2.split("\\s+");
            for (int i = 2; i < coreTemp.length; i++) {
                cpuInfo[0] += coreTemp[i] + " ";
            }
            str2 = localBufferedReader.readLine();
            // The second line's third token is appended, i.e. the value after the name and the
            // colon.
            coreTemp = str2.split("\\s+");
            cpuInfo[1] += coreTemp[2];
            localBufferedReader.close();
        } catch (IOException e) {

            e.printStackTrace();
        }
        return cpuInfo;
    }

    /**
     * 安装一个apk文件
     */
    private static boolean installApk(Context context, String filePath) {
        // Opens the system installer screen for the file; it returns true once the activity is
        // started, not once installation finishes.
        Uri data = Uri.fromFile(new File(filePath));

        Intent startActivity = new Intent(Intent.ACTION_VIEW);
        //这个flag是为了在服务中启动安装界面
        startActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        //设置apk类型
        startActivity.setDataAndType(data, "application/vnd.android.package-archive");

        context.startActivity(startActivity);
        return true;
    }

    /**
     * 试图安装APK文件,
     */
    public static boolean clientInstall(Context context, String apkPath) {
        // Without a working su the user-facing installer is used instead of a silent install.
        if (!getRootAhth()) {
            return installApk(context, apkPath);
        }

        // 进程启动选项
        Process process = null;
        try {
            //try to Be Root user Install
            process = Runtime.getRuntime().exec("su");

            //写数据流
            PrintWriter os = new PrintWriter(process.getOutputStream());
            // Single-quoting stops spaces or quotes in the path from splitting the command: a'b
            // becomes 'a'\''b'.
            String quotedPath = shellQuote(apkPath);
            os.println("chmod 777 " + quotedPath);
            // Sets the library search path inside the su shell before running pm.
            os.println("export LD_LIBRARY_PATH=/vendor/lib:/system/lib");
            String command = "pm install -r " + quotedPath;
            // && relaunches MainActivity only if pm install -r, which replaces the installed copy,
            // succeeds.
            String fullCommand = command + "&& am start -n cn.com.zalrifen.qushangxue.attendance/cn.com.zalrifen.qushangxue.attendance.MainActivity";
            ELogger.debug("tools", "apkPath=" + apkPath);
            os.println(fullCommand);
            os.flush();
            // Closing the shell's input ends the su session after the commands, so waitFor below
            // can return.
            os.close();
            //等待命令执行完成
            int exitValue = process.waitFor();
            // The exit status of the su shell is that of its last command; returnResult treats
            // only 0 as success.
            return returnResult(exitValue);
        } catch (Exception e) {
            e.printStackTrace();
            ELogger.debug("tools", e);
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return false;
    }

    /**
     * 将参数包裹为shell单引号字符串
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * 获取root允许结果的方法
     */
    private static synchronized boolean getRootAhth() {
        Process process = null;
        DataOutputStream os = null;
        try {
            // Probes for root by starting su and exiting at once; synchronized lets only one probe
            // run at a time across callers.
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes("exit\n");
            os.flush();

            int exitValue = process.waitFor();
            // An exit value of 0 means su was granted; a refusal or a missing su binary, which
            // throws, gives false.
            if (exitValue == 0) {
                //等于0表示没出错，那就是有了权限

                return true;
            } else {

                return false;
            }
        } catch (Exception e) {
            Log.d("*** DEBUG ***", "Unexpected error - Here is what I know: "
                    + e.getMessage());
            return false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (process != null) {
                    process.destroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only exit status 0 counts as success; 1 and every other value give false.
     */
    private static boolean returnResult(int value) {
        // 代表成功
        if (value == 0) {
            return true;
        } else if (value == 1) { // 失败
            return false;
        } else { // 未知情况
            return false;
        }
    }

    /**
     * 判断外存是否可用
     */
    private static boolean externalMemoryAvailable() {
        // Only MEDIA_MOUNTED counts; read-only or unmounted storage is treated as unavailable.
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取外存可用的文件的大小,单位是字节
     */
    public static long getAvailableExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = android.os.Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            // The block size and count are held in long variables before multiplying, so large
            // volumes do not overflow int: 4096 bytes × 1,000,000 blocks = 4,096,000,000 bytes.
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {

            return ERROR;
        }
    }

    /**
     * 获取外存的全部空间的大小,单位是字节
     */
    public static long getTotalExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = android.os.Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize;
        } else {
            return ERROR;
        }
    }

    /**
     * 获取内存可用空间的大小,单位是字节
     */
    public static long getAvailableInternalMemorySize() {
        // The data partition is always present, so no mounted check is made here.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * 获取内存全部空间的大小,单位是字节
     */
    public static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * 返回内存信息,格式为xx/xx(已经经过格式化,单位为KB,MB,GB等)
     */
    public static String getMember(Context context) {
        // Joins two differently sourced figures: available memory from ActivityManager and total
        // memory from /proc/meminfo, e.g. "1.20 GB/2.00 GB".
        String available = getAvailMemory(context);
        String total = getTotalMemory(context);
        return available + "/" + total;
    }

    /**
     * 获取格式化后的可用内存大小
     */
    private static String getAvailMemory(Context context) {
        // 获取android当前可用内存大小
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills availMem in bytes, which formatFileSize then turns into a KB/MB/GB
        // string.
        am.getMemoryInfo(mi);

        return Formatter.formatFileSize(context, mi.availMem);// 将获取的内存大小规格化
    }

    /**
     * 获取格式化后的总内存大小
     */
    private static String getTotalMemory(Context context) {
        long initial_memory = 0;
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            // Only the first line of /proc/meminfo is read, and its second token is taken as total
            // memory.
            String memoryLines = br.readLine();
            String[] arrayOfString = memoryLines.split("\\s+");
            for (String num : arrayOfString)
                Log.i(memoryLines, num + "\t");

            // The value is in kB and is multiplied by 1024L in long arithmetic, so "MemTotal:
            // 2048000 kB" gives 2,097,152,000 bytes; a read error leaves 0.
            initial_memory = Integer.valueOf(arrayOfString[1]).intValue() * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Formatter.formatFileSize(context, initial_memory);// 将获取的内存大小规格化
    }

    /**
     * 配置关联的人脸识别设备的方法
     */
    public static void saveFaceConn(Context context, Handler handler, ArrayList<MenJinDevDomain> menJinDevDomains) {

        //获取所有人脸识别IPC设备
        final ArrayList<DoorWithIP> ipcs = new ArrayList<>();
        // Collects every enabled door, across all devices, that has a CO_IP and is marked ipc;
        // these are the doors a face device can be linked to.
        for (MenJinDevDomain menJinDevDomain : menJinDevDomains) {
            ArrayList<MenJinDoorDomain> jinDoorDomains = menJinDevDomain.getJinDoorDomains();

            for (MenJinDoorDomain jinDoorDomain : jinDoorDomains) {
                if (!jinDoorDomain.isDisable() && !TextUtils.isEmpty(jinDoorDomain.getCO_IP()) && jinDoorDomain.isIpc()) {
                    ipcs.add(new DoorWithIP(jinDoorDomain.getDoorName(), jinDoorDomain.getCO_IP()));
                }
            }
        }

        UpDataFromInternet upDataFromInternet = new UpDataFromInternet();

        //获取所有人脸识别设备
        final ArrayList<FaceConnDomain> faceConnList;
        Object object = upDataFromInternet.getObject(UpDataFromInternet.menJinExtralFaceConn);

        // Anything stored other than an ArrayList, including nothing, starts an empty list; the
        // list is changed in place and saved only when confirmed.
        if (object instanceof ArrayList) {
            faceConnList = (ArrayList<FaceConnDomain>) object;
        } else {
            faceConnList = new ArrayList<>();
        }

        //显示对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View inflate = View.inflate(context, R.layout.item_dialog_face_conn, null);

        ListView lv_face_conn = inflate.findViewById(R.id.lv_face_conn);
        TextView tv_add_new_faceconfig = inflate.findViewById(R.id.tv_add_new_faceconfig);

        builder.setView(inflate);
        FaceConnAdapter faceConnAdapter = new FaceConnAdapter(context, faceConnList);
        faceConnAdapter.setOnFaceConnItemClick(new FaceConnAdapter.OnFaceConnItemClick() {
            @Override
            public void faceConnClick(FaceConnDomain faceConnDomain) {
                //设置关联人脸的地方
                ArrayList<DoorWithIP> hadConned = new ArrayList<>();
                for (FaceConnDomain faceConnDomain1 : faceConnList) {
                    if (!faceConnDomain1.getIP().equals(faceConnDomain.getIP())) {
                        //不是同个ip地址,加进去
                        hadConned.addAll(faceConnDomain1.getDoorWithIPS());
                    }
                }
                // ArrayList.clone is shallow, so the DoorWithIP objects are shared with ipcs and
                // the check flags set by showFaceConnIpc land on those shared objects.
                ArrayList<DoorWithIP> faceConnDoors = (ArrayList<DoorWithIP>) ipcs.clone();

                faceConnDoors.removeAll(hadConned);

                Tools.showFaceConnIpc(context, faceConnDoors, faceConnDomain.getDoorWithIPS(), callBackList -> {
                    //修改数据里面的值的
                    String modifyIP = faceConnDomain.getIP();
                    for (FaceConnDomain faceConnDomain1 : faceConnList) {
                        // The entry is found again by IP and its door list is replaced in place
                        // with the selection, then the list view is refreshed.
                        if (modifyIP.equals(faceConnDomain1.getIP())) {
                            //是这个设备
                            ArrayList<DoorWithIP> doorWithIPS = faceConnDomain1.getDoorWithIPS();
                            doorWithIPS.clear();
                            doorWithIPS.addAll(callBackList);
                            Activity activity = (Activity) context;
                            activity.runOnUiThread(faceConnAdapter::notifyDataSetChanged);
                            break;
                        }
                    }
                });

            }

            @Override
            public void delFaceConn(FaceConnDomain faceConnDomain) {
                //删除对应的数据
                faceConnList.remove(faceConnDomain);
                Activity activity = (Activity) context;
                activity.runOnUiThread(faceConnAdapter::notifyDataSetChanged);

            }
        });
        lv_face_conn.setAdapter(faceConnAdapter);

        builder.setTitle("配置关联人脸识别设备");
        builder.setPositiveButton("确定", (dialog, which) -> {
            // Confirming writes the edited list back through UpDataFromInternet; cancelling
            // discards edits only if nothing else holds the same list object.
            upDataFromInternet.saveObject(UpDataFromInternet.menJinExtralFaceConn, faceConnList);

        });

        tv_add_new_faceconfig.setOnClickListener(v -> {
            //添加关联人脸识别设备的地方
            addNewFaceConn(context, text -> {
                //检测ip是否符合规则
                if (!isIPAddress(text)) {
                    EMessage.obtain(handler, 2, "IP 地址输入不正确");
                } else {
                    //是否已经含了这个IP,不予处理
                    if (!isContainIP(faceConnList, text)) {
                        faceConnList.add(new FaceConnDomain(text, new ArrayList<>()));
                    }
                }

            });
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    /**
     * 来判断是否已经保存过设置
     */
    private static boolean isContainIP(ArrayList<FaceConnDomain> faceConnList, String text) {
        // Matches IPs by exact string equality, so the same address written differently counts as
        // new.
        for (FaceConnDomain faceConnDomain : faceConnList) {
            if (faceConnDomain.getIP().equals(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 负责添加新的人脸识别IPC的地方
     */
    private static void addNewFaceConn(Context context, ShowInputTextMsgBox.OnGetTextBackListener listener) {
        // The entered text goes straight to the listener; saveFaceConn's callback does the IP
        // checks.
        ShowInputTextMsgBox.show(context, "设置人脸识别设备的IP地址", null, "确定", "取消", listener);
    }

    /**
     * 多选结果回调接口
     */
    public interface OnMultiChoiceBack {
        /**
         * Gets the doors ticked when the dialog is confirmed, in list order.
         */
        void selectBack(ArrayList<DoorWithIP> mulSelectDoors);
    }

    /**
     * 关联的人脸识别门弹出的对话框的地方
     */
    public static void showFaceConnIpc(Context context, ArrayList<DoorWithIP> faceConnDoors, ArrayList<DoorWithIP> hadCheckDoors, OnMultiChoiceBack listener) {

        //拿出门的名称
        String[] doorNames = new String[faceConnDoors.size()];

        for (int i = 0; i < faceConnDoors.size(); i++) {
            // Labels come from DoorWithIP.toString, in the list's order, which the tick indexes
            // follow.
            doorNames[i] = faceConnDoors.get(i).toString();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        //初始化
        boolean[] selects = new boolean[faceConnDoors.size()];

        // Pre-ticks doors found in hadCheckDoors and resets each object's check flag to match, so
        // flags left from an earlier dialog do not carry over.
        for (int i = 0; i < faceConnDoors.size(); i++) {
            //有没有含有这个对象
            selects[i] = hadCheckDoors.contains(faceConnDoors.get(i));
            faceConnDoors.get(i).setCheck(selects[i]);
        }

        // Tick state is kept on the DoorWithIP objects themselves, which the confirm handler reads
        // back.
        builder.setMultiChoiceItems(doorNames, selects, (dialog, which, isChecked) -> faceConnDoors.get(which).setCheck(isChecked));

        // Confirming collects the ticked doors in list order; cancelling calls nothing but leaves
        // any changed flags on the objects.
        builder.setPositiveButton("确定", (dialog, which) -> {
            final ArrayList<DoorWithIP> selectedDoors = new ArrayList<>();
            for (DoorWithIP doorWithIP : faceConnDoors) {
                if (doorWithIP.isCheck()) {
                    selectedDoors.add(doorWithIP);
                }
            }
            listener.selectBack(selectedDoors);
        });
        builder.setNegativeButton("取消", null);

        builder.create().show();
    }
}
