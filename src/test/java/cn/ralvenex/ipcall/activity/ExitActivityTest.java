/*
 * Checks that Back on the dialer opens a confirmation dialog and that its OK button finishes the
 * activity. The process exit that OK triggers is trapped so the test runner survives.
 */
package cn.ralvenex.ipcall.activity;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.ServerTestBase;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ExitActivityTest extends ServerTestBase {

	@Test
	@SuppressWarnings("removal")
	public void backAsksAndOkEndsTheActivity() {
		TwelveKeyDialer dialer = Robolectric.buildActivity(TwelveKeyDialer.class).setup().get();
		// The dialer must consume Back by returning true, and show its dialog instead.
		assertTrue(dialer.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// OK ends the process; the exit is trapped so that the test JVM lives on.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			dialog.findViewById(R.id.positive_Button).performClick();
		} catch (SecurityException expected) {
		} finally {
			// Clearing the manager in finally keeps later tests from hitting the exit trap, even
			// if the click throws something else.
			System.setSecurityManager(null);
		}
		// This can only hold if the OK handler calls finish() before System.exit, because the
		// exception thrown by the exit skips anything after it.
		assertTrue(dialer.isFinishing());
	}
}
