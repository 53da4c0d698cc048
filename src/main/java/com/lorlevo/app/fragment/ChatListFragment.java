/*
 * Shows the signed-in user's chat partners, read from a local per-user database, and decides what
 * happens when one is tapped. getData rebuilds the shared datas list, sorts it by latest message
 * time, and then starts a chain of requests: first the block list, then (for users whose gender is
 * not "F") each partner's message charge settings. A separate request fills in nicknames and
 * avatar files for rows still carrying a placeholder nickname, and saves them back to the
 * database. A tap checks the block list and the charge rules before opening ChatActivity or
 * showing a dialog.
 */
package com.lorlevo.app.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.AppConfig;
import com.lorlevo.app.AppContext;
import com.lorlevo.app.activity.ChatActivity;
import com.lorlevo.app.adapter.ChatListAdapter;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.bean.UserInfo;
import com.lorlevo.app.util.DialogUtil;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnDialogClickListener;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.widget.Button2Dialog;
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

/**
 * 对话列表
 */
public class ChatListFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	private LoadingStateLayout loadingStateLayout;
	private RefreshListView listView;//留言列表
	/**
	 * Shared by every request callback and the adapter; each reload clears and refills this same
	 * list, so the adapter always points at it.
	 */
	private List<UserInfo> datas = new ArrayList<UserInfo>();
	/**
	 * Holds the ids from the server, split by a "-1" marker; onItemClick treats entries before the
	 * marker differently from those after it.
	 */
	private List<String> blockList = new ArrayList<String>();//屏蔽名单列表
	/**
	 * Entries are maps read by the keys member_id, msg_charge and msg_charge_rate.
	 */
	private List<Map<String,String>> chargeList = new ArrayList<Map<String,String>>();//收费列表
	private ChatListAdapter adapter;
	private String keywords[];
	private LinearLayout layout_state; 
	private TextView tv_chager_state;
	private ReceiveBroadCast receiveBroadCast;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_chat_list, null);
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}
	
	@Override
	protected void initView() {
		super.initView();
		
		// Registered here and unregistered in onDestroy; initView runs from onActivityCreated, so
		// each registration pairs with one destroy.
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh") ;
		filter.addAction(AppConfig.ACTION_SIP_REGISTER_SUCCESS) ;
		mContext.registerReceiver(receiveBroadCast, filter);
		layout_state = (LinearLayout) getViewById(R.id.layout_state);
		tv_chager_state = (TextView)getViewById(R.id.tv_chager_state);
		
		tv_chager_state = (TextView) getViewById(R.id.tv_chager_state);
		loadingStateLayout = (LoadingStateLayout) getViewByIdToClick(R.id.loadingStateLayout);
		listView = (RefreshListView) mView.findViewById(R.id.listView);
		listView.setCanRefresh(false);
		listView.setCanLoadMore(false);
		listView.setAutoLoadMore(true);
		listView.setOnItemClickListener(this);
		adapter = new ChatListAdapter(mContext, datas);
		listView.setAdapter(adapter);
		
	    // Only users whose gender is "F" see the charge-state bar; keywords holds the words in the
	    // message that changeTextColor highlights.
	    if(userInfo.getGender() != null && userInfo.getGender().equals("F")){
	    	layout_state.setVisibility(View.VISIBLE);
	    	if(userInfo.getMsg_charge() != null && userInfo.getMsg_charge().equals("Y")){
				keywords = new String[]{getString(R.string.text_keyword_paid),getString(R.string.text_keyword_setting)};
				tv_chager_state.setText(getString(R.string.dialog_charge_state2));
			}else {
				keywords = new String[]{getString(R.string.text_keyword_free),getString(R.string.text_keyword_setting)};
				tv_chager_state.setText(getString(R.string.dialog_charge_state));
			}
			changeTextColor(tv_chager_state,keywords);
			  
	    }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads from the database on every resume, whether or not refreshing is set.
		getData();
	}
	
	/**
	 * Set while a refresh chain is running so refreshChatData doesn't start a second one; it is
	 * cleared when the chain ends or fails.
	 */
	boolean refreshing = false;
	public void refreshChatData()
	{
		if(refreshing == false && loadingStateLayout != null)
    	{
	    	refreshing = true;
		    getData();
    	}
	}
	
	DbUtils dbUtils2 ;
	private void getData() {
		// Opens a database file whose name includes the member id, so each account has its own
		// stored list. It is kept in a field because getMemberInfoForIm writes updated rows back
		// through it.
		dbUtils2 = DbUtils.create(appContext, "message_2"+ userInfo.getMid()+".db");
		
		try {
			List<UserInfo> list_sqlite;

			datas.clear();

			// The result is used only as a null check; the rows added to datas come from the
			// second findAll below.
			list_sqlite = (List<UserInfo>) dbUtils2.findAll(Selector.from(UserInfo.class));

			if (list_sqlite != null) {
				datas.addAll(dbUtils2.findAll(UserInfo.class));
			}
			System.out.println("2");
			// Duplicates collapse according to UserInfo's equals and hashCode, and the set loses
			// the order, which is why the list is sorted later.
			HashSet set = new HashSet(datas);
			datas.clear();
			datas.addAll(set);

			UserInfo userInfo1 = null;

			// Finds the row for this fixed member id so it can be removed from the list; if there
			// is no such row, remove(null) leaves datas unchanged.
			for(int i=0;i<datas.size();i++){
			    if(datas.get(i).getMid().equals("KEFU147783196148332"))
				  userInfo1 = datas.get(i);
			}
			datas.remove(userInfo1);

		} catch (Exception e) {
			e.printStackTrace();
		}


		// With no rows, nothing is fetched and the loading layout is hidden at once; otherwise the
		// block-list request later decides when to hide it.
		if (datas != null && datas.size() > 0) {

			MyComparator comparator = new MyComparator();
			Collections.sort(datas,comparator);

			getBlockListData();
		} else {
			loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
			refreshing=false;
		}
		adapter.notifyDataSetChanged();

		String member_id_str = "";

		// Collects the ids of rows whose nickname contains "user". For example, ids 7 and 9 build
		// ",7,9", and replaceFirst trims that to "7,9".
		for(int i=0;i<datas.size();i++){

            if(datas.get(i).getNickname().contains("user")){
				member_id_str = member_id_str +","+datas.get(i).getMid();
			}

		}

		getMemberInfoForIm(member_id_str.replaceFirst(",",""));

	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.loadingStateLayout:
			if (!isNetworkConnected()) {
				showToast(R.string.toast_network_fail);
				return;
			}
			loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
			getData();

			break;
		default:
			break;
		}
	}

	/**
	 * 获取屏蔽名单列表数据
	 */
	private void getBlockListData() {
		try {
			String m = sharedPreferencesUtil.getString("email");
			String p = sharedPreferencesUtil.getString("password");
			MultipartEntity multipartEntity = new MultipartEntity();
			multipartEntity.addPart("m", new StringBody(m));
			multipartEntity.addPart("p", new StringBody(p));
			// The signature s is the first eight characters of MD5Util.encode over the email, a
			// fixed joining word and the password; getMemberInfoForIm and deleteBlock build it the
			// same way.
			String s = m + "lover" + p;
			String md5 = MD5Util.encode(s);
			multipartEntity.addPart("s",
					new StringBody(md5.substring(0, 8)));
			multipartEntity.addPart("lang", new StringBody(lang));

			new HttpUtil().send(HttpRequest.HttpMethod.POST,
					"https://app.chatservice.example/index.php/api_member/getBlockList_v1",
					multipartEntity, new OnHttpLoadListener() {

						@Override
						public void onSuccess(String res) {
							try {
								JSONObject jsonObject = new JSONObject(res);
								if (jsonObject.getInt("code") == 1) {
									Gson g = new GsonBuilder()
											.enableComplexMapKeySerialization()
											.create();
									blockList = g.fromJson(
											jsonObject.getString("data"),
											new TypeToken<List<String>>() {
											}.getType());
									// The chain continues to the charge list only for users whose
									// gender is not "F"; for "F" users it ends here, so the layout
									// is hidden and the refresh flag cleared.
									if (!userInfo.getGender().equals("F")) {
										getChargeListData();
									}else {
										loadingStateLayout
												.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
										refreshing = false;
									}

								} else {
									showToast(jsonObject.getString("msg"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFinished() {
							super.onFinished();

						}

						@Override
						public void onFailure(String error) {
							loadingStateLayout
									.setErrorType(LoadingStateLayout.NETWORK_ERROR);
							showToast(R.string.toast_network_fail);
							refreshing = false;
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			refreshing = false;
		}

	}

	/**
	 * 获取收费列表数据
	 */
	private void getChargeListData() {
		// The fixed member id is sent as "1" and every other row by its own mid, so the request
		// keeps the same order and length as datas.
		List<String> uidList = new ArrayList<String>();
		
		for (int i = 0; i < datas.size(); i++) {
			if(datas.get(i).getMid().equals("KEFU147783196148332")){
				uidList.add("1");
			}else{
				uidList.add(datas.get(i).getMid());
			}
		}

		
		try {
			MultipartEntity multipartEntity = new MultipartEntity();
			JSONObject jsonObject = new JSONObject();
			// The server receives one part named id holding JSON such as {"id":["1","42"]}.
			jsonObject.put("id", new JSONArray(uidList));
			multipartEntity.addPart("id",
					new StringBody(jsonObject.toString()));
			multipartEntity.addPart("lang", new StringBody(lang));
			new HttpUtil().send(HttpRequest.HttpMethod.POST,
					"https://app.chatservice.example/index.php/api_member/getChargeList", multipartEntity,
					new OnHttpLoadListener() {

						@Override
						public void onSuccess(String res) {
							refreshing = false;
							try {
								JSONObject jsonObject = new JSONObject(res);
								if (jsonObject.getInt("code") == 1) {
									Gson g = new GsonBuilder()
									.enableComplexMapKeySerialization()
									.create();
									chargeList = g.fromJson(
											jsonObject.getString("data"),
											new TypeToken<List<Map<String,String>>>(){
											}.getType());
									// For each charge entry, copies the charge flag and rate onto
									// the first row with the same member_id; entries that match no
									// row are ignored.
									if (chargeList != null) {
										for (int i = 0; i < chargeList.size(); i++) {
											for (int j = 0; j < datas.size(); j++) {
												if (datas.get(j).getMid().equals(chargeList.get(i).get("member_id"))) {
													datas.get(j).setMsg_charge(chargeList.get(i).get("msg_charge"));
													datas.get(j).setMsg_charge_rate(chargeList.get(i).get("msg_charge_rate"));
													break;
												}
											}
										}
										adapter.notifyDataSetChanged();
									}
								} else {
									showToast(jsonObject.getString("msg"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFinished() {
							super.onFinished();
							// Hides the loading layout once the request completes, so onFailure's
							// NETWORK_ERROR state may be replaced here.
							loadingStateLayout
									.setErrorType(LoadingStateLayout.HIDE_LAYOUT);

						}

						@Override
						public void onFailure(String error) {
							loadingStateLayout
									.setErrorType(LoadingStateLayout.NETWORK_ERROR);
							refreshing = false;
							showToast(R.string.toast_network_fail);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			refreshing = false;
		}
	
	}

	 
	/**
	 * 根据ID加载用户信息
	 * @param member_id_str
	 */
	private void getMemberInfoForIm(final String member_id_str) {
		// Returns early when no row carries a placeholder nickname, so no request is sent.
		if (StringUtils.isEmpty(member_id_str)) {
			return;
		}
		MultipartEntity multipartEntity = new MultipartEntity();
		String m = sharedPreferencesUtil.getString("email");
		String p = sharedPreferencesUtil.getString("password");
		try {
			multipartEntity.addPart("m", new StringBody(m));
			multipartEntity.addPart("p", new StringBody(p));
			String s = m + "lover" + p;
			String md5 = MD5Util.encode(s);
			multipartEntity.addPart("s",new StringBody(md5.substring(0, 8)));
			multipartEntity.addPart("member_id_str",
					new StringBody(member_id_str));
		} catch (Exception e) {
			e.printStackTrace();
		}
		new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://app.chatservice.example/index.php/api_member/getMemberInfoForIm",
				multipartEntity, new OnHttpLoadListener() {

					@Override
					public void onSuccess(String res) {
						System.out.println(member_id_str+"   "+res);
						try {
							JSONObject jsonObject = new JSONObject(res);
							if (jsonObject.getInt("code") == 1) {
								Gson g = new GsonBuilder().enableComplexMapKeySerialization().create();
								List<UserInfo> msginfos =  g.fromJson(jsonObject.getString("data"), new TypeToken<List<UserInfo>>(){}.getType());
								// Updates the nickname and file of each matching row and saves it,
								// so the next getData reads the new values from the database.
								for(int i =0;i<msginfos.size();i++){
									for(int j =0;j<datas.size();j++){
										if(msginfos.get(i).getMid().equals(datas.get(j).getMid())){
											datas.get(j).setNickname(msginfos.get(i).getNickname());
											datas.get(j).setFile(msginfos.get(i).getFile());
											dbUtils2.saveOrUpdate(datas.get(j));
											break;
										}
									}
								}
								adapter.notifyDataSetChanged();
							} else {
								showToast(jsonObject.getString("msg"));
								// A non-success code puts the loading layout into its error state,
								// even though the list itself may already be showing.
								loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(String error) {
					}
				});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		UserInfo userInfo = datas.get(position - 1);// refreshListView默认添加一个headerView
		final RadioAnnouncerInfo radioAnnouncerInfo = new RadioAnnouncerInfo();
		final Bundle bundle = new Bundle();
		radioAnnouncerInfo.setUserid(userInfo.getMid());
		radioAnnouncerInfo.setNickname(userInfo.getNickname());
		radioAnnouncerInfo.setFile(userInfo.getFile());
		radioAnnouncerInfo.setMsg_charge(userInfo.getMsg_charge());
		radioAnnouncerInfo.setMsg_charge_rate(userInfo.getMsg_charge_rate());
		// The "-1" marker splits blockList. For ["a","-1","b"], indexOf is 1: tapping "a" (index
		// 0) offers to unblock, and tapping "b" (index 2) shows the other dialog. If the marker is
		// missing, indexOf is -1, so any match falls into the second branch.
		if(blockList != null){
			int indexOf = blockList.indexOf("-1");
			for (int i = 0; i < blockList.size(); i++) {
				if(i < indexOf && blockList.get(i).equals(radioAnnouncerInfo.getUserid())){
					DialogUtil.showBlockByMeDialog(mContext, new OnDialogClickListener() {
						
						@Override
						public void onClick() {
							deleteBlock(radioAnnouncerInfo.getUserid());
						}
					});
					return;
				}else if(i > indexOf && blockList.get(i).equals(radioAnnouncerInfo.getUserid())){
					DialogUtil.showBlockMeDialog(mContext);
					return;
				}
			}
		}

		// Only a user whose gender is not "F", tapping anyone other than the fixed member id, goes
		// through the charge check; everyone else opens the chat directly.
		if(AppContext.getUserInfo().getGender() != null && !AppContext.getUserInfo().getGender().equals("F") && !radioAnnouncerInfo.getUserid().equals("KEFU147783196148332") ) {
			if (!TextUtils.isEmpty(radioAnnouncerInfo.getMsg_charge()) && radioAnnouncerInfo.getMsg_charge().equals("Y")) {
				// The rate must parse as an integer. With 5 chat points and a rate of "10", 5 < 10
				// shows the not-enough-points dialog; with 10 points the confirm dialog appears.
				if (AppContext.getUserInfo().getChat_point() < Integer.valueOf(radioAnnouncerInfo.getMsg_charge_rate())) {
					DialogUtil.showNoTalkSecondDialog(mContext);
					return;
				} else {
					final Button2Dialog button2Dialog = new Button2Dialog(mContext, mContext.getResources().getString(R.string.btn_cancel), mContext.getResources().getString(R.string.btn_to_chat), mContext.getResources().getString(R.string.dialog_msgcharge_msg)+radioAnnouncerInfo.getMsg_charge_rate()+mContext.getResources().getString(R.string.text_coin));
					button2Dialog.show();
					// The chat opens only on the right button; the left button and a general click
					// do nothing, and the dialog's own behaviour decides whether it closes.
					button2Dialog.setOnDialogClickListener(new com.lorlevo.app.widget.OnDialogClickListener() {

						@Override
						public void onRightClick(Dialog dialog) {
							bundle.putSerializable("RadioAnnouncerInfo", radioAnnouncerInfo);
							openActivity(ChatActivity.class, bundle);
						}

						@Override
						public void onLeftClick(Dialog dialog) {

						}

						@Override
						public void onClick(Dialog dialog) {

						}
					});
					return;
				}
			} else {
				bundle.putSerializable("RadioAnnouncerInfo", radioAnnouncerInfo);
				openActivity(ChatActivity.class, bundle);
			}
		}else{
			bundle.putSerializable("RadioAnnouncerInfo", radioAnnouncerInfo);
			openActivity(ChatActivity.class, bundle);
		}
	}
	
	
	/**
	 * 取消屏蔽
	 * @param userid
	 */
	private void deleteBlock(final String userid) {
		String m,p;
		try {
			m = sharedPreferencesUtil.getString("email");
			p = sharedPreferencesUtil.getString("password");
			MultipartEntity multipartEntity = new MultipartEntity();
			multipartEntity.addPart("m", new StringBody(m));
			multipartEntity.addPart("p", new StringBody(p));
			String s = m + "lover" + p;
			String md5 = MD5Util.encode(s);
			multipartEntity.addPart("s",
					new StringBody(md5.substring(0, 8)));
			multipartEntity.addPart("lang", new StringBody(lang));

			multipartEntity.addPart("block_id", new StringBody(userid));
			new HttpUtil().send(HttpRequest.HttpMethod.POST,
					"https://app.chatservice.example/index.php/api_me/deleteBlock",
					multipartEntity, new OnHttpLoadListener() {

						@Override
						public void onSuccess(String res) {
							try {
								JSONObject jsonObject = new JSONObject(res);
								if (jsonObject.getInt("code") == 1) {
									// Removing the id locally means the next tap on that row no
									// longer shows the block dialog, without waiting for a reload.
									blockList.remove(userid);
									showToast(getString(R.string.text_block_cancel)+getString(R.string.text_success));
								} else {
									showToast(jsonObject.getString("msg"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFinished() {
							super.onFinished();

						}

						@Override
						public void onFailure(String error) {
							showToast(R.string.toast_network_fail);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(receiveBroadCast != null){
			mContext.unregisterReceiver(receiveBroadCast);
		}
	}
	
	
	
	/**
	 * 广播接收者
	 */
	class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.w("--ReceiveBroadCast---");
			// Only the "refresh" action reloads; the SIP-register action is also received but
			// ignored here.
			if(!intent.getAction().equals(AppConfig.ACTION_SIP_REGISTER_SUCCESS) && intent!=null){
			    getData();
			}

		}

	}

	/**
	 * Orders rows by the sent time of their private conversation in RongIMClient, newest first.
	 * For times 100 and 200, compare returns 1, so the 200 row comes first.
	 */
	class MyComparator implements Comparator {
		public int compare(Object s1, Object s2) {
			if (s1 == null || s2 == null) return 0;
			UserInfo userInfo1 = (UserInfo) s1;
			UserInfo userInfo2 = (UserInfo) s2;
			// Rows without a mid compare as equal and show a "user not found" toast; the
			// comparator can run many times during one sort, so the toast may repeat.
			if(userInfo1.getMid() == null || userInfo2.getMid() == null) {
				showToast("没有找到该用户");
				return 0;
			}

			Conversation conversation1 = RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, userInfo1.getMid());
			Conversation conversation2 = RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, userInfo2.getMid());

			// A missing conversation, or one without a latest message, counts as time 0.
			long time1 = conversation1 == null || conversation1.getLatestMessage() == null ? 0 : conversation1.getSentTime();
			long time2 = conversation2 == null || conversation2.getLatestMessage() == null ? 0 : conversation2.getSentTime();

			if (time1 < time2) {
				return 1; // 降序，没有会话的排在最后
			}
			return time1 == time2 ? 0 : -1;
		}
	}
}
