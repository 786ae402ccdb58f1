/*
 * Shows a centered dialog that cannot be cancelled by Back or an outside touch, where the user
 * types an exchange code. It passes the code to the listener given to setInterface, then updates
 * itself when a broadcast with action "com.addcoupond.broadcast" reports the result. The views,
 * context, listener and button label live in static fields, so a newer dialog overwrites the
 * references of an older one. setInterface must be called before the exchange button is tapped,
 * since the listener is called without a null check. Status "200" switches to the success view;
 * "401" shows the message with an error icon.
 */
package com.torlato.health4patient.widget;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torlato.health4patient.R;
import com.torlato.health4patient.base._BaseActivity;

public class AddCoupondDialog {
	private static Context context;
	private static TextView tv_shut;
	private static TextView tv_addin;
	private static TextView tv_exchange;
	private static TextView tv_sucesstitle;
	private static TextView tv_sucesscontent;
	private static EditText edittext;
	private static _BaseActivity baseactivity;
	private static AddCoupondInterface listenr;
	static String changetext;
	/**
	 * 居中弹出的兑换码输入框
	 */
	public static AlertDialog creatAlertDialog(Context cx){
		context=cx;
		// cx must be a _BaseActivity, or this cast throws ClassCastException.
		baseactivity=(_BaseActivity) cx;
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.setCancelable(false);
		// The dialog is shown first, and its window content is replaced afterwards, so the
		// findViewById calls below search the custom layout.
		dlg.show();
		Window window = dlg.getWindow();
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText in this AlertDialog window bring up the
		// soft keyboard.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	    window.setContentView(R.layout.addcoupondlayout);
	    window.setGravity(Gravity.CENTER);
	    window.setBackgroundDrawableResource(R.color.transparent);
		tv_shut = (TextView) window.findViewById(R.id.tv_shut);
		tv_addin = (TextView) window.findViewById(R.id.tv_addin);
		tv_exchange = (TextView) window.findViewById(R.id.tv_exchange);
		edittext=(EditText) window.findViewById(R.id.edittext);
		tv_sucesstitle = (TextView) window.findViewById(R.id.tv_sucesstitle);
		tv_sucesscontent = (TextView) window.findViewById(R.id.tv_sucesscontent);
		// Each call registers a fresh receiver bound to this dialog's views; dismissing the dialog
		// unregisters it.
		registerbroadcast(cx, tv_addin, edittext,tv_sucesstitle,tv_sucesscontent,tv_exchange,dlg);
		tv_shut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		// Stores the button's starting label. The click handler compares it with
		// R.string.exchange: while they match, a tap submits the code. After the 401 branch sets
		// it to "关闭", a tap only dismisses the dialog.
		changetext = tv_exchange.getText().toString().trim();
		final String exchangeText = cx.getResources().getString(R.string.exchange);
		tv_exchange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!changetext.equals(exchangeText)){
					dlg.dismiss();
				}else {
					// Input is trimmed first, so a code made only of spaces counts as empty and
					// shows the toast instead of reaching the listener.
					String str=edittext.getText().toString().trim();
					if(!TextUtils.isEmpty(str)){
						listenr.exchange(str);
					}else {
						Toast.makeText(context, "兑换码不能为空", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		return dlg;
	}

	public static void registerbroadcast(Context context,TextView tv_explain,EditText edittext,TextView title,TextView content,TextView button,AlertDialog dia){
		addBrodcast broadreceiver = new addBrodcast(tv_explain,edittext,title,content,button,dia);
	 	IntentFilter filter = new IntentFilter();
	    filter.addAction("com.addcoupond.broadcast");
	    context.registerReceiver(broadreceiver, filter);
	    // The context that registered the receiver is also the one that unregisters it. This call
	    // replaces any dismiss listener set on the dialog earlier.
	    dia.setOnDismissListener(new DialogInterface.OnDismissListener() {
	    	@Override
	    	public void onDismiss(DialogInterface dialog) {
	    		context.unregisterReceiver(broadreceiver);
	    	}
	    });
	}
	
	static class addBrodcast extends BroadcastReceiver{
		EditText edittext;
		TextView explain;
		TextView content;
		TextView button;
		TextView title;
		AlertDialog dialog;
		public addBrodcast(TextView tv_explain,EditText edittext,TextView title,TextView content,TextView button,AlertDialog dia){
			 this.edittext = edittext;
			 this.explain = tv_explain;
			 this.title = title;
			 this.content = content;
			 this.button = button;
			 this.dialog=dia;
		}
			@Override
			public void onReceive(Context context, Intent intent) {
				String status = intent.getStringExtra("status");
				String message = intent.getStringExtra("message");
				 // Status is compared as a string. Any other status, or a missing extra, leaves
				 // the dialog unchanged.
				 if("200".equals(status)){
					edittext.setVisibility(View.GONE);
					explain.setVisibility(View.GONE);
					title.setVisibility(View.VISIBLE);
					content.setVisibility(View.VISIBLE);
					// On success, a new click listener that only dismisses replaces the submit
					// handler. The title and content keep the text from the layout.
					button.setText("查看");
					button.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
				}else if("401".equals(status)){
					edittext.setVisibility(View.GONE);
					explain.setVisibility(View.GONE);
					title.setVisibility(View.VISIBLE);
					content.setVisibility(View.VISIBLE);
					content.setText(message);
					title.setText("对不起！");
					Drawable img_off= context.getResources().getDrawable(R.drawable.addcount_wrong);
					img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
					title.setCompoundDrawables(img_off, null, null, null);
					button.setText("关闭");
					// Updating the shared label makes the existing exchange handler dismiss on the
					// next tap instead of submitting again.
					changetext = button.getText().toString().trim();

				}
			}
	}
	public static void setInterface(AddCoupondInterface l){
		listenr=l;
	}
}
