/*
 * Runs the user center as one activity with three tabs: a forum web page, boutique game
 * recommendations and account settings. Each tab's content view is inflated once, on first use,
 * from a layout looked up by name, and its parts are found by tag. setSelected records the
 * previous tab, moves the highlight, and dispatches on the TAB_INDEX tag to a show method. That
 * method builds or reuses its view, then calls setSelectedContentView to hide the old view and
 * show the new one. A boutique detail page sits in its own container and swaps the close button
 * for a back button, while settings items open LkCenterMainActivity or the logout dialog.
 */
package com.taldatec.sdk.platform.center;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.taldatec.sdk.LKSdkPlatform;
import com.taldatec.sdk.listener.LkLogoutListener;
import com.taldatec.sdk.pay.zfb.BaseHelper;
import com.taldatec.sdk.platform.BotiqueInforBean;
import com.taldatec.sdk.platform.LkAppInfor;
import com.taldatec.sdk.third.pulltorefresh.PullToRefreshBase;
import com.taldatec.sdk.third.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.taldatec.sdk.ui.WebViewWrapper;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.sdk.widget.HorizontalListView;

public class UserCenterActivity extends Activity{
	
	/**
	 * Tab that is selected now; setSelected compares against it by identity, so tapping the active
	 * tab again does nothing.
	 */
	private View mCurrentSelectedView = null;
	private TextView mTitle = null;
	/**
	 * Tab that was selected before the last change; the forum close button returns to it. It stays
	 * null until a second tab is selected.
	 */
	private View mPreviousSelectedView = null;
	/**
	 * Holds the settings view and the boutique list view, which replace each other by visibility.
	 */
	private RelativeLayout mContentContainer = null;
	/**
	 * Holds the boutique detail view, which is added once and reused for every game shown.
	 */
	private RelativeLayout mContentContainerBig = null;
	/**
	 * Holds the forum web view.
	 */
	private FrameLayout mContentContainerFull = null;
	/**
	 * Content view that is visible now; setSelectedContentView hides it before showing another,
	 * across all three containers.
	 */
	private View mCurrentContenView = null;
	private View mUserSettingView = null;
	private View mBoutiqueView = null;
	private View mForumView = null;
	private BoutiqueAdapter mBoutiqueAdapter = null;
	private View mBoutiqueDetailView = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Caches images on disk and draws them with rounded corners of radius 20.
	 */
	private DisplayImageOptions mOptions  = new DisplayImageOptions.Builder().cacheOnDisc().displayer(new RoundedBitmapDisplayer(20)).build();
	private View mCloseView = null;
	private View mBackToPrevious = null;
	private Handler mPostHandler=null;//延迟显示进度框的handler
	Dialog mProgressDialog = null;//获取是否绑定手机号的进度框需要
	protected static final int GUI_UPLOAD_BOUTIQUE_SUCESS = 0x106;
	
	protected static final int GUI_STOP_NOTIFIER = 0x108;
	protected static final int GUI_UPLOAD_BOUTIQUE_FAIL = 0x109;
	
