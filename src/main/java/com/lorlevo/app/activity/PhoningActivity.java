/*
 * Runs one voice call screen in one of three modes, chosen from the launching intent: a random
 * pick from a list of people, an outgoing call to one person, or an incoming call answered by
 * sliding a button. The SIP helper reports call progress back through the listener callbacks. Each
 * callback ends in finishCall, except onStartPhoneCall, which starts a one-second timer that
 * counts talk seconds, updates the display and hangs up when the caller's chat points run out.
 * finishCall stops ringing, closes the screen and, for a charged outgoing call of at least four
 * seconds, fetches the server's billing record and then reports the deduction. A proximity sensor
 * toggles a wake lock so the screen turns off near the ear.
 */
package com.lorlevo.app.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.lorlevo.app.AppConfig;
import com.lorlevo.app.AppContext;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.util.ApiUtil;
import com.lorlevo.app.util.DialogUtil;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PortSipSdkHelper;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.widget.SendGiftDialog;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.util.LogUtils;
import com.thevoicelover.app.R;

import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * Acts as its own touch listener for the slide-to-answer layout, its own call-state listener
 * (registered with the SIP helper in onCreate) and its own proximity sensor listener (registered
 * in initSetting).
 */
public class PhoningActivity extends BaseActivity implements View.OnTouchListener, PortSipSdkHelper.OnPhoningStateListener, SensorEventListener{


