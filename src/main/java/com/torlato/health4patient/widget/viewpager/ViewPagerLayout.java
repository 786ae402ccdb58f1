/*
 * Shows a list of SlideshowBean items as a swipeable ViewPager carousel with one full-size image
 * per page, a row of indicator dots and a caption. setImage builds one ImageView and one dot per
 * item, loads each image through the shared ImageLoader, and hands the views to an internal
 * PagerAdapter. The page-change listener then moves the focused dot and sets the caption from the
 * item's description. timeStart runs a ScrollTask every five seconds on a background executor,
 * which advances currentItem and posts a message so the page change happens on the handler's
 * thread; timeStop cancels both. Taps are forwarded by page index to the listener set with
 * setOnItemClickListener.
 */
package com.torlato.health4patient.widget.viewpager;

import android.annotation.SuppressLint;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 单图轮播
 * 
 */
@SuppressLint("NewApi")
public class ViewPagerLayout<E extends SlideshowBean> extends RelativeLayout {
	
	private Context mContext;
	private LayoutInflater inflater;

	// 一张图，无标题
	public static final int TYPE_IMAGE_ONE = 1;
	// 一张图，有标题
	public static final int TYPE_IMAGE_ONE_TITLE = 3;

	// 引导点
	private List<View> dots;

	private LinearLayout dotLayout;
	private ViewPager viewPager;

	private ImageLoader imageLoader;

	/**
	 * Page views in list order; the adapter's count and pages come from here, and setImage clears
	 * and refills it on each call.
	 */
	private List<View> imageViews = new ArrayList<View>(); // 滚动的图片集合
	private TextView tv_title;
	
	/**
	 * Beans from the last setImage call; the page listener reads captions from it by page index,
	 * so it must stay in step with imageViews.
	 */
	private List<E> list;
	private ViewPagerAdapter adapter;

	/**
	 * Written by the scroll task on the executor thread and by the page listener on the UI side,
	 * so auto-scroll continues from whatever page is shown.
	 */
	private int currentItem = 0; // 当前图片的索引号
	private ScheduledExecutorService scheduledExecutorService; // 定时任务

