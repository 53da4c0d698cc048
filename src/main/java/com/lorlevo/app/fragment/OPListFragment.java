/*
 * Shows a paged list of online OPs: initView wires the RefreshListView and adapter and asks for
 * the first page, while onRefresh, onLoadMore and a tap on the loading-state view ask for further
 * pages through loadOPList, whose reply goes to OpStatusCallback along with the requested start
 * and count. A like-OP broadcast receiver lives from onActivityCreated to onDestroyView. A call
 * button, or the free-call button with no OP, records the chosen OP and posts a signed read
 * request to the comment endpoint. In the confirm dialog the right button starts CallActivity with
 * that OP, and the left button opens updateUrl and posts a write request.
 */
package com.lorlevo.app.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.lorlevo.app.AppConfig;
import com.lorlevo.app.R;
import com.lorlevo.app.activity.CallActivity;
import com.lorlevo.app.activity.OnlineOPInfo;
import com.lorlevo.app.activity.PersonalCenter;
import com.lorlevo.app.activity.TopicActivity;
import com.lorlevo.app.adapter.OnlineOPInfoAdapter;
import com.lorlevo.app.bean.OPInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnCallPhoneButtonClickListener;
import com.lorlevo.app.widget.Button2Dialog;
import com.lorlevo.app.widget.BuyChatCardDialog;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.OnDialogClickListener;
import com.lorlevo.app.widget.RefreshListView;
import com.lorlevo.app.widget.RefreshListView.OnLoadMoreListener;
import com.lorlevo.app.widget.RefreshListView.OnRefreshListener;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;

import java.util.ArrayList;

/**
 * 在线OP列表fragment，继承BaseFragment，实现OnClickListener, OnCallPhoneButtonClickListener,
 * OnDialogClickListener, OnLoadMoreListener, OnRefreshListener
 * 
 */
