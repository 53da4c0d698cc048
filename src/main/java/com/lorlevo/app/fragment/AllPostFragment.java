/*
 * Shows the posts of one category in a paged list. initView reads the category id from the
 * fragment arguments and requests the first page, and each scroll to the end requests the next
 * page, starting at the current item count. getPostList posts the stored credentials, a signature
 * and the paging values, then appends the parsed PostInfo items to datas, the list that the
 * adapter, the detail screen and the broadcast receiver all read or replace. Tapping a row opens
 * PostDetailPagerActivity with the whole list and the tapped index, after an 18+ prompt for
 * flagged posts, and the post returned from that screen replaces the entry at that index.
 */
package com.lorlevo.app.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.AppConfig;
import com.lorlevo.app.activity.PostDetailPagerActivity;
import com.lorlevo.app.adapter.PostListAdapter;
import com.lorlevo.app.bean.PostInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.widget.Button2Dialog;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.OnDialogClickListener;
import com.lorlevo.app.widget.RefreshListView;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 全部文章 专辑当中全部文章
 */
public class AllPostFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * The fragment must be created with a "categories_id" argument; the value is sent as
	 * category_id with every page request.
	 */
	private String categories_id;

	private LoadingStateLayout loadingStateLayout;
	private RefreshListView listView;
	private ArrayList<PostInfo> datas = new ArrayList<PostInfo>();
	private PostListAdapter adapter;
	/**
	 * The datas index of the last tapped row; onActivityResult and the 18+ dialog both depend on
	 * it.
	 */
	private int index = 0;

	private BroadReceiver receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return mView = inflater.inflate(R.layout.fragment_all_post, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		// Registered here and unregistered in onDestroy, so collect and uncollect broadcasts reach
		// datas for the fragment's whole life.
		receiver = new BroadReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConfig.ACTION_POST_COLLECT);
		filter.addAction(AppConfig.ACTION_POST_UNCOLLECT);
		getActivity().registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (getActivity() != null && receiver != null)
			getActivity().unregisterReceiver(receiver);
	}

	@Override
	protected void initView() {
		super.initView();
		categories_id = getArguments().getString("categories_id");
		loadingStateLayout = (LoadingStateLayout) getViewByIdToClick(R.id.loadingStateLayout_all);
		loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
		listView = (RefreshListView) getViewById(R.id.listView_all);
		// Pull-to-refresh is off, so after the first page only auto load-more at the bottom
		// fetches data.
		listView.setCanRefresh(false);
		listView.setAutoLoadMore(true);
		listView.setOnItemClickListener(this);
		adapter = new PostListAdapter(getActivity(), datas);
		listView.setAdapter(adapter);
		listView.setOnLoadListener(new RefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Passing datas.size() as the start makes pages append: after 20 items, the next
				// request starts at 20.
				getPostList(datas.size(), mCount);
			}
		});
		getPostList(0, mCount);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		final Intent intent = new Intent(getActivity(),
				PostDetailPagerActivity.class);
		// Row positions run one ahead of datas, so position 1 maps to datas item 0.
		if (position <= datas.size()) {
			index = position - 1;
			intent.putExtra("POSTS", datas);
			intent.putExtra("index", index);

			// This stays false until the user confirms the 18+ dialog; after that, flagged posts
			// open directly.
			boolean isShow18JinDialog = sharedPreferencesUtil
					.getBoolean("isShow18JinDialog");
			if (datas.get(index).getProduct_18ban().equals("Y")
					&& !isShow18JinDialog) {
				show18JinDialog();
			} else {
				// onActivityResult does not check request code 100; it only checks whether an
				// Intent came back.
				startActivityForResult(intent, 100);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the detail screen returns no Intent, the list is left unchanged.
		if(data == null){
			return;
		}
		PostInfo postInfo = (PostInfo) data.getExtras().getSerializable(
				"POSTINFO");
		// The stored index may be out of date if the list was reloaded meanwhile, so it is
		// bounds-checked before the item is replaced.
		if (index >= 0 && index < datas.size()) {
			datas.set(index, postInfo);
		}
		adapter.notifyDataSetChanged();

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getPostList(final int startIndex, final int count) {

		try {
			String m = sharedPreferencesUtil.getString("email");
			String p = sharedPreferencesUtil.getString("password");

			MultipartEntity params = new MultipartEntity();
			params.addPart("m", new StringBody(m));
			params.addPart("p", new StringBody(p));

			// The signature is the first 8 characters of the MD5 of the email, the text "lover"
			// and the password joined; m "a" and p "b" give the input "aloverb".
			String s = m + "lover" + p;
			String sig = MD5Util.encode(s).substring(0, 8);
			params.addPart("s", new StringBody(sig));
			params.addPart("lang", new StringBody(lang));
			params.addPart("start", new StringBody(String.valueOf(startIndex)));
			params.addPart("numbers", new StringBody(String.valueOf(count)));
			params.addPart("category_id", new StringBody(categories_id));

			HttpUtil httpUtil = new HttpUtil();
			httpUtil.send(HttpRequest.HttpMethod.POST,
					"https://app.sample-radio.example/index.php/api_article/getArticleByCat", params,
					new OnHttpLoadListener() {

						@Override
						public void onSuccess(String result) {
							try {
								// A request that starts at 0, as on the first load or a retry,
								// replaces the list instead of appending to it.
								if (startIndex == 0) {
									datas.clear();
								}
								List<PostInfo> list = null;
								JSONObject jsonObject = new JSONObject(result);
								int code = jsonObject.getInt("code");
								// Only code 1 is parsed as a data array; any other code shows the
								// server's msg and adds nothing.
								if (code == 1) {
									Gson gson = new GsonBuilder()
											.enableComplexMapKeySerialization()
											.create();
									list = gson
											.fromJson(
													jsonObject.getString("data"),
													new TypeToken<List<PostInfo>>() {
													}.getType());
								} else {
									showToast(jsonObject.getString("msg"));
								}
								if (list != null && list.size() > 0) {
									datas.addAll(list);
									// A short page marks the end: with count 10, a page of 7 items
									// turns load-more off. An empty page leaves that setting
									// unchanged.
									if (list.size() < count) {
										listView.setCanLoadMore(false);
									}
								}
								// The no-data state is chosen only when nothing at all has been
								// loaded.
								if (datas.size() == 0) {
									loadingStateLayout
											.setErrorType(LoadingStateLayout.NODATA);
								} else {
									adapter.setData(datas);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFinished() {
							super.onFinished();
							// Ends the load-more footer and hides the loading layout once the
							// request finishes.
							listView.onLoadMoreComplete();
							loadingStateLayout
									.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
						}

						@Override
						public void onFailure(String reason) {
							// A failed later page only shows a toast and keeps the loaded items
							// visible; the network error layout appears only when the list is
							// empty.
							if (datas.size() == 0) {
								loadingStateLayout
										.setErrorType(LoadingStateLayout.NETWORK_ERROR);
							}
							showToast(R.string.toast_network_fail);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {

		// Tapping the loading layout retries the first page, but only when a network connection is
		// present.
		if (v.getId() == R.id.loadingStateLayout_all) {
			if (!isNetworkConnected()) {
				showToast(R.string.toast_network_fail);
				return;
			}
			loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
			getPostList(0, mCount);
		}

	}

	private void show18JinDialog() {
		final Button2Dialog dialog = new Button2Dialog(getActivity(),
				R.string.dialog_18jin_left, R.string.dialog_18jin_right,
				R.string.dialog_18jin_msg);
		dialog.show();
		dialog.setOnDialogClickListener(new OnDialogClickListener() {

			@Override
			public void onRightClick(Dialog dialog) {
				// Stores the confirmation so later flagged posts skip this dialog, then opens the
				// same list and index that the row click prepared.
				sharedPreferencesUtil.setBoolean(
						"isShow18JinDialog", true);
				Intent intent = new Intent(getActivity(),
						PostDetailPagerActivity.class);
				intent.putExtra("POSTS", datas);
				intent.putExtra("index", index);
				startActivityForResult(intent, 100);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			@Override
			public void onLeftClick(Dialog dialog) {

			}

			@Override
			public void onClick(Dialog dialog) {

			}
		});
	}

	class BroadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Replaces every entry whose product id equals that of the broadcast post, so a
			// collect or uncollect elsewhere updates this list's copy.
			PostInfo postInfo = (PostInfo) intent.getSerializableExtra("POST");
			for (int i = 0; i < datas.size(); i++) {
				if (datas.get(i).getProduct_id()
						.equals(postInfo.getProduct_id())) {
					datas.set(i, postInfo);
				}
			}
		}
	}
}
