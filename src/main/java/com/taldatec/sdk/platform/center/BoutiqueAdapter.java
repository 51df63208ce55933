/*
 * Fetches a list of recommended games and shows them in a list. On construction it starts a
 * background HTTP POST. The JSON reply travels through mHandler back to the constructing thread,
 * where it is parsed into BotiqueInforBean items, appended to mBotiqueInfors, and the list is
 * refreshed. getView binds each bean to a recycled row and stores it under the mBoutiqueTagId view
 * tag, so both the row click and the install button read the bean back from the clicked view.
 * Installing goes through startDownload, then a confirmation dialog, then a
 * DownLoadProgressDialog. Icons load through ImageLoader with rounded corners and fade in only the
 * first time each one is shown.
 */
package com.taldatec.sdk.platform.center;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatec.sdk.platform.BotiqueInforBean;
import com.taldatec.sdk.platform.DownLoadProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.ResourceManager;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class BoutiqueAdapter extends BaseAdapter {
	/**
	 * The row layout is looked up by name at runtime through getIdentifier, which gives 0 if no
	 * such layout exists in the host package.
	 */
	private int mLayoutId = 0;
	private Context mContext;
	private int mVersionFormatId;
	private int mBoutiqueTagId;
	private DisplayImageOptions mOptions = null;
	private Handler mHandler = null;

	// 获取数据成功标识
	private static final int FETCH_BOUTIQUE_SUCCESS = 1;
	// 获取数据失败标识
	private static final int FETCH_BOUTIQUE_FAILED = 2;
	/**
	 * The list is only ever appended to, inside the handler callback. Each successful fetch adds
	 * its items after the existing ones, and nothing removes duplicates.
	 */
	private List<BotiqueInforBean> mBotiqueInfors = new ArrayList<BotiqueInforBean>();
	private static final String TAG = "boutique";

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener mAnimateFirstListener = new AnimateFirstDisplayListener();

	public BoutiqueAdapter(Context context) {
		mContext = context;
		mLayoutId = mContext
				.getResources()
				.getIdentifier("lk_sdk_user_center_boutique_item", "layout",
						mContext.getPackageName());
		// The Handler is built before init() starts the fetch thread, so that thread always finds
		// it set. Messages run on the looper of the constructing thread, which keeps list changes
		// and notifyDataSetChanged off the network thread. FETCH_BOUTIQUE_FAILED falls to default
		// and leaves the list as it was.
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case FETCH_BOUTIQUE_SUCCESS:
					String json = (String) msg.obj;
					List<BotiqueInforBean> list = parseBotiques(json);
					// parseBotiques returns null on any parse error and an empty list when
					// "result" has no entries. Both cases skip the refresh.
					if (list != null && list.size() > 0) {
						for (BotiqueInforBean bean : list) {
							mBotiqueInfors.add(bean);
						}
						notifyDataSetChanged();
					}
					break;

				default:
					break;
				}
				return true;
			}
		});
		// init() also assigns mOptions before it returns, so the options are ready before any row
		// can be bound.
		init();
		// mVersionFormatId is a format string that takes the game version as its argument.
		// mBoutiqueTagId is an id resource used only as the key for setTag and getTag.
		mVersionFormatId = mContext.getResources().getIdentifier(
				"lk_sdk_game_version", "string", mContext.getPackageName());
		mBoutiqueTagId = mContext.getResources().getIdentifier("lk_boutique_id",
				"id", mContext.getPackageName());
	}

	@Override
	public int getCount() {
		int count = mBotiqueInfors.size();
		return (count > 0 ? count : 0);
	}

	@Override
	public BotiqueInforBean getItem(int position) {
		return (position >= 0 && position < getCount() ? mBotiqueInfors
				.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The modulo maps position back into the list: with 3 items, position 4 reads item 1. The
		// list asks for rows only while getCount is above zero, so the divisor is not zero.
		BotiqueInforBean info = getItem(position % mBotiqueInfors.size());
		View view = null;
		ImageView icon = null;
		// Listeners are attached only when a row is first inflated, and recycled rows keep them.
		// Because the listeners read the bean from the view tag, rebinding the tags below is
		// enough to point them at the new item.
		if (convertView == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId,
					null);
			view.findViewWithTag("lk_sdk_game_install")
					.setOnClickListener(mInstallBtnClickListener);
			icon = (ImageView) view.findViewWithTag("lk_sdk_game_logo");
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BotiqueInforBean info = (BotiqueInforBean) v
							.getTag(mBoutiqueTagId);
					// The detail view opens only when the adapter was built with a
					// UserCenterActivity context. With any other context the row click does
					// nothing.
					if (mContext instanceof UserCenterActivity) {
						UserCenterActivity usc = (UserCenterActivity) mContext;
						usc.showBoutiqueDetailView(info);
					}
				}
			});
		} else {
			view = convertView;
			icon = (ImageView) view.findViewWithTag("lk_sdk_game_logo");
		}
		// Both tags are rewritten on every bind, so a recycled row never carries the bean of an
		// earlier position.
		view.findViewWithTag("lk_sdk_game_install").setTag(mBoutiqueTagId,
				info);
		Log.d(TAG, "getView view:" + position + ", " + convertView);
		view.setTag(mBoutiqueTagId, info);
		TextView name = (TextView) view.findViewWithTag("lk_sdk_game_name");
		TextView versionTxt = (TextView) view
				.findViewWithTag("lk_sdk_game_version");
		TextView sizeTxt = (TextView) view.findViewWithTag("lk_sdk_game_size");
		if (info != null) {
			name.setText(info.getGameName());
			versionTxt.setText(mContext
					.getResources()
					.getString(mVersionFormatId, info.getGameVersion()));
			sizeTxt.setText(info.getGameSize());
			String url = info.getGamePic();
			// Invalid or empty picture URLs skip loading, and a recycled row then keeps whatever
			// icon it showed before.
			if (URLUtil.isValidUrl(url)) {
				imageLoader.displayImage(url, icon, mOptions, mAnimateFirstListener);
			}
		}
		return view;
	}

	/**
	 * One listener is shared by every install button. It identifies the game only by the bean
	 * stored in the button's tag.
	 */
	private View.OnClickListener mInstallBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			BotiqueInforBean info = (BotiqueInforBean) v
					.getTag(mBoutiqueTagId);
			startDownload(info);
		}
	};

	/**
	 * A null bean, for example from an untagged view, does nothing.
	 */
	public void startDownload(BotiqueInforBean info) {
		if (info != null) {
			showDownloadDialog(info.getGameName(), info.getGameVersion(),
					info.getGameSize(), info.getDownUrl());
		}
	}

	/**
	 * If the "LK_Test" metadata value parses as true, the test endpoint is used; any other value,
	 * including null, selects the other endpoint. A 200 reply that is non-empty and not "{}" is
	 * posted as success, while a 200 with an empty or "{}" body posts nothing. Other status codes
	 * and exceptions post FETCH_BOUTIQUE_FAILED.
	 */
	private void init() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url;
					String isDebug = PublicToolUtil.getMeteDataByKey(mContext,
							"LK_Test");
					if (Boolean.valueOf(isDebug)) {
						url = "http://203.0.113.10:16888/getGameInfo";
					}else {
						url="http://sdk.example/getGameInfo";
					}
					HttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(url);
					try {
						HttpEntity entity;
						entity = new UrlEncodedFormEntity(null, "utf-8");

						httpPost.setEntity(entity);
					} catch (Exception e) {

					}

					// 发送请求获得返回数据
					HttpResponse httpResponse = httpClient.execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(httpResponse
								.getEntity());
						Log.i("lk_sdk", "输出精品"+result);
						if (!TextUtils.isEmpty(result) && !result.equals("{}")) {
							Message message = new Message();
							message.what = FETCH_BOUTIQUE_SUCCESS;
							message.obj = result;
							mHandler.sendMessage(message);
						}

					} else {
						Message message = new Message();
						message.what = FETCH_BOUTIQUE_FAILED;
						mHandler.sendMessage(message);
					}
					httpClient.getConnectionManager().shutdown();
				} catch (Exception e) {
					e.printStackTrace();
					// 发送失败
					Message message = new Message();
					message.what = FETCH_BOUTIQUE_FAILED;
					mHandler.sendMessage(message);
				}

			}
		}).start();

		// Images are cached on disc and drawn by RoundedBitmapDisplayer with a corner radius of
		// 20.
		mOptions = new DisplayImageOptions.Builder()
				.cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(20)).build();
	}

	// 解析精品json数据
	private List<BotiqueInforBean> parseBotiques(String jsonString) {
		// The reply must be a top-level object with a "result" array, and every entry must carry
		// all the keys read below. A missing key or wrong type aborts the whole parse and returns
		// null, discarding any entries already built.
		List<BotiqueInforBean> botiqueInforBeans = new ArrayList<BotiqueInforBean>();
		try {
			// 以{为基准解析
			JSONObject json = new JSONObject(jsonString);
			JSONArray botiqueArray = (JSONArray) json.get("result");
			// 以[为基准解析
			for (int i = 0; i < botiqueArray.length(); i++) {
				JSONObject botiqueObject = (JSONObject) botiqueArray.get(i);
				BotiqueInforBean botiqueInforBean = new BotiqueInforBean();
				// Every bean gets the same button text from a resource.
				botiqueInforBean.setButtontext(mContext.getResources()
						.getString(ResourceManager.lk_sdk_game_bigin));
				String gameName = URLDecoder.decode(
						botiqueObject.getString("gameName"), "utf-8");
				botiqueInforBean.setGameName(gameName);
				botiqueInforBean.setDownUrl(URLDecoder.decode(
						botiqueObject.getString("downUrl"), "utf-8"));
				// currentVersion, gameSize, gameDesc and releaseDate are stored as received. Name,
				// download URL, company and picture are URL-decoded.
				botiqueInforBean.setGameVersion(botiqueObject
						.getString("currentVersion"));
				botiqueInforBean.setGameCompany(URLDecoder.decode(
						botiqueObject.getString("gameCompany"), "utf-8"));
				botiqueInforBean.setGameSize(botiqueObject.getString("gameSize"));
				botiqueInforBean.setGameDesc(botiqueObject.getString("gameDesc"));
				botiqueInforBean.setReleaseDate(botiqueObject
						.getString("releaseDate"));
				// The decoded gamePic is appended to a fixed prefix to form the full image URL
				// that getView checks with URLUtil.
				String picUrl = "http://img.example"+URLDecoder.decode(botiqueObject
						.getString("gamePic"), "utf-8");
				botiqueInforBean.setGamePic(picUrl);
				botiqueInforBeans.add(botiqueInforBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		Log.i(TAG, "精品游戏数量:" + botiqueInforBeans.size());
		return botiqueInforBeans;
	}

	/**
	 * The dialog cannot be cancelled, so only its two buttons close it. The positive button
	 * dismisses it first, then opens the progress dialog with the same name, size and URL.
	 */
	private void showDownloadDialog(final String gameName,
			final String gameVersion, final String gameSize, final String downUrl) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(
				mContext.getResources().getString(
						ResourceManager.lk_sdk_prepare_download)
						+ gameName
						+ "，"
						+ mContext.getResources().getString(
								ResourceManager.lk_sdk_game_versions)
						+ gameVersion
						+ "，"
						+ mContext.getResources().getString(
								ResourceManager.lk_sdk_game_sizes)


						+ gameSize)
				.setTitle(
						mContext.getResources().getString(
								ResourceManager.lk_sdk_game_down_hint))
				.setCancelable(false)
				// 继续下载
				.setPositiveButton(
						mContext.getResources().getString(
								ResourceManager.lk_sdk_game_down_continue),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								showDownloadingDialog(gameName, downUrl,
										gameSize);
							}
						})
				// 取消
				.setNegativeButton(
						mContext.getResources().getString(
								ResourceManager.lk_sdk_cancle),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void showDownloadingDialog(String gameName, String downUrl,
			String gameSize) {
		// The constructor takes the size before the URL, the reverse of this method's parameter
		// order.
		DownLoadProgressDialog downloadingDialog = new DownLoadProgressDialog(
				mContext, gameName, gameSize, downUrl);
		downloadingDialog.show();
	}

	/**
	 * The class is static, so it holds no adapter reference. displayedImages is shared across all
	 * rows and only grows. The 500 ms fade runs only the first time a URI finishes loading, so
	 * later loads of the same URI, for example on scroll, appear at once.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
									  Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
