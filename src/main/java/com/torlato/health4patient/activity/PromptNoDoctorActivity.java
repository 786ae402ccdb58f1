/*
 * Shows a fixed prompt page, inflating its layout in initView; findViews does no work.
 */
package com.torlato.health4patient.activity;

import com.torlato.health4patient.R;
import com.torlato.health4patient.base._BaseActivity;

/**
 * 未找到该医生的提示页
 * 
 */

public class PromptNoDoctorActivity extends _BaseActivity
{
	@Override
	protected void initView()
	{
		inflateLaout(R.layout.ac_promp_nodoctor);
		findViews();
	}

	private void findViews()
	{
	}
}
