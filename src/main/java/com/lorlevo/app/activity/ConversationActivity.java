/*
 * Shows a private one-to-one chat with the target from the "targetId" extra, built on
 * RongIMClient. Each time the screen resumes it reloads up to 100 stored messages into dataList,
 * which ChatMessageAdapter renders, and clears the unread count. The send button wraps the typed
 * text in a TextMessage carrying the current user's id, nickname and avatar. The sent message is
 * appended to the same dataList, so the list grows locally until the next reload replaces it.
 */
package com.lorlevo.app.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lorlevo.app.adapter.ChatMessageAdapter;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.util.StringUtils;
import com.lidroid.xutils.util.LogUtils;
import com.thevoicelover.app.R;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 会话画面（在线客服）：RongIM.startCustomerServiceChat 打开，extras "targetId"、"title"
 */
public class ConversationActivity extends BaseActivity {

	/**
	 * Conversation id passed to every RongIMClient call. It is read from the intent in onCreate
	 * before initView, so the adapter's peer info can use it.
	 */
	private String targetId;
	private ListView listView;
	private EditText et_content;
	/**
	 * Backing list shared with the adapter by reference. It is mutated in place and followed by
	 * notifyDataSetChanged, and is never reassigned.
	 */
	private final List<Message> dataList = new ArrayList<>();
	private ChatMessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversation);
		targetId = getIntent().getStringExtra("targetId");
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		String title = getIntent().getStringExtra("title");
		setActivityTitle(title);
		// The page title doubles as the peer's nickname. ChatMessageAdapter gets the target's id
		// and name through this RadioAnnouncerInfo.
		RadioAnnouncerInfo info = new RadioAnnouncerInfo();
		info.setUserid(targetId);
		info.setNickname(title);
		listView = getViewById(R.id.listView);
		adapter = new ChatMessageAdapter(this, dataList, info);
		listView.setAdapter(adapter);
		et_content = getViewById(R.id.et_content);
		getViewByIdToClick(R.id.btn_chat_send);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here rather than in onCreate refreshes the history, and clears unread again,
		// every time the user returns to the screen.
		loadMessages();
	}

	/**
	 * 本地消息记录，一次最多100条，并清除未读
	 */
	private void loadMessages() {
		RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, targetId, 100,
				new RongIMClient.ResultCallback<List<Message>>() {
					@Override
					public void onSuccess(List<Message> messages) {
						// A successful load replaces the whole list, so messages appended after a
						// send do not end up duplicated.
						dataList.clear();
						dataList.addAll(messages);
						// The order returned by getLatestMessages is flipped before display. The
						// list is then scrolled to its last row.
						Collections.reverse(dataList);
						adapter.notifyDataSetChanged();
						listView.setSelection(dataList.size() - 1);
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
						// On failure the previous contents stay on screen and the error is only
						// logged.
						LogUtils.w("--读取消息列表失败---" + errorCode.getMessage());
					}
				});
		// Unread is cleared on every load, independent of whether the history load succeeds. Both
		// result callbacks ignore the outcome.
		RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, targetId,
				new RongIMClient.ResultCallback<Boolean>() {
					@Override
					public void onSuccess(Boolean aBoolean) {
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_chat_send) {
			String text = getEtContent(et_content);
			// Empty input sends nothing and leaves the field as it is.
			if (StringUtils.isEmpty(text)) {
				return;
			}
			// The field is cleared before the send result is known. A failed send only shows a
			// toast, and the text is not restored.
			et_content.setText("");
			TextMessage content = TextMessage.obtain(text);
			// The sender's avatar is attached to each message. An empty file path becomes an empty
			// Uri instead of being parsed as null.
			content.setUserInfo(new UserInfo(userInfo.getMid(), userInfo.getNickname(),
					Uri.parse(StringUtils.isEmpty(userInfo.getFile()) ? "" : userInfo.getFile())));
			// The text also serves as the push content, next to a fixed push-data string.
			RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, targetId, content, text,
					"pushData", new RongIMClient.SendMessageCallback() {
						@Override
						public void onSuccess(Integer messageId) {
						}

						@Override
						public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
							showToast(errorCode.getMessage());
						}
					}, new RongIMClient.ResultCallback<Message>() {
						@Override
						public void onSuccess(Message message) {
							// This callback receives the locally stored message. Appending it here
							// shows the message without reloading the history.
							dataList.add(message);
							adapter.notifyDataSetChanged();
							listView.setSelection(dataList.size() - 1);
						}

						@Override
						public void onError(RongIMClient.ErrorCode errorCode) {
						}
					});
		}
	}
}
