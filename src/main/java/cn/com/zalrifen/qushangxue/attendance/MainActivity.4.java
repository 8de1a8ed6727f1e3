package cn.com.zalrifen.qushangxue.attendance;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import cn.com.zalrifen.qushangxue.attendance.domain.DownloadFaceInfo;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceDownloadType;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceMachine;
import cn.com.zalrifen.qushangxue.attendance.domain.FileServerAddrWithStatus;
import cn.com.zalrifen.qushangxue.attendance.domain.GetNetBack;
import cn.com.zalrifen.qushangxue.attendance.domain.MachineBaseInfo;
import cn.com.zalrifen.qushangxue.attendance.domain.MachineCommands;
import cn.com.zalrifen.qushangxue.attendance.domain.MachineTypeDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDevNeedFindDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDoorDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinExtraValue;
import cn.com.zalrifen.qushangxue.attendance.domain.RFIDConfig;
import cn.com.zalrifen.qushangxue.attendance.enums.GetDataType;
import cn.com.zalrifen.qushangxue.attendance.enums.OpenFaceServerMode;
import cn.com.zalrifen.qushangxue.attendance.enums.SystemTimeUpdata;
import cn.com.zalrifen.qushangxue.attendance.greendao.DataBaseTools;
import cn.com.zalrifen.qushangxue.attendance.interfaces.DeBugValuesInterface;
import cn.com.zalrifen.qushangxue.attendance.interfaces.IRecorder;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnDownLoadFaceDataListener;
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
import cn.com.zalrifen.qushangxue.attendance.media.DataManager;
import cn.com.zalrifen.qushangxue.attendance.media.HWVideoRecorder;
import cn.com.zalrifen.qushangxue.attendance.media.MediaSender;
import cn.com.zalrifen.qushangxue.attendance.media.SPSPPSUtils;
import cn.com.zalrifen.qushangxue.attendance.media.SWVideoRecorder;
import cn.com.zalrifen.qushangxue.attendance.media.ShakeRecorder;
import cn.com.zalrifen.qushangxue.attendance.media.SmoothRecorder;
import cn.com.zalrifen.qushangxue.attendance.media.SmoothRecorderWithAudio;
import cn.com.zalrifen.qushangxue.attendance.media.VideoRecorder;
import cn.com.zalrifen.qushangxue.attendance.receiver.SettingReceiver;
import cn.com.zalrifen.qushangxue.attendance.receiver.UpdataAppProcessReceiver;
import cn.com.zalrifen.qushangxue.attendance.service.AttendanceTTSChoiceSpeaker;
import cn.com.zalrifen.qushangxue.attendance.service.CheckThreadAliveRunnable;
import cn.com.zalrifen.qushangxue.attendance.service.CommandsOperation;
import cn.com.zalrifen.qushangxue.attendance.service.GetServerOrder;
import cn.com.zalrifen.qushangxue.attendance.service.MyHandler;
import cn.com.zalrifen.qushangxue.attendance.service.OpenServerFace;
import cn.com.zalrifen.qushangxue.attendance.service.RecorderVoiceN441_PackageMp4;
import cn.com.zalrifen.qushangxue.attendance.service.SendBabyData2ShowRunnable;
import cn.com.zalrifen.qushangxue.attendance.service.Tools;
import cn.com.zalrifen.qushangxue.attendance.service.UpDataFromInternet;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.UtilsTheadPool;
import cn.com.zalrifen.utils.Utils_net;
import cn.com.zalrifen.utils.domains.FileServerAddr;
import cn.com.zalrifen.utils.interfaces.ConstHost;
import cn.com.zalrifen.utils.receivers.OnGetFileServerSuccessListener;

