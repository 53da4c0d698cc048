/*
 * Adapter for a list of NoticeInfo rows whose body section can be collapsed or expanded. Expansion
 * is kept per position in a BitSet. Each row's first measured height is cached per position and
 * used as a negative bottom margin to hide a collapsed body. getView binds each row and attaches
 * listener objects that receive this adapter together with the row's views or its NoticeInfo;
 * markRead and animateExpand are the package-level hooks available to them.
 */
package com.lorlevo.app.adapter;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlevo.app.R;
import com.lorlevo.app.bean.NoticeInfo;
import com.lorlevo.app.util.ExpandCollapseAnimation;
import com.lorlevo.app.util.SharedPreferencesUtil;
import com.lorlevo.app.util.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.BitSet;

public class NoticeAdapter extends BaseAdapter {
	ArrayList items;
	/**
	 * A clear bit means collapsed, so every row starts collapsed.
	 */
	BitSet expandedStates = new BitSet();
	/**
	 * Maps position to the height recorded on the first bind; a get result of -1 means no height
	 * has been recorded yet.
	 */
	private final SparseIntArray heights = new SparseIntArray(10);
	Activity activity;
	private Handler handler;
	public NoticeAdapter(Activity activity) {
		handler=new NoticeHandler(this);
		this.activity = activity;
	}

	/**
	 * Acts only on unread notices: it queues a handler message whose what is the position after
	 * 360 ms, and posts the user id from preferences with the notice id to the read endpoint.
	 */
	final void markRead(int pos) {
		NoticeInfo info = (NoticeInfo) items.get(pos);
		if (info.getIs_read() == 0) {
			handler.sendEmptyMessageDelayed(pos, 360);
			String mid = new SharedPreferencesUtil(activity)
					.getString("userid");
			RequestParams params = new RequestParams();
			params.put("mid", mid);
			params.put("nid", info.getNid());
			AsyncHttpClient client = new AsyncHttpClient();
			client.post("http://service.example/api/read_notice.php", params,
					new ReadNoticeCallback(this));
		}
	}

	private void setExpanded(View v, int pos) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v
				.getLayoutParams();
		if (expandedStates.get(pos)) {
			v.setVisibility(View.VISIBLE);
			params.bottomMargin = 0;
		} else {
			// Collapsed case: measures at an exact width of 465 px with an unspecified height,
			// hides the body and pulls it up by the cached height; a cached 120 gives bottomMargin
			// -120.
			v.measure(MeasureSpec.makeMeasureSpec(465, MeasureSpec.EXACTLY), 0);
			v.setVisibility(View.GONE);
			params.bottomMargin = 0 - heights.get(pos);
		}
	}

	/**
	 * type is passed unchanged to ExpandCollapseAnimation, and the animation lasts 330 ms.
	 */
	final void animateExpand(View bodyView, int type) {
		Animation a = new ExpandCollapseAnimation(bodyView, type);
		a.setDuration(330);
		bodyView.startAnimation(a);
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.notice_item_layout,
					null);
		}
		View header = ViewHolder.get(convertView, R.id.header_layout);
		TextView title = ViewHolder.get(convertView, R.id.tv_header_title);
		TextView time = ViewHolder.get(convertView, R.id.timetext);
		ImageView roundIcon = ViewHolder.get(convertView,
				R.id.round_icon);
		ImageView arrowView = ViewHolder.get(convertView,
				R.id.arrow_icon);
		View bodyView = ViewHolder.get(convertView, R.id.body_layout);
		TextView contentView = (TextView) convertView.findViewById(R.id.content);
		View actionView = convertView.findViewById(R.id.action_layout);
		// Positions are stored as tags so that views recycled for another row carry the current
		// position.
		header.setTag(position);
		bodyView.setTag(position);
		actionView.setTag(position);



		// Both branches end in setExpanded; the first bind for a position also records
		// convertView's measured height at that moment.
		if (heights.get(position, -1) == -1) {
			// bodyView's LayoutParams are LinearLayout params
			heights.put(position, convertView.getMeasuredHeight());
			setExpanded(bodyView, position);
		} else
			setExpanded(bodyView, position);
		// The action area is hidden by default and shown only when nptype parses as a URI whose
		// host is noti_oplist or noti_postdetail.
		actionView.setVisibility(View.GONE);
		NoticeInfo info = (NoticeInfo) items.get(position);
		if (!StringUtils.isEmpty(info.getNptype())){
			Uri uri=Uri.parse(info.getNptype());
			String host=uri.getHost();
			if (host.equals("noti_oplist")||host.equals("noti_postdetail")) {
				actionView.setVisibility(View.VISIBLE);
			}
		}
		title.setText(info.getTitle());
		// The round icon marks notices whose is_read is 0.
		if (info.getIs_read() == 0)
			roundIcon.setVisibility(View.VISIBLE);
		else
			roundIcon.setVisibility(View.GONE);
		time.setText(StringUtils.friendly_time(info.getCreate_time()));
		contentView.setText(info.getContent());

		header.setOnClickListener(new HeaderClickListener(this,bodyView,arrowView,position));
		bodyView.setOnClickListener(new BodyClickListener(this,info));
		actionView.setOnClickListener(new ActionClickListener(this,info));

		return convertView;
	}

	/**
	 * Replaces the list reference and refreshes; a null list gives zero rows.
	 */
	public void setData(ArrayList data) {
		items = data;
		notifyDataSetChanged();
	}

}
