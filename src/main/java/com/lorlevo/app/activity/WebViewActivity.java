/*
 * Loads a web page in an embedded WebView. The address comes from the "URL" extra, or from a
 * PostInfo extra's product_msg, in which case product_no becomes the title.
 */
package com.lorlevo.app.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlevo.app.bean.PostInfo;
import com.thevoicelover.app.R;

/**
 * 网页：打开传入的 "URL"，或文章 "PostInfo" 的来源链接
 */
public class WebViewActivity extends BaseActivity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		String url = getIntent().getStringExtra("URL");
		PostInfo post = (PostInfo) getIntent().getSerializableExtra("PostInfo");
		// A PostInfo extra takes priority over any URL extra. Without one, the URL string itself
		// is used as the title.
		if (post != null) {
			url = post.getProduct_msg();
			setActivityTitle(post.getProduct_no());
		} else {
			setActivityTitle(url);
		}
		WebView webView = getViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());// 链接在本页内打开
		webView.loadUrl(url);
	}
}
