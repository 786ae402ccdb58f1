/*
 * Fills the base activity's content with a page titled 系统消息 that shows the intent's "message"
 * extra as text.
 */
package com.torlato.health4patient.activity;

import android.widget.TextView;

import com.torlato.health4patient.R;
import com.torlato.health4patient.base._BaseActivity;

/**
 * 添加医生已完成的系统消息：显示消息内容（SystemMsgActivity 以 "message" 传入）
 */
public class SysMsgAddFinishActivity extends _BaseActivity {

	@Override
	protected void initView() {
		inflateLaout(R.layout.ac_show_message);
		setTitleStr("系统消息");
		TextView message_text_view = (TextView) findViewById(R.id.message_text_view);
		message_text_view.setText(getIntent().getStringExtra("message"));
	}
}
