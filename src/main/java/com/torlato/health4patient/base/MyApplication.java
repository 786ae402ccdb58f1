/*
 * Application object that keeps the signed-in user, a config bean and a guide bitmap in memory for
 * the app's screens. Only the user is persisted: it is saved through StorageUtils under "UserInfo"
 * and lazily reloaded from there. The config and the bitmap live only in memory, and two public
 * static fields hold process-wide values.
 */
package com.torlato.health4patient.base;

import android.graphics.Bitmap;

import com.torlato.HealthBase.base.AppContext;
import com.torlato.HealthBase.utils.StorageUtils;
import com.torlato.health4patient.bean.ConfigBean;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.utils.SharePrefenceUtil;

public class MyApplication extends AppContext {
	public static boolean isGetConfig = false;
	public static String cloudListUrl = "";

	private UserBean userBean;
	private ConfigBean configbean;
	private Bitmap guidebitmap;

	public UserBean getUserBean() {
		// The load runs only while the cache is null. A failed or null load leaves it null, so the
		// next call tries again.
		if (userBean == null){
			try {
				userBean = (UserBean)StorageUtils.load(this, "UserInfo");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return userBean;
	}

	public ConfigBean getConfigbean() {
		return configbean;
	}

	public void setConfigbean(ConfigBean configbean) {
		this.configbean = configbean;
	}

	public Bitmap getGuidebitmap() {
		return guidebitmap;
	}

	public void setGuidebitmap(Bitmap guidebitmap) {
		this.guidebitmap = guidebitmap;
	}

	public void setUserBean(UserBean userBean) {
		// The user is saved before the field is cached.
		StorageUtils.save(this, userBean, "UserInfo");
		this.userBean = userBean;
	}


	/**
	 * Clears the cached user, overwrites the stored "UserInfo" entry with null and drops the
	 * preferences copy that _BaseActivity.getUserBean would restore.
	 */
	public void clearUser(){
		this.userBean = null;
		StorageUtils.save(getApplicationContext(), null, "UserInfo");
		new SharePrefenceUtil(this, SharePrefenceUtil.userbean).clear();
	}
}
