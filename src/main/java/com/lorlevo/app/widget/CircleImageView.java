/*
 * Clips drawing to a circle centred in the padded content area, with a radius of half its shorter
 * side. The Path is reused across draws, and the centre crop set in the constructor fills that
 * area before it is clipped.
 */
package com.lorlevo.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn inside the largest circle that fits it (for round avatars); the picture is
 * centre-cropped.
 */
public class CircleImageView extends ImageView {

	private final Path clip = new Path();

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		// The path is rebuilt on every draw because the size or padding may have changed since the
		// last one.
		clip.reset();
		// Example: a 100 by 80 content area gives a circle of radius 40 at its centre.
		clip.addCircle(getPaddingLeft() + width / 2, getPaddingTop() + height / 2, Math.min(width, height) / 2,
				Path.Direction.CW);
		// save and restore keep the clip from affecting drawing after this view.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
