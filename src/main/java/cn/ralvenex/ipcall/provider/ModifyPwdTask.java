/*
 * Submits an old and new password as a ModifyPwdRequest behind a progress dialog and reports
 * success or cancel to a Listener. Both passwords are fixed by the constructor, and
 * execute(Listener) only registers the listener and starts the task. onPreExecute shows the
 * dialog, doInBackground posts the request, and onPostExecute closes the dialog and, unless the
 * task was cancelled, branches on the result code. Non-normal codes show a dialog held in the same
 * mProgress field or start a forced update.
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

public class ModifyPwdTask extends UserTask<Void, Void, String> implements BaseRequest.RequestListener{

	Context mContext;
	DialogUtil mProgress;
	
	String mOldPwd;
	String mNewPwd;
	
	ModifyPwdRequest mRequest;
	/**
	 * Set only by registerListener; used for onCancel from the dialog and onSucess on a normal
	 * result.
	 */
	Listener mListener;
	
	public ModifyPwdTask(Context context, String oldPwd,String newPwd) {
		this.mContext = context;
		this.mOldPwd = oldPwd;
		this.mNewPwd = newPwd;
	}

	/**
	 * Registering before execute makes the listener available as soon as the progress dialog is
	 * shown.
	 */
	public ModifyPwdTask execute(Listener listener) {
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
		// Uses a fixed string instead of a string resource, unlike the other tasks.
		txtProgress.setText("正在提交修改...");
		// Reports the cancel to the listener but leaves the task running.
		mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(null != mListener){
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
	 * Detaching the cancel listener first means that closing the dialog from code does not count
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
		// Stored in a field because handleResult reads its result code and reason after the post.
		mRequest = new ModifyPwdRequest(mContext,mOldPwd,mNewPwd);
	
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
		
		// A cancelled task shows nothing further.
		if(!isCancelled()){
			handleResult();
		}
	}
	
	void handleResult() {

		int code = mRequest.getResultCode();
		String info = mRequest.getReason();
		// Only NORMAL_STATUS reaches the listener; the password change itself is confirmed only by
		// this result code, since the request stores nothing.
		if (BaseRequest.NORMAL_STATUS == code) {
			handleNormalResult();
		} else if(BaseRequest.ACCOUNT_EXCEPTION_STATUS == code) {
			handleAccountUnExist(info);
		} else if(BaseRequest.UPDATE_FORCE == code){
			new UpdateVersion(mContext).handleForceUpdate(AppPreference.getNewVersionMsg());
		} else {
			// Example: NETWORK_EXCEPTION shows the local network_exception text, while any other
			// unmatched code shows the server reason.
			if(BaseRequest.NETWORK_EXCEPTION == code){
				info = mContext.getString(R.string.network_exception);
			}
			handleNetWorkExceptionResult(info);
		}
	}
	
	void handleAccountUnExist(String message){

		// Assigned to mProgress so that dismissProgress, called from the OK button, closes this
		// dialog.
		mProgress = new DialogUtil.Builder(mContext)
		.setTitle("账号未注册")
		.setMessage(message)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismissProgress();
				}
		})
		.create();		
		mProgress.show();
	}
	
	void handleNormalResult(){
		mListener.onSucess();
	}
	
	void handleNetWorkExceptionResult(String msg){
		
		  mProgress = new DialogUtil.Builder(mContext)
		  .setTitle(R.string.tip)
		  .setMessage(msg)
		  .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
		   
		   @Override
		   public void onClick(DialogInterface dialog, int which) {
		    
		    dismissProgress();
		   }
		  })
		  .create();   
		  mProgress.show();
	}
	
	public interface Listener {
		void onSucess();
		void onCancel();
	}
	
}
