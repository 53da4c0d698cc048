/*
 * Records a voice clip into a temporary MP3, plays it back and lets the user cut out or re-record
 * a range picked on a two-thumb slider. MP3Recorder writes the file and tells the activity through
 * its own Handler when a take starts or stops. The shared RecorderAndPlayUtil player reports
 * progress back through the listener callbacks. The file's state is shared through isTailoring,
 * tailorStart and tailorEnd (whole seconds) and a set of AppConfig temp files. Cutting and
 * re-recording split and join those files on background threads, then report back to the UI
 * thread. A MediaRecorder is started and stopped alongside every take, and its state gates the
 * volume polling loop.
 */
package com.lorlevo.app.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.lamemp3.MP3Recorder;
import com.lorlevo.app.AppConfig;
import com.lorlevo.app.AppContext;
import com.lorlevo.app.util.FileUtil;
import com.lorlevo.app.util.RecorderAndPlayUtil;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.util.photocropper.CropHelper;
import com.lorlevo.app.util.tailor.CheapMP3;
import com.lorlevo.app.util.tailor.CheapSoundFile;
import com.lorlevo.app.widget.Button2Dialog;
import com.lorlevo.app.widget.MaterialRangeSlider;
import com.lorlevo.app.widget.OnDialogClickListener;
import com.lorlevo.app.widget.VoiceLineView;
import com.thevoicelover.app.R;

import java.io.File;

/**
 * 录音
 */
public class RecordActivity extends BaseActivity implements RecorderAndPlayUtil.onPlayerListener, OnDialogClickListener {
    /**
     * Created with TEMP_RECORD_FILE as its output path; cut, re-record and delete all rewrite that
     * same path, so the recorder and the player always point at one file.
     */
    private MP3Recorder recorder = new MP3Recorder(AppConfig.TEMP_RECORD_FILE);
    /**
     * 录音
     */
    private ImageButton btn_record;
    /**
     * 播放，播放录音界面
     */
    private ImageButton btn_play, btn_play_2;

    /**
     * Edit-panel controls; canClick and cantClick enable or disable them together with the
     * record-panel ones.
     */
    private ImageButton btn_delete, btn_radio_edit, btn_radio_cut, btn_replace, btn_complete;

    /**
     * 播放工具
     */
    private RecorderAndPlayUtil playUtil;

    /**
     * Slider values run from 0 to getMax() and are turned into milliseconds as duration * value /
     * getMax(); the left thumb is the play position or cut start, the right thumb the cut end.
     */
    private MaterialRangeSlider seekbarTop;// 顶部最大进度条对象

    private VoiceLineView voicLine;
    private TextView tv_timeLeft, tv_timeRight;
    ImageView img_record;
    LinearLayout ll;

    /**
     * Parsed copy of the current recording, rebuilt on each cut or re-record; its sample rate and
     * frame size feed secondsToFrames.
     */
    private CheapMP3 mSoundFile;
    /**
     * Must be filled from mSoundFile before secondsToFrames is called, as both background workers
     * do.
     */
    private int mSampleRate, mSamplesPerFrame;
    /**
     * 是否正在进行裁剪
     */
    private boolean isTailoring = false;
    /**
     * 是否删除录音
     */
    private boolean isDeleteRecord = false;

    /**
     * Range being edited, in whole seconds; tailorEnd resets to the full length each time the
     * player reports a prepared file.
     */
    private int tailorStart, tailorEnd;

    TextView btn_submit;
    /**
     * Message codes for the activity's own handler; they are separate from the what values 1, 2
     * and 4 that the recorder's handler receives.
     */
    private static final int HANDLER_TAILOR_COMPLETION = 1001, HANDLER_RECORDING = 1002, HANDLER_VOICELINE = 1003,
            HANDLER_RE_RECORDING = 1004;
 
    /**
     * recordTime counts seconds of the whole file, including audio that existed before the take,
     * and enforces the 60-minute cap; re_recordTime counts only the current take and is shown
     * while re-recording.
     */
    private int recordTime = 0, re_recordTime = 0;
    /**
     * Play position in slider units, updated on every progress callback and compared with the left
     * thumb in onMinChanged.
     */
    private int currentPlayProgress;
    /**
     * Volume for getMediaPlayer as a percentage; at 0 the player it builds is set to volume 0.0.
     */
    private int volumePercent = 0;
    private MediaRecorder mMediaRecorder;

