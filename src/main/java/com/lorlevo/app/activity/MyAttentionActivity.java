/*
 * Shows the members the user follows, fetched in one request; a left swipe removes a follow and a
 * tap opens that member's page. datas is the one list shared by the adapter, the click handlers
 * and both network callbacks. Each change to it is followed by notifyDataSetChanged, and after a
 * reply loadingStateLayout is set to no-data, error or hidden according to the size of datas.
 */
package com.lorlevo.app.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.adapter.MyAttentionAdapter;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.TDevice;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.swipemenulistview.SwipeMenu;
import com.lorlevo.app.widget.swipemenulistview.SwipeMenuCreator;
import com.lorlevo.app.widget.swipemenulistview.SwipeMenuItem;
import com.lorlevo.app.widget.swipemenulistview.SwipeMenuListView;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover.app.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的关注：关注的会员，左滑取消关注，点击进入对方主页
 */
public class MyAttentionActivity extends BaseActivity implements SwipeMenuListView.OnMenuItemClickListener, AdapterView.OnItemClickListener {

	/**
	 * Built once in initView over datas, so datas must stay the same list object; the code only
	 * clears and refills it.
	 */
	private MyAttentionAdapter adapter;
	private ArrayList<RadioAnnouncerInfo> datas = new ArrayList<RadioAnnouncerInfo>();
	private LoadingStateLayout loadingStateLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_attention);
		initView();
		getData();
	}

	@Override
	protected void initView() {
		super.initView();
		setActivityTitle(R.string.text_MyAttention);
		setViewVisibile(R.id.view_titleLine);
		// The overlay itself takes clicks; onClick treats a click on it as a retry after an error.
		loadingStateLayout = getViewByIdToClick(R.id.loadingStateLayout);
		// Shows the loading state until the first reply arrives.
		loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
		SwipeMenuListView listView = getViewById(R.id.listView);
		// Each row gets exactly one swipe item, so onMenuItemClick ignores the item index.
		listView.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem item = new SwipeMenuItem(getApplicationContext());
				item.setBackground(new ColorDrawable(Color.parseColor("#EEEEEE")));
				// 100 dp, converted to pixels for the current screen density.
				item.setWidth(TDevice.dpToPixel(100));
				item.setTitle(getString(R.string.text_cancelAttention));
				item.setTitleSize(14);
				item.setTitleColor(Color.RED);
				menu.addMenuItem(item);
			}
		});
		listView.setOnMenuItemClickListener(this);
		listView.setOnItemClickListener(this);
		adapter = new MyAttentionAdapter(this, datas);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Retries only when a network is connected; otherwise it shows a toast and the current
		// state stays.
		if (v.getId() == R.id.loadingStateLayout) {
			if (!isNetworkConnected()) {
				showToast(R.string.toast_network_fail);
				return;
			}
			loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
			getData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// position indexes datas directly, because the adapter was built over the same list.
		bundle.putString("userId", datas.get(position).getUserid());
		openActivity(OtherCentreActivity.class, bundle);
	}

	@Override
	public void onMenuItemClick(int position, SwipeMenu menu, int index) {
		deleteFavorite(position);
	}

	/**
	 * Always asks for the first mCount entries (start 0), so there is no paging; a reload replaces
	 * the whole list.
	 */
	private void getData() {
		try {
			// authEntity supplies the shared request fields; start and numbers are added as text
			// parts.
			MultipartEntity entity = authEntity();
			entity.addPart("start", new StringBody("0"));
			entity.addPart("numbers", new StringBody(String.valueOf(mCount)));
			new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://app.chatline.example/index.php/api_main/getMyFavoriteMember", entity, new OnHttpLoadListener() {
				@Override
				public void onSuccess(String result) {
					try {
						JSONObject obj = new JSONObject(result);
						if (obj.getInt("code") == 1) {
							List<RadioAnnouncerInfo> list = new Gson().fromJson(obj.getString("data"), new TypeToken<List<RadioAnnouncerInfo>>() {
							}.getType());
							// The list is cleared only on code 1, so a server error message keeps
							// the rows already shown.
							datas.clear();
							if (list != null) {
								datas.addAll(list);
							}
							adapter.notifyDataSetChanged();
						} else {
							showToast(obj.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					loadingStateLayout.setErrorType(datas.size() == 0 ? LoadingStateLayout.NODATA : LoadingStateLayout.HIDE_LAYOUT);
				}

				@Override
				public void onFailure(String strMsg) {
					// A failed reload with rows on screen hides the overlay and keeps the rows;
					// only an empty list shows the network error view.
					loadingStateLayout.setErrorType(datas.size() == 0 ? LoadingStateLayout.NETWORK_ERROR : LoadingStateLayout.HIDE_LAYOUT);
					showToast(R.string.toast_network_fail);
				}
			});
		} catch (Exception e) {
			// Building the request can throw, for example from StringBody; the error is only
			// logged and the loading state stays as it was.
			e.printStackTrace();
		}
	}

	/**
	 * 取消关注：服务器确认后移除该行
	 */
	private void deleteFavorite(final int position) {
		try {
			MultipartEntity entity = authEntity();
			// userid2 names the member to unfollow; the row stays until the server confirms.
			entity.addPart("userid2", new StringBody(datas.get(position).getUserid()));
			new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://app.chatline.example/index.php/api_main/deleteFavorite", entity, new OnHttpLoadListener() {
				@Override
				public void onSuccess(String result) {
					try {
						JSONObject obj = new JSONObject(result);
						if (obj.getInt("code") == 1) {
							// Removes the row at the position captured when the swipe happened.
							datas.remove(position);
							adapter.notifyDataSetChanged();
							// Removing the last row switches to the no-data view; otherwise the
							// overlay is left as it is.
							if (datas.size() == 0) {
								loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
							}
						} else {
							showToast(obj.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(String strMsg) {
					// A failed delete leaves the row in place.
					showToast(R.string.toast_network_fail);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
