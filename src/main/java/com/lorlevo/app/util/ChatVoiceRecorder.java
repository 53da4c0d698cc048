/*
 * Single shared recorder that writes AMR narrow-band voice clips into AppConfig.AUDIODIR. start
 * stops any clip in progress, creates the directory if needed and stores the new MediaRecorder
 * only after it has started. stop finalizes and releases the recorder, and getAmplitude reads its
 * level.
 */
package com.lorlevo.app.util;

import android.media.MediaRecorder;

import com.lorlevo.app.AppConfig;

import java.io.File;
import java.io.IOException;

/**
 * 聊天语音录音（AMR），文件保存在 AppConfig.AUDIODIR 下
 */
public class ChatVoiceRecorder {

	private static ChatVoiceRecorder instance;
	private MediaRecorder recorder;

	private ChatVoiceRecorder() {
	}

	public static synchronized ChatVoiceRecorder getInstence() {
		if (instance == null) {
			instance = new ChatVoiceRecorder();
		}
		return instance;
	}

	/**
	 * 开始录音，fileName 为 AUDIODIR 下的文件名；没有录音机时抛出异常
	 */
	public void start(String fileName) throws IOException {
		// Finishing the previous clip first means two recordings never run at once.
		stop();
		File dir = new File(AppConfig.AUDIODIR);
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		MediaRecorder mediaRecorder = new MediaRecorder();
		try {
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.setOutputFile(new File(dir, fileName).getAbsolutePath());
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (IOException | RuntimeException e) {
			// A recorder that fails to prepare or start is released and the error rethrown,
			// leaving recorder null.
			mediaRecorder.release();
			throw e;
		}
		recorder = mediaRecorder;
	}

	/**
	 * 停止录音（没有在录音时什么也不做）
	 */
	public void stop() {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// 录音太短时 stop 会失败，文件无效
			e.printStackTrace();
		} finally {
			// Released and cleared even when stop throws, so the next start begins from a clean
			// state.
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * 当前音量（0 ~ 32767）
	 */
	public int getAmplitude() {
		// Returns 0 when idle; otherwise MediaRecorder's peak amplitude since the previous call.
		return recorder == null ? 0 : recorder.getMaxAmplitude();
	}
}
