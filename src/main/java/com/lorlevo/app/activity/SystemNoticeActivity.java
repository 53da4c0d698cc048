/*
 * Lists the user's system notices in a swipe-to-delete list, and lets the user delete one notice,
 * delete all of them, or mark all as read. Every request is a multipart POST that carries the
 * stored email and password plus a signature "s": the first eight characters of
 * MD5Util.encode(email + "lover" + password). All callbacks and the adapter work from the one
 * noticeInfoList, so row positions from the swipe menu must match its order. The more button opens
 * a popup, and the popup's two buttons are routed back through onClick.
 */
package com.lorlevo.app.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.adapter.SystemNoticeAdapter;
import com.lorlevo.app.bean.NoticeInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.TDevice;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.swipemenulistview.SwipeMenu;
import com.lorlevo.app.widget.swipemenulistview.SwipeMenuCreator;
import com.lorlevo.app.widget.swipemenulistview.SwipeMenuItem;
import com.lorlevo.app.widget.swipemenulistview.SwipeMenuListView;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 系统消息列表
 *
 */
public class SystemNoticeActivity extends BaseActivity implements SwipeMenuListView.OnMenuItemClickListener {

	/**
	 * Overlay that switches between loading, no-data, network-error and hidden states as requests
	 * progress.
	 */
	private LoadingStateLayout loadingStateLayout;
	/**
	 * Shared notice list. getData fills it, and readAllNotice, deleteNotice and deleteAllNotice
	 * change it in place before calling notifyDataSetChanged.
	 */
	private List<NoticeInfo> noticeInfoList;
	private SystemNoticeAdapter adapter;
	/**
	 * Replaced on every showMoreBtn call, so closeMorePopupWindow only ever dismisses the most
	 * recently shown popup.
	 */
	private PopupWindow morePopupWindow;

