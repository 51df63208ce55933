/*
 * Confirmation dialog for logging out of the user center: it shows a fixed question and hides the
 * unused label from its shared layout. Confirm calls LKSdkPlatform.logout and reacts in its
 * callbacks, while cancel only dismisses. The context must be a UserCenterActivity, because a
 * successful logout casts it to finish it.
 */
package com.taldatec.sdk.platform;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.sdk.LKSdkPlatform;
import com.taldatec.sdk.listener.LkLogoutListener;
import com.taldatec.sdk.platform.center.UserCenterActivity;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;

public class HintCustomDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private Button mCancel,mConfirm;
	private TextView mUserNameTextView,mTextView;

	public HintCustomDialog(Context context) {
		super(context, ResourceManager.lk_sdk_dialog_style);
		this.mContext = context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = getLayoutInflater().inflate(ResourceManager.lk_sdk_custom_hint_dialog_xml, null);
		setContentView(
				view, 
				new RelativeLayout.LayoutParams(
						ResourceManager.lk_sdk_hint_dialog_layout_width,
						LayoutParams.WRAP_CONTENT));
	
		mUserNameTextView = (TextView) view.findViewWithTag("lk_sdk_custom_hint_dialog_useraccount");
		mUserNameTextView.setText("您确认退出?");
		mCancel = (Button) view.findViewWithTag("lk_sdk_custom_dialog_cancel_delete");
		mConfirm = (Button) view.findViewWithTag("lk_sdk_custom_dialog_confirm_delete");
		mTextView = (TextView) view.findViewWithTag("lk_sdk_delete_account_label");
		mTextView.setVisibility(View.GONE);
		mCancel.setOnClickListener(this);
		mConfirm.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		// Logout is started here; the dialog stays open until one of the callbacks dismisses it.
		if(v.getTag().equals("lk_sdk_custom_dialog_confirm_delete")){
			LKSdkPlatform.getInstance().logout(mContext, new LkLogoutListener() {
				
				@Override
				public void onSuccess(String result) {
					HintCustomDialog.this.dismiss();
					Toast.makeText(
							mContext,
							mContext.getResources().getString(ResourceManager.lk_sdk_quit_success),
							Toast.LENGTH_LONG).show();
					((UserCenterActivity)mContext).finish();
					LKSdkPlatform.getInstance().showFloatingBar();
					if(UserInforApplication.getInstance().getmLogoutListener() != null){
						UserInforApplication.getInstance().getmLogoutListener().onSuccess("1");
					}
				}
				
				@Override
				public void onFailed(int errorCode) {
					Toast.makeText(
							mContext,
							mContext.getResources().getString(ResourceManager.lk_sdk_quit_fail),
							Toast.LENGTH_LONG).show();
					HintCustomDialog.this.dismiss();
					if(UserInforApplication.getInstance().getmLogoutListener() != null){
						UserInforApplication.getInstance().getmLogoutListener().onSuccess("-1");
					}
				}
			});
		}else if(v.getTag().equals("lk_sdk_custom_dialog_cancel_delete")){
			// Cancel leaves the login state unchanged and only closes the dialog.
			HintCustomDialog.this.dismiss();
		}
		
	}
}
