/*
 * Filters the server's operator list down to those free to take a call. It then either reports
 * that none are free or starts the random wait before dialing one. opList is cleared and rebuilt
 * on every reply.
 */
package com.lorlevo.app.activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.R;
import com.lorlevo.app.bean.OPInfo;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.widget.LoadingStateLayout;

import java.util.List;

/**
 * 免费通话：取得在线OP，留下可接听（在线且不在通话中）的，随机等待后拨打其中一位
 */
public class OpStatusCallback extends OnHttpLoadListener {
	private final CallActivity activity;

	public OpStatusCallback(CallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(String result) {
		try {
			List<OPInfo> list = new Gson().fromJson(result, new TypeToken<List<OPInfo>>() {
			}.getType());
			activity.opList.clear();
			for (OPInfo op : list) {
				// An operator is online when op_stat is "Y"; any connect_stat other than "Y",
				// including null, counts as not in a call.
				if ("Y".equals(op.getOp_stat()) && !"Y".equals(op.getConnect_stat())) activity.opList.add(op);
			}
			if (activity.opList.isEmpty()) {
				activity.loadingLayout.setErrorType(LoadingStateLayout.NODATA);
				activity.showToast(R.string.old_no_operator);
			} else {
				// Picking and dialing an operator happen later, after RandomDelayTask's wait.
				activity.startRandomDelay();
			}
		} catch (Exception e) {
			// Parse errors, including a null list, show the network error view.
			activity.loadingLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
		}
	}

	@Override
	public void onFailure(String msg) {
		activity.loadingLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
	}
}
