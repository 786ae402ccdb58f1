/*
 * Stand-in for ShareSDK's WeChat platform (cn.sharesdk.wechat.utils.WechatClientNotExistException), which
 * no registry here serves: what a WeChat share reports when the WeChat client is not installed.
 */
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Exception {
	private static final long serialVersionUID = 1L;

	public WechatClientNotExistException() {
		super("WeChat client is not installed");
	}
}
