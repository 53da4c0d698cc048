/*
 * Shows a swipeable pager of post details opened from a list, with a favorite button that follows
 * the selected page. onCreate reads the post list and starting index from the intent, and
 * onPageSelected keeps currentPostInfo and index on the visible page. A broadcast receiver swaps
 * in fuller post objects as detail pages load them. collect() posts an add-or-remove favorite
 * request, then flips the flag in data and broadcasts the change. finish() hands one post back to
 * the caller with result code 2000.
 */
package com.lorlevo.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlevo.app.AppConfig;
import com.lorlevo.app.adapter.PostDetailPagerAdapter;
import com.lorlevo.app.bean.PostInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.util.LogUtils;
import com.thevoicelover.app.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class PostDetailPagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	private ArrayList<PostInfo> data;
	private PostInfo currentPostInfo;
	private ViewPager viewpager;
	private ImageButton btn_collect;
	private Toast toast;
	private int index;
	private View layout_titleView;
	/**
	 * Cancels the latest toast one second after showCollextToast posts an empty message, so the
	 * toast is cut shorter than LENGTH_SHORT.
	 */
	private Handler toastHandler = new Handler() {
		public void handleMessage(Message msg) {
			toast.cancel();
		};
	};
	// 文章详情加载后（PostDetailFragment 的 postinfo 广播）换成新的内容与阅读数
	private BroadcastReceiver postInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			PostInfo postInfo = (PostInfo) intent.getSerializableExtra("postInfo");
			// Every entry with a matching product id is replaced, so if the same post appears more
			// than once, all copies get the loaded version.
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).getProduct_id().equals(postInfo.getProduct_id())) {
					data.set(i, postInfo);
				}
			}
			// currentPostInfo is a separate reference to the old object, so it is swapped too;
			// otherwise collect() would keep reading the stale post.
			if (currentPostInfo.getProduct_id().equals(postInfo.getProduct_id())) {
				currentPostInfo = postInfo;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_postdetail_pager);
		// The intent must carry POSTS and an index within its bounds, or data.get(index) throws;
		// index defaults to 0 when absent.
		data = (ArrayList<PostInfo>) getIntent().getSerializableExtra("POSTS");
		index = getIntent().getIntExtra("index", 0);
		currentPostInfo = data.get(index);
		initView();
		// Registered only after data and currentPostInfo are set, because the receiver reads both;
		// onDestroy removes it.
		registerReceiver(postInfoReceiver, new IntentFilter(AppConfig.ACTION_POSTINFO));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(postInfoReceiver);
		super.onDestroy();
	}

	// 返回文章列表时带回打开的那篇文章（AllPostFragment 的 onActivityResult 读取 POSTINFO）
	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("POSTINFO", data.get(getIntent().getIntExtra("index", 0)));
		setResult(2000, intent);
		super.finish();
	}

	@Override
	protected void initView() {
		super.initView();
		layout_titleView = getViewById(R.id.layout_titleView);
		TextView tv_activityTitle = (TextView) findViewById(R.id.tv_activityTitle);
		btn_collect = (ImageButton) getViewByIdToClick(R.id.btn_collect);
		viewpager = (ViewPager) getViewById(R.id.viewpager);
		// The adapter gets the same list instance that the receiver and collect() modify in place.
		viewpager.setAdapter(new PostDetailPagerAdapter(getSupportFragmentManager(), data));
		viewpager.setOnPageChangeListener(this);
		viewpager.setCurrentItem(index);
		tv_activityTitle.setText("文章");
		// The favorite flag is a "Y"/"N" string; any value other than "Y", including "N", shows
		// the not-favorited image.
		if (currentPostInfo.getIsFavorite().equals("Y")) {
			btn_collect.setImageResource(R.drawable.enjoy_attention);
		} else {
			btn_collect.setImageResource(R.drawable.enjoy_attention_d);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_collect:
			collect();
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int index) {
		// Keeps currentPostInfo and index on the visible post so the favorite button and collect()
		// act on it.
		currentPostInfo = data.get(index);
		this.index = index;
		LogUtils.w(currentPostInfo.getProduct_name() + "===============" + currentPostInfo.getIsFavorite());
		if (currentPostInfo.getIsFavorite().equals("Y")) {
			btn_collect.setImageResource(R.drawable.enjoy_attention);
		} else {
			btn_collect.setImageResource(R.drawable.enjoy_attention_d);
		}
	}

	private void showCollextToast(String string) {
		View toastView = View.inflate(this, R.layout.toast_collect, null);
		TextView tv = (TextView) toastView.findViewById(R.id.tv_toast);
		tv.setText(string);
		toast = new Toast(this);
		toast.setView(toastView);
		toast.setDuration(Toast.LENGTH_SHORT);
		// Anchored to the top-right, pushed down by the collect button's bottom edge so it appears
		// just under the button.
		toast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, btn_collect.getBottom());
		toast.show();
		toastHandler.sendEmptyMessageDelayed(0, 1000);
	}

	private void collect() {
		try {
			String m = sharedPreferencesUtil.getString("email");
			String p = sharedPreferencesUtil.getString("password");
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("m", new StringBody(m));
			entity.addPart("p", new StringBody(p));
			// Request signature: the first 8 characters of MD5Util.encode over the stored email, a
			// fixed word and the password.
			String s = MD5Util.encode(m + "lover" + p).substring(0, 8);
			entity.addPart("s", new StringBody(s));
			entity.addPart("article_id", new StringBody(currentPostInfo.getProduct_id()));
			String url = "";
			// Captures the page at request time; the user may swipe before the reply arrives, so
			// the callback updates data at postIndex and changes the button image only if that
			// page is still selected.
			final int postIndex = index;
			// The flag at request time picks the endpoint: "Y" removes the favorite, anything else
			// adds it.
			if (currentPostInfo.getIsFavorite().equals("Y")) {
				url = "https://app.sample.example/index.php/api_article/deleteFavoriteArticle";
			} else {
				url = "https://app.sample.example/index.php/api_article/insertFavoriteArticle";
			}
			new HttpUtil().send(HttpRequest.HttpMethod.POST, url, entity, new OnHttpLoadListener() {
				@Override
				public void onSuccess(String result) {
					try {
						JSONObject object = new JSONObject(result);
						int code = object.getInt("code");
						// Code 1 means success: the flag in data is flipped and an uncollect or
						// collect broadcast carries the updated post to other screens; any other
						// code shows the server's msg text.
						if (code == 1) {
							if (data.get(postIndex).getIsFavorite().equals("Y")) {
								if (postIndex == index) {
									btn_collect.setImageResource(R.drawable.enjoy_attention_d);
								}
								showCollextToast(getString(R.string.text_cancelCollection));
								data.get(postIndex).setIsFavorite("N");
								Intent intent = new Intent();
								intent.setAction(AppConfig.ACTION_POST_UNCOLLECT);
								intent.putExtra("POST", data.get(postIndex));
								sendBroadcast(intent);
							} else {
								if (postIndex == index) {
									btn_collect.setImageResource(R.drawable.enjoy_attention);
								}
								showCollextToast(getString(R.string.btn_collect) + getString(R.string.text_success));
								data.get(postIndex).setIsFavorite("Y");
								Intent intent = new Intent();
								intent.setAction(AppConfig.ACTION_POST_COLLECT);
								intent.putExtra("POST", data.get(postIndex));
								sendBroadcast(intent);
							}
						} else {
							showToast(object.getString("msg"));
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
				public void onFailure(String msg) {
					showToast(R.string.toast_network_fail);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Shows or hides the title bar; layout_titleView is only set once initView has run.
	 */
	public void setViewVisible(int visibility) {
		layout_titleView.setVisibility(visibility);
	}
}
