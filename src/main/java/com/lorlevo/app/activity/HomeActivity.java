/*
 * Main screen after login: places OPListFragment in fl_op_list, syncs Umeng feedback and enables
 * Umeng push. The me icon opens PersonalCenter. Back asks for confirmation before the whole app is
 * shut down.
 */
package com.lorlevo.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.AppManager;
import com.lorlevo.app.R;
import com.lorlevo.app.fragment.OPListFragment;
import com.lorlevo.app.widget.Button2Dialog;
import com.lorlevo.app.widget.OnDialogClickListener;
import com.portsip.PortSipSdk;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

public class HomeActivity extends BaseActivity implements OnDialogClickListener {
	public Handler handler = new Handler();

	PushAgent pushAgent;
	/**
	 * When false, registerPush does nothing.
	 */
	public static boolean UMENG_PUSH_ENABLE = true;
	public IUmengRegisterCallback mRegisterCallback = new PushRegisterCallback(this);

	private void showExitDialog() {
		Button2Dialog dialog = new Button2Dialog(this, R.string.old_exit_cancel, R.string.old_exit_confirm, R.string.old_exit_message);
		dialog.show();

		dialog.setOnDialogClickListener(this);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_layout);
		// Always set to "girl" here; CallActivity sends this value as sex in its status request.
		sharedPreferencesUtil.setString("chooseGender", "girl");
		FeedbackAgent agent = new FeedbackAgent(this);
		agent.sync();
		initView();
		registerPush();
	}

	/**
	 * Enables push only if it is not already enabled; PushRegisterCallback receives the
	 * registration result.
	 */
	private void registerPush() {
		if (UMENG_PUSH_ENABLE) {
			pushAgent = PushAgent.getInstance(this);
			if (!pushAgent.isEnabled()) {
				pushAgent.enable(mRegisterCallback);
			}
		}
	}

	@Override
	protected void initView() {
		super.initView();
		getViewByIdToClick(R.id.iv_me);
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_op_list, new OPListFragment(), "").commit();
	}

	@Override
	public void onBackPressed() {
		showExitDialog();
	}

	/**
	 * Any click routed here opens PersonalCenter after the base handling.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		openActivity(PersonalCenter.class);
	}

	@Override
	public void onClick(Dialog dialog) {
	}

	@Override
	public void onLeftClick(Dialog dialog) {
	}

	/**
	 * Confirm button: logs out of the SIP server, frees its call manager and closes every tracked
	 * activity. It then starts ExitActivity in a cleared task, which finishes itself at once.
	 */
	@Override
	public void onRightClick(Dialog dialog) {
		final PortSipSdk mSipSdk = ((AppContext) getApplication()).getPortSipSdk();

		// 注销sip的登录
		mSipSdk.unRegisterServer();

		// 释放sip所占用的资源
		mSipSdk.DeleteCallManager();
		AppManager.getAppManager().finishAllActivity();
		Intent intent = new Intent(this, ExitActivity.class);
		// 重启清除之前的任务栈
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		finish();
		startActivity(intent);
	}

}
