/*
 * Click handler for a notice's action button. It parses the notice's nptype as a URI and opens the
 * screen that the URI's host names, using the adapter's activity as the context.
 */
package com.lorlevo.app.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lorlevo.app.activity.OnlineOPInfo;
import com.lorlevo.app.activity.PostDetail;
import com.lorlevo.app.bean.NoticeInfo;

/**
 * 通知的操作按钮：noti_oplist 打开在线OP列表，noti_postdetail 打开文章（uri 带 id）
 */
public class ActionClickListener implements View.OnClickListener {
	private final NoticeAdapter adapter;
	private final NoticeInfo info;

	public ActionClickListener(NoticeAdapter adapter, NoticeInfo info) {
		this.adapter = adapter;
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		// Only the host chooses the screen. For example, a host of noti_postdetail opens
		// PostDetail and passes the whole nptype string as "uri". Any other host does nothing.
		String host = Uri.parse(info.getNptype()).getHost();
		Intent intent;
		if ("noti_oplist".equals(host)) {
			intent = new Intent(adapter.activity, OnlineOPInfo.class);
		} else if ("noti_postdetail".equals(host)) {
			intent = new Intent(adapter.activity, PostDetail.class);
			intent.putExtra("uri", info.getNptype());
		} else {
			return;
		}
		adapter.activity.startActivity(intent);
	}
}
