/*
 * Checks the secure-pay row of the charge screen with the pay service package absent and then
 * present. When no package is installed, a click shows the install-hint dialog and starts no
 * activity. Once a package with the stub's name is registered, the click opens AlixPayActivity.
 * Submitting that screen hands the stub an order string built from the stored user id and the
 * chosen amount, and the stub's unpaid answer then shows as the dialog message.
 */
package cn.ralvenex.ipcall.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.Spinner;
import android.widget.TextView;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.ServerTestBase;
import cn.ralvenex.ipcall.activity.AlixPayActivity;
import cn.ralvenex.ipcall.activity.ChooseChargeActivity;
import cn.ralvenex.ipcall.application.AppPreference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stub.alipay.SecurePayService;

public class AlixPayTest extends ServerTestBase {
	ChooseChargeActivity mChoose;

	@Before
	public void openRechargeTab() {
		// The user id is stored before the activity is built, so the order string can begin with
		// user_id="10001".
		AppPreference.putUserId("10001");
		mChoose = Robolectric.buildActivity(ChooseChargeActivity.class).setup().get();
	}

	/**
	 * Reads the text of the view with id message inside a dialog; both tests compare it with an
	 * expected answer.
	 */
	static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
	}

	@Test
	public void serviceAbsentShowsInstallDialogAndOpensNothing() {
		mChoose.findViewById(R.id.charge_alipay_layout).performClick();
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(mChoose.getString(R.string.confirm_install_hint), message(dialog));
		assertNull(shadowOf(mChoose).getNextStartedActivity());
	}

	@Test
	public void serviceInstalledGetsOrderAndAnswersUnpaid() {
		PackageInfo info = new PackageInfo();
		info.packageName = SecurePayService.PACKAGE_NAME;
		// Registering a package under the stub's name makes the click open the pay screen instead
		// of the install dialog.
		shadowOf(mChoose.getPackageManager()).installPackage(info);

		mChoose.findViewById(R.id.charge_alipay_layout).performClick();
		Intent next = shadowOf(mChoose).getNextStartedActivity();
		assertEquals(AlixPayActivity.class.getName(), next.getComponent().getClassName());

		AlixPayActivity pay = Robolectric.buildActivity(AlixPayActivity.class, next).setup().get();
		((Spinner) pay.findViewById(R.id.alipay_charge_spinner_amount)).setSelection(2);
		pay.findViewById(R.id.alipay_charge_ok_button).performClick();
		idle();

		// Spinner position 2 gives a total fee of 50, which the ends-with check pins down.
		String order = SecurePayService.lastOrder();
		assertTrue(order, order.startsWith("user_id=\"10001\"&"));
		assertTrue(order, order.endsWith("&total_fee=\"50\""));
		assertEquals(SecurePayService.UNPAID, message(ShadowDialog.getLatestDialog()));
	}
}
