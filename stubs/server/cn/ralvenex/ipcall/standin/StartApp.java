package cn.ralvenex.ipcall.standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import cn.ralvenex.ipcall.RealTabShadows;
import cn.ralvenex.ipcall.activity.MainActivity;
import cn.ralvenex.ipcall.application.AppPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Not a test: the README's way to start the app under Robolectric (the host here) against the stand-in
 * operator server, as a new user would, and print what the first screen shows.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabShadows.RealTabActivity.class, RealTabShadows.RealTabHost.class,
		RealTabShadows.RealTabSpec.class, RealTabShadows.NoSdkSandboxActivities.class })
public class StartApp {

	@Test
	public void run() throws Exception {
		OperatorServer server = OperatorServer.start(Integer.getInteger("server.port", 0));
		AppPreference.putServerUrl(server.url());
		System.out.println("stand-in operator server: " + server.url());
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			TabHost host = main.getTabHost();
			for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
			}
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			System.out.println("user id " + AppPreference.getUserId() + ", tabs: " + host.getTabWidget().getTabCount()
					+ ", current tab: " + host.getCurrentTabTag() + " ("
					+ main.getLocalActivityManager().getCurrentActivity().getClass().getSimpleName() + ")");
			print(main.getLocalActivityManager().getCurrentActivity().getWindow().getDecorView(), "  ");
		} finally {
			server.stop();
		}
	}

	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		if (!id.isEmpty() || !text.isEmpty()) {
			System.out.println(indent + v.getClass().getSimpleName() + " " + id + text);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
