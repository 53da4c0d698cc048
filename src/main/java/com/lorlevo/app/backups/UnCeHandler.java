/*
 * Uncaught-exception handler that starts an ErrorReportThread for the throwable, waits two
 * seconds, finishes every activity tracked by AppManager and then kills its own process.
 * showErrorToast builds a long toast from the device id, the app's version name and a message.
 */
package com.lorlevo.app.backups;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.AppManager;

public class UnCeHandler implements Thread.UncaughtExceptionHandler {

	public final static String TAG = "CatchExcep";
	AppContext appContext;
	/**
	 * Holds whatever handler was the default when this object was built.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler=Thread.getDefaultUncaughtExceptionHandler();
	
	public UnCeHandler(AppContext application){
		appContext=application;
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		handleException(ex);
		//Sleep来让线程停止一会是为了显示Toast信息给用户，然后Kill程序
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			Log.e(TAG, "error : ", e);
		}
		// Activities are finished before the process is killed.
		AppManager.getAppManager().finishAllActivity();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * 自定义错误处理
	 * @param ex
	 * @return true:如果处理了该异常信息,否则返回false 
	 */
	private boolean handleException(Throwable ex) {
		// A null throwable starts no report thread; uncaughtException ignores this result and
		// still exits.
		if(ex==null){
			return false;
		}
		new ErrorReportThread(this, ex).start();
		return true;
	}
	
	/**
	 * Throws NameNotFoundException if the app's own package info cannot be read.
	 */
	private void showErrorToast(String msg) throws NameNotFoundException {
		TelephonyManager tm=(TelephonyManager) AppContext.context().getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId=tm.getDeviceId();
		PackageManager pm = appContext.getApplicationContext().getPackageManager();
		PackageInfo info;
		info = pm.getPackageInfo(appContext.getApplicationContext().getPackageName(), 0);
		String version=info.versionName;
		Toast.makeText(appContext.getApplicationContext(), "很抱歉,"+"程序出现异常,即将退出."+"\n"+deviceId+"\n"+version+"\n"+msg, Toast.LENGTH_LONG).show();
	}
}
