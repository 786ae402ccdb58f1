/*
 * Lets the user pick tags from a server list and sends back the chosen ids by broadcast. It loads
 * all tags (request 46) and marks each one unselected. It then marks the preselected ones, either
 * from comma-separated ids in the intent or, when that extra is empty, from the user's saved tags
 * (request 47). Selection lives in each item's articletag ("1" selected, "0" not): the adapter
 * callback toggles it and the Done button reads it.
 */
package com.torlato.health4patient.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.torlato.health4patient.R;
import com.torlato.health4patient.adapter.SetTagAdapter;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.bean.GsonTypeOne;
import com.torlato.health4patient.bean.ListDataBean;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.utils.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设置标签
 */
public class SetTagActivity extends _BaseActivity implements SetTagAdapter.SetTagInterface {
	public static final String EXTRA_TAG = "Taglist";

	private ListView listview;
	/**
	 * Handed to the adapter by reference, so changing items and then calling notifyDataSetChanged
	 * refreshes the rows.
	 */
	private List<ListDataBean> list = new ArrayList<>();
	private SetTagAdapter adapter;
	/**
	 * Built on Done from the selected ids.
	 */
	private String ids = "";

	@Override
	protected void initView() {
		inflateLaout(R.layout.ac_settag);
		setTitleStr("设置标签");
		setTitleRight("完成");
		findViews();
		initData();
	}

	private void findViews() {
		listview = (ListView) findViewById(R.id.listview);
	}

	private void initData() {
		adapter = new SetTagAdapter(mContext, list, this);
		listview.setAdapter(adapter);
		getTagList();
	}

	private void getTagList() {
		Map<String, String> params = new HashMap<>();
		// Only the catalogue is requested here. Request 47 is sent after 46 succeeds, so saved
		// tags are matched against a loaded list.
		requestGet(46, "/patient/getLable", params, null, true, false);

	}

	private void getTagSelect() {
		UserBean user = mApp.getUserBean();
		if (user == null) // 刚注册、尚未登录：还没有已选标签
			return;
		String id = user.getId();
		Map<String, String> params = new HashMap<>();
		params.put("id", id);
		requestGet(47, "/patient/getMyLable", params,
				null, true, false);

	}

	@Override
	protected void dispatcherResponse(int taskflag, JSONObject jsonObject,
			Bundle bundle) {
		// The base class sees the response first, and both flags parse into the same GsonTypeOne
		// shape.
		super.dispatcherResponse(taskflag, jsonObject, bundle);
		GsonTypeOne request = GsonUtil.GsonToBean(jsonObject.toString(),
				GsonTypeOne.class);
		String status = request.status;

		switch (taskflag) {
		case 46:
			if ("200".equals(status)) {
				list.addAll(request.data);
				for (int i = 0; i < list.size(); i++) {
					// Every item starts unselected before any preselection is applied.
					list.get(i).articletag = "0";

				}
				adapter.notifyDataSetChanged();
				String str = getIntent().getStringExtra(EXTRA_TAG);
				// An empty extra means the server is asked for saved tags. Otherwise, for example,
				// "3,7" marks the items with id 3 and 7, and ids not in the list are ignored.
				if ("".equals(str)) {
					getTagSelect();
				} else {

					String strs[] = str.split(",");
					for (int i = 0; i < strs.length; i++) {
						String id = strs[i];
						for (int j = 0; j < list.size(); j++) {
							String tagid = list.get(j).id;
							if (id.equals(tagid)) {
								list.get(j).articletag = "1";

							}
						}
					}

					adapter.notifyDataSetChanged();
				}
			} else {
				showToast(request.msg);
			}
			break;
		case 47:
			if ("200".equals(status)) {
				List<ListDataBean> mytaglist = request.data;
				for (int i = 0; i < mytaglist.size(); i++) {
					String id = mytaglist.get(i).id;
					for (int j = 0; j < list.size(); j++) {
						String tagid = list.get(j).id;
						// Saved tags with a null id are skipped.
						if (id != null && id.equals(tagid)) {
							list.get(j).articletag = "1";

						}
					}
				}
				adapter.notifyDataSetChanged();
			} else {
				showToast(request.msg);
			}
			break;

		}
	}

	/***
	 * 设置标签入口
	 * 
	 * @param context
	 * @param tagIds
	 */
	public static void startSetTagActivity(Context context, String tagIds) {
		Intent intent = new Intent(context, SetTagActivity.class);
		intent.putExtra(EXTRA_TAG, tagIds);
		context.startActivity(intent);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 完成
		case R.id.ll_title_right:
			List<String> idlist = new ArrayList<>();
			for (int i = 0; i < list.size(); i++) {
				String articletag = list.get(i).articletag;
				if ("1".equals(articletag)) {
					String id = list.get(i).id;
					idlist.add(id);
				}
			}
			// Example: selected ids 3 and 7 give "3,7". With nothing selected, ids keeps its
			// initial "".
			for (int i = 0; i < idlist.size(); i++) {
				if (i == 0) {
					ids = idlist.get(i);
				} else {
					ids = ids +","+idlist.get(i) ;
				}
			
			}
			// The result is returned by a broadcast with this action string, so a receiver must be
			// registered for it.
			Intent intent = new Intent("com.torlato.health4patient.fragment.SelectTagReceiver");
			intent.putExtra(EXTRA_TAG, ids);
			sendBroadcast(intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void setTagInterface(View view, int flag, CheckBox cb) {
		// The row position comes from the view's tag. The toggle follows the checkbox's current
		// state, so articletag and the checkbox change together.
		int position = (Integer) view.getTag();
		switch (flag) {
		// 当前标签
		case 1:

			if (cb.isChecked()) {
				list.get(position).articletag = "0";
				cb.setChecked(false);
			} else {
				list.get(position).articletag = "1";
				cb.setChecked(true);
			}

			break;
		default:
			break;
		}
	}
}
