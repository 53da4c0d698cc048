/*
 * Loads one article into PostDetail, with the progress view shown from onStart until onFinish. A
 * code 1 reply is mapped by Gson onto activity.post before initView builds the page from it. Every
 * other outcome (a server code, an unparsable reply or an HTTP failure) shows a toast and reveals
 * the reload button.
 */
package com.lorlevo.app.activity;

import android.view.View;

import com.google.gson.Gson;
import com.lorlevo.app.R;
import com.lorlevo.app.bean.PostInfo;
import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * sv_getarticle.php 的回调：取得文章后填充页面；失败时显示重新加载
 */
public class ArticleLoadHandler extends TextHttpResponseHandler {
	private final PostDetail activity;

	public ArticleLoadHandler(PostDetail activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
		activity.progressView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String result) {
		try {
			JSONObject obj = new JSONObject(result);
			if (obj.getInt("code") == 1) {
				activity.post = new Gson().fromJson(obj.getString("data"), PostInfo.class);
				activity.initView();
				// Returning here skips the reload button, which both the msg toast and the catch
				// path fall through to.
				return;
			}
			activity.showToast(obj.getString("msg"));
		} catch (Exception e) {
			activity.showToast(R.string.error_net);
		}
		activity.reloadButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String result, Throwable throwable) {
		activity.reloadButton.setVisibility(View.VISIBLE);
		activity.showToast(R.string.error_net);
	}

	@Override
	public void onFinish() {
		activity.progressView.setVisibility(View.GONE);
	}
}
