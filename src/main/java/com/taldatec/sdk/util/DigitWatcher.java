package com.taldatec.sdk.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 输入框只保留数字
 */
public class DigitWatcher implements TextWatcher {

	private EditText mEditText;

	public DigitWatcher(EditText editText) {
		mEditText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		String filtered = text.replaceAll("[^0-9]", "");
		if (!filtered.equals(text)) {
			mEditText.setText(filtered);
			mEditText.setSelection(filtered.length());
		}
	}
}
