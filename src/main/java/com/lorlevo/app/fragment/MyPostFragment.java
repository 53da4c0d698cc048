/*
 * Paged list of the user's favourited posts in one category, taken from the categories_id
 * argument. getPostList posts signed credentials with a start offset and page size. Its callback
 * replaces or appends to datas, toggles load-more and updates the loading overlay. A receiver for
 * collect and uncollect broadcasts keeps datas in step with changes made elsewhere. Tapping a row
 * opens PostDetailPagerActivity with the whole list and the chosen index.
 */
package com.lorlevo.app.fragment;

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
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.AppConfig;
import com.lorlevo.app.activity.PostDetailPagerActivity;
import com.lorlevo.app.adapter.PostListAdapter;
import com.lorlevo.app.bean.PostInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.RefreshListView;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我喜欢的文章 专辑当中收藏的文章
 */
public class MyPostFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private String categories_id;
	private LoadingStateLayout loadingStateLayout;
	private RefreshListView listView;
	private ArrayList<PostInfo> datas = new ArrayList<PostInfo>();
	private PostListAdapter adapter;

	/**
	 * Drops every entry with the broadcast post's product_id, walking backwards so removals do not
	 * shift indexes still to be visited. A collect then puts the post at the front, so collecting
	 * the same post twice never duplicates it.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			PostInfo post = (PostInfo) intent.getSerializableExtra("POST");
			for (int i = datas.size() - 1; i >= 0; i--) {
				if (datas.get(i).getProduct_id().equals(post.getProduct_id())) {
					datas.remove(i);
				}
			}
			if (AppConfig.ACTION_POST_COLLECT.equals(intent.getAction())) {
				datas.add(0, post);
			}
			adapter.setData(datas);
			// An uncollect that removes the last post switches the overlay to no-data.
			loadingStateLayout.setErrorType(datas.isEmpty() ? LoadingStateLayout.NODATA : LoadingStateLayout.HIDE_LAYOUT);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return mView = inflater.inflate(R.layout.fragment_all_post, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		IntentFilter filter = new IntentFilter(AppConfig.ACTION_POST_COLLECT);
		filter.addAction(AppConfig.ACTION_POST_UNCOLLECT);
		// Registered after initView, since the receiver uses the adapter and loadingStateLayout
		// that initView creates.
		getActivity().registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (getActivity() != null)
			getActivity().unregisterReceiver(receiver);
	}

	@Override
	protected void initView() {
		// Read first, because every getPostList request sends it as category_id.
		categories_id = getArguments().getString("categories_id");
		loadingStateLayout = getViewByIdToClick(R.id.loadingStateLayout_all);
		loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
		listView = getViewById(R.id.listView_all);
		// Pull-to-refresh is off; new pages come only through load-more, which continues from the
		// current list size.
		listView.setCanRefresh(false);
		listView.setOnItemClickListener(this);
		adapter = new PostListAdapter(getActivity(), datas);
		listView.setAdapter(adapter);
		listView.setOnLoadListener(new RefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				getPostList(datas.size(), mCount);
			}
		});
		getPostList(0, mCount);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions are offset by one: position 3 opens datas index 2. Position 0 and
		// anything past the last post are ignored.
		if (position >= 1 && position <= datas.size()) {
			Intent intent = new Intent(getActivity(), PostDetailPagerActivity.class);
			intent.putExtra("POSTS", datas);
			intent.putExtra("index", position - 1);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping the overlay retries from offset 0, but only when the network is connected.
		if (v.getId() == R.id.loadingStateLayout_all) {
			if (!isNetworkConnected()) {
				showToast(R.string.toast_network_fail);
				return;
			}
			loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
			getPostList(0, mCount);
		}
	}

	private void getPostList(final int start, final int count) {
		try {
			String m = sharedPreferencesUtil.getString("email");
			String p = sharedPreferencesUtil.getString("password");
			MultipartEntity params = new MultipartEntity();
			params.addPart("m", new StringBody(m));
			params.addPart("p", new StringBody(p));
			// Same signature as the other requests: the first 8 characters of the MD5 of email +
			// "lover" + password.
			params.addPart("s", new StringBody(MD5Util.encode(m + "lover" + p).substring(0, 8)));
			params.addPart("lang", new StringBody(lang));
			params.addPart("start", new StringBody(String.valueOf(start)));
			params.addPart("numbers", new StringBody(String.valueOf(count)));
			params.addPart("category_id", new StringBody(categories_id));
			new HttpUtil().send(HttpRequest.HttpMethod.POST,
					"https://app.sample-radio.example/index.php/api_article/getArticleByMyFavoriteNCat", params,
					new OnHttpLoadListener() {
						@Override
						public void onSuccess(String result) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								// A non-1 code only shows the server's msg; the list and overlay
								// stay as they were.
								if (jsonObject.getInt("code") != 1) {
									showToast(jsonObject.getString("msg"));
									return;
								}
								List<PostInfo> list = new Gson().fromJson(jsonObject.getString("data"),
										new TypeToken<List<PostInfo>>() {
										}.getType());
								if (start == 0) {
									datas.clear();
								}
								datas.addAll(list);
								// A short page ends paging: with count 20, a reply of 20 keeps
								// load-more on, while a reply of 7 turns it off.
								listView.setCanLoadMore(list.size() >= count);
								adapter.setData(datas);
								loadingStateLayout.setErrorType(datas.isEmpty() ? LoadingStateLayout.NODATA : LoadingStateLayout.HIDE_LAYOUT);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFinished() {
							// Stops the load-more footer once the request ends.
							listView.onLoadMoreComplete();
						}

						@Override
						public void onFailure(String reason) {
							// The error overlay covers the screen only when nothing is loaded;
							// otherwise the list stays and only a toast appears.
							loadingStateLayout.setErrorType(datas.isEmpty() ? LoadingStateLayout.NETWORK_ERROR : LoadingStateLayout.HIDE_LAYOUT);
							showToast(R.string.toast_network_fail);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
