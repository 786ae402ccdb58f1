/*
 * An object exposed to a WebView's JavaScript. Its getjscall method turns a Base64-encoded JSON
 * payment message into a launch of the payment screen for a cloud class order. The payload is
 * decoded with android.util.Base64, parsed into a JSONObject and mapped by JsonHandler.cloudPay.
 * Its order id, price, order number and class id are then passed on with type 2.
 */
package com.torlato.health4patient.widget;

import android.content.Context;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import com.torlato.health4patient.activity.PaymentActivity;
import com.torlato.health4patient.bean.CloudPayBean;
import com.torlato.health4patient.net.JsonHandler;
import com.torlato.health4patient.utils.base64.Base64UtilManager;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class WebJsObject{
	Context context;
	public WebJsObject(Context cx){
		context = cx;
	}

	@Override
	@JavascriptInterface
	public String toString() {
		return "jjkbridge";
	}
	/**
	 * 处理网页JS调用，解析云课堂支付信息并进入支付页
	 * 
	 * @param event Base64编码的JSON数据
	 */
	@JavascriptInterface
	public void getjscall(String event) {
	
		try {
			String decodedText = new String(Base64UtilManager.decode(event.getBytes("utf8")));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		Base64UtilManager.decode(event, "utf8");
		String jsonText = new String((Base64.decode(event.getBytes(), Base64.DEFAULT)));
		try {
			// A JSON parse failure, or a null result from cloudPay, ends the call without opening
			// anything.
			JSONObject json = new JSONObject(jsonText);
			
			CloudPayBean cloudPay = JsonHandler.cloudPay(json);
			if(null != cloudPay){
			String orderid = cloudPay.getOrderId();
			String price = cloudPay.getPrice();
			String orderNum = cloudPay.getOrderNum();
			String classid = cloudPay.getCloudClassId();
			PaymentActivity.startPaymentActivityForCloud(context, orderid, "云课堂", "", price, orderNum, "云课堂", 2, classid, false);
			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		            
	}
}
