/*
 * Shows the account login dialog and routes each tapped view to the next step: register, log in,
 * recover a password, close, clear the fields, pick a saved account, or a hidden version check.
 * Saved accounts are read from DBManager when the dialog is constructed and shared with
 * UserInforApplication. That lets onCreate prefill the first entry while the dropdown adapter
 * reads the same list. Entered credentials are copied into UserInforApplication before the
 * logging-in dialog opens. Closing through the close button or Back reports onFailed(-1) to the
 * login listener and finishes the wrapping activity.
 */
package com.taldatec.sdk.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.sdk.LKSdkPlatform;
import com.taldatec.sdk.db.DBManager;
import com.taldatec.sdk.util.CharsWatcher;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.util.Base64;

import java.util.ArrayList;
import java.util.List;

public class LoginDialog extends Dialog implements android.view.View.OnClickListener {

	private Activity mWrapperActivity;
	private Button mRegisterButton;
	private Button mLoginButton;
	private EditText mUserid;
	private EditText mPassword;
	private TextView mRetrievePassword;
	private ImageButton mRemberSet;
	private View mRemberSetLabel;
	private ImageButton mUseridList;
	private ImageButton mclose;
	private ImageButton mDeleteText;
	private ListView mListView;
	private List<UserBean> mHistoryList;
	private View mUsernameContainer;
	/**
	 * Height of the username row in pixels. It stays 0 until the first layout pass, and while it
	 * is 0 the dropdown rows keep their inflated height.
	 */
	private int mHeight = 0;
	private String TAG = "lksdk";
	private ImageView mTaldatecLogo;
	/**
	 * Tap counter for the logo. It starts at 1 so that the fifth tap triggers the version dialog.
	 */
	private int mCount = 1;

	public LoginDialog(Activity context) {
		super(context, ResourceManager.lk_sdk_dialog_style);
		mWrapperActivity = context;
		// Loads the saved accounts before onCreate, which needs mHistoryList to prefill the
		// fields.
		setUserList();
	}