import com.bririrel.jsx.elogger.ELogger;
import com.bririrel.jsx.keepaliveheart.KeepAliveHeart;
import com.bririrel.jsx.keepaliveheart.service.KeepLiveHeartClient;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class MainActivity extends SerialPortActivity implements OnMyTimerListener
		, OnUpdataUserInfoListener, OnGetCommandsListener, SettingReceiver.OnSettingListener, SurfaceHolder.Callback, OnINotifyUIListener
		, UpdataAppProcessReceiver.OnUpdataAppProcessListener, OnGetCardNumFromWhereListener
		, OnInitMenJinSettingListener, OnPermissionGetErrorListener,OnNetLoweListener,OnGetRFIDCardNumListener
		,OnGetFileServerSuccessListener, OnGetFaceIDListener,OnDownLoadFaceDataListener
{
	private OpenServerFace openMenJinFaceServer;
	SurfaceHolder surfaceHolder;
	private VideoRecorder videoRecorder;
	private MediaSender mediaSender;
	private IRecorder dataReader;
	private DataManager dm;
	//是否是车
	private boolean isCar = false;
	//是否可以开门
	private boolean isCanOpenDoor = false;

	public AttendanceTTSChoiceSpeaker ttsChoiceSpeaker;
	public MyHandler mHandler;
	GetServerOrder getServerOrder;
	public boolean isHadCheckToday;//是否今天有签到
	private boolean isUseRFIDAtten=false;
	private boolean isUseBackCamera=false;
	private RFIDConfig rfidConfig;
	private AtomicInteger curNumFaceComplete;
	private LinkedBlockingQueue<String> showNames;






	/**
	 * Only network downloads advance curNumFaceComplete. The first one posts 19 with the total and
	 * later ones post 20 with the running count. With total 3, the calls post 19, then 20 with 2,
	 * then 20 with 3, and the third also posts 18 and ends the download. Items that come back as
	 * NetError are first added to the machine's error list and are still counted.
	 */
	@Override
	public void progressDownloadFaceData(int total, DownloadFaceInfo downloadFaceInfo, FaceDownloadType faceDownloadType, boolean isNet) {
		ELog.i("startDownFaceData","total :"+total +",faceDownloadType :"+faceDownloadType);

		if (faceDownloadType==FaceDownloadType.NetError){
			MyApplication.machine.getGetFaceErrorFaceID().add(downloadFaceInfo);
		}
		//是否为网络数据
		if ((isNet)) {
			if (curNumFaceComplete.incrementAndGet() == 1) {
				ELog.i("startDownFaceData","obtain :" + EMessage.obtain(mHandler, 19, total, "正在更新人脸数据,请保持网络畅通"));
			}else {
				EMessage.obtain(mHandler, 20,curNumFaceComplete.get());
			}
		}
		// A local call never increments the counter, so it finishes here only when total is 0 or
		// the network count has already reached total. An empty download (total 0) ends at once.
		if (total==curNumFaceComplete.get()||total==0) {
			if (isNet) {
				EMessage.obtain(mHandler, 18);
			}
			endDownloadFaceData(isNet);
		}
	}


	/**
	 * 开始从网络/本地获取用户数据
	 *
	 * @param isNet  是否为网络
	 */
	private GetDataType getUserData(boolean isNet, boolean isStartUP) {
		if (isStartUP) {
			tryStartGetUserDataFromNet();
		}
		UpDataFromInternet upDataFromInternet = new UpDataFromInternet();
		GetDataType dataType = upDataFromInternet.getUserData(MainActivity.this);
		MyApplication.machine.setAllRosterInfoType(dataType);
		ELog.i("getAllRosterInfoType","getAllRosterInfoType="+dataType);
		if (isStartUP) {
			tryEndGetUserDataFromNet();
		}
		// 统计源数据是否有误。
		if (dataType == GetDataType.FATAL_ERROR ||
				dataType == GetDataType.UNKNOWN_CODE) {
			EMessage.obtain(mHandler, 30);
			return dataType;
		}
		if (isNet) {// 网络查询数据样式
			if (dataType == GetDataType.SUCCESS) {
				upDataFromInternet.DownLoadAllHead(this, false,
						MyApplication.machine.getMachineBaseInfo(), this);
				/** 将数据添加到 数据库 */
				DataBaseTools.Companion.saveData2DataBase(MyApplication.machine.getICID(),
						MyApplication.machine.getMachineBaseInfo());
			}
			return dataType;
		} else {// 本地查询数据样式
			switch (dataType) {
				case ERROR_MACHINE_INFO:
					// An ERROR_MACHINE_INFO result is handed to SettingReceiver through this
					// broadcast action; nothing else is done here.
					Intent intent = new Intent("cn.com.zalrifen.qushangxue.attendance.receiver.SettingReceiver");
					sendBroadcast(intent);
					break;
				case SUCCESS:
				case NO_NEED_UPDATA:
				case USE_LOCATION_DATA://使用本地数据
				case GET_DATA_PART_SUCCESS:
					// 都进行 检查头像是否有缺少
					saveLog("下载用户头像...");
					upDataFromInternet.DownLoadAllHead(this, true,
							MyApplication.machine.getMachineBaseInfo(), this);
					break;
				case ERROR_NO_DATA:
					EMessage.obtain(mHandler, 8);
					onNeedSpeakWithOutQuick("无法获取用户数据,请检查网络", 3);
					break;
				case UNKNOWN_CODE:
					onNeedSpeakWithOutQuick("未知的错误码,请联系开发人员", 3);
					break;
				default:
					break;
			}
			return dataType;
		}
	}


	/**
	 * 保存日志
	 **/
	public void saveLog(String log) {
		ELog.e("saveLog", log);
		ELogger.debug(getClass(),log);

	}

	/**
	 * 获取文件服务器地址
	 */
	public void getFileServerAddr() {

		UtilsTheadPool.runThead(()->{
			EMessage.obtain(mHandler,16,"正在获取文件服务器地址");
			//1.获取网络上面的服务器地址
			FileServerAddr fileServerServer = Utils_net.getFileServer(this,ConstHost.HOST_IP_WS);
			// 2.有网络 1.判断联网是否成功  2.保存联网数据
			if (fileServerServer != null && fileServerServer.getResultCode() == 200) {
				MyApplication.machine.setFileServerAddr(
						new FileServerAddrWithStatus(fileServerServer, SystemTimeUpdata.success));
				new UpDataFromInternet().saveObject(UpDataFromInternet.fileServer, fileServerServer);
			}
			else {
				Object loadObject = new UpDataFromInternet().getObject(UpDataFromInternet.fileServer);
				if (loadObject instanceof FileServerAddr) {
					FileServerAddr loadServer = (FileServerAddr) loadObject;
					MyApplication.machine.setFileServerAddr(
							new FileServerAddrWithStatus(loadServer,SystemTimeUpdata.normal));
				}
				else {
					MyApplication.machine.setFileServerAddr(
							new FileServerAddrWithStatus(null,SystemTimeUpdata.failed));
				}

			}
			EMessage.obtain(mHandler,17);
			EMessage.obtain(mHandler,29);

		});
	}


	/*
	 * 查询服务器是否有更新命令
	 */
	public void getServiceCommand() {
		if (!isCanGetNet()) {
			EMessage.obtain(mHandler, 9);
			return;
		}
		UtilsTheadPool.runThead(() -> {
				saveLog("正在获取服务器指令");
			EMessage.obtain(mHandler,16,"正在获取服务器指令");
			GetNetBack getNetBack = new cn.com.zalrifen.qushangxue.attendance.media.Tools().getNetByNameOrIp_Get(
					new String[]{"ICApi", "IC", "getcommands", },
					new String[]{"icid", "password", "version", },
					new String[]{MyApplication.machine.getICID(), MyApplication.machine.getPassword(), Tools.getVersionCode(this)});
			MachineCommands commands = Tools.getObjectFromGson(getNetBack.getNet(), MachineCommands.class);
			EMessage.obtain(mHandler,17);
			saveLog("获取服务器指令 getNetBack=" + getNetBack);
			if (commands != null && commands.getResultCode(MainActivity.this) == 200
					&& !TextUtils.isEmpty(commands.getCommands())
					&& commands.getCommands().length() > 0) {
				if (isNeedProgressMessage(commands.getCommands())) {
					EMessage.obtain(mHandler,16,"正在处理");
				}
				CommandsOperation operation = new CommandsOperation(this);
				String operationCmd = operation.commandDoing(commands.getCommands(), MainActivity.this);
				// 9 is posted only for a null result or one listed in isNotNeedRestart. Any other
				// result posts nothing here.
				if (operationCmd == null || isNotNeedRestart(operationCmd)) {
					EMessage.obtain(mHandler, 9);
				}
			} else {
				EMessage.obtain(mHandler, 9);
			}
		});
	}

	/**
	 * Only the exact command "B" shows the extra progress text.
	 */
	private boolean isNeedProgressMessage(String commandStr)
	{
		return commandStr.equals("B");
	}
	/**
	 * 判断命令成功后，是否不需要重启
	 */
	private boolean isNotNeedRestart(String cmd) {
		boolean result =
				 cmd.equals("1")
				|| cmd.equals("2")
				|| cmd.equals("A")
				|| cmd.equals("3")
				|| cmd.equals("-3")
				|| cmd.equals("D")
				|| cmd.equals("-D")
				|| cmd.equals("D")
				|| cmd.equals("-D")
				|| cmd.equals("ErrorCmd")
				|| cmd.equals("E");
		return result;
	}

	/**
	 * The face server starts only when the machine has it switched on, a cached MenJinExtraValue
	 * holds a port above 0, and base info is loaded. Otherwise openMenJinFaceServer stays unset.
	 */
	private void chackOpenMenJinFaceServer() {

		//先检测辅助服务器是否开启
		if (MyApplication.machine.isOpenFaceServer()) {
			UpDataFromInternet upDataFromInternet = new UpDataFromInternet();
		    Object object = upDataFromInternet.getObject(UpDataFromInternet.menJinExtralValue);
		    if (object instanceof MenJinExtraValue){
		    	MenJinExtraValue extraValue= (MenJinExtraValue) object;
		    	int port = extraValue.getFacePort();
		    	if (port>0&&MyApplication.machine.getMachineBaseInfo()!=null) {
					List<MenJinDevNeedFindDomain> hadMenJinDevDomains = MyApplication.machine.getHadMenJinDevDomains();
					openMenJinFaceServer = new OpenServerFace(this, OpenFaceServerMode.Normal
							,port ,MyApplication.machine.getMachineBaseInfo().getFaceMacthValue(),getFaceMachine(hadMenJinDevDomains));
					openMenJinFaceServer.setOnStartServerListener(new OnStartServerListener() {
						@Override
						public void startServerError() {
							// A failure to start the server is routed to machineError2Do with a
							// restart prompt; success does nothing.
							Tools.machineError2Do(MainActivity.this,"开启人脸开门服务失败,请重启设备",null);
						}
						@Override
						public void startServerSuccess() {

						}
					});
					UtilsTheadPool.runThead(openMenJinFaceServer);
					openMenJinFaceServer.setOnGetFaceIDListener(this);
				}
			}
		}
	}

	/**
	 * Doors with an empty CO_IP are skipped, so the list can be empty even when devices are
	 * present.
	 */
	private ArrayList<FaceMachine> getFaceMachine(List<MenJinDevNeedFindDomain> hadMenJinDevDomains)
	{
		ArrayList<FaceMachine> array = new ArrayList<>();
		for (MenJinDevNeedFindDomain menJinDevNeedFindDomain : hadMenJinDevDomains) {
			for (MenJinDoorDomain menJinDoorDomain : menJinDevNeedFindDomain.getMenJinDevDomain().getJinDoorDomains()) {
				if (!TextUtils.isEmpty(menJinDoorDomain.getCO_IP())) {
					array.add(new FaceMachine(menJinDoorDomain));
				}
			}
		}
		return array;
	}




	private KeepLiveHeartClient keepLiveHeartClient;

	public void openKeepLiveWatch() {
		saveLog("开始启动守护进程...");
		// Message 43 is queued with no delay before the client thread starts.
		mHandler.sendEmptyMessageDelayed(43,0);
		// keepLiveHeartClient is assigned while the argument is evaluated, so the field is set
		// before the pool thread runs it.
		UtilsTheadPool.runThead(keepLiveHeartClient = new KeepLiveHeartClient(this, s -> {
			saveLog("守护线程消息      " + s);
		}));
		Intent intent = new Intent();
		intent.addCategory("android.intent.category.DEFAULT");
		intent.setAction("cn.com.zalrifen.qushangxue.attendance.KeepAliveHeartService");
		startService(intent);
	}

	/**
	 * Does nothing until openKeepLiveWatch has created the client. Each heart is tagged with this
	 * class's canonical name.
	 */
	public void addKeepHeart(byte cmd) {
		ELog.i("addKeepHeart", "addKeepHeart:" + (int) cmd);
		if (keepLiveHeartClient != null)
			keepLiveHeartClient.addHeartCmds(new KeepAliveHeart(cmd, getClass().getCanonicalName()));
	}


	/**
	 * 初始化工作
	 * 1. 初始化数据管理器
	 * 2. 初始化发送器
	 * 3. 初始化相机
	 */
	public boolean initWork() {
		// Machine type 3 marks a car, which gets an 8000 write interval instead of 30000. A null
		// type keeps the non-car value.
		MachineTypeDomain machineTypeDomain = MyApplication.machine.getMachineType();
		if (machineTypeDomain != null) {
			isCar = (machineTypeDomain.getMachineType() == 3);
		}
		if (isCar) {
			MyApplication.machine.setLongTimeWrite(8000);
		} else {
			MyApplication.machine.setLongTimeWrite(30000);
		}

		// The data manager must start before MediaSender, and MediaSender before a recorder,
		// because each later part is built from or attached to the earlier one. Any failed start
		// returns false at once, and parts started earlier are left running.
		dm = DataManager.getInstance();
		dm.setMsgCallBack(this);

		if (!dm.init(this)) {
			saveLog("init datamanager error");
			return false;
		}
		mediaSender = MediaSender.getInstance(dm, this, isCar);
		mediaSender.setOnINotifyUIListener(MainActivity.this);
		mediaSender.setOnNetLoweListener(this);
		if (!mediaSender.start()) {
			saveLog("init mediaSender error");
			return false;
		}

		String model = Build.MODEL;
		boolean isHasVideo = true;
		// "Allwinner-Tablet" loses both isHeight and video, while "M1" loses only video. So
		// outside the product debug mode, the ShakeRecorder branch never has video.
		boolean isHeight = !model.equalsIgnoreCase("Allwinner-Tablet");

		if (model.equalsIgnoreCase("M1") || model.equalsIgnoreCase("Allwinner-Tablet")) {
			isHasVideo = false;
		}

		if (DeBugValuesInterface.isDeBugForProduct) {
			isHeight = true;
			isHasVideo = true;
		}
		// Default pre-record window is 14000 ms. An RFID config replaces it with its value in
		// seconds, e.g. 5 becomes 5000.
		long preRecorderTime = 4000+10000;
		if (isUseRFIDAtten&&rfidConfig!=null)
				preRecorderTime=rfidConfig.getPreRecorderTime()*1000;
		ELog.i("preRecorderTime","preRecorderTime="+preRecorderTime);

		// The isHeight branch pairs a software video recorder with a Smooth recorder, with audio
		// only when video is on. The other branch pairs ShakeRecorder with a hardware recorder
		// that needs SPS/PPS set up first.
		if (isHeight) {
			if (isHasVideo)
				dataReader = SmoothRecorderWithAudio.getInstance(this, dm, this,preRecorderTime);
			else
				dataReader = SmoothRecorder.getInstance(this, dm, this,preRecorderTime);

			mediaSender.setRecorder(dataReader);
			if (!dataReader.start()) {
				saveLog("init recorder failed1");
				return false;
			}
			videoRecorder = SWVideoRecorder.getInstance(this, surfaceHolder, dataReader,showNames,isUseBackCamera);
			if (!videoRecorder.start()) {
				saveLog("init recorder failed2");
				ELog.i("getPermissionError","..........3");
				Tools.showErrorMsg(this,"相机初始化失败,请检查是否连接完好,请重启,要是重启之后 还是有相同的问题 请联系代理商1");
				return false;

			}
		} else {
			dataReader = ShakeRecorder.getInstance(this, dm, isHeight, this,preRecorderTime);
			// The cast holds because dataReader was just created as a ShakeRecorder.
			mediaSender.setRecorder((ShakeRecorder) dataReader);
			if (!dataReader.start()) {
				saveLog("init recorder failed3");
				return false;
			}

			SPSPPSUtils spsppsUtils = new SPSPPSUtils();
			spsppsUtils.init(this);
			videoRecorder = HWVideoRecorder.getInstance(this, surfaceHolder, dataReader, spsppsUtils, this,isUseBackCamera);

			if (!videoRecorder.start()) {
				ELog.i("getPermissionError","..........2");
				Tools.showErrorMsg(this,"相机初始化失败,请检查是否连接完好,请重启,要是重启之后 还是有相同的问题 请联系代理商2");
				saveLog("init recorder failed4");
				return false;
			}
		}


		initCamreWH();

		// The voice/MP4 thread runs only when video is on.
		if (isHasVideo) {
			recoderVoiceN441_PackagMp4 = new RecorderVoiceN441_PackageMp4(this, dataReader);
			new Thread(recoderVoiceN441_PackagMp4).start();
		}

		getIntoNoSendCheckInfo();

		startCheckNearCheckInfo();


		getServerOrder = new GetServerOrder(this, this, ttsChoiceSpeaker);
		new Thread(getServerOrder).start();



		openGPSServer();
		MachineBaseInfo machineBaseInfo = MyApplication.machine.getMachineBaseInfo();
		saveLog("[initWork] "
				+" isCar=" + isCar + ",isCanOpenDoor=" + isCanOpenDoor + ",isHasVideo=" + isHasVideo + ",isHeight="
				+ isHeight + ",longTimeWrite=" + MyApplication.machine.getLongTimeWrite() + ",model=" + model+",FaceMacthValue:"
		+(machineBaseInfo==null?"machineBaseInfo==null":machineBaseInfo.getFaceMacthValue()));
		saveLog("[Debug] "
				+" deBug=" + DeBugValuesInterface.deBug + ",deBug_voice=" + DeBugValuesInterface.deBug_voice
				+ ",deBug_longtimeRecorder=" + DeBugValuesInterface.deBug_longtimeRecorder
				+ ",deBug_shortTime2SendCommand=" + DeBugValuesInterface.deBug_shortTime2SendCommand
				+ ",isDeBugForProduct=" + DeBugValuesInterface.isDeBugForProduct
				+ ",isHadCheckToday=" +isHadCheckToday
				+ ",attendanceTTS=" +(ttsChoiceSpeaker==null?"null":ttsChoiceSpeaker.changeVoiceSpeed())
				+ ",isUseRFIDAtten=" +isUseRFIDAtten +",rfidConfig="+rfidConfig);
		aliveRunnable = new CheckThreadAliveRunnable();
		new Thread(aliveRunnable).start();

		initGPS();
		chackOpenMenJinFaceServer();

		//是否打开考勤机人脸考勤
		checkOpenFaceAttenServer();
		// Posts message 1 with arg1 1 for a check-in and 0 otherwise, passing the rosters as the
		// payload.
		UtilsTheadPool.runThead(sendBabyData2ShowRunnable = new SendBabyData2ShowRunnable((in -> {
			/** 通知更新考勤信息，更新考勤日志*/
			int arg1 = in.isCheckIn() ? 1 : 0;
			EMessage.obtain(mHandler, 1,arg1, in.getRosters());
		})));
		return true;
	}
	CheckThreadAliveRunnable aliveRunnable;
	private SendBabyData2ShowRunnable sendBabyData2ShowRunnable;
	RecorderVoiceN441_PackageMp4 recoderVoiceN441_PackagMp4;

}
