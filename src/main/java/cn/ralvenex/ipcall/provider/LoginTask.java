/*
 * Logs in with an account and password behind a cancelable progress dialog and reports success or
 * cancel to a Listener. The credentials are passed to execute rather than to the constructor, and
 * doInBackground reads them to build and post a LoginRequest. The request stores the user id and
 * number in AppPreference before onPostExecute runs, so by the time the listener's onSucess fires
 * those values are already saved. Other result codes show a dialog held in mProgress or start a
 * forced update.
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

public class LoginTask extends UserTask<Void, Void, String> implements BaseRequest.RequestListener{

	Context mContext;
	DialogUtil mProgress;
	
	String mAccount;
	String mPwd;
	
	LoginRequest mRequest;
	Listener mListener;
	
	public LoginTask(Context context) {
		this.mContext = context;
	
	}

	/**
	 * The account and password must be set before execute, because doInBackground reads these
	 * fields to build the request.
	 */
	public LoginTask execute(String account,String pwd,Listener listener) {
		this.mAccount = account;
		this.mPwd = pwd;
		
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
		txtProgress.setText(mContext.getString(R.string.switch_user_msg));
		// Makes the dialog cancelable, so the cancel listener below can fire.
		mProgress.setCancelable(true);
		mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Only notifies the listener and does not stop the login request.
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
	 * Clears the cancel listener first, so closing the dialog from code does not call the
	 * listener's onCancel.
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
		
		// Kept in mRequest so that handleResult can read the result code and reason later.
		mRequest = new LoginRequest(mContext,mAccount,mPwd);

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
		
		// If the task was cancelled, it stops after closing the dialog.
		if(!isCancelled()){
			handleResult();
		}
	}
	
	void handleResult() {

		int code = mRequest.getResultCode();
		String info = mRequest.getReason();
		if (BaseRequest.NORMAL_STATUS == code) {
			handleNormalResult();
		} else if(BaseRequest.ACCOUNT_EXCEPTION_STATUS == code) {
			handleAccountUnExist(info);
		} else if(BaseRequest.UPDATE_FORCE == code){
			// Example: UPDATE_FORCE shows no dialog here and hands the stored new-version message
			// to UpdateVersion.
			new UpdateVersion(mContext).handleForceUpdate(AppPreference.getNewVersionMsg());
		} else {
			// A network failure shows the local network_exception text instead of the server
			// reason.
			if(BaseRequest.NETWORK_EXCEPTION == code){
				info = mContext.getString(R.string.network_exception);
			}
			handleNetWorkExceptionResult(info);
		}
	}
	
	void handleAccountUnExist(String message){

		// Reuses the mProgress field so the OK button's dismissProgress closes this dialog.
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
