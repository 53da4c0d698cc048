/*
 * A builder-style banner: show runs on the UI thread, picks the container, and attach adds a
 * two-line TextView that slides in from above. A delayed hide runnable slides the banner out and
 * removes it after animationDuration plus displayDuration. A tap removes it at once and calls the
 * optional click listener.
 */
package com.lorlevo.app.widget.niftynotification;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

/**
 * In-app banner: a line of text shown at the top of a container view of the activity (the one
 * with the given id, else the content view), hidden again after a while or when tapped.
 */
public class NiftyNotificationView {

	private final Activity activity;
	private final CharSequence text;
	private final Effects effects;
	private final int containerId;
	private View.OnClickListener onClickListener;

	private NiftyNotificationView(Activity activity, CharSequence text, Effects effects, int containerId) {
		this.activity = activity;
		this.text = text;
		this.effects = effects;
		this.containerId = containerId;
	}

	public static NiftyNotificationView build(Activity activity, CharSequence text, Effects effects, int containerId) {
		return new NiftyNotificationView(activity, text, effects, containerId);
	}

	public NiftyNotificationView setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
		return this;
	}

	public void show() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Falls back to the activity's content view when no view has containerId.
				ViewGroup container = (ViewGroup) activity.findViewById(containerId);
				if (container == null) {
					container = (ViewGroup) activity.findViewById(android.R.id.content);
				}
				attach(container);
			}
		});
	}

	private void attach(final ViewGroup container) {
		float density = activity.getResources().getDisplayMetrics().density;
		final TextView banner = new TextView(activity);
		int padding = (int) (12 * density);
		banner.setPadding(padding, padding, padding, padding);
		banner.setBackgroundColor(Color.parseColor("#E6533A71"));
		banner.setTextColor(Color.WHITE);
		banner.setMaxLines(2);
		banner.setEllipsize(TextUtils.TruncateAt.END);
		banner.setText(text);
		final Runnable hide = new Runnable() {
			@Override
			public void run() {
				// No parent means a tap already removed the banner; the tag marks an exit already
				// under way, so a second call does nothing.
				if (banner.getParent() == null || banner.getTag() != null) {
					return;
				}
				banner.setTag(Boolean.TRUE); // leaving
				Animation out = slide(0, -1);
				out.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Removal is posted to the banner's queue rather than done inside the
						// animation callback.
						banner.post(new Runnable() {
							@Override
							public void run() {
								container.removeView(banner);
							}
						});
					}
				});
				banner.startAnimation(out);
			}
		};
		banner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removed at once; the pending hide then finds no parent and returns.
				container.removeView(banner);
				if (onClickListener != null) {
					onClickListener.onClick(v);
				}
			}
		});
		container.addView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		banner.startAnimation(slide(-1, 0));
		// With standard: 400 + 3000 = 3400 ms after attach.
		banner.postDelayed(hide, effects.animationDuration + effects.displayDuration);
	}

	private Animation slide(float fromY, float toY) {
		// Y is measured in banner heights, so -1 is one full height above; slide(-1, 0) drops the
		// banner into place.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		animation.setDuration(effects.animationDuration);
		// Keeps the final position, so after sliding out the banner stays hidden until it is
		// removed.
		animation.setFillAfter(true);
		return animation;
	}
}
