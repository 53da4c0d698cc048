/*
 * Lists chat voice strings, labelling each row with text_chat_voice plus its 1-based position in
 * Chinese numerals, and gives the audition button a listener holding the adapter, item and both
 * views.
 */
package com.lorlevo.app.adapter;

import android.content.Context;
import android.widget.TextView;

import com.lorlevo.app.util.StringUtils;
import com.thevoicelover.app.R;

import java.util.List;

public class ChatVoiceAdapter extends CommonAdapter<String> {

    public ChatVoiceAdapter(Context context, List<String> datas) {
        super(context, R.layout.adapter_chat_voice, datas);
    }

    @Override
    public void convert(ViewHolder helper, final String item, final int position) {
        final TextView tv_name = helper.getView(R.id.tv_name);
        final TextView btn_audition = helper.getView(R.id.btn_audition);
        // Position 0 is shown as one.
        tv_name.setText(getString(R.string.text_chat_voice) + StringUtils.numberToChinese(position + 1));

        btn_audition.setOnClickListener(new AuditionClickListener(this, item, tv_name, btn_audition));
    }
}
