/*
 * Shared base for the tab screens that turns the Back key into a quit prompt; its OK closes the
 * screen and ends the whole process.
 */
package cn.ralvenex.ipcall.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.util.DialogUtil;

/**
 * Base of the tab screens: Back asks whether to quit the app, as RecentCallsListActivity does.
 */
public class ExitActivity extends Activity {

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event counts, so holding the key does not stack dialogs. Returning
		// true keeps the default Back handling from finishing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			DialogUtil dialog = new DialogUtil.Builder(this)
					.setTitle(R.string.exit).setMessage(R.string.really_exit)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface d, int which) {
									d.dismiss();
									finish();
									// finish alone closes only this screen; exiting the VM stops
									// the app's whole process at once.
									System.exit(0);
								}
							}).create();
			dialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
