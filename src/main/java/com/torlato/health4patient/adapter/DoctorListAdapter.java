/*
 * Binds DoctorBean entries to item_doctor_list rows through a ViewHolder, showing photo, name, job
 * title, department and hospital. An audit badge icon is chosen from each doctor's audit status
 * together with the isMydoctor flag fixed at construction. Row taps go to MyDoctorInterface with
 * the position, but only when the four-argument constructor supplied one. The doctor list is held
 * as given and read on each getCount, getItem and getView call.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torlato.health4patient.R;
import com.torlato.health4patient.bean.DoctorBean;
import com.torlato.health4patient.widget.MyDoctorInterface;

import java.util.List;

/**
 * 医生数据列表
 *
 */
public class DoctorListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<DoctorBean> list;
    private ImageLoader imageLoader;
    private MyDoctorInterface docinterface;
    /**
     * Fixed for the adapter's life; when true, the badges for status "1" and for unknown statuses
     * are hidden and only the pending badge can show.
     */
    boolean isMydoctor;
    /**
     * This constructor leaves docinterface null, so row taps are ignored by the listener in
     * getView.
     */
    public DoctorListAdapter(Context context, List<DoctorBean> doctorList, boolean isMydoctor) {
        this.inflater = LayoutInflater.from(context);
        this.list = doctorList;
        imageLoader = ImageLoader.getInstance();
        this.isMydoctor=isMydoctor;
    }
    public DoctorListAdapter(Context context, List<DoctorBean> doctorList, MyDoctorInterface docinterface, boolean isMydoctor) {
        this.inflater = LayoutInflater.from(context);
        this.list = doctorList;
        imageLoader = ImageLoader.getInstance();
        this.docinterface=docinterface;
        this.isMydoctor=isMydoctor;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public DoctorBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_doctor_list, null);
            holder.riv_doctor_head = (ImageView) convertView.findViewById(R.id.riv_doctor_head);
            holder.tv_doctor_name = (TextView) convertView.findViewById(R.id.tv_doctor_name);
            holder.tv_doctor_title = (TextView) convertView.findViewById(R.id.tv_doctor_title);
            holder.tv_doctor_department = (TextView) convertView.findViewById(R.id.tv_doctor_department);
            holder.tv_doctor_hospital = (TextView) convertView.findViewById(R.id.tv_doctor_hospital);
            holder.ll_item=(RelativeLayout)convertView.findViewById(R.id.ll_item);
            holder.tv_audit=(TextView)convertView.findViewById(R.id.tv_audit);
            holder.iv_audit =(ImageView)convertView.findViewById(R.id.iv_audit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DoctorBean item = list.get(position);
        final String auditstatus = item.getAuditStatus();
        String photo=item.getPhoto();
        // The tag is set to photo just before it is read back, so the test passes exactly when
        // photo is non-empty; a null or empty photo gets the default head image.
        holder.riv_doctor_head.setTag(photo);
        String tag = (String) holder.riv_doctor_head.getTag();
        if(!TextUtils.isEmpty(tag)&& tag.equals(photo)){
            // A photo equal to this fixed URL string also gets the default head instead of a
            // network load.
            if("http://images.example".equals(tag)){
                holder.riv_doctor_head.setImageResource(R.drawable.default_head);
            }else{
                imageLoader.displayImage(photo, holder.riv_doctor_head);
            }
        }else{
            holder.riv_doctor_head.setImageResource(R.drawable.default_head);
        }
        holder.tv_doctor_name.setText(item.getName());
        holder.tv_doctor_title.setText(item.getJobtitleName());
        holder.tv_doctor_department.setText(item.getDeparName());
        holder.tv_doctor_hospital.setText(item.getHospitalName());
        // Status "1" gives guanzhu_yes, "2" guanzhu_wait, and anything else guanzhu_no; with
        // isMydoctor set, only the "2" badge stays visible. A null status skips the whole block,
        // leaving the badge as the recycled row had it.
        if(auditstatus!=null){
            if(auditstatus.equals("1")){
                if(!isMydoctor) {
                    holder.iv_audit.setVisibility(View.VISIBLE);
                    // The badge icon is applied as the view's background, not its image source, in
                    // every branch.
                    holder.iv_audit.setBackgroundResource(R.drawable.guanzhu_yes);
                }else{
                    holder.iv_audit.setVisibility(View.GONE);
                }
            }else if(auditstatus.equals("2")){
                holder.iv_audit.setVisibility(View.VISIBLE);
                holder.iv_audit.setBackgroundResource(R.drawable.guanzhu_wait);
            }else{
                if(!isMydoctor){
                    holder.iv_audit.setVisibility(View.VISIBLE);
                    holder.iv_audit.setBackgroundResource(R.drawable.guanzhu_no);
                }else{
                    holder.iv_audit.setVisibility(View.GONE);
                }
            }
        }
        // A new listener is set on each bind so the captured position matches the item now shown;
        // the null check covers adapters built with the three-argument constructor.
        holder.ll_item.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(docinterface!=null){
                    docinterface.toDoctorInfoMation(position);
                }
            }

        });
        return convertView;
    }

    private static class ViewHolder {
        ImageView riv_doctor_head;
        TextView tv_doctor_name, tv_doctor_title, tv_doctor_department, tv_doctor_hospital,tv_audit;
        RelativeLayout ll_item;
        ImageView iv_audit;
    }
}
