package cn.com.zalrifen.qushangxue.attendance.service;

//检查线程是否活着
public class CheckThreadAliveRunnable implements Runnable {

    public static boolean  threadAlive_DoSomeThingOntime = true ;
    public static boolean  threadAlive_GetServerOrder = true ;
    public static boolean  threadAlive_GPSLocaSend = true ;
    public static boolean  threadAlive_GPSLocaSend_Heart = true ;
    public static boolean  threadAlive_HWVideoRecorder = true ;
    public static boolean  threadAlive_SWVideoRecorder = true ;
    public static boolean  threadAlive_ShakeRecorder = true ;
    public static boolean  threadAlive_SmoothRecorder = true ;
    public static boolean  threadAlive_SmoothRecorderWithAudio = true ;
    public static boolean  threadAlive_RecoderVoiceN441_PackagMp4 = true ;
    public static boolean  threadAlive_RecoderVoiceN441_PackagMp4_ecodingAudio = true ;
    public static boolean  threadAlive_MediaSender = true ;
    public static boolean  threadAlive_onPreviewFrame = true ;
    private boolean isRun ;
    private final int INTERVAL_TIME = 1 * 1000;
    private final int INTERVAL_NUM = 15 * 60;//每x分钟检查一次
    private final int  INTERVAL_NUM_SPEED = 2 * 60;

    public CheckThreadAliveRunnable() {
        isRun = true ;
    }

    @Override
    public void run() {
        while (isRun) {
            int count = INTERVAL_NUM;
            while (count-- > 0 && isRun) {
                try {
                    Thread.sleep(INTERVAL_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            init();
        }
    }


    private void init(){
        threadAlive_DoSomeThingOntime = true ;
        threadAlive_HWVideoRecorder = true ;
        threadAlive_ShakeRecorder = true ;
        threadAlive_SmoothRecorder = true ;
        threadAlive_SmoothRecorderWithAudio = true ;
        threadAlive_SWVideoRecorder = true ;
        threadAlive_GetServerOrder = true ;
        threadAlive_GPSLocaSend = true ;
        threadAlive_GPSLocaSend_Heart = true ;
        threadAlive_RecoderVoiceN441_PackagMp4 = true ;
        threadAlive_RecoderVoiceN441_PackagMp4_ecodingAudio = true ;
        threadAlive_MediaSender = true ;
        threadAlive_onPreviewFrame = true ;
    }



    public void close(){
        isRun = false ;
    }

}
