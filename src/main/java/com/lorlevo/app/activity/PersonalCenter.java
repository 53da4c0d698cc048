/*
 * Personal center screen that shows the stored email and remaining talk time, with entries for
 * password change, chat card purchase, call records, notices, about, rating, feedback and logout.
 * onClick maps each clicked view id either to an Intent, started at the end, or to an action run
 * in place. The rating entry posts a signed read request to the comment endpoint with
 * PersonalCenterReadHandler taking the reply. In showConfirmDialog's dialog the left button opens
 * websiteUrl and posts a matching write request, and the right button does nothing.
 */
package com.lorlevo.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorlevo.app.AppManager;
import com.lorlevo.app.R;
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
 * 个人中心
 *
 */
public class PersonalCenter extends BaseActivity implements OnDialogClickListener{
	/**
	 * onLeftClick does nothing while this is null.
	 */
	String websiteUrl;
	
	//读取评论状态
	private void loadCommentStatus() {
		// The loading dialog is shown before the request; PersonalCenterReadHandler takes the
		// reply.
		showLoadingDialog("正在获取数据，请稍候...", false);
		RequestParams params = new RequestParams();
		MultipartEntity entity = new MultipartEntity();
		try {
			String email=sharedPreferencesUtil.getString("userid");
			entity.addPart("mid", new StringBody(email));
			entity.addPart("md", new StringBody("read"));
			// Only the country is checked: CN at the end gives zh_cn, TW gives zh_tw, anything
			// else, an empty country included, gives en.
			String language = getResources().getConfiguration().locale.getCountry();
			String lang = "en";
			if (language.endsWith("CN")) {
				lang = "zh_cn";
			} else if (language.endsWith("TW")) {
				lang = "zh_tw";
			}
			entity.addPart("lang", new StringBody(lang));
			// User id, sign key, read and lang are joined and hashed, and the first 8 characters
			// are kept; with zh_tw the signed string ends in readzh_tw.
			String originalKey = email + "YOUR_SIGN_KEY"+ "read" + lang;
			entity.addPart("s",new StringBody(MD5Util.encode(originalKey).substring(0, 8)));
			params.setBodyEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new HttpUtil().send(HttpMethod.POST,"http://api.example/api/api_ever_comment.php", params,new PersonalCenterReadHandler(this));
	}
	
	final void showConfirmDialog() {
		Button2Dialog toUserCenterDialog = new Button2Dialog(this,R.string.com_text,R.string.update_text,R.string.app_name);
		toUserCenterDialog.show();
		toUserCenterDialog.setOnDialogClickListener(this);
	}
	
	@Override
	protected void initView() {
		super.initView();
		((TextView)findViewById(R.id.title)).setText(R.string.title_personal_center);
		TextView mailbox=(TextView) getViewById(R.id.emailbox);
		TextView time=(TextView) getViewById(R.id.usable_time);
		getViewByIdToClick(R.id.alter_password);
		getViewByIdToClick(R.id.buy_time);
		getViewByIdToClick(R.id.call_records);
		getViewByIdToClick(R.id.notice);
		getViewByIdToClick(R.id.about);
		getViewByIdToClick(R.id.score);
		getViewByIdToClick(R.id.feedback);
		getViewByIdToClick(R.id.logout);
		mailbox.setText(sharedPreferencesUtil.getString("email"));
		// Shown in whole minutes once there are at least 60 seconds, with any leftover seconds
		// dropped: 125 shows 2 and the minutes label, 45 shows 45 and the seconds label.
		int seconds=sharedPreferencesUtil.getInt("usablesecond");
		if(seconds/60>0) time.setText(seconds/60+"分钟");
		else time.setText(seconds+"秒");
	}
	
	@Override
	public void onClick(Dialog dialog) {}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Stays null for entries that act in place, so nothing is started for them at the end.
		Intent intent =null; 
		switch (v.getId()) {
		case R.id.alter_password:
			intent=new Intent(this,AlterPassword.class);
			break;
		case R.id.buy_time:
			// Shows a purchase dialog instead of a new screen, so intent stays null.
			new BuyChatCardDialog(this).show();
			break;
		case R.id.call_records:
			intent=new Intent(this,CallRecords.class);
			break;
		case R.id.notice:
			intent =new Intent(this,Notice.class);
			break;
		case R.id.about:
			intent =new Intent(this,About.class);
			intent.putExtra("TITLE", getString(R.string.old_about));
			break;
		case R.id.score:
			loadCommentStatus();
			break;
		case R.id.feedback:
			FeedbackAgent agent = new FeedbackAgent(this);
			agent.startFeedbackActivity();
			break;
		case R.id.logout:
			intent=new Intent(this,LoginActivity.class);
			// Logout turns off auto-login and push, and finishes HomeActivity before LoginActivity
			// is started below; this screen itself is not finished here.
			sharedPreferencesUtil.setBoolean("autoLogin", false);
			PushAgent.getInstance(this).disable();
			AppManager.getAppManager().finishActivity(HomeActivity.class);
			break;
		default:
			break;
		}
		// Only the entries that set an Intent start a new screen.
		if(intent!=null) startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_center);
		initView();
	}
	
	@Override
	public void onLeftClick(Dialog dialog) {
		// The site is opened first, then a write request is posted with the same fields and
		// signature scheme as the read request, with write in place of read.
		if (websiteUrl != null) {
			Uri uri = Uri.parse(websiteUrl);
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			RequestParams params = new RequestParams();
			MultipartEntity entity = new MultipartEntity();
			try {
				String email=sharedPreferencesUtil.getString("userid");
				entity.addPart("mid", new StringBody(email));
				entity.addPart("md", new StringBody("write"));
				String language = getResources().getConfiguration().locale.getCountry();
				String lang = "en";
				if (language.endsWith("CN")) {
					lang = "zh_cn";
				} else if (language.endsWith("TW")) {
					lang = "zh_tw";
				}
				entity.addPart("lang", new StringBody(lang));
				String originalKey = email + "YOUR_SIGN_KEY"+ "write" + lang;
				entity.addPart("s", new StringBody(MD5Util.encode(originalKey).substring(0, 8)));
				params.setBodyEntity(entity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			new HttpUtil().send(HttpMethod.POST,"http://api.example/api/api_ever_comment.php", params,new PersonalCenterWriteHandler(this));
		}
	}
	
	/**
	 * The right button has no action on this screen.
	 */
	@Override
	public void onRightClick(Dialog dialog) {
	}
}
