/*
 * Sends an email address and a suggestion as feedback through FeedBackRequest and shows the
 * outcome in the UI. execute(Listener) stores the listener and starts the task. onPreExecute shows
 * a progress dialog, doInBackground builds and posts the request with this task as its
 * RequestListener, and onPostExecute closes the dialog and, unless the task was cancelled,
 * branches on the request's result code. mProgress is shared state: it holds the progress dialog
 * first and later any result dialog, so dismissProgress closes whichever one is current.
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

public class FeedBackTask extends UserTask<Void, Void, String> implements
		BaseRequest.RequestListener {

	FeedBackRequest mRequest;
	Context mContext;

	DialogUtil mProgress;
	String mEmail;
	String mSuggestion;
	/**
	 * Set only through registerListener; it receives onCancel when the progress dialog is
	 * cancelled and onSucess on a normal result.
	 */
	Listener mListener;

	public FeedBackTask(Context context, String email, String suggestion) {
		this.mContext = context;
		mEmail = email;
		mSuggestion = suggestion;
	}

	/**
	 * The listener is registered before execute so it is in place by the time the progress dialog
	 * appears; returning this lets the caller keep the task, for example to cancel it.
	 */
	public FeedBackTask execute(Listener listener) {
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
		txtProgress.setText(mContext.getString(R.string.suggest_progress));
		// Cancelling the dialog only notifies the listener and does not cancel the task, so the
		// request still runs and its result is handled unless the task is cancelled elsewhere.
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
	 * Closes whatever dialog mProgress currently holds, whether the progress dialog or a result
	 * dialog; nulling the field makes a second call do nothing.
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

		// Kept in a field because handleResult reads its result code and reason once onPostExecute
		// runs.
		mRequest = new FeedBackRequest(mContext, mEmail, mSuggestion);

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

		// A cancelled task only closes the progress dialog; no result dialog or listener call
		// follows.
		if (!isCancelled()) {
			handleResult();
		}
	}

	void handleResult() {

		// Example: for NETWORK_EXCEPTION, the server reason is replaced by the local
		// network_exception string before the tip dialog is shown; any other unmatched code shows
		// the reason unchanged.
		int code = mRequest.getResultCode();
		String info = mRequest.getReason();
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

		// Stored in mProgress, which onPostExecute has just cleared, so the OK button's
		// dismissProgress closes this dialog.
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
