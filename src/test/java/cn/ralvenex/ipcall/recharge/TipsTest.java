/*
 * Checks where the money-saving tips come from, both on the choose screen and in the user center's
 * dialog. A built-in text starting with RAW shows until the server sends tips; after that, the
 * stored server text shows. A second test checks that, after a first start has stored tips from
 * the server, the next start of MainActivity shows a new latest-offer dialog and clears the
 * new-message flag.
 */
package cn.ralvenex.ipcall.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.ServerTestBase;
import cn.ralvenex.ipcall.activity.ChooseChargeActivity;
import cn.ralvenex.ipcall.activity.MainActivity;
import cn.ralvenex.ipcall.activity.UserGuideActivtiy;
import cn.ralvenex.ipcall.application.AppPreference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class TipsTest extends ServerTestBase {
	/**
	 * The opening of the built-in tips text; only this prefix is compared.
	 */
	static final String RAW = "省钱小窍门:\n1. 长途";

	@Before
	public void account() {
		server.addAccount("10001", "123456", "13800000000", 5.0);
		AppPreference.putUserId("10001");
		AppPreference.putPassword("123456");
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the user center's tips row, checks the dialog title, and returns the dialog's
	 * message.
	 */
	static String favorable(UserGuideActivtiy user) {
		user.findViewById(R.id.user_center_favorable).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("省钱秘笈", ((TextView) d.findViewById(R.id.dialog_title)).getText().toString());
		return ((TextView) d.findViewById(R.id.message)).getText().toString();
	}

	@Test
	public void rowsShowRawTipsUntilServerSendsSome() {
		ChooseChargeActivity choose = Robolectric.buildActivity(ChooseChargeActivity.class).setup().get();
		assertTrue(text(choose, R.id.charge_new_privilege_info).startsWith(RAW));
		UserGuideActivtiy user = Robolectric.buildActivity(UserGuideActivtiy.class).setup().get();
		assertTrue(favorable(user).startsWith(RAW));

		// The server text uses full-width digits; the screens must show them as ASCII digits,
		// "100" and "50".
		server.setTips(3, "充值１００送５０");
		// Tips are stored in preferences once the balance answer arrives, so the wait below is on
		// that stored text.
		user.findViewById(R.id.charge_button).performClick(); // the balance query brings the tips
		await("tips stored", () -> AppPreference.getMoneySaveSecret().length() > 0);
		assertEquals("充值100送50", favorable(user));
		choose = Robolectric.buildActivity(ChooseChargeActivity.class).setup().get();
		assertEquals("充值100送50", text(choose, R.id.charge_new_privilege_info));
	}

	@Test
	public void higherMverRaisesDialogOnSecondStartOfDay() {
		server.setTips(2, "本周充值加赠");
		// The first start fetches and stores the tips; the dialog checked is the one shown on the
		// second start, which must differ from the first.
		Robolectric.buildActivity(MainActivity.class).setup();
		await("tips stored", () -> AppPreference.getMoneySaveSecret().length() > 0);
		Dialog first = ShadowDialog.getLatestDialog();

		Robolectric.buildActivity(MainActivity.class).setup();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d != first && d.isShowing());
		assertEquals("最新优惠", ((TextView) d.findViewById(R.id.dialog_title)).getText().toString());
		assertEquals("本周充值加赠", ((TextView) d.findViewById(R.id.message)).getText().toString());
		// Showing the offer dialog clears the new-message flag.
		assertTrue(!AppPreference.IsNewMsg());
	}
}
