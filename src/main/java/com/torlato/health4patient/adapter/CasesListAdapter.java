/*
 * Lists the images of a case record being edited, held as CasesDetailImgBean with URLs, followed
 * by one add cell, with at most nine cells shown. getCount, getItem and getItemViewType agree that
 * the position equal to the list size is the add cell whenever getCount leaves room for it, and
 * getView inflates and binds the two kinds of cell from that. Image taps go to the MyClicker with
 * EDITPIC, and add-cell taps go to OnAddCasesImgListener with that position.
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
import com.torlato.health4patient.R;
import com.torlato.health4patient.bean.CasesDetailImgBean;
import com.torlato.health4patient.utils.MyClicker;

import java.util.List;

/**
 * <p>
 *           病历编辑的图片
 */
public class CasesListAdapter extends BaseAdapter {

    /**
     * View type ids; with getViewTypeCount returning 2 they must stay 0 and 1.
     */
    private final int typeImg = 0;
    private final int typeAdd = 1;
    /**
     * Action code handed to MyClicker when an image is tapped.
     */
    public static final int EDITPIC = 0;
    private OnAddCasesImgListener onAddCasesImgListener;


    private LayoutInflater inflater;
    private List<CasesDetailImgBean> list;
    private ImageLoader imageLoader;

    public CasesListAdapter(Context context, List<CasesDetailImgBean> caseImgList,
            OnAddCasesImgListener onAddCasesImgListener, MyClicker myClicker) {
        inflater = LayoutInflater.from(context);
        // Held by reference, so the caller's list edits are picked up on the next data-changed
        // refresh.
        list = caseImgList;
        this.myClicker = myClicker;
        imageLoader=ImageLoader.getInstance();
        this.onAddCasesImgListener = onAddCasesImgListener;
    }

    @Override
    public int getCount() {

       // Zero for an empty list, size plus one below nine, otherwise nine; for example 3 images
       // give 4 cells and 10 give 9.
       return list.size() == 0 ? list.size() :(list.size() < 9 ? list.size() + 1 : 9);

    }

    @Override
    public CasesDetailImgBean getItem(int position) {
        CasesDetailImgBean item;
        // With exactly nine images getCount is nine, so position 9 is never requested and every
        // shown position maps to a bean; below nine, the last position returns null for the add
        // cell.
        if(list.size()<=9){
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

    /**
     * 重写此方法
     * 返回所拥有的Item的种数
     */
    @Override
    public int getViewTypeCount() {
        // Two types always: the list reads this once, when the adapter is set, and images
        // deleted down to nine or fewer bring the add cell back.
        return 2;
    }

    /**
     * 重写此方法
     * 返回当前项的类型：位置等于列表长度时为添加按钮
     */
    @Override
    public int getItemViewType(int position) {
        // With 3 images, position 3 is the add cell and positions 0 to 2 are images.
        if(list.size()<=9&&position==list.size()){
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
            // The type picks the layout; the list hands back a recycled convertView only for a
            // position of the same type.
            int type = getItemViewType(position);
            switch (type) {
                case typeImg:
                    convertView = inflater.inflate(R.layout.item_createcases_img, null);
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

                CasesDetailImgBean imgBean = getItem(position);

                // The URL is passed to the loader as it is, with no scheme added.
                String imageUrl = imgBean.getImgUrl();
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
