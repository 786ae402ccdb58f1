/*
 * Lets the topmost child slide left over the first child by up to getDragDistance pixels.
 * onInterceptTouchEvent takes over a touch once it moves mostly sideways past the touch slop.
 * onTouchEvent then follows the finger, keeps the translation within -distance to 0, and on
 * release snaps open or closed at the halfway point. A tap without a drag closes an open row, or
 * otherwise passes the click to the enclosing AdapterView.
 */
package com.torlato.HealthBase.widget.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * 左滑显示底层按钮的布局：第一个子View为底层（靠右放按钮），最后一个子View为表层。
 * 表层向左拖过底层宽度的一半松手即打开，否则合上；未拖动的点按合上已打开的行，或作为列表的行点击交给所在列表。
 */
public class SwipeLayout extends FrameLayout {
	private final int touchSlop;
	private float downX;
	private float downY;
	private float startTranslation;
	private boolean dragging;
	private boolean open;

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private View getSurfaceView() {
		// In a FrameLayout the last child draws on top, so it is the sliding surface.
		return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
	}

	/** 底层露出的最大宽度：底层子View中最右一个的宽度 */
	private int getDragDistance() {
		// With fewer than two children there is no bottom layer, and onTouchEvent then leaves
		// touches to FrameLayout.
		if (getChildCount() < 2) {
			return 0;
		}
		View bottom = getChildAt(0);
		// Only the last child of the bottom layer counts: buttons 80 and 120 wide, in that order,
		// give a distance of 120.
		if (bottom instanceof ViewGroup && ((ViewGroup) bottom).getChildCount() > 0) {
			ViewGroup group = (ViewGroup) bottom;
			View last = group.getChildAt(group.getChildCount() - 1);
			return last.getWidth();
		}
		return bottom.getWidth();
	}

	public boolean isOpen() {
		return open;
	}

	public void open() {
		View surface = getSurfaceView();
		if (surface != null) {
			surface.setTranslationX(-getDragDistance());
			open = true;
		}
	}

	public void close() {
		View surface = getSurfaceView();
		if (surface != null) {
			surface.setTranslationX(0);
		}
		open = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			View surface = getSurfaceView();
			startTranslation = surface == null ? 0 : surface.getTranslationX();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			// Only moves that are mostly horizontal and past the slop start a drag, so vertical
			// scrolls still reach the list.
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
				dragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View surface = getSurfaceView();
		if (surface == null || getDragDistance() == 0) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			dragging = false;
			startTranslation = surface.getTranslationX();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// Measured from the surface's position at the down event: dragging an open row at -120
			// to the right by 50 gives -70.
			float translation = startTranslation + ev.getX() - downX;
			surface.setTranslationX(Math.max(-getDragDistance(), Math.min(0, translation)));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only an UP that never passed the slop counts as a tap. CANCEL always falls through
			// to the snap below.
			if (!dragging && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				if (open) {
					close();
				} else {
					performItemClick();
				}
				return true;
			}
			dragging = false;
			// With a distance of 120, releasing at -70 opens the row (70 > 60), and releasing at
			// -50 closes it.
			if (-surface.getTranslationX() > getDragDistance() / 2f) {
				open();
			} else {
				close();
			}
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}

	/** 把点按交给所在列表：以本布局所在的行调用列表的 performItemClick */
	private void performItemClick() {
		View row = this;
		ViewParent parent = getParent();
		// Climbs to the nearest AdapterView ancestor and keeps the view just below it, which is
		// the row the list can map to a position.
		while (parent instanceof View && !(parent instanceof AdapterView)) {
			row = (View) parent;
			parent = parent.getParent();
		}
		if (parent instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) parent;
			int position = list.getPositionForView(row);
			if (position != AdapterView.INVALID_POSITION) {
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
			}
		}
	}
}