    /**
     * Clears every temp file first, so a new screen never shows a take left over from an earlier
     * session.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        initView();
        cantClick();

        // 启动时隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // 删除以前录音
        FileUtil.deleteFile(AppConfig.TEMP_RECORD_FILE);
        FileUtil.deleteFile(AppConfig.TEMP_RECORD_FILE_COPY);
        FileUtil.deleteFile(AppConfig.TEMP_TAILOR_FILE_1);
        FileUtil.deleteFile(AppConfig.TEMP_TAILOR_FILE_2);
        // 初始化录音，播放工具
        playUtil = RecorderAndPlayUtil.getInstence();
        // Makes this activity receive the player's prepared, playing and completion callbacks,
        // which drive the time labels and enable or disable the controls.
        playUtil.setonPlayerListener(this);

        // Prepares the MediaRecorder now, so the first take can call start() without first
        // configuring it.
        initMediaRecorder();
    }

    /**
     * Looks up the views and installs the recorder's handler; the seek bar stays disabled until
     * canClick runs after a take.
     */
    @Override
    protected void initView() {
        super.initView();
        setActivityTitle(R.string.text_recordactivity_title);
        btn_submit = (TextView) getViewByIdToClick(R.id.btn_submit);

        img_record = getViewById(R.id.img_record);
        tv_timeLeft = getViewById(R.id.tv_timeLeft);
        tv_timeRight = getViewById(R.id.tv_timeRight);
        voicLine = getViewById(R.id.voicLine);
        seekbarTop = getViewById(R.id.seekbar);
        // No audio exists yet, so the slider cannot be dragged until canClick enables it.
        seekbarTop.setEnabled(false);
        seekbarTop.setRangeSliderListener(seekbarListenerTop);
        btn_radio_edit = getViewByIdToClick(R.id.btn_radio_edit);
        btn_play = getViewByIdToClick(R.id.btn_play);
        btn_play.setImageResource(R.drawable.btn_play_d);
        btn_record = getViewByIdToClick(R.id.btn_record);
        btn_delete = getViewByIdToClick(R.id.btn_delete);
        btn_radio_cut = getViewByIdToClick(R.id.btn_radio_cut);
        btn_play_2 = getViewByIdToClick(R.id.btn_play_2);
        btn_replace = getViewByIdToClick(R.id.btn_replace);
        btn_complete = getViewByIdToClick(R.id.btn_complete);
        ll= getViewById(R.id.ll);
        img_record.setBackgroundResource(R.drawable.recording_1);
        // The recorder's callbacks. Case 2 returns the screen to the stopped state; cases 1 and 4
        // switch it to the recording state.
        recorder.setHandle(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2:
                        try {
                            // A stopped MediaRecorder has to be configured and prepared again
                            // before its next start(), so initMediaRecorder runs straight after
                            // stop().
                            mMediaRecorder.stop();
                            initMediaRecorder();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        tv_timeLeft.setText("00:00");
                        // Removing the pending messages ends both the once-a-second timer and the
                        // 100 ms volume polling.
                        handler.removeMessages(HANDLER_RECORDING);
                        handler.removeMessages(HANDLER_VOICELINE);
                        voicLine.setVisibility(View.GONE);
                        btn_record.setImageResource(R.drawable.btn_record_start);
                        // Reloads the recorded file into the player, so the duration checks on the
                        // buttons and the slider see the new take.
                        playUtil.setFilePath(AppConfig.TEMP_RECORD_FILE);
                        seekbarTop.setVisibility(View.VISIBLE);
                        // While editing, a finished take is a replacement section, so the saved
                        // tail is joined back on by reRecordFileFinish.
                        if (isTailoring) {
                            btn_replace.setImageResource(R.drawable.radio_re);
                            reRecordFileFinish();
                        }
                        canClick();        
                        break;
                    case 1:
                    case 4:
                        //开启录音
                        try {
                            mMediaRecorder.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Seeds the counter with the existing length. For example, a 90,500 ms
                        // file gives 90, so the first tick shows 91 seconds and the 3600-second
                        // cap counts the whole file.
                        recordTime = playUtil.getDuration() / 1000;
                        re_recordTime = 0;
                        handler.sendEmptyMessageDelayed(HANDLER_RECORDING, 1000);
                        handler.sendEmptyMessage(HANDLER_VOICELINE);
                        voicLine.setVisibility(View.VISIBLE);
                        btn_record.setImageResource(R.drawable.btn_record_stop);
                        // Playback is paused and the buttons are locked while recording, so the
                        // player cannot read the file while it is being written.
                        playUtil.pause();
                        tv_timeLeft.setText("00:00");
                        seekbarTop.setVisibility(View.GONE);
                        cantClick();
                        break;
                }
            }
        });
    }

    /**
     * Reuses one MediaRecorder: microphone source, AMR-NB output written to a file named hello.log
     * under AppContext.path, created if missing. The cap is 60 * 60 * 1000 + 60 * 1000 = 3,660,000
     * ms. Every failure is only printed, so a failed prepare shows up later as an exception caught
     * around start() or stop().
     */
    private void initMediaRecorder() {
        if (mMediaRecorder == null) {
            //实例化录音对象
            mMediaRecorder = new MediaRecorder();
        }
        // 设置音频源为话筒
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // 设置为amr编码格式
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        // 设置音频编码为默认
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        // 设置输出的文件
        File file = new File(AppContext.path, "hello.log");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //设置文件位置
        mMediaRecorder.setOutputFile(file.getAbsolutePath());
        // 设置最大录音时长 61分钟
        mMediaRecorder.setMaxDuration(60 * 60 * 1000 + 60 * 1000);
        try {
            // 准备录音
            mMediaRecorder.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes button taps. The replace, cut, complete and delete actions go through a confirmation
     * dialog or a duration check first.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // The first tap only enters edit mode. After that a tap stops a running take, or asks
            // for confirmation and then starts re-recording the selected range.
            case R.id.btn_replace: // 重录
                if (isTailoring) {
                    if (recorder.isRecording()) {
                        recorder.stop();
                        img_record.setBackgroundResource(R.drawable.recording_1);
                    } else {
                        Button2Dialog dialog = new Button2Dialog(this, R.string.btn_cancel, R.string.btn_start_record,
                                R.string.dialog_rerecord);
                        dialog.show();
                        dialog.setOnDialogClickListener(new OnDialogClickListener() {

                            @Override
                            public void onRightClick(Dialog dialog) {
                                reRecordFile();
                            }

                            @Override
                            public void onLeftClick(Dialog dialog) {
                            }

                            @Override
                            public void onClick(Dialog dialog) {
                            }
                        });
                    }
                } else {
                    isTailoring = true;
                    // Type 2 is the slider mode used while isTailoring is true; completeEdit and
                    // deletion set it back to type 1.
                    seekbarTop.setType(2);
                    playUtil.pause();
                    btn_play_2.setImageResource(R.drawable.btn_play_d);
                }
                break;
            case R.id.btn_complete: // 完成编辑
                Button2Dialog dialog = new Button2Dialog(this, R.string.btn_continue_edit, R.string.btn_confirm,
                        R.string.dialog_complete_radio_edit);
                dialog.show();
                dialog.setOnDialogClickListener(new OnDialogClickListener() {

                    @Override
                    public void onLeftClick(Dialog dialog) {
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        completeEdit();
                    }

                    @Override
                    public void onClick(Dialog dialog) {
                    }
                });

                break;
            // Switches to the edit panel. Any running playback is stopped and rewound first, so
            // playback in edit mode starts fresh from tailorStart.
            case R.id.btn_radio_edit: //编辑
                setViewVisibile(R.id.ll_edit);
                setViewGone(R.id.ll_record);
                ll.setBackgroundColor(Color.parseColor("#E8D5FF"));
                btn_submit.setVisibility(View.INVISIBLE);
                setActivityTitle(R.string.text_record_edit);

                btn_replace.setImageResource(R.drawable.radio_re);
                if (playUtil.isPlaying()) {
                    playUtil.stop();
                    playUtil.setFilePath(AppConfig.TEMP_RECORD_FILE);
                    tv_timeLeft.setText(StringUtils.simpleTime(0));// 更改播放计时view
                    btn_play.setImageResource(R.drawable.btn_play_d);
                    img_record.setBackgroundResource(R.drawable.recording_1);
                }
                isTailoring = true;
                seekbarTop.setType(2);
                playUtil.pause();
                btn_play_2.setImageResource(R.drawable.btn_play_d);
                break;
            case R.id.btn_delete: // 删除
                // Nothing to delete when the player reports zero duration.
                if (playUtil.getDuration() == 0) {
                    return;
                }

                // Makes showDeleteDialog pick the record-deletion text and makes onRightClick
                // actually remove the files.
                isDeleteRecord = true;
                showDeleteDialog();
                break;
            case R.id.btn_radio_cut: // 裁剪
                // Cutting needs more than 3000 ms of audio; at exactly 3000 ms the tap is ignored.
                if (playUtil.getDuration() <= 3000) {
                    return;
                }
                Button2Dialog dialog1 = new Button2Dialog(this, R.string.btn_cancel, R.string.btn_confirm,
                        R.string.dialog_start_radio_edit);
                dialog1.show();
                dialog1.setOnDialogClickListener(new OnDialogClickListener() {

                    @Override
                    public void onLeftClick(Dialog dialog) {
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        tailorRecordFile();
                    }

                    @Override
                    public void onClick(Dialog dialog) {
                    }
                });

                break;
            case R.id.btn_play: // 播放；录制界面
                if (playUtil.getDuration() == 0) {
                    return;
                }

                if (playUtil.isPlaying()) {
                    playUtil.pause();
                    btn_play.setImageResource(R.drawable.btn_play_d);
                    img_record.setBackgroundResource(R.drawable.recording_1);
                } else {
                    playUtil.start();
                    // In edit mode playback always restarts from the left thumb. onPlayerPlaying
                    // pauses it again at tailorEnd.
                    if (isTailoring) {
                        playUtil.seekTo(tailorStart * 1000);
                    }
                    img_record.setBackgroundResource(R.drawable.anim_recording);
                    ((AnimationDrawable) img_record.getBackground()).start();
                    btn_play.setImageResource(R.drawable.btn_playstop);
                }

                break;
            case R.id.btn_play_2: // 播放；编辑界面
                if (playUtil.getDuration() == 0) {
                    return;
                }

                if (playUtil.isPlaying()) {
                    playUtil.pause();
                    btn_play_2.setImageResource(R.drawable.btn_play_d);
                    img_record.setBackgroundResource(R.drawable.recording_1);
                } else {
                    playUtil.start();
                    if (isTailoring) {
                        playUtil.seekTo(tailorStart * 1000);
                    }
                    img_record.setBackgroundResource(R.drawable.anim_recording);
                    ((AnimationDrawable) img_record.getBackground()).start();
                    btn_play_2.setImageResource(R.drawable.btn_playstop);
                }

                break;
            // Toggles a take. A new take is refused once the file reaches an hour; for example
            // 3,599,999 ms gives 3599, which is still under 3600.
            case R.id.btn_record: // 录音
                if (recorder.isRecording()) {
                    recorder.stop();
                    img_record.setBackgroundResource(R.drawable.recording_1);
                } else {
                    if (playUtil.getDuration() / 1000 < 60 * 60) {
                        recorder.start();
                        img_record.setBackgroundResource(R.drawable.anim_recording);
                        ((AnimationDrawable) img_record.getBackground()).start();
                    }
                }
                break;
            case R.id.btn_submit:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * Leaves edit mode and shows the record panel again. The guard stops it while btn_complete is
     * disabled, which cantClick does during a take. It is called from the dialog, from Back and
     * after each cut or re-record.
     */
    private void completeEdit() {
        if (!btn_complete.isEnabled()) {
            return;
        }
        if (isTailoring) {
            isTailoring = false;
            tv_timeLeft.setText(StringUtils.simpleTime(0));
            seekbarTop.setType(1);
        }
        // Stops and reloads the player so the next play starts from the beginning of the file.
        if (playUtil.isPlaying()) {
            playUtil.stop();
            playUtil.setFilePath(AppConfig.TEMP_RECORD_FILE);

            tv_timeLeft.setText(StringUtils.simpleTime(0)); // 更改播放计时view
            btn_play_2.setImageResource(R.drawable.btn_play_d);

            img_record.setBackgroundResource(R.drawable.recording_1);
        }
        setViewVisibile(R.id.ll_record);
        setViewGone(R.id.ll_edit);
        ll.setBackgroundColor(Color.parseColor("#ffffff"));
        btn_submit.setVisibility(View.VISIBLE);
        setActivityTitle(R.string.text_recordactivity_title);
    }

    /**
     * Unlocks every playback and edit control. It runs when a take ends and when the player
     * reports a non-empty file.
     */
    private void canClick() {

        seekbarTop.setEnabled(true);
        btn_radio_edit.setImageResource(R.drawable.radio_edit);
        btn_radio_edit.setEnabled(true);
        btn_radio_cut.setEnabled(true);
        btn_play.setImageResource(R.drawable.btn_play_d);
        btn_play.setEnabled(true);
        setViewEnabled(R.id.btn_delete, true);
        btn_delete.setImageResource(R.drawable.btn_delete_d);
        btn_play_2.setImageResource(R.drawable.btn_play_d);
        btn_play_2.setEnabled(true);
        btn_complete.setEnabled(true);
        btn_submit.setEnabled(true);
    }

    /**
     * Locks the controls while recording or when there is no audio. It leaves the slider's enabled
     * state alone, so onRightClick disables the slider separately.
     */
    private void cantClick() {
        btn_radio_edit.setImageResource(R.drawable.radio_edit);
        btn_radio_edit.setEnabled(false);
        btn_radio_cut.setEnabled(false);
        setViewEnabled(R.id.btn_delete, false);
        btn_delete.setImageResource(R.drawable.btn_delete_d);
        btn_play.setImageResource(R.drawable.btn_play_d);
        btn_play.setEnabled(false);
        btn_play_2.setImageResource(R.drawable.btn_play_d);
        btn_play_2.setEnabled(false);
        btn_complete.setEnabled(false);
        btn_submit.setEnabled(false);
    }

    /**
     * Maps thumb moves to times. For example, with a 120,000 ms file and a maximum of 100, a value
     * of 25 gives 30,000 ms, and in edit mode tailorStart becomes 30.
     */
    MaterialRangeSlider.RangeSliderListener seekbarListenerTop = new MaterialRangeSlider.RangeSliderListener() { // top
        @Override
        public void onMinChanged(int newValue) {
            tv_timeLeft.setText(StringUtils.simpleTime(playUtil.getDuration() * newValue / seekbarTop.getMax()));
            // In edit mode it seeks only when the left thumb passes the current play position;
            // otherwise playback continues and the new start is used on the next play.
            if (isTailoring) {
                tailorStart = playUtil.getDuration() * newValue / seekbarTop.getMax() / 1000;
                if (currentPlayProgress < newValue) {
                    playUtil.seekTo(tailorStart * 1000);
                }
            } else {
                playUtil.seekTo(playUtil.getDuration() * newValue / seekbarTop.getMax());
            }
        }

        // The right thumb only sets the cut end. Playback is stopped there later in
        // onPlayerPlaying.
        @Override
        public void onMaxChanged(int newValue) {
            System.out.println("newValue: " + newValue + " seekbarTop.getMax():" + seekbarTop.getMax() + " tailorEnd:"
                    + tailorEnd);
            tailorEnd = playUtil.getDuration() * newValue / seekbarTop.getMax() / 1000;
            tv_timeRight.setText(StringUtils.simpleTime(playUtil.getDuration() * newValue / seekbarTop.getMax()));
        }
    };

    /**
     * Runs on the thread that creates the activity. It drives the record timer, volume polling,
     * the tail of a cut, and the start of a re-record after reRecordFile has prepared the files.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_TAILOR_COMPLETION:
                    tv_timeLeft.setText(StringUtils.simpleTime(0));
                    showToast(R.string.text_recordactivity_tailor_success);
                    closeLoadingDialog();
                    break;
                // Posts itself again every second while a take runs. The case for recorder message
                // 2 removes the pending message to end the loop.
                case HANDLER_RECORDING:
                    recordTime++;
                    re_recordTime++;
                    if (!isTailoring) {
                        tv_timeRight.setText(StringUtils.postionToTime(recordTime));
                    } else {
                        tv_timeRight.setText(StringUtils.postionToTime(re_recordTime));
                    }
                    // At 3600 seconds the label is pinned to 60:00 and the recorder is stopped
                    // instead of posting another tick.
                    if (recordTime >= 60 * 60) {
                        tv_timeRight.setText("60:00");
                        recorder.stop();
                    } else {
                        handler.sendEmptyMessageDelayed(HANDLER_RECORDING, 1000);
                    }
                    break;
                // Samples the recorder's decibel level every 100 ms and stops posting once the
                // recorder is no longer recording.
                case HANDLER_VOICELINE: //获取音量
                    if (mMediaRecorder != null&&recorder.isRecording()) {
                        voicLine.setVolume(recorder.getDecibel());
                        handler.sendEmptyMessageDelayed(HANDLER_VOICELINE, 100);
                    }

                    break;
                // Starts the replacement take on the UI thread after reRecordFile has left only
                // the head in TEMP_RECORD_FILE, with the same one-hour guard as the record button.
                case HANDLER_RE_RECORDING:
                    if (playUtil.getDuration() / 1000 < 60 * 60) {
                        recorder.start();
                        btn_replace.setImageResource(R.drawable.btn_record_stop);
                        img_record.setBackgroundResource(R.drawable.anim_recording);
                        ((AnimationDrawable) img_record.getBackground()).start();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Ends any running take and pauses playback when the screen is left, so recording never
     * continues in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (recorder.isRecording()) {
            recorder.stop();
        }
        btn_play.setImageResource(R.drawable.btn_play_d);
        playUtil.pause();
    }

    /**
     * Releases the recorder and player and resets the title, category, category_id, image and
     * is_charge preference keys to empty or false.
     */
    @Override
    protected void onDestroy() {
        recorder.stop();
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
        }
        playUtil.release();
        sharedPreferencesUtil.setString("title", "");
        sharedPreferencesUtil.setString("category", "");
        sharedPreferencesUtil.setString("category_id", "");
        sharedPreferencesUtil.setString("image", "");
        sharedPreferencesUtil.setBoolean("is_charge", false);
        // 清理圖片缓存
        CropHelper.clearCacheDir();
        super.onDestroy();
    }

    @Override
    public void onBufferingUpdate(int percent, int duration) {

    }

    /**
     * A file under 1000 ms counts as empty (duration / 1000 is 0), which keeps the controls
     * locked. Otherwise the cut end defaults to the full length.
     */
    @Override
    public void onPlayerPrepared(int duration) {
        tv_timeLeft.setText("00:00");
        tv_timeRight.setText(StringUtils.postionToTime(duration / 1000));
        // 默认播放类型，播放全部，可以改变进度
        if (duration / 1000 > 0) {
            tailorEnd = duration / 1000;
            canClick();
        } else {
            cantClick();
        }
    }

    /**
     * Outside edit mode the slider and time go back to zero; in edit mode the label shows the cut
     * start, where the next play begins.
     */
    @Override
    public void onPlayerCompletion() {
        img_record.setBackgroundResource(R.drawable.recording_1);
        btn_play.setImageResource(R.drawable.btn_play_d);
        btn_play_2.setImageResource(R.drawable.btn_play_d);

        if (!isTailoring) {
            seekbarTop.reset();
            tv_timeLeft.setText(StringUtils.simpleTime(0));
        } else {
            tv_timeLeft.setText(StringUtils.simpleTime(tailorStart * 1000));
        }
    }

    /**
     * Shows the position plus one second. The position is converted to slider units; for example,
     * 30,000 of 120,000 ms with a maximum of 100 gives 25.
     */
    @Override
    public void onPlayerPlaying(int postion, int duration) {
        tv_timeLeft.setText(StringUtils.simpleTime(postion + 1000));
        currentPlayProgress = seekbarTop.getMax() * postion / duration;// 获取当前位置,用于检测是否右侧进度条拖动到当前位置的左侧
        // 全部播放，可以拖动进度
        if (!isTailoring) {
            tv_timeRight.setText(StringUtils.simpleTime(duration));

            seekbarTop.setMinProgress(currentPlayProgress);
        } else {
            // 裁剪中，播放到裁剪终点时暂停并回到起点
            if (isTailoring && playUtil.isPlaying() && postion >= tailorEnd * 1000) {
                playUtil.pause();
                img_record.setBackgroundResource(R.drawable.recording_1);
                playUtil.seekTo(tailorStart * 1000);
                btn_play_2.setImageResource(R.drawable.btn_play_d);
            }
        }
    }

    /**
     * Publishing needs at least 3000 ms; the length in milliseconds goes to RecordPublishActivity
     * under the key duration.
     */
    private void submit() {
        if (playUtil.getDuration() < 3000) { //小于3秒
            showToast(R.string.text_recordactivity_time3_prompt);
            return;
        }
        Bundle bundle=new Bundle();
        bundle.putInt("duration",playUtil.getDuration());
        openActivity(RecordPublishActivity.class,bundle);
    }

    /**
     * Builds a music-stream player that prepares asynchronously and sets its volume from
     * volumePercent. Any exception is only printed, and the player is returned in whatever state
     * it reached.
     */
    private MediaPlayer getMediaPlayer(String path) {
        MediaPlayer mediaPlayer = null;
        try {
            mediaPlayer = new MediaPlayer();
            // 设置播放的声音流为音乐
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();

            float volume = volumePercent / 100.0f;
            mediaPlayer.setVolume(volume, volume);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaPlayer;
    }

    /**
     * Cuts out the span between the thumbs on a background thread. The head [0, startFrame) and
     * tail [endFrame, total) are written out and joined, in array order, into TEMP_RECORD_FILE.
     * For example, at 44,100 Hz with 1152 samples per frame and a range of 10 to 20 s, the cut
     * falls at frames 383 and 766.
     */
    private void tailorRecordFile() {
        showLoadingDialog(R.string.text_recordactivity_tailoring, false);
        new Thread() {
            @Override
            public void run() {
                File tempTailorFile1 = new File(AppConfig.TEMP_TAILOR_FILE_1);
                File tempTailorFile2 = new File(AppConfig.TEMP_TAILOR_FILE_2);
                String[] strs = {AppConfig.TEMP_TAILOR_FILE_1, AppConfig.TEMP_TAILOR_FILE_2};
                try {
                    mSoundFile = (CheapMP3) CheapSoundFile.create(AppConfig.TEMP_RECORD_FILE, null);
                    mSampleRate = mSoundFile.getSampleRate();
                    mSamplesPerFrame = mSoundFile.getSamplesPerFrame();

                    int startFrame = secondsToFrames(tailorStart);
                    int endFrame = secondsToFrames(tailorEnd);
                    int totalFrame = mSoundFile.getNumFrames();

                    mSoundFile.WriteFile(tempTailorFile1, 0, startFrame);
                    System.out.println("startFrame:" + startFrame + " endFrame:" + endFrame + " totalFrame:"
                            + totalFrame);
                    mSoundFile.WriteFile(tempTailorFile2, endFrame, totalFrame - endFrame);
                    FileUtil.deleteFile(AppConfig.TEMP_RECORD_FILE);
                    // The original is deleted before combining, so the head and tail pieces are
                    // the only content of the new file.
                    FileUtil.combine(AppConfig.TEMP_RECORD_FILE, strs);
                    FileUtil.deleteFile(AppConfig.TEMP_TAILOR_FILE_1);
                    FileUtil.deleteFile(AppConfig.TEMP_TAILOR_FILE_2);
                    playUtil.setFilePath(AppConfig.TEMP_RECORD_FILE);
                    handler.sendEmptyMessage(HANDLER_TAILOR_COMPLETION);
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() { public void run() { showToast(R.string.text_error_radio_cut); } });
                    FileUtil.deleteFile(AppConfig.TEMP_TAILOR_FILE_1);
                    FileUtil.deleteFile(AppConfig.TEMP_TAILOR_FILE_2);
                    closeLoadingDialog();
                }

                // Runs after both success and failure. It leaves edit mode and re-enters it
                // through the edit button, so the panel and slider reset to the new file.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        tv_timeLeft.setText(StringUtils.simpleTime(0));
                        completeEdit();
                        btn_radio_edit.performClick();
                        closeLoadingDialog();
                    }
                });

            }
        }.start();

    }

    /**
     * Prepares a re-record: the head goes to TAILOR_FILE_1 and becomes TEMP_RECORD_FILE, and the
     * tail stays in TAILOR_FILE_2 until reRecordFileFinish joins it back. The recorder is started
     * through the handler so it starts on the UI thread.
     */
    private void reRecordFile() {
        showLoadingDialog(R.string.text_loading, false);
        new Thread() {
            @Override
            public void run() {
                try {
                    mSoundFile = (CheapMP3) CheapSoundFile.create(AppConfig.TEMP_RECORD_FILE, null);
                    mSampleRate = mSoundFile.getSampleRate();
                    mSamplesPerFrame = mSoundFile.getSamplesPerFrame();

                    int startFrame = secondsToFrames(tailorStart);
                    int endFrame = secondsToFrames(tailorEnd);
                    int totalFrame = mSoundFile.getNumFrames();
                    File tempTailorFile1 = new File(AppConfig.TEMP_TAILOR_FILE_1);
                    File tempTailorFile2 = new File(AppConfig.TEMP_TAILOR_FILE_2);
                    String[] strs = {AppConfig.TEMP_TAILOR_FILE_1, AppConfig.TEMP_TAILOR_FILE_2};
                    mSoundFile.WriteFile(tempTailorFile1, 0, startFrame);
                    System.out.println("startFrame:" + startFrame + " endFrame:" + endFrame + " totalFrame:"
                            + totalFrame);
                    // TAILOR_FILE_2 has to survive until the take ends; only this worker's failure
                    // path or reRecordFileFinish deletes it.
                    mSoundFile.WriteFile(tempTailorFile2, endFrame, totalFrame - endFrame);
                    FileUtil.deleteFile(AppConfig.TEMP_RECORD_FILE);
                    FileUtil.copyFile(AppConfig.TEMP_TAILOR_FILE_1, AppConfig.TEMP_RECORD_FILE);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeLoadingDialog();
                        }
                    });
                    handler.sendEmptyMessage(HANDLER_RE_RECORDING);
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() { public void run() { showToast(R.string.text_error_radio_cut); } });
                    FileUtil.deleteFile(AppConfig.TEMP_TAILOR_FILE_1);
                    FileUtil.deleteFile(AppConfig.TEMP_TAILOR_FILE_2);
                    closeLoadingDialog();
                }

            }
        }.start();
    }

    /**
     * Called when a re-record take ends: appends the saved tail to the new head-plus-take file,
     * reloads the player and removes the pieces.
     */
    private void reRecordFileFinish() {
        showLoadingDialog(R.string.text_loading, false);
        new Thread() {
            @Override
            public void run() {
                try {
                    String[] strs = {AppConfig.TEMP_RECORD_FILE, AppConfig.TEMP_TAILOR_FILE_2};
                    // The join is written to a separate copy because TEMP_RECORD_FILE is itself
                    // one of the inputs; the copy then replaces it.
                    FileUtil.combine(AppConfig.TEMP_RECORD_FILE_COPY, strs);
                    FileUtil.copyFile(AppConfig.TEMP_RECORD_FILE_COPY, AppConfig.TEMP_RECORD_FILE);
                    playUtil.setFilePath(AppConfig.TEMP_RECORD_FILE);
                    FileUtil.deleteFile(AppConfig.TEMP_RECORD_FILE_COPY);
                    FileUtil.deleteFile(AppConfig.TEMP_TAILOR_FILE_1);
                    FileUtil.deleteFile(AppConfig.TEMP_TAILOR_FILE_2);
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() { public void run() { showToast(R.string.text_error_radio_combine); } });
                    FileUtil.deleteFile(AppConfig.TEMP_RECORD_FILE_COPY);
                    closeLoadingDialog();
                }
                // Like the end of a cut, this runs after either outcome and resets the edit panel
                // to the joined file.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        tv_timeLeft.setText(StringUtils.simpleTime(0));
                        completeEdit();
                        btn_radio_edit.performClick();
                        closeLoadingDialog();
                    }
                });
            }
        }.start();
    }

    /**
     * Convert the given number of seconds into a frame count. If your time
     * values are MM:SS or HH:MM:SS, you should first convert to seconds.
     *
     * @param seconds the time in seconds
     * @return the frame count
     */
    public int secondsToFrames(int seconds) {
        // Rounds to the nearest frame. For example, 10 s at 44,100 Hz with 1152 samples per frame
        // gives 441,000 / 1152 = 382.8, which becomes 383.
        return (int) (1.0 * seconds * mSampleRate / mSamplesPerFrame + 0.5);
    }

    /**
     * The activity itself listens to this dialog, so confirming lands in onRightClick.
     */
    private void showDeleteDialog() {
        int text = R.string.dialog_delete_music;
        if (isDeleteRecord) {
            text = R.string.dialog_delete_record;
        }
        Button2Dialog dialog = new Button2Dialog(RecordActivity.this, R.string.btn_no, R.string.btn_yes,
                text);
        dialog.show();
        dialog.setOnDialogClickListener(RecordActivity.this);
    }

    /**
     * On confirmation every temp file is removed, the player is pointed at the now-missing path,
     * and the screen returns to its empty state. The success toast is shown in both branches.
     */
    @Override
    public void onRightClick(Dialog dialog) {
        playUtil.pause();
        if (isDeleteRecord) {
            FileUtil.deleteFile(AppConfig.TEMP_RECORD_FILE);
            FileUtil.deleteFile(AppConfig.TEMP_TAILOR_FILE_1);
            FileUtil.deleteFile(AppConfig.TEMP_TAILOR_FILE_2);
            FileUtil.deleteFile(AppConfig.TEMP_RECORD_FILE_COPY);
            playUtil.setFilePath(AppConfig.TEMP_RECORD_FILE);
            seekbarTop.setType(1);
            seekbarTop.setEnabled(false);
            tv_timeLeft.setText("00:00");
            tv_timeRight.setText("00:00");
            voicLine.reset();
            cantClick();
        }
        showToast(R.string.dialog_delete_success);
    }

    /**
     * While editing, Back only leaves edit mode; otherwise it goes through the exit check.
     */
    @Override
    public void onBackPressed() {
        if (!isTailoring) {
            showExitDialog();
        } else {
            completeEdit();
        }
    }

    @Override
    public void onBack(View view) {
        if (!isTailoring) {
            showExitDialog();
        } else {
            completeEdit();
        }
    }

    /**
     * Leaves at once when no recording file exists. Otherwise it asks first and deletes the
     * recording before finishing.
     */
    private void showExitDialog() {
        File tempFile = new File(AppConfig.TEMP_RECORD_FILE);
        if (!tempFile.exists()) {
            finish();
        } else {
            Button2Dialog dialog2 = new Button2Dialog(this, R.string.btn_cancel,
                    R.string.dialog_recordactivity_btn_right, R.string.dialog_recordactivity_msg);
            dialog2.show();
            dialog2.setOnDialogClickListener(new OnDialogClickListener() {

                @Override
                public void onLeftClick(Dialog dialog) {
                }

                @Override
                public void onRightClick(Dialog dialog) {
                    FileUtil.deleteFile(AppConfig.TEMP_RECORD_FILE);
                    finish();
                }

                @Override
                public void onClick(Dialog dialog) {
                }
            });
        }
    }

    /**
     * Only the right button of the delete dialog triggers an action; the middle and left callbacks
     * do nothing.
     */
    @Override
    public void onClick(Dialog dialog) {
    }

    @Override
    public void onLeftClick(Dialog dialog) {
    }

}
