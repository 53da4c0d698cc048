/*
 * Plays audio through one shared MediaPlayer held by a lazily created singleton, driven from list
 * items, chat voice bubbles and text buttons. Each start variant compares the requested URL with
 * fileUrl: a match toggles pause and resume, and a new URL resets the player, loads the source and
 * prepares it asynchronously with isToPlay set so onPrepared begins playback. While playing, a
 * Handler runnable reports progress to the listener every second. For an announcer item it records
 * a view through ApiUtil, either once the clip passes five seconds or when it completes. The views
 * and items passed in are kept so the next call, pause() and onCompletion can restore their idle
 * look.
 */
package com.lorlevo.app.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.bean.EffectInfo;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.thevoicelover.app.R;

import java.io.File;

public class PlayUtil implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener {

    /**
     * Created once and reused. Every new source goes through reset() before setDataSource(),
     * because MediaPlayer accepts a data source only from its idle state.
     */
    private MediaPlayer mPlayer = null;
    /**
     * Set only by setFilePath. getDuration() returns 0 while this is null, even if a start variant
     * has loaded audio.
     */
    private String mPlayingPath = null;
    /**
     * Whether playback should begin or go on. Together with !isonPrepared it means a prepare is
     * pending that will auto-play, and the toggles treat that as playing, so a second tap while
     * buffering cancels the pending start.
     */
    private boolean isToPlay = false;
    private onPlayerListener mPlayerListener;
    /**
     * Read and written only under the class lock, in getInstence and in release.
     */
    private static PlayUtil instance;
    private RadioAnnouncerInfo radioAnnouncerInfo;
    /**
     * Kept across calls so the next call or onCompletion can reset the previous item or views to
     * their idle look.
     */
    BaseAdapter adapter;
    RecyclerView.Adapter adapter2;
    ImageView img_voicePlaying;
    TextView tv_name, btn_audition;
    EffectInfo effectInfo;
    /**
     * Static, so it survives release(). getInstence re-arms it, and the progress loop clears it
     * after recording a view.
     */
    private static boolean sendBroadcast;

    public void setonPlayerListener(onPlayerListener listener) {
        mPlayerListener = listener;
    }

    public interface onPlayerListener {
        void onBufferingUpdate(int percent, int duration);

        void onPlayerCompletion();

        void onPlayerPlaying(int progress, int duration);

        void onPlayerPrepared(int duration);
    }

    protected PlayUtil() {
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnBufferingUpdateListener(this);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
    }

    /**
     * Re-arms sendBroadcast on every call, even when it returns the existing instance.
     * Synchronized so two threads cannot both create one.
     */
    public synchronized static PlayUtil getInstence() {
        sendBroadcast = true;
        if (instance == null) {
            instance = new PlayUtil();
        }
        return instance;
    }

    /**
     * The URL most recently requested through any start variant or setFilePath. The toggles
     * compare against it to choose between pause/resume and reloading.
     */
    private String fileUrl;

