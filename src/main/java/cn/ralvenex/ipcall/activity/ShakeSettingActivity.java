/*
 * Presents a shake-triggered privacy feature as three SlipButton switches plus an entry into the
 * privacy number list. On resume the switches are loaded from AppPreference and a shake callback
 * is attached. On pause the switch positions are written back and the shake listener is stopped. A
 * shake while the main switch is on sends a clear or delete broadcast, chosen by whether any
 * privacy numbers are stored, then starts CheckPopCall with the SMS and call-log choices. The main
 * switch enables or disables the other two switches and the list entry.
 */
package cn.ralvenex.ipcall.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.application.AppPreference;
import cn.ralvenex.ipcall.provider.CallLogDbHelper;
import cn.ralvenex.ipcall.service.CheckPopCall;

import com.umeng.analytics.MobclickAgent;

public class ShakeSettingActivity extends Activity {

	/**
	 * Extra keys for the service intent built in shakeModuleAction: PRIVACY_SWITCH carries the
	 * string "1", and the other two carry booleans.
	 */
	public static final String PRIVACY_SWITCH = "isPrivacy";
	public static final String SMS_OPEN = "smsOpen";
	public static final String CALL_LOGS_OPEN = "callLogs";
	/**
	 * Stays null below Eclair, so every use checks for null and shaking then does nothing.
	 */
	ShakeListener mShakeListener = null;
	boolean isInitState = true;
	SlipButton mMainSwt;
	SlipButton mSmsSwt;
	SlipButton mRecordSwt;
	TextView mPrivacySwt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake_setting);
		MobclickAgent.onEvent(this, "btCall080");
		// The views must be found here, because initSwitchState in onResume reads all four fields.
		initSwitchOption();
		entryPrivacyList();
		initShakeMembers();
		setupBackBtn();
	}

	void initSwitchOption() {
		mMainSwt = (SlipButton) findViewById(R.id.privacy_main);
		mSmsSwt = (SlipButton) findViewById(R.id.privacy_system_sms);
		mRecordSwt = (SlipButton) findViewById(R.id.privacy_system_records);
	}

	void entryPrivacyList() {
		mPrivacySwt = (TextView) findViewById(R.id.privacy_entry);
		mPrivacySwt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ShakeSettingActivity.this, "btCall082");
				// Request code 0; only the result code is looked at in onActivityResult.
				startActivityForResult(
						new Intent(ShakeSettingActivity.this,
								PrivacyListActivity.class), 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_FIRST_USER from the privacy list closes this screen as well. The request code is not
		// checked.
		if (resultCode == RESULT_FIRST_USER) {
			finish();
		}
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

	void initShakeMembers() {
		if (AppPreference.isEclairOrLater()) {
			mShakeListener = new ShakeListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initSwitchState();
		if (null != mShakeListener) {
			// A fresh callback is attached on every resume, matching the stop() in onPause.
			mShakeListener.setOnShakeListener(new shakeLitener());
		}
		MobclickAgent.onResume(this);
	}

	void initSwitchState() {
		// These only ever check a switch; a false preference leaves the widget as it already is.
		if (AppPreference.getShakeOpt()) {
			mMainSwt.setCheck(true);
		}
		if (AppPreference.getSmsOpt()) {
			mSmsSwt.setCheck(true);
		}
		if (AppPreference.getCallLogsOpt()) {
			mRecordSwt.setCheck(true);
		}
		// With the main switch off, the dependent controls start disabled; the listener below
		// keeps them in step with later toggles.
		if (isInitState && !AppPreference.getShakeOpt()) {
			mSmsSwt.setEnabled(false);
			mRecordSwt.setEnabled(false);
			mPrivacySwt.setEnabled(false);
		}
		mMainSwt.SetOnChangedListener(new SlipButton.OnChangedListener() {

			@Override
			public void OnChanged(boolean CheckState) {
				if (CheckState) {
					mSmsSwt.setEnabled(true);
					mRecordSwt.setEnabled(true);
					mPrivacySwt.setEnabled(true);
				} else {
					mSmsSwt.setEnabled(false);
					mRecordSwt.setEnabled(false);
					mPrivacySwt.setEnabled(false);
				}
			}
		});
	}

	/**
	 * Runs on every pause, so leaving or backgrounding the screen persists exactly what the
	 * switches show.
	 */
	void saveSwitchState() {
		if (isSwitchOpen()) {
			AppPreference.setShakeOpt(true);
		} else {
			AppPreference.setShakeOpt(false);
		}
		if (isSmsOpen()) {
			AppPreference.setSmsOpt(true);
		} else {
			AppPreference.setSmsOpt(false);
		}
		if (isCallLogsOpen()) {
			AppPreference.setCallLogsOpt(true);
		} else {
			AppPreference.setCallLogsOpt(false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		saveSwitchState();
		if (null != mShakeListener) {
			mShakeListener.stop();
		}
		MobclickAgent.onPause(this);
	}

	void shakeModuleAction() {
		if (isSwitchOpen()) {
			MobclickAgent.onEvent(this, "btCall081");
			// The cursor is opened only to count the stored numbers and is closed before the
			// broadcast.
			Cursor privacy = CallLogDbHelper.getPrivacyDb().fetchAllPrivacyNums();
			int count = privacy.getCount();
			privacy.close();
			// For example, no stored numbers sends "shake.for.clear.logs", while three stored
			// numbers sends "shake.for.delete.logs".
			if (0 == count) {
				sendBroadcast(new Intent("shake.for.clear.logs"));
			} else {
				sendBroadcast(new Intent("shake.for.delete.logs"));
			}
			Intent intent = new Intent(this, CheckPopCall.class);
			// This is a string, not a boolean, unlike the two extras below.
			intent.putExtra(PRIVACY_SWITCH, "1");
			intent.putExtra(SMS_OPEN, isSmsOpen());
			intent.putExtra(CALL_LOGS_OPEN, isCallLogsOpen());
			startService(intent);
		}
	}

	boolean isSwitchOpen() {
		return mMainSwt.isChecked();
	}

	boolean isSmsOpen() {
		return mSmsSwt.isChecked();
	}

	boolean isCallLogsOpen() {
		return mRecordSwt.isChecked();
	}

	/**
	 * Routes each shake reported by ShakeListener to shakeModuleAction, which itself checks the
	 * main switch.
	 */
	private class shakeLitener implements ShakeListener.OnShakeListener {

		@Override
		public void onShake() {
			shakeModuleAction();

		}

	}
}
