/*
 * A login screen for switching to another account. The confirm button checks the account and
 * password lengths: invalid input shows a tip dialog, and valid input starts a LoginTask whose
 * callbacks report success or cancellation. On success a dialog's OK sends
 * "switch_success_to_main" and closes the screen. The forgot-password link opens a dialog whose OK
 * sends "from.setting.to.dialer" and also closes the screen. All three dialogs share mProgressDlg,
 * which dismissProgressSuc dismisses and clears.
 */
package cn.ralvenex.ipcall.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.provider.LoginTask;
import cn.ralvenex.ipcall.util.DialogUtil;

import com.umeng.analytics.MobclickAgent;

public class SwitchUserActivity extends Activity {

	TextView mForgetPwd = null;
	LoginTask mLoginTask = null;
	EditText mAccount = null;
	EditText mPwd = null;
	DialogUtil mProgressDlg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switch_user_activity);
		MobclickAgent.onEvent(this, "btCall038");
		setupForgetPwd();
		setupBackBtn();
		setupChargeBtn();
	}

	void setupForgetPwd() {
		mForgetPwd = (TextView) findViewById(R.id.switch_user_forget_pwd);
		String link = getString(R.string.switch_user_forget_pwd);
		SpannableString span = new SpannableString(link);
		span.setSpan(null, 0, link.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mForgetPwd.setText(link);
		// Besides the movement method, the plain click listener is what opens the forgot-password
		// dialog.
		mForgetPwd.setMovementMethod(LinkMovementMethod.getInstance());
		mForgetPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(SwitchUserActivity.this, "btCall044");
				findPassword();
			}
		});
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

	void findPassword() {
		mProgressDlg = new DialogUtil.Builder(SwitchUserActivity.this)
				.setTitle(R.string.switch_user_title)
				.setMessage(R.string.switch_user_message)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The broadcast and the dialog dismissal come before finish(), so
								// both happen while this screen is alive.
								sendBroadcast(new Intent("from.setting.to.dialer"));
								MobclickAgent.onEvent(SwitchUserActivity.this,
										"btCall049");
								dismissProgressSuc();
								finish();
							}
						}).create();
		mProgressDlg.show();
	}

	void dismissProgressSuc() {
		if (null != mProgressDlg) {
			mProgressDlg.dismiss();
			mProgressDlg = null;
		}
	}

	void setupChargeBtn() {
		Button chargeBtn = (Button) findViewById(R.id.switch_user_charge_ok_button);
		chargeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isValidInput()) {
					mProgressDlg = new DialogUtil.Builder(SwitchUserActivity.this)
							.setTitle(R.string.switch_user_tip_title)
							.setMessage(R.string.switch_user_tip_msg)
							.setPositiveButton(getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick
										(DialogInterface dialog,int which) {
											dismissProgressSuc();
										}
									}).create();
						mProgressDlg.show();
				} else {
					MobclickAgent.onEventBegin(SwitchUserActivity.this,
							"btCall050");
					startLoginTask();
				}
			}
		});
	}

	boolean isValidInput() {
		// mAccount and mPwd are assigned only here, so startLoginTask relies on this check having
		// run first, as the click handler ensures.
		mAccount = (EditText) findViewById(R.id.switch_user_number_or_ID_edit);
		mPwd = (EditText) findViewById(R.id.switch_user_input_pwd_edit);

		// The account needs at least one character and the password 6 to 10 characters inclusive:
		// "12345" fails, "123456" passes, and an 11-character password fails.
		return (mAccount.getText().toString().length() >= 1)
				&& (mPwd.getText().toString().length() >= 6)
				&& (mPwd.getText().toString().length() <= 10) ? true : false;
	}

	void startLoginTask() {
		// Any earlier task reference is dropped before a new one is created, so only the latest
		// login is tracked.
		if (mLoginTask != null) {
			mLoginTask.onCancelled();
			mLoginTask = null;
		}
		mLoginTask = new LoginTask(this).execute(mAccount.getText().toString(),
				mPwd.getText().toString(), new LoginTask.Listener() {
					@Override
					public void onSucess() {
						MobclickAgent.onEventBegin(SwitchUserActivity.this,
								"btCall051");
						loginSuccess();
					}

					@Override
					public void onCancel() {
						MobclickAgent.onEventBegin(SwitchUserActivity.this,
								"btCall060");
						cancelLoginTask();
					}
				});
	}

	void loginSuccess() {
		// Skips the dialog when the screen is already closing, because the task can report back
		// after the user has left.
		if (!isFinishing()) {
			mProgressDlg = new DialogUtil.Builder(this)
					.setTitle(R.string.switch_user_tip)
					.setMessage(R.string.switch_user_success)
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									sendBroadcast(new Intent(
											"switch_success_to_main"));
									dismissProgressSuc();
									finish();
								}
							}).create();
			mProgressDlg.show();
		}
	}

	void cancelLoginTask() {
		// The reference is cleared only while the task runs; a finished task stays referenced
		// until startLoginTask replaces it.
		if (mLoginTask != null && mLoginTask.isRunning()) {
			mLoginTask.cancel(true);
			mLoginTask = null;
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
