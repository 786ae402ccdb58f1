/*
 * Parses the synchronous payment result string by splitting it on semicolons and reading each
 * key={value} pair into a status and a result. Other keys such as memo are ignored, and a null
 * input leaves both fields null.
 */
package com.torlato.health4patient.bean;

/**
 * 支付宝同步返回的结果串：resultStatus={9000};memo={...};result={...}
 * （"9000" 成功，"8000" 确认中，其余为失败）
 */
public class PayResult {

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null)
			return;
		for (String resultParam : rawResult.split(";")) {
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = getValue(resultParam, "resultStatus");
			} else if (resultParam.startsWith("result")) {
				result = getValue(resultParam, "result");
			}
		}
	}

	/**
	 * 取 key={value} 中花括号里的值
	 */
	private String getValue(String content, String key) {
		String prefix = key + "={";
		// lastIndexOf keeps inner braces in the value. For example, in "resultStatus={9000}" the
		// prefix length is 14 and end is 18, giving "9000".
		int end = content.lastIndexOf("}");
		if (!content.startsWith(prefix) || end < prefix.length())
			return null;
		return content.substring(prefix.length(), end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
