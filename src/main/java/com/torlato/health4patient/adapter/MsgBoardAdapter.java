/*
 * Shows a message board as a chat-style list: kind 0 messages use the right-side layout and kind 1
 * messages the left-side one, and each message is text, a picture or a voice clip depending on its
 * type. getItemViewType maps kind to view type, so getView only receives recycled views that were
 * inflated for the same kind. Child views are cached in a HoldView tag. On each bind getView
 * decides whether to show a time label by comparing the message date with the current time and
 * with the previous message. It also attaches a voice play listener built from the message's
 * voice, its kind and the row's voice icon.
 */
package com.torlato.health4patient.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torlato.HealthBase.utils.TimeUtils;
import com.torlato.health4patient.R;
import com.torlato.health4patient.bean.MsgBoardBean;
import com.torlato.health4patient.utils.MyClicker;
import com.torlato.health4patient.utils.VoidcePlayClickListener;
import com.torlato.health4patient.widget.RoundImageView;

import java.util.List;

public class MsgBoardAdapter extends BaseAdapter{
	private List<MsgBoardBean> msgList;
	private MyClicker myclick;
	private Context context;
	private LayoutInflater inflater;
	public MsgBoardAdapter(Context context,MyClicker myclick,List<MsgBoardBean> msgList){
		this.context = context;
		this.myclick = myclick;
		this.msgList = msgList;	
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return msgList.size();
	}

	@Override
	public Object getItem(int position) {
		return msgList.get(position);
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	@Override
	public int getItemViewType(int position) {
		// Kinds other than 0 and 1 keep IGNORE_ITEM_VIEW_TYPE, which tells the list not to recycle
		// that row's view.
		int itemViewType = IGNORE_ITEM_VIEW_TYPE ;
		MsgBoardBean item = msgList.get(position) ;
		switch (item.getKind()) {
		case 0:
			itemViewType = 0 ;
			break;
		case 1:
			itemViewType = 1 ;
			break;
		}
		return itemViewType ;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HoldView hold;
		final MsgBoardBean msgBoardBean = msgList.get(position);
		// The layout is chosen from the kind only when inflating, which is safe because recycling
		// is already split by kind.
		if (convertView == null) {
			hold = new HoldView();
			int itemType = msgBoardBean.getKind();
			if(0==itemType){
				convertView = LayoutInflater.from(context).inflate(R.layout.item_msg_right, null);
			}else if(1==itemType){
				convertView = LayoutInflater.from(context).inflate(R.layout.item_msg_left, null);
			}
			// A failed lookup or cast is printed, leaving that field and any later holder fields
			// null.
			try {
				hold.iv_userhead = (RoundImageView) convertView.findViewById(R.id.iv_userhead);
				hold.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				hold.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
				hold.rl_voice = (RelativeLayout) convertView.findViewById(R.id.rl_voice);
				hold.tv_voive = (TextView) convertView.findViewById(R.id.tv_voive);
				hold.rl_voice_length = (RelativeLayout) convertView.findViewById(R.id.rl_voice_length);
				hold.iv_voice = (ImageView) convertView.findViewById(R.id.iv_voice);
				hold.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			convertView.setTag(hold);
		} else {
			hold = (HoldView) convertView.getTag();
		}
		// The voice click listener is set on every bind, so a recycled row plays its own voice.
		hold.rl_voice.setOnClickListener(new VoidcePlayClickListener(hold.iv_voice, msgBoardBean.getVoice(), context,msgBoardBean.getKind()));
		// Builds the current time with TimeUtils and compares it with the message date; an empty
		// result hides the label.
		final String time = TimeUtils.getYMDHMS(TimeUtils.getTestMilliscond());
		String date = msgBoardBean.getDate();
		String timeText = TimeUtils.getRecentlyTime(time, date);
		if("".equals(timeText)){
			hold.tv_time.setVisibility(View.GONE);
		}else{
			// Past the first row, getRecentlyTime of this date against the previous message's date
			// must also be non-empty, or the label is hidden. The text shown is still the one
			// computed against the current time. The first row shows the label whenever the first
			// check passes.
			if(position>0){
				String thisDate = msgList.get(position).getDate();
				String previousDate = msgList.get(position-1).getDate();
				String previousTimeText = TimeUtils.getRecentlyTime(thisDate, previousDate);
				if("".equals(previousTimeText)){
					hold.tv_time.setVisibility(View.GONE);
				}else{
					hold.tv_time.setVisibility(View.VISIBLE);
					hold.tv_time.setText(timeText);
				}
			}else{
				hold.tv_time.setVisibility(View.VISIBLE);
				hold.tv_time.setText(timeText);
			}
		}
		
		// The type is compared as a string: "0" is text, "2" is a picture and "1" is voice. Any
		// other type leaves the views' visibility as the recycled row had it.
		String type = msgBoardBean.getType()+"";
		if("0".equals(type)){
			hold.tv_content.setVisibility(View.VISIBLE);
			hold.iv_pic.setVisibility(View.GONE);
			hold.rl_voice.setVisibility(View.GONE);
			hold.tv_content.setText(msgBoardBean.getContent());
		}else if("2".equals(type)){
			hold.tv_content.setVisibility(View.GONE);
			hold.iv_pic.setVisibility(View.VISIBLE);
			// A picture just sent is decoded from its local file; one reloaded from the server is
			// loaded from its address.
			if (msgBoardBean.getImage().contains("://")) {
				ImageLoader.getInstance().displayImage(msgBoardBean.getImage(), hold.iv_pic);
			} else {
				// Cancelling stops a pending ImageLoader request from an earlier bind of this view
				// from overwriting the local bitmap.
				ImageLoader.getInstance().cancelDisplayTask(hold.iv_pic);
				hold.iv_pic.setImageBitmap(BitmapFactory.decodeFile(msgBoardBean.getImage()));
			}
			hold.rl_voice.setVisibility(View.GONE);
		}else if("1".equals(type)){
			hold.tv_content.setVisibility(View.GONE);
			hold.iv_pic.setVisibility(View.GONE);
			hold.rl_voice.setVisibility(View.VISIBLE);
			// Shows the seconds followed by a double quote, so 12 is shown as 12".
			hold.tv_voive.setText(msgBoardBean.getSeconds()+"\"");
		}
		return convertView;
	}

	class HoldView {
		RoundImageView iv_userhead;
		TextView tv_content;
		ImageView iv_pic;
		RelativeLayout rl_voice;
		TextView tv_voive;
		RelativeLayout rl_voice_length;
		ImageView iv_voice;
		TextView tv_time;
	}
	
}
