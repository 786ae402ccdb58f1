package com.torlato.health4patient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选的复选框组：组内任意层级的 CheckLayout 和单独的 CheckBox（不属于某个 CheckLayout 的）
 * 只能选中一个，选中一个时其余的取消。可以全部不选。成员在 XML 加载完成时收集。
 */
public class CheckBoxGroup extends LinearLayout implements CheckLayout.OnLayoutCheckedChangeListener,
		CompoundButton.OnCheckedChangeListener {
	/** CheckLayout 或 CheckBox，按布局顺序 */
	private final List<View> members = new ArrayList<View>();
	/** 取消其他成员时不再重复处理 */
	private boolean changing = false;

	public CheckBoxGroup(Context context) {
		super(context);
	}

	public CheckBoxGroup(Context context, AttributeSet attrs) {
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
			if (child instanceof CheckLayout) {
				members.add(child);
				((CheckLayout) child).setOnLayoutCheckedChangeListener(this);
			} else if (child instanceof CheckBox) {
				members.add(child);
				((CheckBox) child).setOnCheckedChangeListener(this);
			} else if (child instanceof ViewGroup) {
				collect((ViewGroup) child);
			}
		}
	}

	/**
	 * @return 选中的 CheckLayout 或 CheckBox 的 id，都没选中时为 -1
	 */
	public int getCheckedId() {
		for (View member : members) {
			if (isChecked(member)) {
				return member.getId();
			}
		}
		return -1;
	}

	private static boolean isChecked(View member) {
		if (member instanceof CheckLayout) {
			return ((CheckLayout) member).isChecked();
		}
		return ((CheckBox) member).isChecked();
	}

	private void uncheckOthers(View checked) {
		if (changing) {
			return;
		}
		changing = true;
		for (View member : members) {
			if (member != checked && isChecked(member)) {
				if (member instanceof CheckLayout) {
					((CheckLayout) member).setChecked(false);
				} else {
					((CheckBox) member).setChecked(false);
				}
			}
		}
		changing = false;
	}

	@Override
	public void onLayoutCheckedChanged(CheckLayout checkLayout, boolean isChecked) {
		if (isChecked) {
			uncheckOthers(checkLayout);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			uncheckOthers(buttonView);
		}
	}
}
