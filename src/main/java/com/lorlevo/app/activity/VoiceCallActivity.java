/*
 * A bottom-anchored, non-cancelable Dialog shows an in-call screen for an OPInfo, with mute,
 * speaker and hang-up controls. onCreate must run first: it sets the content view, fetches the
 * sensor, power and audio services, registers for proximity events, turns the speakerphone off in
 * MODE_IN_COMMUNICATION and then binds the views. Proximity readings acquire or release a
 * PROXIMITY_SCREEN_OFF_WAKE_LOCK so the screen turns off while something is near. dismiss restores
 * MODE_NORMAL, unmutes the microphone, frees the wake lock and unregisters the sensor listener.
 */
package com.lorlevo.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlevo.app.R;
import com.lorlevo.app.bean.OPInfo;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.util.TDevice;
import com.lorlevo.app.widget.OnDialogClickListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

public class VoiceCallActivity extends Dialog implements
        SensorEventListener, OnClickListener {
    private AudioManager audioManager;
    Context context;
    /**
     * Tracks what the speaker and mute toggles last set; both start false, matching the speaker
     * being turned off in onCreate.
     */
    private boolean speakerOn;
    private boolean micMuted;
    private ImageView speakerButton;
    private ImageView muteButton;
    /**
     * Optional; the hang-up button notifies it before the dialog closes.
     */
    private OnDialogClickListener dialogClickListener;
    private TextView dialogMsgView,opNameView;
    ImageView headImage;
    private OPInfo opInfo;
    private SensorManager sensorManager;
    private PowerManager powerManager = null;
    private WakeLock wakeLock = null;

    public VoiceCallActivity(Context context) {
        super(context, R.style.MyDialog);
        this.context = context;

    }

    /**
     * opInfo may be null, in which case no name is shown and no cover request is made.
     */
    public VoiceCallActivity(Context context, OPInfo opInfo) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.opInfo = opInfo;
    }

    /**
     * Fallback when there is no head image URL: posts the operator id to the cover endpoint and
     * leaves the response to OpCoverCallback, which is given this dialog.
     */
    private void loadOpCover() {
        if (opInfo != null) {
            RequestParams params = new RequestParams();
            params.put("OpID", opInfo.getOpid());
            AsyncHttpClient client = new AsyncHttpClient();
            client.post("http://service.example/api/api_get_op_cover.php", params, new OpCoverCallback(this));
        }
    }

    protected void closeSpeakerOn() {
        try {
            // audioManager is null until onCreate assigns it, so calls made earlier do nothing;
            // exceptions are printed and swallowed.
            if (audioManager != null) {
                if (audioManager.isSpeakerphoneOn()) {// 原来是开启状态，则关闭
                    audioManager.setSpeakerphoneOn(false);
                }
                // The mode is set to MODE_IN_COMMUNICATION whether or not the speaker was on.
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // audioManager and wakeLock are assigned in onCreate, so this relies on the dialog having
        // been shown.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setMicrophoneMute(false);
        if (sensorManager != null) {
            // The lock is released only if held, because releasing an unheld wake lock throws.
            if (wakeLock.isHeld()) wakeLock.release();
            sensorManager.unregisterListener(this);
        }
    }

    protected void initView() {
        headImage = (ImageView) findViewById(R.id.iv_head);
        opNameView = (TextView) findViewById(R.id.tv_caller_name);
        dialogMsgView = (TextView) findViewById(R.id.dialog_msg_view);
        muteButton = (ImageView) findViewById(R.id.concert_mute);
        speakerButton = (ImageView) findViewById(R.id.concert_speaker);
        View hangUpView = findViewById(R.id.concert_cancel_callout);

        muteButton.setOnClickListener(this);
        speakerButton.setOnClickListener(this);
        hangUpView.setOnClickListener(this);

        if (opInfo != null) {
            opNameView.setVisibility(View.VISIBLE);
            opNameView.setText(opInfo.getOp_name());
        }
        // A missing opInfo or an empty head image URL both lead to loadOpCover, which itself
        // ignores a null opInfo.
        if (opInfo != null && !StringUtils.isEmpty(opInfo.getOp_head_img()))
            GlideUtil.load_head(context, opInfo.getOp_head_img(), headImage);
        else
            loadOpCover();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.concert_mute:
                // Each tap flips micMuted and applies the new state to the system microphone mute.
                if (micMuted) {
                    muteButton.setImageResource(R.drawable.ic_mic_muted);
                    audioManager.setMicrophoneMute(false);
                    micMuted = false;
                } else {
                    muteButton.setImageResource(R.drawable.ic_mic_open);
                    audioManager.setMicrophoneMute(true);
                    micMuted = true;
                }
                break;
            case R.id.concert_speaker:
                // openSpeakerOn and closeSpeakerOn both keep MODE_IN_COMMUNICATION, so only the
                // speakerphone routing changes.
                if (speakerOn) {
                    closeSpeakerOn();
                    speakerButton
                            .setImageResource(R.drawable.ic_mic_speaker_closed);
                    speakerOn = false;
                } else {
                    openSpeakerOn();
                    speakerButton.setImageResource(R.drawable.ic_mic_speaker);
                    speakerOn = true;
                }
                break;
            case R.id.concert_cancel_callout:
                // The listener runs before dismiss, so it is called while the audio mode and mute
                // state are still unchanged.
                if (dialogClickListener != null) {
                    dialogClickListener.onClick(this);
                }
                dismiss();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_call);
        // 注册传感器
        sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        // 取得电源管理对象
        powerManager = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        // 取得WakeLock实例
        wakeLock = this.powerManager.newWakeLock(
                PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MyPower");
        //触发传感器，参数一:SensorEventListener的实现类对象,参数2从传感器中取得数据的时间间隔
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
                sensorManager.SENSOR_DELAY_NORMAL);
        // Back presses do not close the dialog; closing goes through the hang-up button or an
        // explicit dismiss call.
        setCancelable(false);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Full width, and the screen height minus the status bar height, so with bottom gravity
        // the window fills everything below the status bar.
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                TDevice.getScreenHeight() - TDevice.getStatuBarHeight());//底部补满状态栏
        audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        // Every call starts with the speakerphone off, matching speakerOn's initial false.
        closeSpeakerOn();
        // initView comes after setContentView, since it looks up views in the inflated layout.
        initView();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] its = event.values;
        System.out.println("its array:" + its + "sensor type :"
                + event.sensor.getType() + " proximity type:"
                + Sensor.TYPE_PROXIMITY);
        // A reading of exactly 0.0 counts as near and any other value as far; a sensor reporting
        // 0.0 and then 5.0 acquires and then releases the lock.
        if (its != null && event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            if (its[0] == 0.0) {// 贴近手机
                // Checking isHeld first keeps repeated near or far events from acquiring twice or
                // releasing an unheld lock.
                if (wakeLock.isHeld()) {
                    return;
                } else {
                    wakeLock.acquire();// 申请设备电源锁
                }
            } else {// 远离手机
                if (!wakeLock.isHeld()) {
                    return;
                } else {
                    // With reference counting off, this single release frees the lock however many
                    // acquires preceded it.
                    wakeLock.setReferenceCounted(false);
                    wakeLock.release(); // 释放设备电源锁
                }
            }
        }
    }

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

    public void setDialogMsg(String msg) {
        // dialogMsgView is bound in initView, so this must be called after the dialog has been
        // created.
        dialogMsgView.setText(msg);
    }

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        dialogClickListener = listener;
    }
}
