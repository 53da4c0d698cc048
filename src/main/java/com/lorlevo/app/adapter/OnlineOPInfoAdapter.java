/*
 * Adapter that binds OPInfo rows showing an operator's head image, short id, name, audio sample
 * button, online status, call and notification buttons, and a strip of extra images. Each button
 * gets a listener object that receives this adapter and the row's data; callPhone, addNotice and
 * cancelNotice are the package-level actions available to them. The notice requests sign their
 * parameters: they join the user id, SALT, the action name and the values, encode the result with
 * MD5Util and send its first eight characters as "s". The user id comes from SharedPreferencesUtil
 * under "userid".
 */
package com.lorlevo.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorlevo.app.R;
import com.lorlevo.app.bean.OPInfo;
import com.lorlevo.app.util.AudioPlayer;
import com.lorlevo.app.util.DimenUtils;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnCallPhoneButtonClickListener;
import com.lorlevo.app.util.SharedPreferencesUtil;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.widget.CircleImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class OnlineOPInfoAdapter extends BaseAdapter {
	/**
	 * Mixed into the signature string of both notice requests, between the user id and the action
	 * name.
	 */
	private static final String SALT = "YOUR_SIGN_SALT";
	private ArrayList items;
	Activity activity;
	private OnCallPhoneButtonClickListener callListener;

	public OnlineOPInfoAdapter(Activity activity) {
		this.activity = activity;

	}

	/**
	 * Stops any playing audio sample first, then forwards to the call listener if one is set; with
	 * no listener only the audio stops.
	 */
	final void callPhone(OPInfo info) {
		AudioPlayer.getInstence().stop(); // 关闭播放的音频
		if (callListener != null)
			callListener.onCallPhoneButtonClick(info);
	}

	final void addNotice(OPInfo info, String noticeType) {
		String opid = new StringBuilder().append(info.getOpid()).toString();
		String mid = new SharedPreferencesUtil(activity)
				.getString("userid");
		RequestParams params = new RequestParams();
		params.put("mid", mid);
		params.put("md", "op_notice");
		params.put("opid", opid);
		params.put("notice_type", noticeType);
		// The signature input order is mid, SALT, "op_notice", opid, noticeType; for mid "7", opid
		// "100" and type "2" it is "7" + SALT + "op_notice1002".
		String sign = new StringBuilder().append(mid).append(SALT)
				.append("op_notice").append(opid).append(noticeType).toString();
		params.put("s", MD5Util.encode(sign).substring(0, 8));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("http://service.example/api/add_op_notice.php", params, new AddNoticeCallback(this,info));
	}

	final void cancelNotice(OPInfo info) {
		String opid = new StringBuilder().append(info.getOpid()).toString();
		String mid = new SharedPreferencesUtil(activity)
				.getString("userid");
		RequestParams params = new RequestParams();
		params.put("mid", mid);
		params.put("md", "cancel_notice");
		params.put("opid", opid);
		// Same scheme as addNotice without a notice type: mid, SALT, "cancel_notice", opid.
		String sign = new StringBuilder().append(mid).append(SALT)
				.append("cancel_notice").append(opid).toString();
		params.put("s", MD5Util.encode(sign).substring(0, 8));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("http://service.example/api/cancel_op_notice.php", params, new CancelNoticeCallback(this,info));
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		// Uses the position as the id.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.op_item_layout, null);
		}
		Resources res = activity.getResources();
		ImageView headImage = ViewHolder.get(convertView,
				R.id.iv_head);
		LinearLayout op_pic_list = ViewHolder.get(convertView,
				R.id.op_pic_list);
		TextView opname_view = ViewHolder.get(convertView,
				R.id.tv_op_name);
		TextView opnum_view = ViewHolder.get(convertView,
				R.id.tv_op_num);
		ImageView statusIcon = ViewHolder.get(convertView,
				R.id.iv_online);
		TextView statusText = ViewHolder.get(convertView,
				R.id.tv_online_status);
		ProgressBar audioPlayProgress = ViewHolder.get(
				convertView, R.id.play_progress);
		ImageButton audioButton = ViewHolder.get(convertView,
				R.id.audio_play);
		ImageButton callButton = ViewHolder.get(convertView,
				R.id.calling);
		ImageButton noticeButton = ViewHolder.get(convertView,
				R.id.notifBtn);
		// Clears extra images left over from a recycled row before this row's images are added.
		op_pic_list.removeAllViews();
		OPInfo info = (OPInfo) items.get(position);
		// 加载头像
		GlideUtil.load_head(activity, info.getOp_head_img(), headImage);
		// 加载op id
		String opid = info.getOpid();
		// Shows the third character of the id followed by its last three, so "1234567" becomes
		// "3567"; the id needs at least three characters.
		opnum_view.setText(new StringBuilder().append(opid.charAt(2))
				.append(opid.substring(opid.length() - 3, opid.length()))
				.toString());
		// 加载op name
		if (!StringUtils.isEmpty(info.getOp_name())) {
			opname_view.setText(info.getOp_name());
		} else {
			opname_view.setText("[未设置]");
		}
		// 加载audio按钮
		if (info.getHas_file() == 1) {
			// 有音频
			audioButton.setEnabled(true);
			// Enabled only when has_file is 1; any other value disables the button and shows the
			// disabled icon.
			audioButton.setImageResource(R.drawable.ic_audio);
		} else {
			audioButton.setEnabled(false);
			audioButton.setImageResource(R.drawable.ic_list_item_audio_disable);
		}

		// 加载在线状态
		callButton.setImageResource(R.drawable.ic_list_item_calling_disabled);
		// The call button starts disabled and is enabled only in the waiting state below.
		callButton.setEnabled(false);
		// 如果有通知则把通知按钮设为亮色否则为暗色
		if (info.getNotice_me() == 1) {
			noticeButton.setImageDrawable(res
					.getDrawable(R.drawable.ic_list_item_notification_enabled));
		} else {
			noticeButton.setImageDrawable(res
					.getDrawable(R.drawable.ic_list_item_notification_disabled));
		}
		// Enabled by default; the waiting state below overrides this by enabling calls and
		// disabling notifications.
		noticeButton.setEnabled(true);
		// op_stat "Y" with connect_stat "Y" shows in a call, op_stat "Y" alone shows waiting, and
		// any other op_stat shows offline; both fields must be non-null.
		if (info.getOp_stat().equals("Y")) {
			if (info.getConnect_stat().equals("Y")) {
				statusText.setText("通话中");
				statusIcon.setImageResource(R.drawable.status_online);
			} else {
				statusText.setText("等待中");
				statusIcon.setImageResource(R.drawable.status_mobile);
				callButton.setImageResource(R.drawable.ic_list_item_calling);
				callButton.setEnabled(true);
				noticeButton.setImageDrawable(res
						.getDrawable(R.drawable.ic_list_item_notification));
				noticeButton.setEnabled(false);
			}
		} else {
			statusText.setText("离线");
			statusIcon.setImageResource(R.drawable.status_offline);
		}
		// 加载其他图片
		ArrayList images = (ArrayList) info.getOp_imgs();
		if (images != null && images.size() > 0) {
			// With images, the strip gets 4 dp top and bottom padding, and each 40x40 dp circle
			// after the first gets an 8 dp left margin.
			op_pic_list.setPadding(0, DimenUtils.dip2px(activity, 4), 0,
					DimenUtils.dip2px(activity, 4));
			for (int i = 0; i < images.size(); i++) {
				CircleImageView op_pic_view = new CircleImageView(activity);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DimenUtils.dip2px(activity, 40),
						DimenUtils.dip2px(activity, 40));
				if (i != 0)
					params.leftMargin = DimenUtils.dip2px(activity, 8);
				op_pic_view.setLayoutParams(params);
				// The image index is stored under other_image_tag, and each image gets its own
				// ImageClickListener holding the full list.
				op_pic_view.setTag(R.id.other_image_tag, i);
				GlideUtil.load_head(activity, (String) images.get(i),
						op_pic_view);
				op_pic_list.addView(op_pic_view);
				op_pic_view.setOnClickListener(new ImageClickListener(this,images));
			}
		} else {
			op_pic_list.setPadding(0, 0, 0, 0);
		}

		callButton.setOnClickListener(new CallClickListener(this,info));
		noticeButton.setOnClickListener(new NoticeClickListener(this,info));
		// The audio listener gets the full opid plus this row's button and progress bar.
		audioButton.setOnClickListener(new AudioClickListener(this,opid,audioButton,audioPlayProgress));

		return convertView;
	}

	protected boolean isNetworkConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// No active network gives null and therefore false; a network that is still connecting
		// counts as connected.
		return activeNetInfo != null && activeNetInfo.isConnectedOrConnecting();
	}

	/**
	 * Replaces the list reference and refreshes; a null list shows no rows.
	 */
	public void setData(ArrayList data) {
		items = data;
		notifyDataSetChanged();
	}

	public void setOnCallPhoneButtonClickListener(
			OnCallPhoneButtonClickListener l) {
		callListener = l;
	}

}
