/*
 * A report dialog with two constructors: one reports a member, the other a recording, and they
 * differ in endpoint, form field name and id. For a recording, the id is the first non-empty of
 * r_record_id, rid and record_id. onCreate fills a radio group from a string array. The right
 * button checks that a reason is chosen, posts a multipart form with the stored credentials, and
 * dismisses the dialog only when the server answers code 1.
 */
package com.lorlevo.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lorlevo.app.AppConfig;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.bean.RecordAudioInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.SharedPreferencesUtil;
import com.lorlevo.app.util.StringUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover.app.R;

import org.json.JSONObject;

/**
 * 举报：选一个理由、可写补充说明，举报会员（insertReport）或录音（insertRecordReport）
 */
public class ReportDialog extends Dialog implements View.OnClickListener {

	private final Activity activity;
	/**
	 * The endpoint, the form field name that carries the reported id, and that id.
	 */
	private final String url, idName, id;
	private RadioGroup rg_reason;
	private EditText et_report;

	public ReportDialog(Activity activity, RadioAnnouncerInfo info) {
		this(activity, AppConfig.URL_INSERTREPORT, "userid2", info.getUserid());
	}

	public ReportDialog(Activity activity, RecordAudioInfo info) {
		this(activity, AppConfig.URL_INSERTRECORDREPORT, "record_id", !StringUtils.isEmpty(info.getR_record_id()) ? info.getR_record_id()
				: !StringUtils.isEmpty(info.getRid()) ? info.getRid() : info.getRecord_id());
	}

	private ReportDialog(Activity activity, String url, String idName, String id) {
		super(activity, R.style.MyDialog);
		this.activity = activity;
		this.url = url;
		this.idName = idName;
		this.id = id;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_report);
		rg_reason = (RadioGroup) findViewById(R.id.rg_reason);
		// RadioGroup gives each added button an id, which is how onClick later finds the checked
		// one.
		for (String reason : activity.getResources().getStringArray(R.array.array_report_reason)) {
			RadioButton button = new RadioButton(activity);
			button.setText(reason);
			rg_reason.addView(button);
		}
		et_report = (EditText) findViewById(R.id.et_report);
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The left button only closes the dialog.
		if (v.getId() == R.id.btn_left) {
			dismiss();
			return;
		}
		// With nothing checked the id is -1, findViewById returns null, and the user is asked to
		// pick a reason.
		RadioButton checked = (RadioButton) findViewById(rg_reason.getCheckedRadioButtonId());
		if (checked == null) {
			Toast.makeText(activity, R.string.toast_report_reason, Toast.LENGTH_SHORT).show();
			return;
		}
		SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(activity);
		String email = sharedPreferencesUtil.getString("email");
		String password = sharedPreferencesUtil.getString("password");
		MultipartEntity entity = new MultipartEntity();
		try {
			entity.addPart("m", new StringBody(email));
			entity.addPart("p", new StringBody(password));
			// The check value s is the first 8 characters of MD5Util.encode applied to the email,
			// a fixed word and the password joined together.
			entity.addPart("s", new StringBody(MD5Util.encode(email + "lover" + password).substring(0, 8)));
			entity.addPart(idName, new StringBody(id));
			entity.addPart("reason", new StringBody(checked.getText().toString()));
			entity.addPart("content", new StringBody(et_report.getText().toString().trim()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		new HttpUtil().send(HttpRequest.HttpMethod.POST, url, entity, new OnHttpLoadListener() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject object = new JSONObject(result);
					// Code 1 means success; any other code shows the server's msg, and parse
					// errors are only logged. In both cases the dialog stays open.
					if (object.getInt("code") == 1) {
						Toast.makeText(activity, R.string.toast_report_success, Toast.LENGTH_SHORT).show();
						dismiss();
					} else {
						Toast.makeText(activity, object.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String msg) {
				// On a network failure the dialog stays open so the user can try again.
				Toast.makeText(activity, R.string.toast_network_fail, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
