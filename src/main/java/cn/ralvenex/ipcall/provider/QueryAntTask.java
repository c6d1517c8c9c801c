/*
 * Runs QueryAntRequest as a UserTask while a cancellable progress dialog shows, then reports the
 * outcome to a Listener. execute(listener) registers the listener, onPreExecute shows the dialog,
 * and doInBackground posts the request with this task as its RequestListener. onPostExecute
 * dismisses the dialog and, unless the task was cancelled, routes on the request's result code.
 * mProgress holds either the progress dialog or the later error dialog, and dismissProgress closes
 * whichever one is current.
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

public class QueryAntTask extends UserTask<Void, Void, String> implements BaseRequest.RequestListener{

	Context mCxt;
	QueryAntRequest mRequest;
	DialogUtil mProgress;
	
	public QueryAntTask(Context cxt) {
		this.mCxt = cxt;
	}
	
	//非线程安全
	public QueryAntTask execute(Listener listener){
		// The listener has to be in place before execute, because onPreExecute shows a dialog
		// whose cancel callback reads mListener.
		registerListener(listener);
		execute();
		return this;
	}
	
	
	
    private void registerListener(Listener listener) {
		// Clearing first drops any listener left from an earlier call before the new one is
		// stored.
		unRegisterListener();
		mListener = listener;
	}

	private void unRegisterListener() {
		mListener = null;
	}

	public interface Listener {
		void onSuccess();
		void onFinish(String state, String msg);
		void onCancel();
	}
	
	Listener mListener;
	
	@Override
	public void onPreExecute(){
		super.onPreExecute();
		showProgress();
	}
	
	public void showProgress() {
        mProgress = new DialogUtil(mCxt, R.style.dialog);

		View view = LayoutInflater.from(mCxt).inflate(R.layout.define_progress, null);
		mProgress.setContentView(view);
		TextView text = (TextView)view.findViewById(R.id.progress_info);
		text.setText(mCxt.getString(R.string.game_exchange_ant_amount));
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
	         // Nulling the field makes repeated calls harmless until a new dialog is assigned.
	         mProgress = null;
	     }
    }
	
	@Override
	public String doInBackground(Void... params) {
		// mRequest is assigned only here and is read in handleResult, so result handling depends
		// on this step having run.
		mRequest = new QueryAntRequest(mCxt);
		mRequest.post(this);
		// Always returns null; the outcome is carried by mRequest's result code and reason.
		return null;
	}



	@Override
	public void onPostExecute(String result) {
		
		dismissProgress();
		if(!isCancelled()){
			handleResult(result);
		}
	}

	private void handleResult(String result) {
		int resultCode = mRequest.getResultCode();
		String reason = mRequest.getReason();
		// A normal code calls onSuccess, and an account exception calls onFinish with state
		// "unexist". A forced update hands the stored new-version message to UpdateVersion, and
		// every other code ends in an error dialog.
		if ( BaseRequest.NORMAL_STATUS == resultCode ) {
			//正常返回
			handleNormalResult();
		} else if ( BaseRequest.ACCOUNT_EXCEPTION_STATUS == resultCode ) {
			//账号未注册
			handleAccountUnExist(reason);
		} else if(BaseRequest.UPDATE_FORCE == resultCode){
			//版本需要升级
			new UpdateVersion(mCxt).handleForceUpdate(AppPreference.getNewVersionMsg());
		} else {
			//网络问题
			reason = ( BaseRequest.NETWORK_EXCEPTION == resultCode ) ? mCxt.getString(R.string.network_exception) : reason;
			// For NETWORK_EXCEPTION the localized network_exception text replaces the request's
			// reason; other codes keep the reason.
			handleNetWorkExceptionResult(reason);
		}
	}

	private void handleAccountUnExist(String reason) {
		if (mListener != null) {
			mListener.onFinish("unexist", reason);
		}
	}

	private void handleNormalResult() {
		mListener.onSuccess();
	}

	private void handleNetWorkExceptionResult(String reason) {
		// Storing the error dialog in mProgress lets its OK button close it through
		// dismissProgress.
		mProgress = new DialogUtil.Builder(mCxt)
	        			.setTitle(R.string.tip)
	        			.setMessage(reason)
	        			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dismissProgress();
							}
						})
						.create();
		mProgress.show();
	}

	@Override
	public void onRequestProcessInfo(String info) {
	}	
}
