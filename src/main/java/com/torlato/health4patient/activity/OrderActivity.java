/*
 * Shows the patient's appointments under two tabs, replacing the fragment in one body container
 * with the unfinished or the ended list and logging an analytics event on each switch.
 */
package com.torlato.health4patient.activity;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.torlato.HealthBase.base.BaseFragment;
import com.torlato.health4patient.R;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.fragment.EndOrderFragment;
import com.torlato.health4patient.fragment.UnfinishedOrderFragment;
import com.umeng.analytics.MobclickAgent;

public class OrderActivity extends _BaseActivity implements
		RadioGroup.OnCheckedChangeListener
{

	@Override
	protected void initView()
	{
		inflateLaout(R.layout.fg_mine_reservation);
		setTitleStr("我的预约");
		findView();
	}

	private void findView()
	{
		RadioGroup rg_order_top = (RadioGroup) findViewById(R.id.rg_order_top);
		RadioButton rb_order_unfinished = (RadioButton) findViewById(R.id.rb_order_unfinished);
		rg_order_top.setOnCheckedChangeListener(this);
		// Checked after the listener is set, so onCheckedChanged runs once at start and loads the
		// unfinished list.
		rb_order_unfinished.setChecked(true);
	}

	private void changeBody(BaseFragment fragment)
	{
		changeFragment(R.id.ll_order_body, fragment);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		switch (checkedId)
		{
		case R.id.rb_order_unfinished:
			changeBody(new UnfinishedOrderFragment());
			MobclickAgent.onEvent(mContext, "order_unfinish");
			break;
		case R.id.rb_order_end:
			changeBody(new EndOrderFragment());
			MobclickAgent.onEvent(mContext, "order_end");
			break;
		}
	}
}
