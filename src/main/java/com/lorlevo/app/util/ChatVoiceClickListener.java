package com.lorlevo.app.util;

import android.net.Uri;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import io.rong.message.VoiceMessage;

public class ChatVoiceClickListener implements View.OnClickListener {
    private VoiceMessage voiceMessage;
    private ImageView imageView;
    private BaseAdapter adapter;
    public ChatVoiceClickListener(VoiceMessage voiceMessage, ImageView imageView, BaseAdapter adapter){
        this.voiceMessage = voiceMessage;
        this.imageView = imageView;
        this.adapter = adapter;
    }
    @Override
    public void onClick(View v) {
        // plays (or pauses, on a second tap) the message's audio; the bubble icon shows the state
        Uri uri = voiceMessage.getUri();
        if (uri != null) {
            PlayUtil.getInstence().startPlayVoice("file".equals(uri.getScheme()) ? uri.getPath() : uri.toString(), imageView);
        }
    }


}
