/*
 * Hosts one SDK screen, chosen by the function code in the launch intent. It is either a login,
 * quick-login, auto-login or service dialog shown over this activity, or a PayView set as its
 * content. Only PayView is registered as the BackKeyListener, so only it can intercept the back
 * key and receive activity results; in every other case back finishes the activity. QuitDialog is
 * a separate dialog that reports the player's exit choice to the quit listener in
 * UserInforApplication.
 */
package com.taldatec.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.taldatec.sdk.LKSdkPlatform;
import com.taldatec.sdk.pay.PayView;
import com.taldatec.sdk.platform.LoginDialog;
import com.taldatec.sdk.platform.LoginingDialog;
import com.taldatec.sdk.platform.QuickLoginDialog;
import com.taldatec.sdk.platform.ServiceDialog;
import com.taldatec.sdk.util.FunctionConfig;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;

/**
 * 承载登录、支付、客服等界面的Activity，由function_code决定显示内容
 */
public class WrapperActivity extends Activity {
	private static final String TAG = "lksdk/wrapper";

	/**
	 * onBackKey returns true when it has handled the key; onActivityResult has a default body, so
	 * implementers may leave it out.
	 */
	public interface BackKeyListener {
		boolean onBackKey();

		default void onActivityResult(int requestCode, int resultCode, Intent data) {
		}
	}

	private BackKeyListener mBackKeyListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The stored value is passed straight in; -1, its default before a game sets it, is
		// ActivityInfo's unspecified orientation.
		setRequestedOrientation(UserInforApplication.getInstance().getmScreenOrientation());
		// This must come before any content is set, which is why it precedes the switch.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Bundle extras = getIntent().getExtras();
		// Missing extras and a missing code key both give 0.
		int functionCode = extras == null ? 0 : extras.getInt(FunctionConfig.FUNCTION_CODE);
		Log.i(TAG, "function code:" + functionCode);
		Dialog dialog = null;
		switch (functionCode) {
		case FunctionConfig.FUNCTION_CODE_LOGIN:
			dialog = new LoginDialog(this);
			break;
		case FunctionConfig.FUNCTION_CODE_QUICK_LOGIN:
			dialog = new QuickLoginDialog(this);
			break;
		case FunctionConfig.FUNCTION_CODE_AUTO_LOGIN:
			dialog = new LoginingDialog(this);
			break;
		case FunctionConfig.FUNCTION_CODE_SERVICE:
			dialog = new ServiceDialog(this);
			break;
		case FunctionConfig.FUNCTION_CODE_PAY:
			PayView payView = new PayView(this, extras);
			// Because PayView is assigned as the listener, it must implement BackKeyListener; it
			// then receives back presses and activity results.
			mBackKeyListener = payView;
			setContentView(payView);
			break;
		default:
			// An unknown code closes the activity at once and skips the dialog step below.
			finish();
			return;
		}
		if (dialog != null) {
			dialog.show();
		}
	}

	@Override
	public void onBackPressed() {
		// The listener gets the first chance, and returning true consumes the press.
		if (mBackKeyListener != null && mBackKeyListener.onBackKey()) {
			return;
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mBackKeyListener != null) {
			mBackKeyListener.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 退出游戏确认框，结果交给UserInforApplication中的退出监听
	 */
	public static class QuitDialog extends Dialog {

		public QuitDialog(Activity activity) {
			super(activity, ResourceManager.lk_sdk_dialog_style);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Called after super.onCreate but before setContentView, as the window feature
			// requires.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setCanceledOnTouchOutside(false);
			View view = getLayoutInflater().inflate(ResourceManager.lk_sdk_quit_dialog_xml, null);
			// Any orientation other than portrait, including the unset -1, uses the other width
			// resource.
			if (UserInforApplication.getInstance().getmScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				setContentView(view, new ViewGroup.LayoutParams(ResourceManager.lk_sdk_dialog_layout_width, ViewGroup.LayoutParams.WRAP_CONTENT));
			} else {
				setContentView(view, new ViewGroup.LayoutParams(ResourceManager.lk_sdk_hint_dialog_layout_width_orientation, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			view.findViewWithTag("lk_sdk_quit_confirm").setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// dismiss is used rather than cancel, so the cancel listener below does not
					// fire: only onSuccess("1") is sent, and the floating bar is not shown again
					// on this path.
					dismiss();
					if (UserInforApplication.getInstance().getmQuitListener() != null) {
						UserInforApplication.getInstance().getmQuitListener().onSuccess("1");
					}
				}
			});
			view.findViewWithTag("lk_sdk_quit_cancel").setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// cancel() runs the cancel listener, the same path the back key takes, since
					// only outside touches are turned off.
					cancel();
				}
			});
			setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Every cancel shows the floating bar again before reporting onFailed(-1).
					LKSdkPlatform.getInstance().showFloatingBar();
					if (UserInforApplication.getInstance().getmQuitListener() != null) {
						UserInforApplication.getInstance().getmQuitListener().onFailed(-1);
					}
				}
			});
		}
	}
}
