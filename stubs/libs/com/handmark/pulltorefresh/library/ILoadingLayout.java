/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), which no registry here serves:
 * the texts of the start or end loading label.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	/** Shown while the user pulls, before the pull is far enough to refresh. */
	void setPullLabel(CharSequence pullLabel);

	/** Shown once the pull is far enough that letting go refreshes. */
	void setReleaseLabel(CharSequence releaseLabel);

	/** Shown while the refresh runs. */
	void setRefreshingLabel(CharSequence refreshingLabel);

	/** A second line under the label (e.g. the last update time); null hides it. */
	void setLastUpdatedLabel(CharSequence label);
}
