/*
 * Submits a RecommendRequest for a given uid as a UserTask while a cancellable progress dialog
 * shows, then reports to a RecommendTaskListener. execute(uId, listener) stores the uid and the
 * listener before starting. doInBackground builds and posts the request with this task as its
 * RequestListener. onPostExecute dismisses the dialog and, unless the task was cancelled, routes
 * on the request's result code. mProgress first holds the progress dialog and, on failure, the
 * error dialog.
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

public class RecommendTask extends UserTask<Void, Void, String> implements BaseRequest.RequestListener{

	Context mContext;
	RecommendRequest mRequest;
	String mUid;
	DialogUtil mProgress;
	
	public RecommendTask(Context context){
		super();
		this.mContext=context;
	}
	
	public RecommendTask execute(String uId,RecommendTaskListener listener){
		// The uid must be stored before execute, because doInBackground reads mUid when it builds
		// the request.
		this.mUid=uId;
		registerListener(listener);
		execute();
		return this;
		
		
	}
	
	private void registerListener(RecommendTaskListener listener) {
			// Any earlier listener is dropped before the new one is stored.
			unRegisterListener();
			mListener = listener;
	}

	private void unRegisterListener() {
			mListener = null;
	}

	public  interface RecommendTaskListener{
		void onSucess();
		void onFinish(String state,String msg);
		void onCancel();
	}
	
	RecommendTaskListener mListener;
	
	@Override
	public void onPreExecute(){
		super.onPreExecute();
		showProgress();
	}
	
	public void showProgress() {
        mProgress = new DialogUtil(mContext, R.style.dialog);

		View view = LayoutInflater.from(mContext).inflate(R.layout.define_progress, null);
		mProgress.setContentView(view);
		TextView text = (TextView)view.findViewById(R.id.progress_info);
		text.setText(mContext.getString(R.string.recommended_going));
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
		// onPostExecute skips result handling when the task was cancelled, so closing the dialog
		// here is the only cleanup on that path.
		dismissProgress();
	}
	
	public void dismissProgress() {
		 if (mProgress != null) {
			 mProgress.setOnCancelListener(null); // closing it is no cancel
			 mProgress.dismiss();
			 mProgress.cancel();
	         // Nulling the field makes later calls no-ops until another dialog is assigned.
	         mProgress = null;
	     }
    }

	@Override
	public String doInBackground(Void... values) {
		mRequest = new RecommendRequest(mUid,mContext);
		mRequest.post(this);
		// Always returns null; handleResult takes the outcome from mRequest.
		return null;
	}

	@Override
	public void onRequestProcessInfo(String info) {
	}

	@Override
	public void onProgressUpdate(Void... values) {
	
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
		// A normal code calls onSucess, and an account exception calls onFinish with state
		// "unexist". A forced update passes the stored new-version message to UpdateVersion, and
		// every other code shows an error dialog.
		if ( BaseRequest.NORMAL_STATUS == resultCode ) {
			//正常返回
			handleNormalResult();
		} else if ( BaseRequest.ACCOUNT_EXCEPTION_STATUS == resultCode ) {
			//账号未注册
			handleAccountUnExist(reason);
		} else if(BaseRequest.UPDATE_FORCE == resultCode){
			//版本需要升级
			new UpdateVersion(mContext).handleForceUpdate(AppPreference.getNewVersionMsg());
		} else {
			//网络问题
			reason = ( BaseRequest.NETWORK_EXCEPTION == resultCode ) ? mContext.getString(R.string.network_exception) : reason;
			// NETWORK_EXCEPTION swaps in the localized network_exception text; other codes show
			// the request's own reason.
			handleNetWorkExceptionResult(reason);
		}
	}
	private void handleAccountUnExist(String reason) {
		if (mListener != null) {
			mListener.onFinish("unexist", reason);
		}
	}
	
	private void handleNormalResult() {
		mListener.onSucess();
	}
	
	private void handleNetWorkExceptionResult(String reason) {
		// The error dialog goes into mProgress so its OK button closes it through dismissProgress.
		mProgress = new DialogUtil.Builder(mContext)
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
}
