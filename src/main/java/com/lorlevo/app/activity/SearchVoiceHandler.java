/*
 * Runs the voice-search recorder's timer and volume meter by posting delayed messages back to
 * itself, reading and writing SearchVoiceActivity's fields. A HANDLER_RECORDING message advances
 * the seconds count once a second and stops the MP3 recorder at 15 seconds. A HANDLER_VOICELINE
 * message refreshes the volume line every 100 ms while recording continues.
 */
package com.lorlevo.app.activity;

import android.os.Handler;
import android.os.Message;

import com.lorlevo.app.util.StringUtils;

/**
 * 声音搜索录音计时与音量：每秒计时（满15秒停止录音），录音中每100毫秒刷新音量线。
 */
class SearchVoiceHandler extends Handler {

    static final int HANDLER_RECORDING = 1002;
    static final int HANDLER_VOICELINE = 1003;
    /** 录音最大时间，单位秒 */
    private static final int MAX_SECONDS = 15;

    private final SearchVoiceActivity activity;

    SearchVoiceHandler(SearchVoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case HANDLER_RECORDING:
                activity.recordedSeconds++;
                activity.timeRightText.setText(StringUtils.postionToTime(activity.recordedSeconds));
                if (activity.recordedSeconds >= MAX_SECONDS) {
                    // Pins the label at the limit. No further tick is posted, which ends the
                    // one-second loop.
                    activity.timeRightText.setText("00:15");
                    activity.mp3Recorder.stop();
                } else {
                    sendEmptyMessageDelayed(HANDLER_RECORDING, 1000);
                }
                break;
            case HANDLER_VOICELINE:
                // Once recording has stopped, the message is not sent again, so the 100 ms loop
                // ends on its own.
                if (activity.mediaRecorder != null && activity.mp3Recorder.isRecording()) {
                    activity.voiceLineView.setVolume(activity.mp3Recorder.getDecibel());
                    sendEmptyMessageDelayed(HANDLER_VOICELINE, 100);
                }
                break;
            default:
                break;
        }
    }
}
