/*
 * Fills the sound-effect list in SelectMusicActivity from the XML reply of getEffects. It replaces
 * effectList with the parsed entries, pushes it to the adapter and sets the loading layout to
 * no-data or hidden.
 */
package com.lorlevo.app.activity;

import com.lorlevo.app.bean.EffectInfo;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.XmlUtils;
import com.lorlevo.app.widget.LoadingStateLayout;

import java.util.List;

/**
 * 选择音效：getEffects（XML）的回调，填充列表；空列表显示无数据，失败显示可重试。
 */
class EffectsCallback extends OnHttpLoadListener {

	private final SelectMusicActivity activity;

	EffectsCallback(SelectMusicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(String result) {
		List<EffectInfo> effects = XmlUtils.parseEffectInfo(result);
		// The list is cleared before adding, so a retry replaces the entries rather than appending
		// to them.
		activity.effectList.clear();
		activity.effectList.addAll(effects);
		activity.adapter.setData(activity.effectList);
		activity.loadingStateLayout.setErrorType(activity.effectList.isEmpty() ? LoadingStateLayout.NODATA : LoadingStateLayout.HIDE_LAYOUT);
	}

	@Override
	public void onFailure(String msg) {
		// The error state is set regardless of what is already listed.
		activity.loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
	}
}