	public LoginDialog(Activity context, Dialog dialog) {
		super(context, ResourceManager.lk_sdk_dialog_style);
		mWrapperActivity = context;
		setUserList();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(ResourceManager.lk_sdk_login_dialog_xml, null);

		// Portrait uses the normal dialog width; any other orientation value uses the wider
		// landscape dimension.
		if (UserInforApplication.getInstance().getmScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setContentView(view, new ViewGroup.LayoutParams(ResourceManager.lk_sdk_dialog_layout_width,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			setContentView(view, new ViewGroup.LayoutParams(ResourceManager.lk_sdk_hint_dialog_layout_width_orientation,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		// Views are found by their tag strings, and onClick dispatches on these same tags.
		// Renaming a tag in the layout needs the matching change in both places.
		mRegisterButton = (Button) view.findViewWithTag("lk_sdk_login_dialog_register_button");
		mLoginButton = (Button) view.findViewWithTag("lk_sdk_login_dialog_login_button");
		mUserid = (EditText) view.findViewWithTag("lk_sdk_login_dialog_userid_edittext");
		mUserid.addTextChangedListener(new CharsWatcher(mUserid));
		mPassword = (EditText) view.findViewWithTag("lk_sdk_login_dialog_password_edittext");
		mRetrievePassword = (TextView) view.findViewWithTag("lk_sdk_login_dialog_retrievepassword_textview");
		mUseridList = (ImageButton) view.findViewWithTag("lk_sdk_login_dialog_userlist_imagebutton");
		mListView = (ListView) view.findViewWithTag("lk_sdk_login_dialog_userlist_listview");
		mUsernameContainer = view.findViewWithTag("lk_sdk_login_username_container");
		mTaldatecLogo = (ImageView) view.findViewWithTag("lk_sdk_taldatec_logo");

		// Size the history dropdown to match the username field once it has been laid out
		mUsernameContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				int width = mUsernameContainer.getWidth();
				int height = mUsernameContainer.getHeight();
				mHeight = height;
				RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
				layoutParam.width = width;
				// Example: a 40 px tall username container gives an 83 px dropdown, room for two
				// rows of mHeight plus three pixels.
				layoutParam.height = (height * 2 + 3);
				mListView.setLayoutParams(layoutParam);
				// Removed after the first call so that later layouts, such as the dropdown
				// appearing, do not resize it again.
				mUsernameContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		mRemberSet = (ImageButton) view.findViewWithTag("lk_sdk_remeber_password_set");
		mRemberSetLabel = view.findViewWithTag("lk_sdk_remeber_password_label");
		mRemberSet.setOnClickListener(mToggleRemberPassword);
		mRemberSetLabel.setOnClickListener(mToggleRemberPassword);
		mclose = (ImageButton) view.findViewWithTag("lk_sdk_modify_login_close");
		SharedPreferences sp = mWrapperActivity.getSharedPreferences("lk_sdk_configuration", 0);
		// A missing key reads as 2, which shows the unremembered icon; only the value 1 means
		// remembered.
		if (sp.getInt("rember", 2) == 1) {
			mRemberSet.setBackgroundResource(ResourceManager.lk_sdk_remember_account_imagebutton);
		} else {
			mRemberSet.setBackgroundResource(ResourceManager.lk_sdk_unremember_account_imagebutton);
		}
		mDeleteText = (ImageButton) view.findViewWithTag("lk_sdk_delete_content_text");
		mRegisterButton.setOnClickListener(this);
		mLoginButton.setOnClickListener(this);
		mRetrievePassword.setOnClickListener(this);
		mUseridList.setOnClickListener(this);
		mDeleteText.setOnClickListener(this);
		mclose.setOnClickListener(this);
		mTaldatecLogo.setOnClickListener(this);
		// The first history entry is used to prefill the fields; an empty history leaves both
		// fields blank.
		if (mHistoryList.size() > 0) {
			Log.i(TAG, "lk_sdk_login_oncreate" + mHistoryList.get(0).getUsername());
			mUserid.setText(mHistoryList.get(0).getUsername());
			try {
				mUserid.setSelection(mHistoryList.get(0).getUsername().length());
			} catch (Exception e) {

			}
			// Stored passwords are Base64-encoded serialized objects. An empty string means none
			// was saved, so decoding is skipped.
			if (!mHistoryList.get(0).getPassword().equals(""))
			{
				mPassword.setText(Base64.decodeToObject(mHistoryList.get(0).getPassword()).toString());
			} else {
				mPassword.setText("");
			}

		}

		PublicToolUtil.actionStatistic(getOwnerActivity(), -1174274048, "");
	}

	/**
	 * Publishes the raw field text, empty or not, to the UserInforApplication singleton. The login
	 * branch calls it before validating the fields.
	 */
	private void storeCredentials() {
		String passportName = mUserid.getText().toString();
		String password = mPassword.getText().toString();
		UserInforApplication.getInstance().setmPassportName(passportName);
		UserInforApplication.getInstance().setPassword(password);
	}

	private View.OnClickListener mToggleRemberPassword = new View.OnClickListener() {
		public void onClick(View v) {
			toggleRemberPassword();
		}
	};

	private void toggleRemberPassword() {
		SharedPreferences sp = mWrapperActivity.getSharedPreferences("lk_sdk_configuration", 0);
		SharedPreferences.Editor editor = sp.edit();
		// Flips between 1 and 0: a missing key (read as 2) or 0 becomes 1. commit writes
		// synchronously, so a later onCreate reads the new value.
		if (sp.getInt("rember", 2) == 1) {

			editor.putInt("rember", 0);
			mRemberSet.setBackgroundResource(ResourceManager.lk_sdk_unremember_account_imagebutton);
		} else {
			editor.putInt("rember", 1);
			mRemberSet.setBackgroundResource(ResourceManager.lk_sdk_remember_account_imagebutton);
		}
		editor.commit();
	}

	@Override
	public void onClick(View v) {

		// Each branch compares the clicked view's tag. Every registered view was found by
		// findViewWithTag, so its tag is non-null.
		if (v.getTag().equals("lk_sdk_login_dialog_register_button")) {
			if (!PublicToolUtil.isNetworkAvailable(mWrapperActivity)) {
				Toast.makeText(mWrapperActivity, mWrapperActivity.getResources()
						.getString(ResourceManager.lk_sdk_network_hint), Toast.LENGTH_SHORT).show();
				return;
			}
			// The phone.register.prefer setting loaded by LkAppInfor chooses between phone
			// registration and random-account registration. This dialog stays open beneath the
			// registration dialog.
			Dialog register = LkAppInfor.getInstance().phoneRegisterPrefer() ? new PhoneRegister(mWrapperActivity, this)
					: new RandomRegister(mWrapperActivity, this);
			register.show();

		} else if (v.getTag().equals("lk_sdk_login_dialog_login_button")) {

			storeCredentials();
			String passportName = mUserid.getText().toString();
			String password = mPassword.getText().toString();
			
			PublicToolUtil.actionStatistic(getOwnerActivity(), -1174273792, String.valueOf(passportName));
			
			// Login goes ahead only when both fields are non-empty and the network is up. This
			// dialog is then dismissed before LoginingDialog, which receives this dialog, is
			// shown. The check below handles only the empty-field case.
			if (!passportName.equals("") && !password.equals("")) {

				if (!PublicToolUtil.isNetworkAvailable(mWrapperActivity)) {
					Toast.makeText(mWrapperActivity, mWrapperActivity.getResources().getString(
							ResourceManager.lk_sdk_network_hint), Toast.LENGTH_SHORT).show();
					return;
				}

				dismiss();
				Dialog logging = new LoginingDialog(mWrapperActivity, this);
				logging.show();
			}

			if (passportName.equals("") || password.equals("")) {
				Toast.makeText(
						mWrapperActivity,
						mWrapperActivity.getResources().getString(
								ResourceManager.lk_sdk_account_password_no_null), Toast.LENGTH_SHORT).show();
			}

		} else if (v.getTag().equals("lk_sdk_login_dialog_retrievepassword_textview")) {

			// Only the username is handed on. The verification-code dialog opens over this one
			// without dismissing it.
			UserInforApplication.getInstance().setmPassportName(mUserid.getText().toString());

			Dialog verificationCodeDialog = new GetMessageVerificationCode(mWrapperActivity, this);
			verificationCodeDialog.show();

		} else if (v.getTag().equals("lk_sdk_modify_login_close")) {
			// Closing counts as a failed login: the activity is finished, and the listener, if
			// set, gets -1.
			dismiss();
			mWrapperActivity.finish();
			System.gc();
			
			if (null != UserInforApplication.getInstance().getmLoginListener()) {

				Log.i(TAG, "click back");
				UserInforApplication.getInstance().getmLoginListener().onFailed(-1);
			}
			
		} else if (v.getTag().equals("lk_sdk_delete_content_text")) {

			mUserid.setText("");
			mPassword.setText("");
		} else if (v.getTag().equals("lk_sdk_login_dialog_userlist_imagebutton")) {

			// A fresh adapter is attached each time the dropdown opens, so its marker reflects the
			// current username text.
			if (mListView.getVisibility() == View.VISIBLE) {
				mListView.setVisibility(View.GONE);
			} else {
				mListView.setVisibility(View.VISIBLE);
				setListView();
			}
		} else if (v.getTag().equals("lk_sdk_taldatec_logo")) {
			// Example: mCount goes 1→2→3→4→5 over four taps. The fifth tap finds 5, shows the
			// version and resets the counter to 1.
			if (mCount == 5) {
				showVersionDialog();
				mCount = 1;
			} else {
				mCount++;
			}
		}
	}

	private void setUserList() {
		mHistoryList = new ArrayList<UserBean>();
		DBManager dBManager = new DBManager(mWrapperActivity);
		// The query result replaces the empty list. The same list object is also stored in
		// UserInforApplication, so both refer to one collection.
		mHistoryList = dBManager.queryUserBean();
		UserInforApplication.getInstance().setUserList(mHistoryList);

		dBManager.closeDB();
	}

	private void setListView() {

		MyAdapter myAdapter = new MyAdapter(mWrapperActivity);
		mListView.setAdapter(myAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// position indexes mHistoryList directly because the adapter builds its count and
				// rows from that list in the same order.
				mUserid.setText(mHistoryList.get(position).getUsername());
				mUserid.setSelection(mHistoryList.get(position).getUsername().length());
				if (!mHistoryList.get(position).getPassword().equals("")) {
					mPassword.setText(Base64.decodeToObject(mHistoryList.get(position).getPassword()).toString());
				} else {
					mPassword.setText("");
				}
				mListView.setVisibility(View.GONE);

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back behaves like the close button but also shows the floating bar again. The event is
		// still passed to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (null != UserInforApplication.getInstance().getmLoginListener()) {

				Log.i(TAG, "click back");
				UserInforApplication.getInstance().getmLoginListener().onFailed(-1);
			}
			dismiss();
			mWrapperActivity.finish();
			System.gc();
			LKSdkPlatform.getInstance().showFloatingBar();
		}

		return super.onKeyDown(keyCode, event);
	}

	private void showVersionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mWrapperActivity);

		builder.setMessage("当前SDK版本:" + LkAppInfor.getInstance().getSDKVersion());
		builder.setTitle("版本信息");
		builder.setCancelable(true);

		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mHistoryList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {

				convertView = mInflater.inflate(ResourceManager.lk_sdk_login_dialog_userlist_xml, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewWithTag("lk_sdk_history_logo_imageview");
				holder.userName = (TextView) convertView.findViewWithTag("lk_sdk_login_dialog_user_account");
				holder.button = (ImageButton) convertView.findViewWithTag("lk_sdk_username_del_button");
				convertView.setTag(holder);

				// Row height matches the username field once the layout listener has measured it;
				// rows inflated before that keep their layout height.
				if (mHeight > 0) {
					convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mHeight));
				}

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.userName.setText(mHistoryList.get(position).getUsername());

			// The history entry equal to the current username text shows its marker image.
			// INVISIBLE keeps the row spacing for the others.
			if (holder.userName.getText().toString().equals(mUserid.getText().toString())) {
				holder.imageView.setVisibility(View.VISIBLE);
			} else {
				holder.imageView.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

	}

	public final class ViewHolder {
		public TextView userName;
		public ImageButton button;
		public ImageView imageView;

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Any touch that reaches the dialog itself hides the dropdown. The null check guards a
		// touch that arrives before onCreate has assigned the list.
		if (mListView != null) {
			mListView.setVisibility(View.GONE);
		}

		return super.onTouchEvent(event);
	}

}
