package com.taldatec.sdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatec.sdk.util.ResourceManager;

import java.util.List;

public class Utils {
	/*
	 * 根据充值类型编码的前三位返回对应金额
	 */
	public static String decodeMoneyValue(String type) {
		String mMoney = "";
		String money = type.trim().substring(0, 3);
		System.out.println(money);
		if ("101".equals(money) || "201".equals(money) || "416".equals(money)) {
			mMoney = "10";
		} else if ("230".equals(money) || "402".equals(money)
				|| "412".equals(money)) {
			mMoney = "2.5";
		} else if ("231".equals(money) || "403".equals(money)
				|| "413".equals(money)) {
			mMoney = "5";
		} else if ("232".equals(money) || "404".equals(money)
				|| "414".equals(money)) {
			mMoney = "7.5";
		} else if ("233".equals(money) || "405".equals(money)
				|| "415".equals(money)) {
			mMoney = "15";
		} else if ("234".equals(money) || "401".equals(money)
				|| "411".equals(money)) {
			mMoney = "1";
		} else if ("102".equals(money) || "202".equals(money)) {
			mMoney = "30";
		} else if ("103".equals(money) || "203".equals(money)) {
			mMoney = "50";
		} else if ("104".equals(money) || "204".equals(money)) {
			mMoney = "100";
		} else if ("417".equals(money) || "205".equals(money)) {
			mMoney = "20";
		} else if ("206".equals(money)) {
			mMoney = "500";
		} else if ("207".equals(money)) {
			mMoney = "1000";
		}
		return mMoney;
	}

	/*
	 * 提示对话框
	 */
	public static Dialog explain(Activity activity, int title, int message) {
		Screen screen = getDisplay(activity);
		int dialogWidth = screen.width * 3 / 5, dialogHeight = screen.height * 3 / 5;
		View view = activity.getLayoutInflater()
				.inflate(
						ResourceManager.lk_sdk_pay_explain_dialog,
						null);
		TextView topic = (TextView) view
				.findViewWithTag("lk_sdk_pay_dialog_title");
		TextView details = (TextView) view
				.findViewWithTag("lk_sdk_pay_dialog_details");
		topic.setText(title);
		details.setText(message);
		final Dialog dialog = new Dialog(activity,
				ResourceManager.lk_sdk_dialog_style);
		dialog.setContentView(view, new LinearLayout.LayoutParams(dialogWidth, dialogHeight));
		dialog.show();
		return dialog;
	}

	/**
	 * 选择充值卡类型或者充值卡面额对话框
	 */
	public static Dialog chooseDialog(Activity activity, List<String> resouce,
			Constants.Sign sign, AdapterView.OnItemClickListener listener) {
		View view = activity.getLayoutInflater()
				.inflate(
						ResourceManager.lk_sdk_pay_choose_pay_money_dailog,
						null);
		TextView topic = (TextView) view
				.findViewWithTag("lk_sdk_pay_czk_channel_dialog_title");
		ListView list = (ListView) view
				.findViewWithTag("lk_sdk_pay_list");
		if (listener != null) {
			list.setOnItemClickListener(listener);
		} else {
			list.setOnItemClickListener((AdapterView.OnItemClickListener) activity);
		}
		switch (sign) {
		case type:
			list.setAdapter(new TypeAdapter(activity, resouce));
			if (topic != null) {
				topic.setText(activity
						.getResources()
						.getString(
								activity.getResources().getIdentifier(
										"lk_sdk_pay_choose_czk_channel",
										"string", activity.getPackageName())));
			}
			break;
		case money:
			list.setAdapter(new MoneyAdapter(activity, resouce));
			break;
		}
		final Dialog dialog = new Dialog(activity,
				ResourceManager.lk_sdk_dialog_style);
		dialog.setContentView(view);
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	/*
	 * 获取屏幕分辨率
	 */
	private static Screen getDisplay(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Screen screen = new Screen();
		screen.width = dm.widthPixels;
		screen.height = dm.heightPixels;
		return screen;
	}

	private static class Screen {
		private int width;
		private int height;
	}
}
