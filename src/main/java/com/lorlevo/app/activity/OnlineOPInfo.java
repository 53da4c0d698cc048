/*
 * Lists OPs in one of two modes chosen by the isMyFavorite intent extra: the user's favorites,
 * which can be deleted from a context menu and cannot be refreshed, or OP status for the chosen
 * gender, which can be pulled to refresh. Both modes page through the shared items list, using its
 * size as the next start offset, and send signed POSTs whose replies go to handler classes.
 * Tapping a call button posts a signed read request to the comment endpoint. In
 * showConfirmDialog's dialog the left button opens websiteUrl and posts a write request, and the
 * right button opens CallActivity with the last tapped OP. A receiver for the like-op action is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.lorlevo.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.TextView;

import com.lorlevo.app.AppConfig;
import com.lorlevo.app.R;
import com.lorlevo.app.adapter.OnlineOPInfoAdapter;
import com.lorlevo.app.bean.OPInfo;
import com.lorlevo.app.util.AudioPlayer;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnCallPhoneButtonClickListener;
import com.lorlevo.app.widget.Button2Dialog;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.OnDialogClickListener;
import com.lorlevo.app.widget.RefreshListView;
import com.lorlevo.app.widget.RefreshListView.OnLoadMoreListener;
import com.lorlevo.app.widget.RefreshListView.OnRefreshListener;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

/**
 * 查看OP信息
 *
 */
public class OnlineOPInfo extends BaseActivity implements OnClickListener,OnCallPhoneButtonClickListener,OnDialogClickListener,OnLoadMoreListener,OnRefreshListener{
	private static final String TAG = "OnlineOPInfo";
	RefreshListView listView;
	OnlineOPInfoAdapter adapter;
	LoadingStateLayout loadingLayout;
	
	ArrayList<OPInfo> items=new ArrayList<OPInfo>();
	/**
	 * Read once in onCreate before initView; it fixes the title, the loader, refresh and the
	 * context menu for the activity's whole life.
	 */
	private boolean isMyFavorite;
	private LikeOpReceiver likeReceiver;
	/**
	 * Set by onCallPhoneButtonClick; while it is still null, openCallActivity starts CallActivity
	 * with no OP extra.
	 */
	private OPInfo currentOp;
	/**
	 * onLeftClick acts only when this is non-null.
	 */
	String websiteUrl;
	
	
	final void showConfirmDialog() {
		Button2Dialog toUserCenterDialog = new Button2Dialog(this,R.string.com_text,R.string.update_text,R.string.app_name);
		toUserCenterDialog.show();
		toUserCenterDialog.setOnDialogClickListener(this);
	}
	
	/**
	 * position must be a valid index into items, or items.get throws IndexOutOfBoundsException;
	 * unlike the loaders, this request carries no signature.
	 */
	private void deleteFavorite(int position){
		String opid=items.get(position).getOpid();
		String email=sharedPreferencesUtil.getString("userid");
		RequestParams params=new RequestParams();
		params.put("mid",email);
		params.put("type", "favorite");
		params.put("opid",opid);
		new AsyncHttpClient().post("http://api.example/api/api_delete_collect.php", params, new DeleteFavoriteHandler(this,position));
	}
	
	private void loadFavorites(int start, int count) {
		String email=sharedPreferencesUtil.getString("userid");
		RequestParams params = new RequestParams();
		params.put("mid", email);
		params.put("md", "favorite");
		params.put("st", String.valueOf(start));
		params.put("c", String.valueOf(count));
		// Same scheme as the status loader without the gender: user id, sign key, favorite, start
		// and count joined, hashed, and cut to 8 characters.
		params.put("s", MD5Util.encode(email+"YOUR_SIGN_KEY"+"favorite"+start+count).substring(0, 8));
		// FavoriteListHandler is given the page count, while OpStatusHandler below is given the
		// start offset.
		client.post("http://api.example/api/get_favorite.php", params, new FavoriteListHandler(this,count));
	}

	/**
	 * 打开通话界面
	 */
	final void openCallActivity(){
		Intent intent=new Intent(this,CallActivity.class);
		if (currentOp != null) {
			intent.putExtra("oPInfo", currentOp);
		}
		startActivity(intent);
	}
	
	/**
	 * 加载OP状态
	 */
	private void loadOpStatus(int start, int count){
		String email=sharedPreferencesUtil.getString("userid");
		String sex=sharedPreferencesUtil.getString("chooseGender");
		RequestParams params=new RequestParams();
		params.put("mid",email);
		params.put("md", "op");
		params.put("sex", sex);
		params.put("st",String.valueOf(start));
		params.put("c",String.valueOf(count));
		// The gender sits between the mode and the offsets in the signed string, so the signature
		// changes with the chosen gender as well as with the page.
		params.put("s",MD5Util.encode(email+"YOUR_SIGN_KEY"+"op"+sex+start+count).substring(0, 8));
		client.post("http://api.example/api/get_op_status.php",params,new OpStatusHandler(this, start));
	}
	
