/*
 * Shows one recording with its cover, title, play button and range slider, and plays it through a
 * MusicService while up to two effect MediaPlayers start at second offsets within the recording.
 * setRecodeAudio or setRecodeAudioToPlay loads a RecordAudioInfo and calls setFilePath, which
 * resets the main player and builds fresh effect players. MusicService callbacks then drive the
 * view: onPlayerPrepared enables playing and the slider, onPlayerPlaying moves the time and slider
 * and starts effects at their offsets, and onPlayerCompletion rewinds everything. The isPlaying,
 * isFirstPlay, isPrepared and isCompletion flags are shared by these callbacks, play, pause and
 * onMinChanged to decide when effects may resume. release frees all players when the page goes.
 */
package com.lorlevo.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.adapter.ViewHolder;
import com.lorlevo.app.bean.RecordAudioInfo;
import com.lorlevo.app.util.ApiUtil;
import com.lorlevo.app.util.BitmapCacheUtil;
import com.lorlevo.app.util.Blur;
import com.lorlevo.app.util.DialogUtil;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.MusicService;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.util.TDevice;
import com.lidroid.xutils.util.LogUtils;
import com.thevoicelover.app.R;

public class OtherRecordLayout extends LinearLayout implements MaterialRangeSlider.RangeSliderListener,
		MusicService.onPlayerListener, View.OnClickListener {

	private ImageView imageView;

	private TextView tv_title;

	private ImageButton btn_play;
	private ImageButton btn_enjoy_collect;
	private ImageButton btn_enjoy_good;

	private View ll_more;

	private TextView tv_play;
	private TextView tv_timeLeft;
	private TextView tv_timeRight;

	private MaterialRangeSlider seekbar;

	/**
	 * 播放工具类
	 */
	private MusicService playUtil;
	private Context context;
	/**
	 * 播放暂停
	 */
	private boolean isPlaying = true;

	private MediaPlayer mVideoPlayer1;
	private MediaPlayer mVideoPlayer2;

	private boolean isPrepared1;
	private boolean isPrepared2;

	/**
	 * True means the effect is not part-way through, so play must not resume it and it waits for
	 * the tick at its offset instead.
	 */
	private boolean isCompletion1 = true;
	private boolean isCompletion2 = true;

	/**
	 * Cleared by the first call to play and not set back anywhere here, so play never resumes
	 * effects before that first call.
	 */
	private boolean isFirstPlay = true;

	private int listendTime = 0;

	private static final int IMG_WIDTH = 750;
	private static final int IMG_HEIGHT = 440;

	public OtherRecordLayout(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public OtherRecordLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	/**
	 * 音频信息对象
	 */
	private RecordAudioInfo recordAudioInfo;

	private void initView() {
		View view = View.inflate(getContext(), R.layout.layout_other_record, null);
		addView(view);

		imageView = ViewHolder.get(view, R.id.imageView);

		btn_play = ViewHolder.get(view, R.id.btn_play, this);
		btn_enjoy_good = ViewHolder.get(view, R.id.btn_enjoy_good, this);
		ViewHolder.get(view, R.id.btn_enjoy_message, this);
		ViewHolder.get(view, R.id.btn_enjoy_more, this);
		btn_enjoy_collect = ViewHolder.get(view, R.id.btn_enjoy_collect, this);

		ll_more = ViewHolder.get(view, R.id.ll_more);

		tv_title = ViewHolder.get(view, R.id.tv_title);

		tv_play = ViewHolder.get(view, R.id.tv_play);
		tv_timeLeft = ViewHolder.get(view, R.id.tv_timeLeft);
		tv_timeRight = ViewHolder.get(view, R.id.tv_timeRight);
		seekbar = ViewHolder.get(view, R.id.seekbar);

		// Keeps the 750:440 ratio at full screen width with integer division, e.g. a 1080-pixel
		// screen gives 1080*440/750 = 633.
		int height = (TDevice.getScreenWidth() * IMG_HEIGHT) / IMG_WIDTH;

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
		imageView.setLayoutParams(lp);

		playUtil = new MusicService();
		playUtil.setonPlayerListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_play:
			if (playUtil.isPlaying()) {
				pause();
			} else {
				// Taps are ignored until onPlayerPrepared has run for the current file; a charged
				// recording shows the confirmation dialog first while notShow is still true.
				if (isonPrepared) {
					if (recordAudioInfo.isCharge() && notShow) {
						showDialog();
					} else {
						play();
					}
				}
			}
			break;
		case R.id.btn_enjoy_more:
			if (ll_more.getVisibility() == View.VISIBLE) {
				ll_more.setVisibility(View.GONE);
			} else {
				ll_more.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	/**
	 * 是否显示弹窗
	 */
	private boolean notShow = true;

	/**
	 * Confirming sets notShow to false, so later taps on the same recording skip the dialog until
	 * setRecodeAudioToPlay sets it back; declining does nothing.
	 */
	private void showDialog() {
		Button2Dialog dialog = new Button2Dialog(context, R.string.btn_no, R.string.btn_yes, R.string.dialog_charge_msg);
		dialog.show();
		dialog.setOnDialogClickListener(new OnDialogClickListener() {

			@Override
			public void onLeftClick(Dialog dialog) {
			}

			@Override
			public void onRightClick(Dialog dialog) {
				notShow = false;
				play();
			}

			@Override
			public void onClick(Dialog dialog) {
			}
		});

	}

	private void play() {
		if (recordAudioInfo.isCharge()) {
			// Charged recordings are refused with a dialog when the user's chat points are below
			// 170, leaving the button, label and flags unchanged.
			if (AppContext.getUserInfo().getChat_point() < 170) {
				DialogUtil.showNoRadioSecondDialog((Activity) getContext());
				return;
			}
		}

		playUtil.start();

		btn_play.setImageResource(R.drawable.btn_myrecord_stop);
		tv_play.setText("Stop");

		// Effects resume here only after a mid-way pause. On first play, and after the recording
		// ended, they wait for the tick at their start offset.
		if (mVideoPlayer1 != null && !isPlaying && !isCompletion1 && !isFirstPlay) {
			mVideoPlayer1.start();
			isCompletion1 = false;
		}

		if (mVideoPlayer2 != null && !isPlaying && !isCompletion2 && !isFirstPlay) {
			mVideoPlayer2.start();
			isCompletion2 = false;
		}

		isPlaying = true;
		isFirstPlay = false;
	}

	/**
	 * Returns early when no recording has been loaded yet. Clearing isToPlay stops a later
	 * onPlayerPrepared from starting playback by itself.
	 */
	public void pause() {
		if (recordAudioInfo == null)
			return;

		isToPlay = false;

		if (playUtil == null)
			return;

		if (btn_play == null)
			return;

		isPlaying = false;

		playUtil.pause();

		if (recordAudioInfo.isCharge()) {
			btn_play.setImageResource(R.drawable.enjoy_play_r);
		} else {
			btn_play.setImageResource(R.drawable.btn_myrecord_play);
		}
		tv_play.setText("Play");

		// Only effects that are sounding are paused, and they are marked as not completed so the
		// next play resumes them from here.
		if (mVideoPlayer1 != null && mVideoPlayer1.isPlaying()) {
			mVideoPlayer1.pause();
			isCompletion1 = false;
		}

		if (mVideoPlayer2 != null && mVideoPlayer2.isPlaying()) {
			mVideoPlayer2.pause();
			isCompletion2 = false;
		}
	}

	private boolean isonPrepared = false;

	private boolean isToPlay = false;

	/**
	 * Same as setRecodeAudio, but onPlayerPrepared will start playback by itself and the charge
	 * dialog is shown again for this recording.
	 */
	public void setRecodeAudioToPlay(RecordAudioInfo recordAudioInfo) {
		isToPlay = true;
		notShow = true;
		setRecodeAudio(recordAudioInfo);
	}

	public void setRecodeAudio(final RecordAudioInfo info) {

		// listendTime counts progress ticks for the current recording, not seconds; each recording
		// is reported seen once.
		listendTime = 0;
		sendBroadcast = true;
		this.recordAudioInfo = info;

		LogUtils.w(info.getTitle() + "----------------------" + info.getSeen_time());

		GlideUtil.loadWithCallback(getContext(), info.getImage(), imageView, new GlideUtil.ImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, ImageView view, Bitmap loadedImage) {
				// Only recordings not yet seen (empty seen_time) get a blurred cover; blurred
				// bitmaps are cached by image URI so later loads of the same cover skip
				// Blur.apply.
				if (StringUtils.isEmpty(info.getSeen_time())) {

					if (BitmapCacheUtil.getInstence().getBitmap(imageUri) != null) {
						view.setImageBitmap(BitmapCacheUtil.getInstence().getBitmap(imageUri));
					} else {
						Bitmap blurBitmap = Blur.apply(OtherRecordLayout.this.getContext(), loadedImage);

						view.setImageBitmap(blurBitmap);
						BitmapCacheUtil.getInstence().addBitmap(imageUri, blurBitmap);
					}
				}
			}
		});

		tv_title.setText(info.getTitle());

		if (info.getAudio() != null) {
			setFilePath(info.getAudio());
		}

		// Charged recordings show their own play icon.
		if (info.isCharge()) {
			btn_play.setImageResource(R.drawable.enjoy_play_r);
		}
	}

	/**
	 * 音频
	 * 
	 * @param filePath
	 */
	public void setFilePath(String filePath) {

		// setFilePath resets the player, which may still hold a recording shown before.
		playUtil.setFilePath(filePath);
		// Stays false until onPlayerPrepared runs for the new file, which blocks play taps
		// meanwhile.
		isonPrepared = false;
		releaseEffects();

		// Each effect gets its own player, which prepares asynchronously; its start offset is
		// parsed into whole seconds once here.
		if (!StringUtils.isEmpty(recordAudioInfo.getEffect_file_1())) {
			mVideoPlayer1 = getMediaPlayer(recordAudioInfo.getEffect_file_1());
			firstTime = getAddTime(recordAudioInfo.getEffect_file_1_start_timing());
			mVideoPlayer1.setOnCompletionListener(onCompletionListener1);
			mVideoPlayer1.setOnPreparedListener(preparedListener1);
		}

		if (!StringUtils.isEmpty(recordAudioInfo.getEffect_file_2())) {
			mVideoPlayer2 = getMediaPlayer(recordAudioInfo.getEffect_file_2());
			secondTime = getAddTime(recordAudioInfo.getEffect_file_2_start_timing());
			mVideoPlayer2.setOnCompletionListener(onCompletionListener2);
			mVideoPlayer2.setOnPreparedListener(preparedListener2);
		}
	}

	/**
	 * Frees the effect players of the recording shown so far, so that none plays on or counts as
	 * prepared for the next one.
	 */
	private void releaseEffects() {
		if (mVideoPlayer1 != null) {
			mVideoPlayer1.release();
			mVideoPlayer1 = null;
		}
		if (mVideoPlayer2 != null) {
			mVideoPlayer2.release();
			mVideoPlayer2 = null;
		}
		isPrepared1 = false;
		isPrepared2 = false;
		isCompletion1 = true;
		isCompletion2 = true;
	}

	/** Frees the recording's player and its effect players when the page goes. */
	public void release() {
		releaseEffects();
		playUtil.release();
	}

	MediaPlayer.OnCompletionListener onCompletionListener1 = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			isCompletion1 = true;
		}
	};

	MediaPlayer.OnCompletionListener onCompletionListener2 = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			isCompletion2 = true;
		}
	};

	MediaPlayer.OnPreparedListener preparedListener1 = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			isPrepared1 = true;
		}
	};

	MediaPlayer.OnPreparedListener preparedListener2 = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			isPrepared2 = true;
		}
	};

	private int firstTime;

	private int secondTime;

	/**
	 * Turns "h:m:s" or "m:s" into seconds, e.g. "1:02:05" gives 3600+120+5 = 3725 and "02:30"
	 * gives 150; a string with no colon gives 0, and a non-numeric part makes Integer.parseInt
	 * throw NumberFormatException.
	 */
	private int getAddTime(String time) {
		String[] parts = time.split(":");

		int seconds = 0;
		if (parts.length > 2) {
			seconds = Integer.parseInt(parts[0]) * 60 * 60 + Integer.parseInt(parts[1]) * 60
					+ Integer.parseInt(parts[2]);
		} else if (parts.length > 1) {
			seconds = Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
		}

		return seconds;
	}

	/**
	 * prepareAsync returns at once; isPrepared1 or isPrepared2 turns true only later, through the
	 * listener the caller sets.
	 */
	private MediaPlayer getMediaPlayer(String filePath) {
		MediaPlayer mediaPlayer = null;
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(filePath);
			mediaPlayer.prepareAsync();

			// Volume is a percentage scaled to 0..1, e.g. 80 gives 0.8; zero or less keeps the
			// player's default volume.
			if (recordAudioInfo.getVolume() > 0) {
				float volume = (float) (recordAudioInfo.getVolume() / (float) 100 * 1.0);
				mediaPlayer.setVolume(volume, volume);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mediaPlayer;
	}

	@Override
	public void onPlayerPrepared(int duration) {
		isonPrepared = true;

		LogUtils.w(StringUtils.simpleTime(duration) + "===音频时长===");
		tv_timeRight.setText(StringUtils.simpleTime(duration));
		// The slider listener is attached only now, so drags before the duration is known do not
		// seek.
		seekbar.setRangeSliderListener(this);

		// Starts the main player directly rather than through play, so isPlaying, isFirstPlay and
		// the Stop label are left as they were.
		if (isToPlay) {
			playUtil.start();
			btn_play.setImageResource(R.drawable.btn_myrecord_stop);
		}
	}

	@Override
	public void onPlayerCompletion() {
		if (recordAudioInfo.isCharge()) {
			btn_play.setImageResource(R.drawable.enjoy_play_r);
		} else {
			btn_play.setImageResource(R.drawable.btn_myrecord_play);
		}
		seekbar.reset();
		tv_timeLeft.setText(StringUtils.simpleTime(0));
		tv_play.setText("Play");

		// Effects are rewound only once prepared, so pause and seekTo are never called on a player
		// still preparing.
		if (mVideoPlayer1 != null && isPrepared1) {
			mVideoPlayer1.pause();
			mVideoPlayer1.seekTo(0);
		}

		if (mVideoPlayer2 != null && isPrepared2) {
			mVideoPlayer2.pause();
			mVideoPlayer2.seekTo(0);
		}

		isPlaying = false;

		// Rewound, so the next play starts them at their offsets again.
		isCompletion1 = true;
		isCompletion2 = true;

		// A recording that ended after more than 2 ticks is marked seen here too, unless
		// onPlayerPlaying already did it.
		if (listendTime > 2 && recordAudioInfo != null && sendBroadcast) {
			recordAudioInfo.setSeen_time("abc");
			GlideUtil.load(getContext(), recordAudioInfo.getImage(), imageView);
			ApiUtil.insertEverSeen(recordAudioInfo.getUserid());
		}
	}

	public int getListendTime() {
		return listendTime;
	}

	/** 是否发送已读广播 */
	private boolean sendBroadcast = true;

	@Override
	public void onPlayerPlaying(int time, int duration) {

		// A zero duration is skipped because the slider position below divides by it.
		if (duration == 0)
			return;

		listendTime++;

		tv_timeRight.setText(StringUtils.simpleTime(duration));
		tv_timeLeft.setText(StringUtils.simpleTime(time));

		// Scales elapsed milliseconds to the slider range, e.g. with a max of 100, time 30000 and
		// duration 120000 give 25.
		seekbar.setMinProgress((seekbar.getMax() * time) / duration);

		if (mVideoPlayer1 != null && isPrepared1) {
			// An effect starts only on a tick whose whole-second position equals its offset; if no
			// tick falls in that second, the effect does not start until a later seek.
			if ((time / 1000) == firstTime) {
				mVideoPlayer1.start();
			}
		}

		if (mVideoPlayer2 != null && isPrepared2) {
			if ((time / 1000) == secondTime) {
				mVideoPlayer2.start();
			}
		}

		// After more than 5 ticks, the recording is marked seen: seen_time becomes non-empty, the
		// cover is reloaded without blur, and the server is told. sendBroadcast is set back to true
		// only for the next recording, so this happens once per recording.
		if (listendTime > 5 && recordAudioInfo != null && sendBroadcast) {
			recordAudioInfo.setSeen_time("abc");
			GlideUtil.load(getContext(), recordAudioInfo.getImage(), imageView);
			ApiUtil.insertEverSeen(recordAudioInfo.getUserid());
			sendBroadcast = false;
		}
	}

	@Override
	public void onBufferingUpdate(int percentComplete, int duration) {
		seekbar.setMiddleProgress(percentComplete);
	}

	@Override
	public void onMaxChanged(int maxValue) {
	}

	@Override
	public void onMinChanged(int minValue) {
		// Maps the slider value back to milliseconds, e.g. 25 of a max of 100 over 120000 ms gives
		// 30000.
		int seek = (minValue * playUtil.getDuration()) / seekbar.getMax();
		playUtil.seekTo(seek);

		tv_timeLeft.setText(StringUtils.simpleTime(seek));

		if (mVideoPlayer1 != null && isPrepared1) {
			// If the seek lands inside the effect's span (offset up to offset plus its duration),
			// the effect jumps to the same relative point, e.g. offset 10 s and seek 15000 put it
			// at 5000, and it sounds only if the main player is playing; otherwise it is rewound
			// and marked completed so it waits for its offset tick.
			if ((seek / 1000) >= firstTime && seek - (firstTime * 1000) < mVideoPlayer1.getDuration()) {

				if (playUtil.isPlaying()) {
					mVideoPlayer1.start();
				}
				mVideoPlayer1.seekTo(seek - (firstTime * 1000));
				isCompletion1 = false;
			} else {
				mVideoPlayer1.pause();
				mVideoPlayer1.seekTo(0);
				isCompletion1 = true;
			}
		}

		if (mVideoPlayer2 != null && isPrepared2) {
			// Same rule for the second effect, measured from its own offset.
			if ((seek / 1000) >= secondTime && seek - (secondTime * 1000) < mVideoPlayer2.getDuration()) {

				if (playUtil.isPlaying()) {
					mVideoPlayer2.start();
				}
				mVideoPlayer2.seekTo(seek - (secondTime * 1000));
				isCompletion2 = false;
			} else {
				mVideoPlayer2.pause();
				mVideoPlayer2.seekTo(0);
				isCompletion2 = true;
			}
		}
	}

}
