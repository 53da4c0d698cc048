package com.lorlevo.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.activity.CardActivity;
import com.lorlevo.app.activity.ChatListActivity;
import com.lorlevo.app.activity.MyAttentionActivity;
import com.lorlevo.app.activity.PhoningActivity;
import com.lorlevo.app.activity.RadioListActivity;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.util.DialogUtil;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.StringUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover.app.R;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Calendar;

public class MainFragment extends BaseFragment {
    View layoutBottom;
    View recordButton;
    ArrayList<RadioAnnouncerInfo> announcers = new ArrayList<RadioAnnouncerInfo>();
    WindowManager.LayoutParams layoutParams;
    ChannelPageFragment channelFragment = null;
    Boolean enabled = true;
    ProgressDialog progressDialog = null;
    View redPoint;
    public MainFragment() {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main,null);
    }
    @Override
    protected void initView() {
        super.initView();
        getViewByIdToClick(R.id.btn_main_meattention);
        getViewByIdToClick(R.id.btn_main_blindchat);
        getViewByIdToClick(R.id.btn_main_radio);
        getViewByIdToClick(R.id.btn_main_chattable);
        getViewByIdToClick(R.id.btn_main_record);
        recordButton = getViewByIdToClick(R.id.btn_main_record);
        layoutBottom = getViewById(R.id.layout_bottom);

        redPoint = getViewById(R.id.img_main_redpoint);
        if (channelFragment == null) {
            channelFragment = new ChannelPageFragment();
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_contain, channelFragment);
            ft.commit();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_main_blindchat:
                showRandomTalkDialog();
                break;
            case R.id.btn_main_chattable:
                if (TextUtils.isEmpty(AppContext.getUserInfo().getBirth_day())) {
                    DialogUtil.showPerfectInfoDialog(getActivity());
                }else{
                    openActivity(ChatListActivity.class);
                }

                break;
            case R.id.btn_main_meattention:
                openActivity(MyAttentionActivity.class);
                break;
            case R.id.btn_main_radio:
                openActivity(RadioListActivity.class);
                break;
            case R.id.btn_main_record:
                getViewById(R.id.rl_pop_bg).setVisibility(View.VISIBLE);
                break;
        }
    }
    private void showRandomTalkDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_recordactivity_title);
        builder.setMessage(R.string.dialog_randomtalk_msg);
        builder.setPositiveButton(R.string.btn_ok,new RandomTalkClickListener(this));
        builder.setNegativeButton(R.string.btn_cancel,null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        setUnReadMsg();
        requestMemberStatus(0, 30);

    }
    final void requestMemberStatus(int from, int cnt) {

        String password = sharedPreferencesUtil.getString("password");
        MultipartEntity entity = new MultipartEntity();
        try {
            entity.addPart("m", new StringBody(AppContext.getUserInfo().getEmail()));
            entity.addPart("p", new StringBody(password));
            // Request signature: first 8 chars of MD5(email + "lover" + password)
            String toBeEncrypted = AppContext.getUserInfo().getEmail() + "lover" + password;
            entity.addPart("s", new StringBody(MD5Util.encode(toBeEncrypted).substring(0, 8)));
            entity.addPart("lang", new StringBody(lang));
            entity.addPart("start", new StringBody(String.valueOf(from)));
            entity.addPart("numbers", new StringBody(String.valueOf(cnt)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.send(HttpRequest.HttpMethod.POST, "https://api.chatservice.example/index.php/api_main/getMainPageMemberStatus" ,entity,new MemberStatusCallback(this,from,cnt));
    }
    final void startPhoning() {
        ArrayList<RadioAnnouncerInfo> filteredList = new ArrayList<RadioAnnouncerInfo>();
        if (announcers != null) {
            for (int i = 0; i < announcers.size(); i++) {
                RadioAnnouncerInfo announcer = announcers.get(i);
                if (announcer.getIdentity() == 3 &&
                        announcer.getOnline() != null &&
                        announcer.getOnline().equals("Y") &&
                        announcer.getOpStat() != null && announcer.getOpStat().equals("Y") &&
                        announcer.getConnectStat() != null && announcer.getConnectStat().equals("N") &&
                        !StringUtils.isEmpty(announcer.getAllow_talk()) &&
                        announcer.getAllow_talk().equals("1") ) {
                    Calendar c = Calendar.getInstance();
                    int nowT = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
                    String[] period = announcer.getAllow_talk_period().split("-");
                    if (period != null && period.length > 1) {
                        String[] from = period[0].split(":");
                        String[] to = period[1].split(":");
                        int start = Integer.parseInt(from[0]) * 60 + Integer.parseInt(from[1]);
                        int end = Integer.parseInt(to[0]) * 60 + Integer.parseInt(to[1]);
                        if (nowT < start || nowT > end)
                            continue;
                        else if (AppContext.getUserInfo().getGender().equals("F"))
                            filteredList.add(announcer);
                        else {
                            if (AppContext.getUserInfo().getChat_point() >= 20)
                                filteredList.add(announcer);
                            else if (!announcer.getTalk_charge().equals("Y"))
                                filteredList.add(announcer);
                        }
                    }
                }
            }
        }

        if (filteredList.size() > 0) {
            Intent intent = new Intent(getActivity(), PhoningActivity.class);
            intent.putExtra("RadioAnnouncerList",filteredList);
            startActivity(intent);
        } else {
            DialogUtil.showNoBody2TalkDialog(getActivity());
        }
    }
    final void openCardActivity() {
        ArrayList<RadioAnnouncerInfo> filteredList = new ArrayList<RadioAnnouncerInfo>();
        if (announcers != null) {
            for (int i = 0; i < announcers.size(); i++) {
                RadioAnnouncerInfo announcer = announcers.get(i);
                if (announcer.getIdentity() == 3 &&
                        announcer.getOnline() != null &&
                        announcer.getOnline().equals("Y") &&
                        announcer.getOpStat() != null && announcer.getOpStat().equals("Y") &&
                        announcer.getConnectStat() != null && announcer.getConnectStat().equals("N") &&
                        !StringUtils.isEmpty(announcer.getAllow_talk()) &&
                        announcer.getAllow_talk().equals("1") ) {

                    Calendar c = Calendar.getInstance();
                    int nowT = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
                    String[] period = announcer.getAllow_talk_period().split("-");
                    if (period != null && period.length > 1) {
                        String[] from = period[0].split(":");
                        String[] to = period[1].split(":");
                        int start = Integer.parseInt(from[0]) * 60 + Integer.parseInt(from[1]);
                        int end = Integer.parseInt(to[0]) * 60 + Integer.parseInt(to[1]);
                        if (nowT >= start && nowT <= end)
                            filteredList.add(announcer);
                    }
                }
            }
        }

        if (filteredList.size() > 0) {

            layoutBottom.setVisibility(View.GONE);
            recordButton.setVisibility(View.GONE);

            Intent intent = new Intent(mContext, CardActivity.class);
            intent.putExtra("RadioAnnouncerList", filteredList);
            layoutParams = ((Activity)mContext).getWindow().getAttributes();
            layoutParams.alpha = 0.7f;
            ((Activity)mContext).getWindow().setAttributes(layoutParams);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setUnReadMsg();

        layoutBottom.setVisibility(View.VISIBLE);
        recordButton.setVisibility(View.VISIBLE);
        layoutParams = ((Activity)mContext).getWindow().getAttributes();
        layoutParams.alpha = 1f;
        ((Activity)mContext).getWindow().setAttributes(layoutParams);
    }

    public void setUnReadMsg() {
        RongIMClient.getInstance().getUnreadCount(new UnreadCountCallback(this), Conversation.ConversationType.PRIVATE);
    }
}
