/*
 * Card-swipe callbacks for CardActivity. Each swipe stops whatever voice PlayUtil is playing, so
 * the swiped card's audio stops with it. Clearing the last card finishes the activity.
 */
package com.lorlevo.app.activity;

import android.support.v7.widget.RecyclerView;

import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.util.PlayUtil;
import com.lorlevo.app.widget.cardswipelayout.OnSwipeListener;

/**
 * 卡片滑走：停止正在播放的声音；全部滑完后关闭卡片页
 */
class SwipedListener implements OnSwipeListener<RadioAnnouncerInfo> {

	private final CardActivity activity;

	SwipedListener(CardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, RadioAnnouncerInfo item, int direction) {
		PlayUtil.getInstence().stop();
	}

	@Override
	public void onSwipedClear() {
		activity.finish();
	}
}
