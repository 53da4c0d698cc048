/*
 * Click handler for a chat voice row's audition button. It passes the voice URL and the row's name
 * and button views to PlayUtil.startPlayVoice, which plays the voice and updates those views.
 */
package com.lorlevo.app.adapter;

import android.view.View;
import android.widget.TextView;

import com.lorlevo.app.util.PlayUtil;

/**
 * 试听聊天语音：播放这一条，名字和按钮变为"播放中"；再点暂停。
 */
class AuditionClickListener implements View.OnClickListener {

    private final String url;
    private final TextView tv_name, btn_audition;

    AuditionClickListener(ChatVoiceAdapter adapter, String url, TextView tv_name, TextView btn_audition) {
        this.url = url;
        this.tv_name = tv_name;
        this.btn_audition = btn_audition;
    }

    @Override
    public void onClick(View v) {
        PlayUtil.getInstence().startPlayVoice(url, tv_name, btn_audition);
    }
}
