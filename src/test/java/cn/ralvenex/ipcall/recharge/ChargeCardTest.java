/*
 * Tests the card-charge screen reached from the choose screen, its spinner of payment kinds, and
 * the rows that open web pages with the stored id and password. Each test starts from an account
 * with balance 5.0 on the test server, with the same id and password in preferences. The full-form
 * test checks that the server got the serial and password and left the balance as it was. The
 * empty-field test checks that no charge request is sent.
 */
package cn.ralvenex.ipcall.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.ServerTestBase;
import cn.ralvenex.ipcall.activity.ChargeActivity;
import cn.ralvenex.ipcall.activity.ChooseChargeActivity;
import cn.ralvenex.ipcall.activity.UnionPayActivity;
import cn.ralvenex.ipcall.activity.UserGuideActivtiy;
import cn.ralvenex.ipcall.application.AppPreference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ChargeCardTest extends ServerTestBase {
	/**
	 * Expected page address; its userid and pwd must match the values stored in account().
	 */
	static final String MORE = "http://pay.vendor.example/czwap/r.aspx?userid=10001&pwd=123456";

	@Before
	public void account() {
		server.addAccount("10001", "123456", "13800000000", 5.0);
		AppPreference.putUserId("10001");
		AppPreference.putPassword("123456");
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String message(Dialog d) {
		// Returns null for a null dialog or one without a message view, so it can be polled before
		// any dialog exists.
		TextView t = d == null ? null : (TextView) d.findViewById(R.id.message);
		return t == null ? null : t.getText().toString();
	}

	/**
	 * Opens the card screen through the choose screen's row, so it gets the same intent a tap
	 * would give; the first card kind is shown by default.
	 */
	ChargeActivity openUnionCard() {
		ChooseChargeActivity choose = Robolectric.buildActivity(ChooseChargeActivity.class).setup().get();
		choose.findViewById(R.id.charge_union_layout).performClick();
		Intent next = shadowOf(choose).getNextStartedActivity();
		assertEquals(ChargeActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(ChargeActivity.class, next).setup().get();
	}

	@Test
	public void fullCardFormReachesServerAndShowsUnpaidAnswer() {
		ChargeActivity charge = openUnionCard();
		assertEquals("联通充值卡", text(charge, R.id.charge_title));
		assertEquals(charge.getString(R.string.charge_union_info), text(charge, R.id.charge_tip_text));
		((EditText) charge.findViewById(R.id.charge_serial_number_editview)).setText("1234567890123");
		((EditText) charge.findViewById(R.id.charge_password_editview)).setText("9876543210987");
		charge.findViewById(R.id.charge_ok_button).performClick();
		// Polls until the server's unpaid text shows; message returns null or other text until
		// then.
		await("server answer", () -> "充值卡未付款，充值未成功".equals(message(ShadowDialog.getLatestDialog())));
		JSONObject req = server.lastRequest("charge").optJSONObject("req");
		assertEquals("1234567890123", req.optString("num"));
		assertEquals("9876543210987", req.optString("pwd"));
		// The balance stays at 5.0 because the card is not paid.
		assertEquals(5.0, server.account("10001").balance, 1e-9);
	}

	@Test
	public void emptyFieldGivesErrorDialogAndSendsNothing() {
		ChargeActivity charge = openUnionCard();
		((EditText) charge.findViewById(R.id.charge_serial_number_editview)).setText("1234567890123");
		// Only the serial is filled, so the empty password field brings up the error dialog.
		charge.findViewById(R.id.charge_ok_button).performClick();
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(charge.getString(R.string.exception), ((TextView) d.findViewById(R.id.dialog_title)).getText().toString());
		assertEquals(charge.getString(R.string.error_info), message(d));
		// The positive button must dismiss the dialog.
		d.findViewById(R.id.positive_Button).performClick();
		assertTrue(!d.isShowing());
		assertNull(server.lastRequest("charge"));
	}

	/**
	 * Each pick builds a fresh card screen, because several positions finish the activity.
	 */
	ChargeActivity pick(int index) {
		ChargeActivity charge = openUnionCard();
		((Spinner) charge.findViewById(R.id.charge_spinner)).setSelection(index);
		idle();
		return charge;
	}

	@Test
	public void spinnerSwitchesCardKindAndJumps() {
		// Position 2 switches the form to the second card kind in place and keeps the screen open.
		// Position 4 starts UnionPayActivity and position 5 opens the more-options address; both
		// finish the card screen.
		ChargeActivity charge = pick(2);
		assertEquals("电信充值卡", text(charge, R.id.charge_title));
		assertEquals(charge.getString(R.string.charge_telecom_info), text(charge, R.id.charge_tip_text));
		assertTrue(!charge.isFinishing());

		charge = pick(3); // no secure-pay service: the install hint
		assertEquals(charge.getString(R.string.confirm_install_hint), message(ShadowDialog.getLatestDialog()));

		charge = pick(4);
		assertEquals(UnionPayActivity.class.getName(), shadowOf(charge).getNextStartedActivity().getComponent().getClassName());
		assertTrue(charge.isFinishing());

		charge = pick(5);
		assertEquals(MORE, shadowOf(charge).getNextStartedActivity().getDataString());
		assertTrue(charge.isFinishing());
	}

	@Test
	public void moreRowsOpenBrowserWithIdAndPassword() {
		ChooseChargeActivity choose = Robolectric.buildActivity(ChooseChargeActivity.class).setup().get();
		choose.findViewById(R.id.charge_more_layout).performClick();
		Intent web = shadowOf(choose).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(MORE, web.getDataString());

		// The user center's row opens a different page, passing the same id and password as uid
		// and pwd.
		UserGuideActivtiy user = Robolectric.buildActivity(UserGuideActivtiy.class).setup().get();
		user.findViewById(R.id.user_center_exciting).performClick();
		assertEquals("http://pay.vendor.example/billing/billing.aspx?uid=10001&pwd=123456",
				shadowOf(user).getNextStartedActivity().getDataString());
	}
}
