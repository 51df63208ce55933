/*
 * Keeps only ASCII digits, so "a1b2" becomes "12".
 */
package com.taldatec.sdk.util;

import android.widget.EditText;

/**
 * 输入框只保留数字
 */
public class DigitWatcher extends CharsWatcher {

	public DigitWatcher(EditText editText) {
		super(editText, "[^0-9]");
	}
}
