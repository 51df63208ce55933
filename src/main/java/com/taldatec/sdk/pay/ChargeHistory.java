/*
 * Shows the signed-in user's recharge history in a pull-to-refresh list inside a FrameLayout.
 * Construction inflates the layout and starts the first page request on a worker thread. The
 * result is posted to myMessageHandler, which parses it into mPayRecordInforBeans and only then
 * installs MyAdapter and the pull-from-end listener. Each pull runs MyAsyncTask for the next page
 * and appends the parsed records to the same list the adapter reads. The JSESSIONID captured by a
 * request is kept in sessionId and sent back as a cookie on later requests.
 */
package com.taldatec.sdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatec.sdk.pay.zfb.BaseHelper;
import com.taldatec.sdk.platform.LkAppInfor;
import com.taldatec.sdk.platform.PayRecordInforBean;
import com.taldatec.sdk.third.pulltorefresh.PullToRefreshBase;
import com.taldatec.sdk.third.pulltorefresh.PullToRefreshListView;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;
import com.lk.sdk.Utils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChargeHistory extends FrameLayout {

	private Activity mActivity;
	private PullToRefreshListView mChargeHistoryListView;
	private List<PayRecordInforBean> mPayRecordInforBeans;
	/**
	 * Empty until a successful response carries a JSESSIONID cookie; requests add the Cookie
	 * header only when it is non-empty.
	 */
	private String sessionId = "";
	/**
	 * The only index MyAsyncTask is created with; onPostExecute appends results only when its
	 * index equals this.
	 */
	private static final int LK_SDKLOADMORE_INDEX = 2;
	/**
	 * Message codes the request thread posts to myMessageHandler.
	 */
	protected static final int PAY_RECORD_LISTENER_SUCCESS = 263;
	protected static final int PAY_RECORD_LISTENER_FAIL = 265;
	private String TAG = "lk_sdk";
	private TextView mHistoryNullIcon;
	private Dialog mLoadingDialog = null;
	/**
	 * Stays null until the first page returns at least one record; onLoadMore can only be reached
	 * after that, because the refresh listener is registered together with the adapter.
	 */
	MyAdapter mChargeHistorydapter = null;
	
	public ChargeHistory(Activity activity) {
		super(activity);
		this.mActivity = activity;
		init();
	}

	private void init() {
		View view = inflate(getContext(), ResourceManager.lk_sdk_pay_content_charge_history, null);
		addView(view);
		mHistoryNullIcon = (TextView) findViewWithTag("lk_sdk_pay_history_null_icon");
		mChargeHistoryListView = (PullToRefreshListView) view.findViewWithTag("lk_sdk_custom_listview");
		mChargeHistoryListView.setPullToRefreshOverScrollEnabled(false);// 设置下拉到头部或末尾刷新时中间不允许出现空白
		mChargeHistoryListView.setMode(PullToRefreshListView.Mode.PULL_FROM_END);// 设置可以加载更多
		// The request starts during construction, so the view begins loading as soon as it is
		// created.
		requestData();
	}
	
	private void requestData() {
		// The modal progress dialog stays up until the worker thread's finally block dismisses it,
		// whatever the outcome.
		mLoadingDialog = BaseHelper
				.showProgress(mActivity, "", ResourceManager.getStringValue(mActivity, "lk_sdk_pay_history_loading"), true, false, null);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					final String pay_Url;
					// Boolean.valueOf yields true only for the text "true" in any letter case;
					// missing meta-data (null) selects the production host.
					if (Boolean.valueOf(PublicToolUtil.getMeteDataByKey(mActivity, "LK_Test"))) {
						pay_Url = Constants.HOST_URL_TEST + Constants.PAY_RECORD;
					}else {
						pay_Url = Constants.HOST_URL + Constants.PAY_RECORD;
					}
					DefaultHttpClient client = new DefaultHttpClient();
					// Connect and socket read both time out after 5000 ms; a timeout throws and is
					// reported as PAY_RECORD_LISTENER_FAIL by the catch block.
					client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
					client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
					HttpPost request = new HttpPost(pay_Url);
					if (!sessionId.equals("")) {
						request.setHeader("Cookie", "JSESSIONID=" + sessionId);
					}
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("passportName", UserInforApplication.getInstance().getmPassportName()));
					String appId = LkAppInfor.getInstance().getmAppId();
					params.add(new BasicNameValuePair("gameId", appId));
					// pageIndex "begin" requests the first page; MyAsyncTask sends "next" for
					// later pages.
					params.add(new BasicNameValuePair("pageIndex", "begin"));
					// The key parameter is the byte array from Utils.orderToken for this app id
					// and the current time in milliseconds, Base64-encoded to text.
					byte[] atoken = Utils.orderToken(mActivity, appId, String.valueOf(System.currentTimeMillis()));
					String btoken = new String(Base64.encodeBase64(atoken));
					params.add(new BasicNameValuePair("key", btoken));
					HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
					request.setEntity(entity);
					HttpResponse response = client.execute(request);
					response.toString();
					Log.i(TAG, params.toString());
					if (response.getStatusLine().getStatusCode() == 200) {
						String strResult = EntityUtils.toString(response.getEntity());
						// The body is URL-decoded with the GBK charset before it is parsed.
						strResult = URLDecoder.decode(strResult, "GBK");
						Log.i(TAG, strResult);
						// Only the first cookie named JSESSIONID is kept; if there is none,
						// sessionId keeps its previous value.
						List<Cookie> cookies = client.getCookieStore().getCookies();
						for (int i = 0; i < cookies.size(); i++) {
							if ("JSESSIONID".equals(cookies.get(i).getName())) {
								sessionId = cookies.get(i).getValue();
								break;
							}
						}
						Log.i(TAG, "获取充值列表：" + strResult);
						// A body whose text before the first colon is exactly "0", such as
						// "0:error", counts as a failure; anything else, including a JSON object,
						// is passed on as success for jsonAnalysis.
						if (strResult.split(":")[0].equals("0")) {
							Message failMsg = new Message();
							failMsg.what = PAY_RECORD_LISTENER_FAIL;
							myMessageHandler.sendMessage(failMsg);
						} else {
							Message success_msg = new Message();
							success_msg.what = PAY_RECORD_LISTENER_SUCCESS;
							success_msg.obj = strResult;
							myMessageHandler.sendMessage(success_msg);
						}
						// Returning here skips the fallback failure message below, which only a
						// non-200 status code reaches.
						return;
					}
					Message errMsg = new Message();
					errMsg.what = PAY_RECORD_LISTENER_FAIL;
					myMessageHandler.sendMessage(errMsg);

				} catch (Exception e) {
					// Any exception, including timeouts and decoding errors, ends in the same
					// failure message as a bad status code.
					Message errMsg = new Message();
					errMsg.what = PAY_RECORD_LISTENER_FAIL;
					myMessageHandler.sendMessage(errMsg);
				}finally{
					if (mLoadingDialog != null) {
						mLoadingDialog.dismiss();
						mLoadingDialog = null;
					}
				}
			}
		}).start();
	}
	
	
