/*
 * Holds one row's EffectInfo and, on each tap, hands it with the SelectMusicAdapter to the single
 * PlayUtil instance. Playback state is kept by PlayUtil, not by this listener.
 */
package com.lorlevo.app.adapter;

import android.view.View;

import com.lorlevo.app.bean.EffectInfo;
import com.lorlevo.app.util.PlayUtil;

/**
 * 试听音效：点同一项暂停/继续，点另一项换成它播放；列表的播放图标随之刷新。
 */
class PlayClickListener implements View.OnClickListener {

    private final SelectMusicAdapter adapter;
    private final EffectInfo item;

    PlayClickListener(SelectMusicAdapter adapter, EffectInfo item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        PlayUtil.getInstence().start(item, adapter);
    }
}