    /**
     * Prepares without auto-play (isToPlay false), so the caller must call start() after
     * onPlayerPrepared fires. A path starting with "http" skips the existence check. A missing
     * local file only nulls mPlayingPath and leaves the current source playing.
     */
    public void setFilePath(String path) {

        // 非网络文件且文件不存在
        if (!path.startsWith("http") && !new File(path).exists()) {
            this.mPlayingPath = null;
            return;
        }
        this.mPlayingPath = path;
        mPlayer.reset();
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepareAsync();
            isToPlay = false;
            isonPrepared = false;
            fileUrl = path;
            // Cleared so that neither onCompletion nor the progress loop records a view for a
            // plain file.
            radioAnnouncerInfo = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until onPrepared has run. It posts updateThread at once, in place of one still
     * posted, and that runnable then reposts itself every second until it is removed.
     */
    public void start() {
        if (isonPrepared) {
            mPlayer.start();
            // Removing first keeps repeated start() calls from stacking several loops that each
            // report every second.
            handler.removeCallbacks(updateThread);
            handler.postDelayed(updateThread, 0);
        }
    }

    /**
     * The same URL, while the player still holds it, toggles pause and resume (a prepare still
     * pending counts as playing) and mirrors the state in the item's playing flag. A new URL clears
     * the old item's flag, marks the new one, and prepares it with auto-play.
     */
    public void start(EffectInfo effectInfo, BaseAdapter adapter) {
        this.adapter = adapter;
        // All three URLs must agree. The fileUrl check matters because another start variant may
        // have loaded a different source while this.effectInfo still points at the old item.
        if (this.effectInfo != null && this.effectInfo.getFileUrl().equals(effectInfo.getFileUrl())
                && effectInfo.getFileUrl().equals(fileUrl)) {
            if (mPlayer.isPlaying() || isToPlay && !isonPrepared) {
                pause();
                this.effectInfo.setPlaying(false);
            } else {
                this.effectInfo.setPlaying(true);
                isToPlay = true;
                start();
            }
        } else {
            try {
                if (this.effectInfo != null) {
                    this.effectInfo.setPlaying(false);
                }
                effectInfo.setPlaying(true);
                // Notifying after flipping both flags lets the list redraw the old item as idle
                // and the new one as playing.
                adapter.notifyDataSetChanged();
                mPlayer.reset();
                mPlayer.setDataSource(effectInfo.getFileUrl());
                mPlayer.prepareAsync();
                isToPlay = true;
                isonPrepared = false;
                radioAnnouncerInfo = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.effectInfo = effectInfo;
        this.fileUrl = effectInfo.getFileUrl();
        adapter.notifyDataSetChanged();
    }

    /**
     * Resumes through start(), so it plays only once prepared, with progress callbacks; a prepare
     * still pending counts as playing. A null URL loads nothing but is still stored, so the next
     * call will not toggle.
     */
    public void start(String fileUrl) {
        if (this.fileUrl != null && this.fileUrl.equals(fileUrl)) {
            if (mPlayer.isPlaying() || isToPlay && !isonPrepared) {
                pause();
            } else {
                isToPlay = true;
                start();
            }
        } else {
            if (fileUrl != null) {
                try {
                    mPlayer.reset();
                    mPlayer.setDataSource(fileUrl);
                    mPlayer.prepareAsync();
                    isToPlay = true;
                    isonPrepared = false;
                    // Clearing the announcer means this URL never triggers a view record.
                    radioAnnouncerInfo = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        this.fileUrl = fileUrl;
    }

    /**
     * Toggles or loads exactly as start(String), but keeps radioAnnouncerInfo instead of clearing
     * it, so the progress loop and onCompletion may record a view. The adapter is stored but not
     * notified here.
     */
    public void start(String fileUrl, RadioAnnouncerInfo radioAnnouncerInfo, BaseAdapter adapter) {
        if (this.fileUrl != null && this.fileUrl.equals(fileUrl)) {
            if (mPlayer.isPlaying() || isToPlay && !isonPrepared) {
                pause();
            } else {
                isToPlay = true;
                start();
            }
        } else {
            if (fileUrl != null) {
                try {
                    mPlayer.reset();
                    mPlayer.setDataSource(fileUrl);
                    mPlayer.prepareAsync();
                    isToPlay = true;
                    isonPrepared = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        this.fileUrl = fileUrl;
        this.radioAnnouncerInfo = radioAnnouncerInfo;
        this.adapter = adapter;
    }

    /**
     * Same as the BaseAdapter variant. The adapter is kept separately in adapter2.
     */
    public void start(String fileUrl, RadioAnnouncerInfo radioAnnouncerInfo, RecyclerView.Adapter adapter) {
        if (this.fileUrl != null && this.fileUrl.equals(fileUrl)) {
            if (mPlayer.isPlaying() || isToPlay && !isonPrepared) {
                pause();
            } else {
                isToPlay = true;
                start();
            }
        } else {
            if (fileUrl != null) {
                try {
                    mPlayer.reset();
                    mPlayer.setDataSource(fileUrl);
                    mPlayer.prepareAsync();
                    isToPlay = true;
                    isonPrepared = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        this.fileUrl = fileUrl;
        this.radioAnnouncerInfo = radioAnnouncerInfo;
        this.adapter2 = adapter;
    }

    /**
     * The previous bubble's icon is set back to idle first. On a toggle the new bubble shows
     * chat_voice when paused and chat_voice2 when playing.
     */
    public void startPlayVoice(String fileUrl, ImageView img_voicePlaying) {
        if (this.img_voicePlaying != null) {
            this.img_voicePlaying.setImageResource(R.drawable.chat_voice);
        }
        // The new view replaces the old one before the URL check, so pause(), which also resets
        // img_voicePlaying, and onCompletion act on this view.
        this.img_voicePlaying = img_voicePlaying;
        tv_name = null;
        if (tv_name != null) {
            tv_name.setTextColor(AppContext.context().getResources().getColor(R.color.gray));
            btn_audition.setTextColor(AppContext.context().getResources().getColor(R.color.gray));
            btn_audition.setText(AppContext.context().getResources().getString(R.string.text_audition));
        }
        if (this.fileUrl != null && this.fileUrl.equals(fileUrl)) {
            if (mPlayer.isPlaying() || isToPlay && !isonPrepared) {
                pause();
                if (this.img_voicePlaying != null) {
                    this.img_voicePlaying.setImageResource(R.drawable.chat_voice);
                }
            } else {
                isToPlay = true;
                start();
                if (this.img_voicePlaying != null) {
                    this.img_voicePlaying.setImageResource(R.drawable.chat_voice2);
                }
            }
        } else {
            try {
                if (this.img_voicePlaying != null) {
                    this.img_voicePlaying.setImageResource(R.drawable.chat_voice2);
                }
                if (fileUrl != null) {
                    mPlayer.reset();
                    mPlayer.setDataSource(fileUrl);
                    mPlayer.prepareAsync();
                    isToPlay = true;
                    isonPrepared = false;
                    radioAnnouncerInfo = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.fileUrl = fileUrl;
    }

    /**
     * Any voice bubble icon is reset first. On a new URL the previous text pair is grayed and the
     * passed pair is marked as playing before loading. The new views are stored only at the end,
     * so inside the method this.tv_name still means the previous pair.
     */
    public void startPlayVoice(String fileUrl, TextView tv_name, TextView btn_audition) {
        if (img_voicePlaying != null) {
            img_voicePlaying.setImageResource(R.drawable.chat_voice);
        }
        if (this.fileUrl != null && this.fileUrl.equals(fileUrl)) {
            if (mPlayer.isPlaying() || isToPlay && !isonPrepared) {
                pause();
                if (this.tv_name != null) {
                    this.tv_name.setTextColor(AppContext.context().getResources().getColor(R.color.gray));
                    this.btn_audition.setTextColor(AppContext.context().getResources().getColor(R.color.gray));
                    this.btn_audition.setText(AppContext.context().getResources().getString(R.string.text_audition));
                }
            } else {
                isToPlay = true;
                start();
                if (this.tv_name != null) {
                    this.tv_name.setTextColor(AppContext.context().getResources().getColor(R.color.purple));
                    this.btn_audition.setTextColor(AppContext.context().getResources().getColor(R.color.purple));
                    this.btn_audition.setText(AppContext.context().getResources().getString(R.string.text_playing));
                }
            }
        } else {
            try {
                if (this.tv_name != null) {
                    this.tv_name.setTextColor(AppContext.context().getResources().getColor(R.color.gray));
                    this.btn_audition.setTextColor(AppContext.context().getResources().getColor(R.color.gray));
                    this.btn_audition.setText(AppContext.context().getResources().getString(R.string.text_audition));
                }
                tv_name.setTextColor(AppContext.context().getResources().getColor(R.color.purple));
                btn_audition.setTextColor(AppContext.context().getResources().getColor(R.color.purple));
                btn_audition.setText(AppContext.context().getResources().getString(R.string.text_playing));
                if (fileUrl != null) {
                    mPlayer.reset();
                    mPlayer.setDataSource(fileUrl);
                    mPlayer.prepareAsync();
                    isToPlay = true;
                    isonPrepared = false;
                    radioAnnouncerInfo = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.tv_name = tv_name;
        this.btn_audition = btn_audition;
        this.fileUrl = fileUrl;
    }

    /**
     * Clearing isToPlay is what cancels a pending auto-play, because onPrepared starts only while
     * it is true.
     */
    public void pause() {
        isToPlay = false;
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            handler.removeCallbacks(updateThread);
        }
        if (img_voicePlaying != null) {
            img_voicePlaying.setImageResource(R.drawable.chat_voice);
        }
    }

    /**
     * Pauses rather than stops, so the player stays prepared and start() can resume it. The views
     * are left as they are.
     */
    public void stop() {
        isToPlay = false;
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        handler.removeCallbacks(updateThread);
    }

    /**
     * mPlayer is released but not replaced, so this instance must not play again afterwards: its
     * progress loop ends, and the next getInstence() makes a new one.
     */
    public void release() {
        isToPlay = false;
        handler.removeCallbacks(updateThread);
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
        }
        // Nulls the singleton only if it still points at this instance, so a newer instance is not
        // dropped.
        synchronized (PlayUtil.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    /**
     * Ignored until onPrepared has run. The progress value is in milliseconds, the same unit
     * onPlayerPlaying reports.
     */
    public void seekTo(int progress) {
        if (mPlayer != null && isonPrepared) {
            mPlayer.seekTo(progress);
        }
    }

    public int getDuration() {
        if (mPlayingPath != null && isonPrepared) {
            return mPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer player, int percent) {
        if (mPlayerListener != null && isonPrepared) {
            mPlayerListener.onBufferingUpdate(percent, mPlayer.getDuration());
        }
    }

    /**
     * Set false by every load and true in onPrepared. It gates start(), seekTo() and
     * getDuration().
     */
    private boolean isonPrepared = false;

    @Override
    public void onPrepared(MediaPlayer player) {
        isonPrepared = true;
        if (mPlayerListener != null) {
            mPlayerListener.onPlayerPrepared(mPlayer.getDuration());
        }
        if (isToPlay) {
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        if (mPlayerListener != null) {
            mPlayerListener.onPlayerCompletion();
        }
        if (effectInfo != null) {
            effectInfo.setPlaying(false);
        }
        if (img_voicePlaying != null) {
            img_voicePlaying.setImageResource(R.drawable.chat_voice);
        }
        if (tv_name != null) {
            tv_name.setTextColor(AppContext.context().getResources().getColor(R.color.gray));
            btn_audition.setTextColor(AppContext.context().getResources().getColor(R.color.gray));
            btn_audition.setText(AppContext.context().getResources().getString(R.string.text_audition));
        }
        // A completed announcer clip with any position past 0 records the view here. This covers,
        // for example, a 3000 ms clip that never reaches the loop's 5000 ms check. sendBroadcast
        // is not cleared on this path.
        if (radioAnnouncerInfo != null && mPlayer.getCurrentPosition() > 0) {
            if (radioAnnouncerInfo != null && sendBroadcast) {
                radioAnnouncerInfo.setSeen_time("abc");
                ApiUtil.insertEverSeen(radioAnnouncerInfo.getUserid());
            }
        }
        handler.removeCallbacks(updateThread);
    }

    /**
     * new Handler() binds to the Looper of the thread that builds the instance, so the first
     * getInstence call must run on a thread with a Looper.
     */
    Handler handler = new Handler();
    /**
     * Each tick reports the position and duration, then checks the five-second threshold. For
     * example, a tick at 6200 ms with an announcer set and sendBroadcast true records the view and
     * clears the flag, so later ticks skip it.
     */
    Runnable updateThread = new Runnable() {
        public void run() {
            if (mPlayerListener != null) {
                mPlayerListener.onPlayerPlaying(mPlayer.getCurrentPosition(), mPlayer.getDuration());
            }
            if (mPlayer.getCurrentPosition() > 5000
                    && radioAnnouncerInfo != null
                    && sendBroadcast) {
                if (radioAnnouncerInfo != null && sendBroadcast) {
                    radioAnnouncerInfo.setSeen_time("abc");
                    ApiUtil.insertEverSeen(radioAnnouncerInfo.getUserid());
                    sendBroadcast = false;
                }
            }

            // Reposts unconditionally. Only removeCallbacks in start, pause, stop, release or
            // onCompletion ends the loop.
            handler.postDelayed(this, 1000);
        }
    };
}
