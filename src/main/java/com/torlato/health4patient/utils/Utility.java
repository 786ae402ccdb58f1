/*
 * Static helpers used across the app on top of UtilityBase: text and status labels for the UI,
 * number formatting, parsing of service times, comma-joined image lists, image downloads over
 * HTTP, saving bitmaps to disk and URL checks. The methods here keep no state of their own and
 * each works from its arguments. getImage is the helper that drives navigation: it stores a
 * fetched bitmap in MyApplication and then starts the next activity.
 */
package com.torlato.health4patient.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.torlato.HealthBase.finals.UrlsBase;
import com.torlato.HealthBase.utils.FilterExpressionWatcher;
import com.torlato.HealthBase.utils.UtilityBase;
import com.torlato.health4patient.R;
import com.torlato.health4patient.activity.HomeActivity;
import com.torlato.health4patient.activity.SplashScreenActivity2;
import com.torlato.health4patient.base.MyApplication;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.bean.CasesDetailImgBean;
import com.torlato.health4patient.bean.CasesImgBean;
import com.torlato.health4patient.finals.ConstantValues.AlarmType;
import com.torlato.health4patient.widget.EditTextView;
import com.torlato.health4patient.widget.ItemView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Utility extends UtilityBase {

	/**
	 * 获取服务开始时间戳
	 */
	@SuppressLint("SimpleDateFormat")
	public static long getServiceStartTimestamp(String time) {
		// Expects "date start-end", e.g. "2014-11-18 9:15-10:00"; the date and start time are
		// rejoined and parsed in the default time zone. Any failure, such as null input, a missing
		// time part or an unparsable value, is caught and 0 is returned.
		long timestamp = 0;
		try {
			String[] split = time.split(" ");// 分割成开始结束时间
			String serviceDate = split[0]; // 服务时间 2014-11-18
			String startTime = split[1].split("-")[0]; // 开始时间 9:15
			String startDate = serviceDate + " " + startTime; // 2014-11-18 9:15

			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			Date date = dateFormat.parse(startDate);
			timestamp = date.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timestamp;
	}

	/**
	 * ET格式化
	 */
	public static String getTextString(EditTextView editTextView) {
		return editTextView.getInputText().toString().trim();
	}

	public static String getTextString(ItemView editTextView) {
		return editTextView.getText().toString().trim();
	}

	public static String getCreateCasesImgStr(List<CasesImgBean> list) {
		// Every URL is followed by a comma, including the last: ["a","b"] gives "a,b,", an empty
		// list gives "", and a null URL appears as "null".
		StringBuilder jsonSb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			CasesImgBean casesImgBean = list.get(i);
			String imgPath = casesImgBean.getImgUrl();
			jsonSb.append(imgPath).append(",");
		}
		return jsonSb.toString();
	}

	public static String getCreateCasesImgIdStr(List<CasesDetailImgBean> list) {
		StringBuilder jsonSb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			CasesDetailImgBean casesDetailImgBean = list.get(i);
			String imgId = casesDetailImgBean.getId();
			// Ids are wrapped in double quotes and the result has a trailing comma, e.g. ids 3 and
			// 7 give "3","7", with the quotes included.
			jsonSb.append("\"").append(imgId).append("\"").append(",");
		}
		return jsonSb.toString();
	}

	public static AlarmType getAlarmType(int type) {
		// Positions 0 to 6 map to the constants type5Min through type2Day in order; any other
		// value returns null.
		AlarmType alarmType = null;
		switch (type) {
		case 0:
			alarmType = AlarmType.type5Min;
			break;

		case 1:
			alarmType = AlarmType.type15Min;
			break;

		case 2:
			alarmType = AlarmType.type30Min;
			break;

		case 3:
			alarmType = AlarmType.type1Hour;
			break;

		case 4:
			alarmType = AlarmType.type2Hour;
			break;

		case 5:
			alarmType = AlarmType.type1Day;
			break;

		case 6:
			alarmType = AlarmType.type2Day;
			break;
		}
		return alarmType;
	}

	public static String getOrderStatus(int orderStatus, int backOrderStatus) {
		// Unlisted status codes return the empty string. Code 5 is split by backOrderStatus: 2 and
		// 4 have their own labels, and every other value, including 0 and 1, gives the cancel
		// label.
		String orderStatusName = "";
		switch (orderStatus) {
		case 0:
			orderStatusName = "等待支付";
			break;
		case 1:
			orderStatusName = "等待同意";
			break;
		case 2:
			orderStatusName = "等待开始";
			break;
		case 3:
			orderStatusName = "等待确认";
			break;
		case 4:
			orderStatusName = "已完成";
			break;
		case 6:
			orderStatusName = "已取消";
			break;
		case 7:
			orderStatusName = "进行中";
			break;
		case 8:
			orderStatusName = "会议结束";
			break;
		case 5:
			switch (backOrderStatus) {
			case 0:
				orderStatusName = "取消预约";
				break;
			case 1:
				orderStatusName = "取消预约";
				break;
			case 2:
				orderStatusName = "已退款";
				break;
			case 4:
				orderStatusName = "退款被拒绝";
				break;
			default:
				orderStatusName = "取消预约";
				break;
			}
		}
		return orderStatusName;
	}

	public static void filterExpression(EditTextView etv) {
		EditText et = etv.getEditText();
		// The watcher is attached to the inner EditText, so it sees every edit made in the widget;
		// each call adds another watcher.
		TextWatcher tw = new FilterExpressionWatcher(et);
		et.addTextChangedListener(tw);
	}

	public static String fmtMicrometer(String text) {
		DecimalFormat df = null;
		// indexOf > 0 means there is a dot after at least one character; a leading dot, as in
		// ".5", takes the integer branch and formats as "0".
		if (text.indexOf(".") > 0) {
			// The difference counts the digits after the dot: "12." has none and keeps its
			// trailing dot as "12.", while one or more digits give two decimals, e.g. "1234.5"
			// gives "1,234.50" and "1.239" gives "1.24".
			if (text.length() - text.indexOf(".") - 1 == 0) {
				df = new DecimalFormat("###,##0.");
			} else if (text.length() - text.indexOf(".") - 1 == 1) {
				df = new DecimalFormat("###,##0.00");
			} else {
				df = new DecimalFormat("###,##0.00");
			}
		} else {
			df = new DecimalFormat("###,##0");
		}
		// Unparsable text, such as "abc", is formatted as 0 with the chosen pattern.
		double number = 0.0;
		try {
			number = Double.parseDouble(text);
		} catch (Exception e) {
			number = 0.0;
		}
		return df.format(number);
	}

	public static Bitmap downLoadImage(String url) {
		// A bitmap is returned only on HTTP 200; other statuses and any exception give null. The
		// client's connection manager is shut down on every path.
		Bitmap bitmap = null;
		HttpGet httpRequest = new HttpGet(url);
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpEntity = httpResponse.getEntity();
				InputStream is = httpEntity.getContent();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
				return bitmap;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return null;
	}

	public static Bitmap GetPicter(String path) {
		// Unlike downLoadImage, the status code is not checked; the body goes straight to
		// BitmapFactory, and null is returned on any exception. A 5-second read timeout applies,
		// and the connection is disconnected in finally once it has been opened.
		Bitmap bitmap = null;
		HttpURLConnection Conn = null;
		try {
			URL url = new URL(path);
			Conn = (HttpURLConnection) url.openConnection();
			Conn.setReadTimeout(5000);
			Conn.setRequestMethod("GET");
			InputStream is = Conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (Conn != null) {
				Conn.disconnect();
			}
		}
		return bitmap;
	}

	public static void getDisplayMetrics(Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels; // 屏幕宽度
		int screenHeight = dm.heightPixels; // 屏幕高度
	}

	public static String getVersion(Context context) {
		// Returns the manifest versionName of this app's package, or "" when the lookup fails.
		String version = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			version = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/** 根据url 获取图片的流 **/
	public static InputStream getImageStream(String path) throws Exception {
		// On 200 the stream is returned with the connection still open, so the caller must close
		// it. A non-200 answer disconnects and returns null, while network errors are thrown to
		// the caller. Only the connect step has the 5-second timeout.
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("GET");
		if (conn.getResponseCode() == 200) {
			return conn.getInputStream();
		}
		conn.disconnect();
		return null;
	}

	/** 将图片保存到指定目录 **/
	public static void savePicture(Bitmap bm, String fileName, String path)
			throws IOException {
		// mkdir creates only the last directory level, so the parent directory must already exist.
		File dirFile = new File(path);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		// path and fileName are joined as given, so path needs its trailing separator, e.g.
		// "/sdcard/pics/" plus "a.jpg"; an existing file with that name is overwritten.
		File myCaptureFile = new File(path + fileName);

		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		bos.flush();
		bos.close();
	}

	/**
	 * Each call builds a new request queue, stopped once the answer or the error has come. Max
	 * width and height of 0 mean the image is not scaled.
	 */
	public static void getImage(final MyApplication mApp,
			final _BaseActivity mContext, String imageUrl, final String isopen) {
		RequestQueue requestQueue = Volley.newRequestQueue(mContext);
		ImageRequest irequest = new ImageRequest(imageUrl,
				new Response.Listener<Bitmap>() {
					@SuppressLint("NewApi")
					@Override
					public void onResponse(Bitmap bitmap) {
						// Each call creates its own queue, so it is stopped as soon as the single
						// request answers.
						requestQueue.stop();
						// A null bitmap leaves the screen unchanged, unlike the error path, which
						// always opens HomeActivity. With a bitmap, isopen "1" opens
						// SplashScreenActivity2 with the fade animation and finishes the current
						// activity; any other value opens HomeActivity.
						if (bitmap != null) {
							mApp.setGuidebitmap(bitmap);
							if (isopen.equals("1")) {
								Intent intent = new Intent(mContext,
										SplashScreenActivity2.class);
								mContext.startActivity(intent);
								mContext.overridePendingTransition(
										R.anim.splashfadein,
										R.anim.splashfadeout);
								mContext.finish();
							} else {
								HomeActivity.startHomeActivity(mContext, null);
							}
						}

					}
				}, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						requestQueue.stop();
						HomeActivity.startHomeActivity(mContext, null);
					}
				});
		requestQueue.add(irequest);
	}

	public static boolean isInteger(String value) {
		// null, decimals such as "1.5" and values outside int range such as "3000000000" all
		// return false.
		try {
			Integer.parseInt(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 设置支付状态文字
	 */
	public static void setPayStatus(TextView tv, String orderstatus) {
		// Codes other than 0, 2, 3, 4 and 5 leave the current text unchanged; orderstatus must be
		// non-null.
		if (orderstatus.equals("0")) {
			tv.setText("等待支付");
		} else if (orderstatus.equals("2")) {
			tv.setText("未开始");
		} else if (orderstatus.equals("3")) {
			tv.setText("讲课中");
		} else if (orderstatus.equals("4")) {
			tv.setText("已结束");
		} else if (orderstatus.equals("5")) {
			tv.setText("支付关闭");
		}
	}

	public static void setCloudStatus(TextView tv, String orderstatus,
			String startstr) {
		if (orderstatus.equals("0")) {
			tv.setText("等待支付");
		} else if (orderstatus.equals("2")) {
			// Code 2 shows the caller's start text instead of a fixed label.
			tv.setText(startstr);
		} else if (orderstatus.equals("3")) {
			tv.setText("讲课中");
		} else if (orderstatus.equals("4")) {
			tv.setText("已结束");
		} else if (orderstatus.equals("5")) {
			tv.setText("支付关闭");
		}
	}

	public static void setCloudDetailStatus(TextView tv, String orderstatus) {
		// Coarser than setPayStatus: codes 0 and 2 share the not-started label, and 4 and 5 share
		// the ended label.
		if (orderstatus.equals("0") || orderstatus.equals("2")) {
			tv.setText("未开始");
		} else if (orderstatus.equals("3")) {
			tv.setText("讲课中");
		} else if (orderstatus.equals("4") || orderstatus.equals("5")) {
			tv.setText("已结束");
		}
	}

	public static String checkURL(String url, String userId) {
		// userId is appended with & when a query already exists: "a?x=1" with "7" gives
		// "a?x=1&userId=7", while "a" gives "a?userId=7". The value is not URL-encoded.
		if (url.contains("?")) {
			return url + "&userId=" + userId;
		} else {
			return url + "?userId=" + userId;
		}
	}

	// 判断是否为本应用的接口
	public static boolean isJJKUrl(String url) {
		// True when the URL contains any of the server addresses resolved by UrlsBase.server; null
		// or empty input gives false.
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		boolean b1 = url.contains(UrlsBase.server("http://api.sample.example"));
		boolean b2 = url.contains(UrlsBase.server("http://test.sample.example"));
		boolean b3 = url.contains(UrlsBase.server("http://203.0.113.10"));
		boolean b4 = url.contains(UrlsBase.server("http://api.sample.example"));
		return !TextUtils.isEmpty(url) && (b1 || b2 || b3 || b4);
	}

}
