/*
 * Shows the images of a case record as thumbnail cells, one per CasesDetailImgBean, loaded by URL
 * through the shared Universal Image Loader instance. Cells are recycled through a ViewHolder kept
 * in the view's tag, and each bind resets the image to a placeholder before any load starts.
 */
package com.torlato.health4patient.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torlato.health4patient.R;
import com.torlato.health4patient.bean.CasesDetailImgBean;

import java.util.List;

/**
 * <p>
 *           病历详情适配器
 */
public class CasesDetailAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<CasesDetailImgBean> list;
    private ImageLoader imageLoader;

    public CasesDetailAdapter(Context context, List<CasesDetailImgBean> caseImgList) {
        inflater = LayoutInflater.from(context);
        // Kept by reference, so the caller's later edits are read by the next getCount and getView
        // calls.
        list = caseImgList;
        this.imageLoader=ImageLoader.getInstance();
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CasesDetailImgBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_cases_img, null);
            holder = new ViewHolder();
            holder.iv_cases_list = (ImageView) convertView.findViewById(R.id.iv_cases_list);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reset before loading so a recycled cell does not show the previous image while the new
        // one downloads, and stays on the placeholder when there is no URL.
        holder.iv_cases_list.setImageResource(R.drawable.default_img);
        CasesDetailImgBean imgBean = getItem(position);
        // The tag is written and read back at once, so the match below holds for any non-null URL;
        // a null URL makes the tag null and skips the block, leaving the placeholder.
        holder.iv_cases_list.setTag(imgBean.getImgUrl());

        String tag = (String) holder.iv_cases_list.getTag();
        if (tag != null && tag.equals(imgBean.getImgUrl())) {
            if (!TextUtils.isEmpty(imgBean.getImgUrl())) {
                imageLoader.displayImage(imgBean.getImgUrl(), holder.iv_cases_list);
            } else {
                holder.iv_cases_list.setImageResource(R.drawable.default_img);
            }

        }

        return convertView;
    }


    private static class ViewHolder {
        ImageView iv_cases_list;
        FrameLayout fl_createCases_img;


    }
}
