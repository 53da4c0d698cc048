/*
 * Fills one radio-list row for each RecordAudioInfo. The row gets a category-prefixed title, the
 * identity name with the nickname, a friendly update time, a labelled duration, a round head image
 * and a play icon that differs for charged records. Each call to convert sets every view it
 * touches, so a recycled row does not keep text or icons from an earlier item.
 */
package com.lorlevo.app.adapter;

import android.content.Context;

import com.lorlevo.app.bean.RecordAudioInfo;
import com.lorlevo.app.util.StringUtils;
import com.thevoicelover.app.R;

import java.util.List;

public class FMGridAdapter extends CommonAdapter<RecordAudioInfo> {

    public FMGridAdapter(Context context, List<RecordAudioInfo> datas) {
        super(context, R.layout.adapter_radio_list, datas);
    }

    @Override
    public void convert(ViewHolder helper, RecordAudioInfo item, int position) {
        // The separator is a full-width colon.
        helper.setText(R.id.tv_title, item.getCategory() + "：" + item.getTitle());
        helper.setText(R.id.tv_name, item.getIdentity_name() + "：" + item.getNickname());
        helper.setText(R.id.tv_time, StringUtils.friendly_time2(item.getUpdatetime()));
        // Duration is multiplied by 1000 before formatting, e.g. 90 becomes 90000.
        helper.setText(R.id.tv_duration, getString(R.string.text_duration) + StringUtils.simpleTime(item.getDuration() * 1000));
        // This stays null when neither file nor file2 is set.
        String file = null;
        // file is checked first, and file2 is read only when file is empty.
        if (!StringUtils.isEmpty(item.getFile())) {
            file = item.getFile();
        } else if (!StringUtils.isEmpty(item.getFile2())) {
            file = item.getFile2();
        }
        helper.setHeadImageUrl(R.id.img_head, file);
        // Both branches set the icon because rows are recycled; setting only the charged case
        // would leave a stale icon on free records.
        if (item.isCharge()) {
            helper.setImageResource(R.id.img_play, R.drawable.formplay_r);
        } else {
            helper.setImageResource(R.id.img_play, R.drawable.btn_form_play);
        }
    }


}
