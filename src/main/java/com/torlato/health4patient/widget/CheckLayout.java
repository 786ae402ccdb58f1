/*
 * A compound row that pairs a label with a CheckBox; tapping the row toggles the box. The label
 * text and the starting state come from the checkLayout XML attributes. Once a listener is set,
 * each change of checked state is reported to it, whether it comes from a row tap, a tap on the
 * box or setChecked.
 */
package com.torlato.health4patient.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlato.health4patient.R;

public class CheckLayout extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private TextView tv_checkLayout;
	private CheckBox cb_checkLayout;
	private OnLayoutCheckedChangeListener listener;

	public boolean isChecked() {
		return cb_checkLayout.isChecked();
	}

	public void setChecked(boolean b) {
		cb_checkLayout.setChecked(b);
	}

	public CheckLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The views must be inflated before the attributes are read, because both attribute cases
		// write to them.
		initLayout(context);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.checkLayout);
		int indexCount = typedArray.getIndexCount();
		for (int i = 0; i < indexCount; i++) {
			int attr = typedArray.getIndex(i);
			switch (attr) {
			case R.styleable.checkLayout_check_text:
				CharSequence title = typedArray.getText(attr);
				tv_checkLayout.setText(title);
				break;
			case R.styleable.checkLayout_check_checked:
				boolean isCheck = typedArray.getBoolean(attr, false);
				cb_checkLayout.setChecked(isCheck);
				break;
			default:
				break;
			}
		}
		typedArray.recycle();
	}

	private void initLayout(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.l_check_layout, this);
		LinearLayout ll_checkLayout = (LinearLayout) view.findViewById(R.id.ll_checkLayout);
		tv_checkLayout = (TextView) view.findViewById(R.id.tv_checkLayout);
		cb_checkLayout = (CheckBox) view.findViewById(R.id.cb_checkLayout);

		// A row click flips the box, and the box's own change listener then notifies the layout
		// listener.
		ll_checkLayout.setOnClickListener(this);
		cb_checkLayout.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		cb_checkLayout.setChecked(!cb_checkLayout.isChecked());
	}

	public CharSequence getText() {
		return tv_checkLayout.getText();
	}

	public void setOnLayoutCheckedChangeListener(OnLayoutCheckedChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The listener is still null while the constructor applies check_checked, so the starting
		// state is never reported.
		if (listener != null) {
			listener.onLayoutCheckedChanged(this, isChecked);
		}
	}

	public interface OnLayoutCheckedChangeListener {
		public void onLayoutCheckedChanged(CheckLayout checkLayout, boolean isChecked);
	}
}
