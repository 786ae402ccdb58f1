/*
 * Shows a pending-payment dialog that cannot be cancelled by back or outside touch. Its confirm
 * button opens either the cloud class detail page or the consultation page for the order, then
 * finishes the hosting activity. creatAlertDialog stores its arguments in static fields that the
 * click listener reads later, so a second call before the click changes what the first dialog's
 * button uses.
 */
package com.torlato.health4patient.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.support.v4.content.LocalBroadcastManager;

import com.torlato.health4patient.R;
import com.torlato.health4patient.activity.CloudDetailActivity;
import com.torlato.health4patient.activity.HealthConsultationActivity;

/**
 * 待支付弹框
 */
public class WaitPayDialog {
	private static Context context;
	private static String mOrderId;
	static int tag;//为2代表云课堂，为1代表问诊
	static String classid;//课程id
	static String changetext;
	/**
	 * cx must be an Activity, because the confirm handler casts it in order to finish it. A
	 * tagtype of 2 opens the class, 1 opens the consultation, and any other value only finishes
	 * and dismisses.
	 */
	public static AlertDialog creatAlertDialog(Context cx, String orderId,final int tagtype,final String cloudclassid){
		context = cx;
		mOrderId = orderId;
		tag = tagtype;
		classid = cloudclassid;
		
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.setCancelable(false);
		dlg.show();
		Window window = dlg.getWindow();
		// Clearing FLAG_ALT_FOCUSABLE_IM lets input fields in the custom layout raise the soft
		// keyboard.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(R.layout.waitpaydialog);
		window.setGravity(Gravity.CENTER);
		window.setBackgroundDrawableResource(R.color.transparent);
		
		TextView tv_shut = (TextView) window.findViewById(R.id.tv_dis);
		TextView	tv_sure = (TextView) window.findViewById(R.id.tv_sure);
		tv_shut.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		tv_sure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(tag==2){
					CloudDetailActivity.startCloudDetailActivity(context, classid, "0", mOrderId, true);
				}
				if(tag==1){
					HealthConsultationActivity.startHealthConsultationActivity(context,mOrderId);
					//发送已稍后支付广播
					Intent mIntent = new Intent("com.torlato.health4Patient.clickLaterPay");
					LocalBroadcastManager.getInstance(context).sendBroadcast(mIntent);
				}
				((Activity)context).finish();
				dlg.dismiss();
			}
		});
		
		return dlg;
	}
}
