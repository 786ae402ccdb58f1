/*
 * Wraps one private SharedPreferences file named by the caller, giving typed getters and setters
 * that commit each write at once. User and config objects are stored as Gson JSON strings and
 * parsed back on read. A null context leaves the preference objects unset.
 */
package com.torlato.health4patient.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.torlato.health4patient.bean.ConfigBean;
import com.torlato.health4patient.bean.UserBean;

import java.util.Map;

public class SharePrefenceUtil {

	SharedPreferences sp = null;
	SharedPreferences.Editor ep = null;
	Context context = null;
	public static String userbean = "userbeans";
	public static String configbean = "configbeans";
	

	/**
	 * With a null ctx, sp and ep stay null, so any later method call throws NullPointerException.
	 */
	public SharePrefenceUtil(Context ctx, String databasename) {
		context = ctx;
		if (ctx != null) {
			sp = ctx.getSharedPreferences(databasename, Context.MODE_PRIVATE);
			ep = sp.edit();
		}
	}

	/**
	 * Removes every key in this preference file, including the stored user and config JSON.
	 */
	public void clear() {
		ep.clear();
		ep.commit();
	}

	/**
	 * The cast is unchecked: values stored by setString or setInt come back in the same map
	 * without being converted.
	 */
	public Map<String, Boolean> getAll() {
		@SuppressWarnings("unchecked")
		Map<String, Boolean> map = (Map<String, Boolean>) sp.getAll();
		return map;
	}



	/**
	 * 设置字符串值
	 * @param key
	 * @param str
	 */
	public void setString(String key, String str) {
		// commit writes synchronously on the calling thread and completes before the method
		// returns.
		ep.putString(key, str);
		ep.commit();
	}

	/**
	 * 获得字符串值
	 * @param key
	 * @return
	 */
	public String getString(String key) {
		return sp.getString(key, "");
	}

	/**
	 *  设置数字
	 * @param key
	 * @param value
	 */
	public void setInt(String key, int value) {
		ep.putInt(key, value);
		ep.commit();
	}

	/**
	 * 获得数字
	 * @param key
	 * @return
	 */
	public int getInt(String key) {
		// A missing key returns -1, so a stored -1 cannot be told apart from no value.
		return sp.getInt(key, -1);
	}
	
	
	
	
	/**
	 *  设置布尔
	 * @param key
	 * @param isTrue
	 */
	public void setBoolean(String key, boolean isTrue) {
		ep.putBoolean(key, isTrue);
		ep.commit();
	}

	/**
	 * 获得布尔值
	 * @param key
	 * @return
	 */
	public boolean getBoolean(String key) {
		return sp.getBoolean(key, false);
	}

	
	
	
	
	/**
	 * 设置user bean
	 * @param bean
	 */
	public void setUserBean(UserBean bean) {
		Gson gson = new Gson();
		// The bean is serialised to JSON and saved under the key "userbean"; getUserBean reads
		// that same key.
		ep.putString("userbean", gson.toJson(bean));
		ep.commit();
	}

	/**
	 * 获取user bean
	 * @return
	 */
	public UserBean getUserBean() {
		UserBean info = null;
		String jsonString = sp.getString("userbean", "");
		// Returns null when nothing has been stored, so callers must check for null before using
		// the result.
		if (!jsonString.equals("")) {
			Gson gson = new Gson();
			info = gson.fromJson(jsonString, UserBean.class);
		}
		return info;
	}
	
	
	public void setConfigBean(ConfigBean bean) {
		Gson gson = new Gson();
		ep.putString("configbean", gson.toJson(bean));
		ep.commit();
	}

	public ConfigBean getConfigBean() {
		ConfigBean info = null;
		String jsonString = sp.getString("configbean", "");
		if (!jsonString.equals("")) {
			Gson gson = new Gson();
			info = gson.fromJson(jsonString, ConfigBean.class);
		}
		return info;
	}
	
}
