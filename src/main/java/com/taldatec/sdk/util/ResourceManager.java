/*
 * Resolves the SDK's layouts, drawables, strings, view ids, dimensions and one style by name with
 * Resources.getIdentifier against the host application's package. The integer results are cached
 * in public static fields that the rest of the SDK reads directly. init must run before any of
 * those fields is read; until then each holds 0, which is also what getIdentifier returns for a
 * name that does not exist. Before resolving, init and getResId force the shared Configuration's
 * orientation from PublicToolUtil.getScreenOritation, so dimension values read afterwards come
 * from that orientation. getStringValue and getResId look names up on every call without touching
 * the cache, and setSystemInfo records the display size and density at the end of init.
 */
package com.taldatec.sdk.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

/**
 * 
 * 资源管理，用于统一资源的ID，
 */
public class ResourceManager {
	/**
	 * Log tag used by the verbose log lines in init and setSystemInfo; it is public and not final,
	 * so other code can reassign it.
	 */
	public static String TAG = "ResouceManage";
	/**
	 * Each int field below holds an Android resource id filled in by init, except the few
	 * dimension fields, which hold pixel sizes; before init runs, or when a name is not found in
	 * the host package, the value is 0.
	 */
	public static int splash_page;
	/**
	 * Holds a pixel length, not an id: init reads the dimen lk_sdk_floating_bar_height with
	 * getDimension and truncates the float, so 37.5 px becomes 37.
	 */
	public static int floating_bar_height;
	public static int floating_toolbar_bg_left;
	public static int floating_toolbar_bg_right;
	public static int floating_toolbar_layout;
	public static int floating_toggle_btn_bg;

	/**
	 * Pixel size, not an id: getDimensionPixelSize rounds the dimen to whole pixels, so a 300dp
	 * width on a density-2.0 screen stores 600.
	 */
	public static int lk_sdk_dialog_layout_width;
	
	/**
	 * Both image fields are drawable ids; the second is resolved from the drawable named
	 * lk_sdk_test_game_logo rather than a name matching the field.
	 */
	public static int lk_sdk_cqzj_image;
	public static int lk_sdk_wzzj_image; 
	
	/**
	 * Layout ids looked up under type "layout"; lk_sdk_bg_xml resolves the layout lk_sdk_bg.
	 */
	public static int lk_sdk_download_dialog_xml;
	public static int lk_sdk_bg_xml;

	public static int lk_sdk_login_dialog_xml;
	public static int lk_sdk_login_dialog_userlist_xml;
	/**
	 * Resolves the view id lk_sdk_userAccount, the same name used for lk_sdk_useraccount, so both
	 * fields always end up with the same value after init.
	 */
	public static int lk_sdk_login_dialog_user_account;
	public static int lk_sdk_logining_dialog_xml;
	public static int lk_sdk_random_register_dialog_xml;
	public static int lk_sdk_mobile_register_dialog_xml;
	public static int lk_sdk_bind_mobile_dialog_xml;
	/**
	 * The two modify-password dialog fields point at the layouts named
	 * lk_sdk_get_message_verification and lk_sdk_reset_password respectively.
	 */
	public static int lk_sdk_modify_password_dialog1_xml;
	public static int lk_sdk_modify_password_dialog2_xml;
	/**
	 * Drawable ids, not view ids, for the remembered and not-remembered states of the account
	 * button.
	 */
	public static int lk_sdk_remember_account_imagebutton;
	public static int lk_sdk_unremember_account_imagebutton;
	
	public static int lk_sdk_usercenter_xml;
	/**
	 * The five tab fields are view ids resolved in order from tabFirst to tabFifth: user center is
	 * tabFirst, index tabSecond, friend tabThird, boutique tabFourth and forum tabFifth.
	 */
	public static int lk_sdk_usercenter_tab;
	public static int lk_sdk_index_tab;
	public static int lk_sdk_friend_tab;
	public static int lk_sdk_boutique_tab;
	public static int lk_sdk_forum_tab;
	/**
	 * String resource ids for the tab labels; the user center label comes from the string
	 * lk_sdk_userCenterLabel.
	 */
	public static int lk_sdk_index_text;
	public static int lk_sdk_friend_text;
	public static int lk_sdk_boutique_text;
	public static int lk_sdk_forum_text;
	public static int lk_sdk_usercenter_text;
	
	/**
	 * Despite the _xml suffix this is a drawable id (lk_sdk_custom_component), as is
	 * lk_sdk_boutique_listview_xml further down.
	 */
	public static int lk_sdk_coustom_component_xml;
	
	/**
	 * Drawable id of lk_sdk_next_icon; the four fields after it are string ids.
	 */
	public static int lk_sdk_nextlogo_png;
	public static int lk_sdk_modifypassword_string;
	public static int lk_sdk_bindmobile_string;
	public static int lk_sdk_record_string;
	public static int lk_sdk_accountmanager_string;
	
	public static int lk_sdk_boutique_listview_xml;
	/**
	 * View ids inside a list item, resolved with type "id" rather than as layouts.
	 */
	public static int lk_sdk_game_name;
	public static int lk_sdk_game_infor_textview;
	/**
	 * Drawable ids for the small tab and menu icons; the index icon resolves the drawable
	 * lk_sdk_shou_ye.
	 */
	public static int lk_sdk_first_index_little_icon;
	public static int lk_sdk_friend_little_icon;
	public static int lk_sdk_boutique_little_icon;
	public static int lk_sdk_bbs_little_icon;
	public static int lk_user_center_little_icon;
	public static int lk_user_center_modify_password_icon;
	public static int lk_user_center_bind_mobile_icon;
	public static int lk_user_center_pay_record_icon;
	public static int lk_sdk_user_center_account_manager_icon;
	public static int lk_sdk_logout_string;
	public static int lk_sdk_logout_icon;
	public static int lk_sdk_back_button_logo;
	public static int lk_sdk_tab_bg_iocn;
	
