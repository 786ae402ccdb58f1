package com.torlato.health4patient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以嵌套布局的单选组：布局里任意层级的 RadioButton 互斥，选中一个时其余的取消，
 * 并把选中按钮的 id 告诉监听者。按钮在 XML 加载完成时收集。
 */
public class RadioGroupLayout extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
	private final List<RadioButton> buttons = new ArrayList<RadioButton>();
	private OnCheckedChangeListener listener;
	private int checkedId = View.NO_ID;
	/** 取消其他按钮时不再重复处理 */
	private boolean changing = false;

	public RadioGroupLayout(Context context) {
		super(context);
	}

	public RadioGroupLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		collect(this);
	}

	private void collect(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof RadioButton) {
				RadioButton rb = (RadioButton) child;
				buttons.add(rb);
				rb.setOnCheckedChangeListener(this);
				if (rb.isChecked()) {
					// XML 里预先选中的按钮：只保留最后一个
					check(rb);
				}
			} else if (child instanceof ViewGroup) {
				collect((ViewGroup) child);
			}
		}
	}

	private void check(RadioButton checked) {
		changing = true;
		for (RadioButton rb : buttons) {
			if (rb != checked && rb.isChecked()) {
				rb.setChecked(false);
			}
		}
		changing = false;
		checkedId = checked.getId();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (changing || !isChecked) {
			return;
		}
		check((RadioButton) buttonView);
		if (listener != null) {
			listener.onCheckedChanged(this, checkedId);
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	public interface OnCheckedChangeListener {
		void onCheckedChanged(RadioGroupLayout group, int checkedId);
	}
}