	private ImageView img_head;
	private TextView tv_talkTime, tv_name;
	private View layout_ringing, layout;
	private ImageView img_ringing, btn_start, btn_end, img_arrowStart, img_arrowEnd;
	private ImageView btn_trumpet, btn_gift, btn_mute, btn_hangUp;
	private AudioManager audioManager;
	/**
	 * TOUCH_START and TOUCH_END mean a finger is dragging the answer or reject button. CALL_START
	 * and CALL_END mean a drag has already answered or rejected, after which onTouch ignores all
	 * further touches.
	 */
	private static final int TOUCH_NULL = 0, TOUCH_START = 1, TOUCH_END = 2, CALL_START = 3, CALL_END = 4;// 手指离开屏幕后按钮停留位置
	int touchState = TOUCH_NULL;
	private PortSipSdkHelper portSipSdkHelper;
	/**
	 * Toggled by the speaker button in onClick; the button image is swapped in step with it.
	 */
	private boolean isHandsfreeState;
	private boolean isMuteState;
	private SensorManager mManager;
	/**
	 * SIP id of the other party: read from the intent for incoming calls and replaced by the
	 * callee's sipid in callUp. It is sent as sipid2 in both billing requests.
	 */
	private String number;//电话号码
	/**
	 * Seconds since the call connected, advanced by the timer runnable. It is reset to 0 when the
	 * deduction server answers with code 1.
	 */
	private int talkTime = 0;//通话时间
	/**
	 * Recomputed on every timer tick and only printed.
	 */
	private int residualTalkTime = 0;//剩余聊币
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Set by finishCall; the next timer tick sees it and asks handlerStop to cancel the timer.
	 */
	private boolean isFinishTalk;
	private MediaPlayer mMediaPlayer;
	private SoundPool soundPool;
	/**
	 * Set to -1 once the ringback has been stopped, so the stop in finishCall, finish and
	 * onStartPhoneCall runs at most once per ring.
	 */
	int soundID;
	int streamID;
	private List<RadioAnnouncerInfo> dataList;
	private RadioAnnouncerInfo radioAnnouncerInfo ;
	/**
	 * True only for incoming calls. It skips billing in finishCall and the out-of-points hang-up
	 * in the timer.
	 */
	private boolean isAnswer = false;
	/**
	 * Guards against sending the billing request twice, since finishCall can run from a callback,
	 * from hang-up and again from onDestroy.
	 */
	private boolean isSendingTalkTime = false;
	private boolean isFreeTalkTime = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phoning);

		// Leaves before any field is initialised; onDestroy relies on audioManager still being
		// null in this case.
		if(!PortSipSdkHelper.isRegisterSuccess()){
			showLongToast(R.string.text_wait_portsip_register);
			finish();
			return;
		}

		// Pool of up to 10 streams on the system audio stream, used only for the outgoing ringback
		// sound.
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5); 
		// A list means random-match mode, a single info means a direct call, and neither means an
		// incoming call; initView branches in that order.
		dataList = (List<RadioAnnouncerInfo>)getIntent().getSerializableExtra("RadioAnnouncerList");
		radioAnnouncerInfo = (RadioAnnouncerInfo) getIntent().getSerializableExtra("RadioAnnouncerInfo");

		number = getIntent().getStringExtra("number");
		portSipSdkHelper = PortSipSdkHelper.getInstence(this);
		// Registered before initView because initView may start dialing straight away through
		// callUp or random.
		portSipSdkHelper.setOnPhoningStateListener(this);
		isSendingTalkTime = false;
		isAnswer = false;

		// Must run before initView so that audioManager exists when callUp switches the speaker
		// off.
		initSetting();
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		img_head = (ImageView) getViewById(R.id.img_head);
		tv_name = (TextView) getViewById(R.id.tv_name);

		layout_ringing = getViewById(R.id.layout_ringing);
		img_ringing = (ImageView) getViewById(R.id.img_ringing);
		tv_talkTime = (TextView) getViewById(R.id.tv_talkTime);

		layout = getViewById(R.id.layout);
		btn_start = (ImageView) getViewById(R.id.btn_start);
		btn_end = (ImageView) getViewById(R.id.btn_end);
		img_arrowStart = (ImageView) getViewById(R.id.img_arrowStart);
		img_arrowEnd = (ImageView) getViewById(R.id.img_arrowEnd);

		btn_trumpet = (ImageView) getViewByIdToClick(R.id.btn_trumpet);
		btn_gift = (ImageView) getViewByIdToClick(R.id.btn_gift);
		btn_mute = (ImageView) getViewByIdToClick(R.id.btn_mute);
		btn_hangUp = (ImageView) getViewByIdToClick(R.id.btn_hangUp);

		// Random-match mode hides the slide controls and leaves only the hang-up button; the
		// callee is picked later by random and handlerChoose.
		if(dataList != null && dataList.size() > 0){//随机匹配
			img_arrowStart.setVisibility(View.GONE);
			img_arrowEnd.setVisibility(View.GONE);
			btn_start.setVisibility(View.GONE);
			btn_end.setVisibility(View.GONE);
			btn_hangUp.setVisibility(View.VISIBLE);
			btn_hangUp.setEnabled(true);

			//聊币不够360秒时，不能送礼
			if(userInfo.getChat_point()<360){
				btn_gift.setImageResource(R.drawable.answer_iftoff);
				btn_gift.setEnabled(false);
			}
			random();
		} else if(radioAnnouncerInfo != null){//供应用户
			//聊币不够360秒时，不能送礼
			if(userInfo.getChat_point()<360){
				btn_gift.setImageResource(R.drawable.answer_iftoff);
				btn_gift.setEnabled(false);
			}
			callUp();
		} else {//接听
			// Incoming mode arms the slide layout and keeps hang-up disabled until the answer drag
			// reaches it in onTouch.
			isAnswer = true;
			((AnimationDrawable) img_arrowStart.getDrawable()).start();
			((AnimationDrawable) img_arrowEnd.getDrawable()).start();
			layout.setOnTouchListener(this);
			btn_hangUp.setEnabled(false);

			layout_ringing.setVisibility(View.GONE);
			btn_gift.setImageResource(R.drawable.answer_iftoff);
			btn_gift.setEnabled(false);

			// Started only in incoming mode, but onDestroy stops it in every mode.
			startService(new Intent(this, ScreenAndLockService.class));
			try {
				// Loops the default ringtone on the ring stream until answer, rejection or finish
				// stops it; any failure is printed and the call continues without a ringtone.
				Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setDataSource(this, uri);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
				mMediaPlayer.setLooping(true); 
				mMediaPlayer.prepare();
				mMediaPlayer.start(); 
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Looks up the caller by the incoming number to fill in the name and avatar.
			getUserBySipId();
		}
	}

	/**
	 * The proximity wake lock is only created here; onSensorChanged acquires and releases it as
	 * the sensor reports near or far.
	 */
	private void initSetting() {
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		mManager = (SensorManager) getSystemService( SENSOR_SERVICE );
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = this.powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MyPower");// 得到WakeLock对象
		mManager.registerListener(this, mManager.getDefaultSensor( Sensor.TYPE_PROXIMITY ), SensorManager.SENSOR_DELAY_NORMAL); //注册距离传感器
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_trumpet:// 免提
			if (isHandsfreeState) {
				closeSpeakerOn();
				btn_trumpet.setImageResource(R.drawable.btn_tsound);
				isHandsfreeState = false;
			} else {
				openSpeakerOn();
				btn_trumpet.setImageResource(R.drawable.btn_tsound02);
				isHandsfreeState = true;
			}
			break;
		case R.id.btn_gift:
			// Requires at least 180 points left after subtracting the raw talk seconds so far; for
			// example, 500 points with 350 seconds leaves 150, so the no-points dialog shows
			// instead.
			if(userInfo.getChat_point() - talkTime < 180){
				DialogUtil.showNoTalkSecondDialog(this);
				return ;
			}
			// Incoming mode never gets here, because its gift button is disabled in initView.
			if(radioAnnouncerInfo != null){
				new SendGiftDialog(this, radioAnnouncerInfo.getUserid(), btn_gift).show();
			}
			break;
		case R.id.btn_mute:
			if (isMuteState) {
				btn_mute.setImageResource(R.drawable.btn_tquiet);
				audioManager.setMicrophoneMute(false);
				isMuteState = false;
			} else {
				btn_mute.setImageResource(R.drawable.btn_tquiet02);
				audioManager.setMicrophoneMute(true);
				isMuteState = true;
			}
			break;
		case R.id.btn_hangUp:
			// Ends the SIP call first, then closes and bills through finishCall.
			portSipSdkHelper.hangUp();
			finishCall();
			break;
		}
	}

	/**
	 * Shows the callee, starts the ringing animation, dials the callee's sipid and plays a looping
	 * ringback until the call connects or ends.
	 */
	private void callUp() {
		tv_name.setText(radioAnnouncerInfo.getNickname());
		String file = null;
		// The avatar prefers file over file2; if both are empty, a null URL is passed to the image
		// loader.
		if(!StringUtils.isEmpty(radioAnnouncerInfo.getFile())){
			file = radioAnnouncerInfo.getFile();
		} else if(!StringUtils.isEmpty(radioAnnouncerInfo.getFile2())) {
			file = radioAnnouncerInfo.getFile2();
		}
		GlideUtil.load_head(getApplicationContext(), file, img_head);

		layout_ringing.setVisibility(View.VISIBLE);
		((AnimationDrawable) img_ringing.getDrawable()).start();
		img_arrowStart.setVisibility(View.GONE);
		img_arrowEnd.setVisibility(View.GONE);
		btn_start.setVisibility(View.GONE);
		btn_end.setVisibility(View.GONE);
		btn_hangUp.setVisibility(View.VISIBLE);
		btn_hangUp.setEnabled(true);
		// Replaces any intent number so that billing in finishCall names the callee actually
		// dialed.
		number = radioAnnouncerInfo.getSipid();
		if(radioAnnouncerInfo.getSipid() != null){
			PortSipSdkHelper.getInstence(this).call(radioAnnouncerInfo.getSipid());
		} else {
			showToast(R.string.text_call_prompt6);
		}
		LogUtils.w("对方的号码=========================="+number);

		//播放铃声
		soundID = soundPool.load(this, R.raw.ring, 1);  
		// SoundPool loads samples asynchronously, so playback waits for load completion; a loop
		// value of -1 repeats until soundPool.stop is called.
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

			@Override
			public void onLoadComplete(SoundPool pool, int sampleId, int status) {
				streamID = pool.play(soundID, 1, 1, 0, -1, 1);
			}
		});

		// Puts audio on the earpiece in communication mode at the start of ringing.
		closeSpeakerOn();
	}

	/**
	 * Geometry captured at ACTION_DOWN and reused by the later MOVE and UP events of the same
	 * gesture.
	 */
	int viewLeft, viewRight, viewTop, viewBottom;
	float leftX, topY, right, bottom;
	float downX, downY, scale;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Once a call has been answered or rejected by dragging, touches are still consumed but
		// change nothing.
		if (touchState == CALL_START || touchState == CALL_END) {
			return true;
		}

		int height = layout.getHeight();//按钮移动的高度
		int height1 = btn_hangUp.getHeight();//按钮高度

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 将各控件的左、右、上、下坐标记录下来
			viewLeft = btn_hangUp.getLeft();
			viewRight = btn_hangUp.getRight();
			viewTop = btn_hangUp.getTop();
			viewBottom = btn_hangUp.getBottom();
			// scale is the horizontal distance divided by the vertical distance between the answer
			// button and the hang-up button, so the dragged button moves along a diagonal. For
			// example, 300 px across and 150 px down gives 2, and a 200 px left edge lifts the
			// button by 100 px.
			int detal_HeightPx = btn_start.getTop() - viewTop;
			int detal_WidthPx = viewRight - btn_start.getRight();
			scale = (float)detal_WidthPx / (float)detal_HeightPx;//对应的高和宽

			// 获取触摸点（手指按下的点）距离控件左边和上边的距离
			downX = event.getX();
			downY = event.getY();

			// Hit rects are in the layout's coordinates, which match the event's x and y because
			// the listener sits on that layout; the starting bounds are kept for snapping back.
			Rect rect = new Rect();
			btn_start.getHitRect(rect);
			if (rect.contains((int) downX, (int) downY)) {
				touchState = TOUCH_START;
				leftX = btn_start.getLeft();
				topY = btn_start.getTop();
				right = btn_start.getRight();
				bottom = btn_start.getBottom();
			} else {
				btn_end.getHitRect(rect);
				if (rect.contains((int) downX, (int) downY)) {
					touchState = TOUCH_END;
					leftX = btn_end.getLeft();
					topY = btn_end.getTop();
					right = btn_end.getRight();
					bottom = btn_end.getBottom();
				} else {
					touchState = TOUCH_NULL;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Drags that did not begin on either button are ignored.
			if (touchState == TOUCH_NULL) {
				return true;
			}

			// 获取手指的x轴上的偏移量
			float moveX = event.getX();
			// New left edge = the button's original left plus the finger's horizontal offset since
			// ACTION_DOWN.
			int moveLeftX = (int) (leftX + moveX - downX);
			// 获取移动后的位置
			if (touchState == TOUCH_START) {
				btn_start.layout(moveLeftX, height - btn_hangUp.getBottom()- (int) ((float) moveLeftX / scale)+40,
						moveLeftX + height1, height - btn_hangUp.getBottom() - (int) ((float) moveLeftX / scale) + height1 +40);

				// Reaching the hang-up button's left edge answers the call and turns the hang-up
				// button into the only control.
				if (moveLeftX >= viewLeft) {
					touchState = CALL_START;
					btn_hangUp.setVisibility(View.VISIBLE);
					btn_hangUp.setImageResource(R.drawable.answerend);
					btn_hangUp.setEnabled(true);
					btn_start.setVisibility(View.GONE);
					btn_end.setVisibility(View.GONE);
					img_arrowStart.setVisibility(View.GONE);
					img_arrowEnd.setVisibility(View.GONE);
					portSipSdkHelper.answerCall();
				}
			} else {
				// Uses the absolute offset so that the leftward drag of the reject button also
				// lifts it along the diagonal.
				btn_end.layout(moveLeftX, height- btn_hangUp.getBottom() - (int) ((float) Math.abs(moveX - downX)/ scale)+70, 
						moveLeftX + height1, height - btn_hangUp.getBottom() - (int) ((float) Math.abs(moveX - downX)/ scale) + height1+70);

				// Dragging left to the hang-up button's left edge rejects; finishCall closes the
				// screen right away.
				if (moveLeftX <= viewLeft) {
					portSipSdkHelper.rejectCall();
					finishCall();
					touchState = CALL_END;
					btn_hangUp.setVisibility(View.VISIBLE);
					btn_hangUp.setImageResource(R.drawable.answerend);
					btn_start.setVisibility(View.GONE);
					btn_end.setVisibility(View.GONE);
					img_arrowStart.setVisibility(View.GONE);
					img_arrowEnd.setVisibility(View.GONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Releasing before the threshold snaps the dragged button back to the bounds saved at
			// ACTION_DOWN.
			if (touchState == TOUCH_START) {
				btn_start.layout((int) leftX, (int) topY, (int) right,
						(int) bottom);
			} else if (touchState == TOUCH_END) {
				btn_end.layout((int) leftX, (int) topY, (int) right, (int) bottom);
			} else if (touchState != CALL_START && touchState != CALL_END) {
				touchState = TOUCH_NULL;
				img_arrowStart.setVisibility(View.VISIBLE);
				img_arrowEnd.setVisibility(View.VISIBLE);
			}
			break;
		}
		return true;
	}

	@Override
	public void onStartPhoneCall() {
		layout_ringing.setVisibility(View.GONE);
		tv_talkTime.setVisibility(View.VISIBLE);
		talkTime = 0;
		// The first tick comes one second after connection, so talkTime counts whole seconds.
		handler.postDelayed(runnable, 1000);
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop(); 
		}
		if(soundPool != null && soundID != -1){
			soundPool.stop(streamID);
			soundID = -1;
		}
		closeSpeakerOn();
	}

	@Override
	public void onEndPhoneCall() {
		finishCall();
	}

	/**
	 * Each failure callback shows its own prompt, then closes through finishCall.
	 */
	@Override
	public void onRejectPhoneCall() {
		showToast(R.string.text_call_prompt1);
		finishCall();
	}

	@Override
	public void onOffLine() {
		showToast(R.string.text_call_prompt2);
		finishCall();
	}

	@Override
	public void onCallFailed() {
		showToast(R.string.text_call_prompt3);
		finishCall();
	}

	@Override
	public void onAnswerCallFailed() {
		showToast(R.string.text_call_prompt4);
		finishCall();
	}

	/**
	 * Can run several times for one call, so the ringtone, message and billing steps each check
	 * their own guard.
	 */
	private void finishCall() {
		isFinishTalk = true;
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop(); 
		}
		if(soundPool != null && soundID != -1){
			soundPool.stop(streamID);
			soundID = -1;
		}
		// Cancels pending random-match messages so that a queued pick cannot dial after the screen
		// closes.
		handlerChoose.removeMessages(100);
		handlerChoose.removeMessages(101);
		handlerChoose.removeMessages(102);
		// The screen closes before billing; the HTTP callbacks below still run after finish.
		finish();
		LogUtils.w(""+(talkTime<4)+"---------"+isAnswer+"============"+isSendingTalkTime);
		//通话时长不少于4秒才算是有效通话
		if(talkTime < 4 || isAnswer || isSendingTalkTime || !radioAnnouncerInfo.getTalk_charge().equals("Y")){
			return ;
		} 
		try {
			// Set before sending so that later runs of finishCall return early even while this
			// request is in flight.
			isSendingTalkTime = true;
			final String password = sharedPreferencesUtil.getString("password");
			MultipartEntity multipartEntity = new MultipartEntity();
			multipartEntity.addPart("sipid1", new StringBody(userInfo.getSip_account()));//call方
			multipartEntity.addPart("pass", new StringBody(password));
			multipartEntity.addPart("sipid2", new StringBody(number));//answer方

			HttpUtil httpUtil = new HttpUtil();
			String url = "https://" + userInfo.getSip_host() + "/api/api_get_talkinfo.php";
			// The SIP server returns the connect time and billed seconds; both are passed
			// unchanged to decreseTalkSeconds.
			httpUtil.send(HttpRequest.HttpMethod.POST, url, multipartEntity, new OnHttpLoadListener() {

				@Override
				public void onSuccess(String str) {
					try {
						JSONObject jsonObject = new JSONObject(str);
						String calldate = jsonObject.getString("calldate");//接通时刻
						String billsec = jsonObject.getString("billsec");//通话时长

						decreseTalkSeconds(calldate, billsec);

						/**
						 * 当不是女生的时候，扣除自己的聊币
						 */
						if(AppContext.getUserInfo().getGender() == null || !AppContext.getUserInfo().getGender().equals("F")){

							// Deducts billsec × rate / 60 with integer math, multiplying first;
							// for example, 50 s at rate 30 gives 1500 / 60 = 25 points. Users
							// whose gender is "F" are not charged locally.
							AppContext.getUserInfo().setChat_point(AppContext.getUserInfo().getChat_point() - Integer.valueOf(billsec) * Integer.valueOf(radioAnnouncerInfo.getTalk_charge_rate()) / 60);
							System.out.println("通话结束的聊币数："+AppContext.getUserInfo().getChat_point());
							//广播刷新聊币
							Intent intent = new Intent();
							// Lets other screens refresh the point balance shown to the user.
							intent.setAction(AppConfig.ACTION_REFRESH_CHATPOINT);
							sendBroadcast(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(String errMsg) {

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 减少聊币
	 * @param calldate
	 * @param billsec
	 */
	private void decreseTalkSeconds(String calldate, String billsec) {
		// Posts the stored login, a signature and the call record to the talk deduction endpoint.
		// Code 1 clears talkTime; any other code shows the server message.
		try {
			String email = sharedPreferencesUtil.getString("email");
			String password = sharedPreferencesUtil.getString("password");

			com.lidroid.xutils.http.client.multipart.MultipartEntity multipart = new com.lidroid.xutils.http.client.multipart.MultipartEntity();
			multipart.addPart("m", new StringBody(email));
			multipart.addPart("p", new StringBody(password));

			String clientKey = email + "CLIENT_SALT_PLACEHOLDER" + password;
			// The signature is the first 8 characters of the MD5 of email, a fixed string and
			// password, joined in that order.
			String s = MD5Util.encode(clientKey);
			s = s.substring(0, 8);
			multipart.addPart("s", new StringBody(s));
			multipart.addPart("lang", new StringBody(lang));
			multipart.addPart("sipid1", new StringBody(userInfo.getSip_account()));
			multipart.addPart("sipid2", new StringBody(number));
			multipart.addPart("calldate", new StringBody(calldate));
			multipart.addPart("billsec", new StringBody(billsec));

			HttpUtil httpUtil = new HttpUtil();
			String url = "https://app.callservice.example/index.php/api_talk/decreseTalkSeconds";
			httpUtil.send(HttpRequest.HttpMethod.POST, url, multipart,
					new OnHttpLoadListener() {

				@Override
				public void onSuccess(String str) {
					try {
						JSONObject jsonObject = new JSONObject(str);
						int code = jsonObject.getInt("code");
						if(code == 1){
							talkTime = 0;
						} else {
							showToast(jsonObject.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(String errMsg) {

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getUserBySipId() {
		// Same login and signature fields as decreseTalkSeconds, plus the incoming number as
		// sipid. The returned data object is parsed with Gson to fill the name and avatar.
		try {
			String email = sharedPreferencesUtil.getString("email");
			String password = sharedPreferencesUtil.getString("password");

			com.lidroid.xutils.http.client.multipart.MultipartEntity multipart2 = new com.lidroid.xutils.http.client.multipart.MultipartEntity();
			multipart2.addPart("m", new StringBody(email));
			multipart2.addPart("p", new StringBody(password));

			String clientKey = email + "CLIENT_SALT_PLACEHOLDER" + password;
			String s = MD5Util.encode(clientKey);
			s = s.substring(0, 8);
			multipart2.addPart("s", new StringBody(s));
			multipart2.addPart("lang", new StringBody(lang));
			multipart2.addPart("sipid", new StringBody(number));

			HttpUtil httpUtil = new HttpUtil();
			String url = "https://app.callservice.example/index.php/api_main/getMemberAllInfoBySipID";
			httpUtil.send(HttpRequest.HttpMethod.POST, url, multipart2, new OnHttpLoadListener() {

				@Override
				public void onSuccess(String str) {
					try {
						JSONObject jsonObject = new JSONObject(str);
						int code = jsonObject.getInt("code");
						if(code == 1){
							RadioAnnouncerInfo mRadioInfo = new GsonBuilder().enableComplexMapKeySerialization().create()
									.fromJson(jsonObject.getString("data"), RadioAnnouncerInfo.class);
							tv_name.setText(mRadioInfo.getNickname());
							String url = null;
							if(!StringUtils.isEmpty(mRadioInfo.getFile())){
								url = mRadioInfo.getFile();
							} else if(!StringUtils.isEmpty(mRadioInfo.getFile2())){
								url = mRadioInfo.getFile2();
							}
							GlideUtil.load_head(getApplicationContext(), url, img_head);
						} else {
							showToast(jsonObject.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(String errMsg) {

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void finish() {
		// Stops handlerChoose from making a final pick after closing. The ringtones are stopped
		// here too, since handlerChoose can call finish without going through finishCall.
		isActivityFinished = true;
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop(); 
		}
		if(soundPool != null && soundID != -1){
			soundPool.stop(streamID);
			soundID = -1;
		}
		super.finish();
	}

	/**
	 * Message 1 from the timer removes the pending tick. Because the tick re-posts itself right
	 * after sending, this removal cancels that next tick.
	 */
	final Handler handlerStop = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				handler.removeCallbacks(runnable);
			}
			super.handleMessage(msg);
		}

	};

	private Handler handler = new Handler();  
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Runs on the main thread once a second from onStartPhoneCall until hang-up or
			// handlerStop cancels it.
			talkTime += 1;
			if(isFinishTalk){
				Message msg = new Message();
				msg.what = 1;
				handlerStop.sendMessage(msg);
			}
			// At five seconds, marks the callee as seen locally and reports it through ApiUtil.
			if(talkTime == 5){
				if(radioAnnouncerInfo != null){
					radioAnnouncerInfo.setSeen_time("abc");
					ApiUtil.insertEverSeen(radioAnnouncerInfo.getUserid());
				}
			}
			// With no callee, the rate defaults to 60 points per minute; for example, 300 points
			// after 90 s at rate 40 leaves 300 − 60 = 240.
			residualTalkTime = userInfo.getChat_point()-talkTime*(radioAnnouncerInfo!=null?Integer.valueOf(radioAnnouncerInfo.getTalk_charge_rate()):60)/60;
			System.out.println("剩余聊币："+residualTalkTime);

			// Hangs up when the cost reaches the caller's points, only for charged outgoing calls
			// by users whose gender is not "F". For example, 100 points at rate 60 triggers at 100
			// s.
			if(radioAnnouncerInfo != null && talkTime*Integer.valueOf(radioAnnouncerInfo.getTalk_charge_rate())/60 >= userInfo.getChat_point() &&
					!isAnswer && (AppContext.getUserInfo().getGender() == null || !AppContext.getUserInfo().getGender().equals("F")) 
					&&radioAnnouncerInfo.getTalk_charge().equals("Y")){
				//聊币用完时主动挂断电话
				System.out.println("挂断电话");
				portSipSdkHelper.hangUp();
				finishCall();
				// Returns without re-posting, so the timer stops.
				return ;
			}
			tv_talkTime.setText(StringUtils.postionToTime(talkTime));
			handler.postDelayed(this, 1000); 
		}
	};

	private boolean isActivityFinished = false; 

	/**
	 * what 0 (the default) shows list entry arg1 while names spin; 100 makes the final pick; 101
	 * closes the screen; 102 dials the current pick.
	 */
	private Handler handlerChoose = new Handler(){

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// An empty list closes the screen after 3 s. Otherwise a fresh random entry is
				// shown and dialed 4 s later; it is drawn independently of the last spinning name.
				if(dataList.size() > 0 && !isActivityFinished){
					Random random = new Random();
					int rand = random.nextInt(dataList.size());
					radioAnnouncerInfo = dataList.get(rand);
					tv_name.setText(radioAnnouncerInfo.getNickname());
					String url = null;
					if(!StringUtils.isEmpty(radioAnnouncerInfo.getFile())){
						url = radioAnnouncerInfo.getFile();
					} else if(!StringUtils.isEmpty(radioAnnouncerInfo.getFile2())){
						url = radioAnnouncerInfo.getFile2();
					}
					GlideUtil.load_head(getApplicationContext(), url, img_head);
					handlerChoose.sendEmptyMessageDelayed(102, 4000);
				} else {
					handlerChoose.sendEmptyMessageDelayed(101, 3000);
				}
				break;
			case 101:
				finish();
				break;
			case 102:
				callUp();
				break;

			default:
				LogUtils.w(msg.arg1+"--------------------"+dataList.size());
				// Bounds check on the index sent by the spinning thread.
				if(msg.arg1 < dataList.size()){
					radioAnnouncerInfo = dataList.get(msg.arg1);
					tv_name.setText(radioAnnouncerInfo.getNickname());
					String url = null;
					if(!StringUtils.isEmpty(radioAnnouncerInfo.getFile())){
						url = radioAnnouncerInfo.getFile();
					} else if(!StringUtils.isEmpty(radioAnnouncerInfo.getFile2())){
						url = radioAnnouncerInfo.getFile2();
					}
					GlideUtil.load_head(getApplicationContext(), url, img_head);
				}
				break;
			}
		}
	}; 

	/**
	 * Written by the spinning thread in random; it is the running position in the list before the
	 * modulo.
	 */
	int index = 0;
	int chooseTime = 0;//选择的时间
	/**
	 * A background thread posts one name change per step, then posts message 100. The step count
	 * is rand + 60 − start; for example, with 5 entries, start 3 and rand 1, it makes 58 steps
	 * showing entries 3, 4, 0, 1 and so on.
	 */
	private void random() {
		Random random = new Random();
		index = random.nextInt(dataList.size());
		new Thread(new Runnable() {

			@Override
			public void run() {
				Random random = new Random();
				int rand = random.nextInt(dataList.size());
				while(index < rand + 60){
					Message msg = new Message();
					// The modulo wraps the running index onto the list, so the names cycle.
					msg.arg1 = index % dataList.size();
					index ++;
					handlerChoose.sendMessage(msg);

					// Steps speed from 100 ms to 300 ms and then 400 ms; index 50 itself falls
					// into the 400 ms branch.
					if(index < 50){
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else if(index > 50 && index < 60){
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						try {
							Thread.sleep(400);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				Message msg = new Message();
				msg.what = 100;
				handlerChoose.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 打开免提
	 */
	protected void openSpeakerOn() {
		// Both speaker methods leave communication mode set and differ only in the speakerphone
		// flag.
		try {
			if (!audioManager.isSpeakerphoneOn()) {
				audioManager.setSpeakerphoneOn(true);
			}
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭免提
	 */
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

	/**
	 * Back is swallowed, so the screen closes only through call controls or callbacks.
	 */
	@Override 
	public void onBackPressed() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (audioManager == null) {// onCreate stopped early: SIP not registered
			return;
		}
		// Mode and microphone mute are system-wide, so they are restored here whichever way the
		// call ended.
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setMicrophoneMute(false);
		// Hangs up and runs finishCall again; its guards keep billing and ringtone stops from
		// repeating.
		PortSipSdkHelper.getInstence(this).hangUp();
		finishCall();
		if(mManager != null) {
			// Non-reference-counted release frees the lock in one call, however many times it was
			// acquired.
			wakeLock.setReferenceCounted(false);
			wakeLock.release();
			mManager.unregisterListener(this);
		}
		stopService(new Intent(this, ScreenAndLockService.class));
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] value = event.values;

		if ( value != null && event.sensor.getType() == Sensor.TYPE_PROXIMITY ) {
			// A reading of 0 is treated as near: the lock is acquired to turn the screen off. Any
			// other reading releases it, and the isHeld checks avoid a double acquire or release.
			if (value[0 ] == 0.0 ) {
				if(wakeLock.isHeld()){
					return;
				}
				wakeLock.acquire(); // 申请设备电源锁

			} else {
				if(!wakeLock.isHeld()){
					return;
				}
				wakeLock.setReferenceCounted(false);
				wakeLock.release(); // 释放设备电源锁
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
}
