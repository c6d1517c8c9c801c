/*
 * Runs a CategoryRequest from the task's background step while a cancellable progress dialog is on
 * screen, then passes the outcome to the caller's Listener. showProgress opens the dialog in
 * onPreExecute, and dismissProgress closes it when the task finishes or is cancelled. handleResult
 * then reads the result code and reason stored on mRequest. A normal code calls onSucess, an
 * account exception calls onFinish, and a forced update goes to UpdateVersion. Any other code
 * shows an alert with the reason.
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

public class CategoryTask extends UserTask<Void, Void, String> implements BaseRequest.RequestListener{

	/**
	 * Created in doInBackground and read again in handleResult, so handleResult only has data
	 * after the background step has run.
	 */
	private CategoryRequest mRequest;
	private Context mContext;
	private Listener mListener;// 监听器

	public CategoryTask(Context cxt) {
		mContext = cxt;
	}

	// 注册监听器并执行
	public CategoryTask execute(Listener l) {
		registerListener(l);
		execute();
		return this;
	}

	// 注册监听器
	private void registerListener(Listener l) {
		unRegisterListener();
		mListener = l;
	}

	// 注销监听
	private void unRegisterListener() {
		mListener = null;
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		showProgress();
	}

	/**
	 * Holds the progress dialog at first and, after an error, the alert dialog, so dismissProgress
	 * closes whichever one is open.
	 */
	DialogUtil mProgress;

	public void showProgress() {
		mProgress = new DialogUtil(mContext, R.style.dialog);
		View layout = LayoutInflater.from(mContext).inflate(R.layout.define_progress, null);
		mProgress.setContentView(layout);
		TextView text = (TextView) layout.findViewById(R.id.progress_info);
		text.setText(mContext.getString(R.string.mettle_progress));
		// A user cancelling the progress dialog is reported to the listener as onCancel; this is
		// separate from the task's own cancellation.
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
		mRequest = new CategoryRequest(mContext);
		// Returns null, so onPostExecute always receives null and the real outcome is taken from
		// mRequest instead.
		mRequest.post(this);
		return null;
	}

	@Override
	public void onProgressUpdate(Void... values) {

	}

	@Override
	public void onPostExecute(String result) {
		dismissProgress();
		// A cancelled task reports no result, so the listener gets no success or failure callback
		// after a cancel.
		if (!isCancelled()) {
			handleResult();
		}
	}
	
	@Override
	public void onRequestProcessInfo(String msg) {
		
	}
	
	/**
	 * 处理请求结果
	 */
	private void handleResult() {
		int resultCode = mRequest.getResultCode();
		String reason = mRequest.getReason();
		// For example, NETWORK_EXCEPTION shows the localized network_exception text, while any
		// other unhandled code shows the server's reason as received.
		if (resultCode == BaseRequest.NORMAL_STATUS) {
			handleNormalResult();
		} else if (BaseRequest.ACCOUNT_EXCEPTION_STATUS == resultCode) {
			handleAccountUnExist(reason);
		}else if (BaseRequest.UPDATE_FORCE == resultCode) {
			// A forced update shows the stored new-version message and does not notify the
			// listener.
			new UpdateVersion(mContext).handleForceUpdate(AppPreference.getNewVersionMsg());
		}else{
			// 100为网络异常
			if(BaseRequest.NETWORK_EXCEPTION == resultCode ){
				reason = mContext.getString(R.string.network_exception);
			}
			handleNetWorkExceptionResult(reason);
		}
	}
	
	/**
	 * 账号不存在处理
	 * @param reason
	 */
	private void handleAccountUnExist(String reason){
		// The state argument is a fixed label, and the server's reason is passed as the message.
		if(null != mListener)
			mListener.onFinish("账号未注册",reason);
	}
	
	/**
	 * 请求成功
	 */
	private void handleNormalResult() {
		mListener.onSucess();
	}
	
	/**
	 * 网络异常
	 * @param reason
	 */
	private void handleNetWorkExceptionResult(String reason) {
		// Stored in mProgress so that the OK button's dismissProgress closes this alert and clears
		// the field.
		mProgress = new DialogUtil.Builder(mContext).setTitle(R.string.tip)
				.setMessage(reason)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismissProgress();
					}
				}).create();
		mProgress.show();
	}
	
	public interface Listener{
		
		/**
		 * 完成
		 */
		public void onFinish(String state,String msg);
		
		public void onSucess();
		/**
		 * 取消
		 */
		public void onCancel();
	}
}
