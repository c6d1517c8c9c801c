package cn.ralvenex.ipcall.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.application.AppPreference;
import cn.ralvenex.ipcall.provider.CallLogDbHelper;
import cn.ralvenex.ipcall.provider.CallTask;
import cn.ralvenex.ipcall.provider.CallerNumberSetter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The call screen, started with extras "called_num" and, optionally, "called_name". It checks the
 * number, makes sure the user's own number is known, logs the call and asks the server to connect
 * it: the server calls the user back on their own number, then the called party.
 */
public class CallScreenActivity extends Activity {

	String mCalledNum;
	String mCalledName;
	TextView mCallingText;
	CallTask mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_screen);
		mCalledNum = getIntent().getStringExtra("called_num");
		mCalledName = getIntent().getStringExtra("called_name");
		if (mCalledName == null || mCalledName.length() == 0) {
			mCalledName = mCalledNum;
		}
		TextView contact = (TextView) findViewById(R.id.call_screen_contact_txt);
		contact.setText(mCalledName.equals(mCalledNum) ? mCalledNum : mCalledName + "\n" + mCalledNum);
		mCallingText = (TextView) findViewById(R.id.calling_text);
		findViewById(R.id.call_screen_cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		startCall();
	}

	void startCall() {
		// Spaces and dashes as contacts store them are dropped; what is left must be digits,
		// with an optional leading +, at least 3 of them (as the dialer requires).
		String called = mCalledNum == null ? "" : mCalledNum.replaceAll("[\\s-]", "");
		if (!called.matches("\\+?\\d{3,}")) {
			mCallingText.setText(R.string.called_number_err);
			return;
		}
		mCalledNum = called;
		String own = AppPreference.getMyNum();
		if (own.length() == 0) {
			askOwnNumber(true);
		} else {
			placeCall(own);
		}
	}

	/** log: the call is not in the call log yet (false when the server asked for the number again). */
	void askOwnNumber(final boolean log) {
		new CallerNumberSetter().show(this, new CallerNumberSetter.Listener() {
			@Override
			public void onNumberSet(String number) {
				if (log) {
					placeCall(number);
				} else {
					runTask(number);
				}
			}
		});
	}

	void placeCall(String own) {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		CallLogDbHelper.getLogsDb().insertLog(mCalledName, mCalledNum, time);
		runTask(own);
	}

	void runTask(final String own) {
		mCallingText.setText(R.string.call_experiencing);
		mTask = new CallTask(this).execute(mCalledNum, own, new CallTask.Listener() {
			@Override
			public void onSucess() {
				mCallingText.setText(getString(R.string.calling_first, own, mCalledName));
			}

			@Override
			public void onInputMyNum() {
				askOwnNumber(false);
			}

			@Override
			public void onFailed() {
				mCallingText.setText(R.string.remote_call_failed);
			}

			@Override
			public void onCancel() {
				mTask.cancel(true);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (mTask != null && mTask.isRunning()) {
			mTask.cancel(true);
		}
		super.onDestroy();
	}
}
