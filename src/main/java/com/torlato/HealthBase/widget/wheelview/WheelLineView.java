/*
 * Draws two horizontal lines one item height apart, centered on this view's own vertical middle,
 * and takes the row height from the attached WheelView. Nothing is drawn until a wheel is set. The
 * lines frame the wheel's selected row only when this view and the wheel share the same center.
 */
package com.torlato.HealthBase.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 滚轮选中行上下的两条横线，盖在滚轮上方，行高取自所跟的WheelView
 */
public class WheelLineView extends View {
	private WheelView wheelView;
	private final Paint linePaint = new Paint();

	public WheelLineView(Context context) {
		super(context);
		linePaint.setColor(Color.parseColor("#DDDDDD"));
		// One dp wide, but never thinner than one pixel.
		linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
	}

	public void setWheelView(WheelView wheelView) {
		this.wheelView = wheelView;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 横线跨满父布局的宽度
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (wheelView == null) {
			return;
		}
		float centerY = getHeight() / 2f;
		float half = wheelView.getItemHeight() / 2f;
		canvas.drawLine(0, centerY - half, getWidth(), centerY - half, linePaint);
		canvas.drawLine(0, centerY + half, getWidth(), centerY + half, linePaint);
	}
}
