/*
 * Shows doctor search results as list rows and opens the doctor's detail screen when a row is
 * tapped. Each row shows a round photo, name, title, department, hospital and a follow-status
 * icon. Row views are inflated once and reused through a Holder stored in the view's tag. The
 * constructor also takes a payAttention callback and keeps it in a field.
 */
package com.torlato.health4patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torlato.HealthBase.finals.UrlsBase;
import com.torlato.health4patient.R;
import com.torlato.health4patient.activity.DoctorDataActivity;
import com.torlato.health4patient.bean.SearchDoctor;
import com.torlato.health4patient.utils.DisplayOptionUtil;
import com.torlato.health4patient.widget.RoundImageView;

import java.util.List;

public class SearchDoctorAdapter extends BaseAdapter {
    Context context;
    List<SearchDoctor> list;
    ImageLoader imageloader;
    /**
     * Keeps the caller's list by reference, so count and rows follow later changes to it once the
     * adapter is refreshed.
     */
    public SearchDoctorAdapter(Context context, List<SearchDoctor> list,payAttention attentioninterface) {
        this.context = context;
        this.list = list;
        this.imageloader = ImageLoader.getInstance();
        this.attentioninterface = attentioninterface;
    }
    payAttention  attentioninterface;
    /**
     * Callback type handed in by the owner; guanzhu receives a doctor id string.
     */
    public interface payAttention{
        void guanzhu(String id);
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Holder holder;
        // A new row is inflated without a parent and its child views are cached in a Holder; a
        // recycled row reuses the Holder from its tag.
        if (view==null){
            holder = new Holder();
            view = LayoutInflater.from(context).inflate(R.layout.searchdoctor_item,null);
            holder.iv_head = (RoundImageView) view.findViewById(R.id.iv_search_head);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_search_name);
            holder.tv_title = (TextView) view.findViewById(R.id.tv_search_title);
            holder.tv_keshi = (TextView) view.findViewById(R.id.tv_search_department);
            holder.tv_hospital = (TextView) view.findViewById(R.id.tv_search_hospital);
            holder.ll_item_search = (LinearLayout) view.findViewById(R.id.ll_item_search);
            holder.iv_status = (ImageView) view.findViewById(R.id.iv_status);
            view.setTag(holder);
        }else{
            holder = (Holder) view.getTag();
        }
        // Binding and the click listener are set only when the list has entries.
        if(list!=null&&list.size()>0){
            final SearchDoctor bean = list.get(position);
            // The photo URL is the base returned by UrlsBase.server joined directly with the
            // doctor's photo path. It is displayed with DisplayOptionUtil.optionsNoRounded.
            imageloader.displayImage(UrlsBase.server("http://img.clinic.example")+bean.getPhoto(),holder.iv_head,DisplayOptionUtil.optionsNoRounded);

            holder.tv_name.setText(bean.getName());

            holder.tv_title.setText(bean.getJobtitleName());
            holder.tv_keshi.setText(bean.getDeparName());
            holder.tv_hospital.setText(bean.getHospitalName());
            // Status "0", "1" and "2" each make the icon visible with their own drawable:
            // guanzhu_no, guanzhu_yes and guanzhu_wait. Any other value leaves the icon's
            // visibility and background as they were, which on a recycled row is the state set for
            // the previous doctor.
            String status = bean.getPatientAndDoctorStatus();
            if(status.equals("0"))
            {
                holder.iv_status.setVisibility(View.VISIBLE);
                holder.iv_status.setBackgroundResource(R.drawable.guanzhu_no);
            }
            if(status.equals("1"))
            {
                holder.iv_status.setVisibility(View.VISIBLE);
                holder.iv_status.setBackgroundResource(R.drawable.guanzhu_yes);
            }
            if(status.equals("2"))
            {
                holder.iv_status.setVisibility(View.VISIBLE);
                holder.iv_status.setBackgroundResource(R.drawable.guanzhu_wait);
            }

        // The listener is replaced on every bind and captures this position's bean, so a recycled
        // row opens the doctor it currently shows.
        holder.ll_item_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoctorDataActivity.startDoctorDataActivity(context,bean.getId());
            }
        });
        }
        return view;
    }
    /**
     * Per-row cache of child views, stored as the row's tag.
     */
    class Holder {
        RoundImageView iv_head;
        TextView tv_name;
        TextView tv_title;
        TextView tv_keshi;
        TextView tv_hospital;
        LinearLayout ll_item_search;
        ImageView iv_status;

    }
}
