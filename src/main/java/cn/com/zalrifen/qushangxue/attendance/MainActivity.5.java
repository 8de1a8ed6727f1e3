package cn.com.zalrifen.qushangxue.attendance;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import cn.com.zalrifen.qushangxue.attendance.domain.CheckInfo;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceAttenConfig;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceMachine;
import cn.com.zalrifen.qushangxue.attendance.domain.OneVersions;
import cn.com.zalrifen.qushangxue.attendance.domain.Rosters;
import cn.com.zalrifen.qushangxue.attendance.domain.SpeakWord;
import cn.com.zalrifen.qushangxue.attendance.enums.AttenStatusHead;
import cn.com.zalrifen.qushangxue.attendance.enums.CheckAppUpdataStatus;
import cn.com.zalrifen.qushangxue.attendance.enums.OpenFaceServerMode;
import cn.com.zalrifen.qushangxue.attendance.greendao.DataBaseTools;
import cn.com.zalrifen.qushangxue.attendance.interfaces.Const;
import cn.com.zalrifen.qushangxue.attendance.interfaces.ConstFace;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnDownLoadFaceDataListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnGPSInfoUploadListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnGetCardNumFromWhereListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnGetCommandsListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnGetFaceIDListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnGetRFIDCardNumListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnINotifyUIListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnInitMenJinSettingListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnMyTimerListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnNetLoweListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnPermissionGetErrorListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnStartServerListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnUpdataUserInfoListener;
import cn.com.zalrifen.qushangxue.attendance.receiver.SettingReceiver;
import cn.com.zalrifen.qushangxue.attendance.receiver.UpdataAppProcessReceiver;
import cn.com.zalrifen.qushangxue.attendance.server.DownLoadService;
import cn.com.zalrifen.qushangxue.attendance.service.AttendanceTTSChoiceSpeaker;
import cn.com.zalrifen.qushangxue.attendance.service.BDGPSLocaSend;
import cn.com.zalrifen.qushangxue.attendance.service.MyHandler;
import cn.com.zalrifen.qushangxue.attendance.service.OpenServerFace;
import cn.com.zalrifen.qushangxue.attendance.service.Tools;
import cn.com.zalrifen.qushangxue.attendance.service.UpDataFromInternet;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.MD5;
import cn.com.zalrifen.utils.UtilsSPWriteRead;
import cn.com.zalrifen.utils.UtilsTheadPool;
import cn.com.zalrifen.utils.domains.APPInfo;
import cn.com.zalrifen.utils.receivers.OnGetFileServerSuccessListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainActivity extends SerialPortActivity implements OnMyTimerListener,
        OnUpdataUserInfoListener, OnGetCommandsListener,
        SettingReceiver.OnSettingListener, SurfaceHolder.Callback, OnINotifyUIListener, UpdataAppProcessReceiver.OnUpdataAppProcessListener,
        OnGetCardNumFromWhereListener, OnInitMenJinSettingListener, OnPermissionGetErrorListener,
        OnNetLoweListener, OnGetRFIDCardNumListener, OnGetFileServerSuccessListener, OnGetFaceIDListener, OnDownLoadFaceDataListener {
    private boolean isCar=false;
    public ImageView iv_gps_main;
    String birthdayToDay;

    private ImageView iv_head_main_1,iv_head_main_2,iv_head_main_3,iv_head_main_4;
    private TextView tv_className,tv_name_main,tv_cardnum_main;
    BDGPSLocaSend locaSend;
    private boolean isUseFaceAtten;
    private AtomicBoolean isModeCheckData;
    ArrayList<ImageView> imageViews;
    public MyHandler mHandler;
    private int locaCheckInfoNum;
    private LinkedBlockingQueue<Rosters> cardWaitRoster;
    private int color_green;
    private OpenServerFace openFaceAttenServer;
    public SimpleDateFormat simpleDateFormat;
    public boolean isHadCheckToday;
    public AttendanceTTSChoiceSpeaker ttsChoiceSpeaker;
    private AtomicBoolean aBooleanPlayMusic;
    private LinkedBlockingQueue<String> showNames;
    SimpleDateFormat format;
    private String preCardNum;

    private void checkOpenFaceAttenServer() {
        if(isUseFaceAtten){
            Object object = new UpDataFromInternet().getObject(UpDataFromInternet.faceMachinesConfig);
            if(object instanceof FaceAttenConfig){
                FaceAttenConfig config = (FaceAttenConfig) object;
                int port = config.getPort();
                // No server is started without a positive port or at least one face machine.
                if(port<=0){return;}
                ArrayList<FaceMachine> faceMachines = config.getFaceMachines();
                if(faceMachines.size()<=0){return;}
                // The machines are registered on the shared machine object before the server
                // thread starts.
                MyApplication.machine.getAllFaceAttenMachines().addAll(faceMachines);
                openFaceAttenServer = new OpenServerFace(this, OpenFaceServerMode.Normal, port,
                        MyApplication.machine.getMachineBaseInfo().getFaceMacthValue(), faceMachines);
                openFaceAttenServer.setOnStartServerListener(new OnStartServerListener() {
                    @Override
                    public void startServerError() {
                        Tools.machineError2Do(MainActivity.this, "开启人脸开门服务失败,请重启设备", null);
                    }

                    @Override
                    public void startServerSuccess() {}
                });
                UtilsTheadPool.runThead(openFaceAttenServer);
                openFaceAttenServer.setOnGetFaceIDListener(this);
            }
        }
    }

    public void checkFaceServiceAppUpdata(final boolean isAutoUpdata) {
        if(!MyApplication.machine.isOpenFace()){
            // Message 44 is posted only for a manual check, so automatic checks stay silent when
            // the face service is off.
            if(!isAutoUpdata){EMessage.obtain(mHandler, 44);}
            MyApplication.machine.setCheckFaceAppSereviceUpdataStatus(this, CheckAppUpdataStatus.SUCCESS);
            return;
        }
        // Both early exits still mark the check as SUCCESS, so whoever waits on the status is
        // released.
        if(!MyApplication.machine.isCanDownLoadFaceService()){
            if(!isAutoUpdata){EMessage.obtain(mHandler, 44);}
            MyApplication.machine.setCheckFaceAppSereviceUpdataStatus(this, CheckAppUpdataStatus.SUCCESS);
            return;
        }
        // The MD5 of the file, the network requests and the file deletion all run on the pool
        // thread. The UI is reached only through mHandler messages.
        UtilsTheadPool.runThead(()->{
            MyApplication.machine.setCheckFaceAppSereviceUpdataStatus(MainActivity.this,CheckAppUpdataStatus.DOING);
            if(!isAutoUpdata){ EMessage.obtain(mHandler, 16, "正在检测人脸服务软件更新...");}
            File apkFile;
            File file=new File(ConstFace.appDownLoadDir);
            if(!file.exists()){file.mkdirs();}
            apkFile=new File(file,"FaceServiceAndroid.apk");
            String myMd5= null;
            if(apkFile.exists()){
                //检测文件的MD5
                UpDataFromInternet faceServiceApkInfo = new UpDataFromInternet();
                Object object = faceServiceApkInfo.getObject(UpDataFromInternet.faceServiceApkInfo);
                if (object instanceof APPInfo) {
                    APPInfo faceApkMd5 = (APPInfo) object;
                    String md5 = MD5.getMD5(apkFile);
                    ELog.i("getPackageName","appInfo:"+faceApkMd5+",md5:"+md5);
                    // The cached APK counts as current only if both the package name and the MD5
                    // match. Its version string, not the hash, goes into myMd5. On a mismatch the
                    // file is deleted. If the info cannot be fetched, the file is kept and myMd5
                    // stays null.
                    if(faceApkMd5.getPackageName().equals("com.bririrel.jsx.faceipcconn")&&md5.equalsIgnoreCase(faceApkMd5.getMD5())){myMd5=faceApkMd5.getVersion();}
                    else{apkFile.delete();}
                }
            }
            cn.com.zalrifen.qushangxue.attendance.media.Tools tools = new cn.com.zalrifen.qushangxue.attendance.media.Tools();
            OneVersions oneVersions = Tools.getObjectFromGson(tools.getNetByNameOrIp_Get(new String[]{"Api","CheckUpdate"},new String[]{"PlatformID"},new String[]{"9"}).getNet(), OneVersions.class);
            EMessage.obtain(mHandler,17);
            if (oneVersions != null&&oneVersions.getResultCode(MainActivity.this)==200) {
                // When myMd5 is null because there is no verified local copy, the comparison is
                // never equal, so a download is always started.
                if (!oneVersions.getVersion().getVersion().equals(myMd5)) {
                    // The status becomes SUCCESS as soon as the download service is handed the
                    // job, before the download finishes.
                    MyApplication.machine.setCheckFaceAppSereviceUpdataStatus(MainActivity.this,CheckAppUpdataStatus.SUCCESS);
                    Intent intent = new Intent(MainActivity.this, DownLoadService.class);
                    intent.putExtra("Key_App_Name", "FaceServiceAndroid.apk");
                    // The download progress is shown only for a manual check.
                    intent.putExtra("IS_NEED_SHOW_DOWNLOAD", !isAutoUpdata);//准备下载
                    intent.putExtra("app_md5", oneVersions.getVersion().getHash());
                    intent.putExtra("ServerAppVersion",oneVersions.getVersion().getVersion());
                    intent.putExtra("Key_Down_Url", oneVersions.getVersion().getUpdateURL());
                    startService(intent);
                }
                else{
                    if(!isAutoUpdata){EMessage.obtain(mHandler, 44);}
                        MyApplication.machine.setCheckFaceAppSereviceUpdataStatus(MainActivity.this,CheckAppUpdataStatus.SUCCESS);
                }
            } else {
                if(!isAutoUpdata){EMessage.obtain(mHandler, 44);}
                // FAILED is reported only when no response could be parsed. A response with
                // another result code still ends as SUCCESS.
                if(oneVersions==null){
                    MyApplication.machine.setCheckFaceAppSereviceUpdataStatus(MainActivity.this,CheckAppUpdataStatus.FAILED);
                }else {
                    MyApplication.machine.setCheckFaceAppSereviceUpdataStatus(MainActivity.this,CheckAppUpdataStatus.SUCCESS);
                }
            }
        });
    }

    private void openGPSServer(){
        if(isCar){
            saveLog("[GPS] oPenAGps="+cn.com.zalrifen.qushangxue.attendance.media.Tools.isOPenAGps(this)+",oPenGps="+cn.com.zalrifen.qushangxue.attendance.media.Tools.isOPenGps(this));
            if(MyApplication.machine.getMachineBaseInfo()!=null){
                ELog.i("CheckUserDataRunnable","已开启GPS服务");
                    ConnectivityManager cmgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    // The ICID is parsed as an int, so a non-numeric ICID throws
                    // NumberFormatException here and the GPS sender is never started.
                    locaSend = new BDGPSLocaSend(this,Integer.parseInt(MyApplication.machine.getICID()),MyApplication.machine.getMachineBaseInfo().getGPSServer().getToken(),cmgr);
                   iv_gps_main.setVisibility(View.VISIBLE);
                // Each GPS state posts message 12 with its own argument, and the handler updates
                // the GPS indicator from that argument.
                locaSend.setGpsInfoUploadListener(new OnGPSInfoUploadListener() {
                    @Override
                    public void OnLocationError() {
                        EMessage.obtain(mHandler,12,3);
                    }

                    @Override
                    public void OnGPSUpLoadingError() {
                        EMessage.obtain(mHandler,12,8);
                    }

                    @Override
                    public void OnGPSUpLoading() {
                        EMessage.obtain(mHandler,12,12);
                    }

                    @Override
                    public void OnLocationSuccess() {
                        EMessage.obtain(mHandler,12,18);
                    }

                    @Override
                    public void OnWaiteLocation() {
                        EMessage.obtain(mHandler,12,28);
                    }
                });
                new Thread(locaSend).start();
            }else{ ELog.i("CheckUserDataRunnable","未开启开启GPS服务");}
        }else{
            ELog.i("CheckUserDataRunnable","未开启开启GPS服务。。1");
            iv_gps_main.setVisibility(View.GONE);
        }
    }

    private void getIntoNoSendCheckInfo() {
        UpDataFromInternet beforeTask = new UpDataFromInternet();
        beforeTask.delSomeThing(UpDataFromInternet.file_noSendCheck);

        Object object = beforeTask.getObject(UpDataFromInternet.file_noSendCheck);
        if(object instanceof LinkedBlockingQueue){
            LinkedBlockingQueue<CheckInfo> noSendInfos = (LinkedBlockingQueue<CheckInfo>) object;
            if (noSendInfos.size() > 0) {
                int checkInfo=0;
                while (true) {
                    CheckInfo poll = noSendInfos.poll();
                    if(poll!=null){
                        //先检测一下有没有该学生号，没有的话就用不上了
                        Rosters rosters = MyApplication.machine.getRosterInfoByCardNum(poll.getCardNum());
                        if (rosters != null) {
                            checkInfo++;
                            MyApplication.machine.addCheckInfo2Wait(poll);
                        }
                    }else{
                        break;
                    }
                }
                // Counts only the records that were queued again, not all records read from the
                // file.
                locaCheckInfoNum =checkInfo;
                // The mode flag is set only when the stored queue held entries. An empty queue
                // leaves it untouched.
                isModeCheckData.set(true);
                ELog.i("getIntoNoSendCheckInfo","开机读人  checkInfo="+checkInfo);
            }
        } else{
            // When the file does not hold a queue, the pending records come from the database for
            // this ICID instead.
            LinkedBlockingQueue<CheckInfo> allNoSendCheckInfo = DataBaseTools.Companion.getAllNoSendCheckInfo(MyApplication.machine.getICID());
            MyApplication.machine.addAllCheckInfo2Wait(allNoSendCheckInfo);
        }
    }


    /**********刷新孩子和家庭信息****************/
    public void initBabyData(final Rosters rosters, boolean isPlayFont) {
        if(rosters!=null){
            // The first-check date is written only on the first displayed roster. After that
            // isHadCheckToday stays true, so no later write happens.
            if(!isHadCheckToday){
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                UtilsSPWriteRead.writeInfoToSpWithPath(MainActivity.this,Const.FILE_NAME_MY_SP,"todayfristcheck",format.format(new Date()),true);
            }
            isHadCheckToday=true;
            if(MyApplication.machine.is215Size()&&MyApplication.machine.getHeadStatus() == AttenStatusHead.unusable){ setNameAndCardNum2(rosters);}else {setNameAndCardNum(rosters);}
            if(isPlayFont){
                // While the birthday message is playing, new rosters wait in cardWaitRoster
                // instead of speaking over it.
                if(!aBooleanPlayMusic.get()) {
                    getSpeakWordByRoster(rosters);
                }else{
                    cardWaitRoster.add(rosters);
                }
            }
            if(!isCar&&MyApplication.machine.getHeadStatus() != AttenStatusHead.unusable){ setBabyOrGuardianPic(rosters); }
            showNames.add(rosters.getName());
            // preCardNum is cleared only after the name and card lines are drawn. A later display
            // then shows the placeholder or an empty card number unless a new card number is set
            // first.
            preCardNum=null;
        }
    }


    private void setNameAndCardNum2(Rosters rosters) {
        // A null roster fills every value with a transparent placeholder. setNameAndCardNum, by
        // contrast, requires a non-null roster.
        boolean notHadRosters = rosters == null ? true : false;
        StringBuilder builderName = new StringBuilder();
        builderName.append("姓名: ");
        if (notHadRosters) {
            builderName.append("填充");
        } else {
            builderName.append(rosters.getName());
            // Only roster type 2 is shown without the "(老师)" suffix. Every other type is labeled
            // as a teacher.
            if (rosters.getRosterTypeID()!=2) builderName.append("(老师)");
        }

        SpannableStringBuilder builder=new SpannableStringBuilder(builderName.toString());
        float dimension = getResources().getDimension(R.dimen.gray_text_small);
        // Offsets 0 to 3 cover the label characters before the space. The value span starting at 3
        // includes the spaces, so changing the label text means changing these offsets too.
        builder.setSpan(new AbsoluteSizeSpan((int)dimension),0,3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//小的
        int color = getResources().getColor(R.color.gray_text);
        builder.setSpan(new ForegroundColorSpan(color),0,3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int length = builderName.toString().length();
        float dimension1;
        // The thresholds count the four-character label as well. A ten-character name gives length
        // 14 and gets the largest name size; longer names step down to smaller sizes.
        if(length<=14){ dimension1=getResources().getDimension(R.dimen.gray_text_big_name_1);
        } else if(length<=18){ dimension1=getResources().getDimension(R.dimen.gray_text_big_name_2);
        }else if(length<=24){ dimension1=getResources().getDimension(R.dimen.gray_text_big_name_3);} else{ dimension1=getResources().getDimension(R.dimen.gray_text_big);}
        builder.setSpan(new AbsoluteSizeSpan((int)dimension1),3,length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A color int of 0 is fully transparent, so the "填充" placeholder keeps the line's height
        // but shows nothing when there is no roster.
        builder.setSpan(new ForegroundColorSpan(notHadRosters ? 0 : color_green),3,length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_name_main.setText(builder);

        StringBuilder builderClassName = new StringBuilder();
        // This label has two trailing spaces. The fixed 0 to 3 label span still covers only the
        // label characters.
        builderClassName.append("班级:  ");
        if (notHadRosters) {
            builderClassName.append("填充");
        } else {
            if(!TextUtils.isEmpty(rosters.getUserGroupName())){
                builderClassName.append(rosters.getUserGroupName());
            }
        }
        SpannableStringBuilder builder1=new SpannableStringBuilder(builderClassName.toString());
        builder1.setSpan(new AbsoluteSizeSpan((int)dimension),0,3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//小的
        builder1.setSpan(new ForegroundColorSpan(color),0,3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int length1 = builderClassName.toString().length();
        float dimension3 = getResources().getDimension(R.dimen.gray_text_big);
        builder1.setSpan(new AbsoluteSizeSpan((int)dimension3),3,length1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder1.setSpan(new ForegroundColorSpan(notHadRosters ? 0 : Color.WHITE),3,length1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // tv_className may be absent from the layout, so it is null-checked here, while the name
        // and card views are not.
        if(tv_className!=null){ tv_className.setText(builder1);}

        StringBuilder builderCardNum = new StringBuilder();
        builderCardNum.append("卡号:  ");
        if (!TextUtils.isEmpty(preCardNum)) {
            builderCardNum.append(preCardNum);
        } else {
            builderCardNum.append("填充");
        }
        SpannableStringBuilder builder2=new SpannableStringBuilder(builderCardNum.toString());
        builder2.setSpan(new AbsoluteSizeSpan((int)dimension),0,3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//小的
        builder2.setSpan(new ForegroundColorSpan(color),0,3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int length2 = builderCardNum.toString().length();
        builder2.setSpan(new AbsoluteSizeSpan((int)dimension3),3,length2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder2.setSpan(new ForegroundColorSpan(notHadRosters ? 0 : color),3,length2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_cardnum_main.setText(builder2);
        tv_cardnum_main.setVisibility(View.VISIBLE);
        tv_name_main.setGravity(Gravity.CENTER_VERTICAL);
        if(tv_className!=null){ tv_className.setGravity(Gravity.CENTER_VERTICAL);}
        tv_cardnum_main.setGravity(Gravity.CENTER_VERTICAL);
    }

    private void setNameAndCardNum(Rosters rosters) {
        boolean canReadClassName1 = MyApplication.machine.getCanReadClassName().isCanReadClassName();
        StringBuilder builder=new StringBuilder();
        builder.append(rosters.getName());
        if(canReadClassName1) {
            // Type 2 shows the group in parentheses when one exists. Other types get "老师" appended
            // with no group.
            if(rosters.getRosterTypeID()==2) {
                if(!TextUtils.isEmpty(rosters.getUserGroupName())){
                    builder.append("(");
                    builder.append(rosters.getUserGroupName());
                    builder.append(")");
                }
            }else{//是老师
                builder.append("老师");
            }
        }
        tv_name_main.setText(builder.toString());
        if(TextUtils.isEmpty(preCardNum)){
            tv_cardnum_main.setText("");
        }else{
            tv_cardnum_main.setText(preCardNum);
        }
    }
    private void setBabyOrGuardianPic(Rosters rosters) {
        iv_head_main_1.setImageBitmap(BitmapFactory.decodeFile(rosters.getHeadURL_Location()));

        // The guardian slots are cleared first, so a roster with fewer guardians does not show the
        // previous roster's pictures.
        iv_head_main_2.setImageBitmap(null);
        if(iv_head_main_3!=null)iv_head_main_3.setImageBitmap(null);
        if(iv_head_main_4!=null)iv_head_main_4.setImageBitmap(null);
        if ((rosters.getRosterTypeID()==2)){
            if(imageViews==null){imageViews=new ArrayList<>();imageViews.add(iv_head_main_2);imageViews.add(iv_head_main_3);imageViews.add(iv_head_main_4); }
            ArrayList<String> guardian_locations = rosters.getGuardian_Location();
            // At most as many guardian pictures as there are image views are shown. Extra
            // locations are ignored.
            for(int i=0; i < Math.min(imageViews.size(),guardian_locations.size());i++){
                imageViews.get(i).setImageBitmap(BitmapFactory.decodeFile(guardian_locations.get(i)));
            }
        }
    }

    private void getSpeakWordByRoster(Rosters rosters) {
        boolean canReadClassName1 = MyApplication.machine.getCanReadClassName().isCanReadClassName();
        // The length counts only the group name, the spoken name and "老师". The greeting word is
        // never counted.
        int speekWulength=0;
        String hellpWord= cn.com.zalrifen.qushangxue.attendance.media.Tools.getHelloString(rosters.getIsThisTimeDoorAttenType());
        StringBuilder stringBuilder=new StringBuilder();
        if(theBirthdayIsToDay(rosters)){
            // Set before speaking, so any card read during the birthday message is queued by
            // initBabyData.
            aBooleanPlayMusic.set(true);
            // The birthday line goes through a separate speak path and skips the normal SpeakWord
            // built below.
            onNeedSpeakWithOutQuick(rosters.getName2Speak()+",今天是你的生日",2);
        }else{
            if(ttsChoiceSpeaker.isNeedAddHelloWord()){
                if(canReadClassName1){
                    if(rosters.getRosterTypeID()==2) {
                        if(!TextUtils.isEmpty(rosters.getUserGroupName())){
                            stringBuilder.append(rosters.getUserGroupName());
                            stringBuilder.append("");
                            speekWulength=speekWulength+rosters.getUserGroupName().length();
                        }
                        stringBuilder.append(rosters.getName2Speak());
                        stringBuilder.append("");
                        stringBuilder.append(hellpWord);
                        speekWulength=speekWulength+rosters.getName2Speak().length();
                    }else{//是老师
                        stringBuilder.append(rosters.getName2Speak());
                        stringBuilder.append("老师");
                        stringBuilder.append("");
                        stringBuilder.append(hellpWord);
                        // The 2 is the length of "老师".
                        speekWulength=speekWulength+rosters.getName2Speak().length()+2;
                    }
                }else{
                    stringBuilder.append(rosters.getName2Speak());
                    stringBuilder.append("");
                    stringBuilder.append(hellpWord);
                    speekWulength=speekWulength+rosters.getName2Speak().length();
                }
            }else{
                stringBuilder.append(rosters.getName2Speak());
                // Without a greeting, only the spoken name is sent, and its length is set outright
                // rather than added to.
                speekWulength=rosters.getName2Speak().length();
            }
            onNeedSpeak(new SpeakWord(stringBuilder.toString(),speekWulength,ttsChoiceSpeaker.changeVoiceSpeed(),1));
        }
    }

    private boolean theBirthdayIsToDay(Rosters rosters) {
        String tempBirthDate= rosters.getBirthDate();
        if(TextUtils.isEmpty(tempBirthDate)){return false;}
        else{
            // Computed once and then reused for the life of the activity. A date change while it
            // runs does not refresh it.
            if(birthdayToDay==null){birthdayToDay=simpleDateFormat.format(new Date());   }
            // The match uses endsWith. With a formatter that yields only the trailing part of a
            // date, any birth year matches.
            if(tempBirthDate.endsWith(birthdayToDay)){
                return true;
            }}
        return false;
    }
}
