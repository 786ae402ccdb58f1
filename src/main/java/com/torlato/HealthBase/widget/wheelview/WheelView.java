/*
 * Draws adapter items as centered text rows of fixed height, with currentItem at the vertical
 * middle, shifted by scrollOffset during a drag. Each time the offset passes half a row, the
 * selection steps by one through setCurrentItem, which notifies listeners. Lifting the finger
 * resets the offset so the selected row returns to the center, and rows farther from the center
 * are drawn fainter.
 */
package com.torlato.HealthBase.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.torlato.HealthBase.widget.wheelview.adapter.ListWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动选择，松手停在最近的一项，选中项居中显示
 */
public class WheelView extends View {
	private ListWheelAdapter<?> adapter;
	private int visibleItems = 5;
	private int currentItem;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int itemHeight;
	/** 拖动中的偏移（像素），向上拖为正 */
	private float scrollOffset;
	private float lastY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// 40 dp per row; WheelLineView reads the same value.
		itemHeight = (int) (40 * density);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				getResources().getDisplayMetrics()));
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(ListWheelAdapter<?> adapter) {
		this.adapter = adapter;
		scrollOffset = 0;
		// Keeps the selection inside a shorter list; an empty or null adapter gives 0.
		if (currentItem >= getItemsCount()) {
			currentItem = Math.max(0, getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public ListWheelAdapter<?> getAdapter() {
		return adapter;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getItemHeight() {
		return itemHeight;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置选中项，越界时不变
	 */
	public void setCurrentItem(int index) {
		if (index < 0 || index >= getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		invalidate();
		// Listeners are called on a copy, so a listener can add another listener while it is being
		// notified.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	/**
	 * 选中项的文字，没有数据时为""
	 */
	public String getTextItem() {
		String text = adapter == null ? null : adapter.getItem(currentItem);
		return text == null ? "" : text;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height fits visibleItems rows plus padding: 5 rows of 40 dp at density 2 give 5 × 80 =
		// 400 px.
		int height = resolveSize(itemHeight * Math.max(visibleItems, 1) + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		// Rows from the center to the edge, plus one; the loop adds one more on each side so rows
		// sliding in during a drag are drawn. At 400 px high with 80 px rows, half = 3, so indices
		// current-4 to current+4 are visited.
		int half = getHeight() / itemHeight / 2 + 1;
		for (int i = currentItem - half - 1; i <= currentItem + half + 1; i++) {
			if (i < 0 || i >= count) {
				continue;
			}
			float y = centerY + (i - currentItem) * itemHeight - scrollOffset;
			// Distance from the center as a fraction of half the height, capped at 1. Alpha falls
			// from 255 at the center to 102 at the edge.
			float distance = Math.min(1f, Math.abs(y - centerY) / (getHeight() / 2f + 1));
			textPaint.setColor(i == currentItem && scrollOffset == 0 ? Color.BLACK : Color.GRAY);
			textPaint.setAlpha((int) (255 * (1f - 0.6f * distance)));
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			// Shifts the baseline so that the visual middle of the text sits at y.
			canvas.drawText(adapter.getItem(i), centerX, y - (fm.ascent + fm.descent) / 2, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getItemsCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger up makes the offset positive, which brings later items toward the
			// center.
			scrollOffset += lastY - event.getY();
			lastY = event.getY();
			// 拖过整行时换选中项
			while (scrollOffset >= itemHeight / 2f && currentItem < getItemsCount() - 1) {
				scrollOffset -= itemHeight;
				setCurrentItem(currentItem + 1);
			}
			while (scrollOffset <= -itemHeight / 2f && currentItem > 0) {
				scrollOffset += itemHeight;
				setCurrentItem(currentItem - 1);
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// There is no fling or animation; the selected row jumps straight back to the center.
			scrollOffset = 0;
			invalidate();
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
