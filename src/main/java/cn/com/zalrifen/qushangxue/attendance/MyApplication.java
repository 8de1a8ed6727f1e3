/*
 * Sets process-wide state when the app starts. On builds that are not debuggable it turns the
 * debug flags off and selects the online server. It then creates the folders in Const.paths and
 * initialises the greenDao database, the log switch, the crash handler and the file logger. It
 * also owns one lazily opened serial port, handed out by getSerialPort and released by
 * closeSerialPort. A counter hands out increasing face-command indexes, and static machine and run
 * fields sit alongside it.
 */
package cn.com.zalrifen.qushangxue.attendance;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;

import androidx.multidex.MultiDex;

import cn.com.zalrifen.qushangxue.attendance.domain.Machine;
import cn.com.zalrifen.qushangxue.attendance.greendao.GreenDaoManager;
import cn.com.zalrifen.qushangxue.attendance.interfaces.Const;
import cn.com.zalrifen.qushangxue.attendance.interfaces.DeBugValuesInterface;
import cn.com.zalrifen.qushangxue.attendance.service.Tools;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.enums.ServerType;
import cn.com.zalrifen.utils.interfaces.DebugValuse;

import com.bririrel.jsx.elogger.ELogger;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.security.InvalidParameterException;
import java.util.concurrent.atomic.AtomicInteger;

import org.winplus.serial.utils.SerialPort;
import org.winplus.serial.utils.SerialPortFinder;

public class MyApplication extends Application{
	
	public static final String DeBugVersion = "0927";
	public static boolean isRunAllThread = true;
	public static Machine machine = Machine.getInstence();//机器信息类
	public static boolean isSerial = true ;//串口是否打开

	/**
	 * The counter starts at 200000000 and incrementAndGet returns the new value, so the first
	 * index handed out is 200000001. The atomic counter keeps indexes distinct across threads.
	 */
	private static AtomicInteger faceCmdIndex = new AtomicInteger(200000000);
	public static int getFaceCmdSendIndex(){ return faceCmdIndex.incrementAndGet(); }

	public SerialPortFinder mSerialPortFinder = new SerialPortFinder();//串口功能类
	private SerialPort mSerialPort = null;
	public SerialPort getSerialPort() throws SecurityException, IOException, InvalidParameterException {
		// The port is opened on first use and the same object is returned after that. Once
		// closeSerialPort sets it back to null, the next call opens a new one.
		if (mSerialPort == null) {
			File device = new File("/dev/ttyS3");
			int baudrate = 9600;//波特率

			// Opens /dev/ttyS3 at 9600 baud; a failure to open reaches the caller as a thrown
			// exception, and the field stays null.
			mSerialPort = new SerialPort(device, baudrate, 0);
		}
		return mSerialPort;
	}


	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex.install runs here, before onCreate, so code in onCreate can load classes from
		// secondary dex files.
		MultiDex.install(this);
	}

	//初始化需要的文件夹
	private void initPath(){
		//要新建的文件列表
		for (String Path : Const.paths) {
			// Folders that already exist are left alone. The mkdirs result is only logged, so a
			// failed creation does not stop start-up.
			File file = new File(Path);
			if (!file.exists()) {
				boolean mkdirs = file.mkdirs();
				ELog.i("initPath", "Path:" + Path + ",mkdirs:" + mkdirs);
			}
		}
	}

	/** * 串口不用时，需要关闭 */
	public void closeSerialPort() {
		if (mSerialPort != null) {
			mSerialPort.close();
			// Resetting to null lets getSerialPort open the port again later.
			mSerialPort = null;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The flags are forced off, and serverType set to the online server, only when the app is
		// not debuggable; a debuggable build keeps their compiled values.
		if(!Tools.isDebuggable(this)){
			DeBugValuesInterface.deBug = false;
			DeBugValuesInterface.deBug_voice = false;
			DeBugValuesInterface.deBug_longtimeRecorder = false;
			DeBugValuesInterface.deBug_shortTime2SendCommand = false;
			DeBugValuesInterface.debug_isNotUpLoadData = false;
			DeBugValuesInterface.debug_withOutNet = false;
			DeBugValuesInterface.debug_with_virtual_Menjin = false;

			DebugValuse.deBug = false;
			DebugValuse.deBug_videoOnline = false;
			DebugValuse.deBug_visitorPermission = false;
			DebugValuse.deBug_alive = false;
			DebugValuse.deBug_modHeadPwd = false;
			DebugValuse.deBug_locaCamera = false;
			DebugValuse.deBug_locaVideoUpload = false;
			DebugValuse.deBug_Loca = false;

			DebugValuse.debug_forbiddenOpenfaceTest = false;
			DebugValuse.debug_getRosterInfoAlways = false;
			DebugValuse.debug_NoNeedGetHeadAlways = false;
			DebugValuse.deBug_NoNeedVerify = false;

			DebugValuse.serverType = ServerType.onlineServer;

		}
		// The folders are created before the database and the file logger are set up.
		initPath();
		GreenDaoManager.getInstance().init(this);//初始化greenDao数据的库


		// This runs after the flag reset above, so the log switch follows the final value of
		// deBug.
		ELog.setDeBug(DeBugValuesInterface.deBug);
		// From here on, an uncaught exception on any thread goes to MyExceptionHandler, which logs
		// it and ends the process.
		Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this));
		ELogger.init(Const.FILE_LOG_DIR,"Zalrifen.lse");
	}


	//全局修改android的shareperperence路径
    private void changeSPLocation(){
        try {
            //通过反射获取原来的prefsDir路径配置
            Field f = ContextWrapper.class.getDeclaredField("mBase");
            f.setAccessible(true);
            Object obj = f.get(this);
            f = obj.getClass().getDeclaredField("mPreferencesDir");
            f.setAccessible(true);

            //设置新的Prefs路径
            File prefsDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath());
            // File(parent, child) resolves the child against the parent even with a leading slash,
            // giving DCIM/zalrifenData/zalrifenSP.
            prefsDir = new File(prefsDir,"/zalrifenData/zalrifenSP");
            if (!prefsDir.exists()) {
                prefsDir.mkdirs();//目录不存在则创建
            }
            f.set(obj, prefsDir);

        } catch (NoSuchFieldException e) {
            // If a field is missing or cannot be set, the stack trace is printed and the default
            // preferences folder stays in use.
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
