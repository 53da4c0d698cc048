/*
 * Wraps one MediaPlayer that plays audio from a local path or an http URL, for callers that either
 * bind to the service or use the static shared instance. The load methods post a task 100 ms later
 * that points the player at the new source and calls prepareAsync. onPrepared then sets
 * isonPrepared, which start, seekTo and getDuration check before they touch the player. While
 * playing, updateThread reports position and duration to the registered onPlayerListener every
 * second until pause, stop, completion or release removes it. The EffectInfo overload of start
 * toggles one list item's playing flag and refreshes that item's adapter.
 */
package com.lorlevo.app.util;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.widget.BaseAdapter;

import com.lorlevo.app.bean.EffectInfo;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;

public class MusicService extends Service implements OnPreparedListener, OnBufferingUpdateListener, OnCompletionListener{

	/**
	 * Set to null by release(); isPlaying, pause, stop, seekTo and getDuration check for that
	 * before using it.
	 */
	public MediaPlayer mediaPlayer;
	private final IBinder binder = new MyBinder();
	/**
	 * Last path accepted by a load task, or null after a local file was not found; getDuration
	 * returns 0 while it is null.
	 */
	private String mPlayingPath = null;
	private onPlayerListener mPlayerListener;
	/**
	 * True from onPrepared until the next load clears it; it gates start(), seekTo, getDuration
	 * and the resume branch of the EffectInfo overload.
	 */
	private boolean isonPrepared=false;
	/**
	 * Shared instance made by getInstence(); release() clears it only when it refers to this
	 * object.
	 */
	static MusicService service;

	/**
	 * Prepares a fixed local source synchronously at construction; exceptions from these calls are
	 * printed and not rethrown.
	 */
	public MusicService() {
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setDataSource("/data/K.Will-Melt.mp3");
			mediaPlayer.prepare();
			mediaPlayer.setLooping(true);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Created on the thread that constructs the service, so load tasks and progress ticks run on
	 * that thread's looper.
	 */
	Handler handler = new Handler();

	/**
	 * The instance made here is built with new rather than started by the system, so the system
	 * does not call onCreate or onBind on it.
	 */
	public static MusicService getInstence() {
		if (service == null) {
			service = new MusicService();
		}
		return service;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ticks are removed before the release so updateThread never queries a released player.
		handler.removeCallbacks(updateThread);
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}

	}

