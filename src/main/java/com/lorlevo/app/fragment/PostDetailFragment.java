/*
 * Shows one post's detail page. It reads a PostInfo from the "POST" argument and POSTs the stored
 * email, the password, an 8-character signature and the product id to the article-content
 * endpoint. On code 1 it replaces postInfo with the returned data and fills the tag line, title,
 * click count, HTML body and link button. LoadingStateLayout shows the loading, error or hidden
 * state, and tapping it retries when the network is up. The WebView follows the fragment's
 * lifecycle and visibility hint, and myWebChromeClient moves fullscreen video into video_fullView.
 * Each successful load is broadcast as AppConfig.ACTION_POSTINFO.
 */
package com.lorlevo.app.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorlevo.app.AppConfig;
import com.lorlevo.app.activity.PostDetailPagerActivity;
import com.lorlevo.app.activity.WebViewActivity;
import com.lorlevo.app.bean.PostInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover.app.R;

import org.json.JSONObject;

public class PostDetailFragment extends BaseFragment {

	/**
	 * Starts as the argument copy and is replaced by the server's parsed version on a successful
	 * load; onClick ignores every tap while it is null.
	 */
	private PostInfo postInfo;
	private WebView tv_content;
	private TextView btn_contentUrl, tv_tag, tv_manyPeople, tv_postTitle;
	private ScrollView scrollView;
	private LoadingStateLayout loadingStateLayout;
	private FrameLayout video_fullView;
	/**
	 * Stored by onShowCustomView so that onHideCustomView can tell the WebView that fullscreen
	 * playback has ended.
	 */
	private WebChromeClient.CustomViewCallback xCustomViewCallback;
	private myWebChromeClient xwebchromeclient;
	/**
	 * Non-null exactly while a fullscreen video view is attached to video_fullView; inCustomView
	 * reports this.
	 */
	private View xCustomView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		postInfo = (PostInfo) getArguments().getSerializable("POST");
		View view = inflater.inflate(R.layout.fragment_post_detail, null);
		// initView must run before getPostDetail because the request immediately sets the loading
		// state and its callbacks write into the views assigned there.
		initView(view);
		getPostDetail(postInfo.getProduct_id());
		return view;
	}

	@SuppressWarnings("deprecation")
	protected void initView(View view) {
		loadingStateLayout = (LoadingStateLayout) view.findViewById(R.id.loadingStateLayout);
		loadingStateLayout.setOnClickListener(this);
		video_fullView = (FrameLayout) view.findViewById(R.id.video_fullView);

		AdView adView = (AdView) view.findViewById(R.id.adView);
		// The ad listener below only logs events; nothing in the layout depends on the ad loading.
		adView.loadAd(new AdRequest.Builder().build());
		adView.setAdListener(new AdListener() {

			/*
			 * Called when an ad is loaded.
			 */
			@Override
			public void onAdLoaded() {
				System.out.println("onAdLoaded:");
			}

			/*
			 * Called when an ad is clicked and going to start a new Activity
			 * that will leave the application (e.g. breaking out to the
			 * Browser).
			 */
			@Override
			public void onAdLeftApplication() {
				System.out.println("onAdLeftApplication:");
			}

			/*
			 * Called when an ad request failed.
			 */
			@Override
			public void onAdFailedToLoad(int errorCode) {
				System.out.println("errorCode:" + errorCode);
			}

			/*
			 * Called when an Activity is created in front of the app (e.g. an
			 * interstitial is shown, or an ad is clicked and launches the user's
			 * browser)
			 */
			@Override
			public void onAdOpened() {
				System.out.println("onAdOpened:");
			}

			/*
			 * Called when an overlay that covers the screen is closed
			 */
			@Override
			public void onAdClosed() {
				System.out.println("onAdClosed:");
			}

		});
		tv_tag = (TextView) view.findViewById(R.id.tv_tag);
		tv_manyPeople = (TextView) view.findViewById(R.id.tv_manyPeople);
		tv_postTitle = (TextView) view.findViewById(R.id.tv_postTitle);
		tv_content = (WebView) view.findViewById(R.id.tv_content);
		// These plain clients are replaced in setSettings once content arrives; only
		// myWebChromeClient handles fullscreen video.
		tv_content.setWebChromeClient(new WebChromeClient());// 帮助WebView处理各种通知、请求事件的
		tv_content.setWebViewClient(new WebViewClientListener());// 帮助WebView处理各种通知、请求事件的
		btn_contentUrl = (TextView) view.findViewById(R.id.btn_contentUrl);
		btn_contentUrl.setOnClickListener(this);
		scrollView = (ScrollView) view.findViewById(R.id.scrollView);

		if (postInfo == null)
			return;
	}

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		super.onResume();
		if (tv_content != null) {
			tv_content.onResume();
			tv_content.resumeTimers();
			// Forces portrait unless the activity is already landscape, so resuming during
			// fullscreen video keeps the landscape set by onShowCustomView.
			if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (tv_content != null) {
			tv_content.onPause();
			tv_content.pauseTimers();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (tv_content != null) {
				tv_content.onResume();
				tv_content.resumeTimers();
			}
		} else {
			if (tv_content != null) {
				tv_content.onPause();
				tv_content.pauseTimers();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Loading a blank page, stopping, then detaching both clients keeps late callbacks away
		// from the dying fragment. Setting the field to null makes the null checks in onResume,
		// onPause and setUserVisibleHint skip the WebView.
		video_fullView.removeAllViews();
		tv_content.loadUrl("about:blank");
		tv_content.stopLoading();
		tv_content.setWebChromeClient(null);
		tv_content.setWebViewClient(null);
		tv_content.destroy();
		tv_content = null;
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@SuppressWarnings("deprecation")
	private void setSettings(WebSettings settings) {
		settings.setBuiltInZoomControls(true);// 页面缩放
		settings.setDisplayZoomControls(false);// 隐藏按钮
		settings.setUseWideViewPort(true);// 调整到适合webView的大小
		settings.setLoadWithOverviewMode(true);// 调整到适合webview大小
		settings.setSavePassword(true);
		settings.setSaveFormData(true);// 保存表单数据
		settings.setJavaScriptEnabled(true);
		settings.setGeolocationEnabled(true);// 启用地理定位
		settings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");// 设置定位的数据库路径
		settings.setDomStorageEnabled(true);// 启用dom存储
		settings.setSupportMultipleWindows(true);
		// This is the only place xwebchromeclient is assigned; hideCustomView dereferences it.
		xwebchromeclient = new myWebChromeClient();// 播放视屏的类
		tv_content.setWebChromeClient(xwebchromeclient);
		tv_content.setWebViewClient(new WebViewClientListener());

	}

	@Override
	public void onClick(View v) {
		if (postInfo == null)
			return;
		switch (v.getId()) {
		case R.id.btn_contentUrl:
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("PostInfo", postInfo);
			startActivity(intent);
			break;
		case R.id.loadingStateLayout:
			if (!isNetworkConnected()) {
				showToast(R.string.toast_network_fail);
				return;
			} else {
				getPostDetail(postInfo.getProduct_id());
			}
			break;
		}

	}

	public boolean inCustomView() {

		return (xCustomView != null);

	}

	public void hideCustomView() {

		// The chrome client returns early when no video is fullscreen, and portrait is then forced
		// regardless.
		xwebchromeclient.onHideCustomView();
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	}

	private void getPostDetail(String product_id) {
		// sharedPreferencesUtil comes from BaseFragment. Returning here leaves the loading layout
		// in whatever state it already had.
		if (product_id == null || sharedPreferencesUtil == null) {
			return;
		}
		try {
			loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
			String email = sharedPreferencesUtil.getString("email");
			String password = sharedPreferencesUtil.getString("password");
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("m", new StringBody(email));
			entity.addPart("p", new StringBody(password));
			// s is the first 8 characters of MD5Util.encode over email + "lover" + password. It is
			// sent as part "s" alongside the raw credentials.
			String s = MD5Util.encode(email + "lover" + password).substring(0, 8);
			entity.addPart("s", new StringBody(s));
			entity.addPart("product_id", new StringBody(postInfo.getProduct_id()));
			HttpUtil httpUtil = new HttpUtil();
			httpUtil.send(HttpRequest.HttpMethod.POST,
					"https://api.sample-host.example/index.php/api_article/getArticleContent", entity,
					new OnHttpLoadListener() {
				@Override
				public void onSuccess(String result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						// Code 1 means success; any other code shows the server's msg and switches
						// to the error state. JSON or Gson exceptions are only printed.
						if (code == 1) {
							Gson g = new GsonBuilder().enableComplexMapKeySerialization().create();
							postInfo = g.fromJson(jsonObject.getString("data"), PostInfo.class);
							setData();
						} else {
							showToast(jsonObject.getString("msg"));
							loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFinished() {
					super.onFinished();
					// Runs when HttpUtil reports the request finished and hides the loading
					// layout.
					loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
				}

				@Override
				public void onFailure(String error) {
					showToast(R.string.toast_network_fail);
					loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setData() {
		// The HTTP callback can arrive after the fragment is detached; without this guard
		// getString and getActivity below would fail.
		if (!isAdded()) {
			return;
		}
		// Builds a line such as "<text_from>：<product_no> / <friendly time of
		// product_date_added>".
		tv_tag.setText(getString(R.string.text_from) + "：" + postInfo.getProduct_no() + " / "
				+ StringUtils.friendly_time(postInfo.getProduct_date_added()));
		tv_postTitle.setText(postInfo.getProduct_name());
		String product_content = postInfo.getProduct_content();
		tv_manyPeople.setText((postInfo.getProduct_click()) + getString(R.string.text_manyPeople));
		if (StringUtils.isEmpty(product_content)) {
			tv_content.setVisibility(View.GONE);
		} else {
			setSettings(tv_content.getSettings());
			// A null base URL means relative links in the HTML have no base. The content is
			// treated as UTF-8 text/html.
			tv_content.loadDataWithBaseURL(null, postInfo.getProduct_content(), "text/html", "UTF-8", null);
		}
		if (StringUtils.isEmpty(postInfo.getProduct_msg())) {
			btn_contentUrl.setVisibility(View.GONE);
		} else {
			btn_contentUrl.setText(postInfo.getProduct_msg());
		}
		// After 1500 ms the view scrolls back to the top, once the WebView content has laid out
		// and possibly shifted the scroll position.
		scrollView.postDelayed(new Runnable() {

			@Override
			public void run() {
				scrollView.scrollTo(0, 0);
			}
		}, 1500);
		// The broadcast carries the server's version of the post, not the argument copy.
		Intent intent = new Intent(AppConfig.ACTION_POSTINFO);
		intent.putExtra("postInfo", postInfo);
		getActivity().sendBroadcast(intent);
	}

	/* 定制视频加载视图类 */
	public class myWebChromeClient extends WebChromeClient {

		private View xprogressvideo;

		@Override
		public void onShowCustomView(View view, android.webkit.WebChromeClient.CustomViewCallback callback) {
			// The orientation and visibility changes happen before the duplicate check, so a
			// second request still leaves landscape set while only the first view stays shown.
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			scrollView.setVisibility(View.INVISIBLE);
			((PostDetailPagerActivity) getActivity()).setViewVisible(View.GONE);
			if (xCustomView != null) {// 避免重复播放出现多个窗口
				callback.onCustomViewHidden();
				return;
			}

			video_fullView.addView(view);// 将组件放置在已布局中
			xCustomView = view;

			xCustomViewCallback = callback;
			video_fullView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onHideCustomView() {
			if (xCustomView == null)// 不是全屏播放状态
				return;

			// 隐藏截屏，并移除

			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			xCustomView.setVisibility(View.GONE);

			video_fullView.removeView(xCustomView);

			xCustomView = null;

			video_fullView.setVisibility(View.GONE);

			xCustomViewCallback.onCustomViewHidden();

			scrollView.setVisibility(View.VISIBLE);

			((PostDetailPagerActivity) getActivity()).setViewVisible(View.VISIBLE);

		}

		@Override
		public View getVideoLoadingProgressView() {

			if (xprogressvideo == null) {

				LayoutInflater inflater = LayoutInflater.from(getActivity());

				xprogressvideo = inflater.inflate(R.layout.video_loading_progress, null);

			}

			return xprogressvideo;

		}

	}

	class WebViewClientListener extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {// 页面加载进入其他页面
			// Loading the URL in this same WebView and returning true keeps link navigation inside
			// the fragment instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

		}

	}

}
