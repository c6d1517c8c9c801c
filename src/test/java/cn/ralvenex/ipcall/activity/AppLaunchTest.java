package cn.ralvenex.ipcall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TabHost;

import cn.ralvenex.ipcall.RealTabShadows;
import cn.ralvenex.ipcall.ServerTestBase;
import cn.ralvenex.ipcall.application.AppPreference;
import cn.ralvenex.ipcall.application.IpCallApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * These shadows replace Robolectric's tab shadows, so TabHost really starts each tab's activity,
 * and getActivity("dialer") can return it.
 */
@Config(shadows = { RealTabShadows.RealTabActivity.class, RealTabShadows.RealTabHost.class,
		RealTabShadows.RealTabSpec.class, RealTabShadows.NoSdkSandboxActivities.class })
public class AppLaunchTest extends ServerTestBase {

	@Test
	public void firstStartShowsFiveTabsAndRegisters() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof IpCallApplication);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		TabHost host = main.getTabHost();
		assertEquals(5, host.getTabWidget().getTabCount());
		assertTrue(main.getLocalActivityManager().getActivity("dialer") instanceof TwelveKeyDialer);

		await("registration", () -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));
		// The first balance request goes out with an empty uid, since no account is stored yet.
		assertEquals(server.lastRequest("balance").optJSONObject("ctx").optString("uid"), "");
		assertTrue(server.account(AppPreference.getUserId()) != null);
		// The account the server created and the password the app saved must agree.
		assertEquals(server.account(AppPreference.getUserId()).pwd, AppPreference.getPassword());

		// back from other screens twice: the settings broadcast is still handled once
		c.pause().resume().pause().resume();
		// After two pause/resume cycles, one settings broadcast must still produce exactly one
		// get.number.for.pwd broadcast.
		main.sendBroadcast(new Intent(MainActivity.FROM_SETTING_TO_DIALER));
		idle();
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "get.number.for.pwd".equals(i.getAction())).count());
	}

	@Test
	public void telIntentOpensCallScreenForTheNumber() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Separators in the tel: number are dropped, so 138-0013-8000 becomes the extra
		// 13800138000.
		main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:138-0013-8000")));
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// The call screen starts asynchronously, so the test idles until an activity start is
		// recorded.
		await("call screen", () -> app.peekNextStartedActivity() != null);
		Intent call = app.getNextStartedActivity();
		assertEquals(CallScreenActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("13800138000", call.getStringExtra("called_num"));

		main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:10086?tab=1")));
		// The tab query parameter selects tab index 1.
		assertEquals(1, main.getTabHost().getCurrentTab());
	}
}
