/*
 * Drives an ImageView's drawing matrix as two parts: baseMatrix fits and centres the drawable in
 * the padded view, and suppMatrix holds the user's zoom and pan on top of it. Touches go through
 * onTouch to a scale detector for pinches and a gesture detector for taps, double taps and drags.
 * Each change edits suppMatrix and then calls apply, which pulls the picture back into bounds and
 * gives the view the product of the base matrix and the supp matrix. update resets both matrices
 * and fits the picture again, so it is needed whenever the drawable or the view size changes.
 * onTouch also decides whether the parent may intercept the gesture.
 */
package com.lorlevo.app.zoomimage;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Zoom for an ImageView through its image matrix: the picture is first fitted and centred; a
 * pinch scales it (1x to 3x), a double tap switches between 1x and 2x, a drag pans it while
 * zoomed (its edges are kept on screen), and a single tap is reported to the OnViewTapListener.
 * While zoomed, a drag that does not reach the picture's edge is kept from the parent pager.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	/**
	 * Both scales are relative to the fitted picture, because getScale reads suppMatrix only.
	 */
	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private final ImageView imageView;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	/**
	 * Scratch buffer shared by getScale and translateX for reading suppMatrix.
	 */
	private final float[] values = new float[9];
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	private OnViewTapListener onViewTapListener;

	public PhotoViewAttacher(ImageView view) {
		imageView = view;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		scaleDetector = new ScaleGestureDetector(view.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale();
						float factor = detector.getScaleFactor();
						// Clamps the result to the range 1 through 3: at 2.5x a pinch factor of
						// 1.4 would give 3.5, so the target is 3 and the step applied is 3 / 2.5 =
						// 1.2.
						float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
						suppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
						apply();
						return true;
					}
				});
		gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down makes the detector track the rest of the gesture, so taps,
				// double taps and scrolls are reported.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (onViewTapListener != null) {
					onViewTapListener.onViewTap(imageView, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any scale below 2x, including a pinch zoom of 1.5x, goes to exactly 2x around
				// the tap point; 2x or more goes back to the fitted view.
				if (getScale() < DOUBLE_TAP_SCALE) {
					float factor = DOUBLE_TAP_SCALE / getScale();
					suppMatrix.postScale(factor, factor, e.getX(), e.getY());
				} else {
					suppMatrix.reset();
				}
				apply();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Drags do nothing while a pinch runs or while the picture is not zoomed.
				if (scaleDetector.isInProgress() || getScale() <= 1f) {
					return false;
				}
				// The horizontal translation before the pan shows afterwards whether apply undid
				// it at an edge.
				float before = translateX();
				suppMatrix.postTranslate(-distanceX, -distanceY);
				apply();
				// at the picture's edge: let the pager turn the page
				if (Math.abs(translateX() - before) < 0.5f && Math.abs(distanceX) > Math.abs(distanceY)) {
					// The pan changed the horizontal translation by less than half a pixel during
					// a mostly horizontal drag.
					disallowParentIntercept(false);
				}
				return true;
			}
		});
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		onViewTapListener = listener;
	}

	/** Fits the current picture to the view again, unzoomed. */
	public void update() {
		Drawable drawable = imageView.getDrawable();
		// Size of the padded content area; before layout it is zero or less, and then the base
		// matrix stays the identity.
		int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		baseMatrix.reset();
		suppMatrix.reset();
		if (drawable != null && viewWidth > 0 && viewHeight > 0 && drawable.getIntrinsicWidth() > 0
				&& drawable.getIntrinsicHeight() > 0) {
			// CENTER scales uniformly and centres the picture: a 400x200 picture in a 300x300 area
			// becomes 300x150, placed 75 pixels down.
			baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
					new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	private float getScale() {
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private float translateX() {
		suppMatrix.getValues(values);
		return values[Matrix.MTRANS_X];
	}

	/** Keeps the picture centred when smaller than the view, and its edges on screen when larger. */
	private void apply() {
		Drawable drawable = imageView.getDrawable();
		if (drawable != null) {
			drawMatrix.set(baseMatrix);
			drawMatrix.postConcat(suppMatrix);
			// The drawable's bounds mapped through the current matrices give the picture's place
			// in view coordinates.
			RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			drawMatrix.mapRect(rect);
			float width = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
			float height = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
			// The correction goes into suppMatrix itself, so it holds for later gestures and not
			// only for this frame.
			suppMatrix.postTranslate(shift(rect.left, rect.right, width), shift(rect.top, rect.bottom, height));
		}
		// Rebuilt after the correction so that the view gets the corrected product.
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		imageView.setImageMatrix(drawMatrix);
	}

	/**
	 * Gives the shift along one axis. A picture no wider than the view is centred: start 10, end
	 * 110, size 300 gives 90, moving it to 100. A wider one loses any gap: start 20, end 620 gives
	 * -20; start -400, end 200 gives 100.
	 */
	private static float shift(float start, float end, float size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}

	private void disallowParentIntercept(boolean disallow) {
		ViewParent parent = imageView.getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(disallow);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// A down while zoomed keeps the parent from taking the drag; a down at fitted size
			// lets it, so a pager can turn the page.
			disallowParentIntercept(getScale() > 1f);
		} else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
			// A second finger starts a pinch, which the parent must never take.
			disallowParentIntercept(true);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Every event is consumed so that both detectors see the whole gesture.
		return true;
	}
}
