/*
 * Opens the call-log and privacy-number database adapters and exposes them statically. initialize
 * must run before the getters or terminate, and terminate closes both adapters.
 */
package cn.ralvenex.ipcall.provider;

import android.content.Context;

public class CallLogDbHelper {

	static CallLogDbAdapter mCallLog;
	static PrivacyDbAdapter mPrivacyNums;

	public static void initialize(Context context) {
		mCallLog = new CallLogDbAdapter(context);
		mPrivacyNums = new PrivacyDbAdapter(context);
		mCallLog = mCallLog.open();
		mPrivacyNums = mPrivacyNums.open();
	}

	public static void terminate() {
		mCallLog.close();
		mPrivacyNums.close();
	}

	public static CallLogDbAdapter getLogsDb() {
		return mCallLog;
	}

	public static PrivacyDbAdapter getPrivacyDb() {
		return mPrivacyNums;
	}

}
