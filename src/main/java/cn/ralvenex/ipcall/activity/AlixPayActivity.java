/*
 * Recharge screen that pays through the Alipay secure-pay service. onCreate fills two spinners
 * from string arrays and wires the back and OK buttons, keeping only the amount spinner. A tap on
 * OK turns the selected amount and the stored user id into an order string and passes it to
 * SecurePayService.pay. The text that comes back is shown in a dialog, which mDialog holds until
 * its OK button closes it.
 */
package cn.ralvenex.ipcall.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.application.AppPreference;
import cn.ralvenex.ipcall.util.DialogUtil;

import com.umeng.analytics.MobclickAgent;

import stub.alipay.SecurePayService;

/**
 * Alipay recharge: builds the order from the user id and the chosen amount and hands it to the
 * secure-pay service, then shows its answer.
 */
public class AlixPayActivity extends Activity {
	Spinner mAmount;
	DialogUtil mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alipay_charge_layout);
		setupBackBtn();
		setupSpinner(R.id.alipay_charge_spinner_style, R.array.select_pay_moeny);
		mAmount = setupSpinner(R.id.alipay_charge_spinner_amount, R.array.charge_amount_spinner);
		setupOkBtn();
	}

	void setupBackBtn() {
		ImageView back = (ImageView) findViewById(R.id.common_back_btn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Both spinners share this setup: the closed spinner uses the app's spinner_charge_category
	 * row and the open list uses the platform's simple drop-down row. The spinner is returned so a
	 * caller can keep it.
	 */
	Spinner setupSpinner(int spinnerId, int arrayId) {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, arrayId,
				R.layout.spinner_charge_category);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spinner = (Spinner) findViewById(spinnerId);
		spinner.setAdapter(adapter);
		return spinner;
	}

	void setupOkBtn() {
		Button ok = (Button) findViewById(R.id.alipay_charge_ok_button);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Amount items carry a 元 suffix that the order must not contain, so "50元" becomes
				// "50".
				String money = mAmount.getSelectedItem().toString().replace("元", "");
				String answer = SecurePayService.pay(buildOrder(AppPreference.getUserId(), money));
				showAnswer(answer);
			}
		});
	}

	/**
	 * Each value is wrapped in double quotes and the fields are joined with &. The trade number is
	 * the user id, an underscore and the current time in milliseconds, so uid "1001" and money
	 * "50" give user_id="1001"&out_trade_no="1001_<millis>"&total_fee="50".
	 */
	String buildOrder(String uid, String money) {
		return "user_id=\"" + uid + "\"&out_trade_no=\"" + uid + "_" + System.currentTimeMillis()
				+ "\"&total_fee=\"" + money + "\"";
	}

	void showAnswer(String answer) {
		mDialog = new DialogUtil.Builder(this).setTitle(R.string.alipay_charge_title)
				.setMessage(answer)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismissDialog();
					}
				}).create();
		mDialog.show();
	}

	/**
	 * Closes and forgets the current dialog; when none is held, it does nothing.
	 */
	void dismissDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * Each resume is paired with the onPause report below so the Umeng agent can time the screen's
	 * sessions.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
