/*
 * Backs the navigation drawer: onActivityCreated fills the email and remaining-time labels from
 * shared preferences, routes each menu row to onClick, and registers a TimeChangedReceiver that
 * onDestroy unregisters. Rows either start an activity, open a dialog, or post a signed request to
 * the comment endpoint. A "read" request goes out from the comment row, and the confirm dialog's
 * left button opens updateUrl and then posts a "write" request.
 */
package com.lorlevo.app.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlevo.app.AppConfig;
import com.lorlevo.app.AppManager;
import com.lorlevo.app.R;
import com.lorlevo.app.activity.About;
import com.lorlevo.app.activity.AlterPassword;
import com.lorlevo.app.activity.CallRecords;
import com.lorlevo.app.activity.HomeActivity;
import com.lorlevo.app.activity.LoginActivity;
import com.lorlevo.app.activity.Notice;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.widget.Button2Dialog;
import com.lorlevo.app.widget.BuyChatCardDialog;
import com.lorlevo.app.widget.OnDialogClickListener;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;

/**
 * 抽屉式导航菜单fragment，继承BaseFragment
 * 
 */
public class DrawerFragment extends BaseFragment implements OnDialogClickListener {
	/** 用于接收时间变化通知的receiver */
	private TimeChangedReceiver timeChangedReceiver;
	/** 点击对话框左键时打开的评论地址 */
	String updateUrl;

	/**
	 * 发送读评论请求
	 */
	private void sendReadRequest() {
		// A loading dialog that can't be cancelled is shown first; nothing in this method
		// dismisses it.
		showLoadingDialog("正在获取数据，请稍候...", false);
		RequestParams params = new RequestParams();
		MultipartEntity entity = new MultipartEntity();
		try {
			String userid = sharedPreferencesUtil.getString("userid");
			entity.addPart("mid", new StringBody(userid));
			entity.addPart("md", new StringBody("read"));
			// Only the locale's region is checked: CN gives zh_cn, TW gives zh_tw, and any other
			// region, including an empty one, falls back to en.
			String country = getResources().getConfiguration().locale
					.getCountry();
			String lang = "en";
			if (country.endsWith("CN"))
				lang = "zh_cn";
			else if (country.endsWith("TW"))
				lang = "zh_tw";
			entity.addPart("lang", new StringBody(lang));
			// The signature is the first 8 characters of MD5Util.encode over user id, the fixed
			// string, mode and language joined with no separators; user 42 in region US hashes 42,
			// the fixed string, read and en run together.
			String content = userid + "SIGN_SALT_PLACEHOLDER" + "read" + lang;
			String s = MD5Util.encode(content).substring(0, 8);
			entity.addPart("s", new StringBody(s));
			params.setBodyEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new HttpUtil().send(HttpMethod.POST, "http://service.example/api/api_ever_comment.php", params,
				new DrawerReadCommentCallback(this));
	}

	/**
	 * The listener is attached after show, so this fragment's onLeftClick and onRightClick receive
	 * the buttons; here the right button does nothing.
	 */
	final void showConfirmDialog() {
		Button2Dialog dialog = new Button2Dialog(getActivity(),
				R.string.com_text, R.string.update_text, R.string.app_name);
		dialog.show();
		dialog.setOnDialogClickListener(this);
	}

	@Override
	protected void initView() {
		super.initView();
		TextView tvEmail = (TextView) getViewById(R.id.tv_email);
		TextView tvRemindTime = (TextView) getViewById(R.id.tv_remindtime);
		getViewByIdToClick(R.id.rl_password);
		getViewByIdToClick(R.id.rl_add);
		getViewByIdToClick(R.id.rl_call_records);
		getViewByIdToClick(R.id.rl_notice);
		getViewByIdToClick(R.id.rl_about);
		getViewByIdToClick(R.id.rl_com);
		getViewByIdToClick(R.id.rl_advice);
		getViewByIdToClick(R.id.btn_logout);
		tvEmail.setText(sharedPreferencesUtil.getString("email"));
		// The value is in seconds and integer division picks the unit: 125 shows as 2分钟 with the
		// remainder dropped, while 45 shows as 45秒.
		int remaindTime = sharedPreferencesUtil.getInt("usablesecond");
		if (remaindTime / 60 > 0)
			tvRemindTime.setText(remaindTime / 60 + "分钟");
		else
			tvRemindTime.setText(remaindTime + "秒");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		// 注册广播接收者
		timeChangedReceiver = new TimeChangedReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConfig.ACTION_TIME_CHANGED);
		// The receiver is registered on the host activity, so onDestroy must unregister it on that
		// same activity.
		getActivity().registerReceiver(timeChangedReceiver, filter);
	}

