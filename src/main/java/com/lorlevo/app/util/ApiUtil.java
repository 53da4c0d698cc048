/*
 * Shared server calls. insertEverSeen posts the signed credentials with the other user's id. On a
 * code-1 reply it broadcasts ACTION_SEEN_TIME carrying that id, which MemberFragment's receiver
 * uses to mark the member as heard.
 */
package com.lorlevo.app.util;

import android.content.Intent;

import com.lorlevo.app.AppConfig;
import com.lorlevo.app.AppContext;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONObject;

/**
 * 公共接口调用
 */
public class ApiUtil {

	/**
	 * 记录已听过该用户，成功后发送广播 com.lorlevo.app.seen_time（extra "userId"）
	 */
	public static void insertEverSeen(final String userid) {
		try {
			// Reads credentials through the application context, so callers need no screen of
			// their own.
			SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(AppContext.context());
			String m = sharedPreferencesUtil.getString("email");
			String p = sharedPreferencesUtil.getString("password");
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("m", new StringBody(m));
			entity.addPart("p", new StringBody(p));
			// s is the first 8 characters of the MD5 of email + "lover" + password, matching the
			// other requests.
			entity.addPart("s", new StringBody(MD5Util.encode(m + "lover" + p).substring(0, 8)));
			entity.addPart("userid2", new StringBody(userid));
			new HttpUtil().send(HttpRequest.HttpMethod.POST, AppConfig.URL_INSERTEVERSEEN, entity,
					new OnHttpLoadListener() {
						@Override
						public void onSuccess(String result) {
							try {
								// Only a code-1 reply broadcasts; other codes and unparsable
								// replies stay silent.
								if (new JSONObject(result).getInt("code") == 1) {
									Intent intent = new Intent(AppConfig.ACTION_SEEN_TIME);
									intent.putExtra("userId", userid);
									AppContext.context().sendBroadcast(intent);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(String msg) {
							LogUtils.w("insertEverSeen: " + msg);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
