/*
 * Drives the twelve-key dialer by clicking its digit buttons and reading its views. It covers
 * number formatting and editing, and matching typed digits against contacts' initials, full pinyin
 * and numbers, with the matched part highlighted. It also covers the switch between in-app and
 * system calling and the answer-number setting. Inside MainActivity's tabs, it covers the
 * find-password broadcast and the daily version check against the test server. The helpers press,
 * openList, openRow and assertSpan keep each test short. The tab tests run with the RealTabShadows
 * shadows.
 */
package cn.ralvenex.ipcall.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.RealTabShadows;
import cn.ralvenex.ipcall.ServerTestBase;
import cn.ralvenex.ipcall.activity.CallScreenActivity;
import cn.ralvenex.ipcall.activity.MainActivity;
import cn.ralvenex.ipcall.activity.TwelveKeyDialer;
import cn.ralvenex.ipcall.application.AppPreference;
import cn.ralvenex.ipcall.contact.PhoneDataProvider;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DialerTest extends ServerTestBase {
	/**
	 * Indexed by digit value: KEYS[d] is the button for digit d, so press can map a character c to
	 * KEYS[c - '0'].
	 */
	static final int[] KEYS = { R.id.n0, R.id.n1, R.id.n2, R.id.n3, R.id.n4, R.id.n5, R.id.n6, R.id.n7,
			R.id.n8, R.id.n9 };

	static TwelveKeyDialer start() {
		return Robolectric.buildActivity(TwelveKeyDialer.class).setup().get();
	}

	/**
	 * Clicks one key per character, so digits must hold only the characters 0 to 9.
	 */
	static void press(TwelveKeyDialer d, String digits) {
		for (char c : digits.toCharArray()) {
			d.findViewById(KEYS[c - '0']).performClick();
		}
	}

	static String text(Object v) {
		return ((TextView) v).getText().toString();
	}

	/**
	 * Pops the next intent the app started, or null if none is queued.
	 */
	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void padTypesDashesDeletesClearsAndEnablesCall() {
		ActivityController<TwelveKeyDialer> c = Robolectric.buildActivity(TwelveKeyDialer.class).setup();
		TwelveKeyDialer d = c.get();
		View call = d.findViewById(R.id.keypad_call), del = d.findViewById(R.id.number_delete);
		press(d, "13");
		assertEquals("13", text(d.findViewById(R.id.number)));
		// Two digits leave the call button disabled; the third digit enables it.
		assertFalse(call.isEnabled());
		press(d, "8");
		assertTrue(call.isEnabled());
		press(d, "001380");
		// Dashes group the digits 3-4-rest. Nine digits, 138001380, show as 138-0013-80, and
		// eleven show as 138-0013-8000.
		assertEquals("138-0013-80", text(d.findViewById(R.id.number)));
		press(d, "00");
		assertEquals("138-0013-8000", text(d.findViewById(R.id.number)));
		call.performClick();
		Intent i = nextStarted();
		assertEquals(CallScreenActivity.class.getName(), i.getComponent().getClassName());
		// The intent carries the digits without their dashes.
		assertEquals("13800138000", i.getStringExtra("called_num"));
		del.performClick();
		del.performClick();
		assertEquals("138-0013-80", text(d.findViewById(R.id.number)));
		del.performClick();
		// Two deletes leave nine digits, which are still dashed. A third delete leaves eight,
		// shown with no dashes, so the grouping starts only at nine digits.
		assertEquals("13800138", text(d.findViewById(R.id.number)));
		// A long press clears the whole number, hides the delete button and disables the call
		// button again.
		del.performLongClick();
		assertEquals("", text(d.findViewById(R.id.number)));
		assertEquals(View.GONE, del.getVisibility());
		assertFalse(call.isEnabled());

		// leaving while a key's tone still sounds
		press(d, "1");
		c.pause();
		// Runs 200 ms of delayed main-looper work after the pause, so work queued by the key press
		// still executes, without error, on a paused screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	@Test
	public void digitsMatchInitialsPinyinAndNumbersAndATapCalls() {
		PhoneDataProvider.install();
		// The sort key alternates pinyin syllables with their characters; the typed digits are
		// matched against the keypad letters of the syllables.
		PhoneDataProvider.addContact("张三", "ZHANG 张 SAN 三", "13700137000");
		PhoneDataProvider.addContact("李四", "LI 李 SI 四", "13900139000");
		TwelveKeyDialer d = start();
		TextView count = d.findViewById(R.id.dial_show_number_result);
		// 9 is a Z key and 7 an S key, the initials of ZHANG SAN. So only 张三 matches, with both
		// characters highlighted (span 0 to 2).
		press(d, "97");
		assertEquals("1", text(count));
		assertSpan(openRow(count), R.id.dial_record_item_name, "张三", 0, 2);
		// With 972 typed, neither the initials nor either number match, so the result count is
		// hidden.
		press(d, "2");
		assertEquals(View.GONE, count.getVisibility());
		d.findViewById(R.id.number_delete).performClick();
		assertEquals("1", text(count));
		assertSpan(openRow(count), R.id.dial_record_item_name, "张三", 0, 2);
		d.findViewById(R.id.number_delete).performLongClick();
		// 94264 spells ZHANG (Z9 H4 A2 N6 G4), one full syllable, so only the first character is
		// highlighted (span 0 to 1).
		press(d, "94264");
		assertSpan(openRow(count), R.id.dial_record_item_name, "张三", 0, 1);
		d.findViewById(R.id.number_delete).performLongClick();
		// 0013 appears inside both numbers, giving two rows. In 13700137000 it sits at digits 3 to
		// 6, so the span is 3 to 7.
		press(d, "0013");
		assertEquals("2", text(count));
		View row = openRow(count);
		assertEquals("张三", text(row.findViewById(R.id.dial_record_item_name)));
		assertSpan(row, R.id.dial_record_item_number, "13700137000", 3, 7);
		// Tapping a result row calls its number and passes the contact's name.
		row.performClick();
		Intent i = nextStarted();
		assertEquals("13700137000", i.getStringExtra("called_num"));
		assertEquals("张三", i.getStringExtra("called_name"));
	}

	@Test
	public void nineDigitsOfFullPinyinMatchAcrossTheDashes() {
		PhoneDataProvider.install();
		PhoneDataProvider.addContact("王小明", "WANG 王 XIAO 小 MING 明", "13500135000");
		PhoneDataProvider.addContact("李四", "LI 李 SI 四", "13900139000");
		TwelveKeyDialer d = start();
		TextView count = d.findViewById(R.id.dial_show_number_result);
		// 9264 spells WANG, 9426 spells XIAO and the final 6 begins MING. So all three characters
		// are highlighted (0 to 3), even though the last syllable is only started.
		press(d, "926494266");
		assertEquals("926-4942-66", text(d.findViewById(R.id.number)));
		assertSpan(openRow(count), R.id.dial_record_item_name, "王小明", 0, 3);
		// Removing the last 6 leaves WANG XIAO, so the highlight shrinks to 0 to 2, and typing 6
		// again restores it.
		d.findViewById(R.id.number_delete).performClick();
		assertSpan(openRow(count), R.id.dial_record_item_name, "王小明", 0, 2);
		press(d, "6");
		assertSpan(openRow(count), R.id.dial_record_item_name, "王小明", 0, 3);
	}

	@Test
	public void aNumberWithoutTheTypedDigitsIsNotListed() {
		PhoneDataProvider.install();
		PhoneDataProvider.addContact("刘德华", "LIU 刘 DE 德 HUA 华", "13698765432", "010-62345678");
		PhoneDataProvider.addContact("李四", "LI 李 SI 四", "13900139000");
		TwelveKeyDialer d = start();
		TextView count = d.findViewById(R.id.dial_show_number_result);
		// 8765 occurs only in 13698765432, at digits 4 to 7, which gives span 4 to 8. The
		// contact's other number, 010-62345678, lacks it, so the dialog lists just one row.
		press(d, "8765");
		assertEquals("1", text(count));
		ListView list = openList(count);
		assertEquals(1, list.getAdapter().getCount());
		assertSpan(list.getAdapter().getView(0, null, list), R.id.dial_record_item_number, "13698765432", 4, 8);
	}

	/** Opens the result dialog from the count; returns its list. */
	static ListView openList(TextView count) {
		count.performClick();
		// The result dialog is an AlertDialog whose custom view is the list itself.
		return (ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
	}

	/** Opens the result dialog from the count; returns its first row. */
	static View openRow(TextView count) {
		ListView list = openList(count);
		return list.getAdapter().getView(0, null, list);
	}

	static void assertSpan(View row, int id, String text, int start, int end) {
		Spanned s = (Spanned) ((TextView) row.findViewById(id)).getText();
		assertEquals(text, s.toString());
		// Only the first foreground-colour span is checked, and it must cover exactly start to
		// end.
		Object span = s.getSpans(0, s.length(), ForegroundColorSpan.class)[0];
		assertEquals(start, s.getSpanStart(span));
		assertEquals(end, s.getSpanEnd(span));
	}

	@Test
	public void modeSwitchFlipsLabelAndSystemModeSendsCallIntent() {
		TwelveKeyDialer d = start();
		TextView mode = d.findViewById(R.id.dial_switch);
		// The label names the current mode. Each click flips both the label and the stored
		// system-dial flag.
		assertEquals("必通拨号", text(mode));
		mode.performClick();
		assertEquals("系统拨号", text(mode));
		assertTrue(AppPreference.getSystemDial());
		press(d, "10086");
		d.findViewById(R.id.keypad_call).performClick();
		Intent i = nextStarted();
		// In system mode, the call goes out as ACTION_CALL with a tel: URI of the typed digits,
		// not through the in-app call screen.
		assertEquals(Intent.ACTION_CALL, i.getAction());
		assertEquals("tel:10086", i.getDataString());
		mode.performClick();
		assertEquals("必通拨号", text(mode));
		assertFalse(AppPreference.getSystemDial());
	}

	@Test
	public void answerNumberLabelStoresAGoodNumberAndRefusesABadOne() {
		AppPreference.putMyNum("13800138000");
		TwelveKeyDialer d = start();
		TextView label = d.findViewById(R.id.dial_prompt);
		assertEquals("接听号码：13800138000", text(label));
		// A 7-digit number is refused with a toast and the stored number is kept. The 11-digit
		// number after it is stored and shown in the label.
		enterAnswerNumber(label, "1380013");
		assertEquals("号码格式不正确", ShadowToast.getTextOfLatestToast());
		assertEquals("13800138000", AppPreference.getMyNum());
		enterAnswerNumber(label, "13912345678");
		assertEquals("13912345678", AppPreference.getMyNum());
		assertEquals("接听号码：13912345678", text(label));
	}

	static void enterAnswerNumber(TextView label, String number) {
		// Opens the edit dialog from the label and types into the first child of its child_view
		// container. Then it presses OK and checks that the dialog closed, whether the number was
		// accepted or refused.
		label.performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		((EditText) ((ViewGroup) dlg.findViewById(R.id.child_view)).getChildAt(0)).setText(number);
		dlg.findViewById(R.id.positive_Button).performClick();
		assertFalse(dlg.isShowing());
	}

	@Test
	@Config(shadows = { RealTabShadows.RealTabActivity.class, RealTabShadows.RealTabHost.class,
			RealTabShadows.RealTabSpec.class, RealTabShadows.NoSdkSandboxActivities.class })
	public void findPasswordPutsZerosOnTheDialerTab() {
		MainActivity main = startMain();
		TabHost host = main.getTabHost();
		host.setCurrentTabByTag("more");
		// The broadcast switches to the dialer tab from another tab and fills in four zeros.
		main.sendBroadcast(new Intent(MainActivity.FROM_SETTING_TO_DIALER));
		idle();
		assertEquals("dialer", host.getCurrentTabTag());
		TwelveKeyDialer d = (TwelveKeyDialer) main.getLocalActivityManager().getActivity("dialer");
		assertEquals("0000", text(d.findViewById(R.id.number)));
	}

	static MainActivity startMain() {
		// Each call creates and resumes a new MainActivity; the version test calls it repeatedly
		// to act as separate app starts.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	@Config(shadows = { RealTabShadows.RealTabActivity.class, RealTabShadows.RealTabHost.class,
			RealTabShadows.RealTabSpec.class, RealTabShadows.NoSdkSandboxActivities.class })
	public void dailyCheckStoresVersionHintForNextStartAndForcesUpdate() {
		// The test server holds an account with these credentials. Storing them lets the start-up
		// check send the balance request awaited below.
		server.addAccount("12345678", "123456", "13800000000", 8.5);
		AppPreference.putUserId("12345678");
		AppPreference.putPassword("123456");
		// An optional 5.0 update: the first start stores its hint message but does not mark a
		// forced update.
		server.setLatestVersion("5.0", false);
		startMain();
		await("daily check", () -> server.lastRequest("balance") != null && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("发现新版本5.0，请升级", AppPreference.getNewVersionMsg());
		assertFalse(AppPreference.isForceUpdateMarked());
		startMain();
		// The second start shows the stored hint in a dialog. The third start opens no new dialog,
		// so the latest one is still the same object.
		Dialog hint = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本", text(hint.findViewById(R.id.dialog_title)));
		assertEquals("发现新版本5.0，请升级", text(hint.findViewById(R.id.message)));
		startMain();
		assertSame(hint, ShadowDialog.getLatestDialog());

		// Clearing the stored check date lets the check run again on the next start, and this time
		// 5.1 is flagged as forced.
		AppPreference.setCurrDate("");
		server.setLatestVersion("5.1", true);
		startMain();
		await("forced", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("发现新版本5.1，请升级", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(AppPreference.isForceUpdateMarked());
		// External storage is reported as mounted before the next start, whose forced-update
		// dialog leads to a download.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		startMain();
		Dialog forced = ShadowDialog.getLatestDialog();
		assertEquals("版本更新", text(forced.findViewById(R.id.dialog_title)));
		// The dialog has no negative button, so a forced update can only be accepted, and
		// accepting it clears the forced mark.
		assertEquals(null, forced.findViewById(R.id.negative_Button));
		forced.findViewById(R.id.positive_Button).performClick();
		assertFalse(AppPreference.isForceUpdateMarked());
		// The download runs off the main thread; it is finished when an intent with the Android
		// package-archive MIME type is started.
		await("download", () -> {
			Intent i = nextStarted();
			return i != null && "application/vnd.android.package-archive".equals(i.getType());
		});
	}
}
