/*
 * TextWatcher that strips emoji-like code points from the text after every change. Only
 * afterTextChanged does any work.
 */
package com.torlato.HealthBase.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 过滤输入框中的表情符号
 */
public class FilterExpressionWatcher implements TextWatcher {
	private EditText editText;

	public FilterExpressionWatcher(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Scans backwards so a deletion never shifts the part still to be scanned. codePointBefore
		// treats a surrogate pair as one code point, which gives len 2.
		for (int i = s.length(); i > 0;) {
			int codePoint = Character.codePointBefore(s, i);
			int len = Character.charCount(codePoint);
			if (isEmoji(codePoint)) {
				s.delete(i - len, i);
			}
			i -= len;
		}
	}

	/** 表情：补充平面字符、杂项符号与装饰符号、变体选择符、零宽连接符 */
	private static boolean isEmoji(int codePoint) {
		// Beyond the groups listed above, the range 0x2B00–0x2BFF and the combining keycap 0x20E3
		// are also removed.
		return codePoint >= 0x10000
				|| (codePoint >= 0x2600 && codePoint <= 0x27BF)
				|| (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
				|| codePoint == 0xFE0F || codePoint == 0x200D || codePoint == 0x20E3;
	}
}
