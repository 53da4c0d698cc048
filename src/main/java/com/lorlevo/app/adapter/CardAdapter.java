/*
 * Binds each RadioAnnouncerInfo in the list to a card inflated from adapter_card, filling in
 * nickname, place, computed age and slogan, and handing the entry to the chat, call and listen
 * click listeners. The call button's state is settled in layers: SIP registration first, then the
 * online, opStat and connectStat flags, then a final identity and allow_talk gate that can only
 * disable it. The photo loads through GlideUtil, with a placeholder picked from the logged-in
 * user's gender and an ImageLoadCallback that gets the adapter and the entry. The constructor
 * stores the caller's list itself, not a copy, so later changes to it show up once the adapter is
 * notified.
 */
package com.lorlevo.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.util.CallPhoneButtonClickUtil;
import com.lorlevo.app.util.ChatButtonClickUtil;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.PortSipSdkHelper;
import com.lorlevo.app.util.StringUtils;
import com.thevoicelover.app.R;

import java.util.List;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.ViewHolder> {
    /**
     * Must be an Activity, because onBindViewHolder casts it for CallPhoneButtonClickUtil; any
     * other Context throws ClassCastException on the first bind.
     */
    Context context;
    private List<RadioAnnouncerInfo> announcers;

    public CardAdapter(List<RadioAnnouncerInfo> announcers, Context context) {
        this.announcers = announcers;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return announcers.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        final RadioAnnouncerInfo rai = announcers.get(i);
        viewHolder.chatButton.setOnClickListener(new ChatButtonClickUtil(context, rai));
        // Any gender other than exactly "F" gets the "he" text.
        if (!rai.getGender().equals("F")) {
            viewHolder.tv_want.setText(context.getString(R.string.text_he_want));
        } else {
            viewHolder.tv_want.setText(context.getString(R.string.text_she_want));
        }
        // Held views are recycled, so the button is re-enabled on each bind to clear a disabled
        // state left by an earlier entry; the checks below may disable it again.
        viewHolder.callButton.setEnabled(true);
        viewHolder.callButton.setOnClickListener(new CallPhoneButtonClickUtil((Activity) context, rai));
        viewHolder.listenButton.setOnClickListener(new VoiceClickListener(this, rai));

        // The charged chat icon appears only when msg_charge is exactly "Y"; empty or null falls
        // back to the plain icon.
        if (!TextUtils.isEmpty(rai.getMsg_charge()) && rai.getMsg_charge().equals("Y")) {
            viewHolder.chatButton.setImageResource(R.drawable.btn_per_chat_charge_seleter);
        } else {
            viewHolder.chatButton.setImageResource(R.drawable.btn_per_chat_seleter);
        }

        // When zh_tw is present it replaces the city after the country.
        if (rai.getZh_tw() != null) {
            viewHolder.tn_place.setText(rai.getCountry() + " " + rai.getZh_tw());
        } else {
            viewHolder.tn_place.setText(rai.getCountry() + " " + rai.getCity());
        }
        viewHolder.tn_nick.setText(rai.getNickname());
        // The parts are joined with hyphens and no padding is added here, so year 1990, month 5,
        // day 3 becomes "1990-5-3" before StringUtils.getAge parses it.
        String birth = rai.getBirth_year() + "-" + rai.getBirth_month() + "-" + rai.getBirth_day();
        String age = StringUtils.getAge(birth) + context.getString(R.string.text_age_unit);
        viewHolder.tn_age.setText(age);

        if (rai.getSlogan() != null) {
            viewHolder.tn_desc.setVisibility(View.VISIBLE);
            viewHolder.tn_desc.setText(rai.getSlogan());
        } else {
            // INVISIBLE keeps the slogan's space in the layout, so cards without a slogan keep the
            // same height.
            viewHolder.tn_desc.setVisibility(View.INVISIBLE);
        }

        // Only the branch where online is "Y", opStat is "Y" and connectStat is "N" leaves the
        // button enabled; every other path shows sbtcall_off and disables it.
        if (!PortSipSdkHelper.isRegisterSuccess()) {
            viewHolder.callButton.setImageResource(R.drawable.sbtcall_off);
            viewHolder.callButton.setEnabled(false);
        } else if (rai.getOnline().equals("Y")) {
            if (rai.getOpStat() != null && rai.getOpStat().equals("Y") && rai.getConnectStat() != null && rai.getConnectStat().equals("N")) {
                // The charged call icon needs talk_charge to be exactly "Y".
                if (!TextUtils.isEmpty(rai.getTalk_charge()) && rai.getTalk_charge().equals("Y")) {
                    viewHolder.callButton.setImageResource(R.drawable.btn_sbtcall_charge_seleter);
                } else {
                    viewHolder.callButton.setImageResource(R.drawable.btn_sbtcall_seleter);
                }
                if (rai.getIdentity() != 3) {
                    viewHolder.callButton.setImageResource(R.drawable.sbtcall_off);
                    viewHolder.callButton.setEnabled(false);
                }
            } else if (rai.getOpStat() != null && rai.getOpStat().equals("Y") && rai.getConnectStat() != null && rai.getConnectStat().equals("Y")) {
                viewHolder.callButton.setImageResource(R.drawable.sbtcall_off);
                viewHolder.callButton.setEnabled(false);
            } else {
                viewHolder.callButton.setImageResource(R.drawable.sbtcall_off);
                viewHolder.callButton.setEnabled(false);
            }
        } else {
            viewHolder.callButton.setImageResource(R.drawable.sbtcall_off);
            viewHolder.callButton.setEnabled(false);
        }

        // This gate runs after every branch above and can only disable. Traced through, the call
        // button stays enabled only when registration succeeded, online is "Y", opStat is "Y",
        // connectStat is "N", identity is 3 and allow_talk is "1".
        if (rai.getIdentity() != 3 || StringUtils.isEmpty(rai.getAllow_talk()) || !rai.getAllow_talk().equals("1")) {
            viewHolder.callButton.setImageResource(R.drawable.sbtcall_off);
            viewHolder.callButton.setEnabled(false);
        }

        // A voice value must be present for the listen button to be usable.
        if (!StringUtils.isEmpty(rai.getVoice())) {
            viewHolder.listenButton.setImageResource(R.drawable.btn_listenme_seleter);
            viewHolder.listenButton.setEnabled(true);
        } else {
            viewHolder.listenButton.setImageResource(R.drawable.sbtlistenme_off);
            viewHolder.listenButton.setEnabled(false);
        }
        // Prefers file and falls back to file2; if both are empty, photoUrl keeps file's empty
        // value and the placeholder shows.
        String photoUrl = rai.getFile();
        if (!StringUtils.isEmpty(rai.getFile())) {
            photoUrl = rai.getFile();
        } else if (!StringUtils.isEmpty(rai.getFile2())) {
            photoUrl = rai.getFile2();
        }
        int placeholder = 0;
        // A logged-in user with gender "M" gets home_nophoto_w; any other value gets
        // home_nophoto_m.
        if (AppContext.getUserInfo().getGender().equals("M")) {
            placeholder = R.drawable.home_nophoto_w;
        } else{
            placeholder = R.drawable.home_nophoto_m;
        }
        GlideUtil.loadWithCallback(context, photoUrl, viewHolder.img_photo, placeholder, new ImageLoadCallback(this,rai));


    }

    @Override
    public CardAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params resolve.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_card, viewGroup, false);
        return new ViewHolder(v);
    }

    /**
     * Looks up each child view once per inflated row so that binding does not repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_want;
        public TextView tv_status;
        public TextView tn_nick;
        public TextView tn_age;
        public TextView tn_place;
        public TextView tn_desc;
        ImageButton callButton;
        ImageButton chatButton;
        ImageButton listenButton;
        public View layout;
        public ImageView img_photo;

        public ViewHolder(View v) {
            super(v);
            tv_want = (TextView) v.findViewById(R.id.tv_want);
            tv_status = (TextView) v.findViewById(R.id.tv_status);
            tn_nick =  (TextView) v.findViewById(R.id.tn_nick);
            tn_age = (TextView) v.findViewById(R.id.tn_age);
            tn_desc = (TextView) v.findViewById(R.id.tn_desc);
            tn_place =  (TextView) v.findViewById(R.id.tn_place);
            callButton = (ImageButton) v.findViewById(R.id.btn_sbtCall);
            chatButton = (ImageButton) v.findViewById(R.id.btn_tradio);
            listenButton = (ImageButton) v.findViewById(R.id.btn_listenme);
            layout = v.findViewById(R.id.layout);
            img_photo = (ImageView) v.findViewById(R.id.img_photo);
        }

    }

}
