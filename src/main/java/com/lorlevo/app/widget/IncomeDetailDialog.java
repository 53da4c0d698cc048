/*
 * Shows the user's earnings for today or for the month, split into four amounts. onCreate binds
 * the views, hides two rows for gender "M", and then starts a signed POST request. A response with
 * code 1 fills each amount followed by a coin suffix. Any other code, or a network failure, shows
 * a toast and closes the dialog. The request handle is kept so that dismiss can cancel it, and
 * onFinished swaps the progress bar for the content.
 */
package com.lorlevo.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.SharedPreferencesUtil;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover.app.R;

import org.json.JSONObject;

public class IncomeDetailDialog extends Dialog {

	/**
	 * Used to read saved credentials and to show toasts.
	 */
	private Activity context;

	/**
	 * Chooses between the daily and the monthly endpoint.
	 */
	private boolean isToday;

	private TextView tv_earnings_liaotian, tv_earnings_diantai, tv_earnings_gift, tv_earnings_xunxi;

	private View ll_liaotian, ll_chat;

	private View layout;
	private ProgressBar progressBar;
	/**
	 * Set when the request is sent; dismiss uses it to cancel a request still in flight.
	 */
	private HttpHandler<String> httpHandler;

	public IncomeDetailDialog(Activity context, boolean isToday) {
		super(context, R.style.MyDialog);
		this.context = context;
		this.isToday = isToday;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_income_detail);
		// Stretches the dialog window to full width, with height that wraps the content.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		layout = findViewById(R.id.layout);
		ll_liaotian = findViewById(R.id.ll_liaotian);
		ll_chat = findViewById(R.id.ll_chat);
		tv_earnings_liaotian = (TextView) findViewById(R.id.tv_earnings_liaotian);
		tv_earnings_diantai = (TextView) findViewById(R.id.tv_earnings_diantai);
		tv_earnings_gift = (TextView) findViewById(R.id.tv_earnings_shouli);
		tv_earnings_xunxi = (TextView) findViewById(R.id.tv_earnings_xunxi);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		// getGender() must not be null here. For "M" these two rows are hidden and the other
		// amounts still show.
		if (AppContext.getUserInfo().getGender().equals("M")) {
			ll_liaotian.setVisibility(View.GONE);
			ll_chat.setVisibility(View.GONE);
		}

		// Started only after every view is bound, because the callbacks write into them.
		getIncomeDetail();
	}

	private void getIncomeDetail() {
		try {
			SharedPreferencesUtil util = new SharedPreferencesUtil(context);

			// The saved email and password go in the request as m and p.
			String m = util.getString("email");
			String p = util.getString("password");

			MultipartEntity entity = new MultipartEntity();
			entity.addPart("m", new StringBody(m));
			entity.addPart("p", new StringBody(p));

			String s = m + "lover" + p;
			// The signature s is the first 8 characters of MD5Util's encoding of m, a fixed
			// separator and p. A shorter result would throw, and the outer catch would only log
			// it.
			s = MD5Util.encode(s).substring(0, 8);
			entity.addPart("s", new StringBody(s));

			String url;
			if (isToday) {
				url = "https://api.service.example/index.php/api_me/getMyProfitTodayDetail";// 获取我的当日收益详情
			} else {
				url = "https://api.service.example/index.php/api_me/getMyProfitMonthDetail";// 获取我的当月收益详情
			}
			httpHandler = new HttpUtil().send(HttpRequest.HttpMethod.POST, url, entity, new OnHttpLoadListener() {
				@Override
				public void onSuccess(String data) {
					try {
						JSONObject json = new JSONObject(data);
						int code = json.getInt("code");
						// Only code 1 counts as success. Any other code shows the server's msg and
						// closes the dialog.
						if (code == 1) {
							JSONObject obj = json.getJSONObject("data");
							String talk = obj.getString("talk");
							String radio = obj.getString("radio");
							String gift = obj.getString("gift");
							String message = obj.getString("message");

							// org.json returns the text "null" for a JSON null, so that case shows
							// 0. For example, talk 12 shows "12" followed by the coin text.
							if (talk != null && !talk.equals("null")) {
								tv_earnings_liaotian.setText(talk + getContext().getResources().getString(R.string.text_coin));
							} else {
								tv_earnings_liaotian.setText("0" + getContext().getResources().getString(R.string.text_coin));
							}
							if (radio != null && !radio.equals("null")) {
								tv_earnings_diantai.setText(radio + getContext().getResources().getString(R.string.text_coin));
							} else {
								tv_earnings_diantai.setText("0" + getContext().getResources().getString(R.string.text_coin));
							}
							if (gift != null && !gift.equals("null")) {
								tv_earnings_gift.setText(gift + getContext().getResources().getString(R.string.text_coin));
							} else {
								tv_earnings_gift.setText("0" + getContext().getResources().getString(R.string.text_coin));
							}
							if (message != null && !message.equals("null")) {
								tv_earnings_xunxi.setText(message + getContext().getResources().getString(R.string.text_coin));
							} else {
								tv_earnings_xunxi.setText("0" + getContext().getResources().getString(R.string.text_coin));
							}
						} else {
							Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT).show();
							IncomeDetailDialog.this.dismiss();
						}
					} catch (Exception e) {
						// A missing key or malformed JSON is only logged, and the text views keep
						// their layout values.
						e.printStackTrace();
					}
				}

				@Override
				public void onFinished() {
					super.onFinished();
					// Reveals the content and hides the progress bar.
					layout.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onFailure(String msg) {
					// Every network failure shows the same generic toast and closes the dialog.
					Toast.makeText(context, R.string.toast_network_fail, Toast.LENGTH_SHORT).show();
					IncomeDetailDialog.this.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void dismiss() {
		//dialog关闭时停止加载网络
		if (httpHandler != null) {
			// Cancels first, so a late response can't update a dialog that has already closed.
			httpHandler.cancel(true);
		}
		super.dismiss();
	}

}
