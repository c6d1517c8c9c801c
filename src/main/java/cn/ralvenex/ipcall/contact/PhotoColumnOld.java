/*
 * Loads a contact photo through the legacy Contacts.People API, building the person URI by
 * appending the contact id; PhotoColumn.create uses it on platforms older than Eclair.
 */
package cn.ralvenex.ipcall.contact;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.Contacts;

class PhotoColumnOld extends PhotoColumn {

	PhotoColumnOld(Context ctx) {
		super(ctx);
	}

	@SuppressWarnings("deprecation")
	protected Bitmap onQuery(long contactId) {
		return Contacts.People.loadContactPhoto(ctx, ContentUris
				.withAppendedId(Contacts.People.CONTENT_URI, contactId), 0,
				null);
	}

}
