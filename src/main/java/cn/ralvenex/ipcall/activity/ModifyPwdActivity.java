/*
 * Collects the current password and a new password typed twice, checks them on the device, and
 * passes the pair to a ModifyPwdTask. onCreate sets up a filler block, the back button and the OK
 * button. The OK handler checks its inputs in order: nothing empty, both at least 6 characters,
 * and the two new entries equal. Every failure message and the success message go through
 * responseDialog. That method keeps one DialogUtil in mProgressDlg until dismissProgressSuc
 * releases it.
 */
package cn.ralvenex.ipcall.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.provider.ModifyPwdTask;
import cn.ralvenex.ipcall.util.DialogUtil;

import com.umeng.analytics.MobclickAgent;

/**
 * 主要功能描述：修改密码
 */
public class ModifyPwdActivity extends Activity {
	
	/**
	 * Holds the task started by startModifyTask, so that cancelTask can stop it while it is
	 * running.
	 */
	ModifyPwdTask mModifyTask;
	EditText mOldPwd;
	EditText mNewPwd;
	TextView mBlock;
	/**
	 * Holds the message dialog on screen: responseDialog sets it, and dismissProgressSuc clears it
	 * to null.
	 */
	DialogUtil mProgressDlg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_pwd_activity);
		
		initScrollEffect();
		setupModifyBtn();
	}
	
	void initScrollEffect() {
		// Height of the default display in pixels; on a 1280 px screen the block's minimum height
		// becomes 640.
		int displayHeight = (getWindowManager().getDefaultDisplay().getHeight());
		mBlock = (TextView)findViewById(R.id.charge_block);
		mBlock.setMinHeight((int)(displayHeight * 0.50));
		
		// The back button is wired only from here, so onCreate must keep calling initScrollEffect.
		setupBackBtn();
	}
	
	void setupBackBtn() {
		 ImageView backBtn = (ImageView)findViewById(R.id.common_back_btn);
		 backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ModifyPwdActivity.this.finish();
			}
		 });
	}
	
	void setupModifyBtn() {
		mOldPwd = (EditText) findViewById(R.id.modify_pwd_old);
		mNewPwd = (EditText) findViewById(R.id.modify_pwd_second_input);
		Button mOkBtn = (Button) findViewById(R.id.modify_ok_button);
		mOkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int oldPwdLength = mOldPwd.getText().toString().length();
				int newPwdLength = mNewPwd.getText().toString().length();
				
				// An empty field fails first; otherwise a 5-character new password such as "abc12"
				// fails the length step before the confirmation is compared.
				if (oldPwdLength != 0 && newPwdLength != 0) {
					if (oldPwdLength >= 6 && newPwdLength >= 6) {
						if(isValidInput()){
							startModifyTask();
						}else{
							responseDialog("提示", "您的输入有误,请再次输入!");
						}
					} else {
						responseDialog("提示", "请输入6到12位的新密码!");
					}
				} else {
					responseDialog("提示", "输入不可以为空!");
				}
			}
		});
	}
	
	boolean isValidInput() {
		// The view is looked up on each call; the first new-password field must exactly match
		// mNewPwd, case included.
		EditText mNewPwdFirst = (EditText) findViewById(R.id.modify_pwd_first_input);				
		if(mNewPwdFirst.getText().toString().equals(mNewPwd.getText().toString())){
			return true;
		}
		return false;
	}	
	
	void responseDialog(String title, String content) {				
		// Each call builds a new dialog and stores it in mProgressDlg; its OK button dismisses it
		// through dismissProgressSuc.
		mProgressDlg = new DialogUtil.Builder(this).setTitle(title)
				.setMessage(content)
				.setPositiveButton(getString(R.string.ok),					
				new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismissProgressSuc();
					}
				}).create();						
		showDefineDialog();
	}
	
	void dismissProgressSuc() {
		// The null check lets this run twice without harm, for example after Back has already
		// closed the dialog.
		if (mProgressDlg != null) {
			mProgressDlg.dismiss();
			mProgressDlg = null;
		}
	}
	
	void showDefineDialog() {
		mProgressDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean ret = false;
				// Back counts only on its first, non-repeated event; Search counts on any event;
				// returning true consumes the key.
				if ((keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) ||
						keyCode == KeyEvent.KEYCODE_SEARCH) {  // 搜索键: 84
					ModifyPwdActivity.this.dismissProgressSuc();
					ret = true;
				}
				return ret;
			}
		});
		mProgressDlg.show();
	}
	
	void startModifyTask() {
		// Sends the old and new password texts; the confirmation field is not sent because it
		// already equals the new one.
		mModifyTask = new ModifyPwdTask(this,
					mOldPwd.getText().toString(), 
					mNewPwd.getText().toString()
					).execute(new ModifyPwdTask.Listener(){
			@Override
			public void onSucess() {
				responseDialog("提示", "^_^修改密码成功!");				
			}
			
			@Override
			public void onCancel() {
				cancelTask();
			}
		});
	}
	
	void cancelTask() {
		// Cancels only a task that is still running; a finished task stays referenced.
		if(mModifyTask != null && mModifyTask.isRunning()){
			mModifyTask.cancel(true);
			mModifyTask = null;
		}
	}
	
	public void onResume() {
		super.onResume();
		// Reports resume and pause to the Umeng MobclickAgent so that it can track the session.
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
