/*
 * Builds the query for contacts that have a phone number, choosing one of three forms by platform
 * level. ContactLoader reads its rows by position, and NameQueryer and NumberQueryer read them by
 * column name.
 */
package cn.ralvenex.ipcall.contact;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.Contacts;
import android.provider.ContactsContract;

import cn.ralvenex.ipcall.application.AppPreference;

/**
 * The contacts that have a phone number, in list order. The order ends on the id, so two queries
 * give the same positions.
 */
public class ContactsCursor {

	/** The provider's sort key column (public from Honeycomb on). */
	static final String SORT_KEY = "sort_key";

	private final Context mCtx;

	private ContactsCursor(Context ctx) {
		mCtx = ctx;
	}

	public static ContactsCursor create(Context ctx) {
		return new ContactsCursor(ctx);
	}

	@SuppressWarnings("deprecation")
	public Cursor getContacts() {
		// Before Eclair the People table is used, where a contact has a phone when its primary
		// phone id is set.
		if (!AppPreference.Sdk.isEclairOrLater()) {
			return mCtx.getContentResolver().query(Contacts.People.CONTENT_URI,
					new String[] { Contacts.People._ID, Contacts.People.DISPLAY_NAME },
					Contacts.People.PRIMARY_PHONE_ID + " IS NOT NULL", null,
					Contacts.People.DISPLAY_NAME + ", " + Contacts.People._ID);
		}
		String select = ContactsContract.Contacts.HAS_PHONE_NUMBER + " = ?";
		// The argument is the text "1", since HAS_PHONE_NUMBER holds 1 for contacts with a number.
		String[] args = new String[] { "1" };
		// From Honeycomb the sort_key column is selected and ordered on, so SortkeyColumn.create
		// finds it and takes the letter from it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return mCtx.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
					new String[] { ContactsContract.Contacts._ID,
							ContactsContract.Contacts.DISPLAY_NAME, SORT_KEY },
					select, args, SORT_KEY + ", " + ContactsContract.Contacts._ID);
		}
		// Between Eclair and Honeycomb there is no sort key, so rows sort by display name and
		// SortkeyColumn falls back to pinyin.
		return mCtx.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts._ID,
						ContactsContract.Contacts.DISPLAY_NAME }, select, args,
				ContactsContract.Contacts.DISPLAY_NAME + ", " + ContactsContract.Contacts._ID);
	}
}
