/*
 * Base fragment that gathers shared context when it is created and offers helpers. The helpers
 * find views, set and read text, show toasts, open activities, check the network, colour keywords
 * and keep one loading dialog. onCreate caches the host activity, the application, a preference
 * helper, the current user and a language code, so subclasses must not use these before onCreate
 * has run. View lookups use mView when a subclass sets it and otherwise getView(), which is only
 * non-null while the fragment's view exists.
 */
package com.lorlevo.app.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.bean.UserInfo;
import com.lorlevo.app.util.SharedPreferencesUtil;

/**
 * Fragment 基类（对应 BaseActivity）
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

	protected Context mContext;
	protected AppContext appContext;
	protected View mView;
	protected UserInfo userInfo;
	protected SharedPreferencesUtil sharedPreferencesUtil;
	protected ProgressDialog loadingDialog;
	/**
	 * Filled in onCreate from the locale's country and sent by subclasses as the lang request
	 * value.
	 */
	protected String lang = null;
	/**
	 * Page size for list requests. FMListFragment sends it as numbers and treats a shorter page as
	 * the last one.
	 */
	protected int mCount = 50;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Set here as well as in onCreate, from the activity rather than the context argument, so
		// it is already available before onCreate runs.
		mContext = getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// The cast throws ClassCastException if the application class is not AppContext.
		appContext = (AppContext) getActivity().getApplication();
		sharedPreferencesUtil = new SharedPreferencesUtil(mContext);
		userInfo = AppContext.getUserInfo();

		// Only the region part of the locale matters. zh_TW gives country TW and lang zh_tw, zh_CN
		// gives zh_cn, and any other region, such as zh_HK, gives en.
		String langStr = getResources().getConfiguration().locale.getCountry();
		if (langStr.endsWith("CN")) {
			lang = "zh_cn";
		} else if (langStr.endsWith("TW")) {
			lang = "zh_tw";
		} else {
			lang = "en";
		}
	}

	/**
	 * 初始化布局控件
	 */
	protected void initView() {
	}

	/**
	 * 布局监听器
	 */
	@Override
	public void onClick(View v) {
	}

	/**
	 * 获取组件：mView 为空时从 getView() 查找
	 */
	@SuppressWarnings("unchecked")
	protected <T extends View> T getViewById(int id) {
		// getView() is null before onCreateView returns and after the view is destroyed. Calling
		// this then, with mView unset, throws NullPointerException.
		View root = mView != null ? mView : getView();
		return (T) root.findViewById(id);
	}

	/**
	 * 获取组件并设置点击监听
	 */
	protected <T extends View> T getViewByIdToClick(int id) {
		T view = getViewById(id);
		// findViewById returns null for an id missing from the layout, and this line would then
		// throw NullPointerException.
		view.setOnClickListener(this);
		return view;
	}

	/**
	 * 设置对应控件的值
	 */
	protected void setText(int id, String str) {
		TextView tv = getViewById(id);
		// Concatenating with "" turns a null str into the text "null" instead of clearing the
		// view.
		if (tv != null)
			tv.setText("" + str);
	}

	/**
	 * 获取对应控件中的字符串（去掉首尾空白）
	 */
	public String getEtContent(int id) {
		TextView tv = getViewById(id);
		if (tv == null) {
			return null;
		}
		// Returns null when the view is missing, otherwise the text with leading and trailing
		// whitespace removed.
		return tv.getText().toString().trim();
	}

	protected void showToast(String info) {
		Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
	}

	protected void showToast(int info) {
		Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
	}

	protected void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	protected void openActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(mContext, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	/**
	 * 判断网络连接是否可用
	 */
	protected boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}

	/**
	 * 改变TextView指定字符串颜色
	 */
	public void changeTextColor(TextView textView, String[] keyWords) {
		String info = textView.getText().toString();
		SpannableStringBuilder style = new SpannableStringBuilder(info);
		for (int i = 0; i < keyWords.length; i++) {
			int position = info.indexOf(keyWords[i]);
			// Only the first occurrence of each keyword is coloured. For example, text "a b a"
			// with keyword "a" colours index 0 only.
			if (position != -1) {
				style.setSpan(new ForegroundColorSpan(Color.parseColor("#FD7DFF")),
						position, position + keyWords[i].length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		textView.setText(style);
	}

	protected ProgressDialog showLoadingDialog(int resid, boolean isCancel) {
		return showLoadingDialog(getString(resid), isCancel);
	}

	protected ProgressDialog showLoadingDialog(String message, boolean isCancel) {
		// Closing first means a new dialog never leaves a visible older one behind.
		closeLoadingDialog();
		loadingDialog = new ProgressDialog(mContext);
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setMessage(message);
		loadingDialog.setCancelable(isCancel);
		loadingDialog.show();
		return loadingDialog;
	}

	protected void closeLoadingDialog() {
		// Only a showing dialog is dismissed and forgotten. A dialog that is already hidden keeps
		// its reference until the next show replaces it.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
}
