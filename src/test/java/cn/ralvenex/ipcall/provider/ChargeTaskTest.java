package cn.ralvenex.ipcall.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.ServerTestBase;
import cn.ralvenex.ipcall.application.AppPreference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ChargeTaskTest extends ServerTestBase {

	String mUnionPay;
	String mFinish;
	Activity mAct;

	@Before
	public void account() {
		server.addAccount("70001", "pw", "13800000002", 1);
		AppPreference.putUserId("70001");
		AppPreference.putPassword("pw");
		mAct = Robolectric.buildActivity(Activity.class).setup().get();
	}

	ChargeTask charge(String serial, String pwd, String payType, String money) {
		return new ChargeTask(mAct).execute(serial, pwd, payType, money, new ChargeTask.CallTaskListener() {
			@Override
			public void onChargeFinish(String code, String msg) {
				mFinish = code;
			}

			@Override
			public void unionPay(String payReq) {
				mUnionPay = payReq;
			}

			@Override
			public void onInputMyNum() {
			}

			@Override
			public void onCancel() {
			}
		});
	}

	@Test
	public void unpaidCardShowsServerReason() {
		charge("1234567890123", "9876543210987", "1", "0");
		await("reason shown", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			TextView msg = d == null ? null : (TextView) d.findViewById(R.id.message);
			return msg != null && d.isShowing() && "充值卡未付款，充值未成功".equals(msg.getText().toString());
		});
		assertNull(mFinish);
		assertEquals(1.0, server.account("70001").balance, 1e-9);
	}

	@Test
	public void unionPayGetsPayRequest() {
		charge("", "", "2", "50");
		await("union pay", () -> mUnionPay != null);
		assertEquals(ChargeRequest.payReq, mUnionPay);
		assertTrue(mUnionPay.contains("<merchantOrderId>2"));
		assertEquals(1.0, server.account("70001").balance, 1e-9);
	}
}
