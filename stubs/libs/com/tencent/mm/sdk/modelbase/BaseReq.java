/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelbase.BaseReq), which no registry here serves:
 * a request sent to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
	public String openId;

	public abstract int getType();

	/** Whether the request carries what WeChat needs; sendReq refuses it otherwise. */
	public abstract boolean checkArgs();
}
