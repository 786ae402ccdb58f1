/*
 * Runs the payment screen for an order of one of three service kinds. It reads the order from the
 * launching Intent, lets the user pick Alipay or WeChat, starts that SDK's payment, and reports
 * the outcome to the server. Control runs from the pay button through pay(); the SDK result comes
 * back through mHandler for Alipay or OnWechatPayReceiver for WeChat, then PayReturn() posts it.
 * dispatcherResponse() routes every server reply by request code. The fields payType, paystate and
 * ifpaysucess carry state between these steps; ifpaysucess stops the success UI from running twice
 * when both the order poll and a payment reply report a paid order.
 */
package com.torlato.health4patient.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.support.v4.content.LocalBroadcastManager;

import com.torlato.HealthBase.net.TypeMap;
import com.torlato.health4patient.R;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.bean.OrderDetailBean;
import com.torlato.health4patient.bean.PayResult;
import com.torlato.health4patient.net.JsonHandler;
import com.torlato.health4patient.utils.AlipayUtils;
import com.torlato.health4patient.utils.PopUtils;
import com.torlato.health4patient.utils.SharePrefenceUtil;
import com.torlato.health4patient.utils.WechatPay;
import com.torlato.health4patient.widget.RadioGroupLayout;
import com.torlato.health4patient.widget.WaitPayDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PaymentActivity extends _BaseActivity implements
		RadioGroupLayout.OnCheckedChangeListener
{
	public static final String EXTRA_ORDER_ID = "OrderId";
	public static final String EXTRA_SERVICE_TIME = "ServiceTime";
	public static final String EXTRA_PRICE = "Price";
	public static final String EXTRA_DOCTOR_NAME = "DoctorName";
	public static final String EXTRA_ORDER_NUMBER = "OrderNum";
	public static final String EXTRA_PAY_TITLE = "title";
	public static final String EXTRA_TAG = "tag";
	public static final String service_vedio = "视频预约";
	public static final String service_cloud = "云课堂";
	public static final String service_hyh = "好孕汇";
	/**
	 * Values for tag, which picks the flow; tag_vedio is also the default when the Intent carries
	 * no tag.
	 */
	public static final int tag_vedio = 1;
	public static final int tag_cloud = 2;
	public static final int tag_hyh = 3;
	private final String doctorFormat = "预约%s医生";
	private final String priceFormat = "￥%s";
	/**
	 * Both %s are filled in performPaySuccess, first with doctorName and then with serviceTime.
	 */
	private final String textFormat = "您已经成功预约了%s医生%s的视频咨询服务，时长为30分钟";
	private RadioButton rb_payment_wechat;// 微信支付
	private RadioButton rb_payment_zhifubao;// 支付宝支付
	private String serviceTime = "";
	private String price;
	private String doctorName;
	private String orderId;
	/**
	 * "1" means Alipay and "0" means WeChat; onCheckedChanged sets it, and it is sent to the
	 * server unchanged.
	 */
	private String payType;
	/**
	 * "1" for success and "0" for failure; it is set just before PayReturn and read again when the
	 * server reply arrives in cases 32 and 91.
	 */
	private String paystate;
	private String servicetitle;

	public int tag; // 1表示视频预约，2表示云课堂，3表示好孕汇
	String classid;
	private IWXAPI api;
	private OnWechatPayReceiver onWechatPayReceiver;
	boolean isfromdetail; // 是否来源详情
	/**
	 * Set once the success UI has run, so later paid replies are ignored.
	 */
	private boolean ifpaysucess = false;

	@Override
	protected void initView()
	{
		inflateLaout(R.layout.ac_payment);
		setTitleStr("预约支付");
		// Must run before the tag check below, because findViews is where tag is read from the
		// Intent.
		findViews();
		// Alipay is the default method until the user picks WeChat.
		payType = "1";

		// Only video orders ask which methods are available; case 71 handles the reply.
		if (tag == tag_vedio)
		{

			Map<String, String> params = new HashMap<String, String>();
			requestGet(71, "/hightversion/doctor/getpayorwithdraw", params,
					null, true);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Each resume re-queries a video order, so a payment finished while the screen was hidden
		// still reaches the success path in case 27.
		if (tag == tag_vedio)
		{
			requestNet(true);
		}
	}

	private void requestNet(boolean isShowWaitingDialog)
	{
		// Without an order id no request is made.
		if (!TextUtils.isEmpty(orderId))
		{
			Map<String, String> params = new HashMap<String, String>();
			params.put("id", orderId);
			requestGet(27, "/hightversion/patient/getOrder", params, null,
					isShowWaitingDialog);
		}
	}

	private void findViews()
	{
		View tv_pay_btn = findViewById(R.id.tv_pay_btn);// 去支付
		TextView tv_pay_waits = (TextView) findViewById(R.id.tv_pay_wait);
		TextView tv_payment_doctor = (TextView) findViewById(R.id.tv_payment_doctor);
		TextView tv_payment_price = (TextView) findViewById(R.id.tv_payment_price);
		TextView tv_payment_serviceTime = (TextView) findViewById(R.id.tv_payment_serviceTime);
		View ll_alipay = findViewById(R.id.ll_alipay);
		View ll_weixin = findViewById(R.id.ll_weixin);
		// Tapping a whole row checks its radio button in onClick.
		ll_weixin.setOnClickListener(this);
		ll_alipay.setOnClickListener(this);
		RadioGroupLayout rgl_payment_type = (RadioGroupLayout) findViewById(R.id.rgl_payment_type);
		rb_payment_zhifubao = (RadioButton) findViewById(R.id.rb_payment_zhifubao);
		rb_payment_wechat = (RadioButton) findViewById(R.id.rb_payment_wechat);
		View ll_usecoupon = findViewById(R.id.ll_usecoupon);

		rgl_payment_type.setOnCheckedChangeListener(this);
		ll_usecoupon.setOnClickListener(this);
		Intent from = getIntent();
		orderId = from.getStringExtra(EXTRA_ORDER_ID);
		serviceTime = from.getStringExtra(EXTRA_SERVICE_TIME);
		price = from.getStringExtra(EXTRA_PRICE);
		doctorName = from.getStringExtra(EXTRA_DOCTOR_NAME);
		servicetitle = from.getStringExtra(EXTRA_PAY_TITLE);
		// A missing tag extra defaults to video.
		tag = from.getIntExtra(EXTRA_TAG, tag_vedio);
		classid = from.getStringExtra("classid");
		isfromdetail = from.getBooleanExtra("isdetail", false);
		// A missing doctor name shows as "null" in either branch, since both String.format and
		// string concatenation print null that way.
		if (tag == tag_vedio)
		{
			tv_payment_doctor
					.setText(String.format(doctorFormat, doctorName));
		} else
		{
			tv_payment_doctor.setText("预约" + doctorName);
		}
		tv_payment_price.setText(String.format(priceFormat, price));
		tv_payment_serviceTime.setText(serviceTime);

		tv_pay_btn.setOnClickListener(this);
		tv_pay_waits.setOnClickListener(this);
	}

	/**
	 * Marks the order paid, notifies listeners by broadcast, and shows a pop-up whose dismissal
	 * finishes the activity.
	 */
	private void performPaySuccess()
	{
		// 显示支付成功弹窗，设置回调按钮
		ifpaysucess = true;
		final String text = String.format(textFormat, doctorName, serviceTime);
		Intent intent = new Intent(
				"com.torlato.health4patient.fragment.HealthFragment");
		sendBroadcast(intent);
		final PopupWindow popupWindow = PopUtils.showQueryPopup(mActivity,
				getBodyView(), text);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{

			@Override
			public void onDismiss()
			{
				// Restores the activity background alpha to 1.0 and closes the page whenever the
				// pop-up closes, however it was closed.
				popupWindow.dismiss();
				PopUtils.backgroundAlpha(mActivity, 1.0f);
				finish();
				// 发送稍后支付广播
				Intent intent = new Intent(
						"com.torlato.health4Patient.clickLaterPay");
				LocalBroadcastManager.getInstance(PaymentActivity.this).sendBroadcast(intent);
			}
		});

		View contentView = popupWindow.getContentView();
		contentView.findViewById(R.id.tv_pop_btn).setOnClickListener(
				new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// 关闭pop窗口和activity
						popupWindow.dismiss();
						finish();
					}
				});
		TextView tv_pop_text = (TextView) contentView
				.findViewById(R.id.tv_pop_text);

		tv_pop_text.setTextColor(getResources().getColor(R.color.input_text));

		contentView.findViewById(R.id.tv_pop_title).setVisibility(View.GONE);

		// Two more global broadcasts are sent once the pop-up is built.
		sendBroadcast(new Intent("com.torlato.health4Patient.OrderStatusRefreshRecevier"));
		sendBroadcast(new Intent("com.torlato.health4Patient.OrderRefreshReceiver"));
		
		// Only "0" is counted as WeChat; any other value, including the default "1" on a free
		// order, is logged as Alipay.
		if("0".equals(payType)){
			MobclickAgent.onEvent(mContext, "pay_wechat");
		}else{
			MobclickAgent.onEvent(mContext, "pay_alipay");
		}
	}

	/**
	 * 启动预约支付页
	 * @param packageContext
	 * @param orderId 
	 * @param doctorName
	 * @param serviceTime
	 * @param price
	 * @param orderNum
	 *            订单号
	 * @param paytitle
	 */
	public static void startPaymentActivity(Context packageContext,
			String orderId, String doctorName, String serviceTime,
			String price, String orderNum, String paytitle, int tag)
	{
		Intent intent = new Intent(packageContext, PaymentActivity.class);
		intent.putExtra(EXTRA_ORDER_ID, orderId);
		intent.putExtra(EXTRA_DOCTOR_NAME, doctorName);
		intent.putExtra(EXTRA_SERVICE_TIME, serviceTime);
		intent.putExtra(EXTRA_PRICE, price);
		intent.putExtra(EXTRA_ORDER_NUMBER, orderNum);
		intent.putExtra(EXTRA_PAY_TITLE, paytitle);
		intent.putExtra(EXTRA_TAG, tag);
		packageContext.startActivity(intent);
	}

	/**
	 * Like startPaymentActivity, but also passes classid and whether the caller is the detail
	 * page; the success dialog reads both.
	 */
	public static void startPaymentActivityForCloud(Context packageContext,
			String orderId, String doctorName, String serviceTime,
			String price, String orderNum, String paytitle, int tag,
			String classid, boolean from)
	{
		Intent intent = new Intent(packageContext, PaymentActivity.class);
		intent.putExtra(EXTRA_ORDER_ID, orderId);
		intent.putExtra(EXTRA_DOCTOR_NAME, doctorName);
		intent.putExtra(EXTRA_SERVICE_TIME, serviceTime);
		intent.putExtra(EXTRA_PRICE, price);
		intent.putExtra(EXTRA_ORDER_NUMBER, orderNum);
		intent.putExtra(EXTRA_PAY_TITLE, paytitle);
		intent.putExtra(EXTRA_TAG, tag);
		intent.putExtra("classid", classid);
		intent.putExtra("isdetail", from);// 传递标示，是来源于详情还是列表
		packageContext.startActivity(intent);
	}

	/**
	 * Each case parses the reply into a list and reads only its first map. A null or empty list
	 * shows the generic request error, and a status other than "200" shows the server's msg.
	 */
	@Override
	protected void dispatcherResponse(int requestCode, JSONObject response,
			Bundle args)
	{
		switch (requestCode)
		{
		case 27:
			List<TypeMap<String, Object>> json_mListBean_getOrder = JsonHandler
					.getJson_getOrder(response);
			if (json_mListBean_getOrder != null
					&& json_mListBean_getOrder.size() >= 1)
			{
				TypeMap<String, Object> map0 = json_mListBean_getOrder.get(0);
				String status = map0.getString("status");
				String msg = map0.getString("msg");
				if ("200".equals(status))
				{
					OrderDetailBean orderDetailBean = map0.getBean("bean",
							OrderDetailBean.class);
					// A payStatus of 0 means unpaid and nothing happens; any other number runs the
					// success path once.
					String orderStatus = orderDetailBean.getPayStatus();

					if (Integer.parseInt(orderStatus) == 0)
					{
						TextUtils.isEmpty(payType);
					} else
					{
						if (!ifpaysucess)
						{
							performPaySuccess();
						}
					}
				} else
				{
					showToast(msg);
				}
			} else
			{
				showToast(R.string.request_error);
			}
			break;
		case 32:
			List<TypeMap<String, Object>> json_mListBean_payOrder = JsonHandler
					.getJson_payOrder(response);
			if (json_mListBean_payOrder != null
					&& json_mListBean_payOrder.size() >= 1)
			{
				TypeMap<String, Object> map0 = json_mListBean_payOrder.get(0);
				String status = map0.getString("status");

				String msg = map0.getString("msg");
				if ("200".equals(status))
				{
					// paystate holds the SDK's outcome; a "200" here only confirms that the server
					// recorded the report.
					if (paystate.equals("1"))
					{
						showToast("支付成功");
						if (!ifpaysucess)
						{
							performPaySuccess();
						}
					} else
					{
						showToast("支付失败");
					}
				} else
				{
					showToast(msg);
				}
			} else
			{
				showToast(R.string.request_error);
			}
			break;
		case 91:
			Log.e("ht", "支付回调成功：" + response.toString());
			List<TypeMap<String, Object>> json_paymentstatuss = JsonHandler
					.getJson_payOrder(response);
			if (json_paymentstatuss != null && json_paymentstatuss.size() >= 1)
			{
				TypeMap<String, Object> map0 = json_paymentstatuss.get(0);
				String status = map0.getString("status");

				String msg = map0.getString("msg");
				if ("200".equals(status))
				{
					// The non-video success path: it broadcasts the refresh and shows a dialog
					// that the user must confirm, with a separate text for tag_cloud.
					if (paystate.equals("1"))
					{
						if (!ifpaysucess)
						{
							ifpaysucess = true;
							sendBroad();
							if (tag == tag_cloud)
							{
								creatAlertDialog(this,
										"恭喜您!云课堂报名成功!");
							} else
							{
								creatAlertDialog(this,
										"恭喜您预约成功!");
							}

						}
					} else
					{
						showToast("支付失败");
					}
				} else
				{
					showToast(msg);
				}
			} else
			{
				showToast(R.string.request_error);
			}
			break;
		case 71:// 是否显示支付宝支付和微信支付
			List<TypeMap<String, Object>> json_isPay = JsonHandler
					.getJson_getPayOrWithdraw(response);
			if (json_isPay != null && json_isPay.size() >= 1)
			{
				View ll_alipay = findViewById(R.id.ll_alipay);
				View ll_weixin = findViewById(R.id.ll_weixin);
				// Both rows are hidden first, so only methods listed in paylist reappear: "0"
				// shows WeChat and "1" shows Alipay; other codes are ignored, and an empty list
				// leaves both hidden.
				ll_alipay.setVisibility(View.GONE);
				ll_weixin.setVisibility(View.GONE);
				TypeMap<String, Object> map0 = json_isPay.get(0);
				String status = map0.getString("status");
				String msg = map0.getString("msg");
				if ("200".equals(status))
				{

					List<String> payTypeList = map0.getList("paylist",
							String.class);
					for (int i = 0; i < payTypeList.size(); i++)
					{
						if ("0".equals(payTypeList.get(i)))
						{
							ll_weixin.setVisibility(View.VISIBLE);
						} else if ("1".equals(payTypeList.get(i)))
						{
							ll_alipay.setVisibility(View.VISIBLE);
						}
					}
				} else
				{
					showToast(msg);
				}

			} else
			{
				showToast(R.string.request_error);
			}
			break;

		// Reply to selectIfTimeout; only a "200" status lets a video order go on to pay().
		case 69:
			List<TypeMap<String, Object>> json_patient_findPassword = JsonHandler
					.getJson_patient_findPassword(response);
			if (json_patient_findPassword != null
					&& json_patient_findPassword.size() >= 1)
			{
				TypeMap<String, Object> map0 = json_patient_findPassword.get(0);
				String status = map0.getString("status");
				String msg = map0.getString("msg");

				if ("200".equals(status))
				{
					pay();
				} else
				{
					showToast(msg);
				}
			} else
			{
				showToast(R.string.request_error);
			}
			break;
		}
	}

	/**
	 * Builds a dialog that neither back nor an outside touch can close, so the confirm button is
	 * the only way out.
	 */
	public AlertDialog creatAlertDialog(Context cx, String content)
	{
		final AlertDialog dlg = new android.app.AlertDialog.Builder(cx).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.setCancelable(false);
		// The custom layout is set on the window after show(), because AlertDialog installs its
		// own layout when first shown and would replace an earlier one.
		dlg.show();
		Window window = dlg.getWindow();
		// Clearing this flag lets the dialog window interact with the soft keyboard.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		window.setContentView(R.layout.cloudsuccessdialog);
		window.setGravity(Gravity.CENTER);
		window.setBackgroundDrawableResource(R.color.transparent);

		TextView tv_content = (TextView) window.findViewById(R.id.content);

		TextView tv_sure = (TextView) window.findViewById(R.id.tv_sure);

		tv_content.setText(content);
		tv_sure.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{

				// Opens the cloud class detail only when the payment began from the list, which
				// avoids stacking a second detail page.
				if (tag == 2)// 云课堂支付才启动云课堂详情
				{
					if (!isfromdetail)
					{//表示是来源于列表页的支付，目的为避免多次启动云课堂详情页的情况
						CloudDetailActivity.startCloudDetailActivity(
								PaymentActivity.this, classid, "1", orderId,
								true);
					}
				}
				dlg.dismiss();
				finish();// 关闭支付页
			}
		});

		return dlg;
	}

	/**
	 * Broadcasts the class and order ids for any receiver of the cloud-detail refresh action.
	 */
	public void sendBroad()
	{
		Intent intent = new Intent();
		intent.putExtra("classid", classid);
		intent.putExtra("orderid", orderId);
		intent.setAction("com.health.refreshclouddetail");
		sendBroadcast(intent);
	}

	/**
	 * Free orders skip the SDK; others go to Alipay or WeChat by payType.
	 */
	public void pay()
	{
		// Only the exact strings "0", "0.0" and "0.00" count as free; "0.000" would still go to
		// the SDK.
		if (price.equals("0") || price.equals("0.00") || price.equals("0.0"))
		{
			paystate = "1";
			PayReturn(paystate);
			return;
		}
		if ("1".equals(payType))
		{
			// The result comes back on mHandler as message 1, which Alipay takes as a string price
			// with the Intent's order number.
			AlipayUtils.setAlipay(mActivity, mHandler, price, servicetitle,
					getIntent().getStringExtra(EXTRA_ORDER_NUMBER),
					servicetitle);

		} else
		{
			// 微信支付
			IntentFilter filter = new IntentFilter(
					"com.torlato.health4patient.activity.OnWechatPayReceiver");
			// Registers the receiver once per activity, so repeated taps do not add more;
			// onDestroy removes it.
			if (onWechatPayReceiver == null)
			{
				onWechatPayReceiver = new OnWechatPayReceiver();
				registerReceiver(onWechatPayReceiver, filter);
			}
			// WeChat takes the amount in cents. Rounding keeps "0.29" at 29, since 0.29 * 100 is
			// 28.999999999999996 and a plain cast would give 28.
			long _price = Math.round(Double.parseDouble(price) * 100);
			WechatPay.setWechatPay(this, _price + "", servicetitle,
					getIntent().getStringExtra(EXTRA_ORDER_NUMBER));
		}
	}

	// 支付后返回状态
	public void PayReturn(String pstate)
	{
		// Video orders post to one endpoint as request 32 with a waiting dialog; the others go
		// through payStatus as request 91 without one, and the two use different id parameter
		// names.
		if (tag == tag_vedio)
		{// 视频支付
			// 请求支付信息
			Map<String, String> params = new HashMap<String, String>();
			params.put("id", orderId);
			params.put("price", price);
			params.put("payType", payType);
			params.put("payAccount", "");
			params.put("payStatus", pstate);
			requestPost(32, "/patient/payOrder", params, null, true);
		} else
		{
			payStatus(payType, pstate);
		}

	}

	/**
	 * Posts the payment outcome as request 91; case 91 handles the reply.
	 */
	public void payStatus(String paytype, String paystatus)
	{

		Map<String, String> ArticlesParams = new HashMap<String, String>();
		ArticlesParams.put("orderId", orderId);
		ArticlesParams.put("price", price);
		ArticlesParams.put("payStatus", paystatus);
		ArticlesParams.put("payType", paytype);
		requestPost(91, "/hightversion/patient/payOrder", ArticlesParams,
				null, false);

	}

	/**
	 * 支付方式选择事件
	 */
	@Override
	public void onCheckedChanged(RadioGroupLayout group, int checkedId)
	{
		// Any other id leaves payType as it was.
		switch (checkedId)
		{
		case R.id.rb_payment_zhifubao:// 支付宝支付
			payType = "1";
			break;
		case R.id.rb_payment_wechat:// 微信支付
			payType = "0";
			break;

		default:
			break;
		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cleared after unregistering, so a second destroy call cannot unregister twice.
		if (onWechatPayReceiver != null)
		{
			mContext.unregisterReceiver(onWechatPayReceiver);
			onWechatPayReceiver = null;
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ll_alipay:
			rb_payment_zhifubao.setChecked(true);
			break;
		case R.id.ll_weixin:
			rb_payment_wechat.setChecked(true);
			break;
		case R.id.tv_pay_wait:// 稍后支付,创建订单
		{
			// The stored order id is cleared on both the wait and the pay buttons.
			new SharePrefenceUtil(this, "orderId").setString("orderId", "");
			boolean isempty = TextUtils.isEmpty(classid);
			// A null classid is passed as an empty string.
			WaitPayDialog.creatAlertDialog(this, orderId, tag, isempty ? ""
					: classid);
		}

			break;
		case R.id.tv_pay_btn:// 去支付

			if (TextUtils.isEmpty(payType))
			{
				showToast("请选择支付类型");
			} else
			{
				new SharePrefenceUtil(this, "orderId").setString("orderId", "");
				// Video orders first check the order through request 69, and pay() runs only after
				// its "200"; tags 2 and 3 pay at once, and any other tag does nothing.
				if (tag == 1)// 预约支付
				{
					selectIfTimeout();
				}
				if (tag == 2 || tag == 3)
				// 云课堂支付,好孕汇支付
				{
					pay();
				}
			}
			break;
		}
	}

	private void selectIfTimeout()
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", orderId);
		requestPost(69, "/patient/payOrderCreateDate", params, null, true);

	}

	/**
	 * Maps the "wechat" int extra to a report: 0 is success, while -1, any other code, and a
	 * missing extra (default 2) are all reported as failure.
	 */
	public class OnWechatPayReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			int code = intent.getIntExtra("wechat", 2);
			if (code == 0)
			{
				paystate = "1";
				PayReturn(paystate);
			} else if (-1 == code)
			{
				paystate = "0";
				PayReturn(paystate);
			} else
			{
				paystate = "0";
				PayReturn(paystate);
			}

		}
	}

	/**
	 * 支付完成回调
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(final Message msg)
		{

			switch (msg.what)
			{
			case 1: // 阿里支付
			{
				// The Alipay result string arrives in msg.obj.
				PayResult payResult = new PayResult((String) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000"))
				{
					paystate = "1";
					PayReturn(paystate);
				} else
				{
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000"))
					{
						showToast("支付结果确认中");
					}
					// "8000" only adds a toast; it is still reported to the server as a failure.
					paystate = "0";
					PayReturn(paystate);
				}
				break;
			}
			case 2:
				// Message 2 shows msg.obj as a toast.
				Toast.makeText(PaymentActivity.this, "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

}
