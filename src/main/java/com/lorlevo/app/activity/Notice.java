/*
 * Shows the signed-in user's notices in a paged list that loads more rows on its own and has
 * pull-to-refresh turned off. onCreate sets the layout, then initView wires the list to a
 * NoticeAdapter and NoticeLoadMoreListener and asks loadNotices for the first page of fifteen.
 * loadNotices posts a signed request and hands the reply, with the requested count, to
 * NoticeLoadHandler.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorlevo.app.R;
import com.lorlevo.app.adapter.NoticeAdapter;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.SharedPreferencesUtil;
import com.lorlevo.app.widget.RefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class Notice extends BaseActivity{
	private static final String TAG = "Notice";
	RefreshListView listView;
	NoticeAdapter adapter;
	View loadingView;
	int pageSize=15;
	
	ArrayList items=new ArrayList();
	
	
	final void loadNotices(int start, int count){
		String email=new SharedPreferencesUtil(this).getString("userid");
		RequestParams params = new RequestParams();
		params.put("mid",email);
		params.put("md","notice");
		params.put("st", String.valueOf(start));
		params.put("c", String.valueOf(count));
		// The signature is the first 8 characters of MD5Util's encoding of the user id, the sign
		// key literal, the mode and the two bounds joined with no separators; for start 0 and
		// count 15 the signed string ends in notice015.
		params.put("s",MD5Util.encode(email+"YOUR_SIGN_KEY"+"notice"+start+count).substring(0, 8));
		new AsyncHttpClient().post("http://api.example/api/get_notice.php", params, new NoticeLoadHandler(this,count));
	}
	
	@Override
	protected void initView() {
		super.initView();
		((TextView)findViewById(R.id.title)).setText("通知");
		findViewById(R.id.info).setVisibility(View.GONE);
		loadingView=findViewById(R.id.loading);
		View empty=findViewById(R.id.empty);
		listView=(RefreshListView)findViewById(R.id.listview);
		listView.setCanRefresh(false);
		listView.setAutoLoadMore(true);
		listView.setEmptyView(empty);
		adapter=new NoticeAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnLoadListener(new NoticeLoadMoreListener(this));
		
		loadNotices(0,pageSize);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, whose findViewById calls look up views in it.
		setContentView(R.layout.notice);
		initView();
	}


}
