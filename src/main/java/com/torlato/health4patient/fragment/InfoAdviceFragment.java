/*
 * Shows the current user's consultation list. Once the activity exists it binds an adapter to a
 * shared list and requests the list from the server under request key 45. On a reply with status
 * "200" it replaces the list contents and refreshes the adapter. Button clicks in a row come back
 * through myClick with the row position in the view's tag, and the message-board button opens that
 * consultation's board.
 */
package com.torlato.health4patient.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.torlato.health4patient.R;
import com.torlato.health4patient.activity.MsgBoardActivity;
import com.torlato.health4patient.adapter.ConsulationAdapter;
import com.torlato.health4patient.base._BaseFramgnet;
import com.torlato.health4patient.bean.GsonTypeOne;
import com.torlato.health4patient.bean.ListDataBean;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.utils.MyClicker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 资讯页的"咨询"栏：当前用户的图文咨询列表，点击进入留言板
 */
public class InfoAdviceFragment extends _BaseFramgnet implements MyClicker {

	/**
	 * One list instance is shared with the adapter for the fragment's lifetime. It is cleared and
	 * refilled in place, never replaced, so the adapter keeps seeing the same data.
	 */
	private final List<ListDataBean> list = new ArrayList<ListDataBean>();
	private ConsulationAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fg_infoadvice, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		hintTitle();
		ListView listview = (ListView) getView().findViewById(R.id.listview);
		adapter = new ConsulationAdapter(mContext, this, list);
		listview.setAdapter(adapter);
		// The request is sent only after the adapter is attached, so the response branch can call
		// notifyDataSetChanged on it.
		getConsulation();
	}

	private void getConsulation() {
		UserBean userBean = mApp.getUserBean();
		// With no logged-in user no request is sent and the list stays empty.
		if (userBean == null) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", userBean.getId());
		// Key 45 ties this request to the matching branch in dispatcherResponse.
		requestGet(45, "/patient/getComments", params, null, true);
	}

	@Override
	protected void dispatcherResponse(int key, JSONObject response, Bundle takeBundle) {
		super.dispatcherResponse(key, response, takeBundle);
		// Replies for other keys get only the base-class handling above.
		if (key == 45) {
			GsonTypeOne bean = new Gson().fromJson(response.toString(), GsonTypeOne.class);
			// Any status other than "200" leaves the old rows on screen and shows the server
			// message.
			if ("200".equals(bean.status)) {
				list.clear();
				// A null data array on success gives an empty list rather than an exception.
				if (bean.data != null) {
					list.addAll(bean.data);
				}
				adapter.notifyDataSetChanged();
			} else {
				showToast(bean.msg);
			}
		}
	}

	@Override
	public void myClick(View view, int type) {
		// The tag must be an Integer within the list's current range, or the cast or get throws.
		ListDataBean bean = list.get((Integer) view.getTag());
		if (type == ConsulationAdapter.MSGBOARD) {
			MsgBoardActivity.startMsgBoardActivity(mContext, bean.id, bean.replyType);
		}
	}
}
