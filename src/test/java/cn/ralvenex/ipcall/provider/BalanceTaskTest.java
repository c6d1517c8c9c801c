/*
 * Runs BalanceTask with an account the test server does not know, and checks that the listener
 * reports the action "unexist" together with a reason.
 */
package cn.ralvenex.ipcall.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import cn.ralvenex.ipcall.ServerTestBase;
import cn.ralvenex.ipcall.application.AppPreference;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BalanceTaskTest extends ServerTestBase {

	/**
	 * Holds {"ok", balance} or {action, reason}; stays null until an answer arrives.
	 */
	String[] mResult;

	void run(int flag) {
		// Cleared first so that await waits for this run's answer and not an earlier one.
		mResult = null;
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		new BalanceTask(act, flag).execute(new BalanceTask.BalanceTaskListener() {
			@Override
			public void onGetBalanceSucess(String balance) {
				mResult = new String[] { "ok", balance };
			}

			@Override
			public void onGetBalanceFinish(String action, String reason) {
				mResult = new String[] { action, reason };
			}

			@Override
			public void onCancel() {
			}
		});
		await("balance answer", () -> mResult != null);
	}

	@Test
	public void unknownAccountIsUnexist() {
		AppPreference.putUserId("424242");
		AppPreference.putPassword("nope");
		run(0);
		assertEquals("unexist", mResult[0]);
		assertNotNull(mResult[1]);
	}
}
