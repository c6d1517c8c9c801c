package cn.ralvenex.ipcall;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.ralvenex.ipcall.application.AppPreference;
import cn.ralvenex.ipcall.standin.OperatorServer;

import java.security.Permission;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the stand-in operator server for each test and points the app's server setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
	protected OperatorServer server;

	@Before
	public void startServer() throws Exception {
		server = OperatorServer.start(0);
		AppPreference.putServerUrl(server.url());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the action and tells whether it called System.exit, which the app does on its exit paths;
	 * the call is stopped so the test JVM lives on.
	 */
	protected static boolean exits(Runnable action) {
		class ExitCalled extends SecurityException {
		}
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new ExitCalled();
			}
		});
		try {
			action.run();
			return false;
		} catch (ExitCalled e) {
			return true;
		} finally {
			System.setSecurityManager(old);
		}
	}

	/** Idles the main looper until the condition holds (background tasks post their results there). */
	protected static void await(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (cond.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out waiting for " + what);
	}
}
