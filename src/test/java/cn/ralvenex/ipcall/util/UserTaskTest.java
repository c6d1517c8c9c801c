/*
 * Checks the task and request layer directly rather than through screens. A task cancelled after
 * its background work is done must skip its result and close its progress dialog. Thirteen tasks
 * that finish must never report a cancel. A closed port must yield the network error. An update
 * URL in a reply without a message must still be saved. The last two tests replace the server
 * setting from ServerTestBase with a port nothing listens on, or with a small HttpServer of their
 * own.
 */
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
import cn.ralvenex.ipcall.provider.BalanceTask;
import cn.ralvenex.ipcall.provider.BaseRequest;
import cn.ralvenex.ipcall.provider.CallTask;
import cn.ralvenex.ipcall.provider.CategoryTask;
import cn.ralvenex.ipcall.provider.ChargeTask;
import cn.ralvenex.ipcall.provider.ExchangeAntTask;
import cn.ralvenex.ipcall.provider.FeedBackTask;
import cn.ralvenex.ipcall.provider.GetBusinessTask;
import cn.ralvenex.ipcall.provider.LoginTask;
import cn.ralvenex.ipcall.provider.ModifyPwdTask;
import cn.ralvenex.ipcall.provider.QueryAntLogsTask;
import cn.ralvenex.ipcall.provider.QueryAntTask;
import cn.ralvenex.ipcall.provider.RecommendTask;
import cn.ralvenex.ipcall.provider.SetBusinessTask;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class UserTaskTest extends ServerTestBase {

	@Test
	public void cancelledTaskSkipsResultAndClosesProgress() throws Exception {
		server.addAccount("10001", "123456", "13800000000", 10);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final boolean[] succeeded = { false };
		// execute runs onPreExecute on this thread, so the progress dialog is already showing when
		// it returns.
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

		// get() blocks until doInBackground has returned. onPostExecute is only posted to the main
		// looper, which this test has not idled yet.
		task.get(); // the login went through; its result waits on the main looper
		assertNotNull(server.lastRequest("login"));
		// Cancelling now, before the looper runs the posted result, makes AsyncTask call
		// onCancelled instead of onPostExecute, even though the work is done.
		task.cancel(true);
		await("task finished", () -> task.getStatus() == UserTask.Status.FINISHED);

		assertFalse(succeeded[0]);
		assertFalse(task.isRunning());
		// The same progress dialog is still the latest one, so no result dialog was shown, and
		// onCancelled has closed it.
		assertSame(progress, ShadowDialog.getLatestDialog());
		assertFalse(progress.isShowing());
	}

	/**
	 * Starts empty in each test, since JUnit builds a new instance for every test method.
	 */
	final List<String> mCalls = new ArrayList<String>();

	/** A listener of the given type that records each call as "Type.method". */
	<T> T recorder(Class<T> type) {
		// Every call, whatever the method, is recorded and answered with null. That suits listener
		// methods returning void or an object, but a method returning a primitive would throw when
		// the null is unboxed.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> {
					mCalls.add(type.getName() + "." + method.getName());
					return null;
				}));
	}

	@Test
	public void finishedTasksReportNoCancel() throws Exception {
		server.addAccount("10001", "123456", "13800000000", 10);
		AppPreference.putUserId("10001");
		AppPreference.putPassword("123456");
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// All thirteen run at once against the same signed-in account. ChargeTask gets pay type
		// "0", so it stays off the UnionPay branch.
		List<UserTask<?, ?, ?>> tasks = Arrays.asList(
				new BalanceTask(a, 0).execute(recorder(BalanceTask.BalanceTaskListener.class)),
				new CallTask(a).execute("13912345678", "13800000000", recorder(CallTask.Listener.class)),
				new CategoryTask(a).execute(recorder(CategoryTask.Listener.class)),
				new ChargeTask(a).execute("1234", "5678", "0", "50", recorder(ChargeTask.CallTaskListener.class)),
				new ExchangeAntTask(a).execute("1", recorder(ExchangeAntTask.Listener.class)),
				new FeedBackTask(a, "a@b.cn", "ok").execute(recorder(FeedBackTask.Listener.class)),
				new GetBusinessTask(a).execute(recorder(GetBusinessTask.Listener.class)),
				new LoginTask(a).execute("10001", "123456", recorder(LoginTask.Listener.class)),
				new ModifyPwdTask(a, "123456", "654321").execute(recorder(ModifyPwdTask.Listener.class)),
				new QueryAntLogsTask(a).execute(recorder(QueryAntLogsTask.Listener.class)),
				new QueryAntTask(a).execute(recorder(QueryAntTask.Listener.class)),
				new RecommendTask(a).execute("10002", recorder(RecommendTask.RecommendTaskListener.class)),
				new SetBusinessTask(a).execute("0", recorder(SetBusinessTask.Listener.class)));
		// AsyncTask sets FINISHED only after onPostExecute or onCancelled has run.
		await("tasks finished", () -> tasks.stream().allMatch(t -> t.getStatus() == UserTask.Status.FINISHED));
		// A dialog's cancel callback is delivered as a queued message, so one more idle lets any
		// such callback run before the check below.
		idle();
		// Without this check, an empty record would also pass the onCancel assertion. A recorded
		// login success shows that results really reached the recorders.
		assertTrue(mCalls.toString(), mCalls.contains(LoginTask.Listener.class.getName() + ".onSucess"));
		assertFalse(mCalls.toString(), mCalls.stream().anyMatch(c -> c.endsWith(".onCancel")));
	}

	@Test
	public void unreachableServerGivesNetworkError() throws Exception {
		// Binding port 0 picks a free port, and closing the socket leaves a port that nothing
		// listens on.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		AppPreference.putServerUrl("http://127.0.0.1:" + port + "/");

		assertThrows(NetworkFailException.class, () -> HttpManager.postAndGetResponse("{}"));

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BalanceRequest request = new BalanceRequest(activity);
		// post(null) runs without a listener. It reports the failure by returning false and sets
		// the result code and the localised reason.
		assertFalse(request.post(null));
		assertEquals(BaseRequest.NETWORK_EXCEPTION, request.getResultCode());
		assertEquals(activity.getString(R.string.network_exception), request.getReason());
	}

	@Test
	public void updateUrlWithoutMessageIsKept() throws Exception {
		// A bare HttpServer is used because the reply must carry a ctx with a url but no version
		// message, which this handler writes by hand.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			byte[] body = "{\"ctx\":{\"err\":0,\"url\":\"http://127.0.0.1/apk/new.apk\"},\"resp\":{}}".getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		http.start();
		try {
			AppPreference.putServerUrl("http://127.0.0.1:" + http.getAddress().getPort() + "/");
			BalanceRequest request = new BalanceRequest(Robolectric.buildActivity(Activity.class).setup().get());
			assertTrue(request.post(null));
			assertEquals(BaseRequest.NORMAL_STATUS, request.getResultCode());
			// The url from ctx is kept even though the reply carries no message to go with it.
			assertEquals("http://127.0.0.1/apk/new.apk", AppPreference.getNewVersionUrl());
		} finally {
			// Stopped in finally so the server shuts down even when an assertion fails.
			http.stop(0);
		}
	}
}
