/*
 * Home page listing all members as a grid or a list, chosen by the stored isGrid preference. Both
 * views share one announcers list. loadMembers posts signed credentials with a start offset and
 * page size. Its callback replaces the list (offset 0) or appends to it, notifies whichever
 * adapter is active and closes the matching pull-to-refresh spinner through finishRefresh. A
 * registered MemberReceiver reacts to display-mode, seen-time and SIP-registration broadcasts.
 * showRandomDialog asks for confirmation, then startPhoning filters announcers into callable
 * candidates and hands them to PhoningActivity.
 */
package com.lorlevo.app.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.AppConfig;
import com.lorlevo.app.AppContext;
import com.lorlevo.app.activity.PhoningActivity;
import com.lorlevo.app.adapter.MainGridAdapter;
import com.lorlevo.app.adapter.MainListAdapter;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.util.DialogUtil;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.PullToRefreshLayout;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover.app.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 所有用户（主页第一页）：会员列表或宫格（偏好 isGrid，广播 radio_display），中间按钮随机通话
 */
public class MemberFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {

	PullToRefreshLayout refreshViewGrid, refreshViewList;
	LoadingStateLayout loadingState;
	/**
	 * Set only in showDisplay, together with the adapter it selects; refreshList and finishRefresh
	 * rely on it, so the flag and the adapter must always agree.
	 */
	boolean isGrid;
	GridView gridView;
	ListView listView;
	MainGridAdapter gridAdapter;
	MainListAdapter listAdapter;
	/**
	 * Single backing list shared by both adapters, so switching display mode needs no reload.
	 */
	ArrayList<RadioAnnouncerInfo> announcers = new ArrayList<RadioAnnouncerInfo>();
	MemberReceiver receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_member, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run before loadMembers, because the response callback touches loadingState
		// and the adapter created there.
		initView();
		loadMembers(0, mCount);
		// Registered after initView, since the receiver calls showDisplay and refreshList, which
		// need the views and an adapter.
		receiver = new MemberReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConfig.ACTION_SEEN_TIME);
		filter.addAction(AppConfig.ACTION_SIP_REGISTER_SUCCESS);
		filter.addAction(AppConfig.ACTION_RADIO_DISPLAY);
		mContext.registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// receiver is null only if onActivityCreated never ran; unregistering a receiver that was
		// never registered would throw.
		if (receiver != null) {
			mContext.unregisterReceiver(receiver);
		}
	}

	@Override
	protected void initView() {
		super.initView();
		loadingState = getViewByIdToClick(R.id.loadingStateLayout);
		// Shows the loading overlay until the first response decides between the no-data state and
		// hiding the overlay.
		loadingState.setErrorType(LoadingStateLayout.NETWORK_LOADING);
		refreshViewGrid = getViewById(R.id.refresh_view);
		refreshViewGrid.setOnRefreshListener(this);
		refreshViewList = getViewById(R.id.refresh_view2);
		refreshViewList.setOnRefreshListener(this);
		gridView = getViewById(R.id.gridView);
		listView = getViewById(R.id.listView);
		listView.setDivider(new ColorDrawable(Color.GRAY));
		listView.setDividerHeight(1);
		showDisplay();
	}

	/** 按偏好显示宫格或列表 */
	private void showDisplay() {
		// Re-reading the preference here lets the radio-display broadcast switch modes at runtime.
		// Each call builds a new adapter over the same announcers list and hides the inactive pull
		// layout.
		isGrid = sharedPreferencesUtil.getBoolean("isGrid");
		if (isGrid) {
			gridAdapter = new MainGridAdapter(mContext, announcers);
			gridView.setAdapter(gridAdapter);
			refreshViewGrid.setVisibility(View.VISIBLE);
			refreshViewList.setVisibility(View.GONE);
		} else {
			listAdapter = new MainListAdapter(mContext, announcers);
			listView.setAdapter(listAdapter);
			refreshViewGrid.setVisibility(View.GONE);
			refreshViewList.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Notifies only the adapter for the current mode; the other one may not have been created yet.
	 */
	private void refreshList() {
		if (isGrid) {
			gridAdapter.notifyDataSetChanged();
		} else {
			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Tapping the error overlay retries from offset 0, but only when the network is connected.
		if (v.getId() == R.id.loadingStateLayout) {
			if (!isNetworkConnected()) {
				showToast(R.string.toast_network_fail);
				return;
			}
			loadingState.setErrorType(LoadingStateLayout.NETWORK_LOADING);
			loadMembers(0, mCount);
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout view) {
		loadMembers(0, mCount);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout view) {
		// The current list size is the next offset: with 40 members loaded, the next page starts
		// at 40.
		loadMembers(announcers.size(), mCount);
	}

	/**
	 * 加载会员状态
	 */
	private void loadMembers(final int start, int numbers) {
		String email = sharedPreferencesUtil.getString("email");
		String password = sharedPreferencesUtil.getString("password");
		MultipartEntity entity = new MultipartEntity();
		try {
			entity.addPart("m", new StringBody(email));
			entity.addPart("p", new StringBody(password));
			// The s part is the first 8 characters of MD5Util.encode over email + "lover" +
			// password, sent alongside the raw credentials.
			entity.addPart("s", new StringBody(MD5Util.encode(email + "lover" + password).substring(0, 8)));
			entity.addPart("lang", new StringBody(lang));
			entity.addPart("start", new StringBody(String.valueOf(start)));
			entity.addPart("numbers", new StringBody(String.valueOf(numbers)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://app.chatline.example/index.php/api_main/getMainPageMemberStatus", entity, new OnHttpLoadListener() {
			@Override
			public void onSuccess(String result) {
				// Stays FAIL unless the server returns code 1 and the data parses, so the spinner
				// reports failure in every other case.
				int state = PullToRefreshLayout.FAIL;
				try {
					JSONObject object = new JSONObject(result);
					if (object.getInt("code") == 1) {
						List<RadioAnnouncerInfo> list = new Gson().fromJson(object.getString("data"), new TypeToken<List<RadioAnnouncerInfo>>() {
						}.getType());
						// Offset 0 means a refresh, so old entries are dropped only after fresh
						// data has arrived.
						if (start == 0) {
							announcers.clear();
						}
						if (list != null) {
							announcers.addAll(list);
						}
						state = PullToRefreshLayout.SUCCEED;
						refreshList();
					} else {
						showToast(object.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs on every success path, whether or not parsing worked: an empty list shows
				// no-data, otherwise the overlay is hidden.
				loadingState.setErrorType(announcers.size() == 0 ? LoadingStateLayout.NODATA : LoadingStateLayout.HIDE_LAYOUT);
				finishRefresh(start, state);
			}

			@Override
			public void onFailure(String msg) {
				// Existing results stay visible on failure; the error overlay appears only when
				// there is nothing to show.
				if (announcers.size() == 0) {
					loadingState.setErrorType(LoadingStateLayout.NETWORK_ERROR);
				}
				showToast(R.string.toast_network_fail);
				finishRefresh(start, PullToRefreshLayout.FAIL);
			}
		});
	}

	private void finishRefresh(int start, int state) {
		// Closes the spinner of the visible layout: the refresh finish for offset 0, the load-more
		// finish otherwise.
		PullToRefreshLayout layout = isGrid ? refreshViewGrid : refreshViewList;
		if (start == 0) {
			layout.refreshFinish(state);
		} else {
			layout.loadmoreFinish(state);
		}
	}

	/**
	 * 中间按钮：随机通话
	 */
	public void showRandomDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.dialog_recordactivity_title);
		builder.setMessage(R.string.dialog_randomtalk_msg);
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startPhoning();
			}
		});
		builder.setNegativeButton(R.string.btn_cancel, null);
		builder.create().show();
	}

	/**
	 * 可通话（身份3、在线、空闲、允许通话、在通话时段内）的会员中随机通话；男用户聊点不足20时只找免费的
	 */
	void startPhoning() {
		ArrayList<RadioAnnouncerInfo> filteredList = new ArrayList<RadioAnnouncerInfo>();
		Calendar c = Calendar.getInstance();
		// Current time as minutes since midnight, for comparison with each announcer's period:
		// 14:05 gives 845.
		int nowT = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		for (RadioAnnouncerInfo announcer : announcers) {
			// Skips anyone who is not identity 3, online, OpStat Y, ConnectStat N and allow_talk
			// 1, or who has an empty talk period.
			if (announcer.getIdentity() != 3 || !"Y".equals(announcer.getOnline()) || !"Y".equals(announcer.getOpStat())
					|| !"N".equals(announcer.getConnectStat()) || !"1".equals(announcer.getAllow_talk())
					|| StringUtils.isEmpty(announcer.getAllow_talk_period())) {
				continue;
			}
			// The period is read as HH:MM-HH:MM. For 09:30-18:00, start is 570 and end is 1080,
			// and both bounds are inclusive.
			String[] period = announcer.getAllow_talk_period().split("-");
			if (period.length < 2) {
				continue;
			}
			String[] from = period[0].split(":");
			String[] to = period[1].split(":");
			int start = Integer.parseInt(from[0]) * 60 + Integer.parseInt(from[1]);
			int end = Integer.parseInt(to[0]) * 60 + Integer.parseInt(to[1]);
			if (nowT < start || nowT > end) {
				continue;
			}
			// Users whose gender is F, or who have at least 20 chat points, may call anyone left;
			// others only get announcers whose talk_charge is not Y.
			if (AppContext.getUserInfo().getGender().equals("F") || AppContext.getUserInfo().getChat_point() >= 20
					|| !"Y".equals(announcer.getTalk_charge())) {
				filteredList.add(announcer);
			}
		}
		// The whole filtered list is passed to PhoningActivity as an extra; an empty list shows
		// the no-one-to-talk dialog instead.
		if (filteredList.size() > 0) {
			Intent intent = new Intent(getActivity(), PhoningActivity.class);
			intent.putExtra("RadioAnnouncerList", filteredList);
			startActivity(intent);
		} else {
			DialogUtil.showNoBody2TalkDialog(getActivity());
		}
	}

	/**
	 * Display-mode broadcasts rebuild the adapter; seen-time and SIP-registration broadcasts only
	 * redraw the current one.
	 */
	class MemberReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (AppConfig.ACTION_RADIO_DISPLAY.equals(intent.getAction())) {
				showDisplay();
			} else if (AppConfig.ACTION_SEEN_TIME.equals(intent.getAction())) {
				// Marks each entry with the broadcast userId as heard by giving it a non-empty
				// seen_time, so emptiness checks on that field now pass.
				String userId = intent.getStringExtra("userId");
				for (RadioAnnouncerInfo info : announcers) {
					if (info.getUserid() != null && info.getUserid().equals(userId)) {
						info.setSeen_time("abc");
					}
				}
				refreshList();
			} else {
				refreshList();
			}
		}
	}
}
