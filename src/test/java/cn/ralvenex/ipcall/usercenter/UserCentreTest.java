/*
 * Drives the user-centre screen through Robolectric against the local operator server that
 * ServerTestBase starts. Each test clicks a row and reads back what it produces: a dialog, a
 * toast, a started intent or the account stored on the server. The static helpers click, shown, ok
 * and started are also used by UserScreensTest. They expect each shown dialog to be closed with ok
 * before the next click, because shown waits on whichever dialog is latest and still showing.
 */
package cn.ralvenex.ipcall.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.ServerTestBase;
import cn.ralvenex.ipcall.activity.UserGuideActivtiy;
import cn.ralvenex.ipcall.application.AppPreference;
import cn.ralvenex.ipcall.util.ResourceUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The user-centre tab's rows, each clicked as a user does; helpers shared by the sub-screen tests. */
public class UserCentreTest extends ServerTestBase {

	UserGuideActivtiy mUc;

	@Before
	public void signIn() {
		server.addAccount("12345678", "123456", "13800000000", 8.5);
		AppPreference.putUserId("12345678");
		AppPreference.putPassword("123456");
		// setup() takes the activity through create, start and resume, so its rows are laid out
		// and clickable.
		mUc = Robolectric.buildActivity(UserGuideActivtiy.class).setup().get();
	}

	/**
	 * Gives null when there is no dialog, when it is no longer showing or when it lacks that view.
	 * This is what lets shown() wait for a fresh dialog after ok() has closed the previous one.
	 */
	static String text(Dialog d, int id) {
		TextView t = d == null || !d.isShowing() ? null : (TextView) d.findViewById(id);
		return t == null ? null : t.getText().toString();
	}

	/** Clicks the view, waits for a message dialog (past any progress) and returns "title|message". */
	static String click(Activity a, int id) {
		a.findViewById(id).performClick();
		return shown();
	}

	/**
	 * A missing title view puts the word "null" into the result, since string concatenation turns
	 * null into that text. If no message appears within ServerTestBase.await's ten seconds, the
	 * test fails.
	 */
	static String shown() {
		await("a dialog", () -> text(ShadowDialog.getLatestDialog(), R.id.message) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		return text(d, R.id.dialog_title) + "|" + text(d, R.id.message);
	}

	/**
	 * Throws NullPointerException if no dialog has been shown or if it has no positive button.
	 */
	static void ok() {
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_Button).performClick();
	}

	/**
	 * Removes the intent from Robolectric's queue of started activities, so each call returns the
	 * next one, and null when none is left.
	 */
	static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	String str(int id) {
		return mUc.getString(id);
	}

	@Test
	public void answerNumberRowChecksTheFormat() {
		// The short entry is rejected with a toast and the eleven-digit one is saved. The toast
		// assertion after the loop passes only if the valid entry raises no later toast.
		for (String num : new String[] { "12345", "13912345678" }) {
			click(mUc, R.id.user_center_answer_number);
			Dialog d = ShadowDialog.getLatestDialog();
			((EditText) ((ViewGroup) d.findViewById(R.id.child_view)).getChildAt(0)).setText(num);
			ok();
		}
		assertEquals(str(R.string.number_format_err), ShadowToast.getTextOfLatestToast());
		assertEquals("13912345678", AppPreference.getMyNum());
	}

	@Test
	public void balanceButtonAndRowShowBalanceAndId() {
		assertEquals(str(R.string.userId) + "12345678",
				((TextView) mUc.findViewById(R.id.user_center_sub_usrID)).getText().toString());
		for (int id : new int[] { R.id.charge_button, R.id.user_center_balance }) {
			// addAccount's balance of 8.5 is shown with two decimals, and both the charge button
			// and the balance row give the same dialog.
			assertEquals(str(R.string.balance) + "|8.50", click(mUc, id));
			ok();
		}
	}

