/*
 * Downloads a file from a URL into a fixed folder on external storage on a background thread,
 * shows its progress in this dialog, and then opens the package installer on the result. The
 * worker thread reports through a listener, and progress and failure are posted to mHandler so the
 * views change on the thread that built the dialog. The constructor inflates the layout and starts
 * the download at once. Dismissing the dialog stops the downloader.
 */
package com.taldatec.sdk.platform;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.sdk.download.DownloadProgressListener;
import com.taldatec.sdk.download.FileDownloader;
import com.taldatec.sdk.util.ResourceManager;

import java.io.File;
import java.text.DecimalFormat;

public class DownLoadProgressDialog extends Dialog {

	
	public int mIdentification = 0;
	
	private TextView mHintTextView;
	private ProgressBar mProgressBar;

	private FileDownloader mDownloader;

	private static final int UPDATE_DOWNLING_SIZE = 1;
	private static final int DOWNLOAD_FAILED = 2;
	private String mGameName;
	private String mGameSize;
	private float mGameSizeInt = 0;

	/**
	 * Turns a byte count in arg1 into megabytes and a percent, e.g. 5242880 of 10485760 bytes
	 * shows "5.00" and 50.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		DecimalFormat decimalFormat = new DecimalFormat("0.00");

		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_DOWNLING_SIZE:
				int byteSize = msg.arg1;
				// bytes to megabytes for display
				double mSize = byteSize / (1024f * 1024f);
				// The int cast in setMessage truncates, so 49.9 percent shows as 49.
				float percent = byteSize * 100f/ mDownloader.getFileSize();
				setMessage(decimalFormat.format(mSize), mGameSize, (int) percent);
				
				break;
			case DOWNLOAD_FAILED:
				// A download the user cancelled also ends short; only a running one is reported.
				if (isShowing()) {
					dismiss();
					Toast.makeText(getContext(), ResourceManager.getStringValue(getContext(), "lk_sdk_down_fail"), Toast.LENGTH_SHORT).show();
				}
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});

	private String mHint;
	
	private File mDownloadDir = new File(Environment
			.getExternalStorageDirectory() + "/taldatec/download");

	public DownLoadProgressDialog(Context context, String gameName,
			String gameSize, String downUrl) {
		super(context, ResourceManager.lk_sdk_dialog_style);
		mGameName = gameName;
		mGameSize = gameSize;
		try {
			// A size that isn't an integer leaves mGameSizeInt at 0, and the exception is dropped.
			mGameSizeInt = Integer.valueOf(mGameSize);
		} catch (Exception ex) {
		}

		int layoutId = getContext().getResources().getIdentifier("lk_sdk_downloading_progress", "layout", context.getPackageName());
		View view = getLayoutInflater().inflate(layoutId, null);
		setContentView(view);

		// Views are found by tag, so the layout must carry these exact tags.
		mHintTextView = (TextView) view.findViewWithTag("lk_sdk_progress_message");
		mProgressBar = (ProgressBar) view.findViewWithTag("lk_sdk_progressbar");

		setCancelable(true);
		setCanceledOnTouchOutside(false);

		mHint = getContext().getResources().getString(ResourceManager.lk_sdk_downing);

		// Shows an empty message and zero progress before the first update arrives.
		setMessage("", "", 0);
		startDownLoad(downUrl);
		

		// Because the dialog is cancelable, the back key also dismisses it and stops the download.
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mDownloader != null) {
					mDownloader.stopThread();
				}
			}
		});

	}

	private void setMessage(String currentSize, String totalSize, int progress) {
		// mHint takes the name, current size and total size, in that order.
		mHintTextView.setText(String.format(mHint, mGameName, currentSize, totalSize));
		mProgressBar.setProgress(progress);
		Log.d("haha" , "setProgress:"+progress);
		return;
	}

	private void startDownLoad(final String downPath) {
		mDownloader = new FileDownloader(getContext(), downPath, mDownloadDir, 3);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					mDownloader.download(new DownloadProgressListener() {
						@Override
						public void onDownloadSize(int size, int downstate) {
							// Only states 1 (progress) and 2 (finished) are handled, and other
							// values are ignored.
							if (downstate == 1) {
								Message message = mHandler
										.obtainMessage(UPDATE_DOWNLING_SIZE);
								message.arg1 = size;
								mHandler.sendMessage(message);
							} else if (downstate == 2) {
								dismiss();
								installAPK(mDownloader.getFile());
							}
						}
					});

				} catch (Exception e) {
					// Any exception from download is reported on the handler's thread as a
					// failure.
					mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
				}

			}
		}).start();

	}

	private void installAPK(File file) {
		// Nothing is installed if the file is missing or is not a regular file.
		if (file == null || !file.isFile()) {
			return;
		}
		String fileName = file.getAbsolutePath();

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(fileName)),
				"application/vnd.android.package-archive");
		getContext().startActivity(intent);

	}

}
