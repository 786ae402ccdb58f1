/*
 * Returns a new list of five drawable resource ids taken from R, in the order they are added.
 */
package com.torlato.health4patient.test;

import com.torlato.health4patient.R;

import java.util.ArrayList;
import java.util.List;

public class TestPhotoViewPager {
    public static List<Integer> getTestData() {
        List<Integer> list = new ArrayList<Integer>();
        list.add(R.drawable._test_img);
        list.add(R.drawable._test_img1);
        list.add(R.drawable._test_img2);
        list.add(R.drawable._test_img3);
        list.add(R.drawable._test_img4);
        return list;
    }


}