	@Test
	public void clearAccountInfoAfterConfirming() {
		AppPreference.putMyNum("13800000000");
		// ok() here confirms the clearing. Afterwards the id and own number read back as empty
		// strings, not null.
		click(mUc, R.id.user_center_clear_info);
		ok();
		assertEquals("账号信息已清除", ShadowToast.getTextOfLatestToast());
		assertEquals("", AppPreference.getUserId());
		assertEquals("", AppPreference.getMyNum());
	}

	@Test
	public void serviceRowDialsTheServiceNumber() {
		// No dialog here: the row starts a call intent at once, so it is read straight from
		// started().
		mUc.findViewById(R.id.user_center_consulting_service).performClick();
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + AppPreference.getServiceCallNum(), call.getDataString());
	}

	@Test
	public void showNumberFetchesShowsAndSavesTheChoice() {
		mUc.findViewById(R.id.user_center_show_number).performClick();
		// The choice dialog is recognised by its radio button rather than by a message view, so
		// click() is not used. The account as added starts with number display open.
		await("choice", () -> ShadowDialog.getLatestDialog().findViewById(R.id.show_number_open) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(((RadioButton) d.findViewById(R.id.show_number_open)).isChecked());
		assertEquals("来电显示已开启，对方可看到您的号码",
				((TextView) d.findViewById(R.id.show_number_declare)).getText().toString());
		((RadioButton) d.findViewById(R.id.show_number_close)).setChecked(true);
		ok();
		assertEquals(str(R.string.tip) + "|已关闭显示号码", shown());
		// Choosing close and confirming goes to the server, which stores "0" as the account's
		// business value.
		assertEquals("0", server.account("12345678").business);
	}

	@Test
	public void antRowsShowServerTextAndDeclaration() {
		// Changed directly on the server's account record, so the count shown must come from the
		// server's answer.
		server.account("12345678").ants = 3;
		assertEquals(str(R.string.game_query_result) + "|您的蚂蚁军团共有3只蚂蚁\n推荐的好友：无",
				click(mUc, R.id.user_center_ant_amount));
		ok();
		assertEquals(str(R.string.game_corp_records) + "|暂无记录", click(mUc, R.id.user_center_ant_logs));
		ok();
		assertEquals(str(R.string.game_declare) + "|" + raw(R.raw.activity_declare),
				click(mUc, R.id.user_center_declare));
	}

	/**
	 * Reads the same raw resource the app shows, so the expected text follows any change to that
	 * file.
	 */
	String raw(int id) {
		return new ResourceUtils(mUc).getStringFromRawResource(id);
	}

	@Test
	public void updateRowReportsOffersAndForces() {
		// With no newer version set on the server, the row only shows a toast, so the wait is on
		// the toast text rather than a dialog.
		mUc.findViewById(R.id.user_center_update).performClick();
		await("latest", () -> "当前版本已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		server.setLatestVersion("9.0", false);
		// External storage is reported mounted before the offer is accepted, ahead of the download
		// step that follows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(str(R.string.new_version_hint) + "|发现新版本9.0，请升级", click(mUc, R.id.user_center_update));
		ok();
		// peek leaves the intent queued, so started() below still returns the download intent.
		await("download", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals("application/vnd.android.package-archive", started().getType());

		// A forced update appears as a platform AlertDialog, read through ShadowAlertDialog rather
		// than the dialog helpers above.
		server.setLatestVersion("9.1", true);
		mUc.findViewById(R.id.user_center_update).performClick();
		await("forced", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("发现新版本9.1，请升级", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void partnerAboutHelpShowTheirTexts() {
		assertEquals(str(R.string.setting_about_partener) + "|" + raw(R.raw.partener_txt),
				click(mUc, R.id.user_center_partener));
		ok();
		assertEquals(str(R.string.about_about) + "|" + raw(R.raw.about_txt), click(mUc, R.id.user_center_about));
		ok();
		assertEquals(str(R.string.setting_about_help) + "|" + raw(R.raw.help_txt), click(mUc, R.id.user_center_help));
	}
}
