/*
 * Binds ListDataBean consultations to item_consulation rows and serves as the click listener for
 * both tagged views in every row. getView styles the state label from replyType, loads the avatar,
 * and shows the message count, content and name. It tags the row background and the state label
 * with the position. onClick reads that tag back and reports MSGBOARD for a row tap when replyType
 * is not "2", or BUY for a label tap when it is. It passes the tapped view to MyClicker.
 */
package com.torlato.health4patient.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torlato.health4patient.R;
import com.torlato.health4patient.bean.ListDataBean;
import com.torlato.health4patient.utils.MyClicker;
import com.torlato.health4patient.widget.RoundImageView;

import java.util.List;

public class ConsulationAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Action codes handed to MyClicker.myClick, telling the caller which of the two tapped views
	 * triggered it.
	 */
	public final static int MSGBOARD = 1;
	public final static int BUY = 2;

	private List<ListDataBean> list;
	private Context context;
	private LayoutInflater inflater;
	private MyClicker myclick;

	public ConsulationAdapter(Context context, MyClicker myclick, List<ListDataBean> list) {
		this.context = context;
		this.myclick = myclick;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the bean, so callers needing data must read the list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ListDataBean bean = list.get(position);
		HoldView holdView = null;
		if (view == null) {
			view = inflater.inflate(R.layout.item_consulation, null);
			holdView = new HoldView();
			holdView.iv_head = (RoundImageView) view.findViewById(R.id.iv_head);
			holdView.tv_msgnum = (TextView) view.findViewById(R.id.tv_msgnum);
			holdView.tv_state = (TextView) view.findViewById(R.id.tv_state);
			holdView.tv_title = (TextView) view.findViewById(R.id.tv_title);
			holdView.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holdView.ll_background = (LinearLayout) view.findViewById(R.id.ll_background);
			view.setTag(holdView);
		} else {
			holdView = (HoldView) view.getTag();
		}
		/* 待答复 */
		if ("0".equals(list.get(position).replyType)) {
			holdView.tv_state.setText("待答复");
			holdView.tv_state.setTextColor(Color.parseColor("#fe0200"));
			// Setting a background color replaces any button drawable a recycled row got from the
			// "2" branch.
			holdView.tv_state.setBackgroundColor(Color.parseColor("#ffffff"));
		}
		/* 已答复 */
		else if ("1".equals(list.get(position).replyType)) {
			holdView.tv_state.setText("已答复");
			holdView.tv_state.setTextColor(Color.parseColor("#27c4bd"));
			holdView.tv_state.setBackgroundColor(Color.parseColor("#ffffff"));
		}
		/* 购买 */
		else if ("2".equals(list.get(position).replyType)) {
			holdView.tv_state.setText("购买");
			holdView.tv_state.setTextColor(Color.parseColor("#ffffff"));
			holdView.tv_state.setBackgroundResource(R.drawable.consulation_btn);
		}

		ImageLoader.getInstance().displayImage(bean.photo, holdView.iv_head);
		// For msgused 3 and msgtotal 10 the label ends in "3/10".
		holdView.tv_msgnum.setText("留言条数" + bean.msgused + "/" + bean.msgtotal);
		holdView.tv_title.setText(bean.consultContent);
		holdView.tv_name.setText(bean.name);

		holdView.ll_background.setOnClickListener(this);
		// The position tag is what onClick reads, and it is rewritten on every bind so recycled
		// views report their current item.
		holdView.ll_background.setTag(position);

		holdView.tv_state.setOnClickListener(this);
		holdView.tv_state.setTag(position);

		return view;
	}

	@Override
	public void onClick(View v) {
		// Both tagged views hold an Integer position, so the cast holds for the two ids handled; a
		// row tap is ignored for buy-state items, and a label tap counts only for them.
		int position = (Integer) v.getTag();
		switch (v.getId()) {
		case R.id.ll_background:
			if (!"2".equals(list.get(position).replyType)) {
				myclick.myClick(v, MSGBOARD);
			}
			break;
		case R.id.tv_state:
			if ("2".equals(list.get(position).replyType)) {
				myclick.myClick(v, BUY);
			}
			break;
		default:
			break;
		}
	}

	class HoldView {
		LinearLayout ll_background;
		RoundImageView iv_head;
		TextView tv_msgnum;
		TextView tv_state;
		TextView tv_title;
		TextView tv_name;
	}

}
