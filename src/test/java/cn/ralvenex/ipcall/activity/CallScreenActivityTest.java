package cn.ralvenex.ipcall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.ServerTestBase;
import cn.ralvenex.ipcall.application.AppPreference;
import cn.ralvenex.ipcall.provider.CallLogDbHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class CallScreenActivityTest extends ServerTestBase {

	/**
	 * Scans every call-log row for the number and closes the cursor on every path, including an
	 * early match.
	 */
	static boolean logged(String number) {
		Cursor c = CallLogDbHelper.getLogsDb().fetchAlllogs();
		try {
			while (c.moveToNext()) {
				if (number.equals(c.getString(c.getColumnIndexOrThrow("number")))) {
					return true;
				}
			}
			return false;
		} finally {
			c.close();
		}
	}

	@Test
	public void callFromDialerReachesServerAndCallLog() {
		// Registers the account on the server and stores the same id, password and own number in
		// the app, so the call request carries matching credentials.
		server.addAccount("80001", "pw", "13800000001", 10);
		AppPreference.putUserId("80001");
		AppPreference.putPassword("pw");
		AppPreference.putMyNum("13800000001");
		TwelveKeyDialer dialer = Robolectric.buildActivity(TwelveKeyDialer.class).setup().get();
		// Eleven key presses spell 13912345678, the number later checked in the request and in the
		// log.
		int[] keys = { R.id.n1, R.id.n3, R.id.n9, R.id.n1, R.id.n2, R.id.n3, R.id.n4, R.id.n5,
				R.id.n6, R.id.n7, R.id.n8 };
		for (int id : keys) {
			dialer.findViewById(id).performClick();
		}
		dialer.findViewById(R.id.keypad_call).performClick();
		// Pressing call only starts CallScreenActivity; the test then builds it from that same
		// intent.
		Intent started = shadowOf(dialer).getNextStartedActivity();
		assertEquals(CallScreenActivity.class.getName(), started.getComponent().getClassName());

		CallScreenActivity call = Robolectric.buildActivity(CallScreenActivity.class, started).setup().get();
		await("call request", () -> server.lastRequest("call") != null);
		JSONObject req = server.lastRequest("call").optJSONObject("req");
		assertEquals("13912345678", req.optString("called"));
		assertEquals("13800000001", req.optString("caller"));
		assertTrue(logged("13912345678"));
		TextView status = (TextView) call.findViewById(R.id.calling_text);
		// The status text should show the caller's number once the server answers.
		await("answer shown", () -> status.getText().toString().contains("13800000001"));
	}

	@Test
	public void callWithoutOwnNumberAsksForIt() {
		AppPreference.putMyNum("");
		Intent intent = new Intent().putExtra("called_num", "13912345678");
		CallScreenActivity call = Robolectric.buildActivity(CallScreenActivity.class, intent).setup().get();
		idle();
		Dialog asked = ShadowDialog.getLatestDialog();
		assertTrue(asked.isShowing());
		assertEquals(call.getString(R.string.twele_answer_calling),
				((TextView) asked.findViewById(R.id.dialog_title)).getText().toString());
		// Without an own number, no call request has been sent yet.
		assertNull(server.lastRequest("call"));

		((EditText) ((ViewGroup) asked.findViewById(R.id.child_view)).getChildAt(0)).setText("13800000009");
		asked.findViewById(R.id.positive_Button).performClick();
		await("call request", () -> server.lastRequest("call") != null);
		assertEquals("13800000009", server.lastRequest("call").optJSONObject("req").optString("caller"));
		// The number typed in the dialog is used as the caller and also saved as the own number.
		assertEquals("13800000009", AppPreference.getMyNum());
	}

	@Test
	public void badNumberIsRefused() {
		Intent intent = new Intent().putExtra("called_num", "12a");
		CallScreenActivity call = Robolectric.buildActivity(CallScreenActivity.class, intent).setup().get();
		TextView status = (TextView) call.findViewById(R.id.calling_text);
		// 12a is not all digits, so the status shows the error text and the cancel button is still
		// present.
		assertEquals(call.getString(R.string.called_number_err), status.getText().toString());
		assertNotNull(call.findViewById(R.id.call_screen_cancel_btn));
	}
}
