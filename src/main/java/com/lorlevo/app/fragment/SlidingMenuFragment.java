/*
 * Drives the side menu: it shows the user's avatar, name, chat points, total earnings and message
 * badges, and sends each menu button to its screen or dialog. On activity creation it builds the
 * views, requests earnings and registers a receiver; the receiver's two actions either repeat that
 * request or refresh the chat-point text. getMyProfit signs its request with the email and
 * password saved in shared preferences and stores the counts it receives there. onResume reads the
 * stored unread count back to set the system-message badge. Logout clears autoLogin, leaves the
 * SIP and RongIM sessions and opens the login screen.
 */
package com.lorlevo.app.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlevo.app.AppConfig;
import com.lorlevo.app.AppContext;
import com.lorlevo.app.AppManager;
import com.lorlevo.app.activity.CallRecords;
import com.lorlevo.app.activity.FMFineDetailActivity;
import com.lorlevo.app.activity.IncomeDetailActivity;
import com.lorlevo.app.activity.LoginRegisterActivity;
import com.lorlevo.app.activity.MainActivity;
import com.lorlevo.app.activity.PersonalInformationActivity;
import com.lorlevo.app.activity.SettingActivity;
import com.lorlevo.app.activity.SystemNoticeActivity;
import com.lorlevo.app.activity.VoucherCenterActivity;
import com.lorlevo.app.bean.UserFineInfo;
import com.lorlevo.app.util.DialogUtil;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PortSipSdkHelper;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.widget.Button2Dialog;
import com.lorlevo.app.widget.OnDialogClickListener;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.util.LogUtils;
import com.thevoicelover.app.R;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.CSCustomServiceInfo;

import org.json.JSONObject;

