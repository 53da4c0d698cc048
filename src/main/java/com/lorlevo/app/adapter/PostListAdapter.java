/*
 * Binds a post or product row. It shows the name, an image loaded with pic_bg as placeholder, a
 * "from:no/clicks" tag with its last part styled, and an 18+ badge whose visibility follows
 * product_18ban.
 */
package com.lorlevo.app.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlevo.app.bean.PostInfo;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.util.TDevice;
import com.thevoicelover.app.R;

import java.util.List;

public class PostListAdapter extends CommonAdapter<PostInfo> {
	public PostListAdapter(Context mContext, List<PostInfo> mDatas) {
		super(mContext, R.layout.postlist_item, mDatas);
		
	}

	@Override
	public void convert(ViewHolder holder, PostInfo info, int position) {
		
		ImageView ivipc = holder.getView(R.id.img_);
		TextView tagview = holder.getView(R.id.tv_tag);
		holder.setText(R.id.tv_title, info.getProduct_name());
		
		String url = null;
		
		// Prefers product_image_name, then product_image_name0, else passes null to GlideUtil.
		if (!StringUtils.isEmpty(info.getProduct_image_name())) {
			url = info.getProduct_image_name();
		} else if (!StringUtils.isEmpty(info.getProduct_image_name0())) {
			url = info.getProduct_image_name0();
		}
		
		GlideUtil.load(mContext, url, ivipc, R.drawable.pic_bg);
		
		int colorId = getColor(R.color.yellow_notice_text);
		
		// 14 dp converted to pixels, because TextAppearanceSpan takes its size in pixels.
		int textSize = TDevice.dpToPixel(14);
		
		// 从哪里: 0/0次
		String string = getString(R.string.text_from)+":" + info.getProduct_no() + "/" +  info.getProduct_click()+getString(R.string.text_manyPeople);
		
		SpannableStringBuilder style = new SpannableStringBuilder(string);
		
		ColorStateList appearance2 = ColorStateList.valueOf(colorId);
		
		//		设置颜色和字体
		style.setSpan(new TextAppearanceSpan(null, 0, textSize, appearance2, null), string.lastIndexOf("/"), string.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
		tagview.setText(style);
		
		// Exactly "Y" shows the 18+ badge; otherwise it is GONE.
		if (info.getProduct_18ban().equals("Y")){
			holder.setViewVisiable(R.id.img_18jin, View.VISIBLE);
		}else {
			holder.setViewVisiable(R.id.img_18jin, View.GONE);
		}
	}
	
	
	
	
}
