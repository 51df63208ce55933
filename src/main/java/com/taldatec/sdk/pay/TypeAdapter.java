/*
 * Shows recharge-card types as strings in the same list-item layout as the amount list.
 */
package com.taldatec.sdk.pay;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 充值卡类型列表
 */
public class TypeAdapter extends ArrayAdapter<String> {

	public TypeAdapter(Activity activity, List<String> typeList) {
		// The layout id comes from a name lookup on each construction; a missing layout yields id
		// 0.
		super(activity,
				activity.getResources().getIdentifier("lk_sdk_pay_list_item", "layout", activity.getPackageName()), typeList);
	}
}
