/*
 * Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK), which no registry here serves: a plain stand-in
 * for the sharing service. It hands out the platforms by name; no platform's client is there, so nothing
 * is ever shared.
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

	public static synchronized void initSDK(Context context) {
		if (platforms.isEmpty()) {
			platforms.put(QQ.NAME, new QQ());
			platforms.put(QZone.NAME, new QZone());
			platforms.put(Wechat.NAME, new Wechat());
			platforms.put(WechatMoments.NAME, new WechatMoments());
			platforms.put(SinaWeibo.NAME, new SinaWeibo());
		}
	}

	/** The platform of that name, or null when initSDK was not called or the name is unknown. */
	public static synchronized Platform getPlatform(String name) {
		return platforms.get(name);
	}
}
