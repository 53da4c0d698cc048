/*
 * Shows four voice-recording slots, each with a status icon and a status text. onCreate binds the
 * views and then posts the stored email, password, signature and language to the server;
 * MySoundBankLoadCallback receives the response together with this activity. Tapping a slot stores
 * its number in currentRecordIndex. An occupied slot first asks for confirmation through
 * RecordCoverConfirmListener, while an empty slot starts RecordVoiceActivity for request code 101.
 * When that returns OK, onActivityResult reads currentRecordIndex to decide which slot takes the
 * returned AudioInfo and shows as under review.
 */
package com.lorlevo.app.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlevo.app.bean.AudioInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.StringUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover.app.R;

import java.util.ArrayList;
import java.util.List;

public class MySoundBankActivity extends BaseActivity {

	private ImageView recordImage1, recordImage2, recordImage3, recordImage4;
	ImageView recordStateImage1, recordStateImage2, recordStateImage3, recordStateImage4;
	TextView stateText1, stateText2, stateText3, stateText4;
	private TextView uploadPromptText3, uploadPromptText4;

	private List<AudioInfo> voiceList = new ArrayList<AudioInfo>();

	/**
	 * 0 until a slot is tapped, then 1 to 4. It is the only link between the tapped slot and the
	 * later result, so it must not change while the recorder is open.
	 */
	int currentRecordIndex = 0;
	/**
	 * Null means the slot has no recording. A non-null slot makes a tap open the cover dialog
	 * instead of the recorder.
	 */
	AudioInfo recordAudio1, recordAudio2, recordAudio3, recordAudio4;

