/*
 * Lists tags as rows of a label and a checkbox, and checks the box when the item's articletag
 * equals "1". The checkbox itself is made unclickable. A tap anywhere on the row background goes
 * to the SetTagInterface callback along with the row view, the CHECKBOX index and the checkbox.
 * Changing the check state is left to that callback. The row position travels as the background
 * view's tag.
 */
package com.torlato.health4patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlato.health4patient.R;
import com.torlato.health4patient.bean.ListDataBean;

import java.util.List;

/**
 * 标签适配器
 */
public class SetTagAdapter extends BaseAdapter {
    /**
     * Value of articletag that marks the tag as selected.
     */
    public static final String settag = "1";
    /**
     * Index passed to the callback to say the tap concerns the checkbox.
     */
    public static final int CHECKBOX = 1;
    private List<ListDataBean> list;
    private LayoutInflater inflater;
    private SetTagInterface myclick;

    public SetTagAdapter(Context context, List<ListDataBean> list, SetTagInterface myclick) {
        inflater = LayoutInflater.from(context);
        this.list = list;

        this.myclick = myclick;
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
    public View getView(int position, View convertView, final ViewGroup parent) {
        final ListDataBean listData = list.get(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_set_tag, null);
            viewHolder = new ViewHolder();
            viewHolder.cb_check = (CheckBox) convertView.findViewById(R.id.cb_check);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.rl_bg = (RelativeLayout) convertView.findViewById(R.id.rl_bg);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_name.setText(listData.label);
        // Turning off clicks on the checkbox lets taps reach the row background, so the check
        // changes only through the callback.
        viewHolder.cb_check.setClickable(false);
        // Both branches set the state, so a recycled row never keeps the previous item's check.
        if (settag.equals(listData.articletag)) {
            viewHolder.cb_check.setChecked(true);
        } else {
            viewHolder.cb_check.setChecked(false);
        }

        // The callback receives this background view as v and can read the position back from its
        // tag, e.g. Integer 3 for the fourth row.
        viewHolder.rl_bg.setTag(position);
        // A final copy lets the anonymous listener capture the holder.
        final ViewHolder holder = viewHolder;
        viewHolder.rl_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myclick.setTagInterface(v, CHECKBOX, holder.cb_check);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView tv_name;
        CheckBox cb_check;
        RelativeLayout rl_bg;
    }

    /**
     * Implemented by the owner; index tells which control was tapped, and this adapter only ever
     * passes CHECKBOX.
     */
    public interface SetTagInterface {
        void setTagInterface(View v, int index, CheckBox checkBox);
    }
}