public class SlidingMenuFragment extends BaseFragment {
	private ImageView img_head;
	/**
	 * Both badges are filled by getMyProfit: tv_messageCount shows read notes and tv_sysMsgCount
	 * shows unread notes.
	 */
	private TextView tv_messageCount, tv_earnings_total, tv_sysMsgCount;
	/**
	 * 接收广播
	 */
	private ReceiveBroadCast receiveBroadCast;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_slidingmenu, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		// The first earnings request is sent before the receiver exists, so a refresh broadcast
		// sent before the registration below is not seen.
		getMyProfit();
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConfig.ACTION_REFRESH_SLIDINGMENU);
		filter.addAction(AppConfig.ACTION_REFRESH_CHATPOINT);
		// The receiver is registered on the host activity, so onDestroy must unregister it from
		// that same activity.
		getActivity().registerReceiver(receiveBroadCast, filter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiveBroadCast != null) {
			getActivity().unregisterReceiver(receiveBroadCast);
		}
	}
	
	
	@Override
	protected void initView() {
		super.initView();
		img_head = (ImageView) getViewByIdToClick(R.id.img_head_slidingmenu);
		tv_messageCount = (TextView) getViewById(R.id.tv_messageCount);
		tv_earnings_total = (TextView) getViewById(R.id.tv_earnings_total);
		getViewByIdToClick(R.id.btn_withdraw);
		getViewByIdToClick(R.id.btn_callRecords);
		getViewByIdToClick(R.id.btn_recharge);
		getViewByIdToClick(R.id.btn_personalInfo);
		getViewByIdToClick(R.id.btn_setting);
		getViewByIdToClick(R.id.btn_kefu);
		getViewByIdToClick(R.id.btn_logout);
		tv_sysMsgCount = (TextView) getViewById(R.id.tv_sysMsgCount);
		getViewByIdToClick(R.id.rl_sysMsgCount);
		// RongIM gets mid as the user id and the nickname. A portrait Uri is passed only when file
		// is non-empty, and null otherwise.
		if (!StringUtils.isEmpty(userInfo.getFile())) {
			RongIM.getInstance().setCurrentUserInfo(new io.rong.imlib.model.UserInfo("" + userInfo.getMid(),
					userInfo.getNickname(), Uri.parse(userInfo.getFile())));
		} else {
			RongIM.getInstance().setCurrentUserInfo(new io.rong.imlib.model.UserInfo("" + userInfo.getMid(),
					userInfo.getNickname(), null));
		}
		// The chat-point line reads from AppContext's stored user. The receiver repeats this exact
		// text on ACTION_REFRESH_CHATPOINT.
		setText(R.id.tv_chat_point, getString(R.string.text_surplus_chatpoint) + ":" + AppContext.getUserInfo().getChat_point());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		int defaultDrawable;
		// Gender "M" picks the male placeholder and any other value the female one; it is passed
		// as the default drawable to GlideUtil.
		if (AppContext.getUserInfo().getGender().equals("M")) {
			defaultDrawable = R.drawable.answer_no_photo_m;
		} else {
			defaultDrawable = R.drawable.answer_no_photo_w;
		}
		GlideUtil.load_c(getActivity(), userInfo.getFile(), img_head, defaultDrawable);
		setText(R.id.tv_name, userInfo.getNickname());
		// Reads the unread count cached by the last getMyProfit, so each resume shows the stored
		// value until the next refresh.
		if (sharedPreferencesUtil.getInt("unread") > 0) {
			tv_sysMsgCount.setVisibility(View.VISIBLE);
			tv_sysMsgCount.setText("" + sharedPreferencesUtil.getInt("unread"));
		} else {
			tv_sysMsgCount.setVisibility(View.GONE);
		}
		
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = null;
		switch (v.getId()) {
		// Identities 3 and 2 both open the income screen; any other identity gets the explanation
		// dialog and stops here.
		case R.id.btn_withdraw:// 收益
			if (userInfo.getIdentity() == 3) {
				intent = new Intent(getActivity(), IncomeDetailActivity.class);
			} else if (userInfo.getIdentity() == 2) {
				intent = new Intent(getActivity(), IncomeDetailActivity.class);
			} else {// 其他身份弹窗说明如何转换身份
				showChangeIdentityDialog();
				return;
			}
			// Even for identities 3 and 2, an empty birth day shows the complete-profile dialog
			// instead of the income screen.
			if (TextUtils.isEmpty(AppContext.getUserInfo().getBirth_day())) {
				DialogUtil.showPerfectInfoDialog(getActivity());
				return;
			}
			
			break;
		case R.id.btn_callRecords:// 拨打记录
			intent = new Intent(getActivity(), CallRecords.class);
			break;
		case R.id.btn_recharge:// 充值
			intent = new Intent(getActivity(), VoucherCenterActivity.class);
			break;
		case R.id.btn_personalInfo:// 个人信息
			intent = new Intent(getActivity(), PersonalInformationActivity.class);
			break;
		case R.id.btn_setting:// 设置
			intent = new Intent(getActivity(), SettingActivity.class);
			break;
		case R.id.rl_sysMsgCount:
			intent = new Intent(getActivity(), SystemNoticeActivity.class);
			break;
		case R.id.btn_kefu://联系客服
			// The same birth-day guard runs before customer service chat.
			if (TextUtils.isEmpty(AppContext.getUserInfo().getBirth_day())) {
				DialogUtil.showPerfectInfoDialog(getActivity());
				return;
			}
			CSCustomServiceInfo csInfo = new CSCustomServiceInfo.Builder().nickName(userInfo.getNickname()).build();
			// The chat opens directly, so intent stays null and the block below starts nothing.
			RongIM.getInstance().startCustomerServiceChat(getActivity(), "YOUR_CUSTOMER_SERVICE_ID", "在线客服", csInfo);
			break;
		case R.id.btn_logout://退出
			// The return skips the intent block, because the dialog handles the rest.
			showLogoutDialog();
			return;
		}
		// intent is null for the customer-service case and for any id not listed above.
		if (intent != null) {
			startActivity(intent);
		}
	}
	
	/**
	 * 转换身份弹窗
	 */
	private void showChangeIdentityDialog() {
		Button2Dialog dialog = new Button2Dialog(mContext, R.string.btn_i_know, R.string.dialog_change_identity_ok,
				R.string.dialog_change_identity_msg);
		dialog.show();
		dialog.setOnDialogClickListener(new OnDialogClickListener() {
			@Override
			public void onClick(Dialog dialog) {
			
			}
			
			@Override
			public void onLeftClick(Dialog dialog) {
			
			}
			
			@Override
			public void onRightClick(Dialog dialog) {
				// Is_fine "N" opens personal info. Any other value opens the fine-detail screen
				// for this user's mid in edit mode.
				if (userInfo.getIs_fine().equals("N")) {
					openActivity(PersonalInformationActivity.class);
				} else {
					Bundle bundle = new Bundle();
					bundle.putSerializable("UserFineInfo", new UserFineInfo(userInfo.getMid()));
					bundle.putBoolean("isEdited", true);
					openActivity(FMFineDetailActivity.class, bundle);
				}
			}
		});
	}
	
	/**
	 * 退出登录弹窗
	 */
	private void showLogoutDialog() {
		Button2Dialog dialog = new Button2Dialog(mContext, R.string.btn_cancel, R.string.btn_confirm,
				R.string.dialog_logout_msg);
		dialog.show();
		dialog.setOnDialogClickListener(new OnDialogClickListener() {
			@Override
			public void onClick(Dialog dialog) {
			
			}
			
			@Override
			public void onLeftClick(Dialog dialog) {
			
			}
			
			@Override
			public void onRightClick(Dialog dialog) {
				// autoLogin is cleared and the SIP and RongIM sessions are closed before
				// MainActivity is finished and the login screen opens.
				sharedPreferencesUtil.setBoolean("autoLogin", false);
				PortSipSdkHelper.getInstence(getActivity()).exit();//注销sip登录
				RongIM.getInstance().logout();//注销融云
				AppManager.getAppManager().finishActivity(MainActivity.class);
				openActivity(LoginRegisterActivity.class);
			}
		});
	}
	
	
	/**
	 * 接收广播
	 */
	class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the two actions added to the filter are handled; any other action is ignored.
			if (intent.getAction().equals(AppConfig.ACTION_REFRESH_SLIDINGMENU)) {
				getMyProfit();
			} else if (intent.getAction().equals(AppConfig.ACTION_REFRESH_CHATPOINT)) {
				setText(R.id.tv_chat_point,
						getString(R.string.text_surplus_chatpoint) + ":" + AppContext.getUserInfo().getChat_point());
			}
		}
	}
	
	/**
	 * 获取收益
	 */
	public void getMyProfit() {
		// The whole method sits in one try, so a failure while building parts or the digest skips
		// the request silently.
		try {
			String account = sharedPreferencesUtil.getString("email");
			String password = sharedPreferencesUtil.getString("password");
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("m", new StringBody(account));
			entity.addPart("p", new StringBody(password));
			// Same signature as login, account + "lover" + password cut to eight characters, but
			// with no lang field.
			String md5 = MD5Util.encode(account + "lover" + password);
			entity.addPart("s", new StringBody(md5.substring(0, 8)));
			
			HttpUtil httpUtil = new HttpUtil();
			httpUtil.send(HttpRequest.HttpMethod.POST, "https://api.app.example/index.php/api_me/getMyProfit_v2",
					entity, new OnHttpLoadListener() {
				@Override
				public void onSuccess(String responseInfo) {
					try {
						// This reply is parsed as JSON, while the account calls in
						// RegisterFragment parse XML.
						JSONObject objectTotal = new JSONObject(responseInfo);
						int code = objectTotal.getInt("code");
						if (code == 1) {
							JSONObject object = objectTotal.getJSONObject("data");
							// talk, radio, gift and message are read and discarded. getString
							// throws if any of them is missing, which aborts the whole update.
							object.getString("talk");
							object.getString("radio");
							object.getString("gift");
							object.getString("message");
							String total = object.getString("total");
							int listen_to_me_nums = object.getInt("listen_to_me_nums");
							int favorite_me_nums = object.getInt("favorite_me_nums");
							int gift_nums = object.getInt("gift_nums");
							int unread_notes_nums = object.getInt("unread_notes_nums");
							int notes_nums = object.getInt("notes_nums");
							
							sharedPreferencesUtil.setInt("unread", unread_notes_nums);
							sharedPreferencesUtil.setInt("listen_to_me_nums", listen_to_me_nums);
							sharedPreferencesUtil.setInt("favorite_me_nums", favorite_me_nums);
							sharedPreferencesUtil.setInt("gift_nums", gift_nums);
							
							LogUtils.w("总收益total====================================" + total);
							// getString returns the text "null" for a JSON null, so both that text
							// and a null total show 0 coins.
							if (total == null || total.equals("null")) {
								tv_earnings_total.setText("0" + getString(R.string.text_coin));
							} else {
								tv_earnings_total.setText(total + getString(R.string.text_coin));
							}
							
							// The message badge shows when listeners, favorites and gifts add up
							// to more than zero, and it displays notes_nums minus
							// unread_notes_nums. For example, 10 notes with 3 unread show 7.
							if (listen_to_me_nums + favorite_me_nums + gift_nums > 0) {
								tv_messageCount.setVisibility(View.VISIBLE);
								tv_messageCount.setText("" + (notes_nums - unread_notes_nums));
							} else {
								tv_messageCount.setVisibility(View.GONE);
							}
							// Same rule as onResume, applied here to the fresh count that was just
							// stored under "unread".
							if (unread_notes_nums > 0) {
								tv_sysMsgCount.setVisibility(View.VISIBLE);
								tv_sysMsgCount.setText("" + unread_notes_nums);
							} else {
								tv_sysMsgCount.setVisibility(View.GONE);
							}
							// The notes-count broadcast is sent only for a positive count, so
							// receivers never hear a zero.
							if (notes_nums > 0) {
								Intent intent = new Intent();
								intent.setAction(AppConfig.ACTION_REFRESH_NOTES_NUM);
								intent.putExtra("notes_nums", notes_nums);
								mContext.sendBroadcast(intent);// 发送留言条数的广播
							}
						
						} else {
							showToast(objectTotal.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(String error) {
				
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
