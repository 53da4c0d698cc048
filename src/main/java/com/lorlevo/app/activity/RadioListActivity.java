/*
 * Shows the announcer list as either a grid or a list, chosen by the stored "isGrid" flag; both
 * views share the announcers collection. loadMainPage posts credentials with a start offset and
 * count, and MainPageStatusCallback receives the reply along with both numbers. Pull-to-refresh
 * asks again from offset 0, and load-more asks from the current list size. The popup menu switches
 * layout by writing "isGrid" and broadcasting ACTION_RADIO_DISPLAY, which this activity's own
 * receiver handles. The same receiver also redraws the list after a SIP registration and marks
 * announcers as seen.
 */
package com.lorlevo.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorlevo.app.AppConfig;
import com.lorlevo.app.AppContext;
import com.lorlevo.app.adapter.MainGridAdapter;
import com.lorlevo.app.adapter.MainListAdapter;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.fragment.SlidingMenuFragment;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.PullToRefreshLayout;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover.app.R;

import java.util.ArrayList;

public class RadioListActivity extends BaseActivity implements DrawerLayout.DrawerListener, PullToRefreshLayout.OnRefreshListener{

	private DrawerLayout drawerLayout;
	private ImageView headImage;
	private TextView msgCountText;
	private PopupWindow moreMenuWindow;

	private SlidingMenuFragment slidingMenu;

	PullToRefreshLayout refreshViewGrid, refreshViewList;
	LoadingStateLayout loadingState;
	/**
	 * Boxed copy of the "isGrid" preference, set in initView and updated by the receiver; it
	 * decides which adapter the receiver notifies.
	 */
	Boolean isGrid;
	private GridView gridView;
	private ListView listView;

	MainGridAdapter gridAdapter;
	MainListAdapter listAdapter;

	/**
	 * The same list is passed to both adapters. Its size is the offset for load-more.
	 */
	ArrayList<RadioAnnouncerInfo> announcers = new ArrayList<RadioAnnouncerInfo>();
	RadioBroadcastReceiver receiver;
	/**
	 * 显示更多菜单
	 */
	private void showMoreMenu() {
		View view = View.inflate(this, R.layout.layout_main_more, null);
		view.findViewById(R.id.btn_more1).setOnClickListener(this);
		view.findViewById(R.id.btn_more2).setOnClickListener(this);
		view.findViewById(R.id.btn_more3).setOnClickListener(this);

		View itemMore4 = view.findViewById(R.id.btn_more4);
		View itemMore5 = view.findViewById(R.id.btn_more5);
		View itemMore5Line = view.findViewById(R.id.btn_more5_line);
		View itemMore4Line = view.findViewById(R.id.btn_more4_line);
		itemMore4.setOnClickListener(this);
		itemMore5.setOnClickListener(this);
		// The menu shows only the option that leaves the current mode. In grid mode btn_more5 is
		// shown, which stores false and switches to list mode; in list mode btn_more4 is shown,
		// which stores true.
		if(sharedPreferencesUtil.getBoolean("isGrid")){
			itemMore4.setVisibility(View.GONE);
			itemMore4Line.setVisibility(View.GONE);
			itemMore5.setVisibility(View.VISIBLE);
			itemMore5Line.setVisibility(View.VISIBLE);
		}else{
			itemMore5.setVisibility(View.GONE);
			itemMore5Line.setVisibility(View.GONE);
			itemMore4.setVisibility(View.VISIBLE);
			itemMore4Line.setVisibility(View.VISIBLE);
		}
		// A new window is built on each tap of btn_mainMore. The transparent background plus
		// focusable lets a touch outside it or the back key dismiss it.
		moreMenuWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
		moreMenuWindow.setBackgroundDrawable(colorDrawable);
		moreMenuWindow.setFocusable(true);
		moreMenuWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		// Anchored to the parent of btn_mainMore at its top-right, 25 px in from the right and 20
		// px below the parent's bottom edge.
		moreMenuWindow.showAtLocation((View)getViewById(R.id.btn_mainMore).getParent(), Gravity.RIGHT|Gravity.TOP, 25, ((View)getViewById(R.id.btn_mainMore).getParent()).getBottom()+20);
	}

