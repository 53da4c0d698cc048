/*
 * Renders a RongIM message list, reusing one row layout and switching its sub-views by message
 * kind. Information notifications fill a centred notice area, which showNotice decodes into gift
 * or authorization sentences that name the RadioAnnouncerInfo partner. Other messages fill a
 * bubble aligned right when sent and left when received, with the avatar chosen by headUrl. Text
 * shows its content, voice shows its duration and a play icon wired to ChatVoiceClickListener, and
 * images show a thumbnail that opens ShowBigImage.
 */
package com.lorlevo.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.activity.ShowBigImage;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.util.ChatVoiceClickListener;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.StringUtils;
import com.thevoicelover.app.R;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天消息列表：对方的消息在左，自己的在右；礼物和授权通知居中
 */
public class ChatMessageAdapter extends BaseAdapter {

	private Context mContext;
	private List<Message> mDatas;
	/**
	 * The chat partner. It supplies the name in notices and the fallback avatar for received
	 * messages.
	 */
	private RadioAnnouncerInfo radioAnnouncerInfo;

	public ChatMessageAdapter(Context context, List<Message> datas, RadioAnnouncerInfo info) {
		mContext = context;
		mDatas = datas;
		radioAnnouncerInfo = info;
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of throwing.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Message getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_chat_message, parent, false);
		}
		Message message = getItem(position);
		MessageContent content = message.getContent();
		// The SEND direction marks the current user's own messages. Every other direction is
		// treated as received.
		boolean mine = message.getMessageDirection() == Message.MessageDirection.SEND;
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
		tv_time.setText(StringUtils.friendly_time(message.getSentTime() / 1000));
		View layout_notice = ViewHolder.get(convertView, R.id.layout_notice);
		LinearLayout layout_msg = ViewHolder.get(convertView, R.id.layout_msg);
		// A notice returns early and hides the bubble views without resetting them.
		if (content instanceof InformationNotificationMessage) {
			layout_notice.setVisibility(View.VISIBLE);
			layout_msg.setVisibility(View.GONE);
			showNotice(convertView, (InformationNotificationMessage) content, mine);
			return convertView;
		}
		layout_notice.setVisibility(View.GONE);
		layout_msg.setVisibility(View.VISIBLE);
		layout_msg.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
		ImageView img_head_left = ViewHolder.get(convertView, R.id.img_head_left);
		ImageView img_head_right = ViewHolder.get(convertView, R.id.img_head_right);
		img_head_left.setVisibility(mine ? View.GONE : View.VISIBLE);
		img_head_right.setVisibility(mine ? View.VISIBLE : View.GONE);
		GlideUtil.load_head(mContext, headUrl(content, mine), mine ? img_head_right : img_head_left);

		TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
		ImageView img_content = ViewHolder.get(convertView, R.id.img_content);
		// These defaults are reset before each branch because the row view is reused. Without
		// clearing the listener, a text row could still open the previous row's image or play its
		// voice.
		tv_content.setVisibility(View.VISIBLE);
		img_content.setVisibility(View.GONE);
		img_content.setOnClickListener(null);
		if (content instanceof TextMessage) {
			tv_content.setText(((TextMessage) content).getContent());
		} else if (content instanceof VoiceMessage) {
			VoiceMessage voiceMessage = (VoiceMessage) content;
			// The duration is followed by two apostrophes, so a 12-second voice reads 12''.
			tv_content.setText(voiceMessage.getDuration() + "''");
			img_content.setVisibility(View.VISIBLE);
			img_content.setImageResource(R.drawable.chat_voice);
			img_content.setOnClickListener(new ChatVoiceClickListener(voiceMessage, img_content, this));
		} else if (content instanceof ImageMessage) {
			final ImageMessage imageMessage = (ImageMessage) content;
			tv_content.setVisibility(View.GONE);
			img_content.setVisibility(View.VISIBLE);
			// The thumbnail loads from getThumUri, while the full-size view below uses
			// getLocalUri.
			GlideUtil.load(mContext, imageMessage.getThumUri().toString(), img_content);
			img_content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点击缩略图查看大图
					ArrayList<String> list = new ArrayList<String>();
					list.add(imageMessage.getLocalUri().toString());
					Intent intent = new Intent(mContext, ShowBigImage.class);
					// ShowBigImage reads a list of paths under NEWS_LIST. Here the list holds just
					// this one image.
					intent.putExtra("NEWS_LIST", list);
					mContext.startActivity(intent);
				}
			});
		} else {
			// Unknown content types show an empty bubble.
			tv_content.setText("");
		}
		return convertView;
	}

	/**
	 * 礼物通知 "msg_type_gift_分钟数"（extra 为贴图名），授权通知 "msg_type_authorization"
	 */
	private void showNotice(View convertView, InformationNotificationMessage content, boolean mine) {
		TextView tv_notice = ViewHolder.get(convertView, R.id.tv_notice);
		ImageView img_gift = ViewHolder.get(convertView, R.id.img_gift);
		String name = radioAnnouncerInfo.getNickname();
		String text = content.getMessage();
		img_gift.setVisibility(View.GONE);
		// The minutes follow the prefix, so msg_type_gift_30 gives "30". Direction then chooses
		// the sent or received sentence.
		if (text != null && text.startsWith("msg_type_gift_")) {
			String minutes = text.substring("msg_type_gift_".length());
			text = mine ? mContext.getString(R.string.chat_gift_sent, name, minutes)
					: mContext.getString(R.string.chat_gift_received, name, minutes);
			// The extra names a drawable, looked up in this app's package. An empty extra or an
			// unknown name gives 0, and the gift image stays hidden.
			int resId = StringUtils.isEmpty(content.getExtra()) ? 0 : mContext.getResources()
					.getIdentifier(content.getExtra(), "drawable", mContext.getApplicationInfo().packageName);
			if (resId != 0) {
				img_gift.setVisibility(View.VISIBLE);
				img_gift.setImageResource(resId);
			}
		} else if ("msg_type_authorization".equals(text)) {
			text = mine ? mContext.getString(R.string.chat_auth_sent, name)
					: mContext.getString(R.string.chat_auth_received, name);
		}
		// Any other notice text is shown unchanged.
		tv_notice.setText(text);
	}

	private String headUrl(MessageContent content, boolean mine) {
		// The user's own messages use the logged-in user's avatar from AppContext.
		if (mine) {
			return AppContext.getUserInfo().getFile();
		}
		// Uses the portrait carried by the message first. If it is absent or empty, falls back to
		// the partner's file, and then to file2 when file is empty.
		if (content.getUserInfo() != null && content.getUserInfo().getPortraitUri() != null
				&& !StringUtils.isEmpty(content.getUserInfo().getPortraitUri().toString())) {
			return content.getUserInfo().getPortraitUri().toString();
		}
		return !StringUtils.isEmpty(radioAnnouncerInfo.getFile()) ? radioAnnouncerInfo.getFile()
				: radioAnnouncerInfo.getFile2();
	}
}
