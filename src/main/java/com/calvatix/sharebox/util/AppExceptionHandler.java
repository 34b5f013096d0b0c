/*
 * Replaces the thread default uncaught-exception handler, keeping the previous one, once init is
 * called. On a crash it builds one text from the stack trace and each cause, then sends it with
 * the user mobile, box code, time and IP as a JSON event through JCAnalysis on a new thread. The
 * crashing thread then sleeps three seconds and kills the process.
 */
package com.calvatix.sharebox.util;

import android.content.Context;
import android.os.Looper;
import android.os.Process;

import com.calvatix.framwork.analysis.JCAnalysis;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.Constants.MyApplication;
import com.google.gson.Gson;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.Thread.UncaughtExceptionHandler;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Application未捕获异常处理类。
 * 
 */

public class AppExceptionHandler implements UncaughtExceptionHandler {

	private static final String TAG = "AppCatchExceptionUtil";
	
	private static AppExceptionHandler instance;

	private Context context;

	private UncaughtExceptionHandler defaultHandler;

	public static AppExceptionHandler getInstance() {
		if (null == instance) {
			instance = new AppExceptionHandler();
		}
		return instance;
	}

	private boolean reportCrash(final Throwable throwable){
		JCLog.i(TAG, "-----AppCatchExceptionUtil" + throwable.toString());
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		throwable.printStackTrace(pw);

		Throwable cause = throwable.getCause();
		while (cause != null) {
			cause.printStackTrace(pw);
			cause = cause.getCause();
		}

		pw.close();

		final String body = sw.toString();

		// The report runs on its own thread. Looper.prepare gives that thread a message queue, and
		// Looper.loop keeps it alive until the process is killed.
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("module", "Application");
				params.put("code","000001");
				params.put("desc","应用崩溃;AppCatchExceptionUtil.handlerException;ex:"+ throwable.toString()+";");
				params.put("content",body);
				params.put("mobile",JCDbManager.getInstance().getLoginUserMobile());
				params.put("boxCode", JCBoxManager.getInstance().findCurrConnBoxCode());
				// Local time at report time, formatted with the default time zone.
				params.put("date",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				params.put("ip", DeviceUtil2.getLocalIpAddress());
				JCAnalysis.getInstance().onEvent(MyApplication.getInstance(),"jcboxlog","log",new Gson().toJson(params));
			    Looper.loop();

			}
		}.start();
		return true;
	}

	public void init(Context ctx) {
		context = ctx;
		// The previous handler is read before this object replaces it, so it can still be reached
		// from uncaughtException.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// reportCrash returns true, so control goes on to the sleep and the kill.
		if (!reportCrash(ex)) {
			if (defaultHandler != null) {
				defaultHandler.uncaughtException(thread, ex);
				return;
			}
		}
		try {
			// Gives the reporting thread three seconds to send the event; anything not sent by
			// then is lost when the process dies.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			JCLog.d("2635", "uncaughtException: " + e.getMessage());
		} catch (Exception e) {
			JCLog.d("2635", "Exception: " + e.getMessage());
		}
		Process.killProcess(Process.myPid());
		// Exits with status 10 in case the kill has not ended the process.
		System.exit(10);
	}
}
