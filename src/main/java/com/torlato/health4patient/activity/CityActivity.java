/*
 * Shows the cities of one province in an indexed list with search, and broadcasts the city the
 * user taps. initView requests the cities for the province id passed in the Intent. On success the
 * full list is kept in cityList and a copy goes to ConverterTast, which sorts it in the
 * background, indexes each city in cityNameMap by name and by pinyin, then shows it through a
 * CityAdapter over list. Pressing Enter in the search box runs SearchTask against cityNameMap, and
 * its result is fed back through ConverterTast, so list holds what is displayed.
 */
package com.torlato.health4patient.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;

import com.torlato.HealthBase.net.TypeMap;
import com.torlato.HealthBase.utils.FilterExpressionWatcher;
import com.torlato.HealthBase.utils.converter2pinyin.ConverterBean;
import com.torlato.HealthBase.utils.converter2pinyin.ConverterPinyinTool;
import com.torlato.health4patient.R;
import com.torlato.health4patient.adapter.CityAdapter;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.bean.CityBean;
import com.torlato.health4patient.net.JsonHandler;
import com.torlato.health4patient.utils.Utility;
import com.torlato.health4patient.widget.indexablelistview.IndexableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 功能描述：选择城市
 * 
 */
public class CityActivity extends _BaseActivity implements AdapterView.OnItemClickListener, View.OnKeyListener {
	private IndexableListView ilv_city_list;

	/**
	 * Cities currently displayed; ConverterTast.onPostExecute rewrites it, and onItemClick indexes
	 * into it.
	 */
	private List<CityBean> list = new ArrayList<CityBean>();

	public static final String EXTRA_CHOOSED_CITY = "ChoosedCity";
	public static final String EXTRA_PROVINCE_ID = "ProvinceId";

	private EditText et_city_search;

	// 存放所有城市
	private List<CityBean> cityList = new ArrayList<CityBean>();
	// 通过城市名称获得城市类
	private Map<String, CityBean> cityNameMap = new HashMap<String, CityBean>();

	/**
	 * Pinyin tool built from the last list ConverterTast processed; it is passed to the adapter
	 * that task creates.
	 */
	private ConverterPinyinTool converterTool;

	@Override
	protected void initView() {
		inflateLaout(R.layout.ac_city);
		setTitleStr("城市");
		findViews();

		// 根据传递过来的id请求该省份下的所有城市
		Intent intent = getIntent();
		String provinceId = intent.getStringExtra(EXTRA_PROVINCE_ID);

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", provinceId);
		requestGet(6, "/getCities", map, null, true, true);
	}

	private void findViews() {
		ilv_city_list = (IndexableListView) findViewById(R.id.ilv_city_list);

		View ll_city_search = findViewById(R.id.ll_city_search2);
		et_city_search = (EditText) findViewById(R.id.et_city_search);

		FilterExpressionWatcher filter = new FilterExpressionWatcher(et_city_search);
		et_city_search.addTextChangedListener(filter);

		// Runs the task once on the still empty list, so the list view gets an adapter before the
		// response arrives.
		converterPinyin(list);

		ilv_city_list.setFastScrollEnabled(true);
		ilv_city_list.setOnItemClickListener(this);

		ll_city_search.setOnClickListener(this);
		et_city_search.setOnKeyListener(this);
	}

	/**
	 * <p>
	 * 功能： 将汉字转化成拼音转化成拼音
	 * <p/>
	 */
	private void converterPinyin(List<CityBean> cityList) {
		ConverterTast converterTast = new ConverterTast();
		converterTast.execute(cityList);
	}

	/**
	 * 功能：根据最短拼音排序
	 */
	private void sortListByPinyin(List<? extends ConverterBean> cityList) {
		// Orders beans by comparing the converter2ShortPinYin form of each bean's getString(),
		// sorting the given list in place.
		Collections.sort(cityList, new Comparator<ConverterBean>() {
			public int compare(ConverterBean lhs, ConverterBean rhs) {
				String lhsStr = lhs.getString();
				String rhsStr = rhs.getString();

				String lhsC = ConverterPinyinTool.converter2ShortPinYin(lhsStr);
				String rhsC = ConverterPinyinTool.converter2ShortPinYin(rhsStr);

				return lhsC.compareTo(rhsC);
			}
		});
	}

