/*
 * Runs a version check as a background task and reports its outcome to a listener. onPreExecute
 * shows a progress dialog, doInBackground builds an UpdateRequest and posts it with this task as
 * the request listener, and onPostExecute dismisses the dialog. Unless the task was cancelled,
 * onPostExecute then picks an outcome from the request's result code and reason and the stored
 * new-version URL and message. The outcome reaches the listener given to
 * execute(UpdateTaskListener) as the option "force", "update" or "false", together with a message.
 */
package cn.ralvenex.ipcall.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.application.AppPreference;
import cn.ralvenex.ipcall.util.DialogUtil;
import cn.ralvenex.ipcall.util.UserTask;

/**
 * 版本更新
 */
public class UpdateTask extends UserTask<Void, Void, String> implements
		BaseRequest.RequestListener {

	/**
	 * Set by execute(listener). While it is null, every outcome is dropped without notice.
	 */
	private UpdateTaskListener mListener;
	
	private Context mContext;
	
	/**
	 * Created in doInBackground and read by handleResult, so handleResult only works after
	 * doInBackground has run.
	 */
	private UpdateRequest mUpdateRequest;

	DialogUtil mProgress;
	
	public interface UpdateTaskListener {
		void onUpdateFinish(String option, String reason);
	}

	public UpdateTask(Context context) {
		mContext = context;
	}

	/**
	 * Replaces any earlier listener before starting, so one task reports to one listener at a
	 * time; returning this lets the caller keep the task, for example to cancel it.
	 */
	public UpdateTask execute(UpdateTaskListener listener) {
		registerListener(listener);
		execute();
		return this;
	}

	private void registerListener(UpdateTaskListener listener) {
		unRegisterListener();
		mListener = listener;
	}

	private void unRegisterListener() {
		mListener = null;
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		showProgress();		
	}
	
	public void showProgress() {
		mProgress = new DialogUtil(mContext, R.style.dialog);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.define_progress, null);
		mProgress.setContentView(view);
		TextView textView = (TextView)view.findViewById(R.id.progress_info);
		textView.setText("正在检测版本...");
		mProgress.show();
	}
	
	@Override
	public void onCancelled() {
		super.onCancelled();
		dismissProgress();
	}
	
	/**
	 * Clears the field after closing the dialog, so a second call, such as onCancelled followed by
	 * onPostExecute, does nothing.
	 */
	public void dismissProgress(){
		if(mProgress !=null){
			mProgress.dismiss();
			mProgress.cancel();
			mProgress=null;
		}
	}
	
	@Override
	public void onRequestProcessInfo(String info) {

	}
	
	@Override
	public String doInBackground(Void... params) {
		mUpdateRequest = new UpdateRequest(mContext);
		mUpdateRequest.post(this);
		return null;
	}

	@Override
	public void onPostExecute(String result) {
		dismissProgress();
		// A cancelled task still closes its dialog but sends no outcome.
		if (!isCancelled()) {
			handleResult(result);
		}
	}
	
	/**
	 * A force result code wins even when the stored URL or message is empty. Otherwise "update"
	 * needs both values non-empty, and every other case reports "false" with the request's reason;
	 * for example, a non-force code with an empty stored URL gives "false".
	 */
	private void handleResult(String result) {
		int resultCode = mUpdateRequest.getResultCode();
		String reason = mUpdateRequest.getReason();
		String url = AppPreference.getNewVersionUrl();
		String tipsMsg = AppPreference.getNewVersionMsg();
		// 4: 强制更新
		if (BaseRequest.UPDATE_FORCE == resultCode) {
			handleForceResult(tipsMsg);
		}else if (url != null && url.length() > 0 && tipsMsg != null && tipsMsg.length() > 0) {
			handleUpdateResult(tipsMsg);
		} else {
			handleExceptionResult(reason);
		}
	}

	private void handleExceptionResult(String reason) {
		if (mListener != null) {
			mListener.onUpdateFinish("false", reason );
		}
	}
	
	private void handleUpdateResult(String reason) {
		if (mListener != null) {
			mListener.onUpdateFinish("update", reason );
		}
	}
	
	private void handleForceResult(String reason) {
		if (mListener != null) {
			mListener.onUpdateFinish("force", reason );
		}
	}

}
