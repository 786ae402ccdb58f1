/*
 * Shows system messages in swipeable rows, each with a hidden delete button that asks for
 * confirmation. The swipe base adapter calls generateView for a new row to inflate it and wire the
 * delete button. It then calls fillValues on each bind to set the text, the colors and the row
 * position. On confirm, the swiped row is closed and its position goes to OnDelMessageListener;
 * this adapter does not change the list itself.
 */
package com.torlato.health4patient.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torlato.HealthBase.widget.swipe.SwipeAdapter;
import com.torlato.HealthBase.widget.swipe.SwipeLayout;
import com.torlato.health4patient.R;
import com.torlato.health4patient.bean.MessageBean;
import com.torlato.health4patient.utils.PopUtils;

import java.util.List;

public class SystemMsgAdapter extends SwipeAdapter {

	private LayoutInflater inflater;
	private SwipeLayout swipeLayout;
	private Activity mActivity;
	private Resources resources;
	private List<MessageBean> list;
	private OnDelMessageListener onDelMessageListener;

	/**
	 * Receives the position of a message whose deletion the user confirmed.
	 */
	public interface OnDelMessageListener {
		void OnDelMessage(int position);
	}

	public SystemMsgAdapter(Activity activity, List<MessageBean> list, OnDelMessageListener onDelMessageListener) {
		mActivity = activity;
		inflater = LayoutInflater.from(activity);
		this.list = list;
		this.onDelMessageListener = onDelMessageListener;
		resources = activity.getResources();
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.sl_collection_item;
	}

	@SuppressLint("InflateParams")
	@Override
	public View generateView(final int position, final ViewGroup parent) {
		View v = inflater.inflate(R.layout.item_system_msg, null);
		swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
		TextView tv_collection_del = (TextView) v.findViewById(R.id.tv_collection_del);
		tv_collection_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int position = (Integer) v.getTag();

				// The confirm popup is shown against the list parent; its dismiss button only
				// closes the popup.
				final PopupWindow popup = PopUtils.showPopup(mActivity, parent, R.layout.popup_alert);
				View contentView = popup.getContentView();

				TextView textView = (TextView) contentView.findViewById(R.id.tv_pop_text);
				textView.setText("确认要删除？");

				contentView.findViewById(R.id.tv_alert_dismiss).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popup.dismiss();
					}
				});

				contentView.findViewById(R.id.tv_alert_query).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The swiped row is closed first, then the owner is told the position,
						// then the popup is dismissed.
						closeItem(position);
						onDelMessageListener.OnDelMessage(position);
						popup.dismiss();
					}
				});


			}
		});

		return v;
	}

	@Override
	public void fillValues(int position, View convertView) {

		TextView tv_systemMsg_type = (TextView) convertView.findViewById(R.id.tv_systemMsg_type);
		TextView tv_systemMsg_date = (TextView) convertView.findViewById(R.id.tv_systemMsg_date);
		TextView tv_systemMsg_content = (TextView) convertView.findViewById(R.id.tv_systemMsg_content);

		MessageBean messageBean = list.get(position);
		// The delete button reads the row's current position from here.
		convertView.findViewById(R.id.tv_collection_del).setTag(position);
		tv_systemMsg_type.setText(messageBean.getTitle());
		tv_systemMsg_date.setText(messageBean.getDate());
		tv_systemMsg_content.setText(messageBean.getContent());

		// Read messages get a grey title and date, and unread ones use the input text color; the
		// content color is never changed here.
		if (messageBean.isRead()) {
			tv_systemMsg_date.setTextColor(resources.getColor(R.color.text_grey));
			tv_systemMsg_type.setTextColor(resources.getColor(R.color.text_grey));
		} else {
			tv_systemMsg_date.setTextColor(resources.getColor(R.color.input_text));
			tv_systemMsg_type.setTextColor(resources.getColor(R.color.input_text));
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MessageBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
