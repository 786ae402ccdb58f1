/*
 * Binds CloudItemBean entries to rows of cloudorderadapter_item, reusing each row's views through
 * a ViewHolder stored as the row's tag. getView loads the photo with the shared ImageLoader or
 * falls back to default_head. It then fills in the title, time, doctor and hospital text, and
 * labels the class paid or free from its price. Finally it wires the row container to the
 * ClickInterface, passing the position and the item's ids and statuses.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torlato.health4patient.R;
import com.torlato.health4patient.bean.CloudItemBean;
import com.torlato.health4patient.widget.ClickInterface;

import java.util.List;

/**
 * 云课堂数据列表
 *
 */
public class CloudOrderAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<CloudItemBean> list;
    private ImageLoader imageLoader;
    ClickInterface click;
    public CloudOrderAdapter(Context context, List<CloudItemBean> orderList,ClickInterface click) {
        this.inflater = LayoutInflater.from(context);
        this.list = orderList;
        this.imageLoader = ImageLoader.getInstance();
        this.click=click;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CloudItemBean getItem(int position) {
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
            convertView = inflater.inflate(R.layout.cloudorderadapter_item, null);
            holder = new ViewHolder();
            holder.riv_order_head = (ImageView) convertView.findViewById(R.id.riv_order_head);
            holder.tv_order_name = (TextView) convertView.findViewById(R.id.tv_order_name);
            holder.tv_order_depart = (TextView) convertView.findViewById(R.id.tv_order_depart);
            holder.tv_order_start = (TextView) convertView.findViewById(R.id.tv_order_start);
            holder.tv_order_status = (TextView) convertView.findViewById(R.id.tv_order_status);
            holder.ll_clouditem=(LinearLayout)convertView.findViewById(R.id.ll_clouditem);
            holder.tv_feestatus=(TextView) convertView.findViewById(R.id.tv_order_feestatus);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CloudItemBean item = getItem(position);
        String photo = item.getPhoto();
        // The tag is set to photo just before it is read back, so the test passes exactly when
        // photo is non-empty; a null or empty photo gets the default head image.
        holder.riv_order_head.setTag(photo);
        String tag = (String) holder.riv_order_head.getTag();
        if (!TextUtils.isEmpty(tag) && tag.equals(photo)) {
            // A photo equal to this fixed URL string also gets the default head instead of a
            // network load.
            if("http://images.example".equals(tag)){
                holder.riv_order_head.setImageResource(R.drawable.default_head);
            }else{
                imageLoader.displayImage(photo, holder.riv_order_head);
            }
        } else {
            holder.riv_order_head.setImageResource(R.drawable.default_head);
        }
        // These values are captured as finals so the listener below reports the ones from this
        // bind of the row, not those of whatever item the recycled row shows later.
        final String id =  item.getClassId();
        final String paystatus = item.getPayStatus();
        String price = item.getPrice();
        holder.tv_order_name.setText(item.getClassTitle());
        holder.tv_order_start.setText(item.getAlltime());
        holder.tv_order_depart.setText(item.getDocname()+"  "+item.getHospitalName());
        final String canclestatus = item.getCancelStatus();
        final String begintime = item.getBeginTime();
        final String orderid= item.getOrderId();
        holder.tv_order_status.setText(begintime);
        // A class counts as paid only when its price parses to more than zero: "0" or an empty or
        // null price gives the free label, "12.5" the paid one; a non-numeric price throws
        // NumberFormatException here.
        if(!TextUtils.isEmpty(price)&&(Double.parseDouble(price)>0)){
            holder.tv_feestatus.setText("收费课堂");
        }else{
            holder.tv_feestatus.setText("免费课堂");
        }

        // A new listener replaces the old one on every bind, so a recycled row reports the
        // position, class id, pay status, cancel status and order id of its current item.
        holder.ll_clouditem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click.click(position,id,paystatus,canclestatus,orderid);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        ImageView riv_order_head;
        TextView tv_order_name, tv_order_depart, tv_order_start,
                tv_order_status,tv_feestatus;
        LinearLayout ll_clouditem;
    }
}
