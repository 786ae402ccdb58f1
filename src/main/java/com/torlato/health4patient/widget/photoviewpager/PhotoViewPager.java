/*
 * A ViewPager whose touch interception and touch handling catch any exception from the base
 * implementation. The exception is printed, and the event is reported as neither intercepted nor
 * consumed.
 */
package com.torlato.health4patient.widget.photoviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that catches exceptions thrown while handling touch events
 * 
 */
public class PhotoViewPager extends ViewPager {

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotoViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// False is the fallback, so after a failure the event is left to the children instead of
		// being taken by the pager.
		boolean bool = false;
		try {
			bool = super.onInterceptTouchEvent(event);
		}  catch (Exception e1) {
			e1.printStackTrace();
		}
		return bool;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean bool = false;
		try {
			bool = super.onTouchEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bool;
	}

}
