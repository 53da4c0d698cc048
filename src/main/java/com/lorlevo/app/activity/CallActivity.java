/*
 * Places and runs a voice call to one operator through the PortSIP SDK held in AppContext, and
 * reports the call to the HTTP API. onCreate either shows the operator from the intent and queues
 * message 102 on messageHandler after four seconds, or requests an operator status when none was
 * passed. callUp dials and arms callTimeoutTask. onInviteConnected starts the one-second timer.
 * hangup and onInviteClosed go through endCall when connected, or straight to finish otherwise.
 * endCall uploads the final record and broadcasts ACTION_TIME_CHANGED, and finish hangs up and
 * restores audio and sensor state.
 */
package com.lorlevo.app.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlevo.app.AppConfig;
import com.lorlevo.app.AppContext;
import com.lorlevo.app.R;
import com.lorlevo.app.bean.OPInfo;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.widget.Button2Dialog;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.OnDialogClickListener;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.loopj.android.http.AsyncHttpClient;
import com.portsip.OnPortSIPEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CallActivity extends BaseActivity implements SensorEventListener, OnDialogClickListener, OnPortSIPEvent {

	/**
	 * Operator being called, taken from the "oPInfo" intent extra or replaced by callUp;
	 * uploadCallRecord and addFavorite read its opid.
	 */
	OPInfo opInfo;

	protected ProgressDialog loadingDialog;

	LoadingStateLayout loadingLayout;
	TextView talkTimeView;
	TextView opNameView;
	TextView statusView;

	private ImageView muteButton;
	private ImageView speakerButton;
	ImageView headImage;
	private AudioManager audioManager;

	private boolean muteOn, speakerOn;

	List opList = new ArrayList();// 在线客服列表
	List cachedList = new ArrayList();

	private SensorManager sensorManager;

	int ringCount = 0;
	/**
	 * Set to 0 in startTimer; while it is below 2, uploadCallRecord deducts 20 seconds from the
	 * talk time.
	 */
	int connectStage = 0;
	int retryCount = 0;
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * SIP session returned by mSipSdk.call; callUp treats 0 or less as a failed dial, and
	 * onInviteClosed sets it to -1.
	 */
	private long sessionId;
	/**
	 * Set only in onInviteConnected; hangup and onInviteClosed use it to choose endCall, which
	 * records the call, over a plain finish.
	 */
	private boolean connected;

	/**
	 * Carries both timerTask and callTimeoutTask; endCall removes only timerTask.
	 */
	Handler timerHandler = new Handler();
	private Runnable timerTask = new TimerTickTask(this);

	Runnable callTimeoutTask = new CallTimeoutTask(this);

	/**
	 * Call start and end in whole seconds since the epoch, sent as start_time and end_time.
	 */
	long startTime;
	long endTime;
	/**
	 * Loaded from the "usablesecond" preference; initView leaves below 20, and endCall offers the
	 * favorite dialog only above 0.
	 */
	int usableSecond;// 剩余可聊时间

	int randomDelay = 0;
	private Button2Dialog hangupDialog;

	/**
	 * Static, so shared by every instance: onCreate clears it, finish sets it, and while it is set
	 * onInviteConnected hangs up instead of starting the timer.
	 */
	static boolean closing = false;
	int counter = 0;
	Handler messageHandler = new CallMessageHandler(this);

	/**
	 * Sent as crid and included in the upload signature; startTimer sets it to "0" before the
	 * first upload.
	 */
	String recordId;

	/**
	 * Signs and posts the operator status request as a multipart body, and OpStatusCallback
	 * handles the reply. If building the body throws, the error is printed and the request is
	 * still sent with whatever was added.
	 */
	private void sendOpStatus(int status, int type) {// 获取客服状态
		String mid = sharedPreferencesUtil.getString("userid");
		String sex = sharedPreferencesUtil.getString("chooseGender");
		RequestParams requestParams = new RequestParams();
		MultipartEntity entity = new MultipartEntity();
		try {
			entity.addPart("mid", new StringBody(mid));
			entity.addPart("md", new StringBody("op"));
			entity.addPart("sex", new StringBody(sex));
			entity.addPart("st", new StringBody(String.valueOf(status)));
			entity.addPart("c", new StringBody(String.valueOf(type)));

			// Fields are joined in this fixed order. For example, mid "123", sex "girl", status 0
			// and type 8 give "123" + salt + "op" + "girl" + "0" + "8", and changing the order or
			// any field changes s.
			String param = mid + "YOUR_SIGN_SALT" + "op" + sex + status + type;
			// Only the first eight characters of the MD5Util result are sent as s.
			String signature = MD5Util.encode(param).substring(0, 8);
			entity.addPart("s", new StringBody(signature));
			requestParams.setBodyEntity(entity);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		new HttpUtil().send(HttpMethod.POST, "http://api.service.example/api/get_op_status.php", requestParams, new OpStatusCallback(this));
	}

	/**
	 * Runs once the call connects: hides the status text, starts counting from now and uploads an
	 * opening record with recordId "0".
	 */
	private void startTimer() {
		statusView.setVisibility(View.GONE);
		recordId = "0";
		connectStage = 0;
		closeLoadingDialog();
		startTime = System.currentTimeMillis() / 1000;
		// endTime equals startTime here, so the opening upload reports zero seconds.
		endTime = startTime;
		uploadCallRecord();
		ringCount = 0;
		// 开始计时
		timerHandler.postDelayed(timerTask, 1000);
	}

	/**
	 * Stops the per-second timer, stamps the end time and uploads the final record. If time is
	 * left and the operator is not a favorite, it shows a dialog whose left button finishes and
	 * whose right button calls addFavorite; otherwise it finishes at once. The broadcast is sent
	 * in both cases.
	 */
	private void endCall() {
		timerHandler.removeCallbacks(timerTask);
		endTime = System.currentTimeMillis() / 1000;

		// Re-read from preferences instead of reusing the value loaded in initView.
		usableSecond = sharedPreferencesUtil.getInt("usablesecond");
		uploadCallRecord();

		// 前提：剩余有效时间大于0 ； 当前OP未被圈为喜欢
		if (usableSecond > 0 && opInfo.getIs_favorite() != 1) {
			hangupDialog = new Button2Dialog(this, R.string.old_hangup_leave, R.string.old_hangup_favorite, R.string.old_hangup_message);
			hangupDialog.show();
			hangupDialog.setOnDialogClickListener(this);
		} else {
			finish();
		}
		Intent intent = new Intent();
		intent.setAction(AppConfig.ACTION_TIME_CHANGED);
		sendBroadcast(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call);
		closing = false;
		opInfo = (OPInfo) this.getIntent().getSerializableExtra("oPInfo");
		initView();
		if (opInfo != null) {
			loadingLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
			opNameView.setText(opInfo.getOp_name());
			opNameView.setVisibility(View.VISIBLE);
			GlideUtil.load_c(getApplicationContext(), opInfo.getOp_head_img(), headImage);
			statusView.setVisibility(View.VISIBLE);
			messageHandler.sendEmptyMessageDelayed(102, 4 * 1000);
		} else {
			sendOpStatus(0, 8);
		}

	}

	/**
	 * Talk time is end minus start. While connectStage is below 2 it loses 20 seconds, floored at
	 * 0, so 75 s becomes 55 and 12 s becomes 0. CallRecordCallback handles the reply.
	 */
	final void uploadCallRecord() {// 记录通话时间
		int talkSecond = (int) (endTime - startTime);
		if (connectStage < 2) {
			talkSecond = talkSecond >= 20 ? talkSecond - 20 : 0;
		}
		String mid = sharedPreferencesUtil.getString("userid");
		com.loopj.android.http.RequestParams requestParams = new com.loopj.android.http.RequestParams();
		requestParams.put("mid", mid);
		requestParams.put("md", "record");
		requestParams.put("opid", opInfo.getOpid());
		requestParams.put("crid", recordId);
		requestParams.put("start_time", String.valueOf(startTime));
		requestParams.put("end_time", String.valueOf(endTime));
		requestParams.put("talk_second", String.valueOf(talkSecond));

		// The signature order differs from the parameter order: opid, start, end and talk time
		// come before recordId.
		String param = mid + "YOUR_SIGN_SALT" + "record" + opInfo.getOpid() + startTime + endTime + talkSecond + recordId;
		String s = MD5Util.encode(param).substring(0, 8);
		requestParams.put("s", s);
		System.out.println(MD5Util.encode(param).substring(0, 8));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("http://api.service.example/api/add_call_record.php", requestParams, new CallRecordCallback(this));
	}

	/**
	 * Sets randomDelay from 0 to 7 inclusive, then starts RandomDelayTask on its own thread.
	 */
	final void startRandomDelay() {
		Random random = new Random();
		randomDelay = random.nextInt(8);
		new Thread(new RandomDelayTask(this)).start();
	}

	/**
	 * Sends the request only when an operator is set and its opid is exactly 7 characters;
	 * otherwise it returns without one. The signature covers mid, the salt string, "favorite" and
	 * opid, in that order.
	 */
	private void addFavorite() {
		if (opInfo != null && opInfo.getOpid().length() == 7) {
			String mid = sharedPreferencesUtil.getString("userid");
			com.loopj.android.http.RequestParams requestParams = new com.loopj.android.http.RequestParams();
			requestParams.put("mid", mid);
			requestParams.put("md", "favorite");
			requestParams.put("opid", opInfo.getOpid());
			String param = mid + "YOUR_SIGN_SALT" + "favorite" + opInfo.getOpid();
			String s = MD5Util.encode(param).substring(0, 8);
			requestParams.put("s", s);
			AsyncHttpClient client = new AsyncHttpClient();
			client.post("http://api.service.example/api/add_favorite.php", requestParams, new FavoriteCallback(this));
		}
	}

	@Override
	public void onClick(Dialog dialog) {

	}

	@Override
	public void onLeftClick(Dialog dialog) {
		finish();
	}

	/**
	 * Right button of the hangup dialog; FavoriteCallback handles the reply.
	 */
	@Override
	public void onRightClick(Dialog dialog) {
		addFavorite();
	}

	/**
	 * Loads the balance, sets up audio, the proximity sensor and the wake lock, wires the buttons
	 * and shows the operator if one is known. Below 20 seconds it toasts and calls finish, but
	 * does not return, so the rest of the setup still runs.
	 */
	@Override
	protected void initView() {
		super.initView();
		usableSecond = sharedPreferencesUtil.getInt("usablesecond");
		if (usableSecond < 20) {
			closeLoadingDialog();
			showToast("您的聊天卡余额不足");
			finish();
		}
		loadingLayout = (LoadingStateLayout) getViewByIdToClick(R.id.LoadingState);
		loadingLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// 近距离传感器
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// While held, this lock lets the screen turn off when the proximity sensor reports the
		// phone is near; onSensorChanged acquires and releases it.
		wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MyPower");
		Sensor proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
		// 关闭外放模式
		closeSpeakerOn();
		headImage = (ImageView) findViewById(R.id.iv_head);
		opNameView = (TextView) findViewById(R.id.tv_op_name);
		statusView = (TextView) findViewById(R.id.tv_status);
		talkTimeView = (TextView) findViewById(R.id.tv_count_down_time);

		muteButton = (ImageView) findViewById(R.id.iv_open_mic);
		speakerButton = (ImageView) findViewById(R.id.iv_open_speaker);
		View hangupButton = findViewById(R.id.iv_hang_up);

		muteButton.setOnClickListener(this);
		speakerButton.setOnClickListener(this);
		hangupButton.setOnClickListener(this);
		if (opInfo != null) {
			opNameView.setVisibility(View.VISIBLE);
			opNameView.setText(opInfo.getOp_name());
			if (!StringUtils.isEmpty(opInfo.getOp_head_img())) {
				GlideUtil.load_head(this, opInfo.getOp_head_img(), headImage);
			}
		}
	}

	/**
	 * Switches the speakerphone on only if it is off and keeps communication mode; any exception
	 * is printed and ignored.
	 */
	protected void openSpeakerOn() {
		try {
			if (!audioManager.isSpeakerphoneOn()) {
				audioManager.setSpeakerphoneOn(true);
			}
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void closeSpeakerOn() {
		try {
			if (audioManager != null) {
				if (audioManager.isSpeakerphoneOn()) {
					audioManager.setSpeakerphoneOn(false);
				}
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// do nothing
	}

	/**
	 * Sets the static closing flag first, so a connect event arriving later hangs up instead of
	 * starting the timer. It then hangs up, restores normal audio mode, unmutes the microphone,
	 * and releases the wake lock and sensor listener.
	 */
	@Override
	public void finish() {
		closing = true;
		AppContext.mSipSdk.hangUp(sessionId);

		if (audioManager != null) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setMicrophoneMute(false);// 麦克风取消静音
		}
		if (sensorManager != null) {
			if (wakeLock.isHeld()) wakeLock.release();
			sensorManager.unregisterListener(this);
		}
		super.finish();
	}

	/**
	 * Hangs up the SIP session, then records the call through endCall if it had connected, or just
	 * closes otherwise.
	 */
	public void hangup() {
		AppContext.mSipSdk.hangUp(sessionId);
		if (connected) {
			endCall();
		} else {
			finish();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onACTVTransferFailure(long sessionId, String reason, int code) {

	}

	@Override
	public void onACTVTransferSuccess(long sessionId) {

	}

	@Override
	public void onAudioRawCallback(long sessionId, int ff, byte[] dd, int len, int channel) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_hang_up:
			hangup();
			break;
		case R.id.iv_open_mic:
			// muteOn tracks the microphone mute set on the audio manager; each tap flips both and
			// swaps the icon.
			if (muteOn) {
				muteButton.setImageResource(R.drawable.status_mic_off);
				audioManager.setMicrophoneMute(false);
				muteOn = false;
			} else {

				muteButton.setImageResource(R.drawable.status_mic_on);
				audioManager.setMicrophoneMute(true);
				muteOn = true;
			}
			break;
		case R.id.iv_open_speaker:
			if (speakerOn) {
				closeSpeakerOn();
				speakerButton.setImageResource(R.drawable.status_speaker_off);
				speakerOn = false;
			} else {
				openSpeakerOn();
				speakerButton.setImageResource(R.drawable.status_speaker_on);
				speakerOn = true;
			}
			break;
		case R.id.LoadingState:
			// Retry needs a network. If there is one, it clears opList, shows loading and requests
			// the status again with (0, 8).
			if (!isNetworkConnected()) {
				showToast(R.string.network_error1);
				return;
			}
			opList.clear();
			loadingLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
			sendOpStatus(0, 8);
			break;
		default:
			break;
		}
	}

	@Override
	public void onInviteAnswered(long sessionId, String callerDisplayName, String caller, String calleeDisplayName, String callee, String audioCodecs,
			String videoCodecs, boolean existsAudio, boolean existsVideo) {

	}

	@Override
	public void onInviteBeginingForward(String forwardTo) {
		System.out.println("onInviteBeginingForward");

	}

	/**
	 * Routes a remote close the same way as hangup, then marks the session as gone with -1.
	 */
	@Override
	public void onInviteClosed(long sessionId) {
		System.out.println("onInviteClosed");
		if (connected) {
			endCall();
		} else {
			finish();
		}
		this.sessionId = -1;
	}

	/**
	 * Uses this.sessionId, not the parameter, for the hangup when closing is set.
	 */
	@Override
	public void onInviteConnected(long sessionId) {
		System.out.println("onInviteConnected");
		if (closing) {
			AppContext.mSipSdk.hangUp(this.sessionId);
		} else {
			connected = true;
			startTimer();

		}
	}

	@Override
	public void onInviteFailure(long sessionId, String reason, int code) {
	}

	@Override
	public void onInviteIncoming(long sessionId, String callerDisplayName, String caller, String calleeDisplayName, String callee, String audioCodecs,
			String videoCodecs, boolean existsAudio, boolean existsVideo) {

	}

	@Override
	public void onInviteRinging(long sessionId, String statusText, int statusCode) {
		System.out.println("onInviteRinging");
	}

	@Override
	public void onInviteSessionProgress(long sessionId, String audioCodecs, String videoCodecs, boolean existsEarlyMedia, boolean existsAudio,
			boolean existsVideo) {
		System.out.println("onInviteSessionProgress");

	}

	@Override
	public void onInviteTrying(long sessionId) {
		System.out.println("onInviteTrying");
	}

	@Override
	public void onInviteUpdated(long sessionId, String audioCodecs, String videoCodecs, boolean existsAudio, boolean existsVideo) {

	}

	@Override
	public void onPlayAudioFileFinished(long sessionId, String fileName) {

	}

	@Override
	public void onPlayVideoFileFinished(long sessionId) {

	}

	@Override
	public void onPresenceOffline(String fromDisplayName, String from) {

	}

	@Override
	public void onPresenceOnline(String fromDisplayName, String from, String stateText) {

	}

	@Override
	public void onPresenceRecvSubscribe(long subscribeId, String fromDisplayName, String from, String subject) {

	}

	@Override
	public void onReceivedRTPPacket(long sessionId, boolean isAudio, byte[] RTPPacket, int packetSize) {

	}

	@Override
	public void onReceivedRefer(long sessionId, long referId, String to, String from, String referSipMessage) {

	}

	@Override
	public void onReceivedSignaling(long sessionId, String signaling) {

	}

	@Override
	public void onRecvDtmfTone(long sessionId, int tone) {

	}

	@Override
	public void onRecvInfo(String info) {

	}

	@Override
	public void onRecvMessage(long sessionId, String mimeType, String subMimeType, byte[] message, int messageLength) {

	}

	@Override
	public void onRecvOptions(String options) {

	}

	@Override
	public void onRecvOutOfDialogMessage(String fromDisplayName, String from, String toDisplayName, String to, String mimeType, String subMimeType,
			byte[] messageData, int messageDataLength) {

	}

	@Override
	public void onReferAccepted(long referId) {

	}

	@Override
	public void onReferRejected(long referId, String reason, int code) {

	}

	@Override
	public void onRegisterFailure(String reason, int code) {
		System.out.println("注册失败" + reason);
	}

	@Override
	public void onRegisterSuccess(String reason, int code) {
		System.out.println("注册成功" + reason);
	}

	@Override
	public void onRemoteHold(long sessionId) {
		System.out.println("onRemoteHold");

	}

	@Override
	public void onRemoteUnHold(long sessionId, String audioCodecs, String videoCodecs, boolean existsAudio, boolean existsVideo) {
		System.out.println("onRemoteUnHold");
	}

	@Override
	public void onSendMessageFailure(long sessionId, long messageId, String reason, int code) {

	}

	@Override
	public void onSendMessageSuccess(long sessionId, long messageId) {

	}

	@Override
	public void onSendOutOfDialogMessageFailure(long messageId, String fromDisplayName, String from, String toDisplayName, String to,
			String reason, int code) {

	}

	@Override
	public void onSendOutOfDialogMessageSuccess(long messageId, String fromDisplayName, String from, String toDisplayName, String to) {

	}

	@Override
	public void onSendingRTPPacket(long sessionId, boolean isAudio, byte[] RTPPacket, int packetSize) {

	}

	@Override
	public void onSendingSignaling(long sessionId, String signaling) {

	}

	/**
	 * A proximity reading of exactly 0.0 acquires the screen-off wake lock if it is not held, and
	 * any other reading releases it; other sensor types are ignored.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] its = event.values;

		System.out.println("its array:" + its + "sensor type :" + event.sensor.getType() + " proximity type:" + Sensor.TYPE_PROXIMITY);

		if (its != null && event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
			if (its[0] == 0.0) {
				if (!wakeLock.isHeld()) {
					// 获取wakeLock
					wakeLock.acquire();
				}

			} else {
				if (wakeLock.isHeld()) {
					// With reference counting off, this single release drops the lock however many
					// times it was acquired.
					wakeLock.setReferenceCounted(false);
					wakeLock.release();
				}
			}
		}
	}

	@Override
	public void onTransferRinging(long sessionId) {

	}

	@Override
	public void onTransferTrying(long sessionId) {

	}

	@Override
	public void onVideoRawCallback(long sessionId, int ff, int x, int y, byte[] dd, int len) {

	}

	@Override
	public void onWaitingFaxMessage(String fromDisplayName, int messageAccount, int urgentMessageAccount, int newPagers, int pagers) {

	}

	@Override
	public void onWaitingVoiceMessage(String fromDisplayName, int messageAccount, int urgentMessageAccount, int messageReceivedAccount,
			int messageSendAccount) {

	}

	/**
	 * Repeats the audio reset and sensor cleanup done in finish; the isHeld check keeps a second
	 * release from running.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setMicrophoneMute(false);// 麦克风取消静音
		if (sensorManager != null) {
			if (wakeLock.isHeld()) wakeLock.release();
			sensorManager.unregisterListener(this);
		}
	}

	/**
	 * Dials the operator: registers this activity for SIP events, adds three audio codecs, enables
	 * VAD and CNG, and calls the number built from the opid. A session id of 0 or less shows a
	 * toast and finishes. callTimeoutTask is then posted for one second later.
	 */
	public void callUp(OPInfo spinfo) {// 拨打电话
		statusView.setText("接通中");
		opInfo = spinfo;
		AppContext.mSipSdk.setOnPortSIPEvent(this);
		AppContext.mSipSdk.addAudioCodec(18);

		AppContext.mSipSdk.addAudioCodec(8);

		AppContext.mSipSdk.addAudioCodec(0);

		AppContext.mSipSdk.enableVAD(true);
		AppContext.mSipSdk.enableCNG(true);

		if (AppContext.mSipSdk.isAudioCodecEmpty()) {
			System.out.println("Audio Codec Empty,add audio codec at first");
		}
		ringCount = 0;
		// The number is the fixed prefix, the opid's third character and its last three
		// characters, so opid "ABCDEFG" gives prefix + "C" + "EFG". The opid needs at least three
		// characters or these calls throw.
		String caleID = "88601613" + opInfo.getOpid().charAt(2) + opInfo.getOpid().substring(opInfo.getOpid().length() - 3, opInfo.getOpid().length());
		sessionId = AppContext.mSipSdk.call(caleID, true, false);
		System.out.println("sessionId：" + sessionId);
		if (sessionId <= 0) {
			showToast("您拨打的号码不存在");
			finish();
		}

		retryCount = 0;
		timerHandler.postDelayed(callTimeoutTask, 1000L);
	}

}
