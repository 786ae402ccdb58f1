/*
 * Shows a list of SlideshowBean items as a ViewPager carousel with two pictures side by side on
 * each page and one indicator dot per page. setImage pairs the beans in order, wrapping to the
 * first bean when the count is odd, builds one horizontal row per pair and hands the rows to an
 * internal PagerAdapter. The page listener moves the focused dot and sets the caption from the
 * page's left bean. timeStart and timeStop drive a five-second auto-scroll through a background
 * executor and a handler, as in the single-picture layout. Taps report the picture's side and the
 * page index to the listener set with setOnTwoPicViewPagerItemClickListener.
 */
package com.torlato.health4patient.widget.viewpager;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torlato.health4patient.R;
import com.torlato.health4patient.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 每页两图的轮播
 * 
 */
public class ViewPagerTwoPicLayout<E extends SlideshowBean> extends
		RelativeLayout {
	private Context mContext;
	private LayoutInflater inflater;

	// 引导点
	private List<View> dots;

	private LinearLayout dotLayout;
	private ViewPager viewPager;

	private ImageLoader imageLoader;

	/**
	 * One horizontal LinearLayout per page holding that page's two ImageViews; cleared and
	 * refilled by setImage.
	 */
	private List<LinearLayout> imageViews = new ArrayList<LinearLayout>(); // 滚动的图片集合
	private TextView tv_title;

	/**
	 * Beans from setImage; page p takes its caption from index p*2, and there are half as many
	 * pages as beans, rounded up.
	 */
	private List<E> list;
	private ViewPagerAdapter adapter;

	/**
	 * Advanced by the scroll task on the executor thread and set by the page listener, so
	 * auto-scroll continues from the page shown.
	 */
	private int currentItem = 0; // 当前图片的索引号
	private ScheduledExecutorService scheduledExecutorService; // 定时任务

	// Handler
	private static final int CHANGE_MSG_WHAT = 512;

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * this view; the animated setCurrentItem fires onPageSelected, which updates dots and caption.
	 */
	@SuppressLint("HandlerLeak")
	// 切换当前显示的图片
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem);// 切换当前显示的图片
		};

	};

	public ViewPagerTwoPicLayout(Context context) {
		this(context, null);
	}

	public ViewPagerTwoPicLayout(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public ViewPagerTwoPicLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init();
	}

	/**
	 * Inflates viewpager_layout and looks up the pager, dot row and caption that every other
	 * method uses.
	 */
	@SuppressLint("InflateParams")
	private void init() {
		inflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();

		View pagerLayout = inflater.inflate(R.layout.viewpager_layout,
				null);
		addView(pagerLayout);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
		tv_title = (TextView) findViewById(R.id.tv_title);
	}

	@SuppressLint("InflateParams")
	public void setImage(List<E> l) {
		list = l;
		int potWidth = this.getResources().getDimensionPixelSize(
				R.dimen.potWidth);
		int potMargin = this.getResources().getDimensionPixelSize(
				R.dimen.potMargin);
		// One square size and margin pair from resources, shared by every dot.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(potWidth, potWidth);
		params.leftMargin = potMargin;
		params.rightMargin = potMargin;

		RelativeLayout.LayoutParams rps = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		// A null or empty list returns without touching pages, dots or timer.
		if (list != null && list.size() > 0) {
			// Back to page 0 while the old dots are still there, so the new dots (first one
			// focused) and the page listener's old position match the page shown.
			viewPager.setCurrentItem(0, false);
			dots = new ArrayList<View>();
			imageViews.clear();
			dotLayout.removeAllViews();

			// Pages are built from pairs, so both the dot count and page count are half the bean
			// count rounded up.
			showTwoPicView(list, params, rps);

			// Adapter and listener are attached once; later calls notify, and POSITION_NONE makes
			// the pager rebuild from the refilled rows.
			if (adapter == null) {
				adapter = new ViewPagerAdapter();
				viewPager.setAdapter(adapter);
				viewPager.setOnPageChangeListener(new ViewPagerChangeListener());
			} else {
				adapter.notifyDataSetChanged();
			}

			// Auto-scroll is restarted here only when timeStart has already created the executor
			// (so new pages do not add a second task); otherwise timeStart schedules it.
			if ((scheduledExecutorService != null) && (imageViews != null)) {
				timeStop();
				timeStart();
			}
		}
	}

	/**
	 * Builds one dot and one two-picture row per pair of beans; removeRule needs API 17, as the
	 * annotations declare.
	 */
	@SuppressLint("NewApi")
	@TargetApi(17)
	private void showTwoPicView(List<E> list, LinearLayout.LayoutParams params,
			RelativeLayout.LayoutParams rps) {
		// i walks 1, 3, 5, … pairing bean i-1 with bean i. With 5 beans, i = 1, 3, 5 gives pages
		// (0,1), (2,3) and (4,0), since bean 5 does not exist and the right side falls back to
		// bean 0.
		for (int i = 1; i < list.size() + 1; i += 2) {
			// dot
			View dotItem = inflater.inflate(R.layout.viewpager_dot, null);
			dotItem.setLayoutParams(params);
			// Since i is always odd here, every dot starts with the normal background; the first
			// is focused after the loop.
			if (i == 0) {
				dotItem.setBackgroundResource(R.drawable.dot_focused);
			} else {
				dotItem.setBackgroundResource(R.drawable.dot_normal);
			}
			
			// Only the right-alignment rule is dropped from the dot row; if this block throws, the
			// trace is printed and this page gets no dot.
			try {
				RelativeLayout.LayoutParams rps1 = (RelativeLayout.LayoutParams) dotLayout
						.getLayoutParams();
				rps1.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
				dotLayout.addView(dotItem);
				dots.add(dotItem);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// save
			SlideshowBean slideshow1 = list.get(i - 1);
			SlideshowBean slideshow2;
			if (i < list.size()) {
				slideshow2 = list.get(i);
			} else {
				slideshow2 = list.get(0);
			}

			LinearLayout image = new LinearLayout(mContext);
			// 10 dp outer margins on both pictures; the right picture has no left margin, so the
			// gap between them is 10 dp rather than 20.
			int marginNum = AndroidUtils.dp(mContext, 10);
			ImageView imageView = new ImageView(mContext);
			// Both pictures have equal weight in the horizontal row and a fixed 82 dp height.
			LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					AndroidUtils.dp(mContext, 82));
			lps.setMargins(marginNum, marginNum, marginNum, marginNum);
			lps.weight = 1;
			imageView.setLayoutParams(lps);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.addView(imageView);

			ImageView imageView1 = new ImageView(mContext);
			LinearLayout.LayoutParams lps1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					AndroidUtils.dp(mContext, 82));
			lps1.setMargins(0, marginNum, marginNum, marginNum);
			lps1.weight = 1;
			imageView1.setLayoutParams(lps1);
			imageView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.addView(imageView1);

			image.setLayoutParams(rps);

			// ImageLoader fills both views asynchronously with no placeholder; if either call
			// throws, the trace is printed and the row is not added to imageViews.
			try {
				imageLoader.displayImage(slideshow1.getImg(), imageView);
				imageLoader.displayImage(slideshow2.getImg(), imageView1);
				imageViews.add(image);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Focuses the first dot to match page 0, which the loop itself never does.
		if (dots.size() > 0)
			dots.get(0).setBackgroundResource(R.drawable.dot_focused);

	}

	/**
	 * 开始轮播
	 */
	public void timeStart() {
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		if ((imageViews != null) && (imageViews.size() > 0)) {
			scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 5,
					5, TimeUnit.SECONDS);
		}
	}

	/**
	 * 停止轮播
	 */
	public void timeStop() {
		handler.removeMessages(CHANGE_MSG_WHAT);
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
			scheduledExecutorService = null;
		}
	}

	/**
	 * pageChange监听器
	 * 
	 */
	private class ViewPagerChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Index of the focused dot; starts at 0 to match the first dot focused after building.
		 */
		private int oldPosition = 0;

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * Runs for swipes and handler-driven changes alike, so currentItem follows manual swipes.
		 */
		@Override
		public void onPageSelected(int position) {
			currentItem = position;

			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);

			oldPosition = position;
			// Caption comes from the page's left bean: page 2 shows bean 4's description.
			tv_title.setText(list.get(position * 2).getDes());
		}
	}

	/**
	 * ViewPager适配器
	 * 
	 */
	private class ViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageViews.size();
		}

		/**
		 * Older overload; the ViewGroup version below adds the row to the pager.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			return imageViews.get(position);
		}

		/**
		 * Reached through super.destroyItem in the ViewGroup overload; detaches the cached row so
		 * it can be added again later.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Pages are rebuilt by each setImage, so the pager drops the ones it holds.
			return POSITION_NONE;
		}

		/**
		 * PagerAdapter's default delegates to the View overload above, which removes the row.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		/**
		 * Reuses the prebuilt row and sets a listener on each child capturing its child index and
		 * the page position. The bean shown is list index position*2 + picIndex, except the right
		 * picture on the last page of an odd-length list, which shows bean 0.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			LinearLayout v = imageViews.get(position);
			for (int i = 0; i < v.getChildCount(); i++) {
				View childView = v.getChildAt(i);
				final int index = i;
				childView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onTwoPicViewPagerItemClickListener != null) {
							onTwoPicViewPagerItemClickListener.onPicItemClick(
									index, position);
						}
					}
				});
			}
			ViewPager vp = (ViewPager) container;
			vp.addView(v);
			return imageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		/**
		 * Null means the pager saves no adapter state; restoreState ignores what it gets.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

	}

	public interface OnTwoPicViewPagerItemClickListener {
		/**
		 * picIndex is 0 for the left picture and 1 for the right; adPosition is the page index,
		 * not a bean index.
		 */
		public void onPicItemClick(int picIndex, int adPosition);
	}

	/** 点击事件监听器 **/
	private OnTwoPicViewPagerItemClickListener onTwoPicViewPagerItemClickListener;

	/**
	 * Read at tap time, so it can be set before or after setImage; null turns callbacks off.
	 */
	public void setOnTwoPicViewPagerItemClickListener(
			OnTwoPicViewPagerItemClickListener onTwoPicViewPagerItemClickListener) {
		this.onTwoPicViewPagerItemClickListener = onTwoPicViewPagerItemClickListener;
	}

	/**
	 * 自动切换线程
	 * 
	 */
	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			// Runs on the executor thread, so it only advances the index and posts a message for
			// the handler. With 3 pages, 2 wraps to 0; scheduling requires non-empty imageViews,
			// so the divisor is never zero.
			synchronized (viewPager) {
				currentItem = (currentItem + 1) % imageViews.size();
				handler.obtainMessage(CHANGE_MSG_WHAT).sendToTarget();
			}
		}
	}

}
