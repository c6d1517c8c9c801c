/*
 * Picks a contact-photo loader for the running platform: create returns PhotoColumnNew on Eclair
 * or later and PhotoColumnOld before it, and query hands the id to that subclass's onQuery.
 */
package cn.ralvenex.ipcall.contact;

import android.content.Context;
import android.graphics.Bitmap;

import cn.ralvenex.ipcall.application.AppPreference;

public abstract class PhotoColumn {

	public static PhotoColumn create(Context ctx) {
		return AppPreference.Sdk.isEclairOrLater() ? new PhotoColumnNew(ctx)
				: new PhotoColumnOld(ctx);
	}

	protected Context ctx;

	PhotoColumn(Context ctx) {
		this.ctx = ctx;
	}

	public Bitmap query(long contactId) {
		return onQuery(contactId);
	}

	protected abstract Bitmap onQuery(long contactId);
}
