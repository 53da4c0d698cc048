/*
 * A search screen where the user sets a people range, an age range and a chosen voice case, and
 * records, plays back or deletes a short voice clip before moving on to the chat list. onCreate
 * builds the views, clears the temporary MP3 file, posts a request for case data and binds the
 * MusicService singleton, whose player callbacks drive the progress slider and time labels. The
 * record button toggles MP3Recorder, whose events go to RecorderHandleListener. The delete button
 * opens a yes/no dialog, and its right (yes) click clears the file and the playback state. A case
 * is picked in SingleChooseActivity and comes back through onActivityResult.
 */
package com.lorlevo.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.lamemp3.MP3Recorder;
import com.lorlevo.app.AppConfig;
import com.lorlevo.app.bean.VoiceSendCaseInfo;
import com.lorlevo.app.util.FileUtil;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.MusicService;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.widget.Button2Dialog;
import com.lorlevo.app.widget.MaterialRangeSlider;
import com.lorlevo.app.widget.OnDialogClickListener;
import com.lorlevo.app.widget.VoiceLineView;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover.app.R;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class SearchVoiceActivity extends BaseActivity implements MusicService.onPlayerListener,
        MaterialRangeSlider.RangeSliderListener, OnDialogClickListener {
    /**
     * Request code for the case picker; onActivityResult does not check it and reads any OK result
     * as a chosen case.
     */
    private static final int REQUEST_CODE_CHOOSE_OBJECT = 1002;
    private static final int REQUEST_CODE_SELECT_MUSIC = 1003;
    
    // UI references
    private MaterialRangeSlider peopleSlider, ageSlider;
    MaterialRangeSlider progressSlider;
    TextView peopleText;
    private TextView ageText, objectText;
    TextView timeLeftText, timeRightText;
    private ImageButton playButton;
    ImageButton recordButton;
    private ImageButton deleteButton;
    VoiceLineView voiceLineView;
    
	/**
	 * 录音最大时间，单位秒
	 */
	private final int maxSeconds = 15;
    
    /**
     * Case list handed to SingleChooseActivity; while it is null, tapping the object text opens
     * nothing.
     */
    List<VoiceSendCaseInfo> objectList;
    /**
     * Case picked in SingleChooseActivity; btn_complete will not move on until this is set.
     */
    private VoiceSendCaseInfo selectedCase;
    
    MediaRecorder mediaRecorder;
    MusicService musicService;
    /**
     * Records to AppConfig.TEMP_RECORD_FILE, the same path that onCreate and the delete dialog
     * remove and that MusicService is pointed at after a delete.
     */
    MP3Recorder mp3Recorder = new MP3Recorder(
    		AppConfig.TEMP_RECORD_FILE);
    /**
     * Playback position in slider units, computed in onPlayerPlaying.
     */
    private int playProgress;
    /**
     * Compared against maxSeconds before a new recording is allowed to start.
     */
    int recordedSeconds = 0;
    /**
     * Age bounds shown in the age label; the defaults match the 18..99 range that initView sets on
     * ageSlider.
     */
    private int minAge = 18;
    private int maxAge = 99;
    
    // 播放器服务
    private ServiceConnection serviceConnection = new MusicServiceConnection(
    		this);

    private void bindMusicService() {
        Intent i = new Intent(SearchVoiceActivity.this, MusicService.class);
        bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Rebuilds the "min - max" people label from the changed end and the slider's other end, e.g.
     * moving min to 3 with max 10 shows "3 - 10".
     */
    private MaterialRangeSlider.RangeSliderListener peopleRangeListener = new MaterialRangeSlider.RangeSliderListener() {
        
        @Override
        public void onMinChanged(int min) {
            String minStr = String.valueOf(min);
            peopleText.setText(minStr + " - " + peopleSlider.getMax());

        }
        
        @Override
        public void onMaxChanged(int max) {
            String maxStr = String.valueOf(max);
            peopleText.setText(peopleSlider.getMin() + " - " + maxStr);
        }
    };
    
    /**
     * Stores the changed bound and refreshes the age label, the same as the activity's own age
     * callbacks.
     */
    MaterialRangeSlider.RangeSliderListener ageRangeListener = new MaterialRangeSlider.RangeSliderListener() {
        
        @Override
        public void onMinChanged(int min) {
            minAge = min;
            updateAgeText();
        }
        
        @Override
        public void onMaxChanged(int max) {
            maxAge = max;
            updateAgeText();
        }
    };

    Handler handler = new SearchVoiceHandler(this);
    
    /**
     * Fills the localized age format with minAge then maxAge, e.g. 18 and 99 as its two arguments.
     */
    private void updateAgeText() {
        String ageTextFormat = getString(R.string.text_search_age_text);
        String ageTextContent = String.format(ageTextFormat, minAge, maxAge);
        ageText.setText(ageTextContent);
    }
    
    /**
     * Posts the stored email and password as multipart fields m and p, plus the signature s and
     * the lang field, to the case-ID endpoint; VoiceCaseIdCallback handles the reply. If building
     * the body throws, the error is printed and no request is sent.
     */
    private void requestVoiceCaseId() {
        try {
            String email = sharedPreferencesUtil.getString("email");
            String pwd = sharedPreferencesUtil.getString("password");

            RequestParams params = new RequestParams();
            MultipartEntity multipartEntity = new MultipartEntity();
            multipartEntity.addPart("m", new StringBody(email));
            multipartEntity.addPart("p", new StringBody(pwd));

            // Signature: the MD5 of email, the literal SIGN_SALT and the password joined together,
            // cut to its first 8 characters; a shorter MD5Util result would make substring throw
            // into the catch below.
            String s = email + "SIGN_SALT" + pwd;
            String codes = MD5Util.encode(s);
            s = codes.substring(0, 8);

            multipartEntity.addPart("s", new StringBody(s));
            multipartEntity.addPart("lang", new StringBody(lang));
            params.setBodyEntity(multipartEntity);

            HttpUtil httpUtil = new HttpUtil();
            String url = "https://app.audiodate.example/index.php/api_vip/getVoiceSendCaseID";
            httpUtil.send(HttpRequest.HttpMethod.POST, url, params,
                    new VoiceCaseIdCallback(this));
        } catch (Exception e) {

            e.printStackTrace();
        }

    }
    
    /**
     * Shows a toast instead of opening the chat list until a case has been chosen.
     */
    private void goToChatList() {
        if (selectedCase == null) {
            showToast(R.string.text_choose_object);
        } else {
            Intent intent = new Intent(this, ChatListActivity.class);  
            startActivity(intent);
        }
    }
    
    /**
     * Play and delete keep the same images whether enabled or disabled; only their enabled state
     * changes.
     */
    final void enablePlayControls() {
        playButton.setImageResource(R.drawable.btn_play_d);
        playButton.setEnabled(true);
        setViewEnabled(R.id.btn_delete, true);
        deleteButton.setImageResource(R.drawable.btn_delete_d);
    }
    
    final void disablePlayControls() {
        setViewEnabled(R.id.btn_delete, false);
        deleteButton.setImageResource(R.drawable.btn_delete_d);
        playButton.setImageResource(R.drawable.btn_play_d);
        playButton.setEnabled(false);
    }

    /**
     * Sets up a MediaRecorder that records AMR-NB from the microphone into hello.log at the
     * external storage root, capped at maxSeconds*1000+5 ms (15005 ms for 15 s). The calls follow
     * MediaRecorder's required order of source, format, encoder, output file, then prepare; a
     * failed prepare is only printed.
     */
    private void prepareRecorder() {

		if (mediaRecorder == null)
			mediaRecorder = new MediaRecorder();
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		File file=new File(Environment.getExternalStorageDirectory().getPath(),"hello.log");//录音文件保存在sdcard根目录下面
		// Creates the file if it is missing; if that fails, the error is printed and the recorder
		// is still given the path.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mediaRecorder.setOutputFile(file.getAbsolutePath());//设置录音文件的保存路径 
		mediaRecorder.setMaxDuration(maxSeconds * 1000 + 5);//设置录音的最长时间
		try {
			mediaRecorder.prepare();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
    }
    
	/**
	 * The activity listens to the dialog; only onRightClick (yes) acts, because onLeftClick is
	 * empty.
	 */
	private void showDeleteDialog() {
		Button2Dialog dialog = new Button2Dialog(this, R.string.btn_no,
				R.string.btn_yes, R.string.dialog_delete_record);
		dialog.show();
		dialog.setOnDialogClickListener(this);
	}
    
    /**
     * Looks up and wires the views. ageSlider reports to the activity's own
     * onMinChanged/onMaxChanged, while peopleSlider uses peopleRangeListener.
     */
    @Override
    protected void initView() {
        super.initView();
        setActivityTitle(R.string.btn_more2);
        TextView completeBtn = (TextView) getViewByIdToClick(R.id.btn_complete);
        completeBtn.setVisibility(View.VISIBLE);
        completeBtn.setText(R.string.text_search_voice);
        
        peopleSlider = (MaterialRangeSlider) getViewById(R.id.seekbar_people);
        peopleSlider.setRangeSliderListener(peopleRangeListener);

        ageSlider = (MaterialRangeSlider) getViewById(R.id.seekbar_age);
        ageSlider.setLeftTargetColor(Color.RED);
        ageSlider.setType(2);
        ageSlider.setRangeSliderListener(this);

        ageSlider.setMax(99);
        ageSlider.setMin(18);
        

        progressSlider = (MaterialRangeSlider) getViewById(R.id.seekbar);
        
        // 各种文字
        peopleText = (TextView) getViewById(R.id.tv_people);
        ageText = (TextView) getViewById(R.id.tv_age);
        objectText = (TextView) getViewByIdToClick(R.id.tv_object);
        timeLeftText = (TextView) getViewById(R.id.tv_timeLeft);
        timeRightText = (TextView) getViewById(R.id.tv_timeRight);
        voiceLineView = (VoiceLineView) getViewById(R.id.voicLine);
        // 播放录音等按钮
        playButton = (ImageButton) getViewByIdToClick(R.id.btn_play);
        recordButton = (ImageButton) getViewByIdToClick(R.id.btn_record);
        deleteButton = (ImageButton) getViewByIdToClick(R.id.btn_delete);
        // 设置录音回调
        mp3Recorder.setHandle(new RecorderHandleListener(this));
    }
    
    /**
     * Only the object branch sets intent; that intent is launched at the end with
     * REQUEST_CODE_CHOOSE_OBJECT.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent = null;
        switch (v.getId()) {

        case R.id.tv_object:
            if (objectList != null) {
                intent = new Intent(this, SingleChooseActivity.class);

                intent.putExtra("data", (Serializable) objectList);
                intent.putExtra("type", 8);
            }
            break;
        case R.id.btn_delete:
            // A zero duration means no recording is loaded in the player, so delete does nothing.
            if (musicService.getDuration() == 0) {
                return;
            }
            showDeleteDialog();
            break;
        case R.id.btn_complete:
            goToChatList();
            break;
            
        case R.id.btn_play:
            // Toggles between pause and start, and swaps the icon to match the new state.
            if (musicService.getDuration() == 0) {
                return;
            }
            if (musicService.isPlaying()) {
                musicService.pause();
                playButton.setImageResource(R.drawable.btn_play_d);
            } else {
                musicService.start();
                playButton.setImageResource(R.drawable.btn_playstop);
            }
            break;
        case R.id.btn_record:
            // Toggles recording; a new take starts only while recordedSeconds is below maxSeconds
            // (15).
            if (mp3Recorder.isRecording()) {
				mp3Recorder.stop();
			} else {
				if (recordedSeconds < maxSeconds) {
					mp3Recorder.start();
				}
			}
            break;

        default:
            break;
        }

        if (intent != null)
            startActivityForResult(intent, REQUEST_CODE_CHOOSE_OBJECT);
    }
    
    /**
     * The order matters: initView must run before updateAgeText and disablePlayControls, because
     * both use the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_voice);
        initView();
        updateAgeText();
        disablePlayControls();
           
        prepareRecorder();
		// Removes any recording left from an earlier visit, so the screen opens with no clip.
		FileUtil.deleteFile(AppConfig.TEMP_RECORD_FILE);
        requestVoiceCaseId();
        
        //获得音乐服务
        musicService = MusicService.getInstence();
        bindMusicService();
        musicService.setonPlayerListener(this);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // data is used without a null check, so an OK result must carry a VoiceSendCaseInfo under
        // "data".
        if (resultCode == RESULT_OK) {
            selectedCase = (VoiceSendCaseInfo) data
                    .getSerializableExtra("data");
            objectText.setText(selectedCase.getCasename());
        }

    }
    
    /**
     * Stops recording, releases the MediaRecorder and the player, and unbinds, all before the base
     * teardown; onCreate's prepareRecorder has already created mediaRecorder.
     */
    @Override
    protected void onDestroy() {
    	mp3Recorder.stop();
    	mediaRecorder.release();
        musicService.release();
        unbindService(serviceConnection);
        super.onDestroy();
    }

    /**
     * Stores the new lower age bound and refreshes the label.
     */
    @Override
    public void onMinChanged(int min) {
        minAge = min;
        updateAgeText();
    }

    @Override
    public void onMaxChanged(int max) {
        maxAge = max;
        updateAgeText();
    }

    @Override
    public void onBufferingUpdate(int percent, int buffered) {
    }

    @Override
    public void onClick(Dialog dialog) {
    }

    @Override
    public void onLeftClick(Dialog dialog) {
    }

    /**
     * 播放完成
     * @see MusicService.onPlayerListener#onPlayerCompletion()
     */
    @Override
    public void onPlayerCompletion() {
        // Resets the play icon, the elapsed time and the slider position when playback ends.
        playButton.setImageResource(R.drawable.btn_play_d);
        timeLeftText.setText("00:00");
        progressSlider.setMinProgress(0);
    }

    @Override
    public void onPlayerPlaying(int progress, int duration) {
        // Scales the player position into slider units by multiplying before dividing: with a
        // slider max of 100, 3000 ms into a 15000 ms clip gives 100*3000/15000 = 20. duration must
        // be non-zero.
        playProgress = progressSlider.getMax() * progress / duration;
        timeRightText.setText(StringUtils.simpleTime(duration));
        timeLeftText.setText(StringUtils.simpleTime(progress));
        progressSlider.setMinProgress(playProgress);
    }

    @Override
    public void onPlayerPrepared(int duration) {
        timeLeftText.setText("00:00");
        // duration is in milliseconds; integer division makes a clip under 1000 ms count as 0 s,
        // which leaves the controls disabled.
        timeRightText.setText(StringUtils.postionToTime(duration / 1000));
        if (duration / 1000 > 0) {
            enablePlayControls();
        } else {
            disablePlayControls();
        }
    }

    @Override
    public void onRightClick(Dialog dialog) {
        // ok 
        musicService.pause();
        progressSlider.setEnabled(false);
        progressSlider.setMinProgress(0);
        timeLeftText.setText("00:00");
        timeRightText.setText("00:00");
        voiceLineView.reset();
        disablePlayControls();
        FileUtil.deleteFile(AppConfig.TEMP_RECORD_FILE);
        musicService.setFilePath(AppConfig.TEMP_RECORD_FILE);
        showToast(R.string.dialog_delete_success);
        recordButton.setEnabled(true);
    }
    
}