	// Handler
	private static final int CHANGE_MSG_WHAT = 512;

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * this view; setCurrentItem(int) scrolls with animation and fires onPageSelected, which
	 * updates the dots and caption.
	 */
	@SuppressLint("HandlerLeak") // 切换当前显示的图片
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem);// 切换当前显示的图片
		};

	};

	public ViewPagerLayout(Context context) {
		this(context, null);
	}

	public ViewPagerLayout(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public ViewPagerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init();
	}

	/**
	 * Inflates viewpager_layout into this view and looks up the pager, dot row and caption; every
	 * other method relies on these three fields being set here.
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
	public void setImage(List<E> l, int type) {
		list = l;
		// Every dot gets the same square size and side margins from dimension resources, and this
		// one params object is shared by all dots.
		int potWidth = this.getResources().getDimensionPixelSize(
				R.dimen.potWidth);
		int potMargin = this.getResources().getDimensionPixelSize(
				R.dimen.potMargin);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(potWidth, potWidth);
		params.leftMargin = potMargin;
		params.rightMargin = potMargin;

		// Each page image fills the pager; this params object is likewise shared by all images.
		RelativeLayout.LayoutParams rps = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		// A null or empty list returns here without touching the pages, dots or timer.
		if (list != null && list.size() > 0) {
			// Back to page 0 while the old dots are still there, so the new dots (first one
			// focused) and the page listener's old position match the page shown.
			viewPager.setCurrentItem(0, false);
			dots = new ArrayList<View>();
			imageViews.clear();
			dotLayout.removeAllViews();
			
			// 获得滚动要显示的图片
			if (type == TYPE_IMAGE_ONE_TITLE) {
				// Any type other than TYPE_IMAGE_ONE_TITLE, including TYPE_IMAGE_ONE, takes the
				// untitled path below.
				showTitlePicView(list, params, rps);
			} else {
				showOnePicView(list, params, rps);
			}
			
			// Adapter and page listener are attached only once; later calls just notify, and
			// getItemPosition returning POSITION_NONE makes the pager rebuild its pages from the
			// refilled imageViews.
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
	 * Builds one dot and one ImageView per bean, focusing the first dot to match page 0. The
	 * placeholder shows until ImageLoader loads getImg into the view; if reading or loading
	 * throws, the trace is printed and that image is not added to imageViews.
	 */
	private void showOnePicView(List<E> list, LinearLayout.LayoutParams params,
			RelativeLayout.LayoutParams rps) {
		for (int i = 0; i < list.size(); i++) {
			// dot
			View dotItem = inflater.inflate(R.layout.viewpager_dot, null);
			dotItem.setLayoutParams(params);
			if (i == 0) {
				dotItem.setBackgroundResource(R.drawable.dot_focused);
			} else {
				dotItem.setBackgroundResource(R.drawable.dot_normal);
			}
			
			dotLayout.addView(dotItem);
			dots.add(dotItem);
			
			// save
			SlideshowBean slideshow = list.get(i);
			ImageView imageView = new ImageView(mContext);
			imageView.setLayoutParams(rps);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setImageResource(R.drawable.default_img_big);
			
			String imageUrl = "";
			try {
				imageUrl = slideshow.getImg();
				imageLoader.displayImage(imageUrl, imageView);
				imageViews.add(imageView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same per-bean building as showOnePicView, but with the default_img placeholder, the caption
	 * made visible, and the dot row's right and bottom alignment rules removed so it is placed by
	 * its remaining rules; removeRule needs API 17, covered by the class-level NewApi suppression.
	 */
	private void showTitlePicView(List<E> list, LinearLayout.LayoutParams params,
			RelativeLayout.LayoutParams rps) {
		for (int i = 0; i < list.size(); i++) {
			// dot
			View dotItem = inflater.inflate(R.layout.viewpager_dot, null);
			dotItem.setLayoutParams(params);
			if (i == 0) {
				dotItem.setBackgroundResource(R.drawable.dot_focused);
			} else {
				dotItem.setBackgroundResource(R.drawable.dot_normal);
			}

			RelativeLayout.LayoutParams rps1 = (RelativeLayout.LayoutParams) dotLayout
					.getLayoutParams();
			rps1.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rps1.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			
			dotLayout.addView(dotItem);
			dots.add(dotItem);
			tv_title.setVisibility(View.VISIBLE);
			
			// save
			SlideshowBean slideshow = list.get(i);
			ImageView imageView = new ImageView(mContext);
			imageView.setLayoutParams(rps);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setImageResource(R.drawable.default_img);
			
			String imageUrl = "";
			try {
				imageUrl = slideshow.getImg();
				imageLoader.displayImage(imageUrl, imageView);
				imageViews.add(imageView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 开始轮播
	 */
	public void timeStart() {
		// Each call makes a new executor, so restart with timeStop first, as setImage does. With
		// no pages the executor is still created but nothing is scheduled, and a later setImage
		// sees it and restarts with a task; the first scroll comes 5 s after start, then every 5
		// s.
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
		// Removing queued switch messages stops an already posted tick from moving the page;
		// shutdown ends the periodic task, and nulling the field tells setImage that auto-scroll
		// is off.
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
		 * Index of the focused dot; starts at 0 to match the first dot focused by setImage.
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
		 * Pages map one-to-one onto list, so the dot and caption use the same index.
		 */
		@Override
		public void onPageSelected(int position) {
			currentItem = position;

			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);

			oldPosition = position;
			tv_title.setText(list.get(position).getDes());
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
		 * Older PagerAdapter overload; the ViewGroup version below is the one that adds the page
		 * to the pager.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			return imageViews.get(position);
		}

		/**
		 * Reached through super.destroyItem in the ViewGroup overload, it detaches the cached page
		 * so the same view can be added again later.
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
		 * PagerAdapter's default delegates to the View overload above, which does the actual
		 * removal.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		/**
		 * Reuses the prebuilt view rather than creating one, so it must have been detached by
		 * destroyItem before it is added again. A new click listener captures this position each
		 * time; tapping page 2 reports 2.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View v = imageViews.get(position);
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onViewPagerItemClick(position);
					}
				}
			});
			ViewPager vp = (ViewPager) container;
			vp.addView(v);
			return imageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		/**
		 * Returning null means the pager saves no adapter state, and restoreState ignores what it
		 * receives.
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

	/**
	 * 点击事件回调接口
	 * 
	 */
	public interface OnViewPagerItemClickListener {
		/**
		 * adPosition is the page index, which with one image per bean matches the bean's index in
		 * the list.
		 */
		public void onViewPagerItemClick(int adPosition);
	}
	
	/** 点击事件监听器 **/
	private OnViewPagerItemClickListener itemClickListener;

	/**
	 * Can be set before or after setImage, since the click handlers read this field at tap time;
	 * null turns callbacks off.
	 */
	public void setOnItemClickListener(
			OnViewPagerItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * 自动切换线程
	 * 
	 */
	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			// Runs on the executor thread, so it only advances the index and posts a message for
			// the handler. The modulo wraps to 0: with 3 pages, 2 becomes 0. Scheduling happens
			// only when imageViews is non-empty, so the divisor is above zero.
			synchronized (viewPager) {
				currentItem = (currentItem + 1) % imageViews.size();
				handler.obtainMessage(CHANGE_MSG_WHAT).sendToTarget();
			}
		}
	}
}
