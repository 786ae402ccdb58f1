/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), which no registry here serves.
 * A small working replacement: a vertical LinearLayout holding the real refreshable view between a start
 * and an end label. Dragging at the top (or the bottom) edge of the view and letting go past the trigger
 * distance starts a refresh and calls the listener; onRefreshComplete() ends it. setRefreshing() starts one
 * from code, as in the library.
 */
package com.handmark.pulltorefresh.library;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** The finger travels this many times the pulled distance, as in the library. */
	static final float FRICTION = 2.0f;
	/** Pulled distance (after friction) at which letting go refreshes. */
	private static final int TRIGGER_DP = 48;

	public enum Mode {
		DISABLED(0x0), PULL_FROM_START(0x1), PULL_FROM_END(0x2), BOTH(0x3), MANUAL_REFRESH_ONLY(0x4);

		private final int intValue;

		Mode(int intValue) {
			this.intValue = intValue;
		}

		/** The value of the ptrMode XML attribute (the library's enum values); unknown gives the default. */
		static Mode mapIntToValue(int modeInt) {
			for (Mode m : values()) {
				if (m.intValue == modeInt) {
					return m;
				}
			}
			return PULL_FROM_START;
		}

		boolean permitsPullToRefresh() {
			return this != DISABLED && this != MANUAL_REFRESH_ONLY;
		}

		public boolean showHeaderLoadingLayout() {
			return this == PULL_FROM_START || this == BOTH;
		}

		public boolean showFooterLoadingLayout() {
			return this == PULL_FROM_END || this == BOTH || this == MANUAL_REFRESH_ONLY;
		}
	}

	/** Called on every refresh, whichever end was pulled. */
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Told which end was pulled: the start (down) or the end (up). */
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private T refreshableView;
	private Label startLabel;
	private Label endLabel;
	private Mode mode = Mode.PULL_FROM_START;
	/** The end being pulled or refreshed: PULL_FROM_START or PULL_FROM_END. */
	private Mode currentMode = Mode.PULL_FROM_START;
	private boolean refreshing;
	private boolean pulling;
	private float downY;
	private int touchSlop;
	private int triggerSize;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PullToRefreshBase(Context context, Mode mode) {
		super(context);
		this.mode = mode;
		init(context, null);
	}

	/** Makes the real view; attrs are the layout's, so its list or scroll attributes apply to it. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the view shows its very start, so a pull down starts a refresh. */
	protected abstract boolean isReadyForPullStart();

	/** Whether the view shows its very end, so a pull up starts a refresh. */
	protected abstract boolean isReadyForPullEnd();

	private void init(Context context, AttributeSet attrs) {
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		triggerSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TRIGGER_DP,
				getResources().getDisplayMetrics());
		if (attrs != null) {
			for (int i = 0; i < attrs.getAttributeCount(); i++) {
				if ("ptrMode".equals(attrs.getAttributeName(i))) {
					mode = Mode.mapIntToValue(attrs.getAttributeIntValue(i, Mode.PULL_FROM_START.intValue));
				}
			}
		}
		startLabel = new Label(context, "下拉刷新", "松开刷新", "正在刷新...");
		endLabel = new Label(context, "上拉加载更多", "松开加载更多", "正在加载...");
		refreshableView = createRefreshableView(context, attrs);
		addViewInternal(startLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addViewInternal(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addViewInternal(endLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private void addViewInternal(View child, ViewGroup.LayoutParams params) {
		super.addView(child, -1, params);
	}

	/** Children given in XML go into the refreshable view, as in the library. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (refreshableView instanceof ViewGroup && !(refreshableView instanceof AdapterView)) {
			((ViewGroup) refreshableView).addView(child, index, params);
		} else {
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
		}
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final Mode getMode() {
		return mode;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final Mode getCurrentMode() {
		return currentMode;
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	/** The labels of the start and/or the end, to set their texts together. */
	public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		final List<Label> labels = new ArrayList<Label>();
		if (includeStart) {
			labels.add(startLabel);
		}
		if (includeEnd) {
			labels.add(endLabel);
		}
		return new ILoadingLayout() {
			@Override
			public void setPullLabel(CharSequence pullLabel) {
				for (Label l : labels) {
					l.pullLabel = pullLabel;
				}
			}

			@Override
			public void setReleaseLabel(CharSequence releaseLabel) {
				for (Label l : labels) {
					l.releaseLabel = releaseLabel;
				}
			}

			@Override
			public void setRefreshingLabel(CharSequence refreshingLabel) {
				for (Label l : labels) {
					l.refreshingLabel = refreshingLabel;
				}
			}

			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				for (Label l : labels) {
					l.setLastUpdated(label);
				}
			}
		};
	}

	/** Starts a refresh from code, as a release would (the start end unless the mode is end-only). */
	public final void setRefreshing() {
		if (!refreshing) {
			startRefresh(mode == Mode.PULL_FROM_END || mode == Mode.MANUAL_REFRESH_ONLY ? Mode.PULL_FROM_END
					: Mode.PULL_FROM_START);
		}
	}

	public final void setRefreshing(boolean doScroll) {
		setRefreshing();
	}

	/** Ends the refresh under way: the label goes and the view can be pulled again. */
	public final void onRefreshComplete() {
		if (refreshing) {
			refreshing = false;
			startLabel.setVisibility(GONE);
			endLabel.setVisibility(GONE);
		}
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mode.permitsPullToRefresh() || refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			checkPullStart(ev.getY() - downY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			break;
		}
		return pulling;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent ev) {
		if (!mode.permitsPullToRefresh() || refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			if (!pulling) {
				checkPullStart(dy);
			}
			if (pulling) {
				label(currentMode).showPull(pulledFarEnough(dy));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (pulling) {
				pulling = false;
				if (pulledFarEnough(ev.getY() - downY)) {
					startRefresh(currentMode);
				} else {
					label(currentMode).setVisibility(GONE);
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (pulling) {
				pulling = false;
				label(currentMode).setVisibility(GONE);
			}
			return true;
		}
		return false;
	}

	private void checkPullStart(float dy) {
		if (Math.abs(dy) <= touchSlop) {
			return;
		}
		if (dy > 0 && mode.showHeaderLoadingLayout() && isReadyForPullStart()) {
			pulling = true;
			currentMode = Mode.PULL_FROM_START;
		} else if (dy < 0 && mode.showFooterLoadingLayout() && isReadyForPullEnd()) {
			pulling = true;
			currentMode = Mode.PULL_FROM_END;
		}
	}

	private boolean pulledFarEnough(float dy) {
		float pulled = (currentMode == Mode.PULL_FROM_START ? dy : -dy) / FRICTION;
		return pulled >= triggerSize;
	}

	private Label label(Mode end) {
		return end == Mode.PULL_FROM_START ? startLabel : endLabel;
	}

	private void startRefresh(Mode end) {
		refreshing = true;
		currentMode = end;
		label(end).showRefreshing();
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		} else if (onRefreshListener2 != null) {
			if (end == Mode.PULL_FROM_START) {
				onRefreshListener2.onPullDownToRefresh(this);
			} else {
				onRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	/** The start or end label: hidden until a pull or a refresh shows it. */
	private static final class Label extends LinearLayout {
		CharSequence pullLabel;
		CharSequence releaseLabel;
		CharSequence refreshingLabel;
		private final TextView text;
		private final TextView subText;

		Label(Context context, CharSequence pull, CharSequence release, CharSequence refreshingText) {
			super(context);
			pullLabel = pull;
			releaseLabel = release;
			refreshingLabel = refreshingText;
			setOrientation(VERTICAL);
			setGravity(Gravity.CENTER);
			int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
					context.getResources().getDisplayMetrics());
			setPadding(pad, pad, pad, pad);
			text = new TextView(context);
			text.setTextColor(Color.GRAY);
			subText = new TextView(context);
			subText.setTextColor(Color.GRAY);
			subText.setVisibility(GONE);
			addView(text);
			addView(subText);
			setVisibility(GONE);
		}

		void showPull(boolean releaseWillRefresh) {
			text.setText(releaseWillRefresh ? releaseLabel : pullLabel);
			setVisibility(VISIBLE);
		}

		void showRefreshing() {
			text.setText(refreshingLabel);
			setVisibility(VISIBLE);
		}

		void setLastUpdated(CharSequence label) {
			subText.setText(label);
			subText.setVisibility(label == null ? GONE : VISIBLE);
		}
	}
}
