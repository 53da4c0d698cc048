/*
 * Lets the user change the account password. A tap on the done button first checks connectivity,
 * then changePassword validates the three inputs. If they pass, it posts the stored email with the
 * old and new passwords to the server, handing newPassword to PasswordChangeHandler. Of the dialog
 * callbacks, only the single-button onClick does anything: it opens LoginActivity and closes this
 * screen.
 */
package com.lorlevo.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlevo.app.R;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.widget.OnDialogClickListener;
import com.loopj.android.http.RequestParams;

public class AlterPassword extends BaseActivity implements View.OnClickListener,OnDialogClickListener{
	 
	private static final String TAG = "AlterPassword";
	
	private EditText oldPasswordInput,newPasswordInput,confirmPasswordInput;
	
	/**
	 * Checks run in a fixed order and stop at the first failure, so each tap shows at most one
	 * toast and sends nothing on failure. For example, a correct old password with new "abc" and
	 * confirm "abd" reaches the mismatch toast.
	 */
	private void changePassword(){
		String oldPassword = oldPasswordInput.getText().toString();
		String newPassword = newPasswordInput.getText().toString();
		String confirmPassword = confirmPasswordInput.getText().toString();
		if(StringUtils.isEmpty(oldPassword)){
			showToast("请输入旧密码");
			return;
		}
		
		if(StringUtils.isEmpty(newPassword)){
			showToast("请输入新密码");
			return;
		}
		
		if(StringUtils.isEmpty(confirmPassword)){
			showToast("请再次输入新密码");
			return;
		}
		
		// The old password must match the one saved locally
		if(!sharedPreferencesUtil.getString("password").equals(oldPassword)){
			showToast("旧密码输入错误");
			return;
		}
		
		// Comparison is exact, so a trailing space in one field counts as a mismatch.
		if(!newPassword.equals(confirmPassword)){
			showToast("两次新密码输入不一致，请重新输入");
			return;
		}
		
		// The request sends the account email as "m", the old password as "op" and the new one as
		// "np".
		RequestParams params = new RequestParams();
		params.put("m", sharedPreferencesUtil.getString("email"));
		params.put("op", oldPassword);
		params.put("np", newPassword);
		client.post("https://app-server.example/sv_modifypw.php", params, 
				new PasswordChangeHandler(this, newPassword));
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alterpassword);
		initView();
	}

	@Override
	protected void initView(){
		super.initView();
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.alter_password_title);
		findViewById(R.id.search_text).setVisibility(View.GONE);
		oldPasswordInput = (EditText) findViewById(R.id.input_old_password);
		newPasswordInput = (EditText) findViewById(R.id.input_new_password);
		confirmPasswordInput = (EditText) findViewById(R.id.input_confirm_password);
		// This is the only view wired to this listener, so onClick(View) does not check the view
		// id.
		findViewById(R.id.done_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Connectivity is checked before any field validation, so an offline user sees the network
		// toast even with empty fields.
		if(!isNetworkConnected()){
			showToast(R.string.network_not_connected);
			return;
		}
		changePassword();
	}
	
	@Override
	public void onLeftClick(Dialog dialog) {
		
	}

	@Override
	public void onRightClick(Dialog dialog) {
		
	}

	// Go back to the login screen once the dialog is confirmed
	@Override
	public void onClick(Dialog dialog) {
		startActivity(new Intent(this,LoginActivity.class));
		// Finishing removes this screen, so pressing back from the login screen does not return
		// here.
		finish();
	}

}
