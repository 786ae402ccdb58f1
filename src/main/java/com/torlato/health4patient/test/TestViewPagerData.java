/*
 * Builds three TestViewPagerBean items, each pairing a drawable resource id with a Chinese ordinal
 * caption for first, second and third. The images used are _test_img4, _test_img2 and _test_img3,
 * in that order, so list position does not follow the numbers in the resource names.
 */
package com.torlato.health4patient.test;

import com.torlato.health4patient.R;

import java.util.ArrayList;
import java.util.List;

public class TestViewPagerData {
    /**
     * A fresh list is returned on each call, so changes made by a caller do not carry over to the
     * next call.
     */
    public static List<TestViewPagerBean> testViewPagerData() {
                List<TestViewPagerBean> list = new ArrayList<TestViewPagerBean>();
        TestViewPagerBean bean1 = new TestViewPagerBean();
        bean1.setResId(R.drawable._test_img4);
        bean1.setDes("第一张");
        list.add(bean1);
        TestViewPagerBean bean2 = new TestViewPagerBean();
        bean2.setResId(R.drawable._test_img2);
        bean2.setDes("第二张");
        list.add(bean2);
        TestViewPagerBean bean3 = new TestViewPagerBean();
        bean3.setResId(R.drawable._test_img3);
        bean3.setDes("第三张");
        list.add(bean3);
        return list;
    }
}
