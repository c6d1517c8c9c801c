/*
 * Takes an 8-character user id and submits it through a RecommendTask, showing dialogs for bad
 * input, success, or an "unexist" result. The button's click checks only the entry's length, then
 * starts the task with a listener whose callbacks build dialogs into the shared mDialog field.
 * Cancellation stops the task only while it is running. Analytics events mark the screen open and
 * the start and end of each submission.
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
import cn.ralvenex.ipcall.provider.RecommendTask;
import cn.ralvenex.ipcall.util.DialogUtil;
import cn.ralvenex.ipcall.util.UserTask;

import com.umeng.analytics.MobclickAgent;

public class RecommmendActivity extends Activity {

	/**
	 * The required exact length of the entered id; the entry's content is not checked.
	 */
	final int ID_LENGTH = 8;
	Button mRmdBtn;
	EditText mRmdEntry;
	DialogUtil mDialog;
	RecommendTask mRecommendTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_activity);
		MobclickAgent.onEvent(this, "btCall045");
		setupBackBtn();
		recommendFriendsListener();
	}

	void setupBackBtn() {
		ImageView backBtn = (ImageView) findViewById(R.id.common_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	void recommendFriendsListener() {
		mRmdBtn = (Button) findViewById(R.id.recommend_ok);
		mRmdEntry = (EditText) findViewById(R.id.recommend_entry);
		mRmdBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (restrictUserIdEntry()) {
					MobclickAgent.onEventBegin(RecommmendActivity.this, "btCall046");
					startRecommendTask();
				}
			}
		});
	}

	/**
	 * Shows an error dialog and returns false when the text length is not exactly ID_LENGTH, for
	 * example a 7-character entry.
	 */
	boolean restrictUserIdEntry() {
		boolean isValid = true;
		if(mRmdEntry.getText().toString().length() != ID_LENGTH) {
			mDialog = new DialogUtil.Builder(this).setTitle(R.string.recommended_illegal_entry)
					.setMessage(R.string.recommended_illegal_msg)
					.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							dismissProgressSuc();
						}
					}).create();
			mDialog.show();
			isValid = false;
		}
		return isValid;
	}
	
	/**
	 * Keeps the returned task so cancelRecommendTask can reach it later.
	 */
	void startRecommendTask() {
		mRecommendTask = new RecommendTask(this).execute(mRmdEntry.getText().toString(), 
				new RecommendTask.RecommendTaskListener() {

			@Override
			public void onSucess() {
				MobclickAgent.onEventEnd(RecommmendActivity.this, "btCall047");
				mDialog = new DialogUtil.Builder(RecommmendActivity.this).setTitle(
						R.string.recommended_success).setMessage(
						R.string.recommended_message).setPositiveButton(
						getString(R.string.ok), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								dismissProgressSuc();
							}
						}).create();
				mDialog.show();
			}

			@Override
			public void onFinish(String pRes, String pMsg) {
				// Only the "unexist" result produces a dialog, titled with the task's message;
				// other results show nothing here.
				if(pRes.equals("unexist")) {
					mDialog = new DialogUtil.Builder(RecommmendActivity.this).setTitle(
							R.string.game_exchange_title).setMessage(
							pMsg).setPositiveButton(
							getString(R.string.ok), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									dismissProgressSuc();
								}
							}).create();
					mDialog.show();
				}
			}

			@Override
			public void onCancel() {
				MobclickAgent.onEventEnd(RecommmendActivity.this, "btCall048");
				cancelRecommendTask();
			}
		});
	}

	void dismissProgressSuc() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
	
	/**
	 * Cancels with interruption only when the task is running, then drops the reference; in any
	 * other state it does nothing.
	 */
	void cancelRecommendTask() {
		if(mRecommendTask != null && mRecommendTask.getStatus() == UserTask.Status.RUNNING) {
			mRecommendTask.cancel(true);
			mRecommendTask = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
