/*
 * Shows the message-board list of consultations. initData fills the adapter with three locally
 * built rows and then requests /patient/getComments under key 45; a 200 reply replaces those rows.
 * Row buttons call back through myClick: type 1 registers the unread receiver the first time and
 * opens MsgBoardActivity, and the receiver later marks the last tapped row's replyType as "1". The
 * receiver is unregistered in onDestroy.
 */
package com.torlato.health4patient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.torlato.health4patient.R;
import com.torlato.health4patient.adapter.ConsulationAdapter;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.bean.GsonTypeOne;
import com.torlato.health4patient.bean.ListDataBean;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.utils.GsonUtil;
import com.torlato.health4patient.utils.MyClicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 留言板列表
 */
public class ConsulationActivity extends _BaseActivity implements MyClicker {

	private List<ListDataBean> list = new ArrayList<ListDataBean>();
	private ListView listview;
	private ConsulationAdapter adapter;
	private OnUnreadConsulationReceiver unreadConsulationReceiver;
	/**
	 * Index of the last tapped row; the unread receiver changes this row when its broadcast
	 * arrives.
	 */
	private int position;

	@Override
	protected void initView() {
		inflateLaout(R.layout.layout_consulation);
		setTitleStr("留言板");

		findViews();

        // Must follow findViews, because initData sets the adapter on listview.
        initData();
	}

	private void findViews() {
		listview = (ListView) findViewById(R.id.listview);
	}

	private void initData() {
		ListDataBean bean = new ListDataBean();
		bean.replyType = "0";
		bean.name = "张三";
		bean.photo = "http://img4.imgtn.bdimg.com/it/u=1519979105,1747027397&fm=21&gp=0.jpg";
		bean.msgtotal = "100";
		bean.msgused = "20";
		bean.consultContent = "食物过敏安全管理";
		ListDataBean bean1 = new ListDataBean();
		bean1.replyType = "1";
		bean1.name = "张三";
		bean1.photo = "http://img4.imgtn.bdimg.com/it/u=1519979105,1747027397&fm=21&gp=0.jpg";
		bean1.msgtotal = "100";
		bean1.msgused = "20";
		bean1.consultContent = "食物过敏安全管理";
		ListDataBean bean2 = new ListDataBean();
		bean2.replyType = "2";
		bean2.name = "张三";
		bean2.photo = "http://img4.imgtn.bdimg.com/it/u=1519979105,1747027397&fm=21&gp=0.jpg";
		bean2.msgtotal = "100";
		bean2.msgused = "20";
		bean2.consultContent = "食物过敏安全管理";
		list.add(bean);
		list.add(bean1);
		list.add(bean2);
		// The activity is both the context and the MyClicker that receives row button taps.
		adapter = new ConsulationAdapter(this, this, list);
		listview.setAdapter(adapter);

		getConsulation();
	}

	private void getConsulation() {
		UserBean userBean = mApp.getUserBean();
		String id = userBean.getId();
		Map<String ,String> params = new HashMap<String, String>();
		params.put("id", id);
		// Key 45 sends the reply to the case 45 branch of dispatcherResponse.
		requestGet(45, "/patient/getComments", params, null, true);
	}

	@Override
	protected void dispatcherResponse(int key, JSONObject response,
			Bundle takeBundle) {
		super.dispatcherResponse(key, response, takeBundle);
		switch (key) {
		case 45:
			// Parsed with Gson into GsonTypeOne. A status other than "200" shows the server
			// message and leaves the current rows untouched.
			GsonTypeOne bean = GsonUtil.GsonToBean(response.toString(), GsonTypeOne.class);
			String status = bean.status;
			if("200".equals(status)){
				list.clear();
				// A 200 reply with no data leaves the list empty.
				if (bean.data != null) {
					list.addAll(bean.data);
				}
				adapter.notifyDataSetChanged();
			}else {
				showToast(bean.msg);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(unreadConsulationReceiver != null){
			unregisterReceiver(unreadConsulationReceiver);
			unreadConsulationReceiver = null;
		}
	}

	@Override
	public void myClick(View view, int type) {
		// The tapped view's tag must hold the row index as an Integer.
		position = (Integer) view.getTag();
		String id = list.get(position).id;
		String replyType = list.get(position).replyType;
		switch (type) {
		case 1:
			// The filter is built on every tap but used only when the receiver is first
			// registered.
			IntentFilter filter = new IntentFilter("com.torlato.health4patient.activity.UnreadConsulationReceiver");
			// one receiver serves every row: it reads the last tapped position
			if (unreadConsulationReceiver == null) {
				unreadConsulationReceiver = new OnUnreadConsulationReceiver();
				registerReceiver(unreadConsulationReceiver, filter);
			}
			MsgBoardActivity.startMsgBoardActivity(mContext, id, replyType);
			break;

		case 2:
			showToast("购买");
			break;

		default:
			break;
		}
	}

	public class OnUnreadConsulationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Marks the row as replied so the adapter redraws it with replyType "1".
			list.get(position).replyType = "1";
			adapter.notifyDataSetChanged();
		}
		
	}
}
