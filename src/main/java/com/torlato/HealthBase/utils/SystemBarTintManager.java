/*
 * Colours the status bar in one of two ways, chosen once in the constructor from the window flags.
 * With a translucent status bar, it adds a hidden view at the top of the decor view, sized to the
 * status bar height; later calls show that view and set its background. Otherwise, on Lollipop and
 * later, it sets the window's status bar colour. Set the translucent flag before constructing, and
 * call setStatusBarTintEnabled(true) before setStatusBarTintResource, which does nothing while
 * tinting is disabled.
 */
package com.torlato.HealthBase.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 状态栏着色：窗口为透明状态栏时在顶部加一条着色视图，否则直接设定状态栏颜色
 */
public class SystemBarTintManager {
	private Window window;
	private View statusBarTintView;
	private boolean statusBarTintEnabled;

	public SystemBarTintManager(Activity activity) {
		window = activity.getWindow();
		boolean translucentStatus = (window.getAttributes().flags
				& WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
		if (translucentStatus) {
			ViewGroup decorView = (ViewGroup) window.getDecorView();
			int statusBarHeight = 0;
			// The height comes from the platform dimen "status_bar_height". If that resource is
			// not found, the height stays 0.
			int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resId > 0) {
				statusBarHeight = activity.getResources().getDimensionPixelSize(resId);
			}
			final int height = statusBarHeight;
			statusBarTintView = new View(activity) {
				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					// 与窗口实际留给状态栏的高度一致（fitsSystemWindows 的内容按同一高度下移）
					WindowInsets insets = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getRootWindowInsets() : null;
					setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
							insets != null ? insets.getSystemWindowInsetTop() : height);
				}
			};
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					height);
			params.gravity = Gravity.TOP;
			statusBarTintView.setLayoutParams(params);
			// Stays hidden until setStatusBarTintEnabled(true).
			statusBarTintView.setVisibility(View.GONE);
			decorView.addView(statusBarTintView);
		}
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		statusBarTintEnabled = enabled;
		if (statusBarTintView != null) {
			statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}

	public void setStatusBarTintResource(int res) {
		if (!statusBarTintEnabled) {
			return;
		}
		if (statusBarTintView != null) {
			// Here res can be any drawable or colour resource. In the branch below it must be a
			// colour, because it is read with getColor.
			statusBarTintView.setBackgroundResource(res);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The window draws a status bar colour only when this flag is set. Below Lollipop this
			// path does nothing.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(window.getContext().getResources().getColor(res));
		}
	}
}
