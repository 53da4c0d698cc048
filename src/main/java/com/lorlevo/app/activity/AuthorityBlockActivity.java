/*
 * Lists the members the user has authorized (type 1, the default) or blocked (type 2), and lets
 * each one be removed. The intent's "type" extra chooses the title, the endpoint names, the time
 * field shown and the delete parameter, so one screen serves both lists. getData refills the
 * shared datas list that the adapter renders, and delete removes one entry from it once the server
 * confirms. The loading layout shows loading, no data, hidden or error states, and tapping it
 * calls getData again.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.adapter.CommonAdapter;
import com.lorlevo.app.adapter.ViewHolder;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 授权管理（type 1）/ 屏蔽管理（type 2）：列出成员，可逐个解除
 */
public class AuthorityBlockActivity extends BaseActivity {

	private static final String HOST = "https://api.chatservice.example/index.php/api_me/";

	private int type;
	private LoadingStateLayout loadingStateLayout;
	private List<RadioAnnouncerInfo> datas = new ArrayList<RadioAnnouncerInfo>();
	private CommonAdapter<RadioAnnouncerInfo> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authority_block);
		// Any value other than 1 acts as the block list everywhere below, because each check is
		// written as type == 1.
		type = getIntent().getIntExtra("type", 1);
		initView();
		getData();
	}

	@Override
	protected void initView() {
		super.initView();
		setActivityTitle(type == 1 ? R.string.text_authority_management : R.string.text_block_management);
		// Registered for clicks, so a tap on the error or no-data layout reaches onClick and
		// reloads.
		loadingStateLayout = (LoadingStateLayout) getViewByIdToClick(R.id.loadingStateLayout);
		ListView listView = (ListView) getViewById(R.id.listView);
		// datas is handed to the adapter once; later loads clear and refill that same list object
		// and then notify the adapter.
		adapter = new CommonAdapter<RadioAnnouncerInfo>(this, R.layout.adapter_authority_block, datas) {
			@Override
			public void convert(ViewHolder holder, RadioAnnouncerInfo info, int position) {
				holder.setHeadImageUrl(R.id.img_head, info.getFile());
				holder.setText(R.id.tv_name, info.getNickname());
				holder.setText(R.id.tv_time, StringUtils.friendly_time(type == 1 ? info.getAuth_byme_time() : info.getBlock_byme_time()));
				holder.setText(R.id.btn_delete, getString(type == 1 ? R.string.text_authority_cancel : R.string.text_block_cancel));
				holder.getView(R.id.btn_delete, position, this);
			}

			@Override
			public void onClick(View v) {
				// Casts the clicked view's tag to an Integer row index into datas.
				delete(datas.get((Integer) v.getTag()));
			}
		};
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.loadingStateLayout) {
			getData();
		}
	}

	/**
	 * 获取我授权的 / 我屏蔽的成员
	 */
	private void getData() {
		loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
		try {
			new HttpUtil().send(HttpRequest.HttpMethod.POST, HOST + (type == 1 ? "getAuthorize" : "getBlock"), authEntity(),
					new OnHttpLoadListener() {
						@Override
						public void onSuccess(String result) {
							try {
								JSONObject object = new JSONObject(result);
								if (object.getInt("code") == 1) {
									Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
									List<RadioAnnouncerInfo> list = gson.fromJson(object.getString("data"),
											new TypeToken<List<RadioAnnouncerInfo>>() {
											}.getType());
									// Cleared only on a code 1 reply. A null data array leaves the
									// list empty and shows the no-data state.
									datas.clear();
									if (list != null) {
										datas.addAll(list);
									}
									adapter.notifyDataSetChanged();
									loadingStateLayout.setErrorType(datas.size() == 0 ? LoadingStateLayout.NODATA : LoadingStateLayout.HIDE_LAYOUT);
								} else {
									// A non-1 code shows the error state together with the
									// server's msg, so a tap retries.
									loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
									showToast(object.getString("msg"));
								}
							} catch (Exception e) {
								// A parse failure is only logged, and the layout keeps the loading
								// state set at the start of getData.
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(String msg) {
							loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
							showToast(R.string.toast_network_fail);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解除授权 / 解除屏蔽
	 */
	private void delete(final RadioAnnouncerInfo info) {
		try {
			MultipartEntity entity = authEntity();
			// The member's userid is sent under friend_id for authorizations and under block_id
			// for blocks, on top of the entity from authEntity().
			entity.addPart(type == 1 ? "friend_id" : "block_id", new StringBody(info.getUserid()));
			new HttpUtil().send(HttpRequest.HttpMethod.POST, HOST + (type == 1 ? "deleteAuthorize" : "deleteBlock"), entity,
					new OnHttpLoadListener() {
						@Override
						public void onSuccess(String result) {
							try {
								JSONObject object = new JSONObject(result);
								if (object.getInt("code") == 1) {
									datas.remove(info);
									adapter.notifyDataSetChanged();
									// Removing the last member switches to the no-data state;
									// otherwise the layout stays as it was.
									if (datas.size() == 0) {
										loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
									}
									// The toast joins the matching cancel label with the success
									// word, for example the authority-cancel text followed by
									// text_success.
									showToast(getString(type == 1 ? R.string.text_authority_cancel : R.string.text_block_cancel)
											+ getString(R.string.text_success));
								} else {
									showToast(object.getString("msg"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(String msg) {
							showToast(R.string.toast_network_fail);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
