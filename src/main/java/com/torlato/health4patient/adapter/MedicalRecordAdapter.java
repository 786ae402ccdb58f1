/*
 * Lists medical records as swipeable rows with a delete action behind the swipe. Through
 * SwipeAdapter, generateView builds a row and wires its delete button, fillValues binds a record's
 * title, creation date and description into it, and getSwipeLayoutResourceId names the child that
 * acts as the swipe layout. Deleting goes through a confirmation popup. Only on confirmation is
 * the row index passed to the OnDelMedicalRecordListener given at construction, and the adapter
 * never removes anything from its own list.
 */
package com.torlato.health4patient.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torlato.HealthBase.widget.swipe.SwipeAdapter;
import com.torlato.HealthBase.widget.swipe.SwipeLayout;
import com.torlato.health4patient.R;
import com.torlato.health4patient.bean.CasesBean;
import com.torlato.health4patient.utils.PopUtils;

import java.util.List;

public class MedicalRecordAdapter extends SwipeAdapter {
	private LayoutInflater inflater;
	private OnDelMedicalRecordListener onDelMedicalRecordListener;
	private Activity mActivity;
	private SwipeLayout swipeLayout;
	private List<CasesBean> list;

	/**
	 * Receives the row index after the user confirms; removing the record and refreshing the list
	 * are left to the implementer.
	 */
	public interface OnDelMedicalRecordListener {
		void OnDelMedicalRecord(int position);
	}

	public MedicalRecordAdapter(Activity activity,List<CasesBean> casesBeanList,
			OnDelMedicalRecordListener onDelMedicalRecordListener) {
		inflater = LayoutInflater.from(activity);
		this.mActivity = activity;
		this.onDelMedicalRecordListener = onDelMedicalRecordListener;
		this.list = casesBeanList;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.sl_medicalRecord_item;
	}

	@SuppressLint("InflateParams")
	@Override
	public View generateView(final int position, final ViewGroup parent) {
		View v = inflater.inflate(R.layout.item_medical_record, null);
		// Only the layout of the most recently generated row is kept here.
		swipeLayout = (SwipeLayout) v
				.findViewById(getSwipeLayoutResourceId(position));
		TextView tv_medicalRecord_del = (TextView) v
				.findViewById(R.id.tv_medicalRecord_del);
		tv_medicalRecord_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index is read from the clicked view's place in the list at click time, not
				// from generateView's position, so it matches the row as it stands when tapped.
				// This requires parent to be an AdapterView.
				final int row = ((AdapterView<?>) parent).getPositionForView(v);
				// The cancel button only closes the popup; the confirm button reports the row and
				// then closes it.
				final PopupWindow popup = PopUtils.showPopup(mActivity, parent, R.layout.popup_alert);
				View contentView = popup.getContentView();
				TextView tv_pop_content = (TextView) contentView.findViewById(R.id.tv_pop_text);
				tv_pop_content.setText("确认要删除？");
				TextView tv_alert_dismiss = (TextView) contentView.findViewById(R.id.tv_alert_dismiss);
				tv_alert_dismiss.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						popup.dismiss();
					}
				});
				TextView tv_alert_query = (TextView) contentView.findViewById(R.id.tv_alert_query);
				tv_alert_query.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onDelMedicalRecordListener.OnDelMedicalRecord(row);
						popup.dismiss();
					}
				});
				
			}
		});
		return v;
	}

	@Override
	public void fillValues(int position, View convertView) {
		// There is no holder here, so the child views are looked up again on every bind.
		TextView tv_medicalRecord_name = (TextView) convertView.findViewById(R.id.tv_medicalRecord_name);
		TextView tv_medicalRecord_date = (TextView) convertView.findViewById(R.id.tv_medicalRecord_date);
		TextView tv_medicalRecord_des = (TextView) convertView.findViewById(R.id.tv_medicalRecord_des);
		CasesBean casesBean = list.get(position);
		tv_medicalRecord_name.setText(casesBean.getTitle());
		tv_medicalRecord_date.setText(casesBean.getCreateDate());
		tv_medicalRecord_des.setText(casesBean.getDesciption());
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public CasesBean getItem(int position) {
		return list.get(position);
	}
}
