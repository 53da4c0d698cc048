/*
 * Records a voice clip of up to 15 seconds into a temporary MP3 file, then lets the user play it
 * back, seek in it, delete it, and upload it. Tapping record toggles the MP3Recorder. Its status
 * messages reach the handler set in initView, which starts or stops a second MediaRecorder, the
 * one-second timer and the 100 ms volume polling, and switches the playback controls on or off.
 * The timer and the record button share recordTime, which keeps the total at or under maxDuration.
 * Playback goes through the RecorderAndPlayUtil instance, whose callbacks move the seekbar and
 * time labels, and complete posts a signed multipart form and returns an AudioInfo result.
 */
package com.lorlevo.app.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.lamemp3.MP3Recorder;
import com.lorlevo.app.AppConfig;
import com.lorlevo.app.bean.AudioInfo;
import com.lorlevo.app.util.FileUtil;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.RecorderAndPlayUtil;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.widget.Button2Dialog;
import com.lorlevo.app.widget.MaterialRangeSlider;
import com.lorlevo.app.widget.OnDialogClickListener;
import com.lorlevo.app.widget.VoiceLineView;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover.app.R;

import java.io.File;

import org.json.JSONObject;

public class RecordVoiceActivity extends BaseActivity implements
		RecorderAndPlayUtil.onPlayerListener, OnDialogClickListener {
	private ImageButton btn_play, btn_delete, btn_record;
	/**
	 * Limit in seconds, compared against recordTime, which counts whole seconds.
	 */
	private final int maxDuration = 15;
	private TextView tv_timeRight, tv_prompt, tv_timeLeft;
	private VoiceLineView voicLine;
	private RecorderAndPlayUtil playUtil;
	private MaterialRangeSlider seekbar;
	private static final int HANDLER_RECORDING = 1002;
	private static final int HANDLER_VOICELINE = 1003;
	private int currentPlayProgress;
	/**
	 * Created and prepared in initMediaRecorder, started and stopped by the recorder's handler,
	 * and released in onDestroy; it writes to its own cache file, not the MP3 temp file.
	 */
	private MediaRecorder mMediaRecorder;
	/**
	 * Defaults to 1; sent as "seq" on upload and returned in the AudioInfo result, and index 1
	 * also gets its own title and extra prompt.
	 */
	private int recordIndex;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_voice);
		initView();
		cantClick();
		// Clears any temp file left from an earlier session, so every visit starts from an empty
		// clip.
		FileUtil.deleteFile(AppConfig.TEMP_RECORD_FILE);
		playUtil = RecorderAndPlayUtil.getInstence();
		playUtil.setonPlayerListener(this);
		 // Without the permission, mMediaRecorder stays null until onRequestPermissionsResult
		 // creates it; the request itself is made on the first record tap.
		 if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED) {
	    	 return;
		 }
		 initMediaRecorder();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result is checked because onClick requests a single permission;
		// performClick re-enters onClick, so the tap that triggered the request now starts
		// recording.
		if(grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
			initMediaRecorder();
			btn_record.performClick();
		}
	
	}
	@Override
	protected void initView() {
		super.initView();
		recordIndex = getIntent().getIntExtra("recordIndex", 1);
		String str= getString(R.string.text_recordVoice2);
		String string = String.format(str, getString(R.string.text_recordVoice1));
		// The default prompt uses text_recordVoice1, and index 1 replaces it with
		// text_recordVoice.
		if(recordIndex==1){
			string = String.format(str, getString(R.string.text_recordVoice));
			setActivityTitle(R.string.text_recordVoice);
			getViewById(R.id.tv_prompt2).setVisibility(View.VISIBLE);
		}
		tv_prompt = (TextView) getViewById(R.id.tv_prompt);
		SpannableStringBuilder style=new SpannableStringBuilder(string); 
		// Colours the three characters that end two before the end, e.g. for a 20-character prompt
		// indices 15 to 17; a prompt shorter than 5 characters would make the span start negative.
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_purple)),string.length()-5,string.length()-2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_prompt.setText(style);
		setViewVisibile(R.id.btn_complete);
		getViewByIdToClick(R.id.btn_complete);
		seekbar = (MaterialRangeSlider) getViewById(R.id.seekbar);
		seekbar.setEnabled(false);
		seekbar.setRangeSliderListener(seekbarListener);
		tv_timeLeft = (TextView) getViewById(R.id.tv_timeLeft);
		tv_timeRight = (TextView) getViewById(R.id.tv_timeRight);
		voicLine = (VoiceLineView) getViewById(R.id.voicLine);
		btn_play = (ImageButton) getViewByIdToClick(R.id.btn_play);
		btn_record = (ImageButton) getViewByIdToClick(R.id.btn_record);
		btn_delete = (ImageButton) getViewByIdToClick(R.id.btn_delete);
		// The recorder reports its state through this handler, so the UI changes run on the main
		// thread.
		recorder.setHandle(new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Codes 1 and 4 both count as recording started.
				case 1:
				case 4:// 启动定时器，开始录音
					try {
						// A failed start is only logged, so the UI still switches into the
						// recording state.
						mMediaRecorder.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Seeded from the loaded clip's length in whole seconds, e.g. a 6200 ms clip
					// gives 6, so the timer continues from the existing length.
					recordTime = playUtil.getDuration() / 1000;
					// The first timer tick comes after one second, while volume polling starts at
					// once.
					handler.sendEmptyMessageDelayed(HANDLER_RECORDING, 1000);
					handler.sendEmptyMessage(HANDLER_VOICELINE);
					voicLine.setVisibility(View.VISIBLE);
					btn_record.setImageResource(R.drawable.btn_record_stop);
					playUtil.pause();
					tv_timeLeft.setText("00:00");
					seekbar.setVisibility(View.GONE);
					cantClick();
					break;
				case 2:// 完成录制文件
					try {
						// A stopped MediaRecorder must be configured and prepared again before it
						// can restart, hence initMediaRecorder right after stop.
						mMediaRecorder.stop();
						initMediaRecorder();
					} catch (Exception e) {
						e.printStackTrace();
					}
					tv_timeLeft.setText("00:00");
					handler.removeMessages(HANDLER_RECORDING);
					handler.removeMessages(HANDLER_VOICELINE);
					voicLine.setVisibility(View.GONE);
					btn_record.setImageResource(R.drawable.btn_record_start);
					// Reloading the temp file makes the player report the new duration through
					// onPlayerPrepared.
					playUtil.setFilePath(AppConfig.TEMP_RECORD_FILE);
					seekbar.setVisibility(View.VISIBLE);
					seekbar.setEnabled(true);
					canClick();
					break;
				default:
					break;
				}
			}
		});
	}
	MaterialRangeSlider.RangeSliderListener seekbarListener = new MaterialRangeSlider.RangeSliderListener() {

		@Override
		public void onMinChanged(int value) {
			// Maps slider units linearly to milliseconds, multiplying before dividing to keep
			// integer precision: with a 10000 ms clip, max 100 and value 30, the result is 3000
			// ms.
			tv_timeLeft.setText(StringUtils.simpleTime(playUtil.getDuration()
					* value / seekbar.getMax()));
			playUtil.seekTo(value * playUtil.getDuration() / seekbar.getMax());
		}

		@Override
		public void onMaxChanged(int value) {
		}
	};
	

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.btn_record:
			// Request code 1; the answer arrives in onRequestPermissionsResult.
			if (ActivityCompat.checkSelfPermission(RecordVoiceActivity.this, Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED) {		        
		        ActivityCompat.requestPermissions(RecordVoiceActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
		        return;
		    }
			if (recorder.isRecording()) {
				recorder.stop();
			} else {
				// 如果录制的大于十五秒，不能再录了
				if (recordTime < maxDuration) {
					recorder.start();
				}
			}
			break;
		case R.id.btn_play:
			// A duration of 0 means no clip is loaded, so play and delete do nothing.
			if (playUtil.getDuration() == 0)
				return;
			if (playUtil.isPlaying()) {
				playUtil.pause();
				btn_play.setImageResource(R.drawable.btn_play_d);
			} else {
				playUtil.start();
				btn_play.setImageResource(R.drawable.btn_playstop);
			}
			break;
		case R.id.btn_delete:
			if (playUtil.getDuration() == 0)
				return;
			showDeleteDialog();
			break;
		case R.id.btn_complete:
			complete();
			break;
		default:
			break;
		}
	}

	/**
	 * 上传录音
	 */
	private void complete() {
		// Clips under 3000 ms are refused before any request is built.
		if (playUtil.getDuration() < 1000 * 3) {
			showToast(R.string.text_recordactivity_time3_prompt);
			return;
		}
		String m = sharedPreferencesUtil.getString("email");
		String p = sharedPreferencesUtil.getString("password");
		MultipartEntity mEntity = new MultipartEntity();
			try {
				mEntity.addPart("p", new StringBody(p));
				// The signature "s" is the first 8 characters of the MD5 of email, a fixed string
				// and password, the same scheme ResetPasswordActivity uses.
				String str = m + "YOUR_SIGN_SALT" + p;
				mEntity.addPart("m", new StringBody(m));
				mEntity.addPart("s", new StringBody(MD5Util.encode(str)
						.substring(0, 8)));
				mEntity.addPart("lang", new StringBody(lang));
				mEntity.addPart("audio",
						new FileBody(new File(AppConfig.TEMP_RECORD_FILE)));
				mEntity.addPart("seq", new StringBody(recordIndex+""));
			} catch (Exception e) {
				e.printStackTrace();
			}
		new HttpUtil().send(
				HttpRequest.HttpMethod.POST,
				"https://app.service.example/index.php/api_me/uploadVoice", mEntity, new OnHttpLoadListener() {
					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog(R.string.dialog_uploading,false);
					}

					@Override
					public void onSuccess(String json) {
						try {
							JSONObject jsonObject = new JSONObject(json);
							int code = jsonObject.getInt("code");
							// Code 1 means success, and any other code shows the server's "msg".
							if (code == 1) {
								if(recordIndex == 1){
									// For index 1, the user's voice field is set to a fixed
									// non-empty value.
									userInfo.setVoice("abc");
									}
								AudioInfo info = new AudioInfo();
								info.setSeq(recordIndex+"");
								info.setStatus("1");
								Intent intent = new Intent();
								intent.putExtra("AudioInfo", info);
								// The caller gets the sequence number and status "1", and the
								// activity closes.
								setResult(RESULT_OK, intent);
								finish();
							} else {
								showToast(jsonObject.getString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFinished() {
						super.onFinished();
						closeLoadingDialog();
					}

					@Override
					public void onFailure(String content) {
						showToast(R.string.toast_network_fail);
					}
				});
	}

	/**
	 * 播放控件可用
	 */
	private void canClick() {
		// canClick and cantClick set the same images and differ only in enabling play and delete.
		btn_play.setImageResource(R.drawable.btn_play_d);
		btn_play.setEnabled(true);
		setViewEnabled(R.id.btn_delete, true);
		btn_delete.setImageResource(R.drawable.btn_delete_d);
	}

	/**
	 * 播放控件不可用
	 */
	private void cantClick() {
		setViewEnabled(R.id.btn_delete, false);
		btn_delete.setImageResource(R.drawable.btn_delete_d);
		btn_play.setImageResource(R.drawable.btn_play_d);
		btn_play.setEnabled(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		 // Leaving the screen stops an active recording, pauses playback and restores the play
		 // icon.
		 if (recorder.isRecording()) {
             recorder.stop();
         }
		if (playUtil.isPlaying()) {
			btn_play.setImageResource(R.drawable.btn_play_d);
		}
		playUtil.pause();
	}
	

	@Override
	protected void onDestroy() {
		// Teardown order: stop the MP3 recorder, release the MediaRecorder, delete its cache file,
		// then release the player.
		recorder.stop();
		if(mMediaRecorder!=null){
			mMediaRecorder.release();
		}
		new File(getCacheDir(), "hello.log").delete();
		playUtil.release();
		super.onDestroy();
	}
	private void initMediaRecorder(){
		// The instance is reused, but it is reconfigured from the audio source on each call.
		if(mMediaRecorder==null){
			mMediaRecorder = new MediaRecorder();
		}
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);  
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        File file = new File(getCacheDir(), "hello.log");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mMediaRecorder.setOutputFile(file.getAbsolutePath());
        // 15005 ms sits just over the 15-second limit that the timer enforces.
        mMediaRecorder.setMaxDuration(15005);
        try {
			// A failed prepare is only logged, and the later start failure is caught in the
			// recorder handler.
			mMediaRecorder.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
        
	}
	/**
	 * Seconds recorded so far; seeded when recording starts and reset to 0 on delete.
	 */
	private int recordTime = 0;
	private MP3Recorder recorder = new MP3Recorder(AppConfig.TEMP_RECORD_FILE);
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Each tick adds one second; at maxDuration it fixes the label at "00:15" and stops
			// the recorder, and otherwise it schedules the next tick.
			case HANDLER_RECORDING:
				recordTime++;
				tv_timeRight.setText(StringUtils.postionToTime(recordTime));
				if (recordTime >= maxDuration) {
					tv_timeRight.setText("00:15");
					recorder.stop();
				} else {
					handler.sendEmptyMessageDelayed(HANDLER_RECORDING, 1 * 1000);
				}
				break;
			case HANDLER_VOICELINE:
				// Polls the decibel level every 100 ms and stops rescheduling itself once
				// recording ends.
				if (mMediaRecorder != null && recorder.isRecording()) {
					voicLine.setVolume(recorder.getDecibel());
					handler.sendEmptyMessageDelayed(HANDLER_VOICELINE, 100);
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(Dialog dialog) {
	}

	@Override
	public void onLeftClick(Dialog dialog) {
	}

	@Override
	public void onRightClick(Dialog dialog) {
		// Runs on the right ("yes") button: it resets controls, labels and timer, deletes the temp
		// file, and reloads the path so the player sees an empty clip.
		playUtil.pause();
		seekbar.setEnabled(false);
		seekbar.setMinProgress(0);
		tv_timeLeft.setText("00:00");
		tv_timeRight.setText("00:00");
		voicLine.reset();
		canClick();
		recordTime = 0;
		FileUtil.deleteFile(AppConfig.TEMP_RECORD_FILE);
		playUtil.setFilePath(AppConfig.TEMP_RECORD_FILE);
		showToast(R.string.dialog_delete_success);
		btn_record.setEnabled(true);
	}

	@Override
	public void onPlayerPrepared(int duration) {
		tv_timeLeft.setText("00:00");
		tv_timeRight.setText(StringUtils.postionToTime(duration / 1000));
		// Durations under 1000 ms divide to 0 and count as empty, which disables play and delete.
		if (duration / 1000 > 0) {
			canClick();
		} else {
			cantClick();
		}
	}

	private void showDeleteDialog() {
		Button2Dialog dialog = new Button2Dialog(this, R.string.btn_no,
				R.string.btn_yes, R.string.dialog_delete_record);
		dialog.show();
		dialog.setOnDialogClickListener(this);
	}

	@Override
	public void onBufferingUpdate(int percent, int duration) {
	}
	
	@Override
	public void onPlayerCompletion() {
		btn_play.setImageResource(R.drawable.btn_play_d);
		tv_timeLeft.setText("00:00");
		seekbar.setMinProgress(0);
	}

	@Override
	public void onPlayerPlaying(int position, int duration) {
		// Scales the position to slider units, e.g. max 100 and position 4500 of 9000 gives 50.
		currentPlayProgress = seekbar.getMax() * position / duration;
		tv_timeRight.setText(StringUtils.simpleTime(duration));
		tv_timeLeft.setText(StringUtils.simpleTime(position));
		seekbar.setMinProgress(currentPlayProgress);
	}

}
