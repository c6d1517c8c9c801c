/*
 * Recharge screen that pays through the UnionPay plug-in. OK reads the chosen amount and starts a
 * ChargeTask with pay type "2". The task calls back with a pay request, which goes to
 * PluginActivity started for a result, and onActivityResult then shows the plug-in's result text
 * in a dialog. mChargeTask and mDialog hold the running task and the open dialog so they can be
 * cancelled or closed later.
 */
package cn.ralvenex.ipcall.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.provider.ChargeTask;
import cn.ralvenex.ipcall.util.DialogUtil;

import com.ralsadex.hyt.unionpay.plugin.PluginActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * UnionPay recharge: asks the server for an order (pay type "2"), hands the pay request built from
 * it to the UnionPay plug-in and shows the plug-in's answer.
 */
public class UnionPayActivity extends Activity {
	/**
	 * Request code that ties the plug-in's answer in onActivityResult to startPlugin; results for
	 * any other code are ignored.
	 */
	static final int REQUEST_PAY = 1;
	static final String PAY_TYPE_UNION = "2";
	Spinner mAmount;
	DialogUtil mDialog;
	ChargeTask mChargeTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.union_pay_charge_layout);
		setupBackBtn();
		setupSpinner(R.id.union_pay_charge_spinner_style, R.array.select_pay_moeny);
		mAmount = setupSpinner(R.id.union_pay_charge_spinner_amount, R.array.charge_amount_spinner);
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

	Spinner setupSpinner(int spinnerId, int arrayId) {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, arrayId,
				R.layout.spinner_charge_category);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spinner = (Spinner) findViewById(spinnerId);
		spinner.setAdapter(adapter);
		return spinner;
	}

	void setupOkBtn() {
		Button ok = (Button) findViewById(R.id.union_pay_charge_ok_button);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				charge();
			}
		});
	}

	void charge() {
		// Drops the 元 suffix of the amount item, so "100元" is sent as "100".
		String money = mAmount.getSelectedItem().toString().replace("元", "");
		// The first two task arguments are passed as empty strings; only the pay type and amount
		// vary here.
		mChargeTask = new ChargeTask(this).execute("", "", PAY_TYPE_UNION, money,
				new ChargeTask.CallTaskListener() {

					@Override
					public void onChargeFinish(String resultCode, String msg) {
					}

					@Override
					public void unionPay(String payReq) {
						startPlugin(payReq);
					}

					@Override
					public void onInputMyNum() {
						// When the task asks for the user's number, the whole charge request
						// starts again from the current spinner value.
						charge();
					}

					@Override
					public void onCancel() {
						cancelChargeTask();
					}
				});
	}

	void startPlugin(String payReq) {
		Intent intent = new Intent(this, PluginActivity.class);
		intent.putExtra(PluginActivity.EXTRA_PAY_REQ, payReq);
		startActivityForResult(intent, REQUEST_PAY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null intent, such as when the plug-in closes without setting a result, shows nothing.
		if (requestCode != REQUEST_PAY || data == null) {
			return;
		}
		mDialog = new DialogUtil.Builder(this).setTitle(R.string.union_pay_title)
				.setMessage(data.getStringExtra(PluginActivity.EXTRA_RESULT))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismissDialog();
					}
				}).create();
		mDialog.show();
	}

	void dismissDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * Cancels and drops the task only while it runs; a finished task stays referenced.
	 */
	void cancelChargeTask() {
		if (mChargeTask != null && mChargeTask.isRunning()) {
			mChargeTask.cancel(true);
			mChargeTask = null;
		}
	}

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
