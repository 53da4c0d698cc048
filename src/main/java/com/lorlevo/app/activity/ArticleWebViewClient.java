/*
 * Intercepts every link navigation inside the article WebView and passes the URL to
 * WebViewActivity under the "URL" extra; returning true stops the article view from loading the
 * link itself.
 */
package com.lorlevo.app.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 文章内容里的链接在 WebViewActivity 中打开
 */
public class ArticleWebViewClient extends WebViewClient {
	private final PostDetail activity;

	public ArticleWebViewClient(PostDetail activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("URL", url);
		activity.startActivity(intent);
		return true;
	}
}
