/*
 * Drives the image picker of a case record: chosen local images are shown, followed by one add
 * cell, with at most nine cells. getCount, getItem and getItemViewType share one rule: below nine
 * images, the position equal to the list size is the add cell, and getView builds and binds the
 * two kinds of cell from that. Taps on an image go to the MyClicker with EDITPIC, and taps on the
 * add cell go to OnAddCasesImgListener with that position.
 */
package com.torlato.health4patient.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.torlato.health4patient.R;
import com.torlato.health4patient.bean.CasesImgBean;
import com.torlato.health4patient.utils.MyClicker;

import java.util.List;

/**
 * <p>
 *           病历图片编辑
 */
public class CasesImgListAdapter extends BaseAdapter {

    /**
     * View type ids from getItemViewType; they must stay within 0 to getViewTypeCount() - 1.
     */
    private final int typeImg = 0;
    private final int typeAdd = 1;
    /**
     * Action code handed to MyClicker when an image is tapped.
     */
    public static final int EDITPIC = 0;
    private OnAddCasesImgListener onAddCasesImgListener;


    private LayoutInflater    inflater;
    private List<CasesImgBean> list;
    private ImageLoader imageLoader;

    public CasesImgListAdapter(Context context, List<CasesImgBean> list,
                               OnAddCasesImgListener onAddCasesImgListener, MyClicker myClicker) {
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.myClicker = myClicker;
        imageLoader=ImageLoader.getInstance();
        this.onAddCasesImgListener = onAddCasesImgListener;
    }

    @Override
    public int getCount() {

        int count ;
        // An empty list gives zero cells, so no add cell shows until at least one image exists.
        if(list.size() == 0){
            count=list.size();
        }else if(list.size()<9){
            // One extra cell below nine for the add button; for example 4 images give 5 cells, the
            // fifth being the add cell.
            count =list.size()+1;
        } else {
            // 如果图片集合已满九个
            count = 9;
        }
        return count;
    }

    @Override
    public CasesImgBean getItem(int position) {
        CasesImgBean item;
        // The add cell has no bean, so null comes back for it; with 4 images, position 4 gives
        // null.
        if(list.size()<9){
            if(position == list.size()){
                item =null;
            }else{
                item = list.get(position);
            }
        }else{
            item = list.get(position);
        }

        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /*
     * 重写此方法
     * 返回所拥有的Item的种数
     */
    @Override
    public int getViewTypeCount() {
        // Two types while the add cell can appear; at nine or more only image cells remain and the
        // base class's single type is returned.
        if(list.size()<9){
            return 2;
        }else{
            return super.getViewTypeCount();
        }
    }

    /*
     * 重写此方法
     * 返回当前项的类型：列表未满九个时，最后一项为添加按钮
     */
    @Override
    public int getItemViewType(int position) {
        if(list.size()<9&&position==list.size()){
            return typeAdd;
        }else{
            return typeImg;
        }

    }

    private MyClicker myClicker;

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // The type picks the layout; a recycled convertView comes back only for a position of
            // the same type, since the list keys recycling on getItemViewType.
            int type = getItemViewType(position);
            switch (type) {
                case typeImg:
                    convertView = inflater.inflate(R.layout.item_createcases_img, null);
                    // Fill the cell's width and wrap its height; these params are needed because
                    // the layout was inflated without a parent.
                    AbsListView.LayoutParams layoutParams =new AbsListView.LayoutParams(AbsListView.LayoutParams
                            .MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                    holder.fl_createCases_img = (FrameLayout) convertView.findViewById(R.id.fl_createCases_img);
                    holder.iv_cases_list=(ImageView) convertView.findViewById(R.id.iv_cases_list);
                    holder.fl_createCases_img.setLayoutParams(layoutParams);
                    break;
                case typeAdd:
                    convertView = inflater.inflate(R.layout.layout_add_img, null);
                    AbsListView.LayoutParams layoutParams2 =new AbsListView.LayoutParams(AbsListView.LayoutParams
                            .MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                    holder.fl_createCases_empty = (FrameLayout) convertView.findViewById(R.id.fl_createCases_empty);
                    holder.fl_createCases_empty.setLayoutParams(layoutParams2);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        int type = getItemViewType(position);
        switch (type) {
            case typeImg:
                // Placeholder first, so a recycled cell never shows the previous image while the
                // new one loads.
                holder.iv_cases_list.setImageResource(R.drawable.default_img);

                CasesImgBean casesImgBean = getItem(position);

                String imageUrl = ImageDownloader.Scheme.FILE.wrap(casesImgBean.getImgPath());
                imageLoader.displayImage(imageUrl, holder.iv_cases_list);
                // The position is stored on the image view, so the MyClicker receiver can tell
                // from v which image was tapped.
                holder.iv_cases_list.setTag(position);
                holder.iv_cases_list.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myClicker.myClick(v, EDITPIC);
                    }
                });
                break;
            case typeAdd:
                // Set on every bind because the listener captures this call's position, which
                // changes when the cell is recycled.
                holder.fl_createCases_empty.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onAddCasesImgListener != null) {
                            onAddCasesImgListener.OnAddCasesImg(position);
                        }
                    }
                });
                break;
        }

        return convertView;
    }

    private static class ViewHolder {
        FrameLayout fl_createCases_img;
        FrameLayout fl_createCases_empty;
        ImageView iv_cases_list;

    }

    // 添加病历图片监听
    public interface OnAddCasesImgListener {

        /**
         * position is the add cell's index, which equals the number of images held at bind time.
         */
        void OnAddCasesImg(int position);
    }
}