public class OPListFragment extends BaseFragment implements OnClickListener,
		OnCallPhoneButtonClickListener, OnDialogClickListener,
		OnLoadMoreListener, OnRefreshListener {
	/** 加载状态布局 */
	LoadingStateLayout loadingLayout;
	/** 下拉刷新列表 */
	RefreshListView listView;
	/** 在线op列表适配器 */
	OnlineOPInfoAdapter adapter;
	/** 在线op的列表 */
	ArrayList<OPInfo> opList = new ArrayList<OPInfo>();
	/** 接听电话的op信息 */
	private OPInfo selectedOPInfo;
	/** 用于接收喜欢op通知的receiver */
	private LikeOpReceiver likeOpReceiver;
	/** 点击对话框左键时打开的评论地址 */
	String updateUrl;

	/**
	 * Sits between picking an OP and calling: the left button leads to the review page, the right
	 * button to startCallActivity.
	 */
	final void showConfirmDialog() {
		Button2Dialog dialog = new Button2Dialog(getActivity(),
				R.string.com_text, R.string.update_text, R.string.app_name);
		dialog.show();
		dialog.setOnDialogClickListener(this);
	}

	/**
	 * 获取在线OP列表
	 * 
	 * @param start
	 *            加载的起始位置
	 * @param count
	 *            加载的条目数
	 */
	private void loadOPList(final int start, final int count) {
		String userid = sharedPreferencesUtil.getString("userid");
		String sex = sharedPreferencesUtil.getString("chooseGender");
		RequestParams params = new RequestParams();
		MultipartEntity entity = new MultipartEntity();
		try {
			entity.addPart("mid", new StringBody(userid));
			entity.addPart("md", new StringBody("op"));
			entity.addPart("sex", new StringBody(sex));
			entity.addPart("st", new StringBody(String.valueOf(start)));
			entity.addPart("c", new StringBody(String.valueOf(count)));
			// Every sent field is signed, joined with no separators, so values run together: if
			// chooseGender held 1, start 0 and count 10 add op1010 after the fixed string. The
			// first 8 characters of MD5Util.encode's output are sent as s.
			String content = userid + "SIGN_SALT_PLACEHOLDER" + "op" + sex + start + count;
			String s = MD5Util.encode(content).substring(0, 8);
			entity.addPart("s", new StringBody(s));
			params.setBodyEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// start and count are also handed to the callback, so it knows which page this reply
		// belongs to.
		new HttpUtil().send(HttpMethod.POST, "http://service.example/api/get_op_status.php", params,
				new OpStatusCallback(this, start, count));
	}
	
	/**
	 * selectedOPInfo is null when the free-call button started the flow, and then no oPInfo extra
	 * is added.
	 */
	final void startCallActivity() {
		Intent intent = new Intent(getActivity(), CallActivity.class);
		if (selectedOPInfo != null)
			intent.putExtra("oPInfo", selectedOPInfo);
		startActivity(intent);
	}

	@Override
	protected void initView() {
		super.initView();
		// 初始化加载布局
		loadingLayout = (LoadingStateLayout) getViewByIdToClick(R.id.state_loading);
		// 给loadingStateLayout设置loadingType属性
		loadingLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
		// 初始化下拉刷新控件
		listView = (RefreshListView) getViewById(R.id.lv_list);
		listView.setAutoLoadMore(true);
		adapter = new OnlineOPInfoAdapter(getActivity());
		listView.setAdapter(adapter);
		adapter.setOnCallPhoneButtonClickListener(this);
		listView.setOnLoadListener(this);
		getViewByIdToClick(R.id.btn_with_free);
		getViewByIdToClick(R.id.btn_add);
		getViewByIdToClick(R.id.btn_like);
		getViewByIdToClick(R.id.btn_top);
		// 获取op列表
		loadOPList(0, mCount);
		listView.setOnRefreshListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		// 注册广播接收者
		likeOpReceiver = new LikeOpReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConfig.ACTION_LIKE_OP);
		// The receiver is registered on the host activity, so onDestroyView must unregister it on
		// that same activity.
		getActivity().registerReceiver(likeOpReceiver, filter);
	}

	@Override
	public void onCallPhoneButtonClick(OPInfo opInfo) {
		// The OP is saved before the request so that startCallActivity can pass it on once the
		// dialog's right button is clicked.
		selectedOPInfo = opInfo;
		showLoadingDialog("正在获取数据，请稍候...", false);
		RequestParams params = new RequestParams();
		MultipartEntity entity = new MultipartEntity();
		try {
			String userid = sharedPreferencesUtil.getString("userid");
			entity.addPart("mid", new StringBody(userid));
			entity.addPart("md", new StringBody("read"));
			String country = getResources().getConfiguration().locale
					.getCountry();
			// Same region rules as elsewhere: CN gives zh_cn, TW gives zh_tw, anything else en.
			String lang = "en";
			if (country.endsWith("CN"))
				lang = "zh_cn";
			else if (country.endsWith("TW"))
				lang = "zh_tw";
			entity.addPart("lang", new StringBody(lang));
			String content = userid + "SIGN_SALT_PLACEHOLDER" + "read" + lang;
			String s = MD5Util.encode(content).substring(0, 8);
			entity.addPart("s", new StringBody(s));
			params.setBodyEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new HttpUtil().send(HttpMethod.POST, "http://service.example/api/api_ever_comment.php", params,
				new OPListReadCommentCallback(this));
	}

	@Override
	public void onClick(Dialog dialog) {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_add:
			new BuyChatCardDialog(getActivity()).show();
			break;
		case R.id.btn_like:
			Intent intent = new Intent(getActivity(), OnlineOPInfo.class);
			intent.putExtra("isMyFavorite", true);
			startActivity(intent);
			break;
		case R.id.btn_with_free:
			// Passing null starts the same flow without a specific OP.
			onCallPhoneButtonClick(null);
			break;
		case R.id.btn_top:
			openActivity(TopicActivity.class);
			break;
		case R.id.iv_me:
			openActivity(PersonalCenter.class);
			break;
		case R.id.state_loading:
			if (isNetworkConnected()) {
				// 加载数据
				opList.clear();
				loadingLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
				// 获取op列表
				loadOPList(0, mCount);
			} else {
				// While offline the layout keeps its current state and only a toast is shown.
				showToast(R.string.error_net);
			}
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.op_list_fragment, null);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Covers a fragment already detached and a view destroyed before onActivityCreated created
		// the receiver.
		if (getActivity() != null && likeOpReceiver != null)
			getActivity().unregisterReceiver(likeOpReceiver);
	}

	@Override
	public void onLeftClick(Dialog dialog) {
		if (updateUrl != null) {
			Uri uri = Uri.parse(updateUrl);
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			// 告诉服务器本人已经为app评论
			RequestParams params = new RequestParams();
			MultipartEntity entity = new MultipartEntity();
			try {
				String userid = sharedPreferencesUtil.getString("userid");
				entity.addPart("mid", new StringBody(userid));
				entity.addPart("md", new StringBody("write"));
				String country = getResources().getConfiguration().locale
						.getCountry();
				String lang = "en";
				if (country.endsWith("CN"))
					lang = "zh_cn";
				else if (country.endsWith("TW"))
					lang = "zh_tw";
				entity.addPart("lang", new StringBody(lang));
				// Same signing as the read request with mode write, so the two differ only in md
				// and the hash.
				String content = userid + "SIGN_SALT_PLACEHOLDER" + "write" + lang;
				String s = MD5Util.encode(content).substring(0, 8);
				entity.addPart("s", new StringBody(s));
				params.setBodyEntity(entity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			new HttpUtil().send(HttpMethod.POST, "http://service.example/api/api_ever_comment.php", params,
					new OPListWriteCommentCallback(this));
		}
	}

	@Override
	public void onLoadMore() {
		// The offset is the number of OPs already held: with 20 loaded, the request sends st=20
		// and c=mCount.
		loadOPList(opList.size(), mCount);
	}

	@Override
	public void onRefresh() {
		// Refresh asks again from offset 0 but, unlike the state_loading retry, does not clear
		// opList first.
		loadOPList(0, mCount);
	}

	@Override
	public void onRightClick(Dialog dialog) {
		// The right button goes straight to the call screen with whatever OP was selected, or
		// none.
		startCallActivity();
	}
}
