/*
 * Handles a forced upgrade. It shows a dialog that the back and search keys cannot close, and its
 * single button reads the stored new-version URL, starts a DownloadTask when that URL is
 * non-empty, and then clears the stored URL and message. If the SD card is not ready, a tip dialog
 * is shown instead of downloading. mProgress holds that tip dialog and is shared by download,
 * showDefineDialog and dismissProgress.
 */
package cn.ralvenex.ipcall.provider;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.application.AppPreference;
import cn.ralvenex.ipcall.util.DialogUtil;
import cn.ralvenex.ipcall.util.FileUtils;

/**
 * 版本更新
 */
public class UpdateVersion {

	private Context mContext;

	DialogUtil mProgress;

	private DownloadTask mDownloadTask;

	public UpdateVersion(Context context) {
		mContext = context;
	}

	/**
	 * The reason text becomes the dialog message, and the upgrade button is the only way the user
	 * can leave the dialog.
	 */
	public void handleForceUpdate(String reason) {
		AlertDialog dialog = new AlertDialog.Builder(mContext)
				.setIcon(android.R.drawable.ic_menu_info_details)
				.setTitle(R.string.update_versions)
				.setMessage(reason)
				.setPositiveButton(mContext.getString(R.string.upgrade),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String url = AppPreference.getNewVersionUrl();
								System.out.println("url: "+url);
								if (url != null && !"".equals(url)
										&& url.length() > 0) {
									download(url);
								}
								// Runs whether or not a download started, so the stored version
								// data is used once; a later check has to store it again.
								AppPreference.putNewVersionMsg("");
								AppPreference.putNewVersionUrl("");
							}
						})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Swallows the first back press and any search key, so neither one
						// dismisses the forced dialog.
						if ((keyCode == KeyEvent.KEYCODE_BACK && event
								.getRepeatCount() == 0)
								|| keyCode == KeyEvent.KEYCODE_SEARCH) {
							return true;
						}
						return false;
					}
				}).create();
		dialog.show();
	}

	private void download(String url) {
		// The download task is started only when external storage is ready; otherwise the user
		// sees a tip and nothing is downloaded.
		if (!FileUtils.isSDCardReady()) {
			mProgress = new DialogUtil.Builder(mContext)
					.setTitle(R.string.tip)
					.setMessage(R.string.sdcard_not_ready)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dismissProgress();
								}
							}).create();
			showDefineDialog();
		} else {
			mDownloadTask = new DownloadTask(mContext, url);
			mDownloadTask.execute();
		}
	}

	public void dismissProgress() {
		if (mProgress != null) {
			mProgress.dismiss();
			mProgress.cancel();
			mProgress = null;
		}
	}

	/**
	 * Needs mProgress to be set first. Unlike the forced dialog, here the back and search keys
	 * close the tip.
	 */
	void showDefineDialog() {
		mProgress.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK && event
						.getRepeatCount() == 0)
						|| keyCode == KeyEvent.KEYCODE_SEARCH) {
					dismissProgress();
					return true;
				}
				return false;
			}
		});
		mProgress.show();
	}

}
