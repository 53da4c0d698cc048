/*
 * Inflates one row layout and stores itself on the row root, using the layout id as the tag key,
 * so get finds the same holder when that view is recycled. Child views are looked up once and kept
 * in a SparseArray by id. The setters all go through getView and return the holder for chaining.
 * The static overloads look up children in any view without caching.
 */
package com.lorlevo.app.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlevo.app.util.GlideUtil;

/**
 * 通用的ViewHolder（CommonAdapter 使用），以及在任意View中查找子控件的静态方法
 */
public class ViewHolder {

	private final SparseArray<View> mViews = new SparseArray<View>();
	private final Context mContext;
	private final View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		mContext = context;
		// attachToRoot is false because the list attaches the returned row itself.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// 以 layoutId 为 key 保存，行内控件（包括根布局）可以自由使用普通的 tag
		mConvertView.setTag(layoutId, this);
	}

	/**
	 * 取得 convertView 对应的 ViewHolder，没有时新建
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		// A recycled view inflated from a different layout has no tag under this key, so a new
		// holder is made instead of reusing a mismatched one.
		ViewHolder holder = convertView == null ? null : (ViewHolder) convertView.getTag(layoutId);
		if (holder == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		return holder;
	}

	/**
	 * 在 view 中查找控件
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		return (T) view.findViewById(id);
	}

	/**
	 * 在 view 中查找控件并设置点击监听
	 */
	public static <T extends View> T get(View view, int id, View.OnClickListener listener) {
		T child = get(view, id);
		// id must exist in view; if it does not, child is null and this call throws.
		child.setOnClickListener(listener);
		return child;
	}

	public View getConvertView() {
		return mConvertView;
	}

	/**
	 * 通过控件的Id获取控件（缓存）
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			// A missing id stores null, and null reads as a cache miss, so the id is searched
			// again on every call.
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	/**
	 * 获取控件，tag 设为行号 position，并设置点击监听
	 */
	public <T extends View> T getView(int viewId, int position, View.OnClickListener listener) {
		T view = getView(viewId);
		// The position replaces any earlier tag on the view, and click handlers cast it back to
		// Integer.
		view.setTag(position);
		view.setOnClickListener(listener);
		return view;
	}

	public ViewHolder setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	public ViewHolder setViewVisiable(int viewId, int visibility) {
		getView(viewId).setVisibility(visibility);
		return this;
	}

	public ViewHolder setImageResource(int viewId, int resId) {
		ImageView view = getView(viewId);
		view.setImageResource(resId);
		return this;
	}

	/**
	 * 加载圆形头像
	 */
	public ViewHolder setHeadImageUrl(int viewId, String url) {
		ImageView view = getView(viewId);
		GlideUtil.load_head(mContext, url, view);
		return this;
	}
}
