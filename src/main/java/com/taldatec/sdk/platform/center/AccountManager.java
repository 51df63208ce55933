/*
 * Builds the account-management page of the user center: a list of locally stored accounts, each
 * with a delete button, under a label showing the current passport name. getView must be called
 * first, because it stores the activity that getData, the adapter and both dialogs use for
 * database access and resources. getData reads the stored UserBeans from DBManager and turns them
 * into row maps, which MyAdapter holds and renders. Confirming a delete removes the account by
 * username from the database, then makes the adapter re-query and redraw.
 */
package com.taldatec.sdk.platform.center;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldatec.sdk.db.DBManager;
import com.taldatec.sdk.pay.zfb.BaseHelper;
import com.taldatec.sdk.platform.UserBean;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountManager {
	private ListView mListView;
	private MyAdapter mAdapter;
	private Activity mActivity;
	
	/**
	 * Inflates the page layout by name and finds its children by tag rather than by id. The
	 * adapter is created here, so the getData call in its constructor runs with mActivity already
	 * set.
	 */
	public View getView(Activity activity){
		mActivity = activity;
		View view = BaseHelper.getView("lk_sdk_user_center_account_manager",mActivity);
		TextView textView = (TextView) view.findViewWithTag("lk_sdk_passport");
		textView.setText(UserInforApplication.getInstance().getmPassportName());
		mListView = (ListView) view.findViewWithTag("lk_sdk_custom_listview");
		mAdapter = new MyAdapter(mActivity);
		mListView.setAdapter(mAdapter);
		return view;
	}

	/**
	 * Opens a fresh DBManager on each call and closes it before building rows. Each row map holds
	 * the label string, the username and a "button"+index string; with three stored accounts, the
	 * result has two rows, for the users at indices 1 and 2, tagged "button1" and "button2".
	 */
	public List<Map<String, Object>> getData() {
			List<UserBean> user = new ArrayList<UserBean>();
			DBManager db = new DBManager(mActivity);
			user = db.queryUserBean();
			db.closeDB();
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			// the first stored account is skipped
			for (int i = 1; i < user.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("lk_idlogo", mActivity.getString(ResourceManager.lk_sdk_lkid_label));
				map.put("username", user.get(i).getUsername());
				map.put("imagebutton", "button" + i);
				list.add(map);
			}
			return list;
	}

	/**
	 * Keeps its own snapshot of getData's rows; the list changes only when refresh replaces it.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Map<String, Object>> mData;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mData = getData();
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Map<String, Object> getItem(int position) {
			// Returns null for an out-of-range position instead of throwing, so the delete
			// dialogs, which dereference the result, rely on the position still being valid.
			return (position < 0 || position >= mData.size()) ? null : mData
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			return super.isEnabled(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(ResourceManager.lk_sdk_list_manager_xml, null);
				holder.title = (TextView)convertView.findViewWithTag("lk_sdk_useraccount_tag_label");
				holder.info = (TextView)convertView.findViewWithTag("lk_sdk_useraccount_tag");
				holder.viewBtn = (ImageButton) convertView.findViewWithTag("lk_sdk_delete_button");
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();			
			}
			holder.title.setText((String)mData.get(position).get("lk_idlogo"));
			holder.info.setText((String)mData.get(position).get("username"));
			
			holder.viewBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showInfo(position);
				}
			});
			return convertView;
		}

		
		public void showInfo(final int position) {
			showDeleteDialog(position);
		}
		
		/**
		 * Re-reads the database rather than removing one entry in memory, so the list matches what
		 * the delete left behind.
		 */
		private void refresh(){
			mData = getData();
			notifyDataSetChanged();
		}
	
	}
	
	/**
	 * Looks up the dialog layout by name at runtime, and the hint string takes the username as its
	 * format argument. Confirming deletes that username, closes the database, refreshes the
	 * adapter and then dismisses; cancelling only dismisses.
	 */
	private void showDeleteDialog(final int position){
		final Dialog dialog = new Dialog(mActivity,ResourceManager.lk_sdk_dialog_style);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		int layoutId = mActivity.getResources().getIdentifier("lk_sdk_dialog_logout", "layout", mActivity.getPackageName());
		LayoutInflater inflater = mActivity.getLayoutInflater();
		View view = inflater.inflate(layoutId, null);
		
		TextView textView = (TextView) view.findViewWithTag("lk_sdk_dialog_title");
		int strId = ResourceManager.getResId(mActivity, "string", "lk_sdk_string_account_delete_hint");
		textView.setText(mActivity.getString(strId, mAdapter.getItem(position).get("username").toString()));
		
		view.findViewWithTag("lk_sdk_dialog_logout_yes").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DBManager db = new DBManager(mActivity);
				db.deleteByUserName(mAdapter.getItem(position).get("username").toString());
				db.closeDB();	
				mAdapter.refresh();
				dialog.dismiss();
			}
		});
		view.findViewWithTag("lk_sdk_dialog_logout_no").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.setContentView(view);
		dialog.show();
	}
	
	/**
	 * A second delete confirmation keyed by list position; it shows the username followed by a
	 * question mark and runs the same delete, refresh, dismiss sequence on confirm.
	 */
	class CustomHintDialog extends Dialog implements View.OnClickListener{
		private TextView mUserNameTextView; 
		private Button mCancel; 
		private Button mConfirm; 
		private int mPosition = 0;
		
		public CustomHintDialog(Context context,int positon) {
			super(context, ResourceManager.lk_sdk_dialog_style); 
			mPosition = positon;
		}
		
		@Override 
		protected void onCreate(Bundle savedInstanceState) { 
			super.onCreate(savedInstanceState); 
			setCanceledOnTouchOutside(false);
			// The window feature is requested before setContentView, the order Android requires
			// for window features.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			View view = getLayoutInflater().inflate(ResourceManager.lk_sdk_custom_hint_dialog_xml, null);
			setContentView(view, new RelativeLayout.LayoutParams(ResourceManager.lk_sdk_hint_dialog_layout_width, RelativeLayout.LayoutParams.WRAP_CONTENT));
			
			mUserNameTextView = (TextView) view.findViewWithTag("lk_sdk_custom_hint_dialog_useraccount");
			mUserNameTextView.setText(mAdapter.getItem(mPosition).get("username").toString()+"?");
			
			mCancel = (Button) view.findViewWithTag("lk_sdk_custom_dialog_cancel_delete");
			mConfirm = (Button) view.findViewWithTag("lk_sdk_custom_dialog_confirm_delete");
			
			mCancel.setOnClickListener(this);
			mConfirm.setOnClickListener(this);
			
		} 

		@Override
		public void onClick(View v) {
			// The two buttons are told apart by the same string tags used to find them in
			// onCreate.
			if(v.getTag().equals("lk_sdk_custom_dialog_cancel_delete")){
				CustomHintDialog.this.dismiss();
			}else if(v.getTag().equals("lk_sdk_custom_dialog_confirm_delete")){
				DBManager db = new DBManager(mActivity);
				db.deleteByUserName(mAdapter.getItem(mPosition).get("username").toString());
				db.closeDB();	
				mAdapter.refresh();
				CustomHintDialog.this.dismiss();
			}
		}
	}
	
	/**
	 * Caches the looked-up children of one row; the adapter fills only title, info and viewBtn.
	 */
	class ViewHolder{
		public TextView title;
		public TextView info;
		public ImageButton viewBtn;
		public TextView textView;
		public TextView textView2;
		public TextView textView3;
	}

}
