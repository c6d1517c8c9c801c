package cn.ralvenex.ipcall.contact;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.ContactsContract.PhoneLookup;

import cn.ralvenex.ipcall.application.AppPreference;

/** The contact name for a phone number, through the provider's own number matching. */
public class NameLookup {

	private NameLookup() {
	}

	public static NameLookup create() {
		return new NameLookup();
	}

	/** The name of the first contact with this number, or "" when there is none. */
	@SuppressWarnings("deprecation")
	public String getName(Context ctx, String number) {
		Cursor c;
		if (AppPreference.Sdk.isEclairOrLater()) {
			c = ctx.getContentResolver().query(
					Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
					new String[] { PhoneLookup.DISPLAY_NAME }, null, null, null);
		} else {
			c = ctx.getContentResolver().query(
					Uri.withAppendedPath(Contacts.Phones.CONTENT_FILTER_URL, Uri.encode(number)),
					new String[] { Contacts.Phones.NAME }, null, null, null);
		}
		if (c == null) {
			return "";
		}
		try {
			String name = c.moveToFirst() ? c.getString(0) : null;
			return name == null ? "" : name;
		} finally {
			c.close();
		}
	}
}
