/*
 * Fills the sound bank page from the list of the user's recorded voices. Each entry's seq, "1" to
 * "4", picks one of four slots; that slot's recordAudio field is set, and its state image and text
 * are redrawn through updateRecordState.
 */
package com.lorlevo.app.activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.bean.AudioInfo;
import com.thevoicelover.app.R;

import org.json.JSONObject;

import java.util.List;

import com.lorlevo.app.util.OnHttpLoadListener;

/**
 * 我的语音库：getAllMyVoice 的回调，把四段语音（seq 1..4）的审核状态显示到各自的位置。
 */
class MySoundBankLoadCallback extends OnHttpLoadListener {

	private final MySoundBankActivity activity;

	MySoundBankLoadCallback(MySoundBankActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(String result) {
		try {
			JSONObject json = new JSONObject(result);
			// Any code other than 1 shows the server message and leaves all four slots as they
			// were.
			if (json.getInt("code") != 1) {
				activity.showToast(json.getString("msg"));
				return;
			}
			List<AudioInfo> voices = new Gson().fromJson(json.getString("data"), new TypeToken<List<AudioInfo>>() {
			}.getType());
			// A null data list changes nothing on the page.
			if (voices == null) {
				return;
			}
			for (AudioInfo audio : voices) {
				// seq is compared as text. An entry with any other seq is skipped, and if two
				// entries share a seq the later one wins.
				if ("1".equals(audio.getSeq())) {
					activity.recordAudio1 = audio;
					activity.updateRecordState(activity.recordStateImage1, activity.stateText1, audio);
				} else if ("2".equals(audio.getSeq())) {
					activity.recordAudio2 = audio;
					activity.updateRecordState(activity.recordStateImage2, activity.stateText2, audio);
				} else if ("3".equals(audio.getSeq())) {
					activity.recordAudio3 = audio;
					activity.updateRecordState(activity.recordStateImage3, activity.stateText3, audio);
				} else if ("4".equals(audio.getSeq())) {
					activity.recordAudio4 = audio;
					activity.updateRecordState(activity.recordStateImage4, activity.stateText4, audio);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(String msg) {
		activity.showToast(R.string.toast_network_fail);
	}
}
