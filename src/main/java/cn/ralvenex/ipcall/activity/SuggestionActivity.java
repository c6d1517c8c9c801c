/*
 * A feedback form that collects an email address and suggestion text, and completes email domains
 * as the user types. When the last typed character is '@', the watcher turns on a flag that makes
 * afterTextChanged offer the typed text plus four fixed domains in a dropdown. Commit runs
 * isInputErrorTip, then either shows a dialog for the error code or starts a FeedBackTask with the
 * device model and app version put in front of the text. The task's callbacks show a success
 * dialog or cancel the task. Every dialog goes through mDialog and is closed by its OK button, by
 * back or by search.
 */
package cn.ralvenex.ipcall.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.application.AppPreference;
import cn.ralvenex.ipcall.provider.FeedBackTask;
import cn.ralvenex.ipcall.util.DialogUtil;

import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SuggestionActivity extends Activity {

	TextView mBlock;
	/**
	 * Static, so its value survives across instances of this screen.
	 */
	static boolean flag = false;
	AutoCompleteTextView mUserEmail = null;
	EditText mSuggestion = null;
	ArrayAdapter<String> mAdapter = null;
	FeedBackTask mFeedback = null;
	String mText = null;
	DialogUtil mDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggestion_activity);
		MobclickAgent.onEvent(this, "btCall075");
		matchEmail();
		commitSuggestion();
		backToLastScreen();
	}

	void matchEmail() {
		mUserEmail = (AutoCompleteTextView) findViewById(R.id.suggest_user_email);
		mUserEmail.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps the whole current text so afterTextChanged can build the suggestions from
				// it.
				mText = s.toString();
				// start + count is the index just after the inserted run, so it must be at least 2
				// before the '@' check can apply.
				if ((start + count) > 1) {
					int len = s.toString().length();
					// Example: typing "ab@" gives start 2, count 1, length 3, and '@' at index 2,
					// so the threshold becomes 3 and flag is set. "a@" has length 2 and clears the
					// flag.
					if (len > 2
							&& len <= 30
							&& s.toString().charAt(start + count - 1) == '@') {
						// A threshold equal to the text length lets the dropdown appear for the
						// text as it now stands.
						mUserEmail.setThreshold(s.toString().length());
						flag = true;
					} else {
						flag = false;
					}
				} else {
					flag = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// flag here still holds the value from the previous change, so the threshold is
				// reapplied with the length before this edit.
				if (flag) {
					mUserEmail.setThreshold(s.toString().length());
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (flag) {
					String[] comp = { mText + "qq.com", mText + "126.com",
							mText + "163.com", mText + "email.com" };
					mAdapter = new ArrayAdapter<String>(SuggestionActivity.this,
							android.R.layout.simple_dropdown_item_1line, comp);
					mUserEmail.setAdapter(mAdapter);
				}
			}

		});
	}

	void commitSuggestion() {
		mSuggestion = (EditText) findViewById(R.id.suggest_content);
		Button commit = (Button) findViewById(R.id.suggest_commit);
		commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Codes from isInputErrorTip: 1 means empty email, 2 means malformed email, 3
				// means text under five characters, and anything else submits.
				int inputError = isInputErrorTip();
				if (inputError == 1) {
					setupDialog("提示", "邮箱地址不能为空.");
				} else if (inputError == 2) {
					setupDialog("提示", "请输入正确的邮箱地址.");
				} else if (inputError == 3) {
					MobclickAgent.onEvent(SuggestionActivity.this, "btCall076");
					setupDialog("长度不符", "输入内容5个字以上,能更确切表达您的建议.");
				} else {
					MobclickAgent.onEventBegin(SuggestionActivity.this,"btCall077");
					startCommitTask();
				}

			}
		});
	}

	void backToLastScreen() {
		ImageView back = (ImageView) findViewById(R.id.common_back_btn);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 1: empty email, 2: malformed email, 3: suggestion too short, 0: valid
	int isInputErrorTip() {
		if (mUserEmail.getText().toString().length() == 0) {
			return 1;
		} else if (!checkMailInput((mUserEmail.getText().toString()))) {
			return 2;
		} else if (mSuggestion.getText().toString().length() < 5) {
			return 3;
		} else {
			return 0;
		}
	}

	boolean checkMailInput(String strEmail) {
		String strPattern = "^[a-zA-Z0-9.][\\w\\.-]*[a-zA-Z0-9.]@[a-zA-Z0-9.][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	void startCommitTask() {
		// Any running submission is cancelled first, so at most one task is tracked in mFeedback.
		cancelTask();
		String mPhoneModel = AppPreference.getPhoneModel();
		String mVersion = AppPreference.getVersion();
		// The text sent is a fixed label, then the model and version, then the user's suggestion.
		String models = "(终端)";
		models = models.concat("  机型：" + mPhoneModel + "  版本：" + mVersion + "  ");
		String suggestion = models.concat(mSuggestion.getText().toString());
		mFeedback = new FeedBackTask(this, mUserEmail.getText().toString(),
				suggestion).execute(new FeedBackTask.Listener() {
			@Override
			public void onSucess() {
				MobclickAgent.onEventEnd(SuggestionActivity.this, "btCall078");
				setupDialog("成功提交", "感谢您的参与");
			}

			@Override
			public void onCancel() {
				MobclickAgent.onEventEnd(SuggestionActivity.this, "btCall079");
				cancelTask();
			}
		});
	}

	/**
	 * Each call builds a new dialog into mDialog; the earlier reference is not dismissed here.
	 */
	void setupDialog(String title, String msg) {
		mDialog = new DialogUtil.Builder(SuggestionActivity.this)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dismissProgressSuc();
							}
						}).create();
		showDefineDialog();
	}

	void cancelTask() {
		// The reference is cleared only when the task was still running; a finished task stays
		// referenced.
		if (mFeedback != null && mFeedback.isRunning()) {
			mFeedback.cancel(true);
			mFeedback = null;
		}
	}

	void showDefineDialog() {
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean result = false;
				// Back on its first press (repeat count 0) or search closes the dialog and
				// consumes the key; other keys pass through.
				if ((keyCode == KeyEvent.KEYCODE_BACK && event
						.getRepeatCount() == 0) || keyCode == KeyEvent.KEYCODE_SEARCH) {
					dismissProgressSuc();
					result = true;
				}
				return result;
			}
		});
		mDialog.show();
	}
	void dismissProgressSuc() {
		if (null != mDialog) {
			// mDialog is set to null afterwards, so a second call, from OK and then a key, does
			// nothing.
			mDialog.cancel();
			mDialog.dismiss();
			mDialog = null;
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
