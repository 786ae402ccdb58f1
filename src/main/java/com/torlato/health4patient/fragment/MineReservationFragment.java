/*
 * Shows the patient's reservations with a two-button radio group at the top that swaps the
 * ll_order_body container between an unfinished-orders fragment and an ended-orders fragment.
 * Every check change builds a new fragment, so switching back to a tab loads it again from
 * scratch.
 */
package com.torlato.health4patient.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torlato.HealthBase.base.BaseFragment;
import com.torlato.health4patient.R;
import com.torlato.health4patient.base._BaseFramgnet;
import com.umeng.analytics.MobclickAgent;

public class MineReservationFragment extends _BaseFramgnet implements
		RadioGroup.OnCheckedChangeListener {

	private View views;
	private RadioGroup rg_order_top;
	private RadioButton rb_order_unfinished;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fg_mine_reservation, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		views = getView();

		// The title is set here, and the base-class helpers hide the left title control; the right
		// title view is hidden further down when it exists.
		setTitleStr("我的预约");
		hintTitleLeft();

		
		findViews();
		TextView tv = getTitleRight0();
		if (tv != null)
			tv.setVisibility(View.GONE);
	}

	private void findViews() {
		rg_order_top = (RadioGroup) views.findViewById(R.id.rg_order_top);
		rb_order_unfinished = (RadioButton) views
				.findViewById(R.id.rb_order_unfinished);

		rg_order_top.setOnCheckedChangeListener(this);

		// The listener is attached before this call so that the check can reach onCheckedChanged
		// and put the first body in place.
		rb_order_unfinished.setChecked(true);
	}

	private void changeBody(BaseFragment fragment) {
		changeFragment(R.id.ll_order_body, fragment);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_order_unfinished:
			changeBody(new UnfinishedOrderFragment());
			break;
		case R.id.rb_order_end:
			changeBody(new EndOrderFragment());
			// An analytics event is recorded only when the ended-orders tab is chosen.
			MobclickAgent.onEvent(mContext,"order_cloud");
			break;
		}
	}

}
