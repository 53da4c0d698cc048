/*
 * Builds a url-encoded form body from the stored email, the app version name, a device description
 * and the full stack trace, then POSTs it to AppConfig.URL_COLLECT_APP_ERRORS. Any failure, a
 * timeout included, is logged under UnCeHandler's tag and swallowed. A connection that was opened
 * is disconnected in finally.
 */
package com.lorlevo.app.backups;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.lorlevo.app.AppConfig;
import com.lorlevo.app.util.SharedPreferencesUtil;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends the report of an uncaught exception (device, app version, member, stack trace) to the
 * server's log collector. Runs on its own thread while UnCeHandler waits, so the upload is made
 * synchronously here.
 */
public class ErrorReportThread extends Thread {

	private final UnCeHandler handler;
	private final Throwable ex;

	public ErrorReportThread(UnCeHandler handler, Throwable ex) {
		super("ErrorReport");
		this.handler = handler;
		this.ex = ex;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		try {
			StringWriter trace = new StringWriter();
			// The stack trace is written into a string so that it can be form-encoded as the log
			// field.
			ex.printStackTrace(new PrintWriter(trace));
			PackageInfo info = handler.appContext.getPackageManager()
					.getPackageInfo(handler.appContext.getPackageName(), 0);
			// String.valueOf turns a null versionName into the text "null", so encode receives a
			// string instead of null.
			String body = "m=" + URLEncoder.encode(new SharedPreferencesUtil(handler.appContext).getString("email"), "UTF-8")
					+ "&version=" + URLEncoder.encode(String.valueOf(info.versionName), "UTF-8")
					+ "&device=" + URLEncoder.encode(Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE, "UTF-8")
					+ "&log=" + URLEncoder.encode(trace.toString(), "UTF-8");
			conn = (HttpURLConnection) new URL(AppConfig.URL_COLLECT_APP_ERRORS).openConnection();
			// 1500 ms for connecting and 1500 ms for reading limit how long the upload can take.
			conn.setConnectTimeout(1500);
			conn.setReadTimeout(1500);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// Reading the response code makes HttpURLConnection complete the request and wait for
			// the reply; the value itself is not used.
			conn.getResponseCode();
		} catch (Exception e) {
			Log.e(UnCeHandler.TAG, "error report not sent", e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
