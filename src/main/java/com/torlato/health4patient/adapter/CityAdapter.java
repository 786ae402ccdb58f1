/*
 * Lists cities by name and serves as a SectionIndexer, so a fast-scroll bar can jump by initial
 * letter. Section letters and their start positions both come from the ConverterPinyinTool: the
 * letters are read on each getSections call, while the start positions are copied once into
 * sectionIndices when the adapter is built. Both are looked up by the same section number, so the
 * two lists need the same length and order.
 */
package com.torlato.health4patient.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.torlato.HealthBase.utils.converter2pinyin.ConverterPinyinTool;
import com.torlato.health4patient.R;
import com.torlato.health4patient.bean.CityBean;

import java.util.List;

/**
 * <p>
 *           城市列表
 */
public class CityAdapter extends BaseAdapter implements SectionIndexer{
    /**
     * Start position of each section, ascending; a snapshot from the constructor, so a regrouped
     * city list needs a new adapter.
     */
    private Integer[] sectionIndices;
    private ConverterPinyinTool converterTool;
    private LayoutInflater inflater;
    private List<CityBean>             list;

    public CityAdapter(Context context, ConverterPinyinTool converterTool, List<CityBean> list) {

        inflater=LayoutInflater.from(context);
        this.converterTool=converterTool;
        this.list=list;

        // Must run after converterTool is assigned, since getSectionIndices reads it.
        sectionIndices=getSectionIndices();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CityBean getItem(int position) {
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
            convertView=inflater.inflate(R.layout.item_city_list,null);
            holder=new ViewHolder();
            holder.tv_cityList_name=(TextView) convertView
                    .findViewById(R.id.tv_cityList_name);

            convertView.setTag(holder);
        }else {
            holder=(ViewHolder) convertView.getTag();
        }

        CityBean item=getItem(position);
        holder.tv_cityList_name.setText(item.getString());

        return convertView;
    }

    @Override
    public int getPositionForSection(int section) {
        // With no sections, every jump goes to the top.
        if (sectionIndices.length==0){
            return 0;
        }

        // Out-of-range sections are clamped; with starts [0, 5, 12], section 7 becomes 2 and
        // returns 12, and section -1 returns 0.
        if (section>=sectionIndices.length){
            section=sectionIndices.length-1;
        }else if(section<0){
            section=0;
        }

        return sectionIndices[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Finds the first section that starts after position and returns the one before it; with
        // [0, 5, 12], position 7 stops at i = 2 and returns 1.
        for (int i=0;i<sectionIndices.length;i++){
            if (position<sectionIndices[i]){
                // If the first start is above position, i is 0 and -1 comes back.
                return i-1;
            }
        }

        // Positions at or past the last start belong to the last section, so 20 gives 2; an empty
        // array gives -1.
        return sectionIndices.length-1;
    }

    @Override
    public Object[] getSections() {
        List<Character> initialList = converterTool.getInitialList();
        Character[] sections = new Character[initialList.size()];
        initialList.toArray(sections);
        // A new array on each call, built from the tool's current initial list.
        return sections;
    }

    private Integer[] getSectionIndices() {
        List<Integer> initialIndexList = converterTool.getInitialIndexList();
        Integer[] indices = new Integer[initialIndexList.size()];
        initialIndexList.toArray(indices);
        return indices;
    }
    private static class ViewHolder{
        TextView tv_cityList_name;
    }
}
