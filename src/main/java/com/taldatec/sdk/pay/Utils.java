/*
 * Static helpers for the pay screens. They map a recharge type code to a money amount, show a
 * title-and-message dialog sized to 3/5 of the screen, and show a list dialog for choosing a card
 * type or a denomination. getDisplay and Screen only supply the pixel size that explain uses.
 */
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
		String prefix = type.trim().substring(0, 3);
		System.out.println(prefix);
		if ("101".equals(prefix) || "201".equals(prefix) || "416".equals(prefix)) {
			mMoney = "10";
		} else if ("230".equals(prefix) || "402".equals(prefix)
				|| "412".equals(prefix)) {
			mMoney = "2.5";
		} else if ("231".equals(prefix) || "403".equals(prefix)
				|| "413".equals(prefix)) {
			mMoney = "5";
		} else if ("232".equals(prefix) || "404".equals(prefix)
				|| "414".equals(prefix)) {
			mMoney = "7.5";
		} else if ("233".equals(prefix) || "405".equals(prefix)
				|| "415".equals(prefix)) {
			mMoney = "15";
		} else if ("234".equals(prefix) || "401".equals(prefix)
				|| "411".equals(prefix)) {
			mMoney = "1";
		} else if ("102".equals(prefix) || "202".equals(prefix)) {
			mMoney = "30";
		} else if ("103".equals(prefix) || "203".equals(prefix)) {
			mMoney = "50";
		} else if ("104".equals(prefix) || "204".equals(prefix)) {
			mMoney = "100";
		} else if ("417".equals(prefix) || "205".equals(prefix)) {
			mMoney = "20";
		} else if ("206".equals(prefix)) {
			mMoney = "500";
		} else if ("207".equals(prefix)) {
			mMoney = "1000";
		}
		return mMoney;
	}

	/*
	 * 提示对话框
	 */
	public static Dialog explain(Activity activity, int title, int message) {
		Screen screen = getDisplay(activity);
		// Integer arithmetic: a 1080x1920 display gives a 648x1152 dialog.
		int dialogWidth = screen.width * 3 / 5, dialogHeight = screen.height * 3 / 5;
		View view = activity.getLayoutInflater()
				.inflate(
						ResourceManager.lk_sdk_pay_explain_dialog,
						null);
		TextView topic = (TextView) view
				.findViewWithTag("lk_sdk_pay_dialog_title");
		TextView details = (TextView) view
				.findViewWithTag("lk_sdk_pay_dialog_details");
		// title and message are string resource ids, not text.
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
		// Without an explicit listener, the activity itself must implement OnItemClickListener, or
		// the cast throws ClassCastException.
		if (listener != null) {
			list.setOnItemClickListener(listener);
		} else {
			list.setOnItemClickListener((AdapterView.OnItemClickListener) activity);
		}
		// Only the type list gets a resource title. The money list keeps whatever title the layout
		// defines.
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
		// Tapping outside the dialog closes it, and no item is then chosen.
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
