/*
 * Plays an OP's voice introduction through the shared AudioPlayer instance, using the audio
 * endpoint followed by the opid. A click registers this object as the player listener and starts
 * the URL. When nothing is playing, the click swaps the button for a progress circle, and the
 * prepared or completion callback swaps it back.
 */
package com.lorlevo.app.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.lorlevo.app.util.AudioPlayer;
import com.lorlevo.app.util.PlayUtil;

/**
 * 播放OP的语音介绍（api/get_op_audio.php）：缓冲时显示进度圈，再点一次暂停/继续
 */
public class AudioClickListener implements View.OnClickListener, PlayUtil.onPlayerListener {
	static final String AUDIO_URL = "http://service.example/api/get_op_audio.php?opid=";
	private final OnlineOPInfoAdapter adapter;
	private final String opid;
	private final ImageButton button;
	private final ProgressBar progress;

	public AudioClickListener(OnlineOPInfoAdapter adapter, String opid, ImageButton button, ProgressBar progress) {
		this.adapter = adapter;
		this.opid = opid;
		this.button = button;
		this.progress = progress;
	}

	@Override
	public void onClick(View v) {
		PlayUtil player = AudioPlayer.getInstence();
		// The spinner appears only when the player is idle, so a click during playback leaves the
		// button visible.
		if (!player.isPlaying()) {
			progress.setVisibility(View.VISIBLE);
			button.setVisibility(View.INVISIBLE);
		}
		// The listener is set before start, so the prepare and completion events for this URL
		// reach this row's views.
		player.setonPlayerListener(this);
		player.start(AUDIO_URL + opid);
	}

	@Override
	public void onPlayerPrepared(int duration) {
		progress.setVisibility(View.GONE);
		button.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBufferingUpdate(int percent, int duration) {
	}

	@Override
	public void onPlayerPlaying(int progress, int duration) {
	}

	@Override
	public void onPlayerCompletion() {
		progress.setVisibility(View.GONE);
		button.setVisibility(View.VISIBLE);
	}
}
