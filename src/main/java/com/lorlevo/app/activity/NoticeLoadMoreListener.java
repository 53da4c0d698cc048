/*
 * Requests the next notice page when the list reaches its end.
 */
package com.lorlevo.app.activity;

import com.lorlevo.app.widget.RefreshListView;

/**
 * 通知列表滑到底：加载下一页
 */
public class NoticeLoadMoreListener implements RefreshListView.OnLoadMoreListener {
	private final Notice activity;

	public NoticeLoadMoreListener(Notice activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadMore() {
		// The offset is the number of items already loaded: with 40 items and pageSize 20, the
		// next request starts at 40.
		activity.loadNotices(activity.items.size(), activity.pageSize);
	}
}
