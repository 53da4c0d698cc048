/*
 * Sends xUtils HTTP requests and adapts the library's RequestCallBack to OnHttpLoadListener. The
 * overloads all reach one call: an entity is wrapped in RequestParams, a bare call gets empty
 * params, and a listener is wrapped in a callback that forwards start, finish and result. Each
 * call returns the library's HttpHandler for the caller to hold.
 */
package com.lorlevo.app.util;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;

/**
 * 网络请求：异步发送，回调在UI线程
 * onFinished runs before onSuccess/onFailure, so the empty or error state that a result
 * callback sets is not hidden by onFinished.
 */
public class HttpUtil {

	/**
	 * One HttpUtils per HttpUtil object; every request sent through this object goes through it.
	 */
	private HttpUtils httpUtils = new HttpUtils();

	public HttpHandler<String> send(HttpMethod method, String url, MultipartEntity entity,
			OnHttpLoadListener listener) {
		RequestParams params = new RequestParams();
		params.setBodyEntity(entity);
		return send(method, url, params, listener);
	}

	public HttpHandler<String> send(HttpMethod method, String url, OnHttpLoadListener listener) {
		return send(method, url, new RequestParams(), listener);
	}

	public HttpHandler<String> send(HttpMethod method, String url, RequestParams params,
			final OnHttpLoadListener listener) {
		return send(method, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				listener.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				listener.onFinished();
				// Only the response body string reaches the listener; the rest of the ResponseInfo
				// is dropped.
				listener.onSuccess(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				listener.onFinished();
				// The HttpException is dropped; the listener gets only msg.
				listener.onFailure(msg);
			}
		});
	}

	public HttpHandler<String> send(HttpMethod method, String url, RequestParams params,
			RequestCallBack<String> callBack) {
		return httpUtils.send(method, url, params, callBack);
	}
}
