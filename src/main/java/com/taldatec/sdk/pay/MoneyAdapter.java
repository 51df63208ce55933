/*
 * Shows recharge amounts as strings, one row each in the lk_sdk_pay_list_item layout.
 */
package com.taldatec.sdk.pay;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 充值面额列表
 */
public class MoneyAdapter extends ArrayAdapter<String> {

	public MoneyAdapter(Activity activity, List<String> moneyList) {
		// The layout is found by name at run time, and getIdentifier returns 0 if no such layout
		// exists.
		super(activity,
				activity.getResources().getIdentifier("lk_sdk_pay_list_item", "layout", activity.getPackageName()), moneyList);
	}
}
