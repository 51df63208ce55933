/*
 * After each edit, removes every character matching a regular expression from the EditText; by
 * default that is anything except ASCII letters and digits.
 */
package com.taldatec.sdk.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 输入框只保留字母和数字
 */
public class CharsWatcher implements TextWatcher {

	private EditText mEditText;
	private String mRemoved;

	public CharsWatcher(EditText editText) {
		this(editText, "[^a-zA-Z0-9]");
	}

	protected CharsWatcher(EditText editText, String removed) {
		mEditText = editText;
		mRemoved = removed;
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
		String filtered = text.replaceAll(mRemoved, "");
		// Rewriting only when something changed stops a loop: setText fires afterTextChanged
		// again, and that pass finds nothing to remove. For example, "ab-1" becomes "ab1" with the
		// cursor at 3.
		if (!filtered.equals(text)) {
			mEditText.setText(filtered);
			mEditText.setSelection(filtered.length());
		}
	}
}
