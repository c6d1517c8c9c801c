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
 * Posts a ChargeRequest (a card's serial and password, or a pay type and amount) with a progress
 * dialog and routes the result code like LoginTask's.
 */
public class ChargeTask extends UserTask<Void, Void, String> implements BaseRequest.RequestListener {

	Context mContext;
	DialogUtil mProgress;

	String mSerial;
	String mPwd;
	String mPayType;
	String mMoney;

	ChargeRequest mRequest;
	CallTaskListener mListener;

	public ChargeTask(Context context) {
		mContext = context;
	}

	public ChargeTask execute(String serial, String pwd, String payType, String money,
			CallTaskListener listener) {
		mSerial = serial;
		mPwd = pwd;
		mPayType = payType;
		mMoney = money;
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
		txtProgress.setText(mContext.getString(R.string.recharging));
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
		mRequest = new ChargeRequest(mContext, mSerial, mPwd, mPayType, mMoney);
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
		// 0: pay type "2" goes on to UnionPay with the built pay request, any other shows the
		// server's answer. 1: the own number is asked for, then the caller resubmits. 2, 4 and
		// the rest as in LoginTask.
		int code = mRequest.getResultCode();
		String info = mRequest.getReason();
		if (BaseRequest.NORMAL_STATUS == code) {
			if ("2".equals(mPayType)) {
				mListener.unionPay(ChargeRequest.payReq);
			} else {
				showDialog(info);
				mListener.onChargeFinish(String.valueOf(code), info);
			}
		} else if (BaseRequest.NEED_INPUT_NUM_STATUS == code) {
			new CallerNumberSetter().show(mContext, new CallerNumberSetter.Listener() {
				@Override
				public void onNumberSet(String number) {
					mListener.onInputMyNum();
				}
			});
		} else if (BaseRequest.ACCOUNT_EXCEPTION_STATUS == code) {
			handleAccountUnExist(info);
		} else if (BaseRequest.UPDATE_FORCE == code) {
			new UpdateVersion(mContext).handleForceUpdate(AppPreference.getNewVersionMsg());
		} else {
			if (BaseRequest.NETWORK_EXCEPTION == code) {
				info = mContext.getString(R.string.network_exception);
			}
			showDialog(info);
		}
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

	void showDialog(String msg) {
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

	public interface CallTaskListener {

		/** code: the result code as text; msg: the server's answer, already shown. */
		void onChargeFinish(String code, String msg);

		/** payReq: the UnionPay request built from the reply. */
		void unionPay(String payReq);

		/** The own number was set; the charge can be sent again. */
		void onInputMyNum();

		void onCancel();
	}
}
