/*
 * Screen where the user types an amount and exchanges it for ant soldiers. The exchange button
 * first checks the entry and then asks for confirmation. Only confirming starts ExchangeAntTask
 * with the entered text. The task's listener then shows a success dialog or a dialog with a title
 * and message, and on cancel stops the task if it is still running. Every dialog here is held in
 * the one mDialog field, so each new dialog replaces the reference and dismissProgress closes
 * whichever one is current. Analytics events are logged when the screen opens, on the button, on
 * confirm or cancel, and on task outcomes.
 */
package cn.ralvenex.ipcall.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.provider.ExchangeAntTask;
import cn.ralvenex.ipcall.util.DialogUtil;
import cn.ralvenex.ipcall.util.UserTask;

import com.umeng.analytics.MobclickAgent;

/**
 * 兑换蚂蚁士兵
 */
public class ExchangeAntActivtiy extends Activity {

	/**
	 * The success message reads this field again, so the number it shows is whatever the field
	 * holds when the task reports success.
	 */
	EditText mAntAmount;

	Button mExchangeBtn;

	/**
	 * Kept so that cancelExchangeAntTask can stop an exchange that is still running.
	 */
	ExchangeAntTask mBuySoldierTask;

	/**
	 * Shared by the validation, confirmation and result dialogs; dismissProgress acts only on the
	 * one referenced now.
	 */
	DialogUtil mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_ant_activity);
		MobclickAgent.onEvent(ExchangeAntActivtiy.this, "btCall031");
		setupBackBtn();
		exchangeAntSoldier();
		
		
	}

	void setupBackBtn() {
		ImageView back = (ImageView) findViewById(R.id.common_back_btn);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 兑换蚂蚁士兵
	void exchangeAntSoldier() {

		mAntAmount = (EditText) findViewById(R.id.exchange_entry);
		mExchangeBtn = (Button) findViewById(R.id.exchange_btn);
		mExchangeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (restrictAntAmount()) {
					MobclickAgent.onEvent(ExchangeAntActivtiy.this, "btCall039");
					userChoiceOpportunity();
				}
				
			}
		});

	}

	/**
	 * Returns true only when the entry is non-empty and not exactly "0"; otherwise it shows an
	 * error dialog and returns false. Only the literal "0" is compared, so "00" or "05" passes.
	 */
	boolean restrictAntAmount() {

		boolean isPass = false;
		int len = mAntAmount.getText().toString().length();
		if (len == 0 || mAntAmount.getText().toString().equals("0")) {

			// An empty entry gets one message and a "0" entry gets the other.
			int msg = (len == 0) ? R.string.game_exchange_message
					: R.string.game_exchange_meaning;

			mDialog = new DialogUtil.Builder(ExchangeAntActivtiy.this)
					.setTitle(R.string.recommended_illegal_entry)
					.setMessage(msg)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dismissProgress();
								}
							}).create();
			mDialog.show();

		} else {
			isPass = true;
		}

		return isPass;

	}

	/**
	 * The exchange starts only from this dialog's positive button; the negative button just logs
	 * and closes.
	 */
	void userChoiceOpportunity(){
		
		mDialog = new DialogUtil.Builder(this)
				.setTitle(R.string.game_exchange_title)
				.setMessage(R.string.game_exchange_choice_opportunity)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				MobclickAgent.onEventBegin(ExchangeAntActivtiy.this, "btCall040");
				// The task is launched first, and then the confirmation dialog is closed.
				startExchangeTask();
				dismissProgress();
			}
		})			
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						MobclickAgent.onEventEnd(ExchangeAntActivtiy.this, "btCall037");
						dismissProgress();
					}
				})
				.create();
		
		mDialog.show();
	}
	
	/**
	 * Dismisses, cancels and clears the current dialog, and does nothing when no dialog is
	 * referenced.
	 */
	public void dismissProgress() {

		if (mDialog != null) {
			mDialog.dismiss();
			mDialog.cancel();
			mDialog = null;
		}
	}

	void startExchangeTask() {

		// The raw entry text is handed to the task unchanged; the result dialogs below reuse
		// mDialog.
		mBuySoldierTask = new ExchangeAntTask(this)
				.execute(mAntAmount.getText().toString(), new ExchangeAntTask.Listener() {
					public void onSuccess() {
						
						MobclickAgent.onEventEnd(ExchangeAntActivtiy.this, "btCall042");

						mDialog = new DialogUtil.Builder(ExchangeAntActivtiy.this)
								.setTitle(R.string.game_exchange_success)
								.setMessage(
										"您已成功兑换"
												+ mAntAmount
														.getText()
														.toString() + "个蚁兵")
								.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dismissProgress();
											}
										}).create();

						mDialog.show();
					}

					// Shows whatever title and message the task passes in, with a single OK
					// button.
					public void onFinish(String title, String message) {

						mDialog = new DialogUtil.Builder(ExchangeAntActivtiy.this)
								.setTitle(title)
								.setMessage(message)
								.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {
												dismissProgress();

											}
										}).create();
						mDialog.show();
					}

					// Stops the task through cancelExchangeAntTask, which acts only while the task
					// is RUNNING.
					public void onCancel() {
						MobclickAgent.onEventEnd(ExchangeAntActivtiy.this, "btCall041");
						cancelExchangeAntTask();
					}
				});
	}

	/**
	 * The reference is cleared only when a running task was cancelled; a finished task stays
	 * referenced.
	 */
	void cancelExchangeAntTask() {
		if (mBuySoldierTask != null
				&& mBuySoldierTask.getStatus() == UserTask.Status.RUNNING) {
			mBuySoldierTask.cancel(true);
			mBuySoldierTask = null;
		}
	}
	
	/**
	 * Starts the analytics session here; onPause below ends it.
	 */
	@Override
	  protected void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	   
	@Override
	public void onPause() {
	  super.onPause();
	  MobclickAgent.onPause(this);
	}
		
}
