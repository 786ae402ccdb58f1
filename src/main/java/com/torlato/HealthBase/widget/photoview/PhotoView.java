/*
 * Shows the image through a matrix made of two parts: baseMatrix fits the whole drawable centered
 * in the view, and suppMatrix holds the user's zoom and pan on top of it. Pinch and double-tap
 * change suppMatrix's scale, and drags move it while zoomed in. Every change goes through
 * applyMatrix, which combines the two matrices, shifts suppMatrix so the image stays centered or
 * covers the view's edges, and sets the result on the view.
 */
package com.torlato.HealthBase.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放、双击放大/还原、放大后可拖动。图片初始按整图居中显示。
 */
public class PhotoView extends ImageView {
	/**
	 * Upper zoom limit relative to the fitted image; pinch is also held at a minimum of 1.
	 */
	private static final float MAX_SCALE = 3f;

	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float factor = detector.getScaleFactor();
				// Clamps the new scale, then turns it back into a relative factor. At scale 2.5
				// with a gesture factor of 1.5, target = min(3, 3.75) = 3, so the factor applied
				// is 1.2.
				float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
				factor = target / scale;
				suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (getScale() > 1f) {
					suppMatrix.reset();
				} else {
					// From the fitted size this zooms to 2x around the tap point.
					suppMatrix.postScale(2f, 2f, e.getX(), e.getY());
				}
				applyMatrix();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (getScale() > 1f) {
					suppMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
					return true;
				}
				return false;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}
		});
	}

	/** 当前放大倍数（相对整图显示） */
	public float getScale() {
		float[] values = new float[9];
		suppMatrix.getValues(values);
		// Reads only the X scale of suppMatrix. Every scale in this class is applied equally to
		// both axes, and translations leave it unchanged.
		return values[Matrix.MSCALE_X];
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Zoom and pan are cleared before the new image is refitted.
		suppMatrix.reset();
		updateBaseMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBaseMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		if (getScale() > 1f && getParent() != null) {
			// 放大时拖动图片，不让ViewPager翻页
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}

	/** 整图居中 */
	private void updateBaseMatrix() {
		Drawable drawable = getDrawable();
		// The size is zero before layout, so fitting waits for onSizeChanged.
		if (drawable == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		int dw = drawable.getIntrinsicWidth();
		int dh = drawable.getIntrinsicHeight();
		baseMatrix.reset();
		if (dw > 0 && dh > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, getWidth(), getHeight()),
					Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	/** 缩放后的图不离开视图：图比视图小时居中，大时边缘不露空 */
	private void applyMatrix() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		Drawable drawable = getDrawable();
		if (drawable != null) {
			RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			drawMatrix.mapRect(rect);
			float dx = 0;
			float dy = 0;
			if (rect.width() <= getWidth()) {
				// An image narrower than the view is centered: with view width 1000, image width
				// 600 and left edge at 50, dx = 200 - 50 = 150. A wider image is shifted only to
				// close a gap at its left or right edge.
				dx = (getWidth() - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < getWidth()) {
				dx = getWidth() - rect.right;
			}
			if (rect.height() <= getHeight()) {
				dy = (getHeight() - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < getHeight()) {
				dy = getHeight() - rect.bottom;
			}
			// The correction is stored in suppMatrix itself, so the next gesture starts from the
			// corrected position.
			suppMatrix.postTranslate(dx, dy);
			drawMatrix.set(baseMatrix);
			drawMatrix.postConcat(suppMatrix);
		}
		setImageMatrix(drawMatrix);
	}
}
