/*
 * A pager adapter that shows one page per CasesDetailImgBean, with the image loaded through the
 * ImageLoader singleton and its description shown as either editable or read-only, according to
 * the flag given at construction. In edit mode, typed text is written back into the bean inside
 * the shared list. The save button hands the whole list and the page position to the
 * OnCasesPhotoListener. Keyboard changes reported by the page's SoftkeyboardChangeLayout hide or
 * show the image and are forwarded to the same listener.
 */
package com.torlato.health4patient.widget.photoviewpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torlato.HealthBase.utils.FilterExpressionWatcher;
import com.torlato.HealthBase.utils.WordCountWatcher;
import com.torlato.HealthBase.widget.photoview.PhotoView;
import com.torlato.health4patient.R;
import com.torlato.health4patient.bean.CasesDetailImgBean;
import com.torlato.health4patient.widget.SoftkeyboardChangeLayout;

import java.util.List;

/**
 * ViewPager适配器
 */
public class PhotoViewPagerAdapter extends PagerAdapter {

    private LayoutInflater inflater;

    private boolean isEdit;

    /**
     * Held by reference, so edits made on pages change the caller's list and its beans directly.
     */
    private List<CasesDetailImgBean> list;

    /**
     * Reassigned on every instantiateItem call, so it holds the input of the page created most
     * recently rather than any particular page.
     */
    private EditText etv_photoViewPager_input;

    private ImageLoader imageLoader;

    private OnCasesPhotoListener onSaveCasesPhotoListener;

    public PhotoViewPagerAdapter(Context context, boolean state,
                                 List<CasesDetailImgBean> listImg, OnCasesPhotoListener listener) {
        inflater = LayoutInflater.from(context);
        isEdit = state;
        list = listImg;
        imageLoader = ImageLoader.getInstance();
        onSaveCasesPhotoListener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }
    @SuppressLint("InflateParams")
    @Override
    public View instantiateItem(ViewGroup container, final int position) {
        // Inflated without a parent, so the root's layout attributes from the XML are dropped.
        // addView below supplies match-parent size instead.
        View view = inflater.inflate(R.layout.item_photoviewpager, null);
        final PhotoView imageView = (PhotoView) view.findViewById(R.id.pv_photoViewPager);
        final TextView tv_photoViewPager_count = (TextView) view.findViewById(R.id.tv_photoViewPager_count);
        etv_photoViewPager_input = (EditText) view.findViewById(R.id.etv_photoViewPager_input);
        View tv_photoViewPager_btn = view.findViewById(R.id.tv_photoViewPager_btn);
        View iv_input_line = view.findViewById(R.id.iv_input_line);
        TextView tv_photoViewPager_input = (TextView) view.findViewById(R.id.tv_photoViewPager_input);
        SoftkeyboardChangeLayout scl_photoViewPager = (SoftkeyboardChangeLayout) view.findViewById(R.id.scl_photoViewPager);
        final CasesDetailImgBean casesDetailImgBean = list.get(position);
        imageLoader.displayImage(casesDetailImgBean.getImgUrl(),imageView);
        final String caseImgDisc = casesDetailImgBean.getCaseImgDisc();
        if (isEdit) {
            // Registered before setText so that it also sees the initial description. 50 is passed
            // as its count argument.
            WordCountWatcher countWatcher = new WordCountWatcher(etv_photoViewPager_input, tv_photoViewPager_count, 50);
            etv_photoViewPager_input.addTextChangedListener(countWatcher);
            etv_photoViewPager_input.setText(caseImgDisc);
            etv_photoViewPager_input.setSelection(etv_photoViewPager_input.length());
            FilterExpressionWatcher filterWatcher = new FilterExpressionWatcher(etv_photoViewPager_input);
            etv_photoViewPager_input.addTextChangedListener(filterWatcher);
            // Added after setText, so loading the stored description does not trigger it.
            etv_photoViewPager_input.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Only changed text is stored. The bean came from list at this position, so
                    // set writes the same object back in place.
                    if (!s.toString().equals(casesDetailImgBean.getCaseImgDisc())) {
                        casesDetailImgBean.setCaseImgDisc(s.toString());
                        list.set(position, casesDetailImgBean);
                    }
                }
            });
            tv_photoViewPager_btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onSaveCasesPhotoListener != null) {
                        // Passes the whole list, so the listener sees descriptions edited on every
                        // page, not just this one.
                        onSaveCasesPhotoListener.OnSaveCasesPhoto(position, list);
                    }
                }
            });

            scl_photoViewPager.setOnSoftkeyboardChangeListener(new SoftkeyboardChangeLayout.onSoftkeyboardChangeListener() {

                @Override
                public void onSoftkeyboardChange(boolean isShow) {
                    if (isShow) {
                        imageView.setVisibility(View.GONE);
                    } else {
                        imageView.setVisibility(View.VISIBLE);
                    }
                    if (onSaveCasesPhotoListener != null) {
                        onSaveCasesPhotoListener.OnViewNeedHint(isShow);
                    }
                }

            });

            etv_photoViewPager_input.setVisibility(View.VISIBLE);
            tv_photoViewPager_count.setVisibility(View.VISIBLE);
            tv_photoViewPager_btn.setVisibility(View.VISIBLE);
            tv_photoViewPager_input.setVisibility(View.GONE);
            iv_input_line.setVisibility(View.VISIBLE);
        } else {
            // Read-only pages replace the image's layout params with match-parent width and
            // wrap-content height, which drops any rules or margins set in the XML.
            RelativeLayout.LayoutParams imgvwMargin = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(imgvwMargin);
            tv_photoViewPager_input.setVisibility(View.VISIBLE);
            etv_photoViewPager_input.setVisibility(View.GONE);
            tv_photoViewPager_count.setVisibility(View.GONE);
            tv_photoViewPager_btn.setVisibility(View.GONE);
            iv_input_line.setVisibility(View.GONE);
            tv_photoViewPager_input.setText(caseImgDisc);

        }

        // The page must be in the container before it is returned, because isViewFromObject
        // matches pages by identity with the returned view.
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all live pages from
        // the list.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public interface OnCasesPhotoListener {
        void OnSaveCasesPhoto(int position, List<CasesDetailImgBean> list);

        void OnViewNeedHint(boolean isShow);
    }
}