/**
 * 
 * @Description:事件捕捉
 */
	Handler myMessageHandler = new Handler() {
		// The no-argument Handler is bound to the Looper of the thread that constructs this view,
		// so list and icon updates run there and not on the request thread.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PAY_RECORD_LISTENER_SUCCESS:
				// An empty body, an empty parse result or a failure all end with mHistoryNullIcon
				// shown and no adapter on the list.
				if (!TextUtils.isEmpty(((String) msg.obj))) {
					// jsonAnalysis always returns a list, empty on malformed JSON, so size() needs
					// no null check.
					mPayRecordInforBeans = jsonAnalysis(msg.obj.toString());
					if (mPayRecordInforBeans.size() != 0) {
						// The adapter and the refresh listener are installed only here, on the
						// first non-empty page.
						mChargeHistorydapter = new MyAdapter(mActivity);
						mChargeHistoryListView.setAdapter(mChargeHistorydapter);
						mChargeHistoryListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
							@Override
							public void onRefresh(PullToRefreshBase<ListView> refreshView) {
								onLoadMore();
							}
						});
					} else {
						mHistoryNullIcon.setVisibility(View.VISIBLE);
					}
				} else {
					mHistoryNullIcon.setVisibility(View.VISIBLE);
				}
				break;
			case PAY_RECORD_LISTENER_FAIL: {
				Log.i(TAG, "获取充值记录失败！");
				mHistoryNullIcon.setVisibility(View.VISIBLE);
				break;
			}

			default:
				break;
			}

		}
	};

	/**
	 * Starts one page fetch per pull; the result is appended in onPostExecute.
	 */
	public void onLoadMore() {
		new MyAsyncTask(mActivity, LK_SDKLOADMORE_INDEX).execute();

	}

	/**
	 * Expects an object whose "result" array holds deal_state, charge_detail_id and charge_money
	 * strings; for example
	 * {"result":[{"deal_state":"1","charge_detail_id":"A1","charge_money":"10"}]} gives one
	 * record.
	 */
	private List<PayRecordInforBean> jsonAnalysis(String strResult) {
		List<PayRecordInforBean> payRecords = new ArrayList<PayRecordInforBean>();
		try {
			JSONObject jobject = new JSONObject(strResult.toString());
			JSONArray ja = jobject.getJSONArray("result");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject item = (JSONObject) ja.get(i);
				PayRecordInforBean payRecord = new PayRecordInforBean();
				payRecord.setChargeState(item.getString("deal_state"));
				payRecord.setChargeId(item.getString("charge_detail_id"));
				payRecord.setChargeMoney(item.getString("charge_money"));
				payRecords.add(payRecord);
			}
			return payRecords;
		} catch (JSONException e) {
			// A missing key, a wrong type or a non-JSON body discards the records already parsed,
			// so the caller gets either every item or none.
			payRecords.clear();
		}
		return payRecords;
	}

	/**
	 * Fetches the next page in the background and yields an empty string on any exception or
	 * non-200 status, otherwise the GBK-decoded body.
	 */
	class MyAsyncTask extends AsyncTask<String, String, String> {
		private int index;

		public MyAsyncTask(Context context, int index) {
			this.index = index;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			try {
				HttpClient client = new DefaultHttpClient();
				HttpPost request;
				// Same host choice as requestData, driven by the LK_Test meta-data.
				request = new HttpPost((Boolean.valueOf(PublicToolUtil.getMeteDataByKey(mActivity, "LK_Test")) ? Constants.HOST_URL_TEST : Constants.HOST_URL) + Constants.PAY_RECORD);
				// Sends back the session id captured by earlier requests alongside pageIndex
				// "next".
				if (!sessionId.equals("")) {
					request.setHeader("Cookie", "JSESSIONID=" + sessionId);
				}
				List<NameValuePair> paires = new ArrayList<NameValuePair>();
				paires.add(new BasicNameValuePair("passportName", UserInforApplication.getInstance().getmPassportName()));
				String appId = LkAppInfor.getInstance().getmAppId();
				paires.add(new BasicNameValuePair("gameId", appId));
				paires.add(new BasicNameValuePair("pageIndex", "next"));
				byte[] token = Utils.orderToken(mActivity, appId, String.valueOf(System.currentTimeMillis()));
				String btoken = new String(Base64.encodeBase64(token));
				paires.add(new BasicNameValuePair("key", btoken));
				HttpEntity entity = new UrlEncodedFormEntity(paires, HTTP.UTF_8);
				request.setEntity(entity);
				HttpResponse response = client.execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(response.getEntity());
					result = URLDecoder.decode(result, "GBK");
					Log.i(TAG, result);
					if (!result.split(":")[0].equals("0")) {
						Log.i(TAG, result.toString());
					}
				}
			} catch (Exception ex) {
				result = "";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A "0:..." failure body is not valid JSON, so jsonAnalysis returns an empty list and
			// nothing is appended.
			if (index == LK_SDKLOADMORE_INDEX) {
				// An empty result means the request failed; nothing is appended, but the refresh
				// still completes below.
				if (result.toString().equals(""))
					;
				else {
					List<PayRecordInforBean> moreRecords = new ArrayList<PayRecordInforBean>();
					moreRecords = jsonAnalysis(result);
					for (int i = 0; i < moreRecords.size(); i++) {
						PayRecordInforBean payRecord = new PayRecordInforBean();
						payRecord.setChargeState(moreRecords.get(i).getChargeState());
						payRecord.setChargeId(moreRecords.get(i).getChargeId());
						payRecord.setChargeMoney(moreRecords.get(i).getChargeMoney());
						// Appends to the list that getCount and getView read directly, so
						// notifyDataSetChanged below is enough to show the new rows.
						mPayRecordInforBeans.add(payRecord);
					}
					mChargeHistorydapter.notifyDataSetChanged();
				}
			}
			// Always called, so the pull-from-end indicator resets even after a failed fetch.
			mChargeHistoryListView.onRefreshComplete();
		}

	}

	/**
	 * Holds the three row views so recycled rows skip the tag lookups.
	 */
	public final class ViewHolder {
		public TextView tvChargeState;
		public TextView tvChargeMoney;
		public TextView tvChargeId;
	}

	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		/**
		 * Colours are resolved by resource name in the host package once per adapter.
		 */
		private int mSuccColor = getResources().getColor(getResources().getIdentifier("lk_sdk_color_green_light", "color", getContext().getPackageName()));
		private int mFailedColor = getResources().getColor(getResources().getIdentifier("lk_sdk_color_red", "color", getContext().getPackageName()));

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mPayRecordInforBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// 使列表项不可点击
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated and tagged with its holder only when no recycled view is
			// supplied.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(ResourceManager.lk_sdk_pay_record_item_xml, null);
				holder.tvChargeState = (TextView) convertView.findViewWithTag("lk_sdk_pay_record_state");
				holder.tvChargeMoney = (TextView) convertView.findViewWithTag("lk_sdk_pay_record_number");
				holder.tvChargeId = (TextView) convertView.findViewWithTag("lk_sdk_payid");
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A charge state of exactly "0" shows the failure text in red; any other value, such
			// as "1", shows the success text in green.
			if (mPayRecordInforBeans.get(position).getChargeState().equals("0")) {
				holder.tvChargeState.setText(mActivity.getResources().getString(ResourceManager.lk_sdk_pay_charge_state_fail));
				holder.tvChargeState.setTextColor(mFailedColor);
			} else {
				holder.tvChargeState.setText(mActivity.getResources().getString(ResourceManager.lk_sdk_pay_charge_state_success));
				holder.tvChargeState.setTextColor(mSuccColor);
			}
			holder.tvChargeMoney.setText(mPayRecordInforBeans.get(position).getChargeMoney());
			holder.tvChargeId.setText(mPayRecordInforBeans.get(position).getChargeId());
			return convertView;
		}

	}

}
