/*
 * Loads the province list from the server, shows it, and lets the user filter it by Chinese name
 * or by pinyin letters that appear in order in a key. The GET with action 7 is answered in
 * dispatcherResponse, which fills the adapter's list, the click-position list provinceList and the
 * full copy, then starts ConverterTast to build provinceNameMap off the UI thread. Pressing Enter
 * in the search box runs SearchTask against that map and replaces both visible lists with the
 * result, and an empty query restores the full set. Tapping a province opens CityActivity with its
 * id, and a ChooseCity broadcast, registered in initView and unregistered in onDestroy, closes
 * this screen.
 */
package com.torlato.health4patient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.torlato.HealthBase.net.TypeMap;
import com.torlato.HealthBase.utils.FilterExpressionWatcher;
import com.torlato.HealthBase.utils.converter2pinyin.ConverterPinyinTool;
import com.torlato.health4patient.R;
import com.torlato.health4patient.adapter.CityAdapter;
import com.torlato.health4patient.adapter.ProvinceListAdapter;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.bean.ProvinceBean;
import com.torlato.health4patient.net.JsonHandler;
import com.torlato.health4patient.utils.PopUtils;
import com.torlato.health4patient.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ProvinceListActivity extends _BaseActivity implements AdapterView.OnItemClickListener, View.OnKeyListener {
    /**
     * Mirrors list item for item so a clicked ListView position maps to the same bean; both lists
     * are rewritten together after the response and after each search.
     */
    private List<ProvinceBean> provinceList = new ArrayList<ProvinceBean>();
    private List<ProvinceBean> list = new ArrayList<ProvinceBean>(); // 过滤后
    private List<ProvinceBean> allProvinceList = new ArrayList<ProvinceBean>(); // 全部省份，清空搜索时恢复
    private ProvinceListAdapter adapter;
    private EditText et_province_search;
    /**
     * Search index where both the Chinese name and its pinyin map to the same bean. A later
     * province whose pinyin is already taken is keyed with its index appended, so both stay.
     */
    private Map<String, ProvinceBean> provinceNameMap = new HashMap<String, ProvinceBean>();
    private OnChooseCityRecevier onChooseCityRecevier;

    @Override
    protected void initView() {
        inflateLaout(R.layout.ac_province);
        setTitleStr("省份");
        findViews();

        Map<String, String> params = new HashMap<String, String>();

        // Action code 7 is the value dispatcherResponse switches on to handle this reply.
        requestGet(7, "/getProvince", params, null, true, true);
        onChooseCityRecevier = new OnChooseCityRecevier();

        // Any broadcast with this action finishes the screen; the receiver is kept in a field so
        // onDestroy can unregister it.
        IntentFilter filter = new IntentFilter("com.torlato.health4Patient.ChooseCity");
        registerReceiver(onChooseCityRecevier, filter);
    }

    private void findViews() {
        ListView lv_provincial_list = (ListView) findViewById(R.id.lv_provincial_list);
        View ll_province_search = findViewById(R.id.ll_province_search);
        et_province_search = (EditText) findViewById(R.id.et_province_search);
        FilterExpressionWatcher filter = new FilterExpressionWatcher(et_province_search);
        et_province_search.addTextChangedListener(filter);
        // The adapter holds this list object itself, so the code below changes it in place and
        // calls notifyDataSetChanged rather than replacing it.
        adapter = new ProvinceListAdapter(mAppContext, list);
        lv_provincial_list.setAdapter(adapter);

        lv_provincial_list.setOnItemClickListener(this);
        // Tapping the search bar row focuses the field and opens the keyboard in onClick.
        ll_province_search.setOnClickListener(this);
        et_province_search.setOnKeyListener(this);
    }

    protected void onDestroy() {
        super.onDestroy();
        // The null check and reset keep the receiver from being unregistered twice.
        if (onChooseCityRecevier != null) {
            unregisterReceiver(onChooseCityRecevier);
            onChooseCityRecevier = null;
        }
    }

    private void converterPinyin(List<ProvinceBean> cityList) {
        ConverterTast converterTast = new ConverterTast();
        converterTast.execute(cityList);
    }

    private class ConverterTast extends AsyncTask<List<ProvinceBean>, Void, Void> {

        @SuppressWarnings("unused")
        private CityAdapter adapter;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(List<ProvinceBean>... params) {
            // Cleared first so a reload rebuilds the index instead of mixing in keys from an
            // earlier list.
            provinceNameMap.clear();
            List<ProvinceBean> cityList = params[0];
            int size = cityList.size();
            for (int i = 0; i < size; i++) {
                ProvinceBean provinceBean = cityList.get(i);
                String name = provinceBean.getName();
                String pinYin = ConverterPinyinTool.converter2PinYin(name);
                // 去掉拼音末尾的“sheng”（省）
                if (pinYin.endsWith("sheng")) {
                    // For a result such as "hebeisheng", cutting at the last "sheng" leaves
                    // "hebei".
                    pinYin = pinYin.substring(0, pinYin.lastIndexOf("sheng"));
                }

                // 拼音相同的省份（如山西、陕西）各留一个键
                if (provinceNameMap.containsKey(pinYin)) {
                    pinYin += i;
                }
                // The Chinese name goes in unchanged, so a repeated name overwrites the earlier
                // bean under that key.
                provinceNameMap.put(name, provinceBean);
                provinceNameMap.put(pinYin, provinceBean);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Ends the loading state once the search index has been built.
            stopLoading();
        }

    }

    @Override
    protected void dispatcherResponse(int action, JSONObject jObject, Bundle takeBundle) {
        switch (action) {
        case 7:
            // A null or empty parse result is treated as a failed request, and only a toast is
            // shown.
            List<TypeMap<String, Object>> jsonsl = JsonHandler.getJson_getProvince(jObject);
            if (null == jsonsl || jsonsl.size() < 1) {
                showToast(R.string.request_error);
                break;
            }

            log.info(jsonsl.toString());
            TypeMap<String, Object> jsonMap = jsonsl.get(0);
            String status = jsonMap.getString("status");
            String msg = jsonMap.getString("msg");
            // Only status "200" replaces the data; any other status leaves the current list and
            // shows the server's msg in a popup.
            if ("200".equals(status)) {
                List<ProvinceBean> provinceBeans = jsonMap.getList("list", ProvinceBean.class);
                this.list.clear();
                this.list.addAll(provinceBeans);
                adapter.notifyDataSetChanged();
                this.provinceList.clear();
                this.provinceList.addAll(provinceBeans);
                // Kept as the unfiltered set that SearchTask copies from when the query is empty.
                this.allProvinceList = provinceBeans;
                // 异步生成拼音搜索索引
                converterPinyin(this.list);
            } else {
                PopUtils.showQueryPopup(mActivity, getBodyView(), msg);
            }
            break;
        }

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean ret = false;
        // Acts once per press, on the down event; returning true consumes Enter so the field does
        // not handle it as well, while other keys return false and pass through.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }

            String searchText = Utility.getTextString(et_province_search);
            new SearchTask().execute(searchText);
            ret = true;
        }
        return ret;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes provinceList, which holds the same beans in the same order as the
        // adapter's list.
        ProvinceBean provinceBean = provinceList.get(position);
        String provinceId = provinceBean.getId();
        Intent intent = new Intent(mAppContext, CityActivity.class);
        intent.putExtra("ProvinceId", provinceId);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_province_search:
            et_province_search.requestFocus();
            InputMethodManager inputManager =
                (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Shows the keyboard for the search field that was just focused.
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            break;

        default:
            break;
        }
    }

    private class SearchTask extends AsyncTask<String, Void, List<ProvinceBean>> {

        @Override
        protected void onPreExecute() {
            startLoading("");
        }

        @Override
        protected List<ProvinceBean> doInBackground(String... params) {
            List<ProvinceBean> resultList;
            String searchStr = params[0];
            // For an empty query, a copy of allProvinceList is returned, so clearing the search
            // restores every province.
            if (!TextUtils.isEmpty(searchStr)) {
                resultList = new ArrayList<ProvinceBean>();
                StringBuilder regSb = new StringBuilder();
                // Builds a pattern that matches a whole key containing the query's characters in
                // order, with anything between them; for "sx" it becomes \w*s\w*x\w* with each
                // character quoted, which matches "shanxi" case-insensitively.
                regSb.append("\\w*");
                for (int i = 0; i < searchStr.length(); i++) {
                    regSb.append(Pattern.quote(String.valueOf(searchStr.charAt(i)))).append("\\w*");
                }
                Pattern pattern = Pattern.compile(regSb.toString(), Pattern.CASE_INSENSITIVE);
                Set<String> keySet = provinceNameMap.keySet();
                Iterator<String> iterator = keySet.iterator();
                while (iterator.hasNext()) {
                    String text = iterator.next();
                    Matcher matcher = pattern.matcher(text);
                    // matches() needs the whole key to fit the pattern, not just a part of it.
                    if (matcher.matches()) {
                        ProvinceBean provinceBean = provinceNameMap.get(text);
                        resultList.add(provinceBean);
                    }
                }
            } else {
                resultList = new ArrayList<ProvinceBean>(allProvinceList);
            }
            return resultList;
        }

        @Override
        protected void onPostExecute(List<ProvinceBean> resultList) {
            // Both lists are refilled in place with the same result, so adapter rows and click
            // positions stay aligned.
            list.clear();
            list.addAll(resultList);
            provinceList.clear();
            provinceList.addAll(resultList);
            adapter.notifyDataSetChanged();
            stopLoading();
        }

    }

    /**
     * Receives the city-chosen broadcast registered in initView.
     */
    private class OnChooseCityRecevier extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish(); // 选择城市后关闭省份列表
        }

    }

}
