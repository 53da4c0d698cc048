/*
 * A base list adapter over a List<T>. getView gets a row ViewHolder from ViewHolder.get for
 * mItemLayoutId and passes it to the subclass's convert with the item at that position. It also
 * acts as a click listener that subclasses can override. It provides helpers for reading resources
 * and for starting activities from the adapter's context.
 */
package com.lorlevo.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用的列表Adapter：子类只需实现 convert
 */
public abstract class CommonAdapter<T> extends BaseAdapter implements View.OnClickListener {

	protected Context mContext;
	protected List<T> mDatas;
	protected final int mItemLayoutId;

	public CommonAdapter(Context context, int itemLayoutId, List<T> mDatas) {
		this.mContext = context;
		this.mItemLayoutId = itemLayoutId;
		this.mDatas = mDatas;
	}

	/**
	 * 更换数据并刷新列表
	 */
	public void setData(List<T> datas) {
		// Replaces the list reference itself. Later changes the caller makes to that list appear
		// after the next notifyDataSetChanged.
		this.mDatas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId);
		convert(holder, getItem(position), position);
		return holder.getConvertView();
	}

	/**
	 * 绑定一行的数据
	 */
	public abstract void convert(ViewHolder holder, T item, int position);

	/**
	 * 行内按钮的点击（子类覆盖）
	 */
	@Override
	public void onClick(View v) {
	}

	protected String getString(int resId) {
		return mContext.getResources().getString(resId);
	}

	protected int getColor(int resId) {
		return mContext.getResources().getColor(resId);
	}

	protected void openActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(mContext, cls);
		// A null bundle starts the activity with no extras.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		mContext.startActivity(intent);
	}
}
