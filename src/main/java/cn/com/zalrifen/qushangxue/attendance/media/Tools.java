/*
 * Helpers for a device front end: a dialog that edits an RFID device's IP and number, time-of-day
 * greetings, GPS provider checks, and HTTP calls that find a host that answers and cache it in
 * MyApplication.machine. The media helpers work as a chain. getBitmapInt and getBitmapLOGOInt
 * render text or a logo into ARGB pixel arrays. RGB2NV21 turns those pixels into NV21 bytes plus a
 * per-pixel transparency mask, and OSD stamps that watermark onto an NV21 camera frame. Watermark
 * widths and heights are kept even so that the 2x2 chroma blocks of NV21 line up between watermark
 * and frame.
 */
package cn.com.zalrifen.qushangxue.attendance.media;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.LocationManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.zalrifen.qushangxue.attendance.MyApplication;
import cn.com.zalrifen.qushangxue.attendance.R;
import cn.com.zalrifen.qushangxue.attendance.domain.GetNetBack;
import cn.com.zalrifen.qushangxue.attendance.domain.RFIDDevDomain;
import cn.com.zalrifen.qushangxue.attendance.enums.GetNetSuccessType;
import cn.com.zalrifen.qushangxue.attendance.service.GetNetHttpByPost;
import cn.com.zalrifen.utils.GetNetHttpByGet;
import cn.com.zalrifen.utils.UtilsCompleteNetUrl;
import cn.com.zalrifen.utils.UtilsPic;
import cn.com.zalrifen.utils.enums.OpenDoorAttenType;
import cn.com.zalrifen.utils.interfaces.ConstHost;

