/*
 * Shows one article: type, source and time, title, an HTML summary in a WebView, a source button
 * and a favorite toggle, with a banner ad. The article arrives either as a PostInfo extra that
 * initView renders at once, or is fetched by the id query parameter of a uri extra with
 * ArticleLoadHandler taking the reply; with neither the activity finishes. The favorite button
 * posts an add or cancel request depending on the post's current flag. Back, through the title bar
 * or the system button, returns the post to the caller with result code 2000.
 */
package com.lorlevo.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lorlevo.app.R;
import com.lorlevo.app.bean.PostInfo;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.StringUtils;
import com.loopj.android.http.RequestParams;

public class PostDetail extends BaseActivity implements OnClickListener {
	private static final String TAG = "PostDetail";
	View progressView;
	Button favoriteButton;
	private Button sourceButton;
	private WebView contentView;
	View reloadButton;
	PostInfo post;
	/**
	 * showPopupTip posts message 0 to this handler 1000 ms after showing the tip.
	 */
	private Handler toastHandler=new ToastDismissHandler(this);
	/**
	 * Holds the latest tip; each showPopupTip call replaces it.
	 */
	Toast toast;

	/**
	 * 添加到收藏夹
	 */
	private void addToFavorite() {
		// Keyed by the stored email, not the user id, and sent without a signature.
		String email=sharedPreferencesUtil.getString("email");
		RequestParams params=new RequestParams();
		params.put("m", email);
		// post must be non-null here; onClick only reaches this when a post is present.
		params.put("product_id",String.valueOf(post.get文章id()));
		client.post("http://api.example/api/add_collect.php", params, new AddCollectHandler(this));
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void configureWebSettings(WebSettings settings) {
		// JavaScript and DOM storage are on, pinch zoom works without on-screen controls, and a
		// wide viewport with overview mode fits the page to the screen width.
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
	}

	/**
	 * 显示提示
	 */
	void showPopupTip(String tip) {
		View content = View.inflate(this, R.layout.tip, null);
		TextView text = (TextView) content.findViewById(R.id.tip);
		text.setText(tip);
		toast = new Toast(this);
		toast.setView(content);
		toast.setDuration(Toast.LENGTH_SHORT);
		// Works from the screen width and the favorite button's left edge and measured width: with
		// a 1080 wide screen, left 900 and a button 100 wide, xOffset is 900 - 540 - 50 = 310.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int xOffset = favoriteButton.getLeft() - width / 2
				- favoriteButton.getMeasuredWidth() / 2;
		// The tip is placed at the button's bottom edge as measured in its parent.
		int yOffset = favoriteButton.getBottom();
		toast.setGravity(Gravity.TOP, xOffset, yOffset);
		toast.show();
		toastHandler.sendEmptyMessageDelayed(0, 1000);
	}

	
	/**
	 * 从收藏夹中移除
	 */
	private void removeFromFavorite(){
		String email=sharedPreferencesUtil.getString("email");
		RequestParams params=new RequestParams();
		params.put("m", email);
		// Same fields as addToFavorite; only the endpoint and the reply handler differ.
		params.put("product_id",String.valueOf(post.get文章id()));
		client.post("http://api.example/api/cancel_collect.php", params, new CancelCollectHandler(this));
	}
	
	//加载文章
	private void loadArticle(String articleId){
		String email=sharedPreferencesUtil.getString("email");
		RequestParams params=new RequestParams();
		params.put("m", email);
		params.put("md","article");
		params.put("product_id",articleId);
		// User id, sign key, article and the id are joined, hashed and cut to 8 characters; for id
		// 42 the signed string ends in article42.
		params.put("s",MD5Util.encode(email+"YOUR_SIGN_KEY"+"article"+articleId).substring(0, 8));
		client.post("http://api.example/sv_getarticle.php", params, new ArticleLoadHandler(this));
	}
	
	private void finishWithResult(){
		Intent intent = new Intent();  
        Bundle bundle = new Bundle();  
        bundle.putSerializable("POSTINFO", post);  
        intent.putExtras(bundle);  
        // The caller gets the post under POSTINFO with result code 2000; if no post was ever
        // loaded, the bundle holds null.
        setResult(2000, intent);  
        finish();
	}
	
	@Override
	protected void initView() {
		super.initView();
		AdView adView = (AdView) findViewById(R.id.ad_view);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		TextView typeView = (TextView) findViewById(R.id.title);
		progressView=findViewById(R.id.loading);
		reloadButton=findViewById(R.id.reload);
		reloadButton.setOnClickListener(this);
		// Reload and progress both start hidden; reload shows progress again when tapped.
		reloadButton.setVisibility(View.GONE);
		progressView.setVisibility(View.GONE);
		TextView from = (TextView) findViewById(R.id.from);
		TextView viewCountView = (TextView) getViewById(R.id.view_count);
		TextView titleView = (TextView) findViewById(R.id.article_title);
		contentView = (WebView) findViewById(R.id.post_content);
		contentView.setWebChromeClient(new WebChromeClient());
		contentView.setWebViewClient(new ArticleWebViewClient(this));
		favoriteButton = (Button) findViewById(R.id.favorite);
		favoriteButton.setOnClickListener(this);
		sourceButton=(Button)findViewById(R.id.source);
		sourceButton.setOnClickListener(this);
		// Without a post the views keep their layout defaults until a load fills them.
		if (post != null) {
			if (!StringUtils.isEmpty(post.getType()))
				typeView.setText(post.getType());
			else
				typeView.setText("文章");
			from.setText("来自：" + post.get来源简称() + " / "
					+ StringUtils.friendly_time(post.get文章时间()));
			// This text is fixed and does not come from the post.
			viewCountView.setText("1234人看过");
			titleView.setText(post.get文章标题());
			// An empty summary hides the WebView; the settings are only applied when there is
			// content to show.
			if(StringUtils.isEmpty(post.get文章内容摘要())) contentView.setVisibility(View.GONE);
			else {
				contentView.loadDataWithBaseURL(null, post.get文章内容摘要(), "text/html", "UTF-8", null);
				configureWebSettings(contentView.getSettings());
			}
			// With no source URL the button is hidden, so no click on it can reach the source
			// case.
			if (StringUtils.isEmpty(post.get来源url())) {
				sourceButton.setVisibility(View.GONE);
			} else {
				sourceButton.setText(post.get来源url());
			}
			// The favorite background mirrors the post's flag, which onClick also reads to choose
			// add or remove.
			if (post.is是否收藏()) {
				favoriteButton.setBackgroundResource(R.drawable.favorite_on);
			} else {
				favoriteButton.setBackgroundResource(R.drawable.favorite_off);
			}
		}
	}
	
	@Override
	public void onBack(View v) {
		finishWithResult();
	}
	
	@Override
	public void onBackPressed() {
		finishWithResult();
	}
	
	@Override
	public void onClick(View v) {
		// Until a post is present only the reload button reacts, since the favorite and source
		// cases use post.
		if(post!=null||v.getId()==R.id.reload){
			Intent intent;
		switch (v.getId()) {
		case R.id.favorite:
			if (post.is是否收藏()) {
				removeFromFavorite();
			} else {
				addToFavorite();
			}
			break;
		case R.id.reload:
			if(!isNetworkConnected()) showToast(R.string.error_net);
			else{
				progressView.setVisibility(View.VISIBLE);
				reloadButton.setVisibility(View.GONE);
				// The id is parsed again from the uri extra, in the same way onCreate does it.
				loadArticle(Uri.parse(getIntent().getStringExtra("uri")).getQueryParameter("id"));
			}
			break;
		case R.id.source:
			intent=new Intent(this,WebViewActivity.class);
			intent.putExtra("PostInfo", post);
			startActivity(intent);
			break;
		default:
			break;
		}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_detail);
		// Read before initView so that initView can fill the views from it.
		post = (PostInfo) getIntent().getSerializableExtra("POST");
		initView();
		// Without a post the article is fetched by the id in the uri extra, and without a uri the
		// activity finishes.
		if(post==null){
			String uri=getIntent().getStringExtra("uri");
			if(!StringUtils.isEmpty(uri)){
				Uri url=Uri.parse(uri);
				String articleId=url.getQueryParameter("id");
				loadArticle(articleId);
			}
			else{
				finish();
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The WebView is paused and resumed together with the activity; the null checks cover
		// calls made before initView has run.
		if(contentView!=null) contentView.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(contentView!=null) contentView.onResume();
	}

}