	//用户信息中心
	public static int lk_sdk_userinfor_xml;
	//提交用户信息时输入框界面
	public static int lk_sdk_submit_userinfor_dialog;
	//消费记录
	public static int lk_sdk_pay_record_xml;
	//修改密码
	public static int lk_sdk_modify_password_xml;
	//修改密码耗时操作的对话框
	public static int lk_sdk_modify_password_hint_string;
	//找回密码
	public static int lk_sdk_findpassword_webview;
	//账号管理首界面（列表）
	public static int lk_sdk_account_manager_xml;
	//账号列表界面
	public static int lk_sdk_list_manager_xml;
	//账号列表中的账号
	public static int lk_sdk_useraccount;
	//账号列表中的删除按钮
	public static int lk_sdk_delete_button;
	//账号名称的标签（账号）
	public static int lk_sdk_useraccount_label_textview;
	//绑定手机的POPOWINDOW
	public static int lk_sdk_bind_mobile_xml;
	//注销的提示框
	public static int lk_sdk_confirm_logout;
	/**
	 * String ids filled by init in the same way as the commented fields around them.
	 */
	public static int lk_sdk_mobile_is_not_null;
	public static int lk_sdk_get_botique_fail;
	//电话号码输入框提示问题
	public static int lk_sdk_phone_input_hint_string;
	//输入框提示问题
	public static int lk_sdk_input_hint_string;
	//验证码输入框提示问题
	public static int lk_sdk_message_hint_string;
	//获取验证码提示问题；
	public static int lk_sdk_get_valicode_string;
	//绑定手机界面中的提示问题
	public static int lk_sdk_bind_hint_string;
	//没有sim的提示文字；
	public static int lk_sdk_no_sim_hint_string;
	
	//为用户用户中心订制的对话框样式
	public static int lk_sdk_custom_hint_dialog_xml;
	/**
	 * This width and the one after it hold pixel sizes read with getDimensionPixelSize from two
	 * separate dimens, so callers can choose a width per orientation; if either dimen is missing,
	 * init throws before its run-once flag is set.
	 */
	public static int lk_sdk_hint_dialog_layout_width;
	public static int lk_sdk_hint_dialog_layout_width_orientation;
	/**
	 * Layout id for the layout lk_sdk_custom_listview_buttom.
	 */
	public static int lk_sdk_custom_listview_buttom_xml;
	//用户客服中心
	public static int lk_sdk_service_center_xml;
	//用户客服中心标签
	public static int lk_sdk_question_name;
	//客服中心界面服务
	public static int lk_sdk_service_dialog_xml;
	//提交服务项目查询列表提交
	public static int lk_sdk_questiong_list_view_xml;
	//游戏问题
	public static int lk_sdk_bug_question;
	//更新游戏
	public static int lk_sdk_set_update;
	//充值问题
	public static int lk_sdk_question_recharge;
	//投诉建议
	public static int lk_sdk_question_complaint;
	//咨询问题
	public static int lk_sdk_check_question;
	//退出对话框
	public static int lk_sdk_quit_dialog_xml;
	//对话框样式
	public static int lk_sdk_dialog_style;
	//提交后的等待5-10提示语
	public static int lk_sdk_five_later_call;
	/**
	 * String id of lk_sdk_no_lk.
	 */
	public static int lk_sdk_no_lk;
	//检查网络
	public static int lk_sdk_network_hint;
	//绑定成功后的提示语
	public static int lk_sdk_bind_mobile_success_hint;
	//输入非法提示；
	public static int lk_sdk_input_illegal_hint;
	//绑定手机超时提示;
	public static int lk_sdk_bind_mobile_over_time;
	//验证码错误提示; 
	public static int lk_sdk_verification_code_error;
	//超过绑定次数提示；
	public static int lk_sdk_bind_over_limit;
	//提交服务项目查询提交
	public static int lk_sdk_submit_service_success;
	//输入手机号提示；
	public static int lk_sdk_mobile_is_wrong;
	//手机号已经绑定；
	public static int lk_sdk_mobile_is_binded;
	//信息超过限制
	public static int lk_sdk_message_over_limit;
	//验证码设置失败；
	public static int lk_sdk_send_message_fail;
	//账号没有绑定；
	public static int lk_sdk_account_no_bind;
	//验证码已经发送。
	public static int lk_sdk_string_message_code_has_send;
	//退出失败
	public static int lk_sdk_quit_fail;
	//退出成功；
	public static int lk_sdk_quit_success;
	//输入位数限制；
	public static int lk_sdk_input_limit;
	//两次密码输入不一致；
	public static int lk_sdk_input_unsame;
	//超过输入标题字数限制
	public static int lk_sdk_question_title_limit;
	//超过输入内容限
	public static int lk_sdk_question_content_limit;
	//账号和密码错误；
	public static int lk_sdk_account_password_not_match;
	//修改密码失败；
	public static int lk_sdk_modify_password_fail;
	//非法输入；
	public static int lk_sdk_input_illegal;
	//无法连接引擎
	public static int lk_sdk_no_connect_engine;
	//账号已和当前其他账号绑定。
	public static int lk_sdk_account_is_bind;
	//点击客服中心
	public static int lk_sdk_check_more_hint;
	//更新完成,提示文字
	public static int lk_sdk_update_done;
	//账号和密码不能为空
	public static int lk_sdk_account_password_no_null;
	//账号没有注册
	public static int lk_sdk_account_no_exist;
	//登陆失败
	public static int lk_sdk_login_fail;
	//密码少于6位
	public static int lk_sdk_password_is_short;
	//账号名已被注册,请重新输入
	public static int lk_sdk_account_is_exist;
	//注册失败,请重新提交
	public static int lk_sdk_register_fail;
	//手机号已经被注册
	public static int lk_sdk_phone_is_exist;
	//因用户量大，DO达到上线，需要手动注册一个账号。
	public static int lk_sdk_produce_account_fail;
	//用户名需要6到15位数字与字母组合
	public static int lk_sdk_username_illegal;
	//用户名和密码不能为空
	public static int lk_sdk_username_password_no_null;
	//根据国家法律，游戏国服用户以16岁以下，周五到周日和周一夜间22点到次日8点不能登陆游戏，请注意
	public static int lk_sdk_observe_term;
	//绑定真实姓名与身份证号不能为空
	public static int lk_sdk_idcard_realname_no_null;
	//用户名只能为6-15岁的数字与字母组合
	public static int lk_sdk_username_input_illegal;
	//请输入真实的身份证号码
	public static int lk_sdk_idcard_error;
	//网络异常
	public static int lk_sdk_net_expection;
	/**
	 * View ids lk_male and lk_female, resolved with type "id" rather than as strings.
	 */
	public static int lk_sdk_male;
	public static int lk_sdk_female;
	/**
	 * 收银台相关
	 */
	//支付界面
	public static int lk_sdk_pay_main;
	//充值项目对话框
	public static int lk_sdk_pay_item_dialog;
	//各支付内容
	public static int lk_sdk_pay_content_zfb;
	/**
	 * Layout ids for the remaining payment content panels; the mo9 panel is resolved early in
	 * init, next to the login layouts.
	 */
	public static int lk_sdk_pay_content_czk;
	public static int lk_sdk_pay_content_lkk;
	public static int lk_sdk_pay_content_jwk;
	public static int lk_sdk_pay_content_unionpay;
	public static int lk_sdk_pay_content_charge_history;
	public static int lk_sdk_pay_content_mo9;
	
