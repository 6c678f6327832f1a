/*
 * Keeps an EditText's text within MAX_BYTES bytes of UTF-8 by cutting characters off the end after
 * each change. It then moves the cursor to the end of the text.
 */
package com.selnevik.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.nio.charset.Charset;

/**
 * 名称输入框的长度限制：按 UTF-8 字节计（一个汉字 3 字节），超出 MAX_BYTES 时删去末尾多出的字符。
 */
public class ByteLimitWatcher implements TextWatcher {

	public static final int MAX_BYTES = 32;
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final EditText editText;

	public ByteLimitWatcher(EditText editText) {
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
		if (s.toString().getBytes(UTF8).length <= MAX_BYTES) {
			return;
		}
		int end = s.length();
		// Shrinks end by one char at a time, or by two when the last char is a low surrogate, so a
		// surrogate pair is never split. For example, 11 CJK chars (33 bytes) become 10 (30
		// bytes).
		while (end > 0 && s.subSequence(0, end).toString().getBytes(UTF8).length > MAX_BYTES) {
			end = Character.isLowSurrogate(s.charAt(end - 1)) && end > 1 ? end - 2 : end - 1;
		}
		// This delete fires the watcher again, but the text now fits, so the first check returns.
		s.delete(end, s.length());
		editText.setSelection(s.length());
	}
}
