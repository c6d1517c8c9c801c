/*
 * A service that acts according to its start intent. When the "isPrivacy" extra is "1", it deletes
 * call logs, SMS or both for every number in the privacy table on a new thread, and vibrates if
 * anything was deleted. Otherwise it registers a static observer on the contacts URI that sets the
 * static isChange flag, which other classes read through getContactListenResult and reset through
 * setResult. onDestroy unregisters the observer.
 */
package cn.ralvenex.ipcall.service;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;

import cn.ralvenex.ipcall.contact.CallLogs;
import cn.ralvenex.ipcall.contact.ContactContentUri;
import cn.ralvenex.ipcall.contact.PrivacySms;
import cn.ralvenex.ipcall.provider.CallLogDbHelper;

/**
 * 监听联系人变化，清除隐私号码的通话记录和短信
 */
public class CheckPopCall extends Service {

	// 记录打开后，通讯录是否变化
	static boolean isChange = false;

	
	//联系人变化监听
	public static ContentObserver mObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			// Only sets the flag; within this class, clearing it is left to setResult callers.
			isChange = true;
		}

	};

	//系统震动
	Vibrator mVibrator;
	/**
	 * Vibration length in milliseconds, as passed to Vibrator.vibrate(long).
	 */
	int vibratorTime = 300;
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			// Only the exact value "1" selects clearing; a missing extra or any other value takes
			// the listening branch.
			String isPrivacy = intent.getStringExtra("isPrivacy");
			// Fetched before the branch so that the worker threads can use it.
			mVibrator =  (Vibrator) getSystemService(VIBRATOR_SERVICE);
			if(null!=isPrivacy&&isPrivacy.equals("1")){
				clearPrivacyLogsAndSms(intent);
			}else{
				startListenOnContact();
				checkPopup();
			}
		}
	}

	/**
	 * 监听联系人变化
	 */
	void startListenOnContact() {
		// The true argument also reports changes to URIs below the contacts URI.
		getContentResolver().registerContentObserver(
				ContactContentUri.create().getUri(), true, mObserver);
	}

	void checkPopup() {

	}

	public static boolean getContactListenResult() {
		return isChange;
	}

	public static void setResult(boolean isChange) {
		CheckPopCall.isChange = isChange;
	}
	
	void clearPrivacyLogsAndSms(Intent intent){
		// Both extras default to false; when neither is true, no thread starts and nothing is
		// deleted.
		boolean sms = intent.getBooleanExtra("smsOpen",false);
		boolean calllogs = intent.getBooleanExtra("callLogs",false);
		// The three branches differ only in what they delete. Counts are summed over all numbers;
		// for example, two numbers losing 3 and 0 logs give 3, which triggers one vibration.
		if(sms&&calllogs){
			new Thread(new Runnable() {
				public void run() {
					Cursor c = CallLogDbHelper.getPrivacyDb().fetchAllPrivacyNums();
					int deletelogs = 0;
					int deletesms= 0;
					// An empty cursor skips the loop, and the cursor is still closed.
					if(c.moveToFirst()){
						while(!c.isAfterLast()){
							String num = c.getString(c.getColumnIndexOrThrow("number"));
							deletelogs += CallLogs.create(CheckPopCall.this).deleteLogs(num);
							deletesms += PrivacySms.create(CheckPopCall.this).deleteSmsOfPrivacy(num);
							c.moveToNext();
						}
					}
					c.close();
					if(deletesms>0||deletelogs>0){
						mVibrator.vibrate(vibratorTime);
					}
				}
			}).start();
			
		}else if(sms){
			new Thread(new Runnable() {
				public void run() {
					Cursor c = CallLogDbHelper.getPrivacyDb().fetchAllPrivacyNums();
				
					int deletesms= 0;
					if(c.moveToFirst()){
						while(!c.isAfterLast()){
							String num = c.getString(c.getColumnIndexOrThrow("number"));
							deletesms += PrivacySms.create(CheckPopCall.this).deleteSmsOfPrivacy(num);
							c.moveToNext();
						}
					}
					c.close();
					if(deletesms>0){
						mVibrator.vibrate(vibratorTime);
					}
				}
			}).start();
			
		}else if(calllogs){
			new Thread(new Runnable() {
				public void run() {
					Cursor c = CallLogDbHelper.getPrivacyDb().fetchAllPrivacyNums();
					int deletelogs = 0;
					if(c.moveToFirst()){
						while(!c.isAfterLast()){
							String num = c.getString(c.getColumnIndexOrThrow("number"));
							deletelogs += CallLogs.create(CheckPopCall.this).deleteLogs(num);
							c.moveToNext();
						}
					}
					c.close();
					if(deletelogs>0){
						mVibrator.vibrate(vibratorTime);
					}
				}
			}).start();
			
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The observer is static, so unregistering here stops contact tracking for every reader of
		// isChange.
		getContentResolver().unregisterContentObserver(mObserver);
	}

}
