/*
 * Opens a chat with the announcer in a RadioAnnouncerInfo after checking block lists and, for
 * members whose gender is not "F", the announcer's message charge. A click shows a spinner and
 * fetches the block list. ifBlock stops with a dialog when either side has blocked the other;
 * otherwise it opens ChatActivity or fetches the charge in getData. The charge result is posted to
 * the Handler, and its onClickChat closes the spinner before confirming or refusing. The spinner,
 * block list, shared Bundle and lang are instance state reused across these callbacks.
 */
package com.lorlevo.app.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.AppContext;
import com.lorlevo.app.activity.ChatActivity;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.widget.Button2Dialog;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover.app.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChatButtonClickUtil implements View.OnClickListener {

	private Context context;
	private RadioAnnouncerInfo radioAnnouncerInfo;
	protected ProgressDialog loadingDialog;
	/**
	 * Server list split by a "-1" entry: ids before it are users this member blocked, and ids
	 * after it have blocked this member.
	 */
	private List<String> blockList = new ArrayList<String>();
	/**
	 * Reused for every ChatActivity launch; each launch overwrites the same "RadioAnnouncerInfo"
	 * key.
	 */
	final Bundle bundle = new Bundle();
	protected SharedPreferencesUtil sharedPreferencesUtil;
	String lang = null;

	public ChatButtonClickUtil(Context ctx, RadioAnnouncerInfo info) {
		context = ctx;
		radioAnnouncerInfo = info;
		sharedPreferencesUtil = new SharedPreferencesUtil(context);
		// lang is fixed once per instance from the locale country: "CN" gives zh_cn, "TW" gives
		// zh_tw, otherwise en. Both getBlockListData and deleteBlock send it.
		String country = context.getResources().getConfiguration().locale.getCountry();
		if (country.endsWith("CN"))
			lang = "zh_cn";
		else if (country.endsWith("TW"))
			lang = "zh_tw";
		else
			lang = "en";
	}

	private static final int GET_MSG_CHARGE = 302;

	/**
	 * Bound to the Looper of the constructing thread, so onClickChat runs there after getData
	 * posts GET_MSG_CHARGE.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_MSG_CHARGE:
				onClickChat();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Closes the spinner that has been open since onClick, then applies the charge rule to
	 * messages. If msg_charge is "Y" and chat points are below msg_charge_rate, it shows
	 * showNoTalkSecondDialog; equal or more asks for confirmation. Any other msg_charge opens the
	 * chat at once. The rate must parse as a decimal integer.
	 */
	private void onClickChat() {
		closeLoadingDialog();
		if (!TextUtils.isEmpty(radioAnnouncerInfo.getMsg_charge()) && radioAnnouncerInfo.getMsg_charge().equals("Y")) {
			if (AppContext.getUserInfo().getChat_point() < Integer.valueOf(radioAnnouncerInfo.getMsg_charge_rate())) {
				DialogUtil.showNoTalkSecondDialog(context);
			} else {
				Button2Dialog dialog = new Button2Dialog(context, context.getResources().getString(R.string.btn_cancel), context
						.getResources().getString(R.string.btn_to_chat),
						context.getResources().getString(R.string.dialog_msgcharge_msg) + radioAnnouncerInfo.getMsg_charge_rate()
								+ context.getResources().getString(R.string.text_coin));
				dialog.show();
				dialog.setOnDialogClickListener(new com.lorlevo.app.widget.OnDialogClickListener() {
					@Override
					public void onRightClick(Dialog dialog) {
						bundle.putSerializable("RadioAnnouncerInfo", radioAnnouncerInfo);
						Intent intent = new Intent(context, ChatActivity.class);
						intent.putExtras(bundle);
						context.startActivity(intent);
					}

					@Override
					public void onClick(Dialog dialog) {
					}

					@Override
					public void onLeftClick(Dialog dialog) {
					}
				});
			}
		} else {
			bundle.putSerializable("RadioAnnouncerInfo", radioAnnouncerInfo);
			Intent intent = new Intent(context, ChatActivity.class);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}

	/**
	 * Credentials come from the stored email and password, and s is the first 8 characters of
	 * MD5Util.encode over email, "lover" and password. On code 1 the data array replaces blockList
	 * and ifBlock decides the next step. Any other code shows the server's msg and closes the
	 * spinner.
	 */
	private void getBlockListData() {
		try {
			String memberLoginId = sharedPreferencesUtil.getString("email");
			String memberPwd = sharedPreferencesUtil.getString("password");
			MultipartEntity params = new MultipartEntity();
			params.addPart("m", new StringBody(memberLoginId));
			params.addPart("p", new StringBody(memberPwd));
			String sign = memberLoginId + "lover" + memberPwd;
			String s = MD5Util.encode(sign).substring(0, 8);
			params.addPart("s", new StringBody(s));
			params.addPart("lang", new StringBody(lang));
			HttpUtil httpUtil = new HttpUtil();
			httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.callbox.example/index.php/api_member/getBlockList_v1", params, new OnHttpLoadListener() {
				@Override
				public void onSuccess(String result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getInt("code") == 1) {
							Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
							Type type = new TypeToken<List<String>>() {
							}.getType();
							blockList = gson.fromJson(jsonObject.getString("data"), type);
							ifBlock();
						} else {
							Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							closeLoadingDialog();
						}

					} catch (Exception e) {
						closeLoadingDialog();
						e.printStackTrace();
					}
				}

				@Override
				public void onFinished() {
					super.onFinished();
				}

				@Override
				public void onFailure(String errorMsg) {
					closeLoadingDialog();
					Toast.makeText(context, context.getString(R.string.toast_network_fail), Toast.LENGTH_SHORT).show();
				}
			});

		} catch (Exception e1) {
			closeLoadingDialog();
			e1.printStackTrace();
		}

	}

	public abstract class OnClickListener {
		public abstract void onClick();
	}

	@Override
	public void onClick(View arg0) {
		// The spinner stays open through getBlockListData and, on the charged path, through
		// getData, until a dialog branch or onClickChat closes it.
		showLoadingDialog("正在获取数据，请稍候...", false);
		getBlockListData();
	}

	protected ProgressDialog showLoadingDialog(String message, boolean cancel) {
		return showLoadingDialog(message, cancel, null);
	}

	protected ProgressDialog showLoadingDialog(String message, boolean cancel, DialogInterface.OnDismissListener onDismissListener) {
		closeLoadingDialog();
		loadingDialog = new ProgressDialog(context);
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setMessage(message);
		loadingDialog.setCancelable(cancel);
		loadingDialog.show();
		if (null != onDismissListener) {
			loadingDialog.setOnDismissListener(onDismissListener);
		}
		return loadingDialog;
	}

	protected void closeLoadingDialog() {
		if (null != loadingDialog && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * index is -1 when the separator is missing; then no entry counts as blocked-by-me, and every
	 * match is treated as having blocked this member. Example: ["7","-1","9"] gives index 1.
	 * Announcer 7 at i=0 shows showBlockByMeDialog, and announcer 9 at i=2 shows
	 * showBlockMeDialog. Any other id falls through to the gender check.
	 */
	private void ifBlock() {
		if (blockList != null) {
			int index = blockList.indexOf("-1");// 查找分隔线的位置
			for (int i = 0; i < blockList.size(); i++) {
				if (i < index && blockList.get(i).equals(radioAnnouncerInfo.getUserid())) {// 是否我封鎖對方

					// Confirming unblocks the announcer through deleteBlock; the chat is not
					// opened afterwards.
					DialogUtil.showBlockByMeDialog(context, new OnDialogClickListener() {
						@Override
						public void onClick() {
							deleteBlock(radioAnnouncerInfo.getUserid());
						}
					});
					closeLoadingDialog();
					return;
				} else if (i > index && blockList.get(i).equals(radioAnnouncerInfo.getUserid())) {// 是否对方封鎖我
					DialogUtil.showBlockMeDialog(context);
					closeLoadingDialog();
					return;
				}
			}
			// A non-"F" gender, null included, goes on to the message-charge fetch with the
			// spinner still open; "F" members open the chat at once.
			if (!"F".equals(AppContext.getUserInfo().getGender())) {
				getData();
			} else {
				closeLoadingDialog();
				bundle.putSerializable("RadioAnnouncerInfo", radioAnnouncerInfo);
				Intent intent = new Intent(context, ChatActivity.class);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		}
	}

	/**
	 * Sends the same signed credentials plus block_id. On code 1 it removes the first matching id
	 * from the local blockList; any other code shows the server message. ifBlock has already
	 * closed the spinner before this runs.
	 */
	private void deleteBlock(final String userid) {
		try {
			String memberLoginId = sharedPreferencesUtil.getString("email");
			String memberPwd = sharedPreferencesUtil.getString("password");
			MultipartEntity params = new MultipartEntity();
			params.addPart("m", new StringBody(memberLoginId));
			params.addPart("p", new StringBody(memberPwd));
			String sign = memberLoginId + "lover" + memberPwd;
			String s = MD5Util.encode(sign).substring(0, 8);
			params.addPart("s", new StringBody(s));
			params.addPart("lang", new StringBody(lang));
			params.addPart("block_id", new StringBody(userid));
			HttpUtil httpUtil = new HttpUtil();
			httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.callbox.example/index.php/api_me/deleteBlock", params, new OnHttpLoadListener() {
				@Override
				public void onSuccess(String result) {
					try {
						JSONObject json = new JSONObject(result);
						if (json.getInt("code") == 1) {
							blockList.remove(userid);
							Toast.makeText(context, context.getString(R.string.text_block_cancel) + context.getString(R.string.text_success),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						closeLoadingDialog();
						e.printStackTrace();
					}
				}

				@Override
				public void onFinished() {
					super.onFinished();
				}

				@Override
				public void onFailure(String errorMsg) {
					Toast.makeText(context, context.getString(R.string.toast_network_fail), Toast.LENGTH_SHORT).show();
				}
			});

		} catch (Exception e1) {
			closeLoadingDialog();
			e1.printStackTrace();
		}
	}

	/**
	 * Only code 1 continues: it copies msg_charge and msg_charge_rate from the first element of
	 * the data list and posts GET_MSG_CHARGE. Other codes, parse errors and network failures close
	 * the spinner without opening the chat.
	 */
	private void getData() {
		try {
			MultipartEntity params = new MultipartEntity();
			params.addPart("id", new StringBody(radioAnnouncerInfo.getUserid()));
			HttpUtil httpUtil = new HttpUtil();
			httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.callbox.example/index.php/api_member/getMsgChargeById", params, new OnHttpLoadListener() {
				@Override
				public void onSuccess(String result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getInt("code") == 1) {
							Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
							Type type = new TypeToken<List<Map<String, String>>>() {
							}.getType();
							List<Map<String, String>> 对方收费 = gson.fromJson(jsonObject.getString("data"), type);
							radioAnnouncerInfo.setMsg_charge(对方收费.get(0).get("msg_charge"));
							radioAnnouncerInfo.setMsg_charge_rate(对方收费.get(0).get("msg_charge_rate"));
							Message msg = new Message();
							msg.what = GET_MSG_CHARGE;
							handler.sendMessage(msg);
						} else {
							Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							closeLoadingDialog();
						}
					} catch (Exception e) {
						closeLoadingDialog();
						e.printStackTrace();
					}
				}

				@Override
				public void onFinished() {
					super.onFinished();
				}

				@Override
				public void onFailure(String errorMsg) {
					closeLoadingDialog();
					Toast.makeText(context, R.string.toast_network_fail, Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			closeLoadingDialog();
			e.printStackTrace();
		}
	}

}
