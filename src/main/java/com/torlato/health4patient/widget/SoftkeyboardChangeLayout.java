/*
 * A RelativeLayout that tells a single registered listener when the soft keyboard opens or closes,
 * judged only from changes in its own height. Every constructor path runs init, which sets the
 * threshold to one third of the second element of Utility.getScreenSize. onSizeChanged reports
 * true when the height shrinks by more than that threshold and false when it grows by more.
 */
package com.torlato.health4patient.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.torlato.health4patient.utils.Utility;

/**
 * 该自定义布局，用于判断软键盘是否打开
 */
public class SoftkeyboardChangeLayout extends RelativeLayout {

    /**
     * 判定软键盘弹起的最低高度
     */
    private int softkeyboardHeight;

    /**
     * Only one listener is kept. A later setter call replaces it, and null turns reporting off.
     */
    private onSoftkeyboardChangeListener softkeyboardChangeListener;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SoftkeyboardChangeLayout(Context context, AttributeSet attrs,
                                    int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public SoftkeyboardChangeLayout(Context context, AttributeSet attrs,
                                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SoftkeyboardChangeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SoftkeyboardChangeLayout(Context context) {
        this(context, null);
    }

    /**
     * Example: with a screen height of 1920 the threshold is 640. A drop from 1800 to 1100 (700)
     * counts as opening, while a drop to 1300 (500) is ignored.
     */
    private void init() {
        // 获取屏幕高度
        int height = Utility.getScreenSize(getContext())[1];
        // 定义软键盘弹起最低高度
        softkeyboardHeight = height / 3;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (softkeyboardChangeListener != null) {
            // Either height being zero skips reporting, so the first layout pass (old height 0)
            // never fires. A change exactly equal to the threshold reports nothing.
            if (oldh != 0 && h != 0 && (oldh - h) > softkeyboardHeight) {
                // 键盘打开
                softkeyboardChangeListener.onSoftkeyboardChange(true);
            } else if (oldh != 0 && h != 0
                    && (h - oldh) > softkeyboardHeight) {
                // 键盘关闭
                softkeyboardChangeListener.onSoftkeyboardChange(false);
            }
        }
    }

    /**
     * 软键盘状态变化监听
     *
     */
    public interface onSoftkeyboardChangeListener {
        public void onSoftkeyboardChange(boolean isShow);
    }

    public void setOnSoftkeyboardChangeListener(
            onSoftkeyboardChangeListener onSoftkeyboardChangeListener) {
        softkeyboardChangeListener = onSoftkeyboardChangeListener;
    }

}
