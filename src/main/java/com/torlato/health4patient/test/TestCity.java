/*
 * Supplies two sample city-name lists. One holds romanized names sorted by plain String order. The
 * other holds Chinese names sorted by the short pinyin that ConverterPinyinTool produces for each
 * name.
 */
package com.torlato.health4patient.test;

import com.torlato.HealthBase.utils.converter2pinyin.ConverterPinyinTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TestCity {
    public static List<String> getTestData() {
        List<String> mItems = new ArrayList<String>();
        mItems.add("Bei Jing");
        mItems.add("Shang Hai");
        mItems.add("Chong Qing");
        mItems.add("Tian Jin");
        mItems.add("Xiang Gan");
        mItems.add("Ao Men");
        mItems.add("Tai Wang");
        mItems.add("Hei Long Jiang");
        mItems.add("Ha Er Bing");
        mItems.add("Hu He Hao Te");

        // The natural ordering compares UTF-16 code units from the first character on. For
        // example, "Ao Men" sorts before "Bei Jing" because 'A' is below 'B'.
        Collections.sort(mItems);

        return mItems;
    }

    public static List<String> getTestChineseData() {
        List<String> mItems = new ArrayList<String>();
        mItems.add("北京");
        mItems.add("上海");
        mItems.add("广州");
        mItems.add("深圳");
        mItems.add("天津");
        mItems.add("重庆");
        mItems.add("西安");
        mItems.add("南京");
        mItems.add("武汉");
        mItems.add("成都");
        mItems.add("沈阳");
        mItems.add("大连");
        mItems.add("杭州");
        mItems.add("宁波");
        mItems.add("青岛");
        mItems.add("济南");
        mItems.add("厦门");
        mItems.add("福州");
        mItems.add("苏州");

        // The comparator orders names by their converted short-pinyin keys rather than by the
        // characters themselves. Each comparison converts both names again. Collections.sort is
        // stable, so names whose keys are equal keep the order in which they were added.
        Collections.sort(mItems, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                String l = ConverterPinyinTool.converter2ShortPinYin(lhs);
                String r = ConverterPinyinTool.converter2ShortPinYin(rhs);

                return l.compareTo(r);
            }
        });

        return mItems;
    }
}
