/*
 * Shows the screen titled for following doctors: initView inflates the layout and sets the title,
 * and no views are looked up.
 */
package com.torlato.health4patient.activity;

import com.torlato.health4patient.R;
import com.torlato.health4patient.base._BaseActivity;

public class SearchAttentionActivity extends _BaseActivity {
	
	 
	@Override
	protected void initView() {
		inflateLaout(R.layout.searchattentionactivity);
		setTitleStr("关注医生");

		findViews();
	}
	 

	private void findViews() {
	}
 
}
