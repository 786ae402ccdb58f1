/*
 * Collects a reason for cancelling an appointment order and sends it to the server. The static
 * starter puts the order id and an agreement flag into the Intent, and findViews wires the reason
 * group, the free-text field and the submit row. A submit tap in onClick builds the reason string
 * and hands it to showConfrimDialog, whose confirm button posts /patient/backOrder under request
 * code 28. dispatcherResponse handles that code: on status "200" it shows a popup, sends two
 * refresh broadcasts and closes the screen once the popup goes away; otherwise it toasts the
 * server's msg.
 */
package com.torlato.health4patient.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlato.HealthBase.net.TypeMap;
import com.torlato.HealthBase.utils.WordCountWatcher;
import com.torlato.health4patient.R;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.net.JsonHandler;
import com.torlato.health4patient.utils.PopUtils;
import com.torlato.health4patient.utils.Utility;
import com.torlato.health4patient.widget.CheckBoxGroup;
import com.torlato.health4patient.widget.CheckLayout;
import com.torlato.health4patient.widget.EditTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CancelReasonActivity extends _BaseActivity {
	private CheckBoxGroup cbg_cancelReason_reasons;
	private EditTextView etv_cancelReason_otherReason;
	/**
	 * Intent keys written by startCancelReasonActivity and read back in showConfrimDialog; both
	 * sides must use these same strings.
	 */
	private static final String EXTRA_ORDER_ID = "OrderId";
	private static final String EXTRA_IFAGREE = "IfAgree";
	private CheckBox cb_cancelReason_agreement;
	/**
	 * Its text is the agreement reason label; onClick uses it as a reason prefix and
	 * showConfrimDialog compares against it to decide whether to mention the penalty.
	 */
	private TextView tv_cancelReason_agreement1;

	@Override
	protected void initView() {
		inflateLaout(R.layout.ac_cancel_reason);
		setTitleStr("取消原因");
		findViews();
	}

	// 初始化View
	private void findViews() {
		View tv_conacelReason_submit = findViewById(R.id.tv_conacelReason_submit);
		tv_cancelReason_agreement1 = (TextView) findViewById(R.id.tv_cancelReason_agreement1);
		cbg_cancelReason_reasons = (CheckBoxGroup) findViewById(R.id.cbg_cancelReason_reasons);
		etv_cancelReason_otherReason = (EditTextView) findViewById(R.id.etv_cancelReason_otherReason);
		cb_cancelReason_agreement = (CheckBox) findViewById(R.id.cb_cancelReason_agreement);
		TextView tv_cancelReason_count = (TextView) findViewById(R.id.tv_cancelReason_count);
		RelativeLayout rl_cancel_agree = (RelativeLayout) findViewById(R.id.rl_cancel_agree);
		// 设置默认选中同意协议
		cb_cancelReason_agreement.setChecked(true);
		// 过滤表情
		Utility.filterExpression(etv_cancelReason_otherReason);
		// 添加字数监听
		EditText editText = etv_cancelReason_otherReason.getEditText();
		WordCountWatcher countWatcher = new WordCountWatcher(editText, tv_cancelReason_count);
		editText.addTextChangedListener(countWatcher);
		editText.setSelection(editText.length());// 将光标移动最后一个字符后面
		// 设置监听
		tv_conacelReason_submit.setOnClickListener(this);
		// The whole row toggles the agreement checkbox in onClick, so taps anywhere on the row
		// flip it, not only taps on the small box.
		rl_cancel_agree.setOnClickListener(this);
	}

	/**
	 * 
	 * 
	 * @param packageContext
	 *            app的上下文
	 * @param orderId
	 *            约定的id
	 * @param ifagree
	 *            是否同意协议 true为同意 false为不同意
	 */
	public static void startCancelReasonActivity(Context packageContext, String orderId, boolean ifagree) {
		Intent intent = new Intent(packageContext, CancelReasonActivity.class);
		intent.putExtra(EXTRA_ORDER_ID, orderId);
		// ifagree only changes the confirmation text: when true and the reason is not the
		// agreement reason, the 20% penalty warning is shown.
		intent.putExtra(EXTRA_IFAGREE, ifagree);
		packageContext.startActivity(intent);
	}

	// 接受服务器回调数据
	protected void dispatcherResponse(int requestCode, JSONObject json, Bundle bundle) {
		// Only request code 28, the one sent by the confirm button in showConfrimDialog, is
		// handled; any other code falls through to default and is ignored.
		switch (requestCode) {
		case 28:
			List<TypeMap<String, Object>> json_backOrder = JsonHandler.getJson_backOrder(json);
			// A null or empty parse result is treated as a failed request before index 0 is read.
			if (json_backOrder == null || json_backOrder.size() < 1) {
				showToast(R.string.request_error);
				return;
			}
			log.info(json_backOrder.toString());
			TypeMap<String, Object> typeMap = json_backOrder.get(0);
			String status = typeMap.getString("status");
			String msg = typeMap.getString("msg");
			// Status is compared as a string constant first, so a missing status (null) takes the
			// else branch and shows msg.
			if ("200".equals(status)) {
				// 取消成功提示弹窗
				final PopupWindow popup = PopUtils.showQueryPopup(mActivity, getBodyView(), "请等待审核");
				// 设置popup消失监听
				popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						// pop弹窗关闭后,页面关闭
						PopUtils.backgroundAlpha(mActivity, 1.0f);
						// Closing is done in the dismiss listener, so any way the popup is
						// dismissed resets the background alpha to 1.0 and ends the page.
						finish();
					}
				});
				popup.getContentView().findViewById(R.id.tv_pop_btn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popup.dismiss();
						finish();
					}
				});
				// 发送广播 重新刷新界面
				sendBroadcast(new Intent("com.torlato.health4Patient.OrderStatusRefreshRecevier"));
				// Two broadcasts with different actions go out so receivers listening for either
				// action can refresh after the cancel.
				sendBroadcast(new Intent("com.torlato.health4Patient.OrderRefreshReceiver"));
			} else {
				showToast(msg);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Shows the confirm popup for a reason string already built in onClick; the request is sent
	 * only when the confirm button is pressed, so dismissing the popup leaves the order untouched.
	 */
	private void showConfrimDialog(final String reason) {
		final PopupWindow popup = PopUtils.showPopup(mActivity, getBodyView(), R.layout.popup_getcoupon);
		// 控制popWindow中内容的显示
		View contentView = popup.getContentView();
		TextView tv_pop_text = (TextView) contentView.findViewById(R.id.tv_pop_text);
		TextView tv_alert_query = (TextView) contentView.findViewById(R.id.tv_alert_query);
		tv_alert_query.setText("确定");
		// 选择的是协议原因时 不提示违约金
		if (reason.startsWith(Utility.getTextString(tv_cancelReason_agreement1) + "@SDK")) {
			tv_pop_text.setText("确认取消预约吗?");
		// 同意协议时 提示扣除违约金
		} else if (getIntent().getBooleanExtra(EXTRA_IFAGREE, false)) {
			tv_pop_text.setText("确认取消预约吗?取消将会扣除您20%违约金");
		} else {
			tv_pop_text.setText("确认取消预约吗?");
		}
		// 取消
		contentView.findViewById(R.id.tv_alert_dismiss).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		// 确定
		contentView.findViewById(R.id.tv_alert_query).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 退约
				String orderId = getIntent().getStringExtra(EXTRA_ORDER_ID);
				UserBean userBean = mApp.getUserBean();
				// Requires a logged-in user: getUserBean must return a non-null bean or getId
				// fails here.
				String operator = userBean.getId();
				Map<String, String> params = new HashMap<String, String>();
				params.put("orderId", orderId);
				// 约定取消原因
				params.put("reason", reason);
				params.put("operator", operator);
				// operatorType is fixed to "0" for every cancel sent from this screen.
				params.put("operatorType", "0");
				// Request code 28 must match the case in dispatcherResponse or the reply is not
				// handled.
				requestPost(28, "/patient/backOrder", params, null, true);

				// The popup closes right after the request is issued; the result arrives later in
				// dispatcherResponse.
				popup.dismiss();

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_cancel_agree: {
			if (cb_cancelReason_agreement.isChecked()) {
				cb_cancelReason_agreement.setChecked(false);
			} else {
				cb_cancelReason_agreement.setChecked(true);
			}
		}
			break;
		case R.id.tv_conacelReason_submit: {
			StringBuilder reason = new StringBuilder();
			String otherReason = Utility.getTextString(etv_cancelReason_otherReason);
			int checkedId = cbg_cancelReason_reasons.getCheckedId();
			// 没有选中任何原因的时候
			if (checkedId == -1) {
				showToast("请选择取消原因");
				return;
			}
			// The checked id is resolved to a view so a CheckLayout option can supply its own
			// label text.
			View checkedView = findViewById(checkedId);
			if (checkedView instanceof CheckLayout) {
				CheckLayout checkLayout = (CheckLayout) checkedView;
				// Reason format is label + "@SDK" + free text; for example label L with an empty
				// text field gives "L@SDK".
				reason.append(checkLayout.getText()).append("@SDK").append(otherReason);
			} else if (checkedId == R.id.cb_checkLayout) {
				reason.append("获取原因失败");
			} else if (checkedId == R.id.cb_cancelReason_agreement) {
				reason.append(Utility.getTextString(tv_cancelReason_agreement1)).append("@SDK").append(otherReason);
			}
			// 弹出取消确认提示
			showConfrimDialog(reason.toString());
		}
			break;

		default:
			break;
		}
	}
}
