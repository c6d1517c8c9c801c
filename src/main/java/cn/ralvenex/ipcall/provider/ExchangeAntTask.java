/*
 * Runs an ExchangeAntRequest for a given amount in the background while a cancellable progress
 * dialog is shown, then reports the result to a Listener. The amount and listener are stored by
 * execute(String, Listener) before the task starts. doInBackground builds and posts the request.
 * onPostExecute closes the dialog and, unless the task was cancelled, sends the request's result
 * code to success, account, forced-update or error-alert handling. The error alert reuses
 * mProgress, so its OK button closes it through dismissProgress.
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

public class ExchangeAntTask extends UserTask<Void, Void, String> implements
		BaseRequest.RequestListener {

	Listener mListener;
	ExchangeAntRequest mRequest;
	Context mCxt;
	String mAmount;

	public ExchangeAntTask(Context cxt) {
		mCxt = cxt;
	}

	@Override
	public void onRequestProcessInfo(String msg) {

	}

	/**
	 * The amount must be set here before execute() starts the task, because doInBackground reads
	 * mAmount to build the request.
	 */
	public ExchangeAntTask execute(String amount, Listener l) {
		mAmount = amount;
		mListener = l;
		execute();
		return this;
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		showProgress();
	}

	/**
	 * Holds the progress dialog first and, after an error, the alert dialog; dismissProgress
	 * closes whichever is current.
	 */
	DialogUtil mProgress;

	public void showProgress() {
		mProgress = new DialogUtil(mCxt, R.style.dialog);
		View layout = LayoutInflater.from(mCxt).inflate(R.layout.define_progress, null);
		mProgress.setContentView(layout);
		TextView text = (TextView) layout.findViewById(R.id.progress_info);
		text.setText(mCxt.getString(R.string.recommended_going));
		// The user cancelling the progress dialog is forwarded as onCancel, separate from the
		// task's own cancellation.
		mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mListener != null) {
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

	public void dismissProgress() {
		if (mProgress != null) {
			mProgress.setOnCancelListener(null); // closing it is no cancel
			mProgress.dismiss();
			mProgress.cancel();
			mProgress = null;
		}
	}

	@Override
	public String doInBackground(Void... params) {
		mRequest = new ExchangeAntRequest(mAmount, mCxt);
		// Returns null, so the outcome comes from mRequest's result code and reason, not from the
		// result argument.
		mRequest.post(this);
		return null;
	}

	@Override
	public void onPostExecute(String result) {
		dismissProgress();
		// A cancelled task skips all result handling, so the listener gets no further callback.
		if (!isCancelled()) {
			handleResult(result);
		}
	}

	private void handleResult(String result) {
		int resultCode = mRequest.getResultCode();
		String reason = mRequest.getReason();
		if (resultCode == BaseRequest.NORMAL_STATUS) {
			handleNormalResult();
		} else if (BaseRequest.ACCOUNT_EXCEPTION_STATUS == resultCode) {
			handleAccountUnExist(reason);
		} else if (BaseRequest.UPDATE_FORCE == resultCode) {
			// A forced update shows the stored version message and does not notify the listener.
			new UpdateVersion(mCxt).handleForceUpdate(AppPreference.getNewVersionMsg());
		} else {
			// 100为网络异常
			if (BaseRequest.NETWORK_EXCEPTION == resultCode) {
				reason = mCxt.getString(R.string.network_exception);
			}
			handleNetWorkExceptionResult(reason);
		}
	}

	private void handleAccountUnExist(String reason) {
		// Reports the fixed state "unexist" together with the server's reason.
		if (null != mListener)
			mListener.onFinish("unexist", reason);
	}

	private void handleNormalResult() {
		mListener.onSuccess();
	}

	private void handleNetWorkExceptionResult(String reason) {
		// Assigned to mProgress so that dismissProgress, called from the OK button, closes this
		// alert and clears the field.
		mProgress = new DialogUtil.Builder(mCxt).setTitle(R.string.tip).setMessage(reason)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismissProgress();
					}
				}).create();
		mProgress.show();
	}

	public interface Listener {

		/**
		 * 完成
		 * @param state
		 * @param msg
		 */
		public void onFinish(String state, String msg);

		public void onSuccess();

		/**
		 * 取消
		 */
		public void onCancel();

	}

}
