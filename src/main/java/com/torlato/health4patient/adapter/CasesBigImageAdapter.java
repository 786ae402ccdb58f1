/*
 * Pages through case-record images in a ViewPager, one page per CasesDetailImgBean, each page
 * holding a PhotoView and a caption. Each page view is inflated fresh in instantiateItem, added to
 * the container and returned as its own key; destroyItem removes it again, and isViewFromObject
 * matches the two by identity. Images load through the shared Universal Image Loader instance.
 */
package com.torlato.health4patient.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torlato.HealthBase.widget.photoview.PhotoView;
import com.torlato.health4patient.R;
import com.torlato.health4patient.bean.CasesDetailImgBean;
import com.torlato.health4patient.utils.MyClicker;

import java.util.List;

/**
 * <p>
 *           病历详情中预览照片的适配器
 */
public class CasesBigImageAdapter extends PagerAdapter {

    public static final int RIGHT = 1;
    public static final int LEFT  = 0;
    private LayoutInflater inflater;
    private List<CasesDetailImgBean> list;
    private ImageLoader imageLoader;



    private MyClicker myclick;
    public CasesBigImageAdapter(Context context,
            List<CasesDetailImgBean> list, MyClicker myclick) {
        inflater=LayoutInflater.from(context);
        this.list=list;
        this.myclick=myclick;

        imageLoader=ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @SuppressLint("InflateParams")
    @Override
    public View instantiateItem(ViewGroup container, int position) {
        // Pages are not recycled: every call inflates a new view, and destroyItem drops it when
        // the pager lets the page go.
        View     view         = inflater.inflate(R.layout.item_cases_bigimage, null);
        PhotoView imageView         = (PhotoView) view.findViewById(R.id.pv_photoViewPager);
        TextView tv_photoViewPager_des = (TextView) view.findViewById(R.id.tv_photoViewPager_des);

        CasesDetailImgBean casesBean = list.get(position);

        String imgUrl = casesBean.getImgUrl();
        // With a null or empty URL no load starts, so the PhotoView keeps whatever the layout
        // gives it.
        if (!TextUtils.isEmpty(imgUrl)) {
            imageLoader.displayImage(imgUrl,imageView);
        }

        String caseImgDisc = casesBean.getCaseImgDisc();
        if (!TextUtils.isEmpty(caseImgDisc)) {
            tv_photoViewPager_des.setText(caseImgDisc);
        } else {
            // Placeholder caption meaning no description, used when the caption is null or empty.
            tv_photoViewPager_des.setText("暂无描述");
        }

        // PagerAdapter needs the page added to the container here; the same view is returned as
        // the key that isViewFromObject compares by reference.
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }

    // 保存病历的图片
    public interface OnSaveCasesPhotoListener{
        /**
         * Receives the page index together with the whole list, so the handler can pick the image
         * at that index.
         */
        void OnSaveCasesPhoto(int position, List<CasesDetailImgBean> list);
    }
}
