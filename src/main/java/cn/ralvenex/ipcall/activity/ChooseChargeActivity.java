/*
 * Lists the recharge options as clickable layouts. The three card kinds open ChargeActivity with a
 * type, title and tip, while the other entries start UnionPayActivity, the web recharge page or
 * the AlixPay flow. MOBILE, UNION and TELECOM are the type values that ChargeActivity reads back.
 * The AlixPay entry first checks for a stored account; if there is none, it runs a BalanceTask
 * whose success leads to the same AlixPay check. Each onResume reattaches a scroll listener and
 * reloads the privilege text.
 */
package cn.ralvenex.ipcall.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.alixpay.MobileSecurePayHelper;
import cn.ralvenex.ipcall.application.AppPreference;
import cn.ralvenex.ipcall.provider.BalanceTask;
import cn.ralvenex.ipcall.util.ResourceUtils;
import cn.ralvenex.ipcall.util.TextFilterUtil;
import cn.ralvenex.ipcall.util.UserTask;

import com.umeng.analytics.MobclickAgent;

public class ChooseChargeActivity extends ExitActivity {
	public static final int MOBILE = 0;
	public static final int UNION = 1;
	public static final int TELECOM = 2;
	/**
	 * Current balance task, kept so onCancel can stop it.
	 */
	BalanceTask mRegiste;
	/**
	 * Target of showPrivilegeInfo; it is looked up in setupChargeEnty during onCreate, which runs
	 * before onResume uses it.
	 */
	TextView mPrompt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.charge_choose_activity);
		setupChargeEnty();

	}

	void getChargeInfo() {
		final ScrollView scroll = (ScrollView) findViewById(R.id.charge_choose_scroll);
		final LinearLayout layout = (LinearLayout) findViewById(R.id.charge_choose_layout);
		scroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Fires the analytics event only when a touch ends with the scroll at its lowest
				// offset, which is content height minus viewport height, for example 1500 - 800 =
				// 700.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// scroll view when at bottom position
					if (scroll.getScrollY() == layout.getHeight() - scroll.getHeight()) {
						MobclickAgent.onEvent(ChooseChargeActivity.this,
								"btCall021");
					}
				}
				// Returning false leaves the event to the ScrollView, so scrolling still works.
				return false;
			}
		});
	}

	void setupChargeEnty() {

		mPrompt = (TextView) findViewById(R.id.charge_new_privilege_info);
		ChargeEntryClickListener listener = new ChargeEntryClickListener();
		// All six layouts share one listener, which tells them apart by view id.
		int[] ids = { R.id.charge_mobile_layout, R.id.charge_union_layout,
                R.id.charge_telecom_layout, R.id.charge_alipay_layout,R.id.union_pay_layout, R.id.charge_more_layout };
		for (int id : ids) {
			findViewById(id).setOnClickListener(listener);
		}
	}

	class ChargeEntryClickListener implements View.OnClickListener {
		public void onClick(View v) {
			int type = -1;
			int titleId = -1;
			int inforId = -1;
			switch (v.getId()) {
			case R.id.charge_mobile_layout:
				type = MOBILE;
				titleId = R.string.charge_mobile_card;
				inforId = R.string.charge_mobile_info;
				break;
			case R.id.charge_union_layout:
				type = UNION;
				titleId = R.string.charge_union_card;
				inforId = R.string.charge_union_info;
				break;
			case R.id.charge_telecom_layout:
				type = TELECOM;
				titleId = R.string.charge_telecom_card;
				inforId = R.string.charge_telecom_info;
				break;
			case R.id.charge_alipay_layout:
				detectAccount();
				return;
			
			case R.id.union_pay_layout:
                unionPayItem();
             return;
			case R.id.charge_more_layout:
				moreCharge();
				return;

			default:
				break;
			}
			// Only the three card entries reach this point with a type; unknown ids leave it at -1
			// and nothing happens.
			if (type != -1)
				startChargeEntry(type, titleId, inforId);
		}
	}

	void moreCharge() {
		String base="http://pay.vendor.example/czwap/r.aspx?userid="
				+ AppPreference.getUserId() + "&pwd="
				+ AppPreference.getPassword();
		Uri uri = Uri.parse(base);
		try {
			// Opens the same page and toast as ChargeActivity's moreCharge, but without its
			// analytics event or stack trace.
			Intent intent = new Intent("android.intent.action.VIEW", uri);
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(this, "url连接错误:" + uri, Toast.LENGTH_SHORT).show();
		}
	}

	void unionPayItem() {
        Intent intent = new Intent(this, UnionPayActivity.class);
        startActivity(intent);
}

	void startChargeEntry(int type, int titleId, int inforId) {
		Intent intent = new Intent(this, ChargeActivity.class);
		// These keys must match the ones ChargeActivity.parseInput reads.
		intent.putExtra("charge_type", type);
		intent.putExtra("charge_title", getString(titleId));
		intent.putExtra("charge_infor", getString(inforId));
		startActivity(intent);
	}

	void detectAccount() {
		if (!isExistAccount()) {
			checkFromService();
		} else {
			detectAlipayService();
		}
	}

	boolean isExistAccount() {
		// A user id longer than three characters counts as an account: for example "1234" passes
		// and "123" does not.
		if (AppPreference.getUserId().length() > 3) {
			return true;
		}
		return false;
	}

	boolean checkFromService() {
		// The return value is always false and detectAccount ignores it; the outcome arrives
		// through the task's callbacks.
		registeTask(2);
		return false;
	}

	void registeTask(int flag) {
		mRegiste = new BalanceTask(this,flag).execute(new BalanceTask.BalanceTaskListener() {

			@Override
			public void onGetBalanceSucess(String balance) {
				// Only a successful balance fetch continues to the AlixPay check; other results
				// end the flow here.
				detectAlipayService();
			}

			@Override
			public void onGetBalanceFinish(String result, String msg) {
			}

			@Override
			public void onCancel() {
				cancelBalanceTask();
			}
		});
	}

	void detectAlipayService() {
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(
				ChooseChargeActivity.this);
		if (mspHelper.detectMobile_sp()) {
			Intent intent = new Intent(this, AlixPayActivity.class);
			startActivity(intent);
		}
	}

	void cancelBalanceTask() {
		// Only a running task is cancelled and cleared.
		if (mRegiste != null
				&& mRegiste.getStatus() == UserTask.Status.RUNNING) {
			mRegiste.cancel(true);
			mRegiste = null;
		}
	}

	void showPrivilegeInfo() {
		String value = AppPreference.getMoneySaveSecret();
		// Falls back to the bundled raw text when the stored value is null or empty, then runs it
		// through ToDBC and stringFilter before display.
		if (value == null || value.length() < 1) {
			value = new ResourceUtils(this)
					.getStringFromRawResource(R.raw.secret_txt);
		}
		value = TextFilterUtil.stringFilter(TextFilterUtil.ToDBC(value));
		mPrompt.setText(value);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Called on every resume, replacing the previous touch listener with a new one.
		getChargeInfo();
		showPrivilegeInfo();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
