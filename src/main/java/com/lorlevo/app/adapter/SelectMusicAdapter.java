/*
 * Shows each EffectInfo's file name beside a play button; PlayClickListener gets the adapter and
 * item, and the button icon follows the item's isPlaying flag.
 */
package com.lorlevo.app.adapter;

import android.content.Context;
import android.widget.ImageButton;

import com.lorlevo.app.bean.EffectInfo;
import com.thevoicelover.app.R;

import java.util.List;

public class SelectMusicAdapter extends CommonAdapter<EffectInfo> {

    public SelectMusicAdapter(Context context, List<EffectInfo> datas) {
        super(context, R.layout.adapter_select_music, datas);
    }

    @Override
    public void convert(ViewHolder helper, final EffectInfo item, final int position) {
        helper.setText(R.id.tv_name, item.getFileName());
        ImageButton imgButton = helper.getView(R.id.btn_play);
        imgButton.setOnClickListener(new PlayClickListener(this, item));
        // The icon is set only while binding, so a changed isPlaying flag shows only after the row
        // is rebound.
        if (item.isPlaying()) {
            imgButton.setImageResource(R.drawable.btn_playstop);
        } else {
            imgButton.setImageResource(R.drawable.btn_play_d);
        }
    }


}
