/*
 * Bounds min and max define a scale mapped linearly onto the track between left() and right(),
 * which are inset by the thumb radius so a thumb at either end stays inside the view. minProgress
 * and maxProgress are the thumb values. Setter calls only clamp and redraw, and they are ignored
 * for a thumb the user is holding, so outside updates cannot pull it from under the finger. A
 * press picks the thumb, each move sets it through moveThumb, and the listener is called only when
 * a value actually changes.
 */
package com.lorlevo.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slider drawn on a Canvas. Type 1: one thumb (the "min" value, e.g. a playback position), with a
 * secondary (buffered) progress given in percent. Type 2: two thumbs selecting a range min..max.
 * The listener is told only of changes made by the user's drag.
 */
public class MaterialRangeSlider extends View {

	public interface RangeSliderListener {
		void onMaxChanged(int newValue);

		void onMinChanged(int newValue);
	}

	private static final int TYPE_SINGLE = 1;
	private static final int TYPE_RANGE = 2;

	private int min = 0;
	private int max = 100;
	private int type = TYPE_SINGLE;
	private int minProgress = 0;
	private int maxProgress = 100;
	/**
	 * 0 to 100, drawn only in single mode.
	 */
	private int middlePercent = 0;
	private static final int THUMB_COLOR = Color.parseColor("#9B59FF");
	private int leftTargetColor = THUMB_COLOR;

	private RangeSliderListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private final float thumbRadius;
	// 0 none, 1 the min thumb, 2 the max thumb
	private int dragging = 0;

	public MaterialRangeSlider(Context context) {
		this(context, null);
	}

	public MaterialRangeSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		// 9 dp; it sets both the thumb size and the track inset.
		thumbRadius = 9 * density;
	}

	public void setRangeSliderListener(RangeSliderListener listener) {
		this.listener = listener;
	}

	public void setLeftTargetColor(int color) {
		leftTargetColor = color;
		invalidate();
	}

	/** 1 = single thumb, 2 = two-thumb range; the thumbs go back to the ends. */
	public void setType(int type) {
		this.type = type;
		reset();
	}

	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}

	public void setMin(int min) {
		this.min = min;
		// Raises max so the bounds never invert.
		if (max < min) {
			max = min;
		}
		// Keeps both thumbs inside the new bounds.
		minProgress = clamp(minProgress, min, max);
		maxProgress = clamp(maxProgress, min, max);
		invalidate();
	}

	/** A new upper bound; in range mode the right thumb moves to it. */
	public void setMax(int max) {
		this.max = max < min ? min : max;
		minProgress = clamp(minProgress, min, this.max);
		// In range mode the right thumb jumps to the new max; in single mode its value is only
		// clamped.
		maxProgress = type == TYPE_RANGE ? this.max : clamp(maxProgress, min, this.max);
		invalidate();
	}

	public void setMinProgress(int progress) {
		if (dragging == 1) {
			return; // the user holds this thumb
		}
		// In range mode the min thumb cannot pass the max thumb.
		minProgress = clamp(progress, min, type == TYPE_RANGE ? maxProgress : max);
		invalidate();
	}

	public void setMaxProgress(int progress) {
		if (dragging == 2) {
			return;
		}
		// In range mode the max thumb cannot drop below the min thumb.
		maxProgress = clamp(progress, type == TYPE_RANGE ? minProgress : min, max);
		invalidate();
	}

	/** Secondary progress in percent (e.g. buffered part of a stream). */
	public void setMiddleProgress(int percent) {
		middlePercent = clamp(percent, 0, 100);
		invalidate();
	}

	/** Thumbs back to the start (and, in range mode, the end). */
	public void reset() {
		minProgress = min;
		// maxProgress is drawn only in range mode.
		maxProgress = max;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for the thumb diameter plus 8 dp, unless the height spec dictates otherwise.
		int height = resolveSize((int) (thumbRadius * 2 + 8 * density), heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	private float left() {
		return getPaddingLeft() + thumbRadius;
	}

	private float right() {
		return getWidth() - getPaddingRight() - thumbRadius;
	}

	private float toX(int value) {
		// Avoids dividing by zero when the bounds are equal.
		if (max == min) {
			return left();
		}
		// Example: min 0, max 100, left() 20 and right() 220 place value 25 at x 70.
		return left() + (right() - left()) * (value - min) / (max - min);
	}

	private int toValue(float x) {
		float width = right() - left();
		// Before layout the track has no width, so every touch maps to min.
		if (width <= 0) {
			return min;
		}
		// Inverse of toX, rounded to the nearest value and clamped to the bounds.
		return clamp(min + Math.round((x - left()) * (max - min) / width), min, max);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cy = getHeight() / 2f;
		float lineWidth = 3 * density;
		paint.setStrokeWidth(lineWidth);
		paint.setColor(isEnabled() ? Color.LTGRAY : Color.parseColor("#E6E6E6"));
		canvas.drawLine(left(), cy, right(), cy, paint);

		float minX = toX(minProgress);
		if (type == TYPE_RANGE) {
			float maxX = toX(maxProgress);
			paint.setColor(leftTargetColor);
			canvas.drawLine(minX, cy, maxX, cy, paint);
			paint.setColor(isEnabled() ? THUMB_COLOR : Color.GRAY);
			canvas.drawCircle(maxX, cy, thumbRadius, paint);
		} else {
			paint.setColor(Color.parseColor("#C9B5E6"));
			// The secondary bar is drawn before the played part, so the played part covers it
			// where they overlap.
			canvas.drawLine(left(), cy, left() + (right() - left()) * middlePercent / 100f, cy, paint);
			paint.setColor(leftTargetColor);
			canvas.drawLine(left(), cy, minX, cy, paint);
		}
		// The min thumb is drawn last, so it sits on top when the two thumbs overlap.
		paint.setColor(isEnabled() ? leftTargetColor : Color.GRAY);
		canvas.drawCircle(minX, cy, thumbRadius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The nearer thumb is taken; on a tie the min thumb wins unless the touch is right of
			// the max thumb.
			if (type == TYPE_RANGE && Math.abs(x - toX(maxProgress)) < Math.abs(x - toX(minProgress))) {
				dragging = 2;
			} else if (type == TYPE_RANGE && x > toX(maxProgress)) {
				dragging = 2; // both thumbs at one place: the side touched decides
			} else {
				dragging = 1;
			}
			// Stops a scrolling parent from taking the gesture during the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			// The held thumb jumps to the finger on the press itself.
			moveThumb(x);
			return true;
		case MotionEvent.ACTION_MOVE:
			moveThumb(x);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing the thumb lets setMinProgress and setMaxProgress act again.
			dragging = 0;
			getParent().requestDisallowInterceptTouchEvent(false);
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void moveThumb(float x) {
		int value = toValue(x);
		if (dragging == 1) {
			// In range mode the min thumb stops at the max thumb.
			value = type == TYPE_RANGE ? Math.min(value, maxProgress) : value;
			// Moves that round to the same value redraw nothing and call no listener.
			if (value != minProgress) {
				minProgress = value;
				invalidate();
				if (listener != null) {
					listener.onMinChanged(value);
				}
			}
		} else if (dragging == 2) {
			// The max thumb never passes below the min thumb; in single mode this branch is never
			// taken, since a press always picks the min thumb.
			value = Math.max(value, minProgress);
			if (value != maxProgress) {
				maxProgress = value;
				invalidate();
				if (listener != null) {
					listener.onMaxChanged(value);
				}
			}
		}
	}

	private static int clamp(int value, int low, int high) {
		return value < low ? low : (value > high ? high : value);
	}
}
