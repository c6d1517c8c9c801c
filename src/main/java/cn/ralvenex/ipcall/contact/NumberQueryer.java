/*
 * Reads all phone numbers of the contact under a contacts cursor's current row. The row's _id
 * selects from the phones table chosen by platform level, and the numbers come back in the
 * provider's order.
 */
package cn.ralvenex.ipcall.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.Contacts;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import cn.ralvenex.ipcall.application.AppPreference;

/** The phone numbers of the contact at a ContactsCursor's current row. */
public class NumberQueryer {

	private final Cursor mCursor;
	private final Context mCtx;

	private NumberQueryer(Cursor cursor, Context ctx) {
		mCursor = cursor;
		mCtx = ctx;
	}

	public static NumberQueryer create(Cursor cursor, Context ctx) {
		return new NumberQueryer(cursor, ctx);
	}

	/** The contact's numbers, or null when it has none. */
	@SuppressWarnings("deprecation")
	public String[] query() {
		// This reads the current row, so the caller must position the cursor first; the id stays
		// text because it is used as the selection argument.
		String id = mCursor.getString(mCursor.getColumnIndexOrThrow("_id"));
		Cursor c;
		if (AppPreference.Sdk.isEclairOrLater()) {
			c = mCtx.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.NUMBER },
					Phone.CONTACT_ID + " = ?", new String[] { id }, null);
		} else {
			c = mCtx.getContentResolver().query(Contacts.Phones.CONTENT_URI,
					new String[] { Contacts.Phones.NUMBER }, Contacts.Phones.PERSON_ID + " = ?",
					new String[] { id }, null);
		}
		if (c == null) {
			return null;
		}
		try {
			// A contact without numbers gives null, not an empty array, so callers must check for
			// null.
			if (c.getCount() == 0) {
				return null;
			}
			String[] numbers = new String[c.getCount()];
			for (int i = 0; c.moveToNext(); i++) {
				numbers[i] = c.getString(0);
			}
			return numbers;
		} finally {
			c.close();
		}
	}
}
