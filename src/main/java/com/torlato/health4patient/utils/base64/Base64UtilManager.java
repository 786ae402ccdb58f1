package com.torlato.health4patient.utils.base64;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * JS 桥传来的数据按约定是 Base64（Base64.DEFAULT）编码的文本
 */
public class Base64UtilManager {

	public static byte[] decode(byte[] input) {
		return Base64.decode(input, Base64.DEFAULT);
	}

	/**
	 * 解码后按 charsetName 转成文字
	 */
	public static String decode(String input, String charsetName) {
		return new String(Base64.decode(input, Base64.DEFAULT), Charset.forName(charsetName));
	}
}