	@Override
	protected void initView() {
		super.initView();
		TextView title=(TextView)findViewById(R.id.title);
		if(isMyFavorite){
			title.setText(R.string.my_favorite);
		}
		else title.setText(R.string.online_op_info);
		// The loading layout is clickable; tapping it goes to onClick, which reloads the first
		// page.
		loadingLayout=(LoadingStateLayout)getViewByIdToClick(R.id.loading_state);
		loadingLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
		listView=(RefreshListView)findViewById(R.id.listview);
		listView.setAutoLoadMore(true);
		adapter=new OnlineOPInfoAdapter(this);
		listView.setAdapter(adapter);
		adapter.setOnCallPhoneButtonClickListener(this);
		listView.setOnLoadListener(this);
		// Favorites mode turns refresh off and registers the context menu used for deletion;
		// status mode listens for pull-to-refresh instead.
		if(isMyFavorite){
			loadFavorites(0, mCount);
			listView.setCanRefresh(false);
			registerForContextMenu(listView);
		}
		else{
			loadOpStatus(0, mCount);
			listView.setOnRefreshListener(this);
		}
	}
	
	@Override
	public void onCallPhoneButtonClick(OPInfo op) {
		// Kept so that openCallActivity, run later from the dialog's right button, knows which OP
		// was tapped.
		currentOp=op;
		showLoadingDialog("正在获取数据，请稍候...", false);
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		MultipartEntity entity = new MultipartEntity();
		try {
			String email=sharedPreferencesUtil.getString("userid");
			entity.addPart("mid", new StringBody(email));
			entity.addPart("md", new StringBody("read"));
			// Only the locale's country is checked: a country ending in CN gives zh_cn, one ending
			// in TW gives zh_tw, and any other, an empty one included, falls back to en.
			String language = getResources().getConfiguration().locale.getCountry();
			String lang = "en";
			if (language.endsWith("CN")) {
				lang = "zh_cn";
			} else if (language.endsWith("TW")) {
				lang = "zh_tw";
			}
			entity.addPart("lang", new StringBody(lang));
			// The signed string is user id, sign key, read and lang joined; for lang en it ends in
			// readen.
			String originalKey = email + "YOUR_SIGN_KEY"
					+ "read" + lang;
			entity.addPart("s",
					new StringBody(MD5Util.encode(originalKey).substring(0, 8)));
			params.setBodyEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new HttpUtil().send(HttpMethod.POST,
				"http://api.example/api/api_ever_comment.php", params,
				new CallPhoneCommentHandler(this));
	}
	
	@Override
	public void onClick(Dialog dialog) {}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.loading_state:
			if (!isNetworkConnected()) {
				showToast(R.string.error_net);
			} else {
				// The list is emptied before the first page is requested again, so the next
				// onLoadMore starts from the rows this reload brings in.
				items.clear();
				if(isMyFavorite) loadFavorites(0, mCount);
				else loadOpStatus(0,mCount);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo info=(AdapterContextMenuInfo) item.getMenuInfo();
		// The menu position is reduced by one before indexing items, so position 1 deletes the
		// first item.
		if(info.position<=items.size()){
			deleteFavorite(info.position-1);
		}
		return super.onContextItemSelected(item);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_op_info);
		// Must be read before initView, which uses it to choose the title and the loader.
		isMyFavorite=getIntent().getBooleanExtra("isMyFavorite", false);
		initView();
		likeReceiver=new LikeOpReceiver(this);
		IntentFilter f=new IntentFilter();
		f.addAction(AppConfig.ACTION_LIKE_OP);
		registerReceiver(likeReceiver, f);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		// Item id 100 is added, but onContextItemSelected does not check the id, so selecting any
		// item runs the delete.
		menu.add(0,100, 0, "删除");
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The shared audio player is stopped when the screen goes away.
		AudioPlayer.getInstence().stop();
		// Guarded because the receiver is only created in onCreate.
		if(likeReceiver!=null){
			unregisterReceiver(likeReceiver);
		}
	}
	
	@Override
	public void onLeftClick(Dialog dialog) {
		// Opens the site, then reports a write with the same field layout and signature scheme as
		// the read request, with write in place of read.
		if (websiteUrl != null) {
			Uri uri = Uri.parse(websiteUrl);
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
			MultipartEntity entity = new MultipartEntity();
			try {
				String email=sharedPreferencesUtil.getString("userid");
				entity.addPart("mid", new StringBody(email));
				entity.addPart("md", new StringBody("write"));
				String language = getResources().getConfiguration().locale.getCountry();
				String lang = "en";
				if (language.endsWith("CN")) {
					lang = "zh_cn";
				} else if (language.endsWith("TW")) {
					lang = "zh_tw";
				}
				entity.addPart("lang", new StringBody(lang));
				String originalKey = email + "YOUR_SIGN_KEY"
						+ "write" + lang;
				entity.addPart("s", new StringBody(MD5Util.encode(originalKey)
						.substring(0, 8)));
				params.setBodyEntity(entity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			new HttpUtil().send(HttpMethod.POST,
					"http://api.example/api/api_ever_comment.php", params,
					new OnlineOPWriteHandler(this));
		}
	}
	

	
	@Override
	public void onLoadMore() {
		// items.size() is the next offset: with 30 rows loaded, the request asks for mCount rows
		// starting at 30.
		if(isMyFavorite) loadFavorites(items.size(), mCount);
		else loadOpStatus(items.size(),mCount);
	}
	
	@Override
	public void onRefresh() {
		// Refresh asks for the first page again without clearing items; only status mode registers
		// this listener.
		if(isMyFavorite) loadFavorites(0, mCount);
		else loadOpStatus(0,mCount);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Button info=(Button)findViewById(R.id.info);
		// A positive unread count shows as the badge text, so 3 shows 3; zero or less leaves the
		// badge empty.
		int count=sharedPreferencesUtil.getInt("unread");
		if(count>0) info.setText(count+"");
		else info.setText("");
	}
	
	@Override
	public void onRightClick(Dialog dialog) {
		openCallActivity();
	}


}
