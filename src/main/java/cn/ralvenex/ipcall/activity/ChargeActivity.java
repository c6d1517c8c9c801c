/*
 * Shows a card-recharge form whose title, tip and charge type come from the launching intent, and
 * lets the user switch card kind with a spinner or jump to other payment screens. onCreate sets
 * things up in a fixed order: first the block height and back button, then the intent extras, then
 * the spinner, then the charge button. Pressing the charge button checks the serial and password
 * fields. If the check fails, an error dialog is shown and held in mProgressDlg. If it passes, a
 * ChargeTask is started with both values.
 */
package cn.ralvenex.ipcall.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.alixpay.MobileSecurePayHelper;
import cn.ralvenex.ipcall.application.AppPreference;
import cn.ralvenex.ipcall.provider.ChargeTask;
import cn.ralvenex.ipcall.util.DialogUtil;

import com.umeng.analytics.MobclickAgent;

public class ChargeActivity extends Activity {
	/**
	 * Minimum length for both the serial and the password field, so 1 means any non-empty entry
	 * passes.
	 */
	final int ENTRY_LENGTH = 1;
	/**
	 * Current card kind: taken from the intent extra, then replaced by the spinner position when
	 * item 0, 1 or 2 is chosen.
	 */
	int mChargeType;
	TextView mBlock;
	/**
	 * The error dialog while it is shown; set to null on dismiss, so each failed check builds a
	 * fresh one.
	 */
	private DialogUtil mProgressDlg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.charge_entry_activity);
		// Must follow setContentView, because this and the later setup steps look views up by id.
		initScrollEffect();
		parseInput();
		setupSpinner();
		setupChargeBtn();

	}

	void initScrollEffect() {
		int height = getWindowManager().getDefaultDisplay().getHeight();
		mBlock = (TextView) findViewById(R.id.charge_block);
		// Example: on a 1280-pixel-high display the block is at least 640 pixels tall.
		mBlock.setMinHeight((int) (0.5 * height));
		setupBackBtn();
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

	void parseInput() {
		Intent intent = getIntent();
		String titleStr = intent.getStringExtra("charge_title");
		String tipStr = intent.getStringExtra("charge_infor");
		setTitleTip(titleStr, tipStr);
		// Defaults to 0, which is MOBILE, when the extra is absent.
		mChargeType = intent.getIntExtra("charge_type", 0);
	}

	void setTitleTip(String title, String tip) {
		((TextView) findViewById(R.id.charge_title)).setText(title);
		((TextView) findViewById(R.id.charge_tip_text)).setText(tip);
	}

	void setupSpinner() {

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.charge_style_spinner,
				R.layout.spinner_charge_category);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		Spinner spinner = (Spinner) findViewById(R.id.charge_spinner);
		spinner.setAdapter(adapter);

		// Preselects the entry that matches the incoming type, so the spinner agrees with the
		// title and tip set in parseInput.
		spinner.setSelection(typeToIndex());
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int index, long id) {
				String itemTitle = (String) adapter.getItem(index);
				handleSpinnerItemTouch(index, itemTitle);

			}
		});
	}

	/**
	 * Maps charge type to spinner position: UNION gives 1, TELECOM gives 2, and MOBILE or any
	 * unknown value gives 0.
	 */
	int typeToIndex() {
		int index = 0;
		switch (mChargeType) {
		case ChooseChargeActivity.UNION:
			index = 1;
			break;
		case ChooseChargeActivity.TELECOM:
			index = 2;
			break;

		default:
			break;
		}
		return index;
	}

	void handleSpinnerItemTouch(int index, String title) {
		int tipId = -1;
		// Positions 0 to 2 only swap the title and tip; positions 3 to 5 leave for another screen
		// and return early.
		switch (index) {
		case 0:// mobile
			tipId = R.string.charge_mobile_info;
			break;
		case 1:// union
			tipId = R.string.charge_union_info;
			break;
		case 2://telecom
			tipId = R.string.charge_telecom_info;
			break;
		case 3:// alipay
			// Does not finish here; detectalipayService finishes only when the helper's check
			// passes.
			detectalipayService();
			return;
		case 4:
           unionPayItem();
            // Closes this form after starting UnionPayActivity, so it is not left on the back
            // stack.
            finish();
			return;
		case 5:// more
			moreCharge();
			finish();
			return;

		default:
			break;
		}
		// Example: choosing index 2 sets mChargeType to 2 and shows the telecom tip under the
		// chosen item's title.
		if (tipId != -1) {
			mChargeType = index;
			setTitleTip(title, getString(tipId));
		}
	}
	
	void detectalipayService() {
		MobileSecurePayHelper secureHelper = new MobileSecurePayHelper(this);
		// Opens AlixPayActivity and closes this form only when detectMobile_sp returns true;
		// otherwise the user stays on this form.
		if (secureHelper.detectMobile_sp()) {
			MobclickAgent.onEvent(this, "btCall001");
			Intent intent = new Intent(this, AlixPayActivity.class);
			startActivity(intent);
			finish();
		}
	}

	void moreCharge() {
		// Builds a web address carrying the stored user id and password as query parameters and
		// hands it to whatever app handles the VIEW action.
		String base="http://pay.vendor.example/czwap/r.aspx?userid="
				+ AppPreference.getUserId() + "&pwd="
				+ AppPreference.getPassword();
		Uri uri = Uri.parse(base);
		try {
			MobclickAgent.onEvent(this, "btCall024");
			Intent intent = new Intent("android.intent.action.VIEW", uri);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "url连接错误:" + uri, Toast.LENGTH_SHORT).show();
		}
	}

	void unionPayItem() {
		Intent intent = new Intent(this, UnionPayActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void setupChargeBtn() {
		Button chargeButton = (Button) findViewById(R.id.charge_ok_button);
		chargeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both fields must be non-empty; otherwise an error dialog is built whose OK
				// button dismisses it.
				if (!checking()) {
					mProgressDlg = new DialogUtil.Builder(ChargeActivity.this)
							.setTitle(R.string.exception)
							.setMessage(R.string.error_info)
							.setPositiveButton(
									getString(R.string.ok),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dismissProgressSuc();
										}
									}).create();

					// Called after create(), because showDefineDialog dereferences mProgressDlg.
					showDefineDialog();
				} else {
					MobclickAgent.onEvent(ChargeActivity.this, "btCall022");
					charge();
				}
			}
		});

	}

	void dismissProgressSuc() {
		if (mProgressDlg != null) {
			mProgressDlg.dismiss();
			mProgressDlg = null;
		}
	}

	void showDefineDialog() {
		mProgressDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean keyup = false;
				// Because && binds tighter than ||, the back key closes the dialog only on its
				// first, non-repeated event, while the search key closes it on any event; in both
				// cases the key is consumed.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0
						|| keyCode == KeyEvent.KEYCODE_SEARCH) {
					dismissProgressSuc();
					keyup = true;
				}
				return keyup;
			}
		});
		mProgressDlg.show();
	}

	/**
	 * Example: serial "123" with an empty password returns false.
	 */
	private boolean checking() {

		boolean isChecked = false;
		String serial = fetchSerialNumber();
		String pwd = fetchPwdNumber();
		if (validateSerialNumber(serial) && validatePwdNumber(pwd)) {
			isChecked = true;
		}
		return isChecked;
	}

	/**
	 * Reads the fields again instead of reusing the values from checking, which lets retries from
	 * the task go through this same path.
	 */
	private void charge() {
		String serial = fetchSerialNumber();
		String pwd = fetchPwdNumber();
		startChargeTask(serial, pwd);
	}

	private String fetchSerialNumber() {
		EditText edit = (EditText) findViewById(R.id.charge_serial_number_editview);
		return edit.getText().toString();
	}

	private boolean validateSerialNumber(String number) {
		return number.length() >= ENTRY_LENGTH;
	}

	private String fetchPwdNumber() {
		EditText edit = (EditText) findViewById(R.id.charge_password_editview);
		return edit.getText().toString();
	}

	private boolean validatePwdNumber(String number) {
		return number.length() >= ENTRY_LENGTH;
	}

	/**
	 * Kept so onCancel can stop the running task; null before any task starts and after
	 * cancelling.
	 */
	private ChargeTask mChargeTask = null;

	private void startChargeTask(String serial, String pwd) {
		// Passes the serial, the password and the fixed values "1" and "0"; the finish and
		// unionPay callbacks do nothing here.
		mChargeTask = new ChargeTask(this).execute(serial, pwd,
				"1", "0",
				new ChargeTask.CallTaskListener() {

					@Override
					public void onChargeFinish(String resultCode, String msg) {
					}

					@Override
					public void unionPay(String reqPay) {
					}

					@Override
					public void onInputMyNum() {
						// Runs charge again with the current field contents, starting a new task
						// that replaces mChargeTask.
						charge();

					}

					@Override
					public void onCancel() {
						cancelChargeTask();
					}

				});
	}

	private void cancelChargeTask() {
		// Only a running task is cancelled and cleared; a finished one stays referenced.
		if (mChargeTask != null && mChargeTask.isRunning()) {
			mChargeTask.cancel(true);
			mChargeTask = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the resume to the analytics agent; onPause makes the matching call.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