import com.bririrel.jsx.elogger.ELogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Tools
{
    /**
     * Opens a dialog prefilled with the device's identification and index. The OK handler writes
     * valid input back into domain and calls listener only when both the IP and the number pass
     * their checks.
     */
    public static void modRFIDDevInfo(final Activity activity, final RFIDDevDomain domain,
            final DialogInterface.OnClickListener listener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("修改\"" + domain.getIdentification() + "\"");

        View view = View.inflate(activity, R.layout.alert_mod_rfiddev, null);
        builder.setView(view);

        final EditText et_ip = (EditText) view.findViewById(R.id.et_ip_alert_rfid);
        et_ip.setText(domain.getIdentification());
        final EditText et_sum = (EditText) view.findViewById(R.id.et_num_alert_rfid);
        et_sum.setText(String.valueOf(domain.getIndex()));

        builder.setPositiveButton("确定", (dialog, which) -> {
            String ip = et_ip.getText().toString().trim();
            // This is the Tools class in the service package, not this one. An invalid IP shows a
            // toast and returns before the number is read.
            if (cn.com.zalrifen.qushangxue.attendance.service.Tools.isIPAddress(ip))
            {
                // The IP is stored before the number is checked, so a rejected number still leaves
                // the new identification on domain.
                domain.setIdentification(ip);
            } else
            {
                activity.runOnUiThread(() -> Toast.makeText(activity, "请输入正确的IP地址", 0).show());
                return;
            }
            String sum = et_sum.getText().toString().trim();
            int num;
            try
            {
                // Empty or non-numeric text throws and becomes -1, which fails the check below.
                // Accepted numbers are 1 to Integer.MAX_VALUE - 1.
                num = Integer.parseInt(sum);
            } catch (NumberFormatException e)
            {
                num = -1;
            }
            if (TextUtils.isEmpty(sum) || num <= 0
                    || num >= Integer.MAX_VALUE)
            {
                activity.runOnUiThread(() -> Toast.makeText(activity, "请输入正确的编号", 0).show());
            } else
            {
                domain.setIndex(num);
                if (listener != null)
                {
                    listener.onClick(dialog, which);
                }
            }

        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    /**
     * Both greeting methods share these formatters. The hour string is parsed into 0 to 23. The
     * weekday name is Chinese so that it can be compared with the Friday string.
     */
    private final static SimpleDateFormat format_hours = new SimpleDateFormat("HH");
    private final static SimpleDateFormat format_week  = new SimpleDateFormat("EEEE", Locale.CHINA);

    /**
     * Chooses the kindergarten or school timetable from the machine setting.
     */
    public static String getHelloString(OpenDoorAttenType type)
    {
        if(MyApplication.machine.isKindGarden())
        {
            return getHelloString_Garden(type);
        }
        else
        {
            return getHelloString_School(type);
        }
    }
    /**
     * From 15:00 on, check-in (type in) still gets the afternoon greeting. Any other type gets a
     * weekend wish on Friday and a see-you-tomorrow message on other days. Example: 16:30 on a
     * Friday with a non-in type gives the weekend wish.
     */
    private static String getHelloString_Garden(OpenDoorAttenType type)
    {
        String str = "您好";
        try
        {
            int hours = Integer.parseInt(format_hours.format(new Date()));
            if (hours >= 0 && hours < 8)
            {
                str = "早尚好";
            } else if (hours >= 8 && hours < 12)
            {
                str = "上午好";
            } else if (hours >= 12 && hours < 13)
            {
                str = "中午好";
            } else if (hours >= 13 && hours < 15)
            {
                str = "下午好";
            } else if (hours >= 15 && hours <= 23)
            {
                if (type == OpenDoorAttenType.in)
                {
                    str = "下午好";
                } else
                {
                    String week = format_week.format(new Date());
                    if (week.equals("星期五"))
                    {
                        str = "周末愉快";
                    } else
                    {
                        str = "明天见";
                    }
                }
            }
        } catch (NumberFormatException e)
        {
        }

        // If the hour can't be parsed, the default greeting set at the start is returned.
        return str;
    }

    /**
     * The school timetable runs later than the kindergarten one: afternoon until 18:00, an evening
     * greeting from 18:00 to 19:59. Only from 20:00 does the type choose between the evening
     * greeting and the Friday or next-day farewell.
     */
    private static String getHelloString_School(OpenDoorAttenType type)
    {
        String str = "您好";
        try
        {
            int hours = Integer.parseInt(format_hours.format(new Date()));
            if (hours >= 0 && hours < 8)
            {
                str = "早尚好";
            } else if (hours >= 8 && hours < 12)
            {
                str = "上午好";
            } else if (hours >= 12 && hours < 13)
            {
                str = "中午好";
            } else if (hours >= 13 && hours < 18)
            {
                str = "下午好";
            } else if (hours >= 18 && hours < 20)
            {
                str = "晚尚好";
            } else if (hours >= 20 && hours <= 23)
            {
                if (type == OpenDoorAttenType.in)
                {
                    str = "晚尚好";
                } else
                {
                    String week = format_week.format(new Date());
                    if (week.equals("星期五"))
                    {
                        str = "周末愉快";
                    } else
                    {
                        str = "明天见";
                    }
                }
            }
        } catch (NumberFormatException e)
        {
        }

        return str;
    }

    /**
     * Reports whether the satellite GPS provider is enabled. It returns false when no
     * LocationManager is available.
     */
    public static boolean isOPenGps(Context context)
    {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean ok = locationManager != null
                ? locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                : false;
        return ok;
    }

    /**
     * Same check for the network-based location provider.
     */
    public static boolean isOPenAGps(Context context)
    {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean ok = locationManager != null
                ? locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                : false;
        return ok;
    }

    /**
     * Resolves a host on each request. A host already cached in machine is reused. Otherwise the
     * primary host is tried, then a fixed fallback host, and the one that answers is cached for
     * later calls.
     */
    public GetNetBack getNetByNameOrIp_Get(String[] pathArr, String[] keyArr, String[] valueArr)
    {
        GetNetHttpByGet getNet = new GetNetHttpByGet();

        // 非第一次上网，直接获取前次保存地址，节约时间
        if (MyApplication.machine.getHOST_IP() != null)
        {
            String result = getNet.getNet(UtilsCompleteNetUrl
                    .completeUrl(MyApplication.machine.getHOST_IP(), pathArr, keyArr, valueArr));
            // With a cached host there is no fallback, and a null result is still tagged
            // LASTRIGHT.
            return new GetNetBack(result, GetNetSuccessType.LASTRIGHT);
        }
        String result = getNet.getNet(UtilsCompleteNetUrl
                .completeUrl(ConstHost.HOST_IP_WS, pathArr, keyArr, valueArr));
        // A null result from the primary host is treated as failure and triggers the fallback
        // attempt.
        if (result == null)
        {
            ELogger.debug(getClass(), "getNet NAMESPACE error get ");
            String result2 = getNet.getNet(UtilsCompleteNetUrl
                    .completeUrl("http://203.0.113.45:9004", pathArr, keyArr, valueArr));
            if (result2 == null)
            {
                ELogger.debug(getClass(), "getNet TELECOM error get ");
                return new GetNetBack(null, GetNetSuccessType.NULL);
            } else
            {
                // Caching the fallback host here makes later calls skip the primary host entirely.
                MyApplication.machine.setHOST_IP("http://203.0.113.45:9004");

                return new GetNetBack(result2, GetNetSuccessType.TELECOM);
            }
        } else
        {
            MyApplication.machine.setHOST_IP(ConstHost.HOST_IP_WS);
            return new GetNetBack(result, GetNetSuccessType.NAMESPACE);
        }

    }

    /**
     * Uses the same host selection as the GET method. It uploads the files to
     * ICApi/IC/CheckUpload, passing eid and pwd as the ICID and Password parameters.
     */
    public GetNetBack uploadCheckNameOrIp_Post(String eid, String pwd, String[] fileName,
            String[] filePath)
    {
        GetNetHttpByPost getNet = new GetNetHttpByPost();

        // 非第一次上网，直接获取前次保存地址，节约时间
        if (MyApplication.machine.getHOST_IP() != null)
        {

            String upload = getNet.uploadFile(null,
                    UtilsCompleteNetUrl.completeUrl(MyApplication.machine.getHOST_IP(),
                            new String[] { "ICApi", "IC", "CheckUpload" },
                            new String[] { "ICID", "Password" }, new String[] { eid, pwd }),
                    fileName, filePath);
            return new GetNetBack(upload, GetNetSuccessType.LASTRIGHT);
        }
        String upload = getNet.uploadFile(null,
                UtilsCompleteNetUrl.completeUrl(ConstHost.HOST_IP_WS,
                        new String[] { "ICApi", "IC", "CheckUpload" },
                        new String[] { "ICID", "Password" }, new String[] { eid, pwd }),
                fileName, filePath);
        if (upload == null)
        {
            ELogger.debug(getClass(), "getNet NAMESPACE error Post");
            String upload2 = getNet.uploadFile(null,
                    UtilsCompleteNetUrl.completeUrl("http://203.0.113.45:9004",
                            new String[] { "ICApi", "IC", "CheckUpload" },
                            new String[] { "ICID", "Password" }, new String[] { eid, pwd }),
                    fileName, filePath);
            if (upload2 == null)
            {
                ELogger.debug(getClass(), "getNet TELECOM error Post");
                return new GetNetBack(null, GetNetSuccessType.NULL);
            } else
            {
                MyApplication.machine.setHOST_IP("http://203.0.113.45:9004");

                return new GetNetBack(upload2, GetNetSuccessType.TELECOM);
            }
        } else
        {
            MyApplication.machine.setHOST_IP(ConstHost.HOST_IP_WS);
            return new GetNetBack(upload, GetNetSuccessType.NAMESPACE);
        }

    }

    /**
     * 制作文字水印图片的像素
     */
    static ArrayList<int[]> getBitmapInt(ArrayList<String> names)
    {
        // The result holds either two entries, {width, height} then the pixel array, or nothing
        // when the image would be too large or memory runs out.
        ArrayList<int[]> list = new ArrayList<>();
        Paint mPaint_name = new Paint();
        mPaint_name.setTextSize(18);
        Paint.FontMetrics fm_name = mPaint_name.getFontMetrics();
        // The line height is the font's descent minus ascent, rounded up, plus a 2 px margin. Each
        // name gets one line, and the width is that of the widest name.
        int text_H = (int) (Math.ceil(fm_name.descent - fm_name.ascent) + 2);
        int textTotalWidth = 0;
        int textTotalHeight = text_H * names.size();

        for (String s : names)
        {
            int text_W = getTextWidth(mPaint_name, s);
            if (text_W > textTotalWidth)
                textTotalWidth = text_W;
        }

        // Even dimensions let RGB2NV21 and OSD handle whole 2x2 chroma blocks.
        if (textTotalHeight % 2 != 0)
        {
            textTotalHeight++;
        }
        if (textTotalWidth % 2 != 0)
        {
            textTotalWidth++;
        }

        // 解决java.lang.OutOfMemoryError: bitmap size exceeds VM budget
        if (textTotalHeight * textTotalWidth > 5 * 1024 * 1024)
        {
            // Images over 5 * 1024 * 1024 pixels are not drawn, and callers get an empty list.
            return new ArrayList<>();
        }

        // RGB_565 has no alpha channel, so transparency is carried by the background colour
        // instead.
        Bitmap bmp = Bitmap.createBitmap(textTotalWidth, textTotalHeight, Bitmap.Config.RGB_565);// 创建bmp
        Canvas canvas = new Canvas(bmp);

        // 背景色用作透明判定色，与文字颜色不同才好进行像素判定
        int left = 0;
        int top = 0;

        // The magenta fill is the colour key for transparency. It must differ from the black
        // outline and white fill so that text pixels are never treated as background.
        canvas.drawColor(Color.rgb(255, 0, 255));
        for (int i = 0; i < names.size(); i++)
        {
            String text_name = names.get(i);

            mPaint_name.setStyle(Paint.Style.STROKE);// 图像风格风格：描边
            mPaint_name.setColor(Color.rgb(0, 0, 0));
            mPaint_name.setStrokeWidth(2);
            canvas.drawText(text_name, left, top + text_H * i + text_H * 4 / 5, mPaint_name);

            mPaint_name.setStyle(Paint.Style.FILL);// 图像风格风格：填充
            mPaint_name.setColor(Color.rgb(255, 255, 255));
            canvas.drawText(text_name, left, top + text_H * i + text_H * 4 / 5, mPaint_name);
        }
        try
        {
            // If the pixel buffer or the copy runs out of memory, the size entry is never added
            // and the list stays empty.
            int[] pixels = new int[textTotalWidth * textTotalHeight];
            bmp.getPixels(pixels, 0, textTotalWidth, 0, 0, textTotalWidth, textTotalHeight);// OutOfMemoryError
            list.add(new int[] { textTotalWidth, textTotalHeight });
            list.add(pixels);
        } catch (OutOfMemoryError e)
        {
            e.printStackTrace();
            ELogger.debug("OutOfMemoryError", e);
            ELogger.debug("OutOfMemoryError", "textTotalWidth :" + textTotalWidth
                    + ",textTotalHeight :" + textTotalHeight);
        }
        return list;
    }

    /** logo水印 */
    static ArrayList<int[]> getBitmapLOGOInt(Context context, String logoStr)
    {
        // The gap is made even so the total width and height stay even.
        int offset_logo = UtilsPic.Dp2Px(context, 5);
        if (offset_logo % 2 != 0)
        {
            offset_logo++;
        }
        ArrayList<int[]> list = new ArrayList<>();
        Paint mPaint_name = new Paint();
        mPaint_name.setTextSize(18);
        Paint.FontMetrics fm_name = mPaint_name.getFontMetrics();
        int text_H = (int) (Math.ceil(fm_name.descent - fm_name.ascent) + 2);
        int text_W = getTextWidth(mPaint_name, logoStr);

        if (text_H % 2 != 0)
        {
            text_H++;
        }
        if (text_W % 2 != 0)
        {
            text_W++;
        }

        // ------------logo图形
        Bitmap bmp_logo = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.logo_water);
        // The logo is forced to 50x50, which is already even, so the parity adjustments below only
        // matter if that size changes.
        bmp_logo = Bitmap.createScaledBitmap(bmp_logo, 50, 50, true);
        int bmpWidth = bmp_logo.getWidth();
        if (bmpWidth % 2 != 0)
            bmpWidth++;
        int bmpHeight = bmp_logo.getHeight();
        if (bmpHeight % 2 != 0)
            bmpHeight++;

        // The layout across is gap, 50 px logo, gap, gap, text. The height adds one gap below the
        // logo as bottom spacing.
        Bitmap bmp = Bitmap.createBitmap(bmpWidth + offset_logo + offset_logo + text_W,
                bmpHeight + offset_logo, Bitmap.Config.ARGB_8888);// 创建bmp，逻辑图层应空出底部空间适当间距

        Canvas canvas = new Canvas(bmp);

        // The grey background is opaque and is not a key colour, so this watermark keeps a solid
        // box behind the logo.
        canvas.drawColor(Color.parseColor("#ff939392"));// 不透明背景色
        canvas.drawBitmap(bmp_logo, offset_logo, 0, null);

        mPaint_name.setStyle(Paint.Style.STROKE);// 图像风格风格：描边
        mPaint_name.setColor(Color.rgb(0, 0, 0));
        mPaint_name.setStrokeWidth(2);
        // The text is centred on the logo's middle and then raised by half a gap to offset the
        // extra bottom spacing.
        canvas.drawText(logoStr, bmpWidth + offset_logo + offset_logo,
                bmpHeight / 2 + text_H / 2 - offset_logo / 2, mPaint_name);

        mPaint_name.setStyle(Paint.Style.FILL);// 图像风格风格：填充
        mPaint_name.setColor(Color.rgb(255, 255, 255));
        canvas.drawText(logoStr, bmpWidth + offset_logo + offset_logo,
                bmpHeight / 2 + text_H / 2 - offset_logo / 2, mPaint_name);

        // The result uses the same {width, height} then pixels layout as getBitmapInt, but with no
        // size cap or out-of-memory handling.
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        list.add(new int[] { bmp.getWidth(), bmp.getHeight() });
        list.add(pixels);
        return list;
    }

    /**
     * Adds up each character's advance, rounding each one up, so the result is never narrower than
     * the drawn text. Null or empty input gives 0.
     */
    private static int getTextWidth(Paint mPaint, String str)
    {
        int iRet = 0;
        if (str != null && str.length() > 0)
        {
            int len = str.length();
            float[] widths = new float[len];
            mPaint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++)
            {
                iRet += (int) Math.ceil(widths[j]);
            }
        }
        return iRet;
    }

    /**
     * Converts row-major ARGB pixels into NV21. yuv must hold width*height*3/2 bytes and
     * warterMaskHZs must hold width*height. Width and height must be even, otherwise the
     * interleaved chroma rows drift.
     */
    static void RGB2NV21(int[] argb, int width, int height, int maskEID, byte[] yuv,
            byte[] warterMaskHZs)
    {
        int frameSize = width * height;

        int yIndex = 0;
        // The Y plane fills the first width*height bytes. V/U pairs follow at half resolution, one
        // pair per 2x2 block, so each even row adds width chroma bytes.
        int uvIndex = frameSize;

        int p;
        int index = 0;
        // ---YYYYYYYY UVUV 转为NV21
        for (int j = 0; j < height; j++)
        {
            for (int i = 0; i < width; i++)
            {
                p = argb[index];
                // A pixel equal to the key colour gets mask 1 and zero Y, and its block gets zero
                // chroma. OSD will skip it.
                if (argb[index] == maskEID)
                {
                    // 背景色像素标记为透明
                    warterMaskHZs[yIndex] = 1;
                    yuv[yIndex++] = 0;
                    // Chroma is sampled only at the top-left pixel of each 2x2 block and written V
                    // first, then U, as NV21 orders them.
                    if (i % 2 == 0 && j % 2 == 0)
                    {
                        yuv[uvIndex++] = 0;
                        yuv[uvIndex++] = 0;
                    }
                } else
                {
                    int R = (p & 0xff0000) >> 16;
                    int G = (p & 0xff00) >> 8;
                    int B = p & 0xff;

                    // Fixed-point weights scaled by 4096. Example: white (255, 255, 255) gives Y =
                    // 4095*255 >> 12 = 254. Its U and V weights each sum to 0, so both come out as
                    // 128.
                    int Y = ((1224 * R) + (2404 * G) + (467 * B) >> 12);
                    warterMaskHZs[yIndex] = 0;
                    yuv[yIndex++] = (byte) ((Y < 0) ? 0 : ((Y > 255) ? 255 : Y));
                    if (i % 2 == 0 && j % 2 == 0)
                    {
                        int U = (-691 * R - 1357 * G + 2048 * B >> 12) + 128;
                        int V = (2048 * R - 1715 * G - 333 * B >> 12) + 128;

                        yuv[uvIndex++] = (byte) ((V < 0) ? 0 : ((V > 255) ? 255 : V));
                        yuv[uvIndex++] = (byte) ((U < 0) ? 0 : ((U > 255) ? 255 : U));
                    }
                }
                index++;
            }
        }
    }

    /**
     * Copies an NV21 watermark made by RGB2NV21 into the NV21 frame buffer2, with its top-left
     * corner at (addx, addy). Pixels whose waterAlpha is non-zero are left untouched. Any part
     * past the frame's right or bottom edge is clipped.
     */
    public static void OSD(byte[] buffer2, int width, int height, byte[] warterDate,
            byte[] waterAlpha, int waterWidth, int waterHeight, int addx, int addy)
    {
        int jumpSize = waterWidth * waterHeight;

        int fi = 0; // 初始化扫描起点
        int fj = 0;

        // 把图片写入彩色图中

        // 重点关注 x, y 点的值
        int x = 0, y = 0;
        // The position is rounded down to even coordinates, e.g. addx 7 becomes 6. This keeps the
        // watermark's 2x2 chroma blocks aligned with the frame's.
        x = addx / 2 * 2; // 对齐到偶数坐标

        y = addy / 2 * 2;
        int offset = width * height;

        int wfh = fi + waterHeight;
        int wfw = fj + waterWidth;

        int widthTwo = width;
        int heightTwo = height;

        for (int fh = fi, h = y; fh < wfh; fh++, h++)
        {
            if (h >= heightTwo)
                break;
            for (int fw = fj, w = x; fw < wfw; fw++, w++)
            {
                if (w >= widthTwo)
                    break;

                int HZ_idx = fh * waterWidth + fw;
                int pos = h * width + w;
                // Mask value 0 marks a watermark pixel to draw, and 1 marks background.
                if (waterAlpha[HZ_idx] == 0)
                {
                    buffer2[pos] = warterDate[HZ_idx];

                    // Because x and y are even, h and fh share parity, as do w and fw. So each
                    // frame chroma pair receives the watermark's V/U pair for the same block, read
                    // from row fh/2 of its chroma plane after the jumpSize Y bytes.
                    if (h % 2 == 0 && w % 2 == 0)
                    {
                        int hzoffset = fh / 2 * waterWidth + jumpSize;
                        int pos2 = h / 2 * width + offset + w;

                        buffer2[pos2] = warterDate[hzoffset + fw];
                        buffer2[pos2 + 1] = warterDate[hzoffset + fw + 1];
                    }
                }

            }
        }
    }
}
