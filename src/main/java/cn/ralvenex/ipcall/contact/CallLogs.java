package cn.ralvenex.ipcall.contact;

import android.content.Context;
import android.provider.CallLog;

/** The phone's own call log. */
public class CallLogs {

	private final Context mCtx;

	private CallLogs(Context ctx) {
		mCtx = ctx;
	}

	public static CallLogs create(Context ctx) {
		return new CallLogs(ctx);
	}

	/** Deletes every call-log entry of this number; returns how many went. */
	public int deleteLogs(String number) {
		return mCtx.getContentResolver().delete(CallLog.Calls.CONTENT_URI,
				CallLog.Calls.NUMBER + " = ?", new String[] { number });
	}
}
