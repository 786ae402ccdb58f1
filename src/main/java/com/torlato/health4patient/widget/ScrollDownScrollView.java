/*
 * A ScrollView that scrolls all the way down after each size change, but only when the deepest
 * focused view inside it is the description input with id etv_createCases_des. onSizeChanged looks
 * up that view by id each time it runs. It then walks down the chain of focused children with
 * findFoucused and compares the result by identity.
 */
package com.torlato.health4patient.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.torlato.health4patient.R;

/**
 * 自定义ScrollView，当焦点位于描述输入框时，在尺寸变化后滚动到底部
 * 
 */
public class ScrollDownScrollView extends ScrollView {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ScrollDownScrollView(Context context, AttributeSet attrs,
                                int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ScrollDownScrollView(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScrollDownScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollDownScrollView(Context context) {
        super(context);
    }

    // 重写滚动视图的onSizeChanged 将滚动到底部的代码放在视图高度发生变化时执行 以免还没调整好尺寸就移动到底部
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        View etv_createCases_des = findViewById(R.id.etv_createCases_des);

        View foucused = getFocusedChild();
        if (foucused != null) {
            View focus = findFoucused(foucused);
            if (focus == etv_createCases_des) {
                fullScroll(ScrollView.FOCUS_DOWN);
            }
        }
    }

    /**
     * Recurses through getFocusedChild. An EditTextView stops the descent even if it is a group, a
     * non-group view is returned as it is, and a group with no focused child ends the walk with
     * null.
     */
    private View findFoucused(View foucuse) {
        if (foucuse instanceof EditTextView) {
            return foucuse;
        } else if (foucuse instanceof ViewGroup) {
            View focus = ((ViewGroup) foucuse).getFocusedChild();
            return findFoucused(focus);
        }
        return foucuse;
    }

}
