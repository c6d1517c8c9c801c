/*
 * Runs SetBusinessRequest for a select value as a UserTask while a cancellable progress dialog
 * shows, then acts on the result code. execute(select, listener) stores both before starting, and
 * doInBackground builds and posts the request. onPostExecute dismisses the dialog and, unless the
 * task was cancelled, dispatches on the code. On success the listener gets the request's reason
 * text. An unregistered account gets its own dialog instead of a listener call. A forced update
 * goes to UpdateVersion, and any other code ends in an error dialog.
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

public class SetBusinessTask extends UserTask<Void, Void, String> implements BaseRequest.RequestListener{

	Context mContext;
	SetBusinessRequest mRequest;
	String mSwitch;
	DialogUtil mProgress;
	
	public SetBusinessTask(Context context) {
		this.mContext = context;
	}
	
	public SetBusinessTask execute(String select, Listener listener) {
		// The value must be stored before execute, because doInBackground reads mSwitch to build
		// the request.
		mSwitch = select;
		registerListener(listener);
		execute();
		return this;
	}
	
	void registerListener(Listener listener) {
		// Any earlier listener is dropped before the new one is stored.
		unRegisterListener();
		mListener = listener;
	}

	void unRegisterListener() {
		mListener = null;
	}
	
	public interface Listener {
		void onSucess(String text);
		void onCancel();
	}

	Listener mListener;
	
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
		text.setText(mContext.getString(R.string.show_number_setting));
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
			// Nulling the field makes later calls no-ops until another dialog is assigned.
			mProgress = null;
		}
	}

	@Override
	public String doInBackground(Void... values) {
		
		mRequest = new SetBusinessRequest(mContext, mSwitch);
		mRequest.post(this);
		
		// Always returns null; handleResult reads the outcome from mRequest.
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
			handleResult();
		}
	}

	void handleResult() {
		// On a normal code the reason string is passed to the listener as the success text, not
		// shown as an error.
		int resultCode = mRequest.getResultCode();
		String reason = mRequest.getReason();
		if ( BaseRequest.NORMAL_STATUS == resultCode ) {
		    //正常返回
			handleNormalResult(reason);
		} else if ( BaseRequest.ACCOUNT_EXCEPTION_STATUS == resultCode ) {
			//账号未注册
			handleAccountUnExist(reason);
		} else if(BaseRequest.UPDATE_FORCE == resultCode){
			//版本需要升级
			new UpdateVersion(mContext).handleForceUpdate(AppPreference.getNewVersionMsg());
		}else {
			//网络问题
			reason = ( BaseRequest.NETWORK_EXCEPTION == resultCode ) ? mContext.getString(R.string.network_exception) : reason;
			// NETWORK_EXCEPTION replaces the reason with the localized network_exception text;
			// other codes keep the request's reason.
			handleNetWorkExceptionResult(reason);
		}
	}

	void handleAccountUnExist(String reason) {
		// Shown in mProgress so its OK button closes it through dismissProgress; the listener is
		// not told about this outcome.
		mProgress = new DialogUtil.Builder(mContext)
				.setTitle("账号未注册").setMessage(reason)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dismissProgress();
				    		}
				        })
				.create();
		mProgress.show();
	}

	void handleNormalResult(String reason) {
		mListener.onSucess(reason);
	}

	void handleNetWorkExceptionResult(String reason) {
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
