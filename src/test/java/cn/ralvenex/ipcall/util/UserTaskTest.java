package cn.ralvenex.ipcall.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.ServerTestBase;
import cn.ralvenex.ipcall.application.AppPreference;
import cn.ralvenex.ipcall.provider.BalanceRequest;
import cn.ralvenex.ipcall.provider.LoginTask;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class UserTaskTest extends ServerTestBase {

	@Test
	public void cancelledTaskSkipsResultAndClosesProgress() throws Exception {
		server.addAccount("10001", "123456", "13800000000", 10);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final boolean[] succeeded = { false };
		LoginTask task = new LoginTask(activity).execute("10001", "123456", new LoginTask.Listener() {
			public void onSucess() {
				succeeded[0] = true;
			}

			public void onCancel() {
			}
		});
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertTrue(task.isRunning());

		task.get(); // the login went through; its result waits on the main looper
		assertNotNull(server.lastRequest("login"));
		task.cancel(true);
		await("task finished", () -> task.getStatus() == UserTask.Status.FINISHED);

		assertFalse(succeeded[0]);
		assertFalse(task.isRunning());
		assertSame(progress, ShadowDialog.getLatestDialog());
		assertFalse(progress.isShowing());
	}

	@Test
	public void unreachableServerGivesNetworkError() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		AppPreference.putServerUrl("http://127.0.0.1:" + port + "/");

		assertThrows(NetworkFailException.class, () -> HttpManager.postAndGetResponse("{}"));

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BalanceRequest request = new BalanceRequest(activity);
		assertFalse(request.post(null));
		assertEquals(100, request.getResuleCode());
		assertEquals(activity.getString(R.string.network_exception), request.getReason());
	}
}
