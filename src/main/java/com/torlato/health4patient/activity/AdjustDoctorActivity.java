/*
 * Lists recommended doctors ten per page, with pull-up paging and a department filter in the title
 * bar. page, isMore and content are shared by the paging and filter paths: pulling up appends the
 * next page, while picking a department resets to page 1 and replaces the list. Department names
 * are fetched into classifylist and shown in a popup grid whose taps come back through myClick.
 * Both requests return through dispatcherResponse, which parses every reply into one GsonTypeOne.
 */
package com.torlato.health4patient.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlato.HealthBase.utils.PullToRefreshViewUtils;
import com.torlato.health4patient.R;
import com.torlato.health4patient.adapter.AdjustDoctorListAdapter;
import com.torlato.health4patient.adapter.ShowClassifyDocAdapter;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.bean.GsonTypeOne;
import com.torlato.health4patient.bean.ListDataBean;
import com.torlato.health4patient.utils.GsonUtil;
import com.torlato.health4patient.utils.MyClicker;
import com.torlato.health4patient.utils.PopUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 推荐医生列表，可按科室筛选
 */
public class AdjustDoctorActivity extends _BaseActivity implements MyClicker,PullToRefreshBase.OnRefreshListener2<ListView>{

	private PullToRefreshListView ptrlist;
	private ListView lv_mineDoctor_list;
	private List<ListDataBean> doctorList=new ArrayList<ListDataBean>();
	private TextView tv_title_right;
	private AdjustDoctorListAdapter adapter;
	private PopupWindow popwindow = null;
	private GridView gridview;
	private ArrayList<ListDataBean> classifylist = new ArrayList<ListDataBean>();
	/**
	 * Next page to request; it advances after a non-empty reply, and also after an empty reply to
	 * the first page.
	 */
	private int page=1;
	/**
	 * True while appending from a pull-up; set false after a department pick so that the next
	 * reply replaces the list.
	 */
	private boolean isMore=false;
	/**
	 * Current department filter, an empty string until a department is picked.
	 */
	private String content="";

	@Override
	protected void initView() {
		inflateLaout(R.layout.ac_adjust_doclist);
		setTitleStr("推荐医生");
		setTitleRight("全部科室");
		findViews();
		setData();
	}

	private void findViews() {
		ptrlist= (PullToRefreshListView) findViewById(R.id.ptrlist);
		lv_mineDoctor_list=ptrlist.getRefreshableView();
		tv_title_right= (TextView) findViewById(R.id.tv_title_right);
		PullToRefreshViewUtils.setText(ptrlist, this,PullToRefreshViewUtils.PULL_FROM_END);
		ptrlist.setOnRefreshListener(this);
	}

	private void setData() {
		Drawable nav_up = getResources().getDrawable(R.drawable.up_arrow);
		// setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are set
		// from its minimum size.
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
				nav_up.getMinimumHeight());
		tv_title_right.setCompoundDrawables(null, null, nav_up, null);
		tv_title_right.setSingleLine(true);
		tv_title_right.setEllipsize(TextUtils.TruncateAt.END);
		// Long department names are cut with an ellipsis at ten ems.
		tv_title_right.setMaxEms(10);
		adapter=new AdjustDoctorListAdapter(mAppContext,doctorList);
		lv_mineDoctor_list.setAdapter(adapter);
		getAdjustDoctor(content, page+"");
	}

	/** 获取推荐医生 */
	private void getAdjustDoctor(String content ,String curPage) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("deparName", content);
		params.put("curPage", curPage);
		// Page size is fixed at ten.
		params.put("pageNum", "10");
		requestGet(52, "/patient/getTemp", params, null, true,false);
	}

	/** 获取种类 */
	private void getClassifyDoc() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", "1");
		requestGet(51, "/getDepars1", params, null, true,false);
	}

	@Override
	public void onError(VolleyError error) {
		super.onError(error);
		// Stops the refresh indicator on failure; the background alpha is reset only once a popup
		// has been created.
		ptrlist.onRefreshComplete();
		if(popwindow!=null){
			PopUtils.backgroundAlpha(mActivity, 1f);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Requests the current value of page, which the previous reply has already advanced.
		isMore=true;
		getAdjustDoctor(content, page+"");
	}

	@Override
	public void myClick(View view, int type) {
		// The view's tag holds its index in classifylist, so the adapter must set the tag before
		// any tap.
		int position = (Integer) view.getTag();
		switch (type) {
			case 1:
				popwindow.dismiss();
				content = classifylist.get(position).name;
				tv_title_right.setText(content);
				isMore=false;
				// Resetting page and isMore makes the next reply replace the list: page 1 is
				// requested, and when the reply arrives page becomes 2.
				page=1;
				getAdjustDoctor(content,page+"");
				break;
			default:
				break;
		}
	}

	@Override
	protected void dispatcherResponse(int key, JSONObject response, Bundle takeBundle) {
		super.dispatcherResponse(key, response, takeBundle);
		// Every reply ends the pull-to-refresh state, whichever request it answers.
		ptrlist.onRefreshComplete();
		GsonTypeOne bean = GsonUtil.GsonToBean(response.toString(),
				GsonTypeOne.class);
		String status=bean.status;
		switch (key) {
			case 51://科室种类
				if("200".equals(status)){
					// Appends to the cached departments. The click handler fetches only while the
					// cache is empty, so this runs once per screen unless the first fetch returned
					// nothing.
					classifylist.addAll(bean.data);
					gridview.setAdapter(new ShowClassifyDocAdapter(mActivity,classifylist,this));
					popwindow.showAsDropDown(findViewById(R.id.rl_navigation));
				}else{
					showToast(bean.msg);
				}
				break;
			case 52://推荐医生
				if("200".equals(status)){
					// An empty page after the first shows "no more" and leaves page unchanged; an
					// empty first page still clears the list. For example, if page 3 comes back
					// empty, the toast shows, page stays 3, and the next pull-up asks for page 3
					// again.
					if(bean.data.size()==0&&page!=1){
						showToast(getString(R.string.nomore_data));
					}else{
						page++;
						if(!isMore){
							doctorList.clear();
						}
						doctorList.addAll(bean.data);
						adapter.notifyDataSetChanged();
					}
				}else{
					showToast(bean.msg);
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.ll_title_right://切换种类
				// A new popup is created on each tap. With cached departments it shows at once;
				// otherwise it is shown when the department reply arrives.
				popwindow = PopUtils.showClassifyDoctor(mActivity, getBodyView());
				gridview = (GridView) popwindow.getContentView().findViewById(R.id.gridview);
				if (classifylist.size() != 0) {
					gridview.setAdapter(new ShowClassifyDocAdapter(mActivity,classifylist,this));
					popwindow.showAsDropDown(findViewById(R.id.rl_navigation));
				} else {
					getClassifyDoc();
				}
				break;
		}
	}
}