	@Override
	public void onClick(Dialog dialog) {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Cases that only set intent are started once after the switch; cases that open a dialog,
		// start their own activity or send a request leave it null.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.rl_password:
			intent = new Intent(getActivity(), AlterPassword.class);
			break;
		case R.id.rl_add:
			new BuyChatCardDialog(getActivity()).show();
			break;
		case R.id.rl_call_records:
			startActivity(new Intent(getActivity(), CallRecords.class));
			break;
		case R.id.rl_notice:
			intent = new Intent(getActivity(), Notice.class);
			break;
		case R.id.rl_about:
			intent = new Intent(getActivity(), About.class);
			intent.putExtra("TITLE", getString(R.string.old_about));
			break;
		case R.id.rl_com:
			sendReadRequest();
			break;
		case R.id.rl_advice:
			FeedbackAgent fbAgent = new FeedbackAgent(getActivity());
			fbAgent.startFeedbackActivity();
			break;
		// Logout turns off auto login and disables push before closing HomeActivity; the
		// LoginActivity intent built here is started after the switch.
		case R.id.btn_logout:
			intent = new Intent(getActivity(), LoginActivity.class);
			sharedPreferencesUtil.setBoolean("autoLogin", false);
			PushAgent.getInstance(getActivity()).disable();
			// 关闭HomeActivity
			AppManager.getAppManager().finishActivity(HomeActivity.class);
			break;
		}
		if (intent != null)
			startActivity(intent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.drawer_fragment, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Covers a fragment already detached and a destroy before onActivityCreated created the
		// receiver.
		if (getActivity() != null && timeChangedReceiver != null)
			getActivity().unregisterReceiver(timeChangedReceiver);
	}

	@Override
	public void onLeftClick(Dialog dialog) {
		// Nothing in this class assigns updateUrl, so unless another class in the package sets it
		// the left button does nothing.
		if (updateUrl != null) {
			Uri uri = Uri.parse(updateUrl);
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			// 告诉服务器本人已经为app评论
			RequestParams params = new RequestParams();
			MultipartEntity entity = new MultipartEntity();
			try {
				String userid = sharedPreferencesUtil.getString("userid");
				entity.addPart("mid", new StringBody(userid));
				entity.addPart("md", new StringBody("write"));
				String country = getResources().getConfiguration().locale
						.getCountry();
				String lang = "en";
				if (country.endsWith("CN"))
					lang = "zh_cn";
				else if (country.endsWith("TW"))
					lang = "zh_tw";
				entity.addPart("lang", new StringBody(lang));
				// Same signing as sendReadRequest with mode write, so the two requests differ only
				// in md and the hash.
				String content = userid + "SIGN_SALT_PLACEHOLDER" + "write" + lang;
				String s = MD5Util.encode(content).substring(0, 8);
				entity.addPart("s", new StringBody(s));
				params.setBodyEntity(entity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			new HttpUtil().send(HttpMethod.POST, "http://service.example/api/api_ever_comment.php", params,
					new DrawerWriteCommentCallback(this));
		}
	}

	@Override
	public void onRightClick(Dialog dialog) {
	}
}
