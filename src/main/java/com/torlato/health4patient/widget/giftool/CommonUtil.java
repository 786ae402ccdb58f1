/*
 * Static helpers around GifHelper: decoding a stream into its frames, checking a stream for GIF
 * data, and testing a string for a gif ending.
 */
package com.torlato.health4patient.widget.giftool;

import android.text.TextUtils;

import java.io.InputStream;

/**
 * 认识GIF的简单工具类
 */
public class CommonUtil {
    public static GifHelper.GifFrame[] getGif(InputStream is) {
        GifHelper gifHelper = new GifHelper();
        int state = gifHelper.read(is);
        // 0 表示读取成功
        if (state == GifHelper.STATUS_OK) {
            return gifHelper.getFrames();
        }
        // Any status other than STATUS_OK yields null.
        return null;
    }

    public static boolean isGif(InputStream is) {
        GifHelper gifHelper = new GifHelper();
        return gifHelper.isGif(is);
    }

    /**
     * This is a case-sensitive suffix test: "a.GIF" gives false, and null or empty also gives
     * false.
     */
    public static boolean isContainGif(String value) {
        return  !TextUtils.isEmpty(value) ? value.endsWith("gif") : false;

    }

}