	//充值方式按钮
	public static int lk_sdk_pay_method_zfb;
	/**
	 * View ids of the pay method buttons, resolved with type "id"; lk_sdk_pay_method_mo9 is set
	 * earlier in init than the rest.
	 */
	public static int lk_sdk_pay_method_czk;
	public static int lk_sdk_pay_method_jwk;
	public static int lk_sdk_pay_method_unionpay;
	public static int lk_sdk_pay_method_lkczk;
	public static int lk_sdk_pay_method_sms;
	public static int lk_sdk_pay_method_charge_history;
	public static int lk_sdk_pay_method_mo9;
	//充值指南
	public static int lk_sdk_pay_explain_dialog;
	//充值金额选项对话框
	public static int lk_sdk_pay_choose_pay_money_dailog;
	//充值取消对话框
	public static int lk_sdk_pay_cancel_dialog;
	//充值信息图标
	public static int lk_sdk_pay_info;
	//充值记录
	//充值成功
	public static int lk_sdk_pay_charge_success;
	//充值未成功
	public static int lk_sdk_pay_charge_unsuccess;
	//充值全部
	public static int lk_sdk_pay_charge_all;
	//充值记录子项目
	public static int lk_sdk_pay_record_item_xml;
	//确定
	public static int lk_sdk_confirm;
	//取消
	public static int lk_sdk_cancle;
	//金额等于几服务币
	public static int lk_sdk_pay_money_exchange_rate;
	//充值成功
	public static int lk_sdk_pay_charge_state_success;
	//充值失败
	public static int lk_sdk_pay_charge_state_fail;
	//支付完成之后的提示
	public static int lk_sdk_lk_pay_client;
	//请尽快安装支付宝客户端，以便用支付宝完成充值。
	public static int lk_sdk_pay_confirm_install_hint;
	//点击确定安装支付宝
	public static int lk_sdk_pay_confirm_install;
	//绑定的id
	public static int lk_sdk_lkid_label;
	//支付宝
	public static int lk_sdk_pay_zfb_infoicon;
	//支付宝远程调用失败
	public static int lk_sdk_pay_zfb_remote_call_failed;
	//签名验证错误
	public static int lk_sdk_pay_zfb_check_sign_failed;
	//进度对话框背景
	public static int lk_sdk_progress_dialog_bg;
	/**
	 * View id of lk_sdk_spinnercardtype.
	 */
	public static int lk_sdk_spinnercardtype;
	/**
	 * 登录登出后提示信息
	 */
	public static int lk_sdk_later_submit_service;
	//下载相关 正在下载，请稍等……
	public static int lk_sdk_downing;
	/**
	 * String ids for download progress, connection and file messages.
	 */
	public static int lk_sdk_had_downed;
	public static int lk_sdk_get_connect_fail;
	public static int lk_sdk_file_had_exits;
	public static int lk_sdk_prepare_download;
	public static int lk_sdk_game_versions;
	public static int lk_sdk_game_sizes;
	public static int lk_sdk_game_down_hint;
	public static int lk_sdk_game_down_continue;
	//下载完成
	public static int lk_sdk_down_done;
	/**
	 * String ids shown after a download finishes.
	 */
	public static int lk_sdk_confirm_install;
	public static int lk_sdk_game_bigin;
	public static int lk_sdk_no_message;

	
	/**
	 * Resolves every cached field on the first successful call; the lk_sdk_res_inited guard makes
	 * later calls return without work. Because the flag is set only as the last step, a call that
	 * throws part way, for example on a missing dimen, leaves it false, and the next call starts
	 * again from the top. Call this before reading any field above.
	 */
	public static void init(Context context){
		
		if(!lk_sdk_res_inited){
			// Lookups use this context's Resources and package name, so the context must belong to
			// the host application that bundles the lk_sdk resources.
			Resources resource = context.getResources();
			Configuration cfg = resource.getConfiguration();
	
			// The code returned by PublicToolUtil.getScreenOritation chooses the orientation: 0
			// forces landscape, 1 forces portrait, and any other value leaves the current
			// configuration unchanged.
			switch (PublicToolUtil.getScreenOritation(context)) {
			case 0:
				cfg.orientation = Configuration.ORIENTATION_LANDSCAPE;
				break;
			case 1:
				cfg.orientation = Configuration.ORIENTATION_PORTRAIT;
				break;
			default:
				break;
			}

			// updateConfiguration applies the forced orientation to this Resources object, so the
			// getDimension and getDimensionPixelSize calls below read orientation-specific dimens;
			// the change stays on the Resources after init returns.
			resource.updateConfiguration(cfg, resource.getDisplayMetrics());
			String packageName = context.getPackageName();
			Log.i("lk_sdk", "--------------初始化resourcemanager"+packageName);
			
			// getIdentifier returns 0 rather than throwing when a name is missing, so each plain
			// id lookup below silently stores 0 for an absent resource.
			splash_page = resource.getIdentifier("lk_sdk_splash_layout", "layout", packageName);
			// getDimension throws Resources.NotFoundException if the inner getIdentifier returned
			// 0, which aborts init before the flag is set; the float pixel value is truncated by
			// the int cast.
			floating_bar_height = (int) resource.getDimension(resource.getIdentifier("lk_sdk_floating_bar_height",
					"dimen", packageName));
			floating_toolbar_bg_left = resource.getIdentifier("lk_sdk_floating_view_toolbar_bg_left",
					"drawable", packageName);
			floating_toolbar_bg_right = resource.getIdentifier("lk_sdk_floating_view_toolbar_bg_right",
					"drawable", packageName);
			floating_toolbar_layout = resource.getIdentifier("lk_sdk_floating_toolbar_layout", "layout", packageName);
			floating_toggle_btn_bg = resource.getIdentifier("lk_sdk_floating_toggle_button", "drawable",
					packageName);
			// getDimensionPixelSize converts the dimen to pixels and rounds, keeping any non-zero
			// size at least one pixel wide.
			lk_sdk_dialog_layout_width = resource.getDimensionPixelSize(resource.getIdentifier(
					"lk_sdk_dialog_layout_width", "dimen", packageName));
			
			
			// Drawable resolved by the name lk_cqzj.
			lk_sdk_cqzj_image = resource.getIdentifier("lk_cqzj", "drawable",
					packageName);
			lk_sdk_wzzj_image = resource.getIdentifier("lk_sdk_test_game_logo", "drawable",
					packageName);
			// Logs the width already converted to pixels, useful for checking which orientation's
			// dimen was picked.
			Log.v(TAG, "lk_dialog_layout_width is " + lk_sdk_dialog_layout_width);
			lk_sdk_download_dialog_xml = resource.getIdentifier("lk_sdk_download_dialog", "layout",
					packageName);
			lk_sdk_bg_xml = resource.getIdentifier("lk_sdk_bg", "layout", packageName);
			lk_sdk_login_dialog_xml = resource.getIdentifier("lk_sdk_login_dialog", "layout", packageName);
			lk_sdk_login_dialog_userlist_xml = resource.getIdentifier("lk_sdk_user_list", "layout", packageName);
			lk_sdk_login_dialog_user_account = resource.getIdentifier("lk_sdk_userAccount", "id", packageName);
			
			lk_sdk_remember_account_imagebutton = resource.getIdentifier("lk_sdk_remember_account", "drawable", packageName);
			lk_sdk_unremember_account_imagebutton = resource.getIdentifier("lk_sdk_unremember_account", "drawable", packageName);
			lk_sdk_logining_dialog_xml = resource.getIdentifier("lk_sdk_logining_dialog", "layout", packageName);
			lk_sdk_random_register_dialog_xml = resource.getIdentifier("lk_sdk_random_register", "layout", packageName);
			lk_sdk_mobile_register_dialog_xml = resource.getIdentifier("lk_sdk_mobile_register_dialog", "layout", packageName);
			lk_sdk_bind_mobile_dialog_xml = resource.getIdentifier("lk_sdk_bind_mobile_dialog", "layout", packageName);
			lk_sdk_modify_password_dialog1_xml = resource.getIdentifier("lk_sdk_get_message_verification", "layout", packageName);
			lk_sdk_modify_password_dialog2_xml = resource.getIdentifier("lk_sdk_reset_password", "layout", packageName);
			// The mo9 panel is a layout while its button is a view id, so the same name is looked
			// up under two different types.
			lk_sdk_pay_content_mo9 = resource.getIdentifier("lk_sdk_pay_content_mo9", "layout", packageName);   
			lk_sdk_pay_method_mo9 =resource.getIdentifier("lk_sdk_pay_method_mo9", "id", packageName);
			
			
			lk_sdk_usercenter_xml = resource.getIdentifier("lk_sdk_usercenter_main", "layout", packageName);
			lk_sdk_usercenter_tab = resource.getIdentifier("tabFirst", "id", packageName);
			lk_sdk_index_tab = resource.getIdentifier("tabSecond", "id", packageName);
			lk_sdk_friend_tab = resource.getIdentifier("tabThird", "id", packageName);
			lk_sdk_boutique_tab = resource.getIdentifier("tabFourth", "id", packageName);
			lk_sdk_forum_tab = resource.getIdentifier("tabFifth", "id", packageName);
			
			lk_sdk_index_text = resource.getIdentifier("lk_sdk_index", "string", packageName);
			lk_sdk_friend_text = resource.getIdentifier("lk_sdk_friend", "string", packageName);
			lk_sdk_boutique_text = resource.getIdentifier("lk_sdk_boutique", "string", packageName);
			lk_sdk_forum_text = resource.getIdentifier("lk_sdk_forum", "string", packageName);
			lk_sdk_usercenter_text = resource.getIdentifier("lk_sdk_userCenterLabel", "string", packageName);
			
			lk_sdk_coustom_component_xml = resource.getIdentifier("lk_sdk_custom_component", "drawable", packageName);
			
			lk_sdk_nextlogo_png = resource.getIdentifier("lk_sdk_next_icon", "drawable", packageName);
			lk_sdk_modifypassword_string = resource.getIdentifier("lk_sdk_modifyPassword", "string", packageName);
			lk_sdk_bindmobile_string = resource.getIdentifier("lk_sdk_bindMobile", "string", packageName);
			lk_sdk_record_string = resource.getIdentifier("lk_sdk_record", "string", packageName);
			lk_sdk_accountmanager_string = resource.getIdentifier("lk_sdk_accountmanager", "string", packageName);
			
			lk_sdk_boutique_listview_xml = resource.getIdentifier("lk_sdk_boutique_listview", "drawable", packageName);
			lk_sdk_game_name = resource.getIdentifier("lk_sdk_game_name", "id", packageName);
			lk_sdk_game_infor_textview = resource.getIdentifier("lk_sdk_game_infor_textview", "id", packageName);
			lk_sdk_first_index_little_icon = resource.getIdentifier("lk_sdk_shou_ye", "drawable", packageName);
			lk_sdk_friend_little_icon = resource.getIdentifier("lk_sdk_friend_icon", "drawable", packageName);
			lk_sdk_boutique_little_icon = resource.getIdentifier("lk_sdk_boutique_icon", "drawable", packageName);
			lk_sdk_bbs_little_icon = resource.getIdentifier("lk_sdk_bbs_icon", "drawable", packageName);
			lk_user_center_little_icon = resource.getIdentifier("lk_sdk_user_center_icon", "drawable", packageName);
			lk_user_center_modify_password_icon = resource.getIdentifier("lk_sdk_modify_password_icon", "drawable", packageName);
			lk_user_center_bind_mobile_icon = resource.getIdentifier("lk_sdk_bind_mobile_logo", "drawable", packageName);
			lk_user_center_pay_record_icon = resource.getIdentifier("lk_sdk_pay_record_logo", "drawable", packageName);
			lk_sdk_user_center_account_manager_icon = resource.getIdentifier("lk_sdk_account_manager_icon", "drawable", packageName);
			lk_sdk_logout_string = resource.getIdentifier("lk_sdk_logout", "string", packageName);
			lk_sdk_logout_icon = resource.getIdentifier("lk_sdk_logout_icon", "drawable", packageName);
			lk_sdk_back_button_logo = resource.getIdentifier("lk_sdk_back_button_logo", "drawable", packageName);
			lk_sdk_tab_bg_iocn = resource.getIdentifier("lk_sdk_tab_bg_iocn", "drawable", packageName);
			lk_sdk_userinfor_xml = resource.getIdentifier("lk_sdk_user_infor", "layout", packageName);
			lk_sdk_submit_userinfor_dialog = resource.getIdentifier("lk_sdk_submit_userinfor_dialog", "layout", packageName);
			
			lk_sdk_pay_record_xml = resource.getIdentifier("lk_sdk_pay_record", "layout",
					packageName);
			lk_sdk_modify_password_xml = resource.getIdentifier("lk_sdk_modify_password", "layout", packageName);
			lk_sdk_modify_password_hint_string = resource.getIdentifier("lk_sdk_modify_password_hint_string", "string", packageName);
			lk_sdk_findpassword_webview = resource.getIdentifier("lk_sdk_findpassword_webview", "layout", packageName);
			lk_sdk_account_manager_xml = resource.getIdentifier("lk_sdk_account_manager", "layout", packageName);
			lk_sdk_list_manager_xml = resource.getIdentifier("lk_sdk_list_manager", "layout", packageName);
			
			lk_sdk_useraccount = resource.getIdentifier("lk_sdk_userAccount", "id", packageName);
			lk_sdk_delete_button = resource.getIdentifier("lk_sdk_delete_button", "id", packageName);
			lk_sdk_useraccount_label_textview = resource.getIdentifier("lk_sdk_userAccount_label", "id", packageName);
			// String resource lk_sdk_lkIdLabel, stored beside the payment fields although it is
			// resolved here with the account views.
			lk_sdk_lkid_label = resource.getIdentifier("lk_sdk_lkIdLabel", "string", packageName);
			// The hint dialog layout and its two widths are resolved together; only the widths can
			// make init fail, since they go through getDimensionPixelSize.
			lk_sdk_custom_hint_dialog_xml = resource.getIdentifier(
					"lk_sdk_custom_hint_dialog", "layout", packageName);
			lk_sdk_hint_dialog_layout_width = resource.getDimensionPixelSize(resource.getIdentifier(
					"lk_sdk_hint_dialog_layout_width","dimen", packageName));
			lk_sdk_hint_dialog_layout_width_orientation = resource.getDimensionPixelSize(resource.getIdentifier(
					"lk_sdk_hint_dialog_layout_width_orientation","dimen", packageName));
			lk_sdk_custom_listview_buttom_xml = resource.getIdentifier(
					"lk_sdk_custom_listview_buttom", "layout", packageName);
			lk_sdk_pay_record_item_xml = resource.getIdentifier("lk_sdk_pay_record_item",
					"layout", packageName);
			lk_sdk_bind_mobile_xml = resource.getIdentifier(
					"lk_sdk_bind_mobile", "layout", packageName);
			lk_sdk_phone_input_hint_string = resource.getIdentifier("lk_sdk_phone_input_hint_string", "string", packageName);
			lk_sdk_input_hint_string = resource.getIdentifier("lk_sdk_input_hint_string", "string", packageName);
			lk_sdk_message_hint_string = resource.getIdentifier("lk_sdk_message_hint_string", "string", packageName);
			lk_sdk_get_valicode_string = resource.getIdentifier("lk_sdk_get_valicode_string", "string", packageName);
			lk_sdk_bind_hint_string = resource.getIdentifier("lk_sdk_bind_hint_string", "string", packageName);
			lk_sdk_no_sim_hint_string = resource.getIdentifier("lk_sdk_no_sim_hint_string", "string", packageName);
			lk_sdk_service_dialog_xml = resource.getIdentifier("lk_sdk_service_dialog", "layout", packageName);
			lk_sdk_service_center_xml = resource.getIdentifier("lk_sdk_service_center", "layout", packageName);
			lk_sdk_question_name = resource.getIdentifier("lk_sdk_question_name", "id", packageName);
			lk_sdk_questiong_list_view_xml = resource.getIdentifier("lk_sdk_question_listview", "layout", packageName);
			lk_sdk_bug_question = resource.getIdentifier("lk_sdk_bug_question", "id", packageName);
			lk_sdk_set_update = resource.getIdentifier("lk_sdk_set_update", "id", packageName);
			lk_sdk_question_recharge = resource.getIdentifier("lk_sdk_question_recharge", "id", packageName);
			lk_sdk_question_complaint = resource.getIdentifier("lk_sdk_question_complaint", "id", packageName);
			lk_sdk_check_question = resource.getIdentifier("lk_sdk_check_question", "id", packageName);
			lk_sdk_quit_dialog_xml = resource.getIdentifier("lk_sdk_quit_dialog", "layout", packageName);
			// Style resource dialogAct, resolved with type "style"; it stays 0 if the host package
			// lacks that style.
			lk_sdk_dialog_style = resource.getIdentifier("dialogAct", "style", packageName);
			
			lk_sdk_male = resource.getIdentifier("lk_male", "id", packageName);
			lk_sdk_female = resource.getIdentifier("lk_female", "id", packageName);
			
			lk_sdk_five_later_call = resource.getIdentifier("lk_sdk_five_later_call", "string", packageName);
			lk_sdk_no_lk = resource.getIdentifier("lk_sdk_no_lk", "string", packageName);
			lk_sdk_network_hint = resource.getIdentifier("lk_sdk_network_hint", "string", packageName);
			lk_sdk_bind_mobile_success_hint = resource.getIdentifier("lk_sdk_bind_mobile_success_hint", "string", packageName);
			lk_sdk_input_illegal_hint = resource.getIdentifier("lk_sdk_input_illegal_hint", "string", packageName);
			lk_sdk_bind_mobile_over_time = resource.getIdentifier("lk_sdk_bind_mobile_over_time", "string", packageName);
			lk_sdk_verification_code_error = resource.getIdentifier("lk_sdk_verification_code_error", "string", packageName);
			lk_sdk_bind_over_limit = resource.getIdentifier("lk_sdk_bind_over_limit", "string", packageName);
			lk_sdk_mobile_is_wrong = resource.getIdentifier("lk_sdk_mobile_is_wrong", "string", packageName);
			lk_sdk_mobile_is_binded = resource.getIdentifier("lk_sdk_mobile_is_binded", "string", packageName);
			lk_sdk_message_over_limit = resource.getIdentifier("lk_sdk_message_over_limit", "string", packageName);
			lk_sdk_send_message_fail = resource.getIdentifier("lk_sdk_send_message_fail", "string", packageName);
			lk_sdk_account_no_bind = resource.getIdentifier("lk_sdk_account_no_bind", "string", packageName);
			lk_sdk_string_message_code_has_send = resource.getIdentifier("lk_sdk_string_message_code_has_send", "string", packageName);
			lk_sdk_quit_fail = resource.getIdentifier("lk_sdk_quit_fail", "string", packageName);
			lk_sdk_quit_success = resource.getIdentifier("lk_sdk_quit_success", "string", packageName);
			lk_sdk_input_limit = resource.getIdentifier("lk_sdk_input_limit", "string", packageName);
			lk_sdk_input_unsame = resource.getIdentifier("lk_sdk_input_unsame", "string", packageName);
			lk_sdk_question_title_limit = resource.getIdentifier("lk_sdk_question_title_limit", "string", packageName);
			lk_sdk_question_content_limit = resource.getIdentifier("lk_sdk_question_content_limit", "string", packageName);
			lk_sdk_account_password_not_match = resource.getIdentifier("lk_sdk_account_password_not_match", "string", packageName);
			lk_sdk_modify_password_fail = resource.getIdentifier("lk_sdk_modify_password_fail", "string", packageName);
			lk_sdk_input_illegal = resource.getIdentifier("lk_sdk_input_illegal", "string", packageName);
			lk_sdk_no_connect_engine = resource.getIdentifier("lk_sdk_no_connect_engine", "string", packageName);
			lk_sdk_account_is_bind = resource.getIdentifier("lk_sdk_account_is_bind", "string", packageName);
			lk_sdk_check_more_hint = resource.getIdentifier("lk_sdk_check_more_hint", "string", packageName);
			lk_sdk_update_done = resource.getIdentifier("lk_sdk_update_done", "string", packageName);
			lk_sdk_account_password_no_null = resource.getIdentifier("lk_sdk_account_password_no_null", "string", packageName);
			lk_sdk_account_no_exist = resource.getIdentifier("lk_sdk_account_no_exist", "string", packageName);
			lk_sdk_login_fail = resource.getIdentifier("lk_sdk_login_fail", "string", packageName);
			lk_sdk_password_is_short = resource.getIdentifier("lk_sdk_password_is_short", "string", packageName);
			lk_sdk_account_is_exist = resource.getIdentifier("lk_sdk_account_is_exist", "string", packageName);
			lk_sdk_register_fail = resource.getIdentifier("lk_sdk_register_fail", "string", packageName);
			lk_sdk_phone_is_exist = resource.getIdentifier("lk_sdk_phone_is_exist", "string", packageName);
			lk_sdk_produce_account_fail = resource.getIdentifier("lk_sdk_produce_account_fail", "string", packageName);
			lk_sdk_username_illegal = resource.getIdentifier("lk_sdk_username_illegal", "string", packageName);
			lk_sdk_username_password_no_null = resource.getIdentifier("lk_sdk_username_password_no_null", "string", packageName);
			lk_sdk_observe_term = resource.getIdentifier("lk_sdk_observe_term", "string", packageName);
			lk_sdk_idcard_realname_no_null = resource.getIdentifier("lk_sdk_idcard_realname_no_null", "string", packageName);
			lk_sdk_username_input_illegal = resource.getIdentifier("lk_sdk_username_input_illegal", "string", packageName);
			lk_sdk_idcard_error = resource.getIdentifier("lk_sdk_idcard_error", "string", packageName);
			lk_sdk_net_expection = resource.getIdentifier("lk_sdk_net_expection", "string", packageName);
			// The charge-state fields are strings, while lk_sdk_pay_charge_success and
			// lk_sdk_pay_charge_unsuccess further down are view ids.
			lk_sdk_pay_charge_state_success = resource.getIdentifier("lk_sdk_pay_charge_state_success", "string", packageName);
			lk_sdk_pay_charge_state_fail = resource.getIdentifier("lk_sdk_pay_charge_state_fail", "string", packageName);
			lk_sdk_lk_pay_client = resource.getIdentifier("lk_sdk_lk_pay_client", "string", packageName);
			lk_sdk_later_submit_service = resource.getIdentifier("lk_sdk_later_submit_service", "string", packageName);
			lk_sdk_submit_service_success = resource.getIdentifier("lk_sdk_submit_service_success", "string", packageName);
			lk_sdk_confirm_logout = resource.getIdentifier(
					"lk_sdk_confirm_logout", "string", packageName);
			lk_sdk_mobile_is_not_null = resource.getIdentifier(
					"lk_sdk_mobile_is_not_null", "string", packageName);
			lk_sdk_get_botique_fail = resource.getIdentifier(
					"lk_sdk_get_botique_fail", "string", packageName);
			lk_sdk_downing = resource.getIdentifier("lk_sdk_downing", "string", packageName);
			lk_sdk_had_downed =resource.getIdentifier("lk_sdk_had_downed", "string", packageName);
			lk_sdk_get_connect_fail = resource.getIdentifier("lk_sdk_get_connect_fail", "string", packageName);
			lk_sdk_file_had_exits = resource.getIdentifier("lk_sdk_file_had_exits", "string", packageName);
			lk_sdk_prepare_download = resource.getIdentifier("lk_sdk_prepare_download", "string", packageName);
			lk_sdk_game_versions = resource.getIdentifier("lk_sdk_game_versions", "string", packageName);
			lk_sdk_game_sizes = resource.getIdentifier("lk_sdk_game_sizes", "string", packageName);
			lk_sdk_game_down_hint = resource.getIdentifier("lk_sdk_game_down_hint", "string", packageName);
			lk_sdk_game_down_continue = resource.getIdentifier("lk_sdk_game_down_continue", "string", packageName);
			lk_sdk_down_done = resource.getIdentifier("lk_sdk_down_done", "string", packageName);
			lk_sdk_confirm_install = resource.getIdentifier("lk_sdk_confirm_install", "string", packageName);
		    lk_sdk_game_bigin = resource.getIdentifier("lk_sdk_game_bigin", "string", packageName);
			lk_sdk_no_message = resource.getIdentifier("lk_sdk_no_message", "string", packageName);
			lk_sdk_pay_main = resource.getIdentifier("lk_sdk_pay_main", "layout", packageName);
			lk_sdk_pay_content_zfb = resource.getIdentifier("lk_sdk_pay_content_zfb", "layout", packageName);
			lk_sdk_pay_content_czk = resource.getIdentifier("lk_sdk_pay_content_czk", "layout", packageName);
			lk_sdk_pay_content_lkk = resource.getIdentifier("lk_sdk_pay_content_lkk", "layout", packageName);
			lk_sdk_pay_content_jwk = resource.getIdentifier("lk_sdk_pay_content_jwk", "layout", packageName);
			lk_sdk_pay_content_unionpay = resource.getIdentifier("lk_sdk_pay_content_unionpay", "layout", packageName);
			lk_sdk_pay_content_charge_history = resource.getIdentifier("lk_sdk_pay_content_charge_history", "layout", packageName);
			lk_sdk_pay_cancel_dialog = resource.getIdentifier("lk_sdk_pay_cancel_dialog", "layout", packageName);
			lk_sdk_confirm = resource.getIdentifier("lk_sdk_confirm", "string", packageName);
			lk_sdk_cancle = resource.getIdentifier("lk_sdk_cancle", "string", packageName);
			lk_sdk_pay_method_zfb = resource.getIdentifier("lk_sdk_pay_method_zfb", "id", packageName);
			lk_sdk_pay_method_czk = resource.getIdentifier("lk_sdk_pay_method_czk", "id", packageName);
			lk_sdk_pay_method_jwk = resource.getIdentifier("lk_sdk_pay_method_jwk", "id", packageName);
			lk_sdk_pay_method_unionpay = resource.getIdentifier("lk_sdk_pay_method_unionpay", "id", packageName);
			lk_sdk_pay_method_lkczk = resource.getIdentifier("lk_sdk_pay_method_lkczk", "id", packageName);
			lk_sdk_pay_method_sms = resource.getIdentifier("lk_sdk_pay_method_sms", "id", packageName);
			lk_sdk_pay_method_charge_history = resource.getIdentifier("lk_sdk_pay_method_charge_history", "id", packageName);
			lk_sdk_pay_explain_dialog = resource.getIdentifier("lk_sdk_pay_explain_dialog", "layout", packageName);
			lk_sdk_pay_choose_pay_money_dailog = resource.getIdentifier("lk_sdk_pay_choose_pay_money_dailog", "layout", packageName);
			lk_sdk_pay_item_dialog = resource.getIdentifier("lk_sdk_pay_item_dialog", "layout", packageName);
			lk_sdk_pay_info = resource.getIdentifier("lk_sdk_pay_info", "drawable", packageName);
			// View ids resolved with type "id", unlike lk_sdk_pay_charge_state_success and
			// lk_sdk_pay_charge_state_fail, which hold string ids.
			lk_sdk_pay_charge_all = resource.getIdentifier("lk_sdk_pay_charge_all", "id", packageName);
			lk_sdk_pay_charge_success = resource.getIdentifier("lk_sdk_pay_charge_success", "id", packageName);
			lk_sdk_pay_charge_unsuccess = resource.getIdentifier("lk_sdk_pay_charge_unsuccess", "id", packageName);
			lk_sdk_pay_confirm_install_hint = resource.getIdentifier("lk_sdk_pay_confirm_install_hint", "string", packageName);
			lk_sdk_pay_confirm_install = resource.getIdentifier("lk_sdk_pay_confirm_install", "string", packageName);
			lk_sdk_pay_money_exchange_rate = resource.getIdentifier("lk_sdk_pay_money_exchange_rate", "string", packageName);
			// The field named for zfb resolves the drawable lk_sdk_pay_infoicon.
			lk_sdk_pay_zfb_infoicon = resource.getIdentifier("lk_sdk_pay_infoicon", "drawable", packageName);
			lk_sdk_pay_zfb_remote_call_failed = resource.getIdentifier("lk_sdk_pay_zfb_remote_call_failed", "string", packageName);
			lk_sdk_pay_zfb_check_sign_failed = resource.getIdentifier("lk_sdk_pay_zfb_check_sign_failed", "string", packageName);
			// Progress dialog background resolves the drawable lk_sdk_dialog_bg.
			lk_sdk_progress_dialog_bg = resource.getIdentifier("lk_sdk_dialog_bg", "drawable", packageName);
			lk_sdk_spinnercardtype = resource.getIdentifier("lk_sdk_spinnercardtype", "id", packageName);
			// Screen metrics are recorded before the flag is set, so they are refreshed on each
			// retry together with the ids.
			setSystemInfo(context);
			// Set last so that any exception above leaves the guard open and the next init call
			// retries every lookup.
			lk_sdk_res_inited = true;
		}	
		
	}