	/**
	 * Created here so the list is non-null before any view setup or network callback touches it.
	 */
	public SystemNoticeActivity() {
		noticeInfoList = new ArrayList<NoticeInfo>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_notice);
		initView();
		// First page: start 0, with mCount from the base activity as the page size.
		getData(0, mCount);
	}
	@Override
	protected void initView() {
		super.initView();
		setActivityTitle("系统通知");
		loadingStateLayout = (LoadingStateLayout) getViewByIdToClick(R.id.loadingStateLayout);
		// Starts in the loading state; getData's onFinished hides it.
		loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
		getViewByIdToClick(R.id.btn_mainMore);
		SwipeMenuListView listView = (SwipeMenuListView) getViewById(R.id.listView);
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(this);
		// The adapter starts with null data and gets rows only after the first successful getData
		// call passes the list to setData.
		adapter = new SystemNoticeAdapter(this, null);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
			case R.id.btn_mainMore:
				showMoreBtn();
				break;
			// btn_more1 and btn_more2 exist only in the popup layout, and showMoreBtn wires them
			// to this listener. The request is sent and the popup closes right away, without
			// waiting for the reply.
			case R.id.btn_more1:
				deleteAllNotice();
				closeMorePopupWindow();
				break;
			case R.id.btn_more2:
				readAllNotice();
				closeMorePopupWindow();
				break;
		}
	}

	@Override
	public void onMenuItemClick(int position, SwipeMenu menu, int index) {
		// The creator adds a single delete item, so index is always 0 and only the row position
		// matters.
		deleteNotice(position);
	}

	private void showMoreBtn(){
		// A fresh popup view is inflated on each tap, so its listeners are wired again every time.
		View mainView = View.inflate(this, R.layout.layout_system_notice_more, null);
		mainView.findViewById(R.id.btn_more1).setOnClickListener(this);
		mainView.findViewById(R.id.btn_more2).setOnClickListener(this);
		morePopupWindow = new PopupWindow(mainView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A fully transparent background. Together with focusable, this lets the popup receive key
		// and touch events such as back.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		morePopupWindow.setBackgroundDrawable(dw);
		morePopupWindow.setFocusable(true);
		morePopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		// Anchored top-right on the more button's parent: 25 px in from the right edge, and
		// vertically 20 px below that parent's bottom.
		morePopupWindow.showAtLocation(((View) getViewById(R.id.btn_mainMore).getParent()), Gravity.TOP | Gravity.RIGHT,  25,  ((View) getViewById(R.id.btn_mainMore).getParent()).getBottom() + 20);
	}
	private void closeMorePopupWindow() {
		// Covers both cases: a popup never opened (null) and one already dismissed.
		if (morePopupWindow != null && morePopupWindow.isShowing()) {
			morePopupWindow.dismiss();
		}
	}

    /**
     * 获取消息列表.
     * @param start
     * @param numbers
     */
    private void getData(final int start, final int numbers){
        // Building a StringBody can throw an encoding exception. In that case the stack trace is
        // printed and no request is sent.
        try {
            final String m = sharedPreferencesUtil.getString("email");
            final String p = sharedPreferencesUtil.getString("password");
            RequestParams params = new RequestParams();
            MultipartEntity multipartEntity = new MultipartEntity();
            multipartEntity.addPart("p", new StringBody(p));
            String s_t = m + "lover" + p;
            multipartEntity.addPart("m", new StringBody(m));
            multipartEntity.addPart("s", new StringBody(MD5Util.encode(s_t).substring(0, 8)));
            multipartEntity.addPart("lang", new StringBody(lang));
            // start and numbers go as decimal strings, for example "0" and mCount for the first
            // page, so the server can page the results.
            multipartEntity.addPart("start", new StringBody(String.valueOf(start)));
            multipartEntity.addPart("numbers", new StringBody(String.valueOf(numbers)));
            params.setBodyEntity(multipartEntity);
            HttpUtil httpUtil = new HttpUtil();
            httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.service.example/index.php/api_me/getMyNotice", params, new OnHttpLoadListener() {
                @Override
                public void onSuccess(String str) {
                    try {
                        // Only a request for the first page clears the list; later pages append to
                        // what is already loaded.
                        if (start == 0) {
                            noticeInfoList.clear();
                        }
                        JSONObject jsonObject = new JSONObject(str);
                        // Code 1 means success; any other code shows the server's "msg" text as a
                        // toast.
                        if (jsonObject.getInt("code") == 1) {
                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                            // Gson reads the "data" field, as a string, into a list of NoticeInfo
                            // through a TypeToken.
                            List<NoticeInfo> listTemp = gson.fromJson(jsonObject.getString("data"), new TypeToken<List<NoticeInfo>>() {
                            }.getType());
                            if (listTemp != null && listTemp.size() > 0) {
                                noticeInfoList.addAll(listTemp);
                                if(listTemp.size() < numbers){

                                }
                            }
                            // Checks the merged list, not just this page: zero total rows shows
                            // the no-data state, otherwise the whole list goes to the adapter.
                            if (noticeInfoList.size() == 0) {
                                loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
                            }else{
                                adapter.setData(noticeInfoList);
                            }
                        } else {
                            showToast(jsonObject.getString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
                }

                @Override
                public void onFailure(String error) {
                    // The error overlay appears only when nothing is loaded; if rows are already
                    // shown, they stay and only the toast appears.
                    if (noticeInfoList.size() == 0) {
                        loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
                    }
                    showToast(R.string.toast_network_fail);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
	/**
	 * 标记所有消息为已读.
	 */
	private void readAllNotice() {
		try {
			final String m = sharedPreferencesUtil.getString("email");
			final String p = sharedPreferencesUtil.getString("password");
			RequestParams params = new RequestParams();
			MultipartEntity multipartEntity = new MultipartEntity();
			multipartEntity.addPart("p", new StringBody(p));
			String s_t = m + "lover" + p;
			multipartEntity.addPart("m", new StringBody(m));
			multipartEntity.addPart("s", new StringBody(MD5Util.encode(s_t).substring(0, 8)));
			params.setBodyEntity(multipartEntity);
			HttpUtil httpUtil = new HttpUtil();
			httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.service.example/index.php/api_me/readAllNotice", params, new OnHttpLoadListener() {
				@Override
				public void onSuccess(String str) {
					try {
						JSONObject jsonObject = new JSONObject(str);
						if (jsonObject.getInt("code") == 1) {
							// Instead of reloading, this zeroes the stored unread count and marks
							// every loaded notice as read locally.
							sharedPreferencesUtil.setInt("unread", 0);
							for(int i = 0; i < noticeInfoList.size();i++){
								noticeInfoList.get(i).setIs_read(1);
							}
							adapter.notifyDataSetChanged();
						} else {
							showToast(jsonObject.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(String error) {

				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
    }

	/**
	 * 删除单个通知.
	 * @param position
	 */
	private void deleteNotice(final int position){
		// Read before the request so the callback works on the same notice object; the captured
		// position is reused later for removal.
		final NoticeInfo noticeInfo = noticeInfoList.get(position);
		try {
			final String m = sharedPreferencesUtil.getString("email");
			final String p = sharedPreferencesUtil.getString("password");
			RequestParams params = new RequestParams();
			MultipartEntity multipartEntity = new MultipartEntity();
			multipartEntity.addPart("p", new StringBody(p));
			final String s_t = m + "lover" + p;
			multipartEntity.addPart("m", new StringBody(m));
			multipartEntity.addPart("s", new StringBody(MD5Util.encode(s_t).substring(0, 8)));
			// nid tells the server which notice to delete.
			multipartEntity.addPart("nid", new StringBody(noticeInfo.getNid()));
			params.setBodyEntity(multipartEntity);
			HttpUtil httpUtil = new HttpUtil();
			httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.service.example/index.php/api_me/deleteANotice", params, new OnHttpLoadListener() {
				@Override
				public void onSuccess(String str) {
					try {
						JSONObject jsonObject = new JSONObject(str);
						if (jsonObject.getInt("code") == 1) {
							// Only deleting an unread notice lowers the counters. The u > 0 guard
							// keeps the stored count from going negative, for example 3 becomes 2,
							// and userInfo's unread drops by one with it.
							if(noticeInfo.getIs_read() == 0){
								int u = sharedPreferencesUtil.getInt("unread");
								if(u > 0){
									sharedPreferencesUtil.setInt("unread", --u);
									userInfo.setUnread(userInfo.getUnread() - 1);
								}
							}
							// Removes by the position captured at swipe time, so the list must not
							// have been reordered in between.
							noticeInfoList.remove(position);
							adapter.notifyDataSetChanged();
						} else {
							showToast(jsonObject.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(String error) {

				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 删除所有通知.
	 */
	private void deleteAllNotice(){
		try {
			final String m = sharedPreferencesUtil.getString("email");
			final String p = sharedPreferencesUtil.getString("password");
			RequestParams params = new RequestParams();
			MultipartEntity multipartEntity = new MultipartEntity();
			multipartEntity.addPart("p", new StringBody(p));
			final String s_t = m + "lover" + p;
			multipartEntity.addPart("m", new StringBody(m));
			multipartEntity.addPart("s", new StringBody(MD5Util.encode(s_t).substring(0, 8)));
			params.setBodyEntity(multipartEntity);
			HttpUtil httpUtil = new HttpUtil();
			httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.service.example/index.php/api_me/deleteAllNotice", params, new OnHttpLoadListener() {
				@Override
				public void onSuccess(String str) {
					try {
						JSONObject jsonObject = new JSONObject(str);
						if (jsonObject.getInt("code") == 1) {
							// On success the stored unread count, the list and the view are all
							// reset, and the overlay shows the no-data state.
							sharedPreferencesUtil.setInt("unread", 0);
							noticeInfoList.clear();
							adapter.notifyDataSetChanged();
							loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
						} else {
							showToast(jsonObject.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(String error) {

				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Builds each row's swipe menu with a single delete item: light grey background, 100 dp wide,
	 * red title in size 14.
	 */
	SwipeMenuCreator creator = new SwipeMenuCreator() {
		@Override
		public void create(SwipeMenu menu) {
			SwipeMenuItem delItem = new SwipeMenuItem(getApplicationContext());
			delItem.setBackground(new ColorDrawable(Color.parseColor("#EEEEEE")));
			// Converts 100 dp to pixels for the current screen density.
			delItem.setWidth(TDevice.dpToPixel(100));
			delItem.setTitle(getString(R.string.btn_delete));
			delItem.setTitleSize(14);
			delItem.setTitleColor(Color.RED);
			menu.addMenuItem(delItem);
		}
	};
}
