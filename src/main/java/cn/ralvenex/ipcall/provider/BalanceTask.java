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
 * Queries the balance with a progress dialog. Without an account the server's reply registers one
 * (BaseRequest stores the uid and pwd it sends back).
 */
public class BalanceTask extends UserTask<Void, Void, String> implements BaseRequest.RequestListener {

	Context mContext;
	DialogUtil mProgress;

	/** Who asks: 1 first start (registers), -1 the daily check, 0 the user centre, 2 the recharge screen. */
	int mFlag;

	BalanceRequest mRequest;
	BalanceTaskListener mListener;

	public BalanceTask(Context context, int flag) {
		mContext = context;
		mFlag = flag;
	}

	public BalanceTask execute(BalanceTaskListener listener) {
		mListener = listener;
		execute();
		return this;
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
		txtProgress.setText(mContext.getString(1 == mFlag ? R.string.register_progress
				: R.string.fetching_balance));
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
		mRequest = new BalanceRequest(mContext);
		mRequest.post(this);
		return null;
	}

	@Override
	public void onRequestProcessInfo(String info) {
	}

	@Override
	public void onPostExecute(String result) {
		dismissProgress();
		if (!isCancelled()) {
			handleResult();
		}
	}

	void handleResult() {
		// 0 hands the stored balance text on, 2 reports "unexist", 4 marks and starts a forced
		// update; anything else shows the reason (100: the local network-error text).
		int code = mRequest.getResultCode();
		String info = mRequest.getReason();
		if (BaseRequest.NORMAL_STATUS == code) {
			mListener.onGetBalanceSucess(AppPreference.getUserBalance());
		} else if (BaseRequest.ACCOUNT_EXCEPTION_STATUS == code) {
			mListener.onGetBalanceFinish("unexist", info);
		} else if (BaseRequest.UPDATE_FORCE == code) {
			AppPreference.markForceUpdate(true);
			new UpdateVersion(mContext).handleForceUpdate(AppPreference.getNewVersionMsg());
		} else {
			if (BaseRequest.NETWORK_EXCEPTION == code) {
				info = mContext.getString(R.string.network_exception);
			}
			handleNetWorkExceptionResult(info);
		}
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

	public interface BalanceTaskListener {

		/** balance: the balance text BalanceRequest stored. */
		void onGetBalanceSucess(String balance);

		/** The account is unknown: action "unexist" and the server's reason. */
		void onGetBalanceFinish(String action, String reason);

		void onCancel();
	}
}
