/*
 * Lists the people the signed-in user has chatted with, read from a per-member local database, and
 * opens a chat when one is tapped. onResume and "refresh" broadcasts both run loadUsers. It
 * deduplicates the stored users, drops the service account, sorts them by latest message time from
 * RongIMClient conversations, and then requests the block list from the server. onItemClick checks
 * blockIds and the current user's gender and coin balance before opening ChatActivity, either
 * directly or through a charge confirmation. loadChargeList and deleteBlock also post to the
 * server and hand the responses to callback objects.
 */
package com.lorlevo.app.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlevo.app.AppConfig;
import com.lorlevo.app.AppContext;
import com.lorlevo.app.adapter.ChatListAdapter;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.bean.UserInfo;
import com.lorlevo.app.util.DialogUtil;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.RefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.util.LogUtils;
import com.thevoicelover.app.R;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{

    /**
     * Backing list of ChatListAdapter. loadUsers clears and refills it in place, so the adapter
     * keeps the same reference.
     */
    List<UserInfo> users = new ArrayList<>();
    private RefreshListView listView;
    ChatListAdapter chatAdapter;
    LoadingStateLayout loadingLayout;
    private ChatListReceiver receiver;
    private LinearLayout stateLayout;
    private TextView stateText;
    private String[] stateLabels;

    @Override
    public void onClick(View view)
    {
        super.onClick(view);
        switch (view.getId())
        {
            case R.id.loadingStateLayout:
                // Tapping the loading layout retries only when a network is available; otherwise a
                // toast is shown and the state is left unchanged.
                if (!isNetworkConnected())
                {
                    showToast(R.string.toast_network_fail);
                    return;
                }
                loadingLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
                loadUsers();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);

        // 注册广播接收者
        receiver = new ChatListReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh");
        filter.addAction(AppConfig.ACTION_SIP_REGISTER_SUCCESS);
        registerReceiver(receiver, filter);

        initView();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (receiver != null)
        {
            unregisterReceiver(receiver); // 取消广播接收者
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The list position is reduced by one to index users, so position 0 does not map to any
        // user.
        UserInfo user = users.get(position-1);

        RadioAnnouncerInfo announcerInfo = new RadioAnnouncerInfo();
        final Bundle bundle = new Bundle();

        announcerInfo.setUserid(user.getMid());
        announcerInfo.setNickname(user.getNickname());
        announcerInfo.setFile(user.getFile());
        announcerInfo.setMsg_charge(user.getMsg_charge());
        announcerInfo.setMsg_charge_rate(user.getMsg_charge_rate());
        // blockIds is split by a "-1" marker: ids before it open the blocked-by-me dialog, ids
        // after it open the blocked-me dialog, and the marker itself matches neither branch. With
        // no marker, p is -1, so every id is checked as one that blocked the current user.
        // Example: [a, -1, b] treats a as blocked by me and b as blocking me.
        if (blockIds != null) {
            int p=blockIds.indexOf("-1");
            for(int i=0;i<blockIds.size();i++) {
                if(i<p) {
                    if(blockIds.get(i).equals(announcerInfo.getUserid())) {
                        DialogUtil.showBlockByMeDialog(this,new BlockedByMeClickListener(this,announcerInfo));
                        return;
                    }
                } else if (i > p) {

                    if(blockIds.get(i).equals(announcerInfo.getUserid())) {
                        DialogUtil.showBlockMeDialog(this);
                        return;
                    }

                }
            }
        }
        // Chat opens directly when the current user's gender is unset or "F", or when the target
        // is the service ID. Other users pay only when the target's msg_charge is "Y". Example:
        // with chat_point 10 and a rate of "20", the no-talk dialog appears; with a rate of "5", a
        // confirm dialog names the rate and ChatConfirmListener receives the bundle.
        if (AppContext.getUserInfo().getGender() == null || AppContext.getUserInfo().getGender().equals("F") || announcerInfo.getUserid().equals("KEFU147783196148332")) {
            bundle.putSerializable("RadioAnnouncerInfo", announcerInfo);
            openActivity(ChatActivity.class, bundle);
        } else if(!TextUtils.isEmpty(announcerInfo.getMsg_charge()) && announcerInfo.getMsg_charge().equals("Y")) {
            if(AppContext.getUserInfo().getChat_point() < Integer.valueOf(announcerInfo.getMsg_charge_rate())) {
                DialogUtil.showNoTalkSecondDialog(this);
            }else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.dialog_perfectinfo_title);
                builder.setMessage(getResources().getString(R.string.dialog_msgcharge_msg) + announcerInfo.getMsg_charge_rate() + getResources().getString(R.string.text_coin));
                builder.setPositiveButton(R.string.btn_to_chat,new ChatConfirmListener(this,bundle,announcerInfo));
                builder.setNegativeButton(R.string.btn_cancel, null);
                builder.create().show();
            }
        } else {
            bundle.putSerializable("RadioAnnouncerInfo", announcerInfo);
            openActivity(ChatActivity.class, bundle);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloads on every resume, so returning from a chat shows users re-sorted by their latest
        // message.
        loadUsers();
    }

    /**
     * Starts empty, so onItemClick applies no block checks until the list is filled.
     */
    List<String> blockIds = new ArrayList<>();

    private void loadUsers()
    {
        // Each member has a separate database file, named from "message_2" plus the member id.
        DbUtils db = DbUtils.create(appContext,
                "message_2"+userInfo.getMid() + ".db");
        try
        {
            users.clear();
            List<UserInfo> savedUsers = db.findAll(Selector.from(UserInfo.class));
            if (savedUsers!=null) {
                users.addAll(db.findAll(UserInfo.class));
            }

            System.out.println("2");
            // Duplicates are removed using UserInfo's equals and hashCode. The HashSet loses the
            // order, which the sort further down restores.
            HashSet uniqueUsers = new HashSet<>(users);
            users.clear();
            users.addAll(uniqueUsers); // 去除重复用户

            // 从列表中去除客服信息
            UserInfo serviceUser = null;
            // If several entries carry the service ID, only the last one found is removed. If none
            // does, remove(null) runs, which leaves a list with no null entries unchanged.
            for (int i = 0 ; i < users.size() ; i++) {
                if (users.get(i).getMid().equals("KEFU147783196148332")){
                    serviceUser = users.get(i);
                }
            }
            users.remove(serviceUser);

        }
        catch (Exception e)
        {
            // A database error is only printed, leaving users with whatever had been loaded before
            // the failure.
            e.printStackTrace();

        }

        // A non-empty list is sorted, the loading state is set and the block list is requested. An
        // empty list hides the loading layout instead.
        if (users != null && users.size() > 0)
        {
            UserTimeComparator comp = new UserTimeComparator();
            Collections.sort(users,comp);
            loadingLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
            loadBlockList();
        } else
        {
            loadingLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
        }
    }

    /**
     * Posts a block removal for id, with the same credential parts as loadBlockList, and passes id
     * to DeleteBlockCallback.
     */
    final void deleteBlock(String id) {
        try
        {
            String name = sharedPreferencesUtil.getString("email");
            String password = sharedPreferencesUtil.getString("password");
            MultipartEntity parms = new MultipartEntity();
            parms.addPart("m", new StringBody(name));
            parms.addPart("p", new StringBody(password));
            String checkStr = name + "lover" + password;
            parms.addPart("s", new StringBody(MD5Util.encode(checkStr).substring(0, 8)));
            parms.addPart("lang",new StringBody(lang));
            parms.addPart("block_id",new StringBody(id));
            HttpUtil http = new HttpUtil();
            http.send(HttpRequest.HttpMethod.POST, "https://api.chatapp.example/index.php/api_me/deleteBlock", parms, new DeleteBlockCallback(this,id));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void loadBlockList()
    {
        try
        {
            String name = sharedPreferencesUtil.getString("email");
            String password = sharedPreferencesUtil.getString("password");
            MultipartEntity parms = new MultipartEntity();
            parms.addPart("m", new StringBody(name));
            parms.addPart("p", new StringBody(password));
            // Credentials come from shared preferences. "s" is the first eight characters of
            // MD5Util.encode(email + "lover" + password) and is sent alongside m, p and lang.
            String checkStr = name + "lover" + password;
            parms.addPart("s", new StringBody(MD5Util.encode(checkStr).substring(0, 8)));
            parms.addPart("lang",new StringBody(lang));
            HttpUtil http = new HttpUtil();
            http.send(HttpRequest.HttpMethod.POST, "https://api.chatapp.example/index.php/api_member/getBlockList_v1", parms, new BlockListCallback(this));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    List<Map<String, String>> chargeList = new ArrayList<>();

    /**
     * Builds the id array from users in their current order, one entry per user.
     */
    final void loadChargeList()
    {
        List<String> list = new ArrayList<>();

        // 客服信息用 "1" 代替其 ID
        for (int i = 0 ; i< users.size() ; i++) {
            if (users.get(i).getMid().equals("KEFU147783196148332")){
                list.add("1");
            } else {
                list.add(users.get(i).getMid());
            }
        }

        try
        {
            MultipartEntity parms = new MultipartEntity();

            JSONObject jsonObject = new JSONObject();

            // The body part is a JSON object such as {"id":["1","abc"]} for the service account
            // followed by user abc.
            jsonObject.put("id", new JSONArray(list));

            parms.addPart("id", new StringBody(jsonObject.toString()));
            parms.addPart("lang",new StringBody(lang));
            HttpUtil http = new HttpUtil();
            http.send(HttpRequest.HttpMethod.POST, "https://api.chatapp.example/index.php/api_member/getChargeList", parms, new ChargeListCallback(ChatListActivity.this));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView()
    {
        super.initView();
        setActivityTitle(R.string.text_mainchattable);

        stateLayout = (LinearLayout) getViewById(R.id.layout_state);
        stateText = (TextView) getViewById(R.id.tv_chager_state);
        stateText = (TextView) getViewById(R.id.tv_chager_state);

        loadingLayout = (LoadingStateLayout) getViewByIdToClick(R.id.loadingStateLayout);

        listView = (RefreshListView) findViewById(R.id.listView);
        listView.setCanRefresh(false);
        listView.setCanLoadMore(false);
        listView.setAutoLoadMore(true);
        listView.setOnItemClickListener(this);
        chatAdapter = new ChatListAdapter(this, users);
        listView.setAdapter(chatAdapter);

        // Only female users see the charge state bar. A msg_charge of "Y" selects the paid labels
        // and message; any other value selects the free ones. getMsg_charge must be non-null here,
        // since equals is called on it.
        if ("F".equals(userInfo.getGender())) {
            stateLayout.setVisibility(View.VISIBLE);

            if (userInfo.getMsg_charge().equals("Y")) {
                stateLabels = new String[]{getString(R.string.text_keyword_paid), getString(R.string.text_keyword_setting)};
                stateText.setText(getString(R.string.dialog_charge_state2));

            } else {
                stateLabels = new String[]{getString(R.string.text_keyword_free), getString(R.string.text_keyword_setting)};
                stateText.setText(getString(R.string.dialog_charge_state));

            }
            changeTextColor(stateText, stateLabels);
        }
    }

    class ChatListReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            LogUtils.w("--ReceiveBroadCast---");
            // Only "refresh" and the SIP success action are registered, so the else branch reloads
            // users for "refresh". SIP success does nothing here.
            if (intent.getAction().equals(AppConfig.ACTION_SIP_REGISTER_SUCCESS))
            {
                // SIP 帐号注册成功通知

            }
            else if (intent != null)
            {
                loadUsers();
            }
        }

    }

    /**
     * Orders users newest first by the sent time that RongIMClient reports for each private
     * conversation. Example: times 200 and 100 give Long.compare(100, 200) = -1, so the user with
     * time 200 comes first. Pairs with a null element or a null mid compare as equal.
     */
    class UserTimeComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            int result=0;
            if (o1 != null && o2 != null) {
                UserInfo user1 = (UserInfo)o1;
                UserInfo user2 = (UserInfo)o2;


                if (user1.getMid() != null && user2.getMid() != null) {
                    Conversation conversation1 = RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE,user1.getMid());

                    Conversation conversation2 = RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE,user2.getMid());
                    // 没有会话（或最后消息）的排在最后，发送时间相同的不分先后
                    long sentTime1 = conversation1 != null && conversation1.getLatestMessage() != null ? conversation1.getSentTime() : 0;
                    long sentTime2 = conversation2 != null && conversation2.getLatestMessage() != null ? conversation2.getSentTime() : 0;
                    return Long.compare(sentTime2, sentTime1);
                }  else {
                    showToast("没有找到该用户");
                }
            }
            return result;
        }
    }
}
