/*
 * Serves as the default handler for uncaught exceptions. It logs the exception with the package
 * name, version code and debug flag. In debug mode it shows a Toast describing the error for a few
 * seconds, then kills its own process. The package name is read once in the constructor.
 */
package cn.com.zalrifen.qushangxue.attendance;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Toast;

import cn.com.zalrifen.qushangxue.attendance.interfaces.DeBugValuesInterface;
import cn.com.zalrifen.qushangxue.attendance.service.Tools;
import cn.com.zalrifen.utils.ELog;

import com.bririrel.jsx.elogger.ELogger;

public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {
	private String TAG = "MyExceptionHandler";
	private Context mContext;
	String packageNames;

	public MyExceptionHandler(Context context) {
		mContext = context;
		try {
			// If the package lookup fails, packageNames stays null and the crash log prints null
			// in its place.
			packageNames = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Thread.dumpStack();
		ex.printStackTrace();
		ELog.e(TAG,"未能捕捉到的错误：" + ex.toString() + "..............." + thread.getId());

		ELogger.debug(getClass().getSimpleName(),"\n["+packageNames+"_Version"+Tools.getVersionCode(mContext)+"_DeBug="+DeBugValuesInterface.deBug+"]\n",ex);
		// handleException returns true on each path, after which the process is killed and exits
		// with status -100.
		if ( !handleException(ex) ) {
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(thread, ex);

		}
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(-100);
	}

	// 自定义错误处理
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return true;
		}
		if(DeBugValuesInterface.deBug){//调试状态
			/*
			 * 使用Toast来显示异常信息
			 */
			new Thread() {
				@Override
				public void run() {
					// Toast needs a thread with a Looper, and the crashing thread may not have
					// one. This new thread therefore prepares its own Looper and runs it so the
					// Toast can show.
					Looper.prepare();
					Toast.makeText(mContext,getInfo(ex), Toast.LENGTH_LONG).show();
					Looper.loop();
				}
			}.start();
			try {
				// Keep the process alive for the length of a long Toast so it can be shown.
				Thread.sleep(3500);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}

		}
				
		return true;

	}

	private String getInfo(Throwable e) {
		// Only an exception whose toString equals this text exactly gets the phone-too-old
		// message. Any other exception gets a generic message with the exception text appended.
		String noSuchMethodError = "java.lang.NoSuchMethodError: com.common.view.GLLivePreview.setX";
		if(noSuchMethodError.equals(e.toString()))return "该手机版本太低 ,不支持本软件 ,您还可以通过我们的网站进行访问, 感谢您的使用!";
		else return "程序异常,请联系开发人员,谢谢\n"+e.toString();
		
		
	}

}
