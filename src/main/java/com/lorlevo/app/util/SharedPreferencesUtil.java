/*
 * Reads and writes typed values in one private preferences file named config; each getter returns
 * a fixed default when its key is missing.
 */
package com.lorlevo.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置存储（账号、密码、用户信息、各种开关）
 */
public class SharedPreferencesUtil {

	public static final String PREFS_NAME = "config";

	private SharedPreferences sp;

	public SharedPreferencesUtil(Context context) {
		sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** 未保存时返回 "" */
	public String getString(String key) {
		return sp.getString(key, "");
	}

	public void setString(String key, String value) {
		// commit writes synchronously on the calling thread, and each setter commits its single
		// value on its own.
		sp.edit().putString(key, value).commit();
	}

	/** 未保存时返回 false */
	public boolean getBoolean(String key) {
		return sp.getBoolean(key, false);
	}

	public void setBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	/** 未保存时返回 0 */
	public int getInt(String key) {
		return sp.getInt(key, 0);
	}

	public void setInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}
}
