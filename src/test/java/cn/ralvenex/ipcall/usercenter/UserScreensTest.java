/*
 * Opens each screen reachable from the user centre by clicking its row, then builds that screen
 * from the intent the row started. It submits inputs that fail the local checks before one the
 * server accepts. Each dialog's title and message are compared, along with the account stored on
 * the server. submit fills the fields, clicks and closes the dialog, so each submission waits on a
 * dialog of its own. The password screen is reached through the main tab host instead, using the
 * real tab shadows.
 */
package cn.ralvenex.ipcall.usercenter;

import static cn.ralvenex.ipcall.usercenter.UserCentreTest.click;
import static cn.ralvenex.ipcall.usercenter.UserCentreTest.ok;
import static cn.ralvenex.ipcall.usercenter.UserCentreTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.RealTabShadows;
import cn.ralvenex.ipcall.ServerTestBase;
import cn.ralvenex.ipcall.activity.ExchangeAntActivtiy;
import cn.ralvenex.ipcall.activity.MainActivity;
import cn.ralvenex.ipcall.activity.ModifyPwdActivity;
import cn.ralvenex.ipcall.activity.RecommmendActivity;
import cn.ralvenex.ipcall.activity.SuggestionActivity;
import cn.ralvenex.ipcall.activity.SwitchUserActivity;
import cn.ralvenex.ipcall.activity.UserGuideActivtiy;
import cn.ralvenex.ipcall.application.AppPreference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The screens the user centre starts: input checks, then the server's answer. */
public class UserScreensTest extends ServerTestBase {

	Activity mA;

	/**
	 * Two accounts: 12345678 is signed in, and 87654321 serves as the switch target and the
	 * recommender.
	 */
	@Before
	public void signIn() {
		server.addAccount("12345678", "123456", "13800000000", 8.5);
		server.addAccount("87654321", "654321", "13900000000", 1);
		AppPreference.putUserId("12345678");
		AppPreference.putPassword("123456");
	}