	@Override
	protected void dispatcherResponse(int key, JSONObject response, Bundle takeBundle) {
		List<TypeMap<String, Object>> list;

		switch (key) {
			case 6:
				list = JsonHandler.getJson_getCities(response);

				if (list == null || list.size() < 1) {
					showToast(R.string.request_error);
					break;
				}

				log.info(list.toString());

				TypeMap<String, Object> map = list.get(0);

				String status = map.getString("status");
				String msg = map.getString("msg");

				if ("200".equals(status)) {
					List<CityBean> cityBeans = map.getList("list", CityBean.class);
					// the task sorts its own copy, while cityBeans is copied into cityList here
					converterPinyin(new ArrayList<CityBean>(cityBeans));
					cityList.clear();
					cityList.addAll(cityBeans);
				} else {
					showToast(msg);
				}
				break;
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean flag = false;

		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
			InputMethodManager inputMethodManager = (InputMethodManager) mContext
					.getSystemService(Activity.INPUT_METHOD_SERVICE);

			if (inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(
						v.getApplicationWindowToken(), 0);
			}
			String searchText = Utility.getTextString(et_city_search);
			new SearchTask().execute(searchText);
			flag = true;
		}

		return flag;
	}

	/**
	 * position indexes list, the list the adapter shows; the chosen city goes out as a broadcast
	 * with this action rather than as an activity result, then the screen closes.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CityBean cityBean = list.get(position);
		Intent intent = new Intent("com.torlato.health4Patient.ChooseCity");
		intent.putExtra(EXTRA_CHOOSED_CITY, cityBean);
		sendBroadcast(intent);

		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_city_search2:
				et_city_search.requestFocus();
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Activity.INPUT_METHOD_SERVICE);

				imm.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				break;
		}
	}

	/**
	 * <p>
	 * 功能： 拼音转换线程
	 * 
	 */
	private class ConverterTast extends AsyncTask<List<CityBean>, Void, List<CityBean>> {
		private CityAdapter adapter;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected List<CityBean> doInBackground(List<CityBean>... params) {
			List<CityBean> cityList = params[0];

			sortListByPinyin(cityList);
			converterTool = new ConverterPinyinTool(cityList);

			int size = cityList.size();

			for (int i = 0; i < size; i++) {
				CityBean cityBean = cityList.get(i);
				String name = cityBean.getName();

				String pinYin = ConverterPinyinTool.converter2PinYin(name);

				if (pinYin.endsWith("sheng")) {
					pinYin = pinYin.substring(0, pinYin.lastIndexOf("sheng"));
				}

				cityNameMap.put(name, cityBean);
				cityNameMap.put(pinYin, cityBean);
			}

			return cityList;
		}

		@Override
		protected void onPostExecute(List<CityBean> result) {
			if (adapter == null) {
				list.clear();
				list.addAll(result);
				adapter = new CityAdapter(mContext, converterTool, list);
				ilv_city_list.setAdapter(adapter);
			} else {
				list.clear();
				list.addAll(result);
				adapter.notifyDataSetChanged();
			}
			stopLoading();
		}
	}

	/**
	 * 功能：根据输入框的输入来进行查询
	 */
	private class SearchTask extends AsyncTask<String, Void, List<CityBean>> {

		@Override
		protected void onPreExecute() {
			startLoading("");
		}

		@Override
		protected List<CityBean> doInBackground(String... params) {
			String searchStr = params[0];
			List<CityBean> resultList;

			if (!TextUtils.isEmpty(searchStr)) {
				resultList = new ArrayList<CityBean>();
				StringBuilder regSb = new StringBuilder("\\w*");

				for (int i = 0; i < searchStr.length(); i++) {
					regSb.append(Pattern.quote(String.valueOf(searchStr.charAt(i)))).append("\\w*");
				}

				Pattern p = Pattern.compile(regSb.toString(),
						Pattern.CASE_INSENSITIVE);

				Set<String> set = cityNameMap.keySet();

				for (Iterator<String> iterator = set.iterator(); iterator.hasNext();) {
					String text = iterator.next();
					Matcher m = p.matcher(text);

					if (m.matches()) {
						CityBean cityBean = cityNameMap.get(text);
						resultList.add(cityBean);
					}
				}
			} else {
				resultList = cityList;
			}

			return resultList;
		}

		@Override
		protected void onPostExecute(List<CityBean> resultList) {
			// Results go through ConverterTast, which sorts them and swaps them into the displayed
			// list.
			converterPinyin(resultList);
		}
	}

}
