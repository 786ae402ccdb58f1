/*
 * Maps an int mode constant onto PullToRefreshBase.Mode and sets the pull, refreshing and release
 * labels for both ends of the view.
 */
package com.torlato.HealthBase.utils;

import android.content.Context;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 设置下拉刷新控件的方向与提示文字
 */
public class PullToRefreshViewUtils {
	public static final int DISABLED = 0;
	public static final int PULL_FROM_START = 1;
	public static final int PULL_FROM_END = 2;
	public static final int BOTH = 3;

	public static void setText(PullToRefreshBase<?> refreshView, Context context, int mode) {
		switch (mode) {
		case PULL_FROM_START:
			refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			break;
		case PULL_FROM_END:
			refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			break;
		case BOTH:
			refreshView.setMode(PullToRefreshBase.Mode.BOTH);
			break;
		default:
			// Any value other than the three named modes disables pulling and returns before any
			// label is set.
			refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
			return;
		}
		// The (true, false) proxy addresses the start header and (false, true) the end footer.
		// Both get labels whichever mode was chosen, so a later mode change keeps the texts.
		ILoadingLayout start = refreshView.getLoadingLayoutProxy(true, false);
		start.setPullLabel("下拉刷新");
		start.setRefreshingLabel("正在刷新...");
		start.setReleaseLabel("松开刷新");
		ILoadingLayout end = refreshView.getLoadingLayoutProxy(false, true);
		end.setPullLabel("上拉加载更多");
		end.setRefreshingLabel("正在加载...");
		end.setReleaseLabel("松开加载更多");
	}
}
