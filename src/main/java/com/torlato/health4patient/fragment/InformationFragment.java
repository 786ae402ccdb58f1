/*
 * Shows a body area that switches between child fragments when the user taps one of two title bars
 * of checkboxes: a two-box bar and a three-box bar. The body is swapped in the ll_info_body
 * container through changeBody. Each tap goes through onClick, which first calls setTitleBtn so
 * that only the tapped box stays checked, then changes the body. A server reply with key 39 picks
 * which bar is visible from its "level" field. A level of "0" keeps the two-box bar, and any other
 * level shows the three-box bar.
 */
package com.torlato.health4patient.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.torlato.HealthBase.base.BaseFragment;
import com.torlato.HealthBase.net.TypeMap;
import com.torlato.health4patient.R;
import com.torlato.health4patient.base._BaseFramgnet;
import com.torlato.health4patient.net.JsonHandler;

import java.util.List;

import org.json.JSONObject;

public class InformationFragment extends _BaseFramgnet implements View.OnClickListener {
    /**
     * Tab tags passed along with each body change; the left no-doc box shares TYPE_INFO with
     * tv_info, and the right no-doc box shares TYPE_SPECIAL with tv_special.
     */
    private static final int TYPE_SPECIAL   = 0x202;
    private static final int TYPE_INFO      = 0x101;
    private static final int TYPE_ADVICE    = 0x303;

    private View         views;
    private LinearLayout ll_title_nodoc;
    private LinearLayout ll_title;
    private CheckBox     tv_info;
    private CheckBox     tv_special;
    private CheckBox     tv_advice;

    private CheckBox     cb_nodoc_left;
    private CheckBox     cb_nodoc_right;

    /**
     * When one of these fields is null, onClick builds a new instance for that tap and does not
     * store it in the field.
     */
    private _BaseFramgnet InfoInfoFragment       = null;
    private _BaseFramgnet InfoAdviceFragment     = null;
    private _BaseFramgnet InfoSpecialFragment    = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fg_infomation, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        views = getView();

        hintTitle();

        // findViews has to run before initData, which writes to ll_title_nodoc, ll_title and
        // cb_nodoc_left.
        findViews();

        initData();

