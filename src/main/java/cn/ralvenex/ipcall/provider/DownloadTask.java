/*
 * Runs an update download as a UserTask. onPreExecute shows a cancellable progress dialog,
 * doInBackground copies the URL's body into update.apk in the app's external files directory, and
 * onPostExecute closes the dialog and either toasts a failure or starts ACTION_VIEW on the apk.
 * Cancelling the dialog cancels the task, which then ends in onCancelled instead, so the installer
 * is not started for a cancelled download.
 */
package cn.ralvenex.ipcall.provider;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.util.DialogUtil;
import cn.ralvenex.ipcall.util.UserTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version's apk to external storage with a progress dialog, then hands it to
 * the system installer.
 */
public class DownloadTask extends UserTask<Void, Void, File> {

	Context mContext;
	String mUrl;
	/**
	 * Set in onPreExecute and cleared by dismissProgress, so null means no dialog is showing.
	 */
	DialogUtil mProgress;

	public DownloadTask(Context context, String url) {
		mContext = context;
		mUrl = url;
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		mProgress = new DialogUtil(mContext, R.style.dialog);
		View v = LayoutInflater.from(mContext).inflate(R.layout.define_progress, null);
		mProgress.setContentView(v);
		TextView txtProgress = (TextView) v.findViewById(R.id.progress_info);
		txtProgress.setText(mContext.getString(R.string.update_downloading));
		mProgress.setCancelable(true);
		mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// cancel(true) also interrupts the worker thread and makes AsyncTask call
				// onCancelled rather than onPostExecute.
				cancel(true);
			}
		});
		mProgress.show();
	}

	@Override
	public void onCancelled() {
		super.onCancelled();
		dismissProgress();
	}

	public void dismissProgress() {
		if (null != mProgress) {
			mProgress.dismiss();
			// Clearing the field makes a later call, from onCancelled or onPostExecute, do
			// nothing.
			mProgress = null;
		}
	}

	/** Returns the downloaded file, or null when the download failed. */
	@Override
	public File doInBackground(Void... params) {
		File file = new File(mContext.getExternalFilesDir(null), "update.apk");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			// Copies in 8192-byte chunks until end of stream; the cancel check between chunks
			// stops a cancelled download early.
			while ((n = in.read(buf)) > 0 && !isCancelled()) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			conn.disconnect();
			return file;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void onPostExecute(File file) {
		dismissProgress();
		if (file == null) {
			Toast.makeText(mContext, R.string.download_fail, Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK lets the installer start from a Context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
