/*
 * Lets the signed-in user change the password. onClick checks the three fields in order and stops
 * at the first failure with a popup, then posts the old and new password with the user's id under
 * key 25. dispatcherResponse closes the screen on status "200" or shows the server message.
 */
package com.torlato.health4patient.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torlato.HealthBase.net.TypeMap;
import com.torlato.health4patient.R;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.net.JsonHandler;
import com.torlato.health4patient.utils.PopUtils;
import com.torlato.health4patient.utils.Utility;
import com.torlato.health4patient.widget.EditTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能描述：修改密码界面
 */
public class ChangePwdActivity extends _BaseActivity {
	private EditTextView etv_changePwd_old, etv_changePwd_pwd, etv_changePwd_repwd;

	@Override
	protected void initView() {
		inflateLaout(R.layout.ac_change_pwd);
		setTitleStr("密码修改");

		initViews();
	}

	private void initViews() {
		etv_changePwd_old = (EditTextView) findViewById(R.id.etv_changePwd_old);
		etv_changePwd_pwd = (EditTextView) findViewById(R.id.etv_changePwd_pwd);
		etv_changePwd_repwd = (EditTextView) findViewById(R.id.etv_changePwd_repwd);

		Utility.filterExpression(etv_changePwd_old);
		Utility.filterExpression(etv_changePwd_pwd);
		Utility.filterExpression(etv_changePwd_repwd);

		TextView tv_changePwd_query = (TextView) findViewById(R.id.tv_changePwd_query);

		tv_changePwd_query.setOnClickListener(this);
	}

	@Override
	protected void dispatcherResponse(int key, JSONObject response, Bundle takeBundle) {
		List<TypeMap<String, Object>> list;

		switch (key) {
			case 25:
				list = JsonHandler.getJson_patient_modifyPwd(response);

				if (list == null || list.size() < 1) {
					showToast(R.string.request_error);
					break;
				}

				log.info(list.toString());

				TypeMap<String, Object> map = list.get(0);

				String status = map.getString("status");
				String msg = map.getString("msg");

				if ("200".equals(status)) {
					showToast("密码修改成功");
					finish();
				} else {
					showToast(msg);
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_changePwd_query:
				String old = Utility.getTextString(etv_changePwd_old);
				String pwd = Utility.getTextString(etv_changePwd_pwd);
				String repwd = Utility.getTextString(etv_changePwd_repwd);

				// Checks run in this order: old password present, new password present, new
				// password passes Utility.isPassword, repeat equals new; an empty old password
				// reports only that, even if the rest is wrong.
				if (TextUtils.isEmpty(old)) {
					PopUtils.showQueryPopup(mActivity, getBodyView(), "旧密码不能为空");
					break;
				}

				if (TextUtils.isEmpty(pwd)) {
					PopUtils.showQueryPopup(mActivity, getBodyView(), "新密码不能为空");
					break;
				}

				if (!Utility.isPassword(pwd)) {
					PopUtils.showQueryPopup(mActivity, getBodyView(), "新密码输入不正确，请输入6~16位新密码");
					break;
				}

				if (!repwd.equals(pwd)) {
					PopUtils.showQueryPopup(mActivity, getBodyView(), "重复密码不正确");
					break;
				}

				// The user id comes from the app's stored UserBean.
				UserBean userBean = mApp.getUserBean();
				String userId = userBean.getId();

				Map<String, String> map = new HashMap<String, String>();
				map.put("id", userId);
				map.put("oldPwd", old);
				map.put("newPwd", pwd);
				// reNewPwd is sent as pwd, which equals repwd once the check above has passed.
				map.put("reNewPwd", pwd);
				requestPost(25, "/patient/modifyPwd", map, null, true);
				break;
		}
	}
}