	/**
	 * 提示覆盖录音
	 */
	private void showRecordCoverDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(R.string.dialog_recordactivity_title);
		dialogBuilder.setMessage(R.string.dialog_record_cover_msg);
		// The confirm listener gets this activity. Cancel has no listener, so the dialog just
		// closes and currentRecordIndex keeps the tapped slot.
		dialogBuilder.setPositiveButton(R.string.btn_confirm, new RecordCoverConfirmListener(this));
		dialogBuilder.setNegativeButton(R.string.btn_cancel, null);
		dialogBuilder.create().show();
	}

	/**
	 * 更新录音状态
	 * @param recordStateImage
	 * @param stateText
	 * @param audio
	 */
	final void updateRecordState(ImageView recordStateImage, TextView stateText, AudioInfo audio){
		// The text is made visible first and hidden again only for an empty status. Status "1"
		// shows the audit icon with black text, "2" the finish icon and "3" the rejected icon,
		// both with blue text. Any other status leaves the icon and the previous text as they
		// were, but visible.
		stateText.setVisibility(View.VISIBLE);
		if(StringUtils.isEmpty(audio.getStatus())){ //未录製
			stateText.setVisibility(View.INVISIBLE);
			recordStateImage.setImageResource(R.drawable.center_add_big);
		}else if (audio.getStatus().equals("1")) { // 正在审核中
			recordStateImage.setImageResource(R.drawable.center_audit_big);
			stateText.setText(R.string.text_pictureState1);
			stateText.setTextColor(getResources().getColor(R.color.font_black));
		} else if (audio.getStatus().equals("2")) { // 已通过
			recordStateImage.setImageResource(R.drawable.center_finish_big);
			stateText.setText(R.string.text_pictureState2);
			stateText.setTextColor(getResources().getColor(R.color.blue_text));
		} else if (audio.getStatus().equals("3")) { // 未通过
			recordStateImage.setImageResource(R.drawable.center_no_big);
			stateText.setText(R.string.text_pictureState3);
			stateText.setTextColor(getResources().getColor(R.color.blue_text));
		}
	}
	
	/**
	 * 获取我的所有语音
	 */
	private void loadMyVoices(){
		// Any exception thrown while building or sending the request is only printed, and then no
		// request is made.
		try{
			String email = sharedPreferencesUtil.getString("email");
            String pass = sharedPreferencesUtil.getString("password");
            RequestParams params = new RequestParams();  
    		MultipartEntity entity = new MultipartEntity();
    		entity.addPart("m", new StringBody(email));
    		entity.addPart("p", new StringBody(pass));
    		// The signature is the first eight characters of MD5Util.encode applied to email +
    		// "lover" + password; for email E and password P the input is "EloverP".
    		String s = email + "lover" +pass;
    		entity.addPart("s", new StringBody(MD5Util.encode(s).substring(0,8)));
    		entity.addPart("lang", new StringBody(lang));
    		params.setBodyEntity(entity);
    		HttpUtil httpUtil = new HttpUtil();
    		// The request is asynchronous, and the response goes to MySoundBankLoadCallback, which
    		// holds this activity.
    		httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.demo-host.example/index.php/api_me/getAllMyVoice", params, new MySoundBankLoadCallback(this));
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	protected void initView() {
		super.initView();
		setActivityTitle(R.string.text_sldingmenu_11);
		recordImage1 = (ImageView) getViewByIdToClick(R.id.img_record1);
		recordImage2 = (ImageView) getViewByIdToClick(R.id.img_record2);
		recordImage3 = (ImageView) getViewByIdToClick(R.id.img_record3);
		recordImage4 = (ImageView) getViewByIdToClick(R.id.img_record4);

		recordStateImage1 = (ImageView) getViewById(R.id.img_recordState1);
		recordStateImage2 = (ImageView) getViewById(R.id.img_recordState2);
		recordStateImage3 = (ImageView) getViewById(R.id.img_recordState3);
		recordStateImage4 = (ImageView) getViewById(R.id.img_recordState4);

		stateText1 = (TextView) getViewById(R.id.tv_state1);
		stateText2 = (TextView) getViewById(R.id.tv_state2);
		stateText3 = (TextView) getViewById(R.id.tv_state3);
		stateText4 = (TextView) getViewById(R.id.tv_state4);

		// All four status texts start hidden until a status is known for their slot.
		stateText1.setVisibility(View.INVISIBLE);
		stateText2.setVisibility(View.INVISIBLE);
		stateText3.setVisibility(View.INVISIBLE);
		stateText4.setVisibility(View.INVISIBLE);

		// Only wires tv_deal to onClick; the returned view is not kept.
		getViewByIdToClick(R.id.tv_deal);

		uploadPromptText3 = (TextView) getViewById(R.id.text_uploadPrompt3);
		uploadPromptText4 = (TextView) getViewById(R.id.text_uploadPrompt4);

		String s3 = getString(R.string.text_uploadRecordPrompt2);
		String s4 = getString(R.string.text_uploadRecordPrompt3);

		SpannableStringBuilder ssb3 = new SpannableStringBuilder(s3);
		SpannableStringBuilder ssb4 = new SpannableStringBuilder(s4);

		ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.purple_deep));
		// Colours characters 7 and 8 (the end index 9 is exclusive), so the prompt string must be
		// at least 9 characters long. The same span object is reused for the second text.
		ssb3.setSpan(colorSpan, 7, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Colours the last six characters. If the string is shorter than six, the start index goes
		// negative.
		ssb4.setSpan(colorSpan, s4.length() - 6, s4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		uploadPromptText3.setText(ssb3);
		uploadPromptText4.setText(ssb4);
		
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_sound_bank);
		// initView binds the state views before loadMyVoices sends its request.
		initView();
		loadMyVoices();
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 101 with RESULT_OK is handled. A cancelled recording leaves the slot and
		// its state unchanged.
		if (resultCode == RESULT_OK && requestCode == 101) {
			AudioInfo audio = (AudioInfo)data.getSerializableExtra("AudioInfo");
			// A currentRecordIndex of 0 falls to default, and the returned audio is discarded.
			// Every slot case sets the same icon and text that updateRecordState uses for status
			// "1".
			switch (currentRecordIndex) {
			case 1:
				recordAudio1 = audio;
				stateText1.setText(R.string.text_pictureState1);
				stateText1.setVisibility(View.VISIBLE);
				recordStateImage1.setImageResource(R.drawable.center_audit_big);
				// Only slot 1 also sets the user's voice field, to a fixed string.
				userInfo.setVoice("abc");
				break;
			case 2:
				recordAudio2 = audio;
				stateText2.setText(R.string.text_pictureState1);
				stateText2.setVisibility(View.VISIBLE);
				recordStateImage2.setImageResource(R.drawable.center_audit_big);
				break;
			case 3:
				recordAudio3 = audio;
				stateText3.setText(R.string.text_pictureState1);
				stateText3.setVisibility(View.VISIBLE);
				recordStateImage3.setImageResource(R.drawable.center_audit_big);
				break;
			case 4:
				recordAudio4 = audio;
				stateText4.setText(R.string.text_pictureState1);
				stateText4.setVisibility(View.VISIBLE);
				recordStateImage4.setImageResource(R.drawable.center_audit_big);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// tv_deal is checked first. Every other click goes through the switch, and the record
		// cases return early when the slot already holds audio.
		if (v.getId() == R.id.tv_deal) {
			openActivity(DealTextActivity.class);
		} else {
			switch (v.getId()) {
			case R.id.img_record1:
				currentRecordIndex = 1;
				if(recordAudio1 != null){
					showRecordCoverDialog();
					return;
				}
				break;
			case R.id.img_record2:
				currentRecordIndex = 2;
				if(recordAudio2 != null){
					showRecordCoverDialog();
					return;
				}
				break;
			case R.id.img_record3:
				currentRecordIndex = 3;
				if(recordAudio3 != null){
					showRecordCoverDialog();
					return;
				}
				break;
			case R.id.img_record4:
				currentRecordIndex = 4;
				if(recordAudio4 != null){
					showRecordCoverDialog();
					return;
				}
				break;

			default:
				break;
			}
			// Reached when the tapped slot is empty. The extra passes the slot number 1 to 4, and
			// request code 101 must match the check in onActivityResult.
			Intent intent = new Intent(this, RecordVoiceActivity.class);
			intent.putExtra("recordIndex", currentRecordIndex);
			startActivityForResult(intent, 101);
		}
	}
}
