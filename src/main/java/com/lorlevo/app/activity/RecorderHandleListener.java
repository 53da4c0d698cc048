/*
 * Switches the voice search page between recording and playback in response to recorder messages.
 * Codes 1 and 4 start recording, lock the player controls and start the timer and voice-line
 * ticks. Code 2 stops the ticks and loads the recorded file into the player. Other codes are
 * ignored.
 */
package com.lorlevo.app.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lorlevo.app.AppConfig;
import com.thevoicelover.app.R;

/**
 * 声音搜索的录音状态：1/4 录音开始（计时、音量线、锁住播放），2 录音文件写完（载入播放器、解锁播放）。
 */
class RecorderHandleListener extends Handler {

    private final SearchVoiceActivity activity;

    RecorderHandleListener(SearchVoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
            case 4:
                // A failing start is only logged; the page still switches to the recording state.
                try {
                    activity.mediaRecorder.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // takes are appended: the count goes on from the length already recorded
                activity.recordedSeconds = activity.musicService.getDuration() / 1000;
                // The first timer tick comes one second later; the voice line starts at once.
                activity.handler.sendEmptyMessageDelayed(SearchVoiceHandler.HANDLER_RECORDING, 1000);
                activity.handler.sendEmptyMessage(SearchVoiceHandler.HANDLER_VOICELINE);
                activity.voiceLineView.setVisibility(View.VISIBLE);
                activity.recordButton.setImageResource(R.drawable.btn_record_stop);
                activity.musicService.pause();
                activity.timeLeftText.setText("00:00");
                activity.progressSlider.setVisibility(View.GONE);
                activity.disablePlayControls();
                break;
            case 2:
                activity.timeLeftText.setText("00:00");
                // Removing the pending ticks stops both loops; without this the timer and the
                // voice line would keep updating.
                activity.handler.removeMessages(SearchVoiceHandler.HANDLER_RECORDING);
                activity.handler.removeMessages(SearchVoiceHandler.HANDLER_VOICELINE);
                activity.voiceLineView.setVisibility(View.GONE);
                activity.recordButton.setImageResource(R.drawable.btn_record_start);
                // The player now points at the temp record file, so the new take can be played.
                activity.musicService.setFilePath(AppConfig.TEMP_RECORD_FILE);
                activity.progressSlider.setVisibility(View.VISIBLE);
                activity.progressSlider.setEnabled(true);
                activity.enablePlayControls();
                break;
            default:
                break;
        }
    }
}
