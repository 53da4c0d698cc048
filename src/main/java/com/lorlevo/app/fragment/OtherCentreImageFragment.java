/*
 * One photo page from another member's profile, built by newInstance with the image and the member
 * as arguments. onCreateView unpacks them. onActivityCreated then picks one of three displays: a
 * placeholder for the url "empty", a blurred copy for private photos whose owner has no seen_time,
 * or the plain image. Only the plain image is made clickable, so only it opens ShowBigImage.
 */
package com.lorlevo.app.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.activity.ShowBigImage;
import com.lorlevo.app.bean.ImageInfo;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.util.Blur;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.StringUtils;
import com.thevoicelover.app.R;

/**
 * 对方主页的一张照片：私密照片在听过对方声音（seen_time）之前模糊显示；点击看大图
 */
public class OtherCentreImageFragment extends BaseFragment {

	private ImageInfo imageInfo;
	private RadioAnnouncerInfo radioAnnouncerInfo;

	/**
	 * Arguments are the only way the data reaches the fragment, so instances must be created here
	 * rather than with the bare constructor.
	 */
	public static OtherCentreImageFragment newInstance(ImageInfo imageInfo, RadioAnnouncerInfo radioAnnouncerInfo) {
		OtherCentreImageFragment fragment = new OtherCentreImageFragment();
		Bundle args = new Bundle();
		args.putSerializable("ImageInfo", imageInfo);
		args.putSerializable("RadioAnnouncerInfo", radioAnnouncerInfo);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Read in onCreateView so both fields are set before onActivityCreated uses them.
		imageInfo = (ImageInfo) getArguments().getSerializable("ImageInfo");
		radioAnnouncerInfo = (RadioAnnouncerInfo) getArguments().getSerializable("RadioAnnouncerInfo");
		return inflater.inflate(R.layout.fragment_other_centre_image, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ImageView img = getViewById(R.id.img);
		// A viewer with gender M gets home_nophoto_w, any other gender home_nophoto_m; the same
		// image also shows while loading.
		int placeholder = "M".equals(AppContext.getUserInfo().getGender()) ? R.drawable.home_nophoto_w : R.drawable.home_nophoto_m;
		if ("empty".equals(imageInfo.getUrl())) {
			img.setImageResource(placeholder);
		} else if (isBlurred()) {
			GlideUtil.loadWithCallback(mContext, imageInfo.getUrl(), img, placeholder, new GlideUtil.ImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, ImageView imageView, Bitmap bitmap) {
					// Replaces the loaded bitmap with its 1/16-scale blur from Blur.apply.
					imageView.setImageBitmap(Blur.apply(mContext, bitmap));
				}
			});
		} else {
			GlideUtil.load(mContext, imageInfo.getUrl(), img, placeholder);
			// Registering the click only here stops placeholders and blurred photos from opening
			// the full-size view.
			getViewByIdToClick(R.id.img);
		}
	}

	private boolean isBlurred() {
		// Blurred only when the image is private and the member's seen_time is empty; a public
		// photo is never blurred.
		return imageInfo.isPrivate() && StringUtils.isEmpty(radioAnnouncerInfo.getSeen_time());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = new Intent(mContext, ShowBigImage.class);
		intent.putExtra("IMAGE", imageInfo.getUrl());
		startActivity(intent);
	}
}