        getNet();
    }

    /**
     * Each lookup is cast and used without a null check, so the layout must contain every one of
     * these ids.
     */
    private void findViews() {

        ll_title_nodoc = (LinearLayout) views.findViewById(R.id.ll_title_nodoc);
        ll_title = (LinearLayout) views.findViewById(R.id.ll_title);
        tv_info = (CheckBox) views.findViewById(R.id.tv_info);
        tv_special = (CheckBox) views.findViewById(R.id.tv_special);
        tv_advice = (CheckBox) views.findViewById(R.id.tv_advice);

        cb_nodoc_left = (CheckBox) views.findViewById(R.id.cb_nodoc_left);
        cb_nodoc_right = (CheckBox) views.findViewById(R.id.cb_nodoc_right);

        // All five boxes share this fragment's onClick.
        cb_nodoc_right.setOnClickListener(this);
        cb_nodoc_left.setOnClickListener(this);
        tv_advice.setOnClickListener(this);
        tv_info.setOnClickListener(this);
        tv_special.setOnClickListener(this);
    }

    private void getNet() {
    }

    /**
     * Sets the starting state before any server reply: the info body is shown and the two-box bar
     * is visible with its left box checked, the same state a level "0" reply sets.
     */
    private void initData() {
        InfoInfoFragment = new InfoInfoFragment();
        changeBody(InfoInfoFragment, TYPE_INFO);
        ll_title_nodoc.setVisibility(View.VISIBLE);
        ll_title.setVisibility(View.GONE);
        cb_nodoc_left.setChecked(true);
    }

    /**
     * 设置title的事件
     */
    public void setTitleBtn(View v) {
        // Clearing all five boxes first leaves exactly one box checked after the switch, across
        // both bars; an id that is not in the switch leaves every box unchecked.
        tv_info.setChecked(false);
        tv_advice.setChecked(false);
        tv_special.setChecked(false);

        cb_nodoc_left.setChecked(false);
        cb_nodoc_right.setChecked(false);
        switch (v.getId()) {

            case R.id.tv_info:
                tv_info.setChecked(true);
                break;
            case R.id.tv_special:
                tv_special.setChecked(true);
                break;
            case R.id.tv_advice:
                tv_advice.setChecked(true);
                break;
            case R.id.cb_nodoc_left:
                cb_nodoc_left.setChecked(true);
                break;
            case R.id.cb_nodoc_right:
                cb_nodoc_right.setChecked(true);
                break;
        }
    }

    private void changeBody(BaseFragment fragment, int type) {

        // Every body change goes through the base class's changeFragment into the ll_info_body
        // container.
        changeFragment(R.id.ll_info_body, fragment);

    }

    @Override
    public void onClick(View v) {
        // The left no-doc box opens the same page as tv_info and the right one the same page as
        // tv_special, so the two-box bar reaches a subset of the three-box bar's pages.
        switch (v.getId()) {
            case R.id.tv_info:
                setTitleBtn(v);
                if (InfoInfoFragment != null)
                    changeBody(InfoInfoFragment, TYPE_INFO);
                else {
                    changeBody(new InfoInfoFragment(), TYPE_INFO);
                }
                break;
            case R.id.tv_special:
                setTitleBtn(v);
                if (InfoSpecialFragment != null)
                    changeBody(InfoSpecialFragment, TYPE_SPECIAL);
                else {
                    changeBody(new InfoSpecialFragment(), TYPE_SPECIAL);
                }

                break;
            case R.id.tv_advice:
                setTitleBtn(v);

                if (InfoAdviceFragment != null)
                    changeBody(InfoAdviceFragment, TYPE_ADVICE);
                else {
                    changeBody(new InfoAdviceFragment(), TYPE_ADVICE);
                }

                break;
            case R.id.cb_nodoc_left:
                setTitleBtn(v);
                if (InfoInfoFragment != null)
                    changeBody(InfoInfoFragment, TYPE_INFO);
                else {
                    changeBody(new InfoInfoFragment(), TYPE_INFO);
                }
                break;
            case R.id.cb_nodoc_right:
                setTitleBtn(v);
                if (InfoSpecialFragment != null)
                    changeBody(InfoSpecialFragment, TYPE_SPECIAL);
                else {
                    changeBody(new InfoSpecialFragment(), TYPE_SPECIAL);
                }
                break;
        }
    }

    @Override
    protected void dispatcherResponse(int key, JSONObject response, Bundle takeBundle) {
        // The base class handles the reply first, before the key-specific work below.
        super.dispatcherResponse(key, response, takeBundle);
        switch (key) {
            case 39:
                List<TypeMap<String, Object>> list = JsonHandler.getJson_patient_selectPatientLevel(response);
                // A null or empty parse gives an error toast, and both title bars keep their
                // current state.
                if (list == null || list.size() < 1) {
                    showToast(R.string.request_error);
                    return;
                }
                log.info(list.toString());
                TypeMap<String, Object> map = list.get(0);
                String status = map.getString("status");
                String msg = map.getString("msg");
                // For any status other than "200", the server's msg is shown and the layout is
                // left unchanged.
                if("200".equals(status)){
                    String level = map.getString("level");
                    // For example, level "0" shows the two-box bar with its left box checked,
                    // while "1" or a missing level (null) shows the three-box bar with tv_info
                    // checked.
                    if("0".equals(level)){
                        ll_title_nodoc.setVisibility(View.VISIBLE);
                        ll_title.setVisibility(View.GONE);
                        cb_nodoc_left.setChecked(true);
                    }else{
                        ll_title_nodoc.setVisibility(View.GONE);
                        ll_title.setVisibility(View.VISIBLE);
                        tv_info.setChecked(true);
                    }
                }else{
                    showToast(msg);
                }
                break;

        }
    }
}
