/*
 * Picks the contacts URI to watch for changes; the instance holds no state and answers by platform
 * level.
 */
package cn.ralvenex.ipcall.contact;

import android.net.Uri;
import android.provider.Contacts;
import android.provider.ContactsContract;

import cn.ralvenex.ipcall.application.AppPreference;

/** The contacts URI whose changes are watched. */
public class ContactContentUri {

	private ContactContentUri() {
	}

	public static ContactContentUri create() {
		return new ContactContentUri();
	}

	@SuppressWarnings("deprecation")
	public Uri getUri() {
		// Eclair or later uses ContactsContract, older platforms the deprecated People table.
		return AppPreference.Sdk.isEclairOrLater() ? ContactsContract.Contacts.CONTENT_URI
				: Contacts.People.CONTENT_URI;
	}
}
