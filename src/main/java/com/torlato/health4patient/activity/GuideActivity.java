/*
 * Shows a ViewPager of three guide images, each built when its page is needed as an ImageView
 * stretched to fill. Only the last page takes clicks; a click opens login and finishes this
 * activity. The isfirst preference is written as soon as the activity is created.
 */
package com.torlato.health4patient.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torlato.HealthBase.utils.PreferencesUtils;
import com.torlato.health4patient.R;

/**
 * 首次启动的引导页：左右滑动 guide1..3，点击最后一张进入登录
 */
public class GuideActivity extends Activity {

	private final int[] images = {R.drawable.guide1, R.drawable.guide2, R.drawable.guide3};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_guide);
		// 记录应用已打开过，闪屏页下次不再进入引导
		PreferencesUtils.putBoolean(this, "isfirst", true);
		ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager);
		viewpager.setAdapter(new GuideAdapter());
	}

	private void toLogin() {
		LoginActivity.startLoginActivity(this);
		// Finishing here means Back from login does not return to the guide.
		finish();
	}

	private class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key is its ImageView, so a page matches its key only by identity.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(GuideActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageResource(images[position]);
			// Only the last image gets a listener, so taps on the earlier pages do nothing.
			if (position == images.length - 1) {
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toLogin();
					}
				});
			}
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view that instantiateItem added, as PagerAdapter requires.
			container.removeView((View) object);
		}
	}

	public static void startGuideActivity(Context context) {
		Intent intent = new Intent(context, GuideActivity.class);
		context.startActivity(intent);
	}
}
