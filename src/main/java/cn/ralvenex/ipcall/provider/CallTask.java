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

/**
 * Asks the server, with a progress dialog, to connect a call: it calls the user back on their own
 * number and then the called party. The result code is routed like LoginTask's, with 1 (own number
 * needed again) going to the listener.
 */
public class CallTask extends UserTask<Void, Void, String> implements BaseRequest.RequestListener {

	Context mContext;
	DialogUtil mProgress;

	String mCalled;
	String mCaller;

	CallRequest mRequest;
	Listener mListener;

	public CallTask(Context context) {
		this.mContext = context;
	}

	/**
	 * called is the number to call, caller the user's own number that the server calls back.
	 */
	public CallTask execute(String called, String caller, Listener listener) {
		this.mCalled = called;
		this.mCaller = caller;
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
		View v = LayoutInflater.from(mContext).inflate(R.layout.define_progress, null);
		mProgress.setContentView(v);
		TextView txtProgress = (TextView) v.findViewById(R.id.progress_info);
		txtProgress.setText(mContext.getString(R.string.call_experiencing));
		mProgress.setCancelable(true);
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
		mRequest = new CallRequest(mContext, mCalled, mCaller);
		mRequest.post(this);
		return null;
	}

	@Override
	public void onRequestProcessInfo(String result) {
	}

	@Override
	public void onPostExecute(String result) {
		dismissProgress();
		if (!isCancelled()) {
			handleResult();
		}
	}

	void handleResult() {
		// 0 and 1 go to the listener. 2 shows the server reason under a fixed title, 4 starts a
		// forced update, anything else shows the reason (100: the local network-error text). The
		// listener hears onFailed after every code but 0 and 1.
		int code = mRequest.getResultCode();
		String info = mRequest.getReason();
		if (BaseRequest.NORMAL_STATUS == code) {
			mListener.onSucess();
			return;
		} else if (BaseRequest.NEED_INPUT_NUM_STATUS == code) {
			mListener.onInputMyNum();
			return;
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
		mListener.onFailed();
	}

	void handleAccountUnExist(String message) {
		mProgress = new DialogUtil.Builder(mContext)
				.setTitle("账号未注册")
				.setMessage(message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismissProgress();
					}
				})
				.create();
		mProgress.show();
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
				})
				.create();
		mProgress.show();
	}

	public interface Listener {

		/** The server is calling the user back. */
		void onSucess();

		/** The server needs the user's own number again. */
		void onInputMyNum();

		/** The call failed; a dialog already tells why. */
		void onFailed();

		void onCancel();
	}
}