	/**
	 * Each tab's string tag is replaced in initView by its TAB_INDEX value, so the tab can no
	 * longer be found by the old tag string.
	 */
	private View mForumTab;
	private View mBoutiqueTab;
	private View mSettingTab;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// A landscape setting allows either landscape direction only when the manifest meta-data
		// "Support_Rotate" is the text "true" in any case. Every other value and every
		// non-landscape setting fix the stored orientation.
		if (UserInforApplication.getInstance().getmScreenOrientation()==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
        	if (Boolean.valueOf(PublicToolUtil.getMeteDataByKey(this,"Support_Rotate"))) {
				
        		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        		
        	}else {
        		
        		this.setRequestedOrientation(UserInforApplication.getInstance().getmScreenOrientation());
			}
		}else {
			this.setRequestedOrientation(UserInforApplication.getInstance().getmScreenOrientation());
		}     
		// The measured screen size is stored in the shared application object for other code to
		// read.
		DisplayMetrics dm = new DisplayMetrics();		      
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		UserInforApplication.getInstance().setmScreenWidth(dm.widthPixels);
		UserInforApplication.getInstance().setmScreenHeight(dm.heightPixels);
		// getIdentifier returns 0 when no layout has this name in the host package, so every
		// resource name used here must exist there.
		int resId  = this.getResources().getIdentifier("lk_sdk_user_center_main", "layout", this.getPackageName());	
		View view = getLayoutInflater().inflate(resId, null);
		setContentView(view);
		initView(view);
	}

	private void initView(View root) {
		// Views are located by tag rather than id, so the layout files must set exactly these tag
		// strings.
		mContentContainer = (RelativeLayout)root.findViewWithTag("lk_sdk_center_content_container");
		mContentContainerBig = (RelativeLayout)root.findViewWithTag("lk_sdk_center_content_container_big");
		mContentContainerFull = (FrameLayout)root.findViewWithTag("lk_sdk_center_content_container_full_screen");
		mTitle = (TextView)root.findViewWithTag("lk_sdk_center_title");
		
		mForumTab = root.findViewWithTag("lk_sdk_center_tab_forum");
		mForumTab.setOnClickListener(mTabClickListener);
		mForumTab.setTag(TAB_INDEX.FORUM);
		mBoutiqueTab = root.findViewWithTag("lk_sdk_center_tab_boutique");
		mBoutiqueTab.setOnClickListener(mTabClickListener);
		mBoutiqueTab.setTag(TAB_INDEX.BOUTIQUE);
		mSettingTab = root.findViewWithTag("lk_sdk_center_tab_setting");
		mSettingTab.setOnClickListener(mTabClickListener);
		mSettingTab.setTag(TAB_INDEX.USER_SETTING);
		
		// Settings is the starting tab. mCloseView is still null at this point, so setSelected
		// skips the close/back visibility step.
		setSelected(mSettingTab);
		
		mCloseView = root.findViewWithTag("lk_sdk_center_close_btn");
		mCloseView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				UserCenterActivity.this.finish();
			}
			
		});
		
		mBackToPrevious = root.findViewWithTag("lk_sdk_pay_title_back_btn_pre");
		
		// Opening the forum through setSelected marks its tab and records settings as the previous
		// tab, so the settings tab and the forum close button lead back to settings.
		if("forum".equals(getIntent().getStringExtra("showActivity")))
		{
			setSelected(mForumTab);
		}
	}
	
	/**
	 * One listener serves all three tabs and hands the clicked view to setSelected.
	 */
	private OnClickListener mTabClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			setSelected(v);
		}
		
	};
	
	/**
	 * Example: settings is current and forum is tapped, so previous becomes settings and current
	 * becomes forum. The forum close button then calls setSelected(settings), which makes forum
	 * the previous tab.
	 */
	private void setSelected(View view){
		if(mCurrentSelectedView != view){
			mPreviousSelectedView = mCurrentSelectedView;
			mCurrentSelectedView = view;
			mForumTab.setSelected(false);
			mBoutiqueTab.setSelected(false);
			mSettingTab.setSelected(false);
			
			mCurrentSelectedView.setSelected(true);
			// A tab change leaves the boutique detail page, so its back button gives way to the close
			// button; both are still unset while initView selects the first tab.
			if(mCloseView != null){
				mCloseView.setVisibility(View.VISIBLE);
				mBackToPrevious.setVisibility(View.INVISIBLE);
			}
			// The switch has no case for TAB_COUNT, so a tab tagged with it would change the
			// highlight but not the content.
			TAB_INDEX index = (TAB_INDEX)mCurrentSelectedView.getTag();
			switch(index){
				case FORUM:
					//论坛
					showForumTab();
					break;
				case BOUTIQUE:
					//精品推荐
					showBoutiqueView();
					break;
				case USER_SETTING:
					//账户设置
					showUserSettingView();
					break;
			}
		}
	}
	
	/**
	 * Ignores null and the view already shown. Views are only hidden or shown, never removed, so
	 * their state survives tab changes.
	 */
	private void setSelectedContentView(View view){
		if(view != null && mCurrentContenView != view){
			if(mCurrentContenView != null){
				mCurrentContenView.setVisibility(View.INVISIBLE);
			}
			mCurrentContenView = view;
			mCurrentContenView.setVisibility(View.VISIBLE);
		}
	}
	
	private void showForumTab(){
		// The forum web view is built once, so the URL is read and loaded only on the first visit.
		if(mForumView == null){
			String url = LkAppInfor.getInstance().userCenterForumUrl();
			// Anything other than an http or https URL is replaced by an empty string before
			// loading.
			if(!URLUtil.isNetworkUrl(url)){
				url = "";
			}
			int resId  = this.getResources().getIdentifier("lk_sdk_webview_layout", "layout", this.getPackageName());	
			mForumView = getLayoutInflater().inflate(resId, null);
			WebViewWrapper view = (WebViewWrapper)mForumView.findViewWithTag("lk_sdk_webview_content");
			view.loadUrl(url);
			
			View close = mForumView.findViewWithTag("lk_sdk_webview_close_btn");
			close.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// Does nothing when no tab was selected before the forum.
					if(mPreviousSelectedView != null){
						setSelected(mPreviousSelectedView);
					}
				}
				
			});
			mContentContainerFull.addView(mForumView);
		}
		setSelectedContentView(mForumView);
		int resId = this.getResources().getIdentifier("lk_sdk_string_forum", "string", this.getPackageName());		
		
		mTitle.setText(resId);
	}
	
	
	/**
	 * 精品推荐竖屏显示的，采用的listview
	 * @param listView
	 */
	private void initBoutiqueViewPortrait(View listView){
		
		// Fills the content container and uses a pull-to-refresh list with pulling turned off.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mContentContainer.addView(mBoutiqueView, params);
		PullToRefreshListView listViewRefresh = (PullToRefreshListView)listView;
		mBoutiqueAdapter  = new BoutiqueAdapter(this);
		listViewRefresh.setAdapter(mBoutiqueAdapter);
		listViewRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
	}
	private void showBoutiqueView(){
		// The portrait layout uses a vertical list. Every other orientation uses a horizontal list
		// scrolled by two arrow buttons. Both branches create mBoutiqueAdapter, which the detail
		// page's install button also uses.
		if(mBoutiqueView == null){
			int resId  = this.getResources().getIdentifier("lk_sdk_user_center_boutique", "layout", this.getPackageName());	
			mBoutiqueView = getLayoutInflater().inflate(resId, null);
			View listView = mBoutiqueView.findViewWithTag("lk_sdk_boutique_list");
			//竖屏显示的。
			if (UserInforApplication.getInstance().getmScreenOrientation()==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				   initBoutiqueViewPortrait(listView);
			} else {
				
		    	// Wraps its height, unlike the portrait branch, which fills the container.
		    	LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				mContentContainer.addView(mBoutiqueView, params);
				HorizontalListView horizontalListView = (HorizontalListView)listView;
				mBoutiqueAdapter  = new BoutiqueAdapter(this);
				horizontalListView.setAdapter(mBoutiqueAdapter);
				View left = mBoutiqueView.findViewWithTag("lk_sdk_boutique_left_arrow");
				left.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						gotoPrevious();
					}
					
				});
				View right = mBoutiqueView.findViewWithTag("lk_sdk_boutique_right_arrow");
				right.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						gotoNext();
					}
					
				});
			}
		
		}
		// Also reached from the detail page's back button, which reuses the existing list view.
		setSelectedContentView(mBoutiqueView);
		int resId  = this.getResources().getIdentifier("lk_sdk_string_boutique_title", "string", this.getPackageName());	
		mTitle.setText(resId);
	}
	
	//显示精品推荐的详情
	public void showBoutiqueDetailView(final BotiqueInforBean info){
		// The detail view is created on the first call. Every later call only rebinds its fields
		// to the new game.
		if(mBoutiqueDetailView == null){
			int resId  = this.getResources().getIdentifier("lk_sdk_boutique_detail_layout", "layout", this.getPackageName());	
			mBoutiqueDetailView = getLayoutInflater().inflate(resId, null);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			mContentContainerBig.addView(mBoutiqueDetailView, params);
		}
		// The listener is set again on each call so that it captures the current game, replacing
		// the one from the previous call.
		View install = mBoutiqueDetailView.findViewWithTag("lk_sdk_boutique_detail_install_btn");
		install.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				mBoutiqueAdapter.startDownload(info);
			}
			
		});
		// The big container is made visible here so the detail view inside it can appear.
		mContentContainerBig.setVisibility(View.VISIBLE);
		
		TextView tv = (TextView)mBoutiqueDetailView.findViewWithTag("lk_sdk_boutique_game_detail_info");
		tv.setText(info.getGameDesc());
		
		tv = (TextView)mBoutiqueDetailView.findViewWithTag("lk_sdk_boutique_game");
		tv.setText(info.getGameName());
		
		tv = (TextView)mBoutiqueDetailView.findViewWithTag("lk_sdk_boutique_company");
		tv.setText(info.getGameCompany());
		
		tv = (TextView)mBoutiqueDetailView.findViewWithTag("lk_sdk_boutique_version_and_size");
		// Version and size are joined with a slash, so version "1.2" and size "15M" show as
		// "1.2/15M".
		tv.setText(info.getGameVersion()+"/"+info.getGameSize());
		
		tv = (TextView)mBoutiqueDetailView.findViewWithTag("lk_sdk_boutique_release_date");
		tv.setText(info.getReleaseDate());
		
		ImageView img = (ImageView)mBoutiqueDetailView.findViewWithTag("lk_sdk_boutique_game_icon");
		// The icon is cleared first so the previous game's picture does not remain. A game with an
		// invalid picture URL keeps an empty icon.
		img.setImageBitmap(null);
		String url = info.getGamePic();
		if(URLUtil.isValidUrl(url))
		{
			imageLoader.displayImage(url, img, mOptions);
		}

		setSelectedContentView(mBoutiqueDetailView);
		// On the detail page, close is hidden and back is shown. Back restores close and returns
		// to the boutique list.
		mCloseView.setVisibility(View.INVISIBLE);
		mBackToPrevious.setVisibility(View.VISIBLE);
		mBackToPrevious.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				mCloseView.setVisibility(View.VISIBLE);
				mBackToPrevious.setVisibility(View.INVISIBLE);
				showBoutiqueView();
			}
			
		});
	}
	
	
	private void showUserSettingView(){
		
		// A new Handler is created on the main thread each time the settings tab is shown. The
		// bind-phone flow posts its delayed dialog to it and later removes it.
		mPostHandler = new Handler();
		if(mUserSettingView == null){
			int resId  = this.getResources().getIdentifier("lk_sdk_center_tab_user_setting", "layout", this.getPackageName());	
			mUserSettingView = getLayoutInflater().inflate(resId, null);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			mContentContainer.addView(mUserSettingView, params);
			
			// Item listeners are attached only when the settings view is first created.
			View item = mUserSettingView.findViewWithTag("lk_sdk_center_tab_logout");
			item.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					showLogoutDialog();
				}
				
			});
			//修改密码
			item = mUserSettingView.findViewWithTag("lk_sdk_center_tab_modify_password");
			item.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// Each settings item opens LkCenterMainActivity and names the page to show in
					// the "showActivity" extra: modifyPassword, bindMobile, anti or
					// accountManager.
					Intent intent=new Intent();
			    	intent.setClass(getApplication(), LkCenterMainActivity.class);
			    	intent.putExtra("showActivity", "modifyPassword");
			    	startActivity(intent);					
				}

			});
			
			//绑定手机号
			item = mUserSettingView.findViewWithTag("lk_sdk_center_tab_bind_phone");
			item.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {

					//注意：获取是否绑定手机号，不执行该程序就无法使用绑定手机号的功能。
					//启动定时器，1秒钟之后，如果还没接收到返回的信息，就显示进度框
					mPostHandler.postDelayed(mShowProgressDialog, 1000);
					
					//获取是否绑定手机，回调接口。
					LKSdkPlatform.getInstance().hasBindPhone(new LKSdkPlatform.BindPhoneStateListener() {
						
						//获取信息就移除定时器和进度框
						@Override
						public void onState(boolean isbind) {
							// An answer within one second removes the pending runnable, so the
							// dialog never appears. A later answer dismisses the dialog that is
							// already shown. Exceptions from both steps are ignored.
							try {
									mPostHandler.removeCallbacks(mShowProgressDialog);
							} catch (Exception e) {
							}
						
							if (mProgressDialog != null) {
								try {
									mProgressDialog.dismiss();
								} catch (Exception e) {
								}				
							}
							mProgressDialog = null;					
							// Not bound: clears the stored bind listener and opens the bind page.
							// Bound: shows a toast, posted through runOnUiThread.
							if (!isbind) {                               //没有绑定手机号
								UserInforApplication.getInstance().setmBindMobileListener(null);
								Intent intent=new Intent();
								intent.setClass(getApplication(), LkCenterMainActivity.class);
								intent.putExtra("showActivity", "bindMobile");
								startActivity(intent);
							}
							else {                                                //已经绑定了手机号
								// 在Toast里面提示已经绑定了手机号
								runOnUiThread(new  Runnable() {	
									@Override
									public void run() {
										BaseHelper.showToast(getApplication(), "lk_sdk_bind_phone_already_binded");
									}
								});
							}
						}
					});
					}
				}); 
			
			item = mUserSettingView.findViewWithTag("lk_sdk_center_tab_anti");
			item.setOnClickListener(new OnClickListener(){
				
				@Override
				public void onClick(View v) {
						Intent intent=new Intent();
						intent.setClass(getApplication(), LkCenterMainActivity.class);
						intent.putExtra("showActivity", "anti");
						startActivity(intent);
					}
				
			});
			
			//账号管理
			item = mUserSettingView.findViewWithTag("lk_sdk_center_tab_account_manager");
			item.setOnClickListener(new OnClickListener(){
				
				@Override
			    public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(getApplication(), LkCenterMainActivity.class);
					intent.putExtra("showActivity", "accountManager");
					startActivity(intent);
				}
				
			});
			
		}
	
		// The passport name is refreshed on every visit to the tab, not only when the view is
		// created.
		TextView tv = (TextView)mUserSettingView.findViewWithTag("lk_sdk_center_passport");
		tv.setText(UserInforApplication.getInstance().getmPassportName());
		setSelectedContentView(mUserSettingView);
		
		int resId  = this.getResources().getIdentifier("lk_sdk_index", "string", this.getPackageName());	
		mTitle.setText(resId);
	}
	

	/**
	 * 显示注销对话框
	 */
	private void showLogoutDialog(){
		// A titleless dialog with the SDK's dialog style. Both of its buttons dismiss it.
		final Dialog dialog = new Dialog(this, ResourceManager.lk_sdk_dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int resId  = this.getResources().getIdentifier("lk_sdk_dialog_logout", "layout", this.getPackageName());	
        View dialogView = getLayoutInflater().inflate(resId, null);
       
        View button = dialogView.findViewWithTag("lk_sdk_dialog_logout_yes");
        button.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// On success the activity finishes, the floating bar is shown, and the stored
				// logout listener receives "1". A failure is reported through the same onSuccess
				// method with "-1".
				LKSdkPlatform.getInstance().logout(UserCenterActivity.this, new LkLogoutListener(){

					@Override
					public void onSuccess(String userId) {
						dialog.dismiss();
						UserCenterActivity.this.finish();
						LKSdkPlatform.getInstance().showFloatingBar();
						if(UserInforApplication.getInstance().getmLogoutListener() != null){
							UserInforApplication.getInstance().getmLogoutListener().onSuccess("1");
						}
						// Records that a logout happened under the "com.taldatec.logout"
						// preference key.
						BaseHelper.setPreference(UserCenterActivity.this,"com.taldatec.logout", "true");
					}

					@Override
					public void onFailed(int errorCode) {
						dialog.dismiss();
						if(UserInforApplication.getInstance().getmLogoutListener() != null){
							UserInforApplication.getInstance().getmLogoutListener().onSuccess("-1");
						}
					}
					
				});
			}
        	
        });
        // The cancel button only dismisses the dialog.
        button = dialogView.findViewWithTag("lk_sdk_dialog_logout_no");
        button.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.dismiss();	
			}
        	
        });
       
        dialog.setContentView(dialogView);
        dialog.show();
	}
	
	/**
	 * The horizontal list exists only in the non-portrait layout, which is also the only layout
	 * with arrow buttons that call this method.
	 */
	private void gotoNext(){
		HorizontalListView listview = (HorizontalListView)mBoutiqueView.findViewWithTag("lk_sdk_boutique_list");
		listview.scrollToNext();
	}
	
	private void gotoPrevious(){
		HorizontalListView listview = (HorizontalListView)mBoutiqueView.findViewWithTag("lk_sdk_boutique_list");
		listview.scrollToPrevious();
	}
	
	/**
	 * Each tab's tag holds one of the first three values. TAB_COUNT is given to no tab.
	 */
	private enum TAB_INDEX{
		FORUM,
		BOUTIQUE,
		USER_SETTING,
		TAB_COUNT;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After a logout, showFloatingBar runs twice: once in the success callback and again here
		// when finish destroys the activity.
		System.gc();
		LKSdkPlatform.getInstance().showFloatingBar();
	};
	
	/**
	 * Shows the progress dialog and keeps a reference so the bind-phone callback can dismiss it
	 * and clear the field.
	 */
	private Runnable mShowProgressDialog = new Runnable() {
		
		@Override
		public void run() {
			mProgressDialog = BaseHelper.showProgress(UserCenterActivity.this, "", "正在处理，请稍后...", true, false, null);
		}
	};
}
