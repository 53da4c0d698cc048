/*
 * Posts notifications for incoming messages from the messaging library. The first showNotification
 * handles a chat: it targets the sender's chat screen, adds an in-app banner while the app is in
 * the foreground, and then posts a status bar notification with a bundled sound, keyed by the
 * sender's uid. The second reads a text message's content and extra as title and body, then posts
 * a compat notification whose tap sends a broadcast. Both convert the shown text when lang is
 * "zh_cn".
 */
package com.lorlevo.app.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.AppManager;
import com.lorlevo.app.adapter.ChatListAdapter;
import com.lorlevo.app.activity.ChatActivity;
import com.lorlevo.app.activity.NotificationReceiver;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.widget.niftynotification.Effects;
import com.lorlevo.app.widget.niftynotification.NiftyNotificationView;
import com.lidroid.xutils.util.LogUtils;
import com.thevoicelover.app.R;

import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

public class NotificationUtil {
	private int type = 0;
	/**
	 * The only type value the first showNotification builds an intent and text for.
	 */
	public static final int TYPE_CHAT = 1;
	/**
	 * Incremented once for each announcement notification posted.
	 */
	private static int messageId = 0;
	/**
	 * Shows a text message's text, or a summary of another kind of message. Text is
	 * converted only when lang is exactly "zh_cn".
	 */
	public static void showNotification(Activity activity,int type,int uid,String nickName,Message message,String lang){
		// lang must not be null, since equals is called on it.
		String content = ChatListAdapter.summary(activity, message.getContent());
		if (lang.equals("zh_cn")) {
			content = AppContext.converter.convert(content);
		}
		String msg=null;
		Intent i = null;
		// Only TYPE_CHAT builds the intent and text. For other types both stay null and the status
		// bar notification is still posted, with no tap target.
		switch(type){
		case TYPE_CHAT:
			i = new Intent(AppContext.context(),ChatActivity.class);
			RadioAnnouncerInfo chatInfo = new RadioAnnouncerInfo();
			chatInfo.setUserid(""+uid);
			chatInfo.setNickname(nickName);
			i.putExtra("RadioAnnouncerInfo", chatInfo);
			msg = nickName + "："+content;
			// In the foreground a banner over the current activity appears as well; tapping it
			// opens the chat through the activity passed in.
			if(TDevice.isAppOnForeground()){
				final Intent finalIntent = i;
				NiftyNotificationView niftyNotificationView = NiftyNotificationView.build(AppManager.getAppManager().currentActivity(), msg, Effects.standard, 12345);
				niftyNotificationView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.startActivity(finalIntent);
					}
				});
				niftyNotificationView.show();
			}
			break;
		default:
			break;
		}
		
		NotificationManager notificationManager = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.mipmap.ic_launcher, msg, System.currentTimeMillis());//定义状态栏提示图标
		// The sender's uid as request code gives each sender's notification its own PendingIntent;
		// FLAG_UPDATE_CURRENT puts a sender's latest extras into theirs.
		if (i != null) {
			notification.contentIntent = PendingIntent.getActivity(activity, uid, i,
							PendingIntent.FLAG_UPDATE_CURRENT);// 当然还是跳转到ChatActivity
		}
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// The sound is a raw resource in this package, addressed through an android.resource URI.
		Uri uri = Uri.parse("android.resource://"+activity.getPackageName()+"/"+R.raw.misssomethinglove);
		notification.sound = uri;// 设置声音
		// Using uid as the id makes a new message from the same sender replace that sender's
		// earlier notification instead of adding another.
		notificationManager.notify(uid, notification);
	}
	
	public static void showNotification(Activity activity,Message message,String lang){
		// The cast accepts only messages whose content is a TextMessage; any other content throws
		// ClassCastException.
		TextMessage textMessage=(TextMessage) message.getContent() ;
		String title = textMessage.getContent();
		String text = textMessage.getExtra();
		
		if (lang.equals("zh_cn")) {
			title = AppContext.converter.convert(title);
		}
		if (lang.equals("zh_cn")) {
			text = AppContext.converter.convert(text);
		}
		
		LogUtils.w(text +"=========" + title);
		//创建通知
		NotificationCompat.Builder builder=new NotificationCompat.Builder(activity)
		.setSmallIcon(R.mipmap.ic_launcher)
		/** 设置默认的声音和震动 */  
		.setDefaults(Notification.DEFAULT_VIBRATE|Notification.DEFAULT_SOUND)
		.setContentTitle(title + "")
		.setContentText(text + "")
		.setTicker(title + "");
		
		//创建意图
		 Intent intent=new Intent(activity,NotificationReceiver.class);
	        intent.addCategory(Intent.CATEGORY_DEFAULT);
		//创建延迟意图
		PendingIntent pendingIntent=PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		//设置延迟意图
		builder.setContentIntent(pendingIntent);
		//设置消失自动取消
		builder.setAutoCancel(true);
		
		NotificationManager notificationManager=(NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// With the fixed id 0, each announcement replaces the one before it.
		notificationManager.notify(0, builder.build());
		messageId++;
	}
}
