/*
 * Binds one conversation row for each UserInfo. The name, avatar and charge mark come from the
 * UserInfo. The last message, time and unread count come from the RongIM private conversation
 * found by the user's mid. summary turns a message into preview text and is public static so other
 * code can reuse it.
 */
package com.lorlevo.app.adapter;

import android.content.Context;
import android.view.View;

import com.lorlevo.app.bean.UserInfo;
import com.thevoicelover.app.R;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import com.lorlevo.app.util.StringUtils;

import java.util.List;

/**
 * 对话列表：头像、昵称、最后一条消息、未读数、收费标记
 */
public class ChatListAdapter extends CommonAdapter<UserInfo> {

	public ChatListAdapter(Context context, List<UserInfo> datas) {
		super(context, R.layout.adapter_chat_list, datas);
	}

	@Override
	public void convert(ViewHolder holder, UserInfo info, int position) {
		holder.setText(R.id.tv_name, info.getNickname());
		holder.setHeadImageUrl(R.id.img_head, info.getFile());
		// Only the exact string "Y" shows the charge mark.
		holder.setViewVisiable(R.id.img_charge, "Y".equals(info.getMsg_charge()) ? View.VISIBLE : View.GONE);
		Conversation conversation = RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE,
				info.getMid());
		if (conversation == null) {
			// Rows are recycled, so a user with no conversation must blank all three fields.
			// Otherwise the row would keep another user's values.
			holder.setText(R.id.tv_msg, "").setText(R.id.tv_time, "").setViewVisiable(R.id.tv_unread, View.GONE);
			return;
		}
		holder.setText(R.id.tv_msg, summary(mContext, conversation.getLatestMessage()));
		// getSentTime is in milliseconds and is divided by 1000 into seconds for friendly_time.
		holder.setText(R.id.tv_time, StringUtils.friendly_time(conversation.getSentTime() / 1000));
		int unread = conversation.getUnreadMessageCount();
		// Counts above 99 show as "99+", so 150 reads 99+. A count of 0 hides the badge.
		holder.setText(R.id.tv_unread, unread > 99 ? "99+" : "" + unread);
		holder.setViewVisiable(R.id.tv_unread, unread > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 消息的摘要：文字消息为其内容，其他为 [语音] [图片] [通知]
	 */
	public static String summary(Context context, MessageContent content) {
		if (content instanceof TextMessage) {
			return ((TextMessage) content).getContent();
		} else if (content instanceof VoiceMessage) {
			return context.getString(R.string.chat_last_voice);
		} else if (content instanceof ImageMessage) {
			return context.getString(R.string.chat_last_image);
		} else if (content instanceof InformationNotificationMessage) {
			return context.getString(R.string.chat_last_notice);
		}
		// Any other content type, and null content, gives an empty preview.
		return "";
	}
}
