/*
 * Finds the SMS conversation thread for a phone number and deletes that whole conversation through
 * the sms content provider. create stores the context in a static field that every instance reads,
 * so the latest create call decides the context for all instances.
 */
package cn.ralvenex.ipcall.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class PrivacySms {

	private static Context mCxt;

	private PrivacySms() {
	}

	public static PrivacySms create(Context cxt) {
		mCxt = cxt;
		return new PrivacySms();
	}

	/**
	 * 获得一个联系人在短信的会话ID
	 */
	public long getSmsSessionId(String number) {
		ContentResolver cr = mCxt.getContentResolver();
		long session_id = 0;
		// Messages whose address equals the number exactly are matched, read or unread. The
		// first row's thread_id is taken.
		Cursor c = cr.query(Uri.parse("content://sms"), new String[] { "_id",
				"thread_id" }, "address = ?",
				new String[] { number }, null);
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					session_id = c.getLong(c.getColumnIndex("thread_id"));
				}
			} finally {
				c.close();
			}
		}
		// Stays 0 when the query returns null or no rows.
		return session_id;
	}

	/**
	 * 由id删除联系人的短信会话
	 */
	public int deleteSmsOfPrivacy(String smsNumber) {
		long id = getSmsSessionId(smsNumber);
		// When no message matched, id is 0 and the uri ends in /conversations/0.
		Uri uri = Uri.parse("content://sms/conversations/" + id);
		return mCxt.getContentResolver().delete(uri, null, null);
	}
}