	/** Clicks the user-centre row and starts the screen it asks for. */
	<T extends Activity> void open(int row, Class<T> cls) {
		// The row's intent is checked for the expected class before the screen is built from it,
		// so the screen receives the same intent the app gave it.
		UserGuideActivtiy uc = Robolectric.buildActivity(UserGuideActivtiy.class).setup().get();
		uc.findViewById(row).performClick();
		Intent i = started();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		mA = Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Fills the fields (view id, text pairs), clicks the button and returns the dialog's "title|message". */
	String submit(int button, Object... fields) {
		// fields alternate view id and text. An odd count throws ArrayIndexOutOfBoundsException,
		// and a swapped pair throws ClassCastException.
		for (int i = 0; i < fields.length; i += 2) {
			((TextView) mA.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
		}
		String shown = click(mA, button);
		// Closing the dialog here matters: otherwise the next click would find this one still
		// showing and return its text at once.
		ok();
		return shown;
	}

	String str(int id) {
		return mA.getString(id);
	}

	@Test
	public void switchUserChecksLogsInAndBroadcasts() {
		open(R.id.user_center_account, SwitchUserActivity.class);
		int ok = R.id.switch_user_charge_ok_button, acc = R.id.switch_user_number_or_ID_edit,
				pwd = R.id.switch_user_input_pwd_edit;
		// An empty account and a five-character password give the same local tip, so one expected
		// string serves both.
		String bad = str(R.string.switch_user_tip_title) + "|" + str(R.string.switch_user_tip_msg);
		assertEquals(bad, submit(ok, acc, "", pwd, "654321"));
		assertEquals(bad, submit(ok, acc, "87654321", pwd, "12345"));
		// A wrong password passes the local checks, and the server's refusal is shown under the
		// not-registered title.
		assertEquals("账号未注册|账号或密码错误", submit(ok, acc, "87654321", pwd, "000000"));
		// Logging in with the phone number also works. The stored id afterwards is the account's
		// 87654321, so it comes from the server's reply, not from the typed text.
		assertEquals(str(R.string.switch_user_tip) + "|" + str(R.string.switch_user_success),
				submit(ok, acc, "13900000000", pwd, "654321"));
		assertEquals("87654321", AppPreference.getUserId());
		assertEquals("13900000000", AppPreference.getMyNum());
		assertEquals("654321", AppPreference.getPassword());
		// On success the screen sends a broadcast with this action and finishes itself.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "switch_success_to_main".equals(i.getAction())));
		assertTrue(mA.isFinishing());
	}

	@Test
	public void addRecommenderNeedsEightCharsAndShowsAnswer() {
		open(R.id.user_center_add_recommeder, RecommmendActivity.class);
		int ok = R.id.recommend_ok, id = R.id.recommend_entry;
		// Seven characters fail the local length check. Eight unknown characters pass it and get
		// the server's refusal.
		assertEquals(str(R.string.recommended_illegal_entry) + "|" + str(R.string.recommended_illegal_msg),
				submit(ok, id, "8765432"));
		assertEquals(str(R.string.game_exchange_title) + "|推荐人账号不存在", submit(ok, id, "11111111"));
		assertEquals(str(R.string.recommended_success) + "|" + str(R.string.recommended_message),
				submit(ok, id, "87654321"));
		// The server's record holds the referrer, so the success dialog is not the only proof.
		assertEquals("87654321", server.account("12345678").referer);
	}

	@Test
	public void exchangeAntsChecksConfirmsAndShowsResult() {
		open(R.id.user_center_exchange, ExchangeAntActivtiy.class);
		int ok = R.id.exchange_btn, n = R.id.exchange_entry;
		String illegal = str(R.string.recommended_illegal_entry) + "|";
		// Empty and zero are both rejected locally, each with its own message.
		assertEquals(illegal + str(R.string.game_exchange_message), submit(ok, n, ""));
		assertEquals(illegal + str(R.string.game_exchange_meaning), submit(ok, n, "0"));
		// Five first brings a confirmation dialog, which submit's ok() confirms. The exchange
		// result then arrives in a further dialog, read with shown().
		assertEquals(str(R.string.game_exchange_title) + "|" + str(R.string.game_exchange_choice_opportunity),
				submit(ok, n, "5"));
		assertEquals(str(R.string.game_exchange_success) + "|您已成功兑换5个蚁兵", UserCentreTest.shown());
		assertEquals(5, server.account("12345678").ants);
	}

	@Test
	public void feedbackChecksEmailAndLengthThenThanks() {
		open(R.id.user_center_suggest, SuggestionActivity.class);
		int ok = R.id.suggest_commit, mail = R.id.suggest_user_email, text = R.id.suggest_content;
		// The checks come in this order: empty address, malformed address, content under five
		// characters, and only then the request.
		assertEquals("提示|邮箱地址不能为空.", submit(ok, mail, "", text, "很好用的软件"));
		assertEquals("提示|请输入正确的邮箱地址.", submit(ok, mail, "a@b", text, "很好用的软件"));
		assertEquals("长度不符|输入内容5个字以上,能更确切表达您的建议.", submit(ok, mail, "ab@qq.com", text, "好用"));
		assertEquals("成功提交|感谢您的参与", submit(ok, mail, "ab@qq.com", text, "很好用的软件"));
		// lastRequest gives the JSON body of the latest feedback call, where the address sits
		// under req.mail.
		assertEquals("ab@qq.com", server.lastRequest("feedback").optJSONObject("req").optString("mail"));
	}

	/**
	 * The real tab shadows make the tab host actually start its tab activities, so the more tab's
	 * screen exists and its item can be clicked.
	 */
	@Test
	@Config(shadows = { RealTabShadows.RealTabActivity.class, RealTabShadows.RealTabHost.class,
			RealTabShadows.RealTabSpec.class, RealTabShadows.NoSdkSandboxActivities.class })
	public void modifyPasswordFromUserCentreChecksThenChangesOnServer() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getTabHost().setCurrentTabByTag("more");
		// The more tab's activity is fetched by its tag from the activity group's
		// LocalActivityManager.
		main.getLocalActivityManager().getActivity("more").findViewById(R.id.more_item_modify_password).performClick();
		Intent i = started();
		assertEquals(ModifyPwdActivity.class.getName(), i.getComponent().getClassName());
		mA = Robolectric.buildActivity(ModifyPwdActivity.class, i).setup().get();
		int ok = R.id.modify_ok_button, old = R.id.modify_pwd_old, first = R.id.modify_pwd_first_input,
				second = R.id.modify_pwd_second_input;
		// Local checks come first: an empty field, then a new password under six characters, then
		// two entries that differ.
		assertEquals("提示|输入不可以为空!", submit(ok, old, "", first, "abcdef", second, "abcdef"));
		assertEquals("提示|请输入6到12位的新密码!", submit(ok, old, "123456", first, "abc", second, "abc"));
		assertEquals("提示|您的输入有误,请再次输入!", submit(ok, old, "123456", first, "abcdef", second, "abcdeg"));
		// A wrong old password passes the local checks and is refused by the server.
		assertEquals(str(R.string.tip) + "|原密码错误", submit(ok, old, "999999", first, "abcdef", second, "abcdef"));
		assertEquals("提示|^_^修改密码成功!", submit(ok, old, "123456", first, "abcdef", second, "abcdef"));
		// Success changes both the server's stored password and the one the app keeps in its
		// preferences.
		assertEquals("abcdef", server.account("12345678").pwd);
		assertEquals("abcdef", AppPreference.getPassword());
	}
}
