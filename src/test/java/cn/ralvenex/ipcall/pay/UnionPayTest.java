/*
 * Drives the bank-card charge path end to end against the test server. The choose screen starts
 * UnionPayActivity for a result, and its OK button sends a charge request. The app then starts
 * PluginActivity with an XML pay request. The test reads that request, checks that the server saw
 * paytype 2 and paymoney 50, and checks the signature. It then feeds the plug-in's result back to
 * the pay screen and expects the plug-in's unpaid text in a dialog.
 */
package cn.ralvenex.ipcall.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.ServerTestBase;
import cn.ralvenex.ipcall.activity.ChooseChargeActivity;
import cn.ralvenex.ipcall.activity.UnionPayActivity;
import cn.ralvenex.ipcall.application.AppPreference;

import com.ralsadex.hyt.unionpay.plugin.PluginActivity;

import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class UnionPayTest extends ServerTestBase {

	/**
	 * Returns the text between the first matching opening and closing tag, and fails the test,
	 * naming the tag, when there is none. The group stops at the next '<', so a tag with nested
	 * tags does not match.
	 */
	static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
		assertTrue(name, m.find());
		return m.group(1);
	}

	/**
	 * Builds lower-case hex SHA-1 of the UTF-8 bytes; %02x keeps leading zeros, so each of the 20
	 * digest bytes gives two characters, 40 in all.
	 */
	static String sha1(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	@Test
	public void serverOrderGoesToPluginAndUnpaidIsShown() throws Exception {
		server.addAccount("10001", "123456", "13800000000", 5.0);
		AppPreference.putUserId("10001");
		AppPreference.putPassword("123456");
		ChooseChargeActivity choose = Robolectric.buildActivity(ChooseChargeActivity.class).setup().get();
		choose.findViewById(R.id.union_pay_layout).performClick();
		Intent next = shadowOf(choose).getNextStartedActivityForResult().intent;
		assertEquals(UnionPayActivity.class.getName(), next.getComponent().getClassName());

		UnionPayActivity pay = Robolectric.buildActivity(UnionPayActivity.class, next).setup().get();
		((Spinner) pay.findViewById(R.id.union_pay_charge_spinner_amount)).setSelection(2);
		pay.findViewById(R.id.union_pay_charge_ok_button).performClick();
		ShadowActivity shadow = shadowOf(pay);
		// The plug-in starts only after the server answers, so the test waits for it with peek and
		// only then takes it off the queue with get.
		await("plug-in started", () -> shadow.peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		assertEquals(PluginActivity.class.getName(), started.intent.getComponent().getClassName());

		JSONObject req = server.lastRequest("charge").getJSONObject("req");
		assertEquals("2", req.getString("paytype"));
		assertEquals("50", req.getString("paymoney"));
		String payReq = started.intent.getStringExtra(PluginActivity.EXTRA_PAY_REQ);
		String merchantId = tag(payReq, "merchantId");
		String orderId = tag(payReq, "merchantOrderId");
		String time = tag(payReq, "merchantOrderTime");
		assertEquals("100000000000001", merchantId);
		// The order time must be 14 digits, and the order id must begin with that time.
		assertTrue(payReq, time.matches("\\d{14}") && orderId.startsWith(time));
		// The signature hashes merchant id, order id, time and the amount with two decimals; a fee
		// of 50 becomes "50.00".
		assertEquals(sha1(merchantId + orderId + time + "50.00"), tag(payReq, "sign"));
		server.markPaid(orderId);
		// Marking the order paid raises the balance from 5.0 to 55.0, which shows the server holds
		// the order under that id.
		assertEquals(55.0, server.account("10001").balance, 0.001);

		Activity plugin = Robolectric.buildActivity(PluginActivity.class, started.intent).create().get();
		// The plug-in finishes during creation; its result code and intent are then delivered by
		// hand to the pay screen.
		assertTrue(plugin.isFinishing());
		shadow.receiveResult(started.intent, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message);
		assertEquals(PluginActivity.UNPAID, message.getText().toString());
	}
}
