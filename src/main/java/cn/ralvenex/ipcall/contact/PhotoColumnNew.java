/*
 * Loads a contact's photo on Eclair and later as a Bitmap, through the provider's photo stream for
 * the contact's URI.
 */
package cn.ralvenex.ipcall.contact;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;

class PhotoColumnNew extends PhotoColumn {

	PhotoColumnNew(Context ctx) {
		super(ctx);
	}

	/** The contact's photo, or null when it has none. */
	protected Bitmap onQuery(long contactId) {
		InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(
				ctx.getContentResolver(),
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
		if (in == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			// The stream is closed even when decoding throws, and a close failure is ignored, so
			// the decoded bitmap or the decode error still comes through.
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
