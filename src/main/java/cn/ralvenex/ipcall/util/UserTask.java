package cn.ralvenex.ipcall.util;

import android.os.AsyncTask;

/**
 * Base of the app's tasks: the platform AsyncTask (doInBackground on a worker thread, the other
 * hooks on the UI thread; a cancelled task gets onCancelled instead of onPostExecute).
 */
public abstract class UserTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {

	public boolean isRunning() {
		return getStatus() == Status.RUNNING;
	}
}
