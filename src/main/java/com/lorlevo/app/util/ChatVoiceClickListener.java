package com.lorlevo.app.util;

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
    }


}
