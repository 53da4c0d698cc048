/*
 * Shows system notices, each with a title, a friendly time, an unread dot and a body visible only
 * while the notice is expanded. Expansion is tracked by notice id in a set, so it survives redraws
 * and row recycling. Tapping a header toggles its id, and opening an unread notice posts a read
 * request. When that request returns code 1, the notice, the stored unread count and the in-memory
 * user count are updated and the list is redrawn.
 */
package com.lorlevo.app.adapter;

import android.content.Context;
import android.view.View;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.bean.NoticeInfo;
import com.lorlevo.app.bean.UserInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.SharedPreferencesUtil;
import com.lorlevo.app.util.StringUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover.app.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * 系统通知列表：点标题展开内容，未读的通知同时标记为已读
 */
public class SystemNoticeAdapter extends CommonAdapter<NoticeInfo> {

	/**
	 * Holds the ids of open notices. Keying by nid rather than by position means inserting a
	 * notice does not change which one is open.
	 */
	private final Set<String> expanded = new HashSet<String>();
	private final SharedPreferencesUtil sharedPreferencesUtil;

	public SystemNoticeAdapter(Context context, List<NoticeInfo> datas) {
		super(context, R.layout.adapter_system_notice, datas);
		sharedPreferencesUtil = new SharedPreferencesUtil(context);
	}

	@Override
	public void convert(ViewHolder holder, NoticeInfo info, int position) {
		holder.setText(R.id.tv_title, info.getTitle());
		holder.setText(R.id.tv_time, StringUtils.friendly_time(info.getCreate_time()));
		holder.setText(R.id.tv_content, info.getContent());
		holder.setViewVisiable(R.id.round_icon, info.getIs_read() == 0 ? View.VISIBLE : View.GONE);
		holder.setViewVisiable(R.id.tv_content, expanded.contains(info.getNid()) ? View.VISIBLE : View.GONE);
		// The position tag set here is read back and cast to Integer in onClick.
		holder.getView(R.id.header_layout, position, this);
	}

	@Override
	public void onClick(View v) {
		NoticeInfo info = getItem((Integer) v.getTag());
		// remove returns true when the id was open, and removing it closes the notice; otherwise
		// the id is added and the notice opens. Only opening calls markRead, and only for a notice
		// still unread.
		if (!expanded.remove(info.getNid())) {
			expanded.add(info.getNid());
			if (info.getIs_read() == 0) {
				markRead(info);
			}
		}
		// Redraws so that convert applies the new body visibility.
		notifyDataSetChanged();
	}

	/**
	 * 标记单个通知为已读
	 */
	private void markRead(final NoticeInfo info) {
		try {
			String m = sharedPreferencesUtil.getString("email");
			String p = sharedPreferencesUtil.getString("password");
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("m", new StringBody(m));
			entity.addPart("p", new StringBody(p));
			// s is the first eight characters of the MD5 of the email, a fixed word and the
			// password, all read from shared preferences.
			entity.addPart("s", new StringBody(MD5Util.encode(m + "lover" + p).substring(0, 8)));
			entity.addPart("nid", new StringBody(info.getNid()));
			// Any exception while building the entity is caught below, and the notice then stays
			// unread.
			new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://app.service.example/index.php/api_me/readANotice", entity,
					new OnHttpLoadListener() {
						@Override
						public void onSuccess(String result) {
							try {
								// is_read is checked again so that a second reply for the same
								// notice cannot lower the counts twice.
								if (new JSONObject(result).getInt("code") == 1 && info.getIs_read() == 0) {
									info.setIs_read(1);
									int unread = sharedPreferencesUtil.getInt("unread");
									// The stored count is lowered only when it is positive, e.g. 3
									// becomes 2 and 0 stays 0. The user object is adjusted only in
									// that case.
									if (unread > 0) {
										sharedPreferencesUtil.setInt("unread", --unread);
										UserInfo userInfo = AppContext.getUserInfo();
										if (userInfo != null) {
											userInfo.setUnread(userInfo.getUnread() - 1);
										}
									}
									notifyDataSetChanged();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(String msg) {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