	/**
	 * 加载主页面
	 */
	private void loadMainPage(int start, int numbers) {
		
		String pass = sharedPreferencesUtil.getString("password");
		MultipartEntity entity = new MultipartEntity();
		// A failure while adding a part is only printed. The request below is still sent, carrying
		// the parts added before the failure.
		try {
			entity.addPart("m", new StringBody(AppContext.getUserInfo().getEmail()));
			entity.addPart("p", new StringBody(pass));
			// Same signature as in the sound bank screen, except the email here comes from
			// AppContext's user info rather than preferences.
			String s = AppContext.getUserInfo().getEmail()+"lover"+pass;
			entity.addPart("s", new StringBody(MD5Util.encode(s).substring(0,8)));
			entity.addPart("lang", new StringBody(lang));
			entity.addPart("start", new StringBody(String.valueOf(start)));
			entity.addPart("numbers", new StringBody(String.valueOf(numbers)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil httpUtil = new HttpUtil();
		// The callback receives both start and numbers along with this activity.
		httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.demo-host.example/index.php/api_main/getMainPageMemberStatus", entity, new MainPageStatusCallback(this, start, numbers));
	}

	/**
	 * 关闭更多菜单
	 */
	private void dismissMoreMenu() {
		if (moreMenuWindow != null && moreMenuWindow.isShowing()) {
			moreMenuWindow.dismiss();
		}
	}

	@Override
	protected void initView() {
		super.initView();
		setActivityTitle(R.string.text_main_radio);
		drawerLayout = (DrawerLayout) getViewById(R.id.drawer_layout);
		drawerLayout.setDrawerListener(this);

		loadingState = (LoadingStateLayout)getViewByIdToClick(R.id.loadingStateLayout);
		// Starts in the loading state. The layout itself is clickable, and a click retries the
		// first page in onClick.
		loadingState.setErrorType(LoadingStateLayout.NETWORK_LOADING);

		getViewByIdToClick(R.id.btn_mainMore);
		slidingMenu = (SlidingMenuFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

		// The user state icon is hidden when getIs_fine() returns "N".
		if (userInfo.getIs_fine().equals("N")) {
			setViewGone(R.id.iv_user_state);
		}
		headImage = (ImageView) getViewByIdToClick(R.id.img_head);
		msgCountText = (TextView) getViewByIdToClick(R.id.tv_msgCount);

		
		refreshViewGrid = (PullToRefreshLayout) getViewById(R.id.refresh_view);
		refreshViewGrid.setOnRefreshListener(this);
		refreshViewList = (PullToRefreshLayout) getViewById(R.id.refresh_view2);
		refreshViewList.setOnRefreshListener(this);
		gridView = (GridView) getViewById(R.id.gridView);
		listView = (ListView) getViewById(R.id.listView);
		listView.setDivider(new ColorDrawable(Color.GRAY));
		listView.setDividerHeight(1);
		// The grid adapter is always created. The list adapter exists only once list mode has been
		// used, so the receiver null-checks both adapters.
		gridAdapter = new MainGridAdapter(this, announcers);
		gridView.setAdapter(gridAdapter);
		isGrid = sharedPreferencesUtil.getBoolean("isGrid");
		if(isGrid){
			gridAdapter = new MainGridAdapter(this, announcers);
			gridView.setAdapter(gridAdapter);
			refreshViewGrid.setVisibility(View.VISIBLE);
			refreshViewList.setVisibility(View.GONE);
		}else{
			listAdapter = new MainListAdapter(this, announcers);
			listView.setAdapter(listAdapter);
			refreshViewGrid.setVisibility(View.GONE);
			refreshViewList.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		// 显示更多菜单
		case R.id.btn_mainMore:
			showMoreMenu();
			break;
		// 搜索明星
		case R.id.btn_more1:
			openActivity(SearchPeopleActivity.class);
			dismissMoreMenu();
			break;
		// 话题推荐
		case R.id.btn_more3:
			openActivity(TopicActivity.class);
			dismissMoreMenu();
			break;
		case R.id.btn_more4:
			// Stores the new mode and broadcasts through the application context. The switch
			// itself happens in RadioBroadcastReceiver, which is registered for this action in
			// onCreate.
			sharedPreferencesUtil.setBoolean("isGrid", true);
			Intent intent = new Intent();
			intent.setAction(AppConfig.ACTION_RADIO_DISPLAY);
			AppContext.context().sendBroadcast(intent);
			dismissMoreMenu();
			break;
		case R.id.btn_more5:
			sharedPreferencesUtil.setBoolean("isGrid", false);
			intent = new Intent();
			intent.setAction(AppConfig.ACTION_RADIO_DISPLAY);
			AppContext.context().sendBroadcast(intent);
			dismissMoreMenu();
			break;

		// 打开侧滑菜单
		case R.id.img_head:
			drawerLayout.openDrawer(Gravity.START);
			break;
		case R.id.loadingStateLayout:
			// 如果网络不可用,就不刷新
			if (!isNetworkConnected()) {
				showToast(R.string.toast_network_fail);
				return;
			}
			loadingState.setErrorType(LoadingStateLayout.NETWORK_LOADING);
			// Retry resets to the loading state and reloads from offset 0.
			loadMainPage(0, mCount);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_radio_list);
		initView();
		loadMainPage(0, mCount);
		// Registered after initView, so the views and adapters the receiver touches already exist.
		// It stays registered until onDestroy, so it also reacts while the activity is in the
		// background.
		receiver = new RadioBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(AppConfig.ACTION_SEEN_TIME);
		intentFilter.addAction(AppConfig.ACTION_SIP_REGISTER_SUCCESS);
		intentFilter.addAction(AppConfig.ACTION_RADIO_DISPLAY);
		registerReceiver(receiver, intentFilter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(receiver != null){
			unregisterReceiver(receiver);
		}
	}

	@Override
	public void onDrawerClosed(View arg0) {

	}

	@Override
	public void onDrawerOpened(View arg0) {
		// Each time the drawer opens, the sliding menu fragment is asked to fetch the profit
		// figure again.
		slidingMenu.getMyProfit();
	}

	@Override
	public void onDrawerSlide(View arg0, float arg1) {

	}

	@Override
	public void onDrawerStateChanged(int arg0) {

	}

	@Override
	public void onLoadMore(PullToRefreshLayout view) {
		// Load-more continues from the current count; for example, with 20 announcers loaded it
		// asks for the next mCount starting at 20.
		loadMainPage(announcers.size(), mCount);
	}

	@Override
	public void onRefresh(PullToRefreshLayout view) {
		// Refresh always restarts at offset 0.
		loadMainPage(0, mCount);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// userInfo is reread on every resume, so the avatar and unread badge reflect changes made
		// on other screens.
		userInfo = AppContext.getUserInfo();
		// 设置用户头像
		int defHeadImageRes = R.drawable.answer_no_photo_m;
		// "M" gets the male placeholder and any other gender gets the female one, so the initial
		// value is always overwritten.
		if (AppContext.getUserInfo().getGender().equals("M")) {
			defHeadImageRes = R.drawable.answer_no_photo_m;
		} else {
			defHeadImageRes = R.drawable.answer_no_photo_w;
		}
		GlideUtil.load_c(this, userInfo.getFile(), headImage, defHeadImageRes);

		// 设置消息数量
		if (userInfo.getUnread() > 0) {
			msgCountText.setVisibility(View.VISIBLE);
			msgCountText.setText("" + userInfo.getUnread());
		} else {
			msgCountText.setVisibility(View.GONE);
		}

	}
	class RadioBroadcastReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A SIP registration changes no data here; only the adapter of the visible mode is
			// told to redraw.
			if(intent.getAction().equals(AppConfig.ACTION_SIP_REGISTER_SUCCESS)){
				if(isGrid){
					if(gridAdapter!=null){
						gridAdapter.notifyDataSetChanged();
					}
				}else{
					if(listAdapter != null){
						listAdapter.notifyDataSetChanged();
					}
				}
			}else if(intent.getAction().equals(AppConfig.ACTION_SEEN_TIME)){
				if(intent != null){
					String userId = intent.getStringExtra("userId");
					if(userId!=null){
						if(announcers!=null){
							// Every announcer whose user id matches is updated, so duplicates are
							// all marked. Entries with a null id are skipped.
							for(int i = 0; i < announcers.size(); i ++){
								if(announcers.get(i).getUserid()!=null && announcers.get(i).getUserid().equals(userId)){
									announcers.get(i).setSeen_time("abc");
								}
							}
							if(isGrid){
								if(gridAdapter!=null){
									gridAdapter.notifyDataSetChanged();
								}
							}else{
								if(listAdapter != null){
									listAdapter.notifyDataSetChanged();
								}
							}
						}
					}
				}
			}else if(intent.getAction().equals(AppConfig.ACTION_RADIO_DISPLAY)){
				// The mode is reread from preferences rather than from the intent. A fresh adapter
				// is built over the same announcers list, and the visible pull layout is swapped.
				isGrid = sharedPreferencesUtil.getBoolean("isGrid");
				if(isGrid){
					gridAdapter = new MainGridAdapter(RadioListActivity.this, announcers);
					gridView.setAdapter(gridAdapter);
					refreshViewGrid.setVisibility(View.VISIBLE);
					refreshViewList.setVisibility(View.GONE);
				}else{
					listAdapter = new MainListAdapter(RadioListActivity.this, announcers);
					listView.setAdapter(listAdapter);
					refreshViewGrid.setVisibility(View.GONE);
					refreshViewList.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
