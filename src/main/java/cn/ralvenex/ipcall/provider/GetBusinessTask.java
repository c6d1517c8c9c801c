/*
 * Runs a GetBusinessRequest behind a progress dialog and reports to a Listener whether it
 * succeeded or was cancelled. The business data itself reaches receivers through the request's
 * broadcast; this task only signals the outcome. The steps are the same as for the other tasks:
 * onPreExecute shows the dialog, doInBackground posts the request, and onPostExecute closes the
 * dialog and branches on the result code. mProgress first holds the progress dialog and later any
 * result dialog.
 */
package cn.ralvenex.ipcall.provider;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.application.AppPreference;
import cn.ralvenex.ipcall.util.DialogUtil;
import cn.ralvenex.ipcall.util.UserTask;

public class GetBusinessTask extends UserTask<Void, Void, String> implements
		BaseRequest.RequestListener {

	Context mContext;

	DialogUtil mProgress;
	GetBusinessRequest mRequest;
	/**
	 * Assigned only by registerListener, which first clears any previous listener.
	 */
	Listener mListener;

	public GetBusinessTask(Context context) {
		this.mContext = context;

	}

	/**
	 * Registers the listener and then starts the task, so a cancel of the dialog shown in
	 * onPreExecute can already reach the listener.
	 */
	public GetBusinessTask execute(Listener listener) {
		registerListener(listener);
		execute();
		return this;
	}

	void registerListener(Listener listener) {
		unRegisterListener();
		this.mListener = listener;
	}

	void unRegisterListener() {
		this.mListener = null;
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		showProgress();
	}

	public void showProgress() {
		mProgress = new DialogUtil(mContext, R.style.dialog);
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.define_progress, null);
		mProgress.setContentView(v);
		TextView txtProgress = (TextView) v.findViewById(R.id.progress_info);
		txtProgress.setText(mContext.getString(R.string.show_number_getting));
		// Notifies the listener only; the task keeps running and its result is still handled
		// unless it is cancelled.
		mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (null != mListener) {
					mListener.onCancel();
				}
			}
		});
		mProgress.show();
	}

	@Override
	public void onCancelled() {
		super.onCancelled();
		dismissProgress();
	}

	/**
	 * Removing the cancel listener before closing keeps a programmatic close from being reported
	 * as a user cancel.
	 */
	public void dismissProgress() {
		if (null != mProgress) {
			mProgress.setOnCancelListener(null); // closing it is no cancel
			mProgress.dismiss();
			mProgress.cancel();
			mProgress = null;
		}
	}

	@Override
	public String doInBackground(Void... params) {

		// Created here and kept in a field, because handleResult reads its result code and reason
		// afterwards.
		mRequest = new GetBusinessRequest(mContext);

		mRequest.post(this);

		return null;
	}

	@Override
	public void onRequestProcessInfo(String result) {

	}

	@Override
	public void onProgressUpdate(Void... values) {

	}

	@Override
	public void onPostExecute(String result) {

		dismissProgress();

		// After a cancel, no result dialog is shown and the listener gets no call.
		if (!isCancelled()) {
			handleResult();
		}
	}

	void handleResult() {

		int code = mRequest.getResultCode();
		String info = mRequest.getReason();
		// NORMAL_STATUS goes to the listener, ACCOUNT_EXCEPTION_STATUS and any other code show a
		// dialog, and UPDATE_FORCE starts a forced update with the stored new-version message.
		if (BaseRequest.NORMAL_STATUS == code) {
			handleNormalResult();
		} else if (BaseRequest.ACCOUNT_EXCEPTION_STATUS == code) {
			handleAccountUnExist(info);
		} else if (BaseRequest.UPDATE_FORCE == code) {
			new UpdateVersion(mContext).handleForceUpdate(AppPreference.getNewVersionMsg());
		} else {
			if (BaseRequest.NETWORK_EXCEPTION == code) {
				info = mContext.getString(R.string.network_exception);
			}
			handleNetWorkExceptionResult(info);
		}
	}

	void handleAccountUnExist(String message) {

		// Reuses mProgress so that the OK button's dismissProgress closes this dialog.
		mProgress = new DialogUtil.Builder(mContext).setTitle("账号未注册")
				.setMessage(message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismissProgress();
					}
				}).create();

		mProgress.show();
	}

	void handleNormalResult() {

		mListener.onSucess();
	}

	void handleNetWorkExceptionResult(String msg) {

		mProgress = new DialogUtil.Builder(mContext)
				.setTitle(R.string.tip)
				.setMessage(msg)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dismissProgress();
					}
				}).create();

		mProgress.show();
	}

	public interface Listener {

		void onSucess();

		void onCancel();
	}

}
