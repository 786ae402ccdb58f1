/*
 * Binds a list of ListDataBean doctors to list rows, one row per entry, each showing an avatar,
 * name, job title, department and hospital. Rows are recycled through a ViewHolder stored in the
 * row's tag. Avatars are fetched by the shared Universal Image Loader instance, and a default head
 * drawable is shown when there is no usable photo URL.
 */
package com.torlato.health4patient.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torlato.health4patient.R;
import com.torlato.health4patient.bean.ListDataBean;

import java.util.List;

public class AdjustDoctorListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied, so the caller's changes are seen by getCount and getView once
     * the adapter is told the data changed.
     */
    private List<ListDataBean> list;
    private ImageLoader imageLoader;

    public AdjustDoctorListAdapter(Context context,
            List<ListDataBean> list) {
        inflater=LayoutInflater.from(context);
        this.list=list;
        this.imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ListDataBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        if (convertView==null){
            // Inflated with a null parent, so the root's XML layout params are dropped; the lint
            // warning for that is suppressed on the method.
            convertView=inflater.inflate(R.layout.item_adjust_doctor_list,null);
            holder=new ViewHolder();
            holder.riv_doctor_head=(ImageView) convertView.findViewById(R.id.riv_doctor_head);
            holder.tv_doctor_name=(TextView) convertView.findViewById(R.id.tv_doctor_name);
            holder.tv_doctor_title=(TextView) convertView.findViewById(R.id.tv_doctor_title);
            holder.tv_doctor_department=(TextView) convertView.findViewById(R.id.tv_doctor_department);
            holder.tv_doctor_hospital=(TextView) convertView.findViewById(R.id.tv_doctor_hospital);

            // The holder rides on the row's tag, so a recycled row skips the findViewById lookups.
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder) convertView.getTag();
        }

        ListDataBean item=getItem(position);

        String photo=item.docLogo;
        // The tag is written and then read straight back, so the check below only separates a null
        // or empty URL from a real one; a null docLogo goes to the default head.
        holder.riv_doctor_head.setTag(photo);
        String tag=(String) holder.riv_doctor_head.getTag();
        if (!TextUtils.isEmpty(tag)&&tag.equals(photo)){
            // the bare image host without a file path means no photo
            if ("http://img.vendor.example".equals(tag)){
                holder.riv_doctor_head.setImageResource(R.drawable.default_head);
            }else {
                imageLoader.displayImage(photo,holder.riv_doctor_head);
            }
        }else {
            holder.riv_doctor_head.setImageResource(R.drawable.default_head);
        }

        // Text is set on every bind, recycled rows included, so no earlier doctor's text is left;
        // a null field shows as empty text.
        holder.tv_doctor_name.setText(item.docName);
        holder.tv_doctor_title.setText(item.docJobTitle);
        holder.tv_doctor_department.setText(item.deparName);
        holder.tv_doctor_hospital.setText(item.hospitalName);

        return convertView;
    }

    private static class ViewHolder{
        ImageView riv_doctor_head;
        TextView tv_doctor_name;
        TextView tv_doctor_title;
        TextView tv_doctor_department;
        TextView tv_doctor_hospital;
    }
}
