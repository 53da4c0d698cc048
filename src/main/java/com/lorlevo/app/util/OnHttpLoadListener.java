/*
 * onStart and onFinished default to doing nothing; subclasses must handle the response body and
 * the failure message.
 */
package com.lorlevo.app.util;

/**
 * HttpUtil 的请求回调（均在UI线程）：onStart → onFinished → onSuccess / onFailure
 */
public abstract class OnHttpLoadListener {

	public void onStart() {
	}

	public abstract void onSuccess(String result);

	public abstract void onFailure(String msg);

	public void onFinished() {
	}
}