	/**
	 * Looks up a string by resource name in the context's package on every call, without using the
	 * cached fields. An unknown name gives id 0, and getString then throws
	 * Resources.NotFoundException instead of returning null. For example, getStringValue(ctx,
	 * "lk_sdk_login_fail") gives the same text as ctx.getString(lk_sdk_login_fail) after init.
	 */
	public static String getStringValue(Context context,String name) {
		Resources res = context.getResources();
		String packageName = context.getPackageName();
		int id = res.getIdentifier(name, "string", packageName);
	    return res.getString(id);
	}

	/**
	 * Resolves any resource by type and name; for example getResId(ctx, "layout",
	 * "lk_sdk_pay_main") equals lk_sdk_pay_main after init, and a name with no match returns 0. It
	 * neither reads nor sets lk_sdk_res_inited, so it can be called before init.
	 */
	public static int getResId(Context context,String type,String name) {
		Resources res = context.getResources();
		String packageName = context.getPackageName();
		// Repeats init's orientation forcing on every call; the change persists on the shared
		// Resources and affects later value lookups through it.
		Configuration cfg = res.getConfiguration();

		switch (PublicToolUtil.getScreenOritation(context)) {
		case 0:
			cfg.orientation = Configuration.ORIENTATION_LANDSCAPE;
			break;
		case 1:
			cfg.orientation = Configuration.ORIENTATION_PORTRAIT;
			break;
		default:
			break;
		}

		res.updateConfiguration(cfg, res.getDisplayMetrics());
		// The id returned is the same in either orientation; the forced configuration matters only
		// to values later read with that id, such as dimens or layouts.
		return res.getIdentifier(name, type, packageName);
	}
	/**
	 * Run-once guard for init; it stays false until every lookup in init has completed without
	 * throwing.
	 */
	private static boolean lk_sdk_res_inited =false;
	/**
	 * Reads the default display's metrics through the application context's WindowManager, then
	 * stores width, height and density in the private fields below and logs them. init calls it
	 * once, but it is public, so calling it again refreshes the values after a rotation.
	 */
	public static void setSystemInfo(Context context) {
		
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        // getMetrics fills outMetrics in place; width and height follow the current rotation, so a
        // 1080x1920 portrait screen reports a width of 1920 when held in landscape.
        display.getMetrics(outMetrics);
 
        lk_sdk_screen_height = outMetrics.heightPixels;
        lk_sdk_screen_width = outMetrics.widthPixels;
        // Density is the dp-to-pixel scale factor, 1.0 at 160 dpi; at 2.0, 10dp maps to 20 px.
        lk_sdk_screen_density = outMetrics.density;
        
        // Logs width first, then height, then density.
        Log.v(TAG, "Screen Size=("+lk_sdk_screen_width+", "+lk_sdk_screen_height+") " + lk_sdk_screen_density);
   }
	
	/**
	 * Latest values written by setSystemInfo; all three are zero until it first runs.
	 */
	private static float lk_sdk_screen_density; 
	private static int lk_sdk_screen_height;
	private static int lk_sdk_screen_width;
}