	/**
	 * Toggles on the player's current state only; unlike start(), it neither checks isonPrepared
	 * nor starts the progress loop.
	 */
	public void playORpuase() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		} else {
			mediaPlayer.start();
		}
	}

	public void stop() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		// The progress loop is removed even when nothing was playing.
		handler.removeCallbacks(updateThread);
	}

	public void setonPlayerListener(onPlayerListener mPlayerListener) {
		this.mPlayerListener = mPlayerListener;
	}

	/**
	 * 设置播放的音乐路径
	 * 
	 * @param filePath
	 */
	public void setFilePath(final String filePath) {
		// Listeners are set again because the EffectInfo overload of start installs its own
		// one-shot prepared listener.
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnPreparedListener(this);
		// Calls made in quick succession each queue their own task, and the task that runs last
		// decides the loaded source.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if ((filePath == null)) {
					return;
				}
				if (mediaPlayer == null) {
					return;
				}
				// Paths starting with http skip the existence check; a missing local file sets
				// mPlayingPath to null and leaves the current source loaded.
				if (!filePath.startsWith("http")) {
					File file = new File(filePath);
					if (!file.exists()) {
						mPlayingPath = null;
						return;
					}
				}
				mPlayingPath = filePath;
				// reset() returns the player to the idle state that setDataSource needs; clearing
				// the flag makes start() wait for onPrepared.
				mediaPlayer.reset();
				isonPrepared = false;
				try {
					mediaPlayer.setDataSource(filePath);
					mediaPlayer.prepareAsync();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}, 100);
	
		
		
	}

	/**
	 * Same steps as setFilePath, but setDataSource is called without a reset() first.
	 */
	public void setFileUrl(final String filePath) {
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnPreparedListener(this);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if ((filePath == null)) {
					return;
				}
				if (mediaPlayer == null) {
					return;
				}
				if (!filePath.startsWith("http")) {
					File file = new File(filePath);
					if (!file.exists()) {
						mPlayingPath = null;
						return;
					}
				}
				mPlayingPath = filePath;
				try {
					mediaPlayer.setDataSource(filePath);
					// Cleared only once setDataSource succeeds; if it throws, the flag keeps its
					// old value while mPlayingPath already names the new path.
					isonPrepared = false;
					mediaPlayer.prepareAsync();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}, 100);
	}

	/**
	 * Same steps as setFilePath, with the path also logged after prepareAsync is called.
	 */
	public void setNetWorkFileUrl(final String filePath) {
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnPreparedListener(this);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if ((filePath == null)) {
					return;
				}
				if (mediaPlayer == null) {
					return;
				}
				if (!filePath.startsWith("http")) {
					File file = new File(filePath);
					if (!file.exists()) {
						mPlayingPath = null;
						return;
					}
				}
				mPlayingPath = filePath;
				mediaPlayer.reset();
				isonPrepared = false;
				try {
					mediaPlayer.setDataSource(filePath);
					mediaPlayer.prepareAsync();
					LogUtils.w("=========filePath=============" + filePath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}, 100);
	}

	/**
	 * Does nothing until the loaded source is prepared. Then it starts the one-second progress loop,
	 * in place of one that is still running.
	 */
	public void start(){
		if(isonPrepared){
			mediaPlayer.start(); 
			// Removing first keeps a single tick chain; two chains would report progress twice a
			// second.
			handler.removeCallbacks(updateThread);
			handler.postDelayed(updateThread, 0);
		}
	}
	/**
	 * Item most recently passed to the EffectInfo overload of start; its file URL decides whether
	 * a tap toggles or loads.
	 */
	EffectInfo effectInfo;
	/**
	 * Refreshed whenever an item's playing flag changes, including on completion.
	 */
	BaseAdapter adapter;

	/**
	 * For example, a tap on A loads it and marks it playing, a second tap on A pauses it, and a
	 * tap on B then marks A not playing, loads B and marks B playing. getFileUrl() is dereferenced
	 * on the stored item, so its URL must not be null. This overload does not start the progress
	 * loop.
	 */
	public void start(EffectInfo effectInfo, BaseAdapter adapter) {
		this.adapter = adapter;
		if (this.effectInfo != null
				&& this.effectInfo.getFileUrl().equals(effectInfo.getFileUrl())) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				this.effectInfo.setPlaying(false);
			} else if (isonPrepared) { // while it still prepares, a tap waits: it starts once ready
				this.effectInfo.setPlaying(true);
				mediaPlayer.start();
			}
		} else {
			try {
				if(this.effectInfo != null){
						this.effectInfo.setPlaying(false);
						adapter.notifyDataSetChanged();
				}
				effectInfo.setPlaying(true);
				adapter.notifyDataSetChanged();
				mediaPlayer.reset();
				isonPrepared = false;
				mediaPlayer.setDataSource(effectInfo.getFileUrl());
				// Prepared off the calling thread, since a network URL buffers first; it starts once
				// ready, and later loads go back to this service's own prepared listener.
				mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.setOnPreparedListener(MusicService.this);
						MusicService.this.onPrepared(mp);
						mp.start();
					}
				});
				mediaPlayer.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Recorded even when loading threw, so the next tap on the same item takes the toggle
		// branch.
		this.effectInfo = effectInfo;
		adapter.notifyDataSetChanged();
	}

	/**
	 * 暂停
	 */
	public void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			// Ticks are removed only when something was actually playing.
			handler.removeCallbacks(updateThread);
		}
	}

	/**
	 * After this the player field is null, and a later getInstence() builds a new instance if this
	 * one was shared.
	 */
	public void release() {
		handler.removeCallbacks(updateThread);
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
		}
		mediaPlayer = null;
		if (service == this) {
			service = null;
		}
	}

	/**
	 * 正在播放？
	 */
	public boolean isPlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	/**
	 * 跳转到指定位置
	 * 
	 * @param mesc
	 */
	public void seekTo(int mesc) {
		// Seeks are dropped until onPrepared has run for the current source.
		if (mediaPlayer != null && isonPrepared) {
			mediaPlayer.seekTo(mesc);
		}
	}

	/**
	 * 获取时间
	 */
	public int getDuration() {
		// Returns 0 without querying the player until a path was accepted and its source is
		// prepared.
		if ((mediaPlayer != null) && (mPlayingPath != null) && isonPrepared) {
			return mediaPlayer.getDuration();
		}
		return 0;
	}

	/** 播放状态的回调接口 */
	public interface onPlayerListener {

		/**
		 * 正在播放
		 * 
		 * @param currLength
		 *            当前播放
		 * @param totalLength
		 *            总的长度
		 */
		void onPlayerPlaying(int currLength, int totalLength);

		/**
		 * 结束回播放调用
		 */
		void onPlayerCompletion();

		/**
		 * 准备好
		 */
		void onPlayerPrepared(int duration);

		/**
		 * 下载
		 * 
		 * @param percent
		 */
		void onBufferingUpdate(int percent, int duration);
	}

	/**
	 * 每秒回调一次播放进度
	 */
	Runnable updateThread = new Runnable() {

		// Reschedules itself every 1000 ms whether or not a listener is set, so only
		// removeCallbacks ends the chain.
		public void run() {
			if (mPlayerListener != null) {
				mPlayerListener.onPlayerPlaying(
						mediaPlayer.getCurrentPosition(),
						mediaPlayer.getDuration());
			}
			handler.postDelayed(updateThread, 1000);
		}
	};

	/**
	 * Bound clients get this service object directly, which works only for clients in the same
	 * process.
	 */
	public class MyBinder extends Binder {
		public MusicService getService() {
			return MusicService.this;
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (mPlayerListener != null) {
			// Forwards the buffered percentage with the current duration, so the listener can turn
			// the percentage into a position.
			mPlayerListener.onBufferingUpdate(percent, mediaPlayer.getDuration());
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Set before the listener is told, so a start() or seekTo called from onPlayerPrepared is
		// not ignored.
		isonPrepared = true;
		if (mPlayerListener != null) {
			LogUtils.w("=========onPrepared=============");
			mPlayerListener.onPlayerPrepared(mediaPlayer.getDuration());
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Ends progress ticks and clears the current item's playing flag so its list row redraws
		// as stopped.
		handler.removeCallbacks(updateThread);
		if (mPlayerListener != null) {
			mPlayerListener.onPlayerCompletion();
		}
		if(effectInfo != null) {
			effectInfo.setPlaying(false);
		}
		if(adapter !=null){
			adapter.notifyDataSetChanged();
		}
		
	}
}
