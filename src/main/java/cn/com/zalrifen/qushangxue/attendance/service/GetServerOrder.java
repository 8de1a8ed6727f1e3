/*
 * Polls the server for machine commands on its own thread until close() is called or
 * MyApplication.isRunAllThread turns false. Each round resets the liveness flag, keeps the speaker
 * alive when no speech is waiting, fetches the commands and hands them with the listener to
 * CommandsOperation. It then sleeps in one-second steps, so close() takes effect within about a
 * second of the sleep.
 */
package cn.com.zalrifen.qushangxue.attendance.service;

import android.content.Context;

import cn.com.zalrifen.qushangxue.attendance.MyApplication;
import cn.com.zalrifen.qushangxue.attendance.domain.MachineCommands;
import cn.com.zalrifen.qushangxue.attendance.interfaces.DeBugValuesInterface;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnGetCommandsListener;

import com.bririrel.jsx.elogger.ELogger;

/**
 * 获取服务器的命令
 */
public class GetServerOrder implements Runnable {

    private Context context;
    /**
     * volatile, so a close() called from another thread is seen by the polling and sleeping loops.
     */
    private volatile boolean isRun;
    private OnGetCommandsListener getCommandsListener;
    private AttendanceTTSChoiceSpeaker ttsCountSpeakWordsListener;
    private final int MAX_SEND_TIME = 1000;

    public GetServerOrder(Context context, OnGetCommandsListener getCommandsListener
            , AttendanceTTSChoiceSpeaker ttsCountSpeakWordsListener) {
        this.context = context;
        this.ttsCountSpeakWordsListener = ttsCountSpeakWordsListener;
        this.getCommandsListener = getCommandsListener;
        isRun = true;
    }

    @Override
    public void run() {
        while (isRun && MyApplication.isRunAllThread) {
            // The flag is a static field of CheckThreadAliveRunnable. This loop logs and resets it
            // to false each round it finds it true.
            if (CheckThreadAliveRunnable.threadAlive_GetServerOrder) {
                ELogger.debug(this.getClass(), "GetServerOrder alive");
                CheckThreadAliveRunnable.threadAlive_GetServerOrder = false;
            }
            // Keep-alive is requested only when the speaker reports zero queued sentences.
            if (ttsCountSpeakWordsListener.getHadWaitWords() == 0 ) {
                //没有等待的语音时 保持语音活动
                ttsCountSpeakWordsListener.keepSpeakerAlive();
            }
            /*
                轮询间隔：上一个请求不成功 ，60秒。请求成功，间隔10分钟再请求
                 */

            int sleepTime = sendCommands() ?  DeBugValuesInterface.deBug_shortTime2SendCommand || MyApplication.machine.getICID().equals("3") ?  60 : 10 * 60
                    : 60;

            //睡眠
            while (sleepTime-- >= 0 && isRun) {
                try {
                    Thread.sleep(1000);// 休眠
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;//异常直接跳出循环
                }
            }
        }
    }

    /**
     * The GET goes through media.Tools, while the version code and JSON parsing use this package's
     * Tools. The method returns true whenever the response parses into MachineCommands, even when
     * the result code is not 200. Commands run only for code 200. An unparsable or empty response
     * returns false, which shortens the next wait to 60 seconds.
     */
    private boolean sendCommands() {
        String responeStr = new cn.com.zalrifen.qushangxue.attendance.media.Tools().getNetByNameOrIp_Get(
                new String[]{"ICApi", "IC", "getcommands"},
                new String[]{"icid", "password", "version"},
                new String[]{MyApplication.machine.getICID(), MyApplication.machine.getPassword(),
                        Tools.getVersionCode(context)}).getNet();
        MachineCommands commands = Tools.getObjectFromGson(responeStr, MachineCommands.class);
        if (commands != null) {
            if (commands.getResultCode(context) == 200) {
                //200      成功
                //command  执行命令的字串
                new CommandsOperation(context).commandDoing
                        (commands.getCommands(), getCommandsListener);
            }
            return true;
        } else {
            //缺少 服务器通讯标志
            return false;
        }
    }


    public void close() {
        isRun = false;
    }

}
