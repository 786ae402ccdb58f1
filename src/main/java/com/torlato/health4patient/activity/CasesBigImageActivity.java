/*
 * Full-screen pager over a case's images, opened at a chosen index. startCasesBigImageActivity
 * puts the serializable image list and start position into the Intent. initView runs findViews
 * first, which builds the adapter over imgList, and then initData, which fills imgList from the
 * Intent and jumps to the start position. onPageSelected keeps mPosition and the "n/total" title
 * in step with paging, and the left and right buttons in onClick move mPosition by one within 0 to
 * size-1.
 */
package com.torlato.health4patient.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torlato.health4patient.R;
import com.torlato.health4patient.adapter.CasesBigImageAdapter;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.bean.CasesDetailImgBean;
import com.torlato.health4patient.utils.MyClicker;

import java.util.ArrayList;
import java.util.List;

public class CasesBigImageActivity extends _BaseActivity implements ViewPager.OnPageChangeListener, MyClicker {
	// 用来显示图片地址的bean
	private ArrayList<CasesDetailImgBean> imgList = new ArrayList<CasesDetailImgBean>();
	// ViewPager 适配器
	private CasesBigImageAdapter adapter;
	private ViewPager vp_cases_viewpager;
	private static final String EXTRA_CASES_IMGLIST = "CasesImages";
	private static final String EXTRA_POSITION = "CasesPosition";
	/**
	 * Title pattern filled with a 1-based index and the total; for example page 0 of 5 images
	 * shows "1/5".
	 */
	private static final String title = "%d/%d";
	/**
	 * Image count set once in initData; used for the title and as the right button's upper bound.
	 */
	private int size;
	// 用来标记当前的位置
	private int mPosition;

	// 初始化界面信息
	@Override
	protected void initView() {
		inflateLaout(R.layout.ac_cases_bigimage);
		// 初始化View
		findViews();
		// 初始化数据
		initData();
	}

	// 初始化数据的方法
	private void initData() {
		// The cast is unchecked; the Intent must carry a List of CasesDetailImgBean under this
		// key, as the static starter puts it.
		List<CasesDetailImgBean> imgList = (List<CasesDetailImgBean>) getIntent().getSerializableExtra(EXTRA_CASES_IMGLIST);
		this.imgList.clear();
		// Refilled in place so that the list instance handed to the adapter in findViews is the
		// one that receives the images.
		this.imgList.addAll(imgList);
		// 获取数组size
		size = this.imgList.size();
		int Casesposition = getIntent().getIntExtra(EXTRA_POSITION, 0);
		setTitleStr(String.format(title, Casesposition + 1, size));
		vp_cases_viewpager.setCurrentItem(Casesposition);
		adapter.notifyDataSetChanged();
	};

	// findViewById
	private void findViews() {
		View ll_photoViewPager_left = findViewById(R.id.ll_photoViewPager_left);
		View ll_photoViewPager_right = findViewById(R.id.ll_photoViewPager_right);
		vp_cases_viewpager = (ViewPager) findViewById(R.id.vp_cases_viewpager);
		// ViewPager 适配器
		adapter = new CasesBigImageAdapter(mAppContext, imgList, this);
		vp_cases_viewpager.setAdapter(adapter);
		vp_cases_viewpager.setOnPageChangeListener(this);
		//按钮点击事件
		ll_photoViewPager_left.setOnClickListener(this);
		ll_photoViewPager_right.setOnClickListener(this);
	}

	
	// 对外提供静态的启动当前Activity方法
	/**
	 * 
	 * @param activity
	 *            当前Activity
	 * @param list
	 *            list存放的是病例的图片地址
	 * @param position
	 *            点击图片时的位置
	 */
	public static void startCasesBigImageActivity(Activity activity, ArrayList<CasesDetailImgBean> list, int position) {
		Intent intent = new Intent(activity, CasesBigImageActivity.class);
		intent.putExtra(EXTRA_CASES_IMGLIST, list);
		intent.putExtra(EXTRA_POSITION, position);
		activity.startActivity(intent);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Paging updates both the title and mPosition, and the arrow buttons step from mPosition.
		setTitleStr(String.format(title, position + 1, size));
		mPosition = position;
	}

	// MyClicker接口的点击回调
	@Override
	public void myClick(View v, int tag) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_photoViewPager_left :
			// 点击查看上一张图片
			int position1 = mPosition - 1;
			// At the first image mPosition 0 gives -1, so the tap is ignored.
			if (position1 >= 0) {
				vp_cases_viewpager.setCurrentItem(position1);
			}
			break;
		case R.id.ll_photoViewPager_right :
			// 点击查看下一张图片
			int position = mPosition + 1;
			// At the last image, index size-1 plus one equals size and fails this check, so the
			// tap is ignored.
			if (position < size) {
				vp_cases_viewpager.setCurrentItem(position);
			}
			break;

		default :
			break;
		}
	}
}
