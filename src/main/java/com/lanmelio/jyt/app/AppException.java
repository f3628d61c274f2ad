/*
 * Crash handling for the whole process. uncaughtException logs the throwable, and handleException
 * then builds a report through the current activity's application and saves the stack trace to a
 * file named by timestamp. Last, the handler that was the default before this one receives the
 * crash. Instances come only from getAppExceptionHandler, and each one captures the default
 * handler in place at that moment.
 */
package com.lanmelio.jyt.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;

import com.lanmelio.jyt.utils.LogUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Process-wide crash handler: logs the crash, writes the stack trace to a file when external
 * storage is mounted, and then defers to the earlier handler.
 */
public class AppException implements Thread.UncaughtExceptionHandler {
	/**
	 * This is the handler that was the default when this instance was built. It is null if none
	 * was set, and then nothing runs after this handler.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private AppException() {
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	/**
	 * 保存错误信息到文件中
	 * 
	 * @param excp
	 */
	public void saveErrorLog(Throwable excp) {
		// The file is named by the current epoch milliseconds, giving a name like
		// 1234567890123.txt, so each crash normally gets its own file.
		String errorlog = System.currentTimeMillis() + ".txt";
		String savePath = "";
		String logFilePath = "";
		FileWriter fwriter = null;
		PrintWriter pwriter = null;
		try {
			String state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_MOUNTED)) { 
				// 有SD卡
				savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.lanmelio.jyt/Log/";
				File dir = new File(savePath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				logFilePath = savePath + errorlog;
			}
			// 没有挂载SD卡，无法写文件
			if (logFilePath == "") {
				return;
			}

			File logFile = new File(logFilePath);
			if (!logFile.exists()) {
				logFile.createNewFile();
			}
			// The file opens in append mode, so a name clash adds to the existing log instead of
			// overwriting it.
			fwriter = new FileWriter(logFile, true);
			pwriter = new PrintWriter(fwriter); 
			pwriter.println("--------------------" + (new Date().toLocaleString()) + "---------------------"); 
			excp.printStackTrace(pwriter); 
			pwriter.close(); 
			fwriter.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (pwriter != null) {
				pwriter.close();
			}
			if (fwriter != null) {
				try {
					fwriter.close();
				} catch (IOException e) {
				}

			}
		}

	}

	/**
	 * 获取APP异常崩溃处理对象
	 * 
	 * @return
	 */
	public static AppException getAppExceptionHandler() {
		return new AppException();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogUtil.e(getClass().getName(), thread.toString(), ex);
		// The crash is reported and saved first; the earlier handler then ends the process.
		handleException(ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 自定义错误处理,收集错误信息
	 * 
	 * @param ex
	 * @return true:处理了该异常信息;否则返回false
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		// The report needs an activity context to reach the application object. With no current
		// activity, nothing is reported or saved and only the earlier handler acts.
		final Context context = AppManager.getAppManager().currentActivity();
		if (context == null) {
			return false;
		}

		LogUtil.e(getClass().getName(), getCrashReport(context, ex), null);
		saveErrorLog(ex);// 保存错误报告文件
		return true;
	}

	/**
	 * 获取APP崩溃异常报告
	 * 
	 * @param ex
	 * @return
	 */
	private String getCrashReport(Context context, Throwable ex) {
		// This cast requires the application context to be an AppApplication; otherwise it throws.
		PackageInfo pinfo = ((AppApplication) context.getApplicationContext()).getPackageInfo();
		StringBuffer exceptionStr = new StringBuffer();
		exceptionStr.append("Version: " + pinfo.versionName + "(" + pinfo.versionCode + ")" + "\n");
		exceptionStr.append("Android: " + Build.VERSION.RELEASE + "(" + Build.MODEL + ")" + "\n");
		exceptionStr.append("Exception: " + ex.getMessage() + "\n");
		StackTraceElement[] elements = ex.getStackTrace();
		for (int i = 0; i < elements.length; i++) {
			exceptionStr.append(elements[i].toString() + "\n");
		}
		return exceptionStr.toString();
	}

}
